/*
 * Stores VIP, logged-in and logged-out flags and a daily-visit record string in the private
 * "vip_prefs" SharedPreferences file. getInstance builds a new wrapper on each call, but every
 * wrapper opens the same file, so values written through one are read through another.
 */
package com.galnerex.core.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * VIP 与登录状态, and the daily-visit record {userId: "yyyy-MM-dd"}.
 */
public class VipPrefs {
    private final SharedPreferences prefs;

    private VipPrefs(Context context) {
        // The application context is used, so a wrapper built from an Activity does not keep that
        // Activity alive.
        prefs = context.getApplicationContext().getSharedPreferences("vip_prefs", Context.MODE_PRIVATE);
    }

    public static VipPrefs getInstance(Context context) {
        return new VipPrefs(context);
    }

    public String getDailyVisitRecord() {
        // Returns "" until a record has been saved, so callers must handle an empty string before
        // parsing it.
        return prefs.getString("daily_visit_record", "");
    }

    public void setDailyVisitRecord(String record) {
        prefs.edit().putString("daily_visit_record", record).apply();
    }

    public void setVip(boolean vip) {
        prefs.edit().putBoolean("vip", vip).apply();
    }

    public boolean isLoggedIn() {
        return prefs.getBoolean("logged_in", false);
    }

    public void setLoggedIn(boolean loggedIn) {
        prefs.edit().putBoolean("logged_in", loggedIn).apply();
    }

    public void setLoggedOut(boolean loggedOut) {
        prefs.edit().putBoolean("logged_out", loggedOut).apply();
    }
}
