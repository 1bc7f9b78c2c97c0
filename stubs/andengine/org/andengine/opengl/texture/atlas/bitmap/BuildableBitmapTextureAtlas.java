// Stand-in for AndEngine (no engine or renderer here): an atlas whose regions a builder would pack; it keeps nothing.
package org.andengine.opengl.texture.atlas.bitmap;

import org.andengine.opengl.texture.ITexture;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.texture.atlas.bitmap.source.IBitmapTextureAtlasSource;
import org.andengine.opengl.texture.atlas.buildable.builder.ITextureAtlasBuilder;

public class BuildableBitmapTextureAtlas implements ITexture {
    public BuildableBitmapTextureAtlas(TextureManager textureManager, int width, int height) {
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
