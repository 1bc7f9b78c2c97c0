// Stand-in for AndEngine (no engine or renderer here): the engine's texture manager; loading keeps nothing.
package org.andengine.opengl.texture;

public class TextureManager {
    public void loadTexture(ITexture texture) {
    }
}
