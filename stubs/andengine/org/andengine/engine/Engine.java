// Stand-in for AndEngine (no engine or renderer here): holds the running scene, updates it from the main looper and turns view touches into scene touches.
package org.andengine.engine;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.andengine.audio.music.MusicManager;
import org.andengine.audio.sound.SoundManager;
import org.andengine.engine.camera.Camera;
import org.andengine.engine.options.EngineOptions;
import org.andengine.entity.scene.Scene;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.font.FontManager;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class Engine {
    /** About 60 updates a second. */
    private static final long TICK_MILLIS = 16;

    private final EngineOptions mEngineOptions;
    private final TextureManager mTextureManager = new TextureManager();
    private final VertexBufferObjectManager mVertexBufferObjectManager = new VertexBufferObjectManager();
    private final MusicManager mMusicManager = new MusicManager();
    private final SoundManager mSoundManager = new SoundManager();
    private final FontManager mFontManager = new FontManager();
    private final List<Runnable> mUpdateRunnables = new ArrayList<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Ticks run as a main-looper Handler task every 16 ms here. In AndEngine the Engine runs
     * updates on its own update thread, so in these tests scene updates and runOnUpdateThread work
     * happen on the main thread.
     */
    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            if (!mRunning) {
                return;
            }
            // The next tick is posted first, so stop() during this update removes it.
            mHandler.postDelayed(this, TICK_MILLIS);
            long now = SystemClock.uptimeMillis();
            float secs = (now - mLastTickMillis) / 1000f;
            mLastTickMillis = now;
            onUpdate(secs);
        }
    };

    private volatile Scene mScene;
    private boolean mRunning;
    private long mLastTickMillis;

    public Engine(EngineOptions engineOptions) {
        mEngineOptions = engineOptions;
    }

    public Camera getCamera() {
        return mEngineOptions.getCamera();
    }

    public TextureManager getTextureManager() {
        return mTextureManager;
    }

    public VertexBufferObjectManager getVertexBufferObjectManager() {
        return mVertexBufferObjectManager;
    }

    public MusicManager getMusicManager() {
        return mMusicManager;
    }

    public SoundManager getSoundManager() {
        return mSoundManager;
    }

    public FontManager getFontManager() {
        return mFontManager;
    }

    public void setScene(Scene scene) {
        mScene = scene;
    }

    public Scene getScene() {
        return mScene;
    }

    /** Queues the runnable; it runs at the start of the engine's next update. */
    public void runOnUpdateThread(Runnable runnable) {
        synchronized (mUpdateRunnables) {
            mUpdateRunnables.add(runnable);
        }
    }

    public synchronized void start() {
        if (mRunning) {
            return;
        }
        mRunning = true;
        mLastTickMillis = SystemClock.uptimeMillis();
        mHandler.postDelayed(mTick, TICK_MILLIS);
    }

    public synchronized void stop() {
        mRunning = false;
        mHandler.removeCallbacks(mTick);
    }

    /** One update: the runnables queued before it, then the scene's modifiers and children. */
    public void onUpdate(float secs) {
        List<Runnable> queued;
        synchronized (mUpdateRunnables) {
            queued = new ArrayList<>(mUpdateRunnables);
            mUpdateRunnables.clear();
        }
        for (Runnable runnable : queued) {
            runnable.run();
        }
        Scene scene = mScene;
        if (scene != null) {
            scene.onUpdate(secs);
        }
    }

    /** Gives each pointer of the view's motion event to the running scene, in camera coordinates. */
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                dispatch(view, event, event.getActionIndex(), TouchEvent.ACTION_DOWN);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                dispatch(view, event, event.getActionIndex(), TouchEvent.ACTION_UP);
                break;
            case MotionEvent.ACTION_MOVE:
                for (int i = 0; i < event.getPointerCount(); i++) {
                    dispatch(view, event, i, TouchEvent.ACTION_MOVE);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                for (int i = 0; i < event.getPointerCount(); i++) {
                    dispatch(view, event, i, TouchEvent.ACTION_CANCEL);
                }
                break;
            default:
                break;
        }
        return true;
    }

    private void dispatch(View view, MotionEvent event, int pointerIndex, int action) {
        Scene scene = mScene;
        if (scene == null) {
            return;
        }
        float x = event.getX(pointerIndex);
        float y = event.getY(pointerIndex);
        Camera camera = getCamera();
        if (camera != null && view.getWidth() > 0 && view.getHeight() > 0) {
            x = x * camera.getWidth() / view.getWidth();
            y = y * camera.getHeight() / view.getHeight();
        }
        scene.onSceneTouchEvent(new TouchEvent(x, y, action));
    }
}
