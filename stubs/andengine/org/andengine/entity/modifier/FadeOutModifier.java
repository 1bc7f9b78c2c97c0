// Stand-in for AndEngine (no engine or renderer here): alpha from 1 to 0.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

public class FadeOutModifier extends DurationEntityModifier {
    public FadeOutModifier(float duration) {
        super(duration, null);
    }

    @Override
    protected void apply(IEntity item, float fraction) {
        item.setAlpha(interpolate(1, 0, fraction));
    }
}
