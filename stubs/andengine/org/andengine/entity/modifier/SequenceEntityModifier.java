// Stand-in for AndEngine (no engine or renderer here): runs its parts one after another; seconds left by one part go to the next.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

public class SequenceEntityModifier extends EntityModifier {
    private final IEntityModifier[] mModifiers;
    private int mCurrentIndex;

    public SequenceEntityModifier(IEntityModifier... modifiers) {
        this(null, modifiers);
    }

    /**
     * Accepts an empty list of parts, which then finishes on the first update; AndEngine's
     * sequence modifier throws IllegalArgumentException when given no parts.
     */
    public SequenceEntityModifier(IEntityModifierListener listener, IEntityModifier... modifiers) {
        super(listener);
        mModifiers = modifiers.clone();
    }

    @Override
    public float getDuration() {
        float duration = 0;
        for (IEntityModifier modifier : mModifiers) {
            duration += modifier.getDuration();
        }
        return duration;
    }

    @Override
    protected float step(float secs, IEntity item) {
        float left = secs;
        while (mCurrentIndex < mModifiers.length) {
            IEntityModifier modifier = mModifiers[mCurrentIndex];
            left -= modifier.onUpdate(left, item);
            if (!modifier.isFinished()) {
                break;
            }
            mCurrentIndex++;
        }
        return secs - Math.max(0, left);
    }

    @Override
    protected boolean isStepDone() {
        return mCurrentIndex >= mModifiers.length;
    }

    @Override
    protected void onReset() {
        mCurrentIndex = 0;
        for (IEntityModifier modifier : mModifiers) {
            modifier.reset();
        }
    }
}
