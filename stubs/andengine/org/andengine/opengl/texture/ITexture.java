// Stand-in for AndEngine (no engine or renderer here): a texture; nothing is uploaded, so it keeps nothing.
package org.andengine.opengl.texture;

public interface ITexture {
    void load();

    void unload();
}
