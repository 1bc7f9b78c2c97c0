// Stand-in for AndEngine (no engine or renderer here): rotation in degrees from one value to another.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

public class RotationModifier extends DurationEntityModifier {
    private final float mFromRotation;
    private final float mToRotation;

    public RotationModifier(float duration, float fromRotation, float toRotation) {
        super(duration, null);
        mFromRotation = fromRotation;
        mToRotation = toRotation;
    }

    @Override
    protected void apply(IEntity item, float fraction) {
        item.setRotation(interpolate(mFromRotation, mToRotation, fraction));
    }
}
