// Stand-in for AndEngine (no engine or renderer here): a region of a texture at a place, the size of its image.
package org.andengine.opengl.texture.region;

import org.andengine.opengl.texture.ITexture;

public class TextureRegion implements ITextureRegion {
    private final float mTextureX;
    private final float mTextureY;
    private final float mWidth;
    private final float mHeight;

    public TextureRegion(ITexture texture, float textureX, float textureY, float width, float height) {
        mTextureX = textureX;
        mTextureY = textureY;
        mWidth = width;
        mHeight = height;
    }

    @Override
    public float getTextureX() {
        return mTextureX;
    }

    @Override
    public float getTextureY() {
        return mTextureY;
    }

    @Override
    public float getWidth() {
        return mWidth;
    }

    @Override
    public float getHeight() {
        return mHeight;
    }
}
