// Stand-in for AndEngine (no engine or renderer here): something that changes an item over game time and tells listeners when it starts and ends.
package org.andengine.util.modifier;

public interface IModifier<T> {
    interface IModifierListener<T> {
        void onModifierStarted(IModifier<T> modifier, T item);

        void onModifierFinished(IModifier<T> modifier, T item);
    }

    /** Advances by up to secs seconds and returns the seconds it used (less only when it ends). */
    float onUpdate(float secs, T item);

    boolean isFinished();

    /** Makes it start again from the beginning on its next update. */
    void reset();

    /** Seconds from start to end; infinite for a modifier that never ends. */
    float getDuration();
}
