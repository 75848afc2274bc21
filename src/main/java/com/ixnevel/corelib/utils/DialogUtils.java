/*
 * Keeps at most one loading dialog in a static field: showing a new one first closes the old one,
 * and closing clears the field before dismissing, so a second close does nothing.
 */
package com.ixnevel.corelib.utils;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * The one shared loading dialog.
 */
public final class DialogUtils {

    private static ProgressDialog sLoadingDialog;

    private DialogUtils() {
    }

    public static void showLoadingDialog(Activity activity, String message) {
        closeLoadingDialog();
        // No dialog is shown for a finishing activity; any previous one was already closed above.
        if (activity.isFinishing()) {
            return;
        }
        sLoadingDialog = new ProgressDialog(activity);
        sLoadingDialog.setMessage(message);
        sLoadingDialog.setCancelable(false);
        sLoadingDialog.show();
    }

    /**
     * Does nothing when no dialog shows or its activity is gone.
     */
    public static void closeLoadingDialog() {
        ProgressDialog dialog = sLoadingDialog;
        sLoadingDialog = null;
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (IllegalArgumentException e) {
                LogUtils.warn("loading dialog already detached");
            }
        }
    }
}
