// Stand-in for AndEngine (no engine or renderer here): makes a Font from a typeface and size; the texture size is not used.
package org.andengine.opengl.font;

import android.graphics.Typeface;

import org.andengine.opengl.texture.TextureManager;

public final class FontFactory {
    private FontFactory() {
    }

    public static Font create(FontManager fontManager, TextureManager textureManager,
            int textureWidth, int textureHeight, Typeface typeface, float size) {
        return new Font(typeface, size);
    }
}
