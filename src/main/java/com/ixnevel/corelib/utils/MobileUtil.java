/*
 * Reads the debuggable flag from the application info of the given context's package.
 */
package com.ixnevel.corelib.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public final class MobileUtil {

    private MobileUtil() {
    }

    /** True for a debuggable build. */
    public static boolean isApkDebugable(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
