// Stand-in for AndEngine (no engine or renderer here): moves y from one value to another, leaving x as it is.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

public class MoveYModifier extends DurationEntityModifier {
    private final float mFromY;
    private final float mToY;

    public MoveYModifier(float duration, float fromY, float toY) {
        super(duration, null);
        mFromY = fromY;
        mToY = toY;
    }

    @Override
    protected void apply(IEntity item, float fraction) {
        item.setPosition(item.getX(), interpolate(mFromY, mToY, fraction));
    }
}
