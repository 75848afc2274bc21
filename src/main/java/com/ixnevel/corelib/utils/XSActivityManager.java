package com.ixnevel.corelib.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The stack of live activities, fed by the lifecycle callbacks that XSNetWorkStateReceiver
 * registers.
 */
public final class XSActivityManager {

    /** The home screen, named so that corelib needs no compile dependency on the app. */
    private static final String MAIN_ACTIVITY = "com.galnerex.caidou.ui.HomeActivity";
    private static final XSActivityManager INSTANCE = new XSActivityManager();

    private final List<Activity> mStack = new ArrayList<>();

    private XSActivityManager() {
    }

    public static XSActivityManager singleInstance() {
        return INSTANCE;
    }

    public synchronized void push(Activity activity) {
        mStack.add(activity);
    }

    public synchronized void pop(Activity activity) {
        mStack.remove(activity);
    }

    /** The top of the stack, or null. */
    public synchronized Activity currentActivity() {
        return mStack.isEmpty() ? null : mStack.get(mStack.size() - 1);
    }

    /** Finishes every activity but the home screen. */
    public synchronized void finishAllExceptMain() {
        for (Activity activity : new ArrayList<>(mStack)) {
            if (!isMain(activity.getClass())) {
                activity.finish();
            }
        }
    }

    public synchronized void finishActivities(Class<? extends Activity> activityClass) {
        for (Activity activity : new ArrayList<>(mStack)) {
            if (activityClass.isInstance(activity)) {
                activity.finish();
            }
        }
    }

    private static boolean isMain(Class<?> type) {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            if (MAIN_ACTIVITY.equals(c.getName())) {
                return true;
            }
        }
        return false;
    }
}
