// Stand-in for AndEngine (no engine or renderer here): makes texture regions the size of their images, read from the asset or source.
package org.andengine.opengl.texture.atlas.bitmap;

import android.content.Context;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

import org.andengine.opengl.texture.atlas.bitmap.source.IBitmapTextureAtlasSource;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;

public final class BitmapTextureAtlasTextureRegionFactory {
    private static volatile String sAssetBasePath = "";

    private BitmapTextureAtlasTextureRegionFactory() {
    }

    /** Put before every asset name, e.g. "gfx/". */
    public static void setAssetBasePath(String assetBasePath) {
        sAssetBasePath = assetBasePath;
    }

    public static TextureRegion createFromAsset(BitmapTextureAtlas atlas, Context context, String assetName,
            int textureX, int textureY) {
        int[] size = readAssetSize(context, assetName);
        return new TextureRegion(size[0], size[1]);
    }

    /** The place in the atlas would be chosen by the builder; it is kept as 0, 0. */
    public static TextureRegion createFromAsset(BuildableBitmapTextureAtlas atlas, Context context, String assetName) {
        int[] size = readAssetSize(context, assetName);
        return new TextureRegion(size[0], size[1]);
    }

    public static TiledTextureRegion createTiledFromAsset(BitmapTextureAtlas atlas, Context context,
            String assetName, int textureX, int textureY, int columns, int rows) {
        int[] size = readAssetSize(context, assetName);
        return new TiledTextureRegion(size[0], size[1], columns, rows);
    }

    public static TextureRegion createFromSource(BitmapTextureAtlas atlas, IBitmapTextureAtlasSource source,
            int textureX, int textureY) {
        return new TextureRegion(source.getTextureWidth(), source.getTextureHeight());
    }

    /** The image's width and height from its header; a missing asset is an IllegalArgumentException. */
    private static int[] readAssetSize(Context context, String assetName) {
        String path = sAssetBasePath + assetName;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = context.getAssets().open(path)) {
            BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            throw new IllegalArgumentException("Failed to load the asset " + path, e);
        }
        return new int[] {Math.max(0, options.outWidth), Math.max(0, options.outHeight)};
    }
}
