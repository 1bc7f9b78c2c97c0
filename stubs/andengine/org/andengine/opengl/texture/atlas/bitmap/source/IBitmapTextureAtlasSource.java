// Stand-in for AndEngine (no engine or renderer here): an image that could go into an atlas, with its size.
package org.andengine.opengl.texture.atlas.bitmap.source;

public interface IBitmapTextureAtlasSource {
    int getTextureWidth();

    int getTextureHeight();
}
