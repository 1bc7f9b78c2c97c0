// Stand-in for AndEngine (no engine or renderer here): an atlas whose regions a builder would pack; it keeps only its size.
package org.andengine.opengl.texture.atlas.bitmap;

import org.andengine.opengl.texture.ITexture;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.texture.atlas.bitmap.source.IBitmapTextureAtlasSource;
import org.andengine.opengl.texture.atlas.buildable.builder.ITextureAtlasBuilder;

public class BuildableBitmapTextureAtlas implements ITexture {
    private final int mWidth;
    private final int mHeight;

    public BuildableBitmapTextureAtlas(TextureManager textureManager, int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    @Override
    public int getWidth() {
        return mWidth;
    }

    @Override
    public int getHeight() {
        return mHeight;
    }

    /** Nothing is packed, so it never fails. */
    public void build(ITextureAtlasBuilder<IBitmapTextureAtlasSource, BitmapTextureAtlas> builder)
            throws ITextureAtlasBuilder.TextureAtlasBuilderException {
    }

    @Override
    public void load() {
    }

    @Override
    public void unload() {
    }

    public void clearTextureAtlasSources() {
    }
}
