// Stand-in for AndEngine (no engine or renderer here): the engine's sound manager, which keeps nothing.
package org.andengine.audio.sound;

public class SoundManager {
}
