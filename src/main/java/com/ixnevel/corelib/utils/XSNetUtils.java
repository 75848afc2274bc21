package com.ixnevel.corelib.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.galnerex.core.config.AppConfig;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

public final class XSNetUtils {

    private static final int PROBE_TIMEOUT_MS = 3000;

    private XSNetUtils() {
    }

    /** A network is connected. */
    public static boolean isNetAvailable() {
        ConnectivityManager manager = (ConnectivityManager) AppConfig.instance().getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isNetAvailableFast() {
        return isNetAvailable();
    }

    /**
     * True only when the server (the app's server URL) accepts a connection. The probe runs on a
     * worker thread, so this may be called on the main thread.
     */
    public static boolean reachEngineHost() {
        FutureTask<Boolean> probe = new FutureTask<>(() -> {
            URL url = new URL(AppConfig.instance().getServerUrl());
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress(url.getHost(), url.getPort() < 0 ? url.getDefaultPort() : url.getPort()), PROBE_TIMEOUT_MS);
                return true;
            }
        });
        new Thread(probe, "reachEngineHost").start();
        try {
            return probe.get(PROBE_TIMEOUT_MS + 500, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            return false;
        }
    }
}
