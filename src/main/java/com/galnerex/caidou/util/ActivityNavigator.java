/*
 * Static helpers that start an activity with optional extras, show a two-line tip in an
 * AlertDialog, test whether the top activity tracked by XSActivityManager has a given class name,
 * and restart an activity by launching its class again and then finishing it.
 */
package com.galnerex.caidou.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.ixnevel.corelib.utils.XSActivityManager;

/**
 * 页面跳转.
 */
public final class ActivityNavigator {

    private ActivityNavigator() {
    }

    public static void startActivity(Context context, Class<?> cls, Bundle extras) {
        Intent intent = new Intent(context, cls);
        // Null extras start the activity with no extras.
        if (extras != null) {
            intent.putExtras(extras);
        }
        context.startActivity(intent);
    }

    public static void showTipDialog(Context context, String title, String line1, String line2) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(line1 + "\n" + line2)
                .setPositiveButton("确定", null)
                .show();
    }

    public static boolean isTopActivity(Context context, String activityClassName) {
        Activity top = XSActivityManager.singleInstance().currentActivity();
        // The check compares the fully qualified class name, for example
        // "com.galnerex.caidou.ui.LoginActivity", and is false when no activity is tracked.
        return top != null && top.getClass().getName().equals(activityClassName);
    }

    /** 重新打开当前页面 */
    public static void restart(Activity activity) {
        activity.startActivity(new Intent(activity, activity.getClass()));
        activity.finish();
    }
}
