/*
 * Click handler for the login button: it opens the web login and then finishes the calling
 * activity, so that screen leaves the back stack.
 */
package com.galnerex.caidou.ui;

import android.view.View;

final class LoginClickListener implements View.OnClickListener {
    private final LoginActivity activity;

    private LoginClickListener(LoginActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(LoginActivity activity) {
        return new LoginClickListener(activity);
    }

    @Override
    public void onClick(View v) {
        WebLoginActivity.start(activity);
        activity.finish();
    }
}
