package jp.co.vellalio.mojinarabe;

import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.MoveModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;

/**
 * Helpers shared by the screens.
 */
public class CommonFunction {

	/**
	 * Carries an entity from (fromX, fromY) to (toX, toY) in duration seconds in jumps hops, each
	 * rising height px above the straight line, and ends exactly on the target.
	 */
	public static IEntityModifier MovewithJumpModifier(float duration, float fromX, float fromY,
			float toX, float toY, int jumps, float height) {
		IEntityModifier[] parts = new IEntityModifier[jumps * 2];
		float half = duration / (jumps * 2);
		for (int i = 0; i < jumps; i++) {
			float x1 = fromX + (toX - fromX) * i / jumps;
			float y1 = fromY + (toY - fromY) * i / jumps;
			boolean last = (i == jumps - 1);
			float x3 = last ? toX : fromX + (toX - fromX) * (i + 1) / jumps;
			float y3 = last ? toY : fromY + (toY - fromY) * (i + 1) / jumps;
			float x2 = (x1 + x3) / 2;
			float y2 = (y1 + y3) / 2 - height;
			parts[i * 2] = new MoveModifier(half, x1, x2, y1, y2);
			parts[i * 2 + 1] = new MoveModifier(half, x2, x3, y2, y3);
		}
		return new SequenceEntityModifier(parts);
	}
}
