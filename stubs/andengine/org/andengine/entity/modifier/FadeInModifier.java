// Stand-in for AndEngine (no engine or renderer here): alpha from 0 to 1.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

public class FadeInModifier extends DurationEntityModifier {
    public FadeInModifier(float duration) {
        super(duration, null);
    }

    @Override
    protected void apply(IEntity item, float fraction) {
        item.setAlpha(interpolate(0, 1, fraction));
    }
}
