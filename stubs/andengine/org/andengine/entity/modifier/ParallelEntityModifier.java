// Stand-in for AndEngine (no engine or renderer here): runs all its parts on each update and ends when the longest ends.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

public class ParallelEntityModifier extends EntityModifier {
    private final IEntityModifier[] mModifiers;

    public ParallelEntityModifier(IEntityModifier... modifiers) {
        this(null, modifiers);
    }

    /**
     * Accepts an empty list of parts, which then finishes on the first update; AndEngine's
     * parallel modifier throws IllegalArgumentException when given no parts.
     */
    public ParallelEntityModifier(IEntityModifierListener listener, IEntityModifier... modifiers) {
        super(listener);
        mModifiers = modifiers.clone();
    }

    @Override
    public float getDuration() {
        float duration = 0;
        for (IEntityModifier modifier : mModifiers) {
            duration = Math.max(duration, modifier.getDuration());
        }
        return duration;
    }

    @Override
    protected float step(float secs, IEntity item) {
        float used = 0;
        for (IEntityModifier modifier : mModifiers) {
            if (!modifier.isFinished()) {
                used = Math.max(used, modifier.onUpdate(secs, item));
            }
        }
        return isStepDone() ? used : secs;
    }

    @Override
    protected boolean isStepDone() {
        for (IEntityModifier modifier : mModifiers) {
            if (!modifier.isFinished()) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected void onReset() {
        for (IEntityModifier modifier : mModifiers) {
            modifier.reset();
        }
    }
}
