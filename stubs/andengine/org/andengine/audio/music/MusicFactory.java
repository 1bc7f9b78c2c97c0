// Stand-in for AndEngine (no engine or renderer here): makes a Music for an asset after checking the asset exists.
package org.andengine.audio.music;

import android.content.Context;

import java.io.IOException;

public final class MusicFactory {
    private MusicFactory() {
    }

    /** Throws IOException if the asset is missing. */
    public static Music createMusicFromAsset(MusicManager musicManager, Context context, String assetName)
            throws IOException {
        context.getAssets().open(assetName).close();
        return new Music();
    }
}
