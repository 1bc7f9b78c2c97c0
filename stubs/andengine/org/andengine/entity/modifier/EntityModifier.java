// Stand-in for AndEngine (no engine or renderer here): the shared part of the entity modifiers: started and finished state and the listener.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

public abstract class EntityModifier implements IEntityModifier {
    private final IEntityModifierListener mListener;
    private boolean mStarted;
    private boolean mFinished;

    protected EntityModifier(IEntityModifierListener listener) {
        mListener = listener;
    }

    /**
     * On the first update: onStarted, then the listeners hear "started". Each update: step. When
     * step reports the end: the listeners hear "finished", once.
     */
    @Override
    public final float onUpdate(float secs, IEntity item) {
        if (mFinished) {
            return 0;
        }
        if (!mStarted) {
            mStarted = true;
            onStarted(item);
            if (mListener != null) {
                mListener.onModifierStarted(this, item);
            }
        }
        float used = step(Math.max(0, secs), item);
        if (isStepDone()) {
            mFinished = true;
            if (mListener != null) {
                mListener.onModifierFinished(this, item);
            }
        }
        return used;
    }

    /** Takes the start values from the item. */
    protected void onStarted(IEntity item) {
    }

    /** Advances by up to secs and returns the seconds used. */
    protected abstract float step(float secs, IEntity item);

    protected abstract boolean isStepDone();

    /** Clears what the subclass keeps of its progress. */
    protected abstract void onReset();

    @Override
    public final boolean isFinished() {
        return mFinished;
    }

    @Override
    public final void reset() {
        mStarted = false;
        mFinished = false;
        onReset();
    }
}
