/*
 * A LinearLayoutManager whose vertical scrolling can be turned off. With the flag off,
 * canScrollVertically reports false, so the RecyclerView stops scrolling vertically, and
 * horizontal behaviour stays as before.
 */
package com.example.ui.adapterv1.layout;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * A LinearLayoutManager whose vertical scrolling can be switched off.
 */
public class WrapperLinerLayoutManager extends LinearLayoutManager {
    private boolean scrollEnabled = true;

    public WrapperLinerLayoutManager(Context context) {
        super(context);
    }

    public void setScrollEnabled(boolean scrollEnabled) {
        this.scrollEnabled = scrollEnabled;
    }

    @Override
    public boolean canScrollVertically() {
        // Both must hold: turning the flag on cannot make a horizontal layout scroll vertically.
        return scrollEnabled && super.canScrollVertically();
    }
}
