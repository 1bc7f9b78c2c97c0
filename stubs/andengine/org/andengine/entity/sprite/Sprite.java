// Stand-in for AndEngine (no engine or renderer here): an entity the size of its texture region, which can be a touch area.
package org.andengine.entity.sprite;

import org.andengine.entity.Entity;
import org.andengine.entity.scene.ITouchArea;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class Sprite extends Entity implements ITouchArea {
    private volatile ITextureRegion mTextureRegion;

    public Sprite(float x, float y, ITextureRegion textureRegion,
            VertexBufferObjectManager vertexBufferObjectManager) {
        super(x, y, textureRegion.getWidth(), textureRegion.getHeight());
        mTextureRegion = textureRegion;
    }

    /** The region shown now. */
    public ITextureRegion getTextureRegion() {
        return mTextureRegion;
    }

    protected void setTextureRegion(ITextureRegion textureRegion) {
        mTextureRegion = textureRegion;
    }

    /** Nothing is drawn, so the blend function is not kept. */
    public void setBlendFunction(int sourceFactor, int destinationFactor) {
    }

    @Override
    public boolean onAreaTouched(TouchEvent event, float localX, float localY) {
        return false;
    }
}
