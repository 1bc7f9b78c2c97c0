// Stand-in for AndEngine (no engine or renderer here): the shared part of the entity modifiers: started and finished state and the listeners.
package org.andengine.entity.modifier;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.andengine.entity.IEntity;

public abstract class EntityModifier implements IEntityModifier {
    private final List<IModifierListener<IEntity>> mListeners = new CopyOnWriteArrayList<>();
    private boolean mStarted;
    private boolean mFinished;

    protected EntityModifier(IEntityModifierListener listener) {
        if (listener != null) {
            mListeners.add(listener);
        }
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
            for (IModifierListener<IEntity> listener : mListeners) {
                listener.onModifierStarted(this, item);
            }
        }
        float used = step(Math.max(0, secs), item);
        if (isStepDone()) {
            mFinished = true;
            for (IModifierListener<IEntity> listener : mListeners) {
                listener.onModifierFinished(this, item);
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

    @Override
    public void addModifierListener(IModifierListener<IEntity> listener) {
        mListeners.add(listener);
    }
}
