package com.ixnevel.corelib.core;

/**
 * Playback events of IJKAudioRecorder, delivered on the main thread.
 */
public interface AudioStateCallback {
    /** The file, or the whole list, has played to its end. */
    void audioPlayComplete();

    void audioPlayError();

    /** Duration of the file that starts playing, in ms. */
    void audioUrlDuration(long durationMs);
}
