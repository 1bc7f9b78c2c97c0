// Stand-in for AndEngine (no engine or renderer here): a sound effect that plays no sound and keeps its playing and volume state.
package org.andengine.audio.sound;

public class Sound {
    private boolean mPlaying;
    private float mVolume = 1;
    private boolean mReleased;

    public Sound() {
    }

    /** Marks it playing until stop, since nothing plays it out. Does nothing once released. */
    public synchronized void play() {
        mPlaying = !mReleased;
    }

    public synchronized void stop() {
        mPlaying = false;
    }

    public synchronized boolean isPlaying() {
        return mPlaying;
    }

    public synchronized void setVolume(float volume) {
        mVolume = volume;
    }

    public synchronized void release() {
        mPlaying = false;
        mReleased = true;
    }
}
