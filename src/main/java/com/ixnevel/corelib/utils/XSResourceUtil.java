package com.ixnevel.corelib.utils;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.widget.TextView;

import com.galnerex.core.config.AppConfig;

/**
 * Resources through the application context.
 */
public final class XSResourceUtil {

    private XSResourceUtil() {
    }

    private static Context context() {
        return AppConfig.instance().getContext();
    }

    public static String getString(int resId) {
        return context().getString(resId);
    }

    public static String getString(int resId, Object... args) {
        return context().getString(resId, args);
    }

    public static int getColor(int colorRes) {
        return ContextCompat.getColor(context(), colorRes);
    }

    /**
     * A mutable copy, so tinting it leaves other users of the resource alone.
     */
    public static Drawable getDrawableCompat(int drawableRes) {
        return ContextCompat.getDrawable(context(), drawableRes).mutate();
    }

    public static void setDrawablesTint(Drawable drawable, int colorRes) {
        if (drawable != null) {
            drawable.setColorFilter(getColor(colorRes), PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Compound drawables in the order left, top, right, bottom; missing slots are empty.
     */
    public static void setTvDrawables(TextView textView, Drawable[] drawables) {
        Drawable[] slots = new Drawable[4];
        System.arraycopy(drawables, 0, slots, 0, Math.min(drawables.length, 4));
        textView.setCompoundDrawablesWithIntrinsicBounds(slots[0], slots[1], slots[2], slots[3]);
    }

    /**
     * Drawable resource ids in the order left, top, right, bottom; 0 or a missing slot is empty.
     */
    public static void setTvDrawables(TextView textView, int[] drawableRes) {
        int[] slots = new int[4];
        System.arraycopy(drawableRes, 0, slots, 0, Math.min(drawableRes.length, 4));
        textView.setCompoundDrawablesWithIntrinsicBounds(slots[0], slots[1], slots[2], slots[3]);
    }

    public static void setViewBackGround(View view, Drawable drawable) {
        ViewCompat.setBackground(view, drawable);
    }
}
