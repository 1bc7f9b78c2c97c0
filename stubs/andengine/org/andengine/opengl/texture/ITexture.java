// Stand-in for AndEngine (no engine or renderer here): a texture; nothing is uploaded, so it keeps only its size.
package org.andengine.opengl.texture;

public interface ITexture {
    int getWidth();

    int getHeight();

    void load();

    void unload();
}
