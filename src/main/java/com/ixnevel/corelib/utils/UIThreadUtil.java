package com.ixnevel.corelib.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class UIThreadUtil {

    private static final ExecutorService WORKER = Executors.newCachedThreadPool();

    private UIThreadUtil() {
    }

    public interface OnMainAction {
        void action();
    }

    /**
     * Runs the action at once on the main thread, or posts it there from any other thread.
     */
    public static void ensureRunOnMainThread(OnMainAction action) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.action();
        } else {
            new Handler(Looper.getMainLooper()).post(action::action);
        }
    }

    public static void runOnWorkThread(Runnable task) {
        WORKER.execute(task);
    }
}
