// Stand-in for AndEngine (no engine or renderer here): runs its part again and again, a count of times or for ever.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

public class LoopEntityModifier extends EntityModifier {
    /** The count of a loop that never ends. */
    private static final int LOOP_CONTINUOUS = -1;

    private final IEntityModifier mModifier;
    private final int mLoopCount;
    private int mLoopsDone;

    public LoopEntityModifier(IEntityModifier modifier) {
        this(modifier, LOOP_CONTINUOUS);
    }

    public LoopEntityModifier(IEntityModifier modifier, int loopCount) {
        super(null);
        mModifier = modifier;
        mLoopCount = loopCount;
    }

    @Override
    public float getDuration() {
        return mLoopCount < 0 ? Float.POSITIVE_INFINITY : mModifier.getDuration() * mLoopCount;
    }

    @Override
    protected float step(float secs, IEntity item) {
        float left = secs;
        while (!isStepDone()) {
            float used = mModifier.onUpdate(left, item);
            left -= used;
            if (!mModifier.isFinished()) {
                break;
            }
            mLoopsDone++;
            if (isStepDone()) {
                break;
            }
            mModifier.reset();
            if (used <= 0 || left <= 0) {
                break; // the next round starts on the next update; a zero-length part cannot spin here
            }
        }
        return secs - Math.max(0, left);
    }

    @Override
    protected boolean isStepDone() {
        return mLoopCount >= 0 && mLoopsDone >= mLoopCount;
    }

    @Override
    protected void onReset() {
        mLoopsDone = 0;
        mModifier.reset();
    }
}
