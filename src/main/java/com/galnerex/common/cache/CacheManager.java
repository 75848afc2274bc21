/*
 * A single shared instance deletes the download folder under the app's files dir. It walks the
 * folder depth first, removing each directory's children before the directory itself, because
 * File.delete fails on a non-empty directory.
 */
package com.galnerex.common.cache;

import android.content.Context;

import java.io.File;

/**
 * 清除缓存: deletes the downloaded audio. Safe off the main thread.
 */
public class CacheManager {
    private static final CacheManager INSTANCE = new CacheManager();

    public static CacheManager getInstance() {
        return INSTANCE;
    }

    public void clearCache(Context context) {
        delete(new File(context.getFilesDir(), "download"));
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        // listFiles returns null for a plain file or a missing path. The recursion stops there,
        // and delete on a missing path just returns false.
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
