// Stand-in for AndEngine (no engine or renderer here): names a texture's filtering; nothing is filtered.
package org.andengine.opengl.texture;

public final class TextureOptions {
    public static final TextureOptions DEFAULT = new TextureOptions();
    public static final TextureOptions BILINEAR_PREMULTIPLYALPHA = new TextureOptions();

    private TextureOptions() {
    }
}
