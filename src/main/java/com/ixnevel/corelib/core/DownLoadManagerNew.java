package com.ixnevel.corelib.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.galnerex.core.config.AppConfig;
import com.ixnevel.corelib.entity.FileDownloadEntity;
import com.ixnevel.corelib.utils.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads files over HTTP (OkHttp) into each entity's dir, one after another on a worker thread.
 * A relative url is resolved against the server URL. The file is named after the entity's fileName,
 * or else the url's last segment. Callbacks come on the main thread: per file success or failure,
 * then downloadCompleted for the whole batch; none after cleanAllTask().
 */
public class DownLoadManagerNew {

    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private volatile OnDownLoadCallback mCallback;
    /** Raised by cleanAllTask(); a batch of an older generation stops and reports nothing. */
    private volatile int mGeneration;

    /**
     * @param context not needed: the files land in each entity's dir
     */
    public DownLoadManagerNew(Context context) {
    }

    public void setDownloadCallBack(OnDownLoadCallback callback) {
        mCallback = callback;
    }

    public void startDownloadTask(FileDownloadEntity entity) {
        ArrayList<FileDownloadEntity> entities = new ArrayList<>();
        entities.add(entity);
        startDownloadTask(entities);
    }

    public void startDownloadTask(ArrayList<FileDownloadEntity> entities) {
        final int generation = mGeneration;
        final ArrayList<FileDownloadEntity> batch = new ArrayList<>(entities);
        EXECUTOR.execute(() -> {
            for (FileDownloadEntity entity : batch) {
                if (generation != mGeneration) {
                    return;
                }
                try {
                    download(entity);
                    deliver(generation, callback -> callback.downloadFilesSuccess(entity));
                } catch (Exception e) {
                    LogUtils.error("download failed: " + entity.url + " " + e);
                    int code = e instanceof HttpError ? ((HttpError) e).code : -1;
                    deliver(generation, callback -> callback.downloadFilesFailed(code, String.valueOf(e.getMessage()), entity));
                }
            }
            deliver(generation, callback -> callback.downloadCompleted(batch));
        });
    }

    public void cleanAllTask() {
        mGeneration++;
    }

    private void deliver(int generation, Delivery delivery) {
        mMainHandler.post(() -> {
            OnDownLoadCallback callback = mCallback;
            if (generation == mGeneration && callback != null) {
                delivery.to(callback);
            }
        });
    }

    private static void download(FileDownloadEntity entity) throws Exception {
        HttpUrl url = HttpUrl.get(AppConfig.instance().getServerUrl()).resolve(entity.url);
        if (url == null) {
            throw new IllegalArgumentException("bad url " + entity.url);
        }
        String name = TextUtils.isEmpty(entity.fileName) ? url.pathSegments().get(url.pathSize() - 1) : entity.fileName;
        File dir = new File(entity.dir);
        dir.mkdirs();
        File target = new File(dir, name);
        File part = new File(dir, name + ".part");
        try (Response response = CLIENT.newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful()) {
                throw new HttpError(response.code(), "HTTP " + response.code() + " " + url);
            }
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
        }
        if (!part.renameTo(target)) {
            throw new IllegalStateException("cannot write " + target);
        }
    }

    private interface Delivery {
        void to(OnDownLoadCallback callback);
    }

    private static final class HttpError extends Exception {
        final int code;

        HttpError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    public interface OnDownLoadCallback {
        void downloadFilesSuccess(FileDownloadEntity entity);

        /**
         * @param code the HTTP status, or -1 when the request itself failed
         */
        void downloadFilesFailed(int code, String message, FileDownloadEntity entity);

        void downloadCompleted(ArrayList<FileDownloadEntity> entities);
    }
}
