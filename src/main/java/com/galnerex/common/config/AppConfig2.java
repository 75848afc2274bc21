/*
 * Alias getters over PathConfig. The cache-path, audio-cache and remote getters return the
 * download folder, and the cache-dir and record-path getters return the recording folder, each
 * created if missing.
 */
package com.galnerex.common.config;

import android.content.Context;

/**
 * 缓存与录音目录. Download dirs and recording dirs are the two of PathConfig.
 */
public class AppConfig2 {

    /**
     * Unlike the other getters, this one takes a context instead of using AppConfig's application.
     */
    public static String getCachePath(Context context) {
        return PathConfig.dir(context, "download");
    }

    public static String getAudioCacheDir() {
        return PathConfig.getDownloadDir();
    }

    public static String getRemoteDir() {
        return PathConfig.getDownloadDir();
    }

    public static String getCacheDir() {
        return PathConfig.getRecordDir();
    }

    public static String getRecordPath() {
        return PathConfig.getRecordDir();
    }
}
