package com.ixnevel.corelib.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

/**
 * Hands an object to the next screen: it is kept as Gson JSON under its class, so each class has
 * its own slot.
 */
public final class IntentUtils {

    private static final Gson GSON = new Gson();

    private final Context mContext;

    private IntentUtils(Context context) {
        mContext = context.getApplicationContext();
    }

    /** Keeps only the application context. */
    public static IntentUtils getInstance(Context context) {
        return new IntentUtils(context);
    }

    private SharedPreferences prefs() {
        return mContext.getSharedPreferences("xs_intent", Context.MODE_PRIVATE);
    }

    public void putString(Object entity) {
        prefs().edit().putString(entity.getClass().getName(), GSON.toJson(entity)).apply();
    }

    /** The last object put of that class, or null. */
    public <T> T getEntity(Class<T> entityClass) {
        return GSON.fromJson(prefs().getString(entityClass.getName(), null), entityClass);
    }
}
