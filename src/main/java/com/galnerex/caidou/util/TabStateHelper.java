/*
 * Shows or hides the dot of any one tab by looking up TabView's bar by id, whereas
 * TabView.setRedDot only reaches the last tab.
 */
package com.galnerex.caidou.util;

import android.view.View;
import android.view.ViewGroup;

import com.example.ui.widget.tabview.TabView;
import com.galnerex.wise.R;

/**
 * tab 提示: the hint dot of one tab.
 */
public class TabStateHelper {
    private final TabView tabView;

    public TabStateHelper(TabView tabView) {
        this.tabView = tabView;
    }

    public void setTabHint(int index, boolean show) {
        ViewGroup bar = tabView.findViewById(R.id.ui_tab_bar);
        // index must be a valid tab position, because getChildAt returns null otherwise. TabView's
        // stored flag is bypassed, so a later setTabs does not restore this dot.
        bar.getChildAt(index).findViewById(R.id.ui_tab_dot).setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
