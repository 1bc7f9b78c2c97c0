// Stand-in for AndEngine (no engine or renderer here): a music track that plays no sound and keeps its playing, looping and volume state.
package org.andengine.audio.music;

public class Music {
    private boolean mPlaying;
    private boolean mLooping;
    private float mVolume = 1;
    private boolean mReleased;

    public Music() {
    }

    /** Does nothing once released. */
    public synchronized void play() {
        mPlaying = !mReleased;
    }

    public synchronized void pause() {
        mPlaying = false;
    }

    /** Does nothing once released. */
    public synchronized void resume() {
        mPlaying = !mReleased;
    }

    public synchronized void stop() {
        mPlaying = false;
    }

    public synchronized boolean isPlaying() {
        return mPlaying;
    }

    public synchronized void setLooping(boolean looping) {
        mLooping = looping;
    }

    public synchronized void setVolume(float volume) {
        mVolume = volume;
    }

    /** Keeps the louder side only: the game always sets both sides alike. */
    public synchronized void setVolume(float leftVolume, float rightVolume) {
        mVolume = Math.max(leftVolume, rightVolume);
    }

    /** Stops it for good: later play and resume do nothing. */
    public synchronized void release() {
        mPlaying = false;
        mReleased = true;
    }
}
