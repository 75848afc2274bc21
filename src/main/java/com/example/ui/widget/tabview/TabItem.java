package com.example.ui.widget.tabview;

import android.support.v4.app.Fragment;

/** One bottom tab: icon, title colour resources (selected / normal), title and its page. */
public class TabItem {
    public final int iconDrawableRes;
    public final int selectedColorRes;
    public final int normalColorRes;
    public final String title;
    public final Fragment fragment;

    public TabItem(int iconDrawableRes, int selectedColorRes, int normalColorRes, String title, Fragment fragment) {
        this.iconDrawableRes = iconDrawableRes;
        this.selectedColorRes = selectedColorRes;
        this.normalColorRes = normalColorRes;
        this.title = title;
        this.fragment = fragment;
    }
}
