/*
 * Home action callback that restarts the given HomeActivity, but only while that activity is on
 * top. HomeActivity.onCreate installs it after start-up has finished.
 */
package com.galnerex.caidou.ui;

import com.galnerex.caidou.util.ActivityNavigator;
import com.galnerex.core.callback.HomeActionCallback;

final class HomeReloadCallback implements HomeActionCallback {
    private final HomeActivity activity;

    private HomeReloadCallback(HomeActivity activity) {
        this.activity = activity;
    }

    public static HomeActionCallback create(HomeActivity activity) {
        return new HomeReloadCallback(activity);
    }

    @Override
    public void onAction() {
        // If another activity is on top, the call is ignored and no restart happens.
        if (ActivityNavigator.isTopActivity(activity, activity.getClass().getName())) {
            ActivityNavigator.restart(activity);
        }
    }
}
