package com.galnerex.caidou.ui;

import android.content.Intent;

import com.galnerex.core.data.VipPrefs;

/**
 * 首页 (launcher).
 */
public class AppHomeActivity extends HomeActivity {

    /**
     * A user who is not logged in goes to the guide pages, and from there to login.
     */
    @Override
    protected boolean interceptStartup() {
        if (VipPrefs.getInstance(this).isLoggedIn()) {
            return false;
        }
        startActivity(new Intent(this, GuideActivity.class));
        finish();
        return true;
    }
}
