// Stand-in for AndEngine (no engine or renderer here): a game activity laid out from XML that holds a RenderSurfaceView.
package org.andengine.ui.activity;

import android.view.View;

import org.andengine.entity.scene.Scene;
import org.andengine.opengl.view.RenderSurfaceView;

public abstract class SimpleLayoutGameActivity extends BaseGameActivity {
    protected abstract int getLayoutID();

    protected abstract int getRenderSurfaceViewID();

    protected abstract void onCreateResources();

    protected abstract Scene onCreateScene();

    @Override
    protected void onSetContentView() {
        setContentView(getLayoutID());
        View view = findViewById(getRenderSurfaceViewID());
        // A missing view or one of another type throws IllegalStateException here, whereas
        // AndEngine casts the view unchecked and fails on the cast or on null.
        if (!(view instanceof RenderSurfaceView)) {
            throw new IllegalStateException("The layout has no RenderSurfaceView with the render surface view id");
        }
        ((RenderSurfaceView) view).setRenderer(mEngine);
    }

    @Override
    protected void onCreateGame() {
        onCreateResources();
        Scene scene = onCreateScene();
        mEngine.setScene(scene);
    }
}
