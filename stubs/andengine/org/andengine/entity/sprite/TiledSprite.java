// Stand-in for AndEngine (no engine or renderer here): a sprite the size of one tile that keeps which tile it shows.
package org.andengine.entity.sprite;

import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class TiledSprite extends Sprite {
    private final TiledTextureRegion mTiledTextureRegion;
    private volatile int mCurrentTileIndex;

    public TiledSprite(float x, float y, TiledTextureRegion tiledTextureRegion,
            VertexBufferObjectManager vertexBufferObjectManager) {
        super(x, y, tiledTextureRegion, vertexBufferObjectManager);
        mTiledTextureRegion = tiledTextureRegion;
    }

    public int getCurrentTileIndex() {
        return mCurrentTileIndex;
    }

    public void setCurrentTileIndex(int tileIndex) {
        if (tileIndex < 0 || tileIndex >= getTileCount()) {
            throw new IndexOutOfBoundsException("Tile " + tileIndex + " of " + getTileCount());
        }
        mCurrentTileIndex = tileIndex;
    }

    public int getTileCount() {
        return mTiledTextureRegion.getTileCount();
    }
}
