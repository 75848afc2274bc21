/*
 * Stores boolean flags in one private preferences file, looked up through AppConfig's context on
 * each call rather than held in a field.
 */
package com.ixnevel.corelib.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.galnerex.core.config.AppConfig;

/**
 * The app's flags in SharedPreferences.
 */
public final class XSSpUtil {

    private static final XSSpUtil INSTANCE = new XSSpUtil();

    private XSSpUtil() {
    }

    public static XSSpUtil getSingleInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        return AppConfig.instance().getContext().getSharedPreferences("xs_sp", Context.MODE_PRIVATE);
    }

    /** False when never set. */
    public boolean getBoolean(String key) {
        // The stored value wins when present; a key never written reads as false.
        return prefs().getBoolean(key, false);
    }

    public void putBoolean(String key, boolean value) {
        // apply writes to disk in the background, while getBoolean sees the new value at once.
        prefs().edit().putBoolean(key, value).apply();
    }
}
