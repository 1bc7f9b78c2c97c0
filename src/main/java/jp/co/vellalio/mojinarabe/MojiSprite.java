/*
 * An AndEngine sprite that also carries a string in moji, empty until a caller sets it;
 * ResourceUtil.getMojiSprite builds these from cached texture regions.
 */
package jp.co.vellalio.mojinarabe;

import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class MojiSprite extends Sprite {
	public String moji = "";

	public MojiSprite(float pX, float pY, ITextureRegion pTextureRegion, VertexBufferObjectManager pVertexBufferObjectManager) {
		super(pX, pY, pTextureRegion, pVertexBufferObjectManager);
		moji = "";
	}

}
