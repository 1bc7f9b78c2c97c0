// Stand-in for AndEngine (no engine or renderer here): names the packing an atlas would use; it keeps nothing.
package org.andengine.opengl.texture.atlas.buildable.builder;

public class BlackPawnTextureAtlasBuilder<S, T> implements ITextureAtlasBuilder<S, T> {
    public BlackPawnTextureAtlasBuilder(int textureAtlasBorderSpacing, int textureAtlasSourceSpacing,
            int textureAtlasSourcePadding) {
    }
}
