// Stand-in for AndEngine (no engine or renderer here): an image split into columns and rows of equal tiles; its size is one tile's.
package org.andengine.opengl.texture.region;

public class TiledTextureRegion implements ITextureRegion {
    private final float mTileWidth;
    private final float mTileHeight;
    private final int mTileCount;

    /** width and height are the whole image's. */
    public TiledTextureRegion(float width, float height, int columns, int rows) {
        if (columns <= 0 || rows <= 0) {
            throw new IllegalArgumentException("A tiled region needs at least one column and one row");
        }
        mTileWidth = width / columns;
        mTileHeight = height / rows;
        mTileCount = columns * rows;
    }

    /** One tile's width. */
    @Override
    public float getWidth() {
        return mTileWidth;
    }

    /** One tile's height. */
    @Override
    public float getHeight() {
        return mTileHeight;
    }

    public int getTileCount() {
        return mTileCount;
    }
}
