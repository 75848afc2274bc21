/*
 * Adds toPx, which calls the inherited dp2px of the parent DensityUtil with the same two
 * arguments.
 */
package com.example.ui.widget.tabview;

import android.content.Context;

/** Same conversion as com.example.ui.util.DensityUtil.dp2px. */
public class DensityUtil extends com.example.ui.util.DensityUtil {

    public static int toPx(Context context, float dp) {
        return dp2px(context, dp);
    }
}
