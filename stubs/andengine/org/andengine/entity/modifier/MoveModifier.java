// Stand-in for AndEngine (no engine or renderer here): moves the top-left corner from one point to another.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

public class MoveModifier extends DurationEntityModifier {
    private final float mFromX;
    private final float mToX;
    private final float mFromY;
    private final float mToY;

    public MoveModifier(float duration, float fromX, float toX, float fromY, float toY) {
        super(duration, null);
        mFromX = fromX;
        mToX = toX;
        mFromY = fromY;
        mToY = toY;
    }

    @Override
    protected void apply(IEntity item, float fraction) {
        item.setPosition(interpolate(mFromX, mToX, fraction), interpolate(mFromY, mToY, fraction));
    }
}
