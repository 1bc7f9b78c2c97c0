// Stand-in for AndEngine (no engine or renderer here): a modifier that runs for a fixed time and sets values by linear interpolation.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

public abstract class DurationEntityModifier extends EntityModifier {
    private final float mDuration;
    private float mElapsed;

    protected DurationEntityModifier(float duration, IEntityModifierListener listener) {
        super(listener);
        mDuration = Math.max(0, duration);
    }

    @Override
    public float getDuration() {
        return mDuration;
    }

    @Override
    protected final float step(float secs, IEntity item) {
        float left = mDuration - mElapsed;
        if (secs >= left) {
            mElapsed = mDuration;
            apply(item, 1);
            return left;
        }
        mElapsed += secs;
        apply(item, mElapsed / mDuration);
        return secs;
    }

    @Override
    protected final boolean isStepDone() {
        return mElapsed >= mDuration;
    }

    @Override
    protected void onReset() {
        mElapsed = 0;
    }

    /** Sets the item's values for the given fraction of the time, 0 to 1 (exactly 1 at the end). */
    protected abstract void apply(IEntity item, float fraction);

    protected static float interpolate(float from, float to, float fraction) {
        return fraction >= 1 ? to : from + (to - from) * fraction;
    }
}
