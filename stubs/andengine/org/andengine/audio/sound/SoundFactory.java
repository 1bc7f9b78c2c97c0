// Stand-in for AndEngine (no engine or renderer here): makes a Sound for an asset after checking the asset exists.
package org.andengine.audio.sound;

import android.content.Context;

import java.io.IOException;

public final class SoundFactory {
    private SoundFactory() {
    }

    /** Throws IOException if the asset is missing. */
    public static Sound createSoundFromAsset(SoundManager soundManager, Context context, String assetName)
            throws IOException {
        context.getAssets().open(assetName).close();
        return new Sound();
    }
}
