/*
 * Shows short toasts with the application context; each public method ends in show, which goes
 * through UIThreadUtil so a call from a background thread is posted to the main thread.
 */
package com.ixnevel.corelib.utils;

import android.view.Gravity;
import android.widget.Toast;

import com.galnerex.core.config.AppConfig;

/**
 * Toasts, callable from any thread.
 */
public final class ToastUtils {

    private ToastUtils() {
    }

    public static void showCenterToast(String message) {
        show(message, Gravity.CENTER);
    }

    public static void showCenterToast(int resId) {
        showCenterToast(XSResourceUtil.getString(resId));
    }

    public static void showShort(String message) {
        show(message, 0);
    }

    private static void show(String message, int gravity) {
        UIThreadUtil.ensureRunOnMainThread(() -> {
            Toast toast = Toast.makeText(AppConfig.instance().getContext(), message, Toast.LENGTH_SHORT);
            // A gravity of 0 keeps the system's default position; showShort passes 0, the centered
            // variants pass Gravity.CENTER.
            if (gravity != 0) {
                toast.setGravity(gravity, 0, 0);
            }
            toast.show();
        });
    }
}
