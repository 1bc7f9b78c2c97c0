// Stand-in for AndEngine (no engine or renderer here): makes a Sound for an asset after checking the asset exists.
package org.andengine.audio.sound;

import android.content.Context;

import java.io.IOException;

public final class SoundFactory {
    private static volatile String sAssetBasePath = "";

    private SoundFactory() {
    }

    public static void setAssetBasePath(String assetBasePath) {
        sAssetBasePath = assetBasePath;
    }

    /** Throws IOException if the asset is missing. */
    public static Sound createSoundFromAsset(SoundManager soundManager, Context context, String assetName)
            throws IOException {
        String path = sAssetBasePath + assetName;
        context.getAssets().open(path).close();
        return new Sound();
    }
}
