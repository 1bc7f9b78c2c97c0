// Stand-in for AndEngine (no engine or renderer here): scale from one value to another, both axes or each on its own.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

public class ScaleModifier extends DurationEntityModifier {
    private final float mFromScaleX;
    private final float mToScaleX;
    private final float mFromScaleY;
    private final float mToScaleY;

    public ScaleModifier(float duration, float fromScale, float toScale) {
        this(duration, fromScale, toScale, fromScale, toScale);
    }

    public ScaleModifier(float duration, float fromScaleX, float toScaleX, float fromScaleY, float toScaleY) {
        super(duration, null);
        mFromScaleX = fromScaleX;
        mToScaleX = toScaleX;
        mFromScaleY = fromScaleY;
        mToScaleY = toScaleY;
    }

    @Override
    protected void apply(IEntity item, float fraction) {
        item.setScaleX(interpolate(mFromScaleX, mToScaleX, fraction));
        item.setScaleY(interpolate(mFromScaleY, mToScaleY, fraction));
    }
}
