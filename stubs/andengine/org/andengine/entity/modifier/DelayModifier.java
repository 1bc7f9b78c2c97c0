// Stand-in for AndEngine (no engine or renderer here): only waits.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

public class DelayModifier extends DurationEntityModifier {
    public DelayModifier(float duration) {
        this(duration, null);
    }

    public DelayModifier(float duration, IEntityModifierListener listener) {
        super(duration, listener);
    }

    @Override
    protected void apply(IEntity item, float fraction) {
    }
}
