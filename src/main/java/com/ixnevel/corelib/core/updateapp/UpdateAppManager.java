/*
 * Checks for a newer app build and offers it. checkNewVersion reads the installed versionCode,
 * appends it to the given url and sends the GET on OkHttp's background threads. The callback
 * parses the body as a BaseEntity of VersionInfo and, only for code 200 with a higher server
 * versionCode, posts showUpdate to the main looper. showUpdate builds the dialog on the caller's
 * activity, and its positive button resolves apkUrl against the configured server URL before
 * handing it to an ACTION_VIEW intent. One instance is shared, holding only the application
 * context and one OkHttpClient.
 */
package com.ixnevel.corelib.core.updateapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import com.galnerex.core.config.AppConfig;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixnevel.corelib.R;
import com.ixnevel.corelib.entity.BaseEntity;
import com.ixnevel.corelib.utils.LogUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Update check: GET updateUrl with the installed versionCode. When the server's versionCode is
 * newer, a dialog offers the update; its button opens the apk's url, which the system downloads and
 * installs.
 */
public final class UpdateAppManager {

    /**
     * Created lazily under the class lock by instance; later calls ignore their context argument.
     */
    private static UpdateAppManager sInstance;

    private final Context mContext;
    private final OkHttpClient mClient = new OkHttpClient();

    private UpdateAppManager(Context context) {
        // The application context is kept instead of the caller's, so the shared instance does not
        // keep an activity alive.
        mContext = context.getApplicationContext();
    }

    public static synchronized UpdateAppManager instance(Context context) {
        if (sInstance == null) {
            sInstance = new UpdateAppManager(context);
        }
        return sInstance;
    }

    public void checkNewVersion(final Activity activity, String updateUrl) {
        final int versionCode;
        try {
            versionCode = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Without package info the check ends silently and no request is sent.
            return;
        }
        // HttpUrl.parse returns null for a malformed or non-http(s) url, which also ends the check
        // without a request.
        HttpUrl url = HttpUrl.parse(updateUrl);
        if (url == null) {
            return;
        }
        // Example: with installed versionCode 12, a url ending in /version gets ?versionCode=12
        // appended.
        url = url.newBuilder().addQueryParameter("versionCode", String.valueOf(versionCode)).build();
        mClient.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.warn("update check failed: " + e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // onResponse runs on an OkHttp thread and is reached for any HTTP status; the body
                // is read fully before the response is closed.
                String body = response.body().string();
                response.close();
                BaseEntity<VersionInfo> entity;
                try {
                    // Malformed JSON makes Gson throw a RuntimeException, caught below so the
                    // callback ends after a warning.
                    entity = new Gson().fromJson(body, new TypeToken<BaseEntity<VersionInfo>>() {
                    }.getType());
                } catch (RuntimeException e) {
                    LogUtils.warn("update check: bad answer " + body);
                    return;
                }
                // Example: installed 12 and server 13 shows the dialog; server 12 or 11, a code
                // other than 200 or missing data shows nothing.
                if (entity != null && entity.code == 200 && entity.data != null && entity.data.versionCode > versionCode) {
                    // Dialogs are built on the main thread, so showUpdate is posted there; the
                    // activity passed to checkNewVersion is held until then.
                    new Handler(Looper.getMainLooper()).post(() -> showUpdate(activity, entity.data));
                }
            }
        });
    }

    private void showUpdate(final Activity activity, final VersionInfo info) {
        // The activity may have finished while the request ran; no dialog is shown on it then.
        if (activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.txt_core_update_title, info.versionName))
                .setMessage(info.content)
                .setNegativeButton(R.string.txt_core_update_later, null)
                .setPositiveButton(R.string.txt_core_update_now, (dialog, which) -> {
                    // apkUrl may be absolute or relative: resolve keeps an absolute url as it is
                    // and otherwise joins it to the server URL.
                    Uri uri = Uri.parse(HttpUrl.get(AppConfig.instance().getServerUrl()).resolve(info.apkUrl).toString());
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
                })
                .show();
    }

    /** The data of the update check's answer. */
    static final class VersionInfo {
        /**
         * Filled by Gson from the data object, so these names must match the JSON keys.
         */
        int versionCode;
        String versionName;
        String apkUrl;
        String content;
    }
}
