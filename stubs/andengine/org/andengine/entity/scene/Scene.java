// Stand-in for AndEngine (no engine or renderer here): the root entity; keeps its touch areas and scene touch listener and hands touches to them.
package org.andengine.entity.scene;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.andengine.entity.Entity;
import org.andengine.input.touch.TouchEvent;

public class Scene extends Entity {
    private final List<ITouchArea> mTouchAreas = new CopyOnWriteArrayList<>();
    private volatile IOnSceneTouchListener mOnSceneTouchListener;

    public Scene() {
        super(0, 0);
    }

    public void registerTouchArea(ITouchArea touchArea) {
        mTouchAreas.add(touchArea);
    }

    public boolean unregisterTouchArea(ITouchArea touchArea) {
        return touchArea != null && mTouchAreas.remove(touchArea);
    }

    /** The registered touch areas, first registered first (read-only). */
    public List<ITouchArea> getTouchAreas() {
        return Collections.unmodifiableList(mTouchAreas);
    }

    public void setOnSceneTouchListener(IOnSceneTouchListener listener) {
        mOnSceneTouchListener = listener;
    }

    public IOnSceneTouchListener getOnSceneTouchListener() {
        return mOnSceneTouchListener;
    }

    /**
     * Offers the touch to the touch areas that contain its point, the last registered first, each
     * with its local coordinates; the first that returns true takes it. If none does, the scene
     * touch listener gets it. Returns whether anyone handled it.
     */
    public boolean onSceneTouchEvent(TouchEvent event) {
        float x = event.getX();
        float y = event.getY();
        List<ITouchArea> areas = new ArrayList<>(mTouchAreas);
        for (int i = areas.size() - 1; i >= 0; i--) {
            ITouchArea area = areas.get(i);
            if (area.contains(x, y)) {
                float[] local = area.convertSceneToLocalCoordinates(x, y);
                if (area.onAreaTouched(event, local[0], local[1])) {
                    return true;
                }
            }
        }
        IOnSceneTouchListener listener = mOnSceneTouchListener;
        return listener != null && listener.onSceneTouchEvent(this, event);
    }

    /** The scene is the root: it has no transform of its own. */
    @Override
    public float[] convertLocalToSceneCoordinates(float x, float y) {
        return new float[] {x, y};
    }

    @Override
    public float[] convertSceneToLocalCoordinates(float x, float y) {
        return new float[] {x, y};
    }
}
