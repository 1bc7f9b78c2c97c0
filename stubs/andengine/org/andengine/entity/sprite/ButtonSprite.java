// Stand-in for AndEngine (no engine or renderer here): a sprite that shows its pressed region while pressed and reports a click on release.
package org.andengine.entity.sprite;

import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class ButtonSprite extends Sprite {
    public interface OnClickListener {
        void onClick(ButtonSprite buttonSprite, float localX, float localY);
    }

    private final ITextureRegion mNormalRegion;
    private final ITextureRegion mPressedRegion;
    private volatile OnClickListener mOnClickListener;
    private boolean mPressed;

    public ButtonSprite(float x, float y, ITextureRegion normalRegion, ITextureRegion pressedRegion,
            VertexBufferObjectManager vertexBufferObjectManager) {
        super(x, y, normalRegion, vertexBufferObjectManager);
        mNormalRegion = normalRegion;
        mPressedRegion = pressedRegion;
    }

    public void setOnClickListener(OnClickListener listener) {
        mOnClickListener = listener;
    }

    /**
     * Down presses the button; up after a press releases it and clicks; a move outside the
     * bounds or a cancel releases it without a click.
     */
    @Override
    public boolean onAreaTouched(TouchEvent event, float localX, float localY) {
        switch (event.getAction()) {
            case TouchEvent.ACTION_DOWN:
                setPressed(true);
                break;
            case TouchEvent.ACTION_UP:
                if (mPressed) {
                    setPressed(false);
                    OnClickListener listener = mOnClickListener;
                    if (listener != null) {
                        listener.onClick(this, localX, localY);
                    }
                }
                break;
            case TouchEvent.ACTION_MOVE:
                if (localX < 0 || localY < 0 || localX > getWidth() || localY > getHeight()) {
                    setPressed(false);
                }
                break;
            case TouchEvent.ACTION_CANCEL:
                setPressed(false);
                break;
            default:
                break;
        }
        return true;
    }

    private void setPressed(boolean pressed) {
        mPressed = pressed;
        setTextureRegion(pressed ? mPressedRegion : mNormalRegion);
    }
}
