package com.ixnevel.corelib.core;

import android.app.Activity;

import com.ixnevel.corelib.utils.XSActivityManager;

/**
 * Finishes screens by class, on the one activity stack of XSActivityManager.
 */
public final class ActivityManager {

    private static final ActivityManager INSTANCE = new ActivityManager();

    private ActivityManager() {
    }

    public static ActivityManager getInstance() {
        return INSTANCE;
    }

    /**
     * Finishes every live instance of that class.
     */
    public void removeTargetActivity(Class<? extends Activity> activityClass) {
        XSActivityManager.singleInstance().finishActivities(activityClass);
    }
}
