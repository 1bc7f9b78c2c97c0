// Stand-in for AndEngine (no engine or renderer here): moves by a distance from where the entity is when it starts.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

public class MoveByModifier extends DurationEntityModifier {
    private final float mDeltaX;
    private final float mDeltaY;
    private float mBaseX;
    private float mBaseY;
    private float mLastX;
    private float mLastY;

    public MoveByModifier(float duration, float deltaX, float deltaY) {
        super(duration, null);
        mDeltaX = deltaX;
        mDeltaY = deltaY;
    }

    @Override
    protected void onStarted(IEntity item) {
        mBaseX = item.getX();
        mBaseY = item.getY();
        mLastX = mBaseX;
        mLastY = mBaseY;
    }

    /**
     * The move is relative: if something else (a drag, another modifier) moved the entity since
     * the last step, that move is kept and this one goes on from there. Left alone, it ends
     * exactly at start + delta.
     */
    @Override
    protected void apply(IEntity item, float fraction) {
        mBaseX += item.getX() - mLastX;
        mBaseY += item.getY() - mLastY;
        mLastX = mBaseX + interpolate(0, mDeltaX, fraction);
        mLastY = mBaseY + interpolate(0, mDeltaY, fraction);
        item.setPosition(mLastX, mLastY);
    }
}
