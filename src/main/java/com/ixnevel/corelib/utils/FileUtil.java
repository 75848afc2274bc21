package com.ixnevel.corelib.utils;

import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import com.galnerex.core.config.AppConfig;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Local files. Downloaded audio lives in {@code <files dir>/download/<last url segment>}, recordings
 * in {@code <files dir>/record/<token id>.wav}.
 */
public final class FileUtil {

    private static final long MIN_FREE_BYTES = 100L * 1024 * 1024;

    private FileUtil() {
    }

    private static File filesDir(String name) {
        return new File(AppConfig.instance().getContext().getFilesDir(), name);
    }

    private static String downloaded(String urlOrName) {
        String[] segments = urlOrName.split("/");
        return new File(filesDir("download"), segments[segments.length - 1]).getPath();
    }

    public static boolean isExisted(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    public static boolean fileIsExists(String path) {
        return isExisted(path);
    }

    /** Local copy of a downloaded url (or file name). */
    public static String getFileUrl(String urlOrName) {
        return downloaded(urlOrName);
    }

    public static String getAudioPath(String url) {
        return downloaded(url);
    }

    public static String getInteractiveCachePath(String fileName) {
        return downloaded(fileName);
    }

    /** Where the evaluation engine saved the recording of that token. */
    public static String getRecordPath(String tokenId) {
        return new File(filesDir("record"), tokenId + ".wav").getPath();
    }

    /** At least 100 MB free. */
    public static boolean hasEnoughStorageSpace() {
        return AppConfig.instance().getContext().getFilesDir().getUsableSpace() >= MIN_FREE_BYTES;
    }

    /**
     * Length of an audio file in ms; 0 for a missing file. A WAV file the media framework does not
     * measure is measured from its header.
     */
    public static long getDuration(String path) {
        if (!isExisted(path)) {
            return 0;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (duration != null) {
                return Long.parseLong(duration);
            }
        } catch (RuntimeException e) {
            LogUtils.warn("no duration from the media framework: " + path);
        } finally {
            try {
                retriever.release();
            } catch (IOException ignored) {
                // nothing held
            }
        }
        return wavDuration(path);
    }

    private static long wavDuration(String path) {
        try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
            byte[] head = new byte[44];
            if (file.read(head) != 44 || !"RIFF".equals(new String(head, 0, 4, "US-ASCII"))) {
                return 0;
            }
            long byteRate = (head[28] & 0xFF) | (head[29] & 0xFF) << 8 | (head[30] & 0xFF) << 16 | (long) (head[31] & 0xFF) << 24;
            return byteRate == 0 ? 0 : (file.length() - 44) * 1000 / byteRate;
        } catch (IOException e) {
            return 0;
        }
    }
}
