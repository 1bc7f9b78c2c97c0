// Stand-in for AndEngine (no engine or renderer here): a texture atlas; loading and sources keep nothing.
package org.andengine.opengl.texture.atlas.bitmap;

import org.andengine.opengl.texture.ITexture;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.texture.TextureOptions;

public class BitmapTextureAtlas implements ITexture {
    public BitmapTextureAtlas(TextureManager textureManager, int width, int height, TextureOptions textureOptions) {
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
