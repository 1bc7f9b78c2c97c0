// Stand-in for AndEngine (no engine or renderer here): an activity that owns an Engine and runs it while resumed.
package org.andengine.ui.activity;

import android.app.Activity;
import android.os.Bundle;

import org.andengine.audio.music.MusicManager;
import org.andengine.audio.sound.SoundManager;
import org.andengine.engine.Engine;
import org.andengine.engine.options.EngineOptions;
import org.andengine.opengl.font.FontManager;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public abstract class BaseGameActivity extends Activity {
    protected Engine mEngine;

    public abstract EngineOptions onCreateEngineOptions();

    protected abstract void onSetContentView();

    protected abstract void onCreateGame();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mEngine = new Engine(onCreateEngineOptions());
        onSetContentView();
        // Builds resources and the scene right away in onCreate, whereas AndEngine's activity
        // builds the game only once its render surface has been created.
        onCreateGame();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mEngine.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mEngine.stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mEngine != null) {
            mEngine.stop();
        }
    }

    public Engine getEngine() {
        return mEngine;
    }

    public TextureManager getTextureManager() {
        return mEngine.getTextureManager();
    }

    public VertexBufferObjectManager getVertexBufferObjectManager() {
        return mEngine.getVertexBufferObjectManager();
    }

    public MusicManager getMusicManager() {
        return mEngine.getMusicManager();
    }

    public SoundManager getSoundManager() {
        return mEngine.getSoundManager();
    }

    public FontManager getFontManager() {
        return mEngine.getFontManager();
    }

    public void runOnUpdateThread(Runnable runnable) {
        mEngine.runOnUpdateThread(runnable);
    }
}
