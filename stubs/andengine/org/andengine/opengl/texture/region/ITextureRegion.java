// Stand-in for AndEngine (no engine or renderer here): a part of a texture, with its place and size.
package org.andengine.opengl.texture.region;

public interface ITextureRegion {
    float getWidth();

    float getHeight();
}
