// Stand-in for AndEngine (no engine or renderer here): the engine's music manager, which keeps nothing.
package org.andengine.audio.music;

public class MusicManager {
}
