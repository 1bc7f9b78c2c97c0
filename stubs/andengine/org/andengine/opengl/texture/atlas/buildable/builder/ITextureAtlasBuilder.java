// Stand-in for AndEngine (no engine or renderer here): a packer of atlas sources; nothing is packed.
package org.andengine.opengl.texture.atlas.buildable.builder;

public interface ITextureAtlasBuilder<S, T> {
    class TextureAtlasBuilderException extends Exception {
        private static final long serialVersionUID = 1L;

        public TextureAtlasBuilderException(String message) {
            super(message);
        }
    }
}
