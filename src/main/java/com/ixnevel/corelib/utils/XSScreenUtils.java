package com.ixnevel.corelib.utils;

import android.os.SystemClock;

public final class XSScreenUtils {

    private static final long MIN_CLICK_INTERVAL = 500;
    private static long sLastClickTime = -MIN_CLICK_INTERVAL;

    private XSScreenUtils() {
    }

    /**
     * True for a tap that follows the last one within 500 ms (on the uptime clock of touch events).
     */
    public static synchronized boolean isFastClick() {
        long now = SystemClock.uptimeMillis();
        boolean fast = now > sLastClickTime && now - sLastClickTime < MIN_CLICK_INTERVAL;
        sLastClickTime = now;
        return fast;
    }
}
