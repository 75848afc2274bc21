/*
 * Builds folders under the app's internal files dir, creating any that are missing, and returns
 * their absolute paths. The two public getters take their context from the application stored in
 * AppConfig.
 */
package com.galnerex.common.config;

import android.content.Context;

import com.galnerex.core.config.AppConfig;

import java.io.File;

/**
 * 文件目录: downloaded audio and recordings, under the app's files dir.
 */
public class PathConfig {

    /** 下载的音频 */
    public static String getDownloadDir() {
        // This needs AppConfig.setApplication to have run, as WiseApplication does at start.
        return dir(AppConfig.getInstance().getContext(), "download");
    }

    /** 录音 */
    public static String getRecordDir() {
        return dir(AppConfig.getInstance().getContext(), "record");
    }

    static String dir(Context context, String name) {
        File dir = new File(context.getFilesDir(), name);
        // mkdirs also returns false when the folder already exists, so its result is not used and
        // the path is returned either way.
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
