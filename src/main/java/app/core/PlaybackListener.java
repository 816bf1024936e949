/*
 * onProgress reports position, buffered amount and duration together with whether playback is
 * running.
 */
package app.core;

/**
 * Told when playback starts, moves on, pauses and finishes.
 */
public interface PlaybackListener {
    void onStart();

    void onProgress(int position, int buffered, int duration, boolean playing);

    void onPause();

    void onFinish();
}
