/*
 * onPlay and onPlayList copy the paths and hand the work to the main thread. There release() drops
 * any current player and queue, the new paths are queued, and playNext() starts the first file.
 * Each file gets a fresh MediaPlayer that prepares asynchronously. Its completion starts the next
 * queued path, while the last completion or any error releases everything and calls the callback.
 * Listeners compare their player with mPlayer, so events from a replaced player are ignored.
 */
package com.ixnevel.corelib.core;

import android.media.MediaPlayer;

import com.ixnevel.corelib.utils.LogUtils;
import com.ixnevel.corelib.utils.UIThreadUtil;

import java.util.ArrayList;

/**
 * The shared audio player (on android.media.MediaPlayer), with one callback slot. Playback runs on
 * the main thread, so the callback is called there.
 */
public class IJKAudioRecorder {

    private static final IJKAudioRecorder INSTANCE = new IJKAudioRecorder();

    private MediaPlayer mPlayer;
    private AudioStateCallback mCallback;
    /**
     * Paths still waiting after the current file; it is only changed on the main thread.
     */
    private final ArrayList<String> mQueue = new ArrayList<>();
    /**
     * Volatile because isPlaying() may be read from any thread while the main thread writes it.
     */
    private volatile boolean mPlaying;

    private IJKAudioRecorder() {
    }

    public static IJKAudioRecorder getInstance() {
        return INSTANCE;
    }

    /**
     * Replaces the callback.
     */
    public void regist(AudioStateCallback callback) {
        mCallback = callback;
    }

    public void unregist() {
        mCallback = null;
    }

    /**
     * Plays one file; with play false (e.g. onPlay(false, "")) it stops the current playback.
     */
    public void onPlay(boolean play, String path) {
        ArrayList<String> paths = new ArrayList<>();
        paths.add(path);
        onPlayList(play, paths);
    }

    /**
     * Plays the files in order; audioPlayComplete comes after the last one.
     */
    public void onPlayList(boolean play, ArrayList<String> paths) {
        final ArrayList<String> queue = new ArrayList<>(paths);
        // Set at once, before the main-thread work runs, so isPlaying() already reflects the
        // request; onPlay(false, "") gives false.
        mPlaying = play && !queue.isEmpty();
        UIThreadUtil.ensureRunOnMainThread(() -> {
            // Releasing first stops the previous player and empties its queue, so the old and new
            // lists never mix.
            release();
            if (play && !queue.isEmpty()) {
                mQueue.addAll(queue);
                playNext();
            }
        });
    }

    public boolean isPlaying() {
        return mPlaying;
    }

    public void pausePlaying() {
        mPlaying = false;
        UIThreadUtil.ensureRunOnMainThread(this::release);
    }

    private void playNext() {
        // Callers only get here with a non-empty queue: onPlayList checks for an empty queue and
        // the completion listener checks first.
        String path = mQueue.remove(0);
        MediaPlayer player = new MediaPlayer();
        mPlayer = player;
        mPlaying = true;
        player.setOnPreparedListener(mp -> {
            if (mp != mPlayer) {
                return;
            }
            mp.start();
            if (mCallback != null) {
                mCallback.audioUrlDuration(mp.getDuration());
            }
        });
        player.setOnCompletionListener(mp -> {
            if (mp != mPlayer) {
                return;
            }
            if (!mQueue.isEmpty()) {
                // Only this finished player is released here; release() would also clear the
                // remaining queue.
                mp.release();
                playNext();
                return;
            }
            release();
            if (mCallback != null) {
                mCallback.audioPlayComplete();
            }
        });
        player.setOnErrorListener((mp, what, extra) -> {
            if (mp == mPlayer) {
                onError("what " + what + " extra " + extra);
            }
            // Returning true marks the error as handled, so MediaPlayer does not go on to call the
            // completion listener.
            return true;
        });
        try {
            player.setDataSource(path);
            player.prepareAsync();
        } catch (Exception e) {
            onError(path + " " + e);
        }
    }

    private void onError(String message) {
        LogUtils.error("play error: " + message);
        release();
        if (mCallback != null) {
            mCallback.audioPlayError();
        }
    }

    private void release() {
        mQueue.clear();
        mPlaying = false;
        if (mPlayer != null) {
            MediaPlayer player = mPlayer;
            // mPlayer is cleared before stop(), so any late event from this player fails the mp ==
            // mPlayer checks.
            mPlayer = null;
            try {
                player.stop();
            } catch (IllegalStateException ignored) {
                // not started yet
            }
            player.release();
        }
    }
}
