// Stand-in for AndEngine (no engine or renderer here): the camera's width and height, used to map view touches to scene coordinates.
package org.andengine.engine.camera;

public class Camera {
    private final float mWidth;
    private final float mHeight;

    /** The camera's origin (x, y) is not used: touches are mapped from the view's size only. */
    public Camera(float x, float y, float width, float height) {
        mWidth = width;
        mHeight = height;
    }

    public float getWidth() {
        return mWidth;
    }

    public float getHeight() {
        return mHeight;
    }
}
