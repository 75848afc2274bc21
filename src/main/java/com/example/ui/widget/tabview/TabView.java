/*
 * Hosts a row of tab views above, and their fragments in a container. setTabs inflates one tab
 * view per TabItem into the bar and adds every fragment to the container in one transaction,
 * tagging each by its index. select then tints every tab and shows the fragment at position while
 * hiding the others. Tab clicks, setTabViewDefaultPosition and setTabs all go through select,
 * which does nothing until setTabs has supplied a FragmentManager. The red-dot flag is stored, so
 * a call made before the tabs exist still takes effect when they are built.
 */
package com.example.ui.widget.tabview;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnevel.corelib.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The home's bottom tab bar and the page area above it: a tapped tab is selected (its page shown,
 * the others hidden), then the click listener hears it. The red dot sits on the last tab.
 */
public class TabView extends LinearLayout {
    /**
     * Prefix of the fragment tags: tab i is tagged TAG + i, for example "ui_tab_2" for the third
     * tab.
     */
    private static final String TAG = "ui_tab_";
    private final LinearLayout bar;
    private final List<TabItem> tabs = new ArrayList<>();
    private FragmentManager fragmentManager;
    /**
     * The position is not range-checked. A value outside 0..size-1 matches no tab, so select hides
     * every fragment and gives every tab its normal colour.
     */
    private int position;
    private boolean redDot;
    private OnTabChildClickListener listener;

    public TabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.ui_tab_view, this, true);
        bar = findViewById(R.id.ui_tab_bar);
    }

    /** Selects the tab at position (also before the tabs are set). */
    public void setTabViewDefaultPosition(int position) {
        // Before setTabs the position is only stored, because select returns early without a
        // FragmentManager; setTabs then selects it.
        this.position = position;
        select();
    }

    public void setTabs(List<TabItem> items, FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
        tabs.clear();
        tabs.addAll(items);
        bar.removeAllViews();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (int i = 0; i < items.size(); i++) {
            // index is a final copy of i, so each click lambda keeps its own tab number.
            final int index = i;
            final View tab = LayoutInflater.from(getContext()).inflate(R.layout.ui_tab_item, bar, false);
            ((ImageView) tab.findViewById(R.id.ui_tab_icon)).setImageResource(items.get(i).iconDrawableRes);
            ((TextView) tab.findViewById(R.id.ui_tab_title)).setText(items.get(i).title);
            tab.setOnClickListener(v -> {
                position = index;
                select();
                if (listener != null) {
                    listener.onTabChildClick(index, tab.findViewById(R.id.ui_tab_icon),
                            tab.findViewById(R.id.ui_tab_title));
                }
            });
            // Width 0 with weight 1 gives every tab an equal share of the bar's width.
            bar.addView(tab, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
            transaction.add(R.id.ui_tab_container, items.get(i).fragment, TAG + i);
        }
        // commitAllowingStateLoss lets the commit go ahead even after the activity's state has
        // been saved; the cost is that the change may be lost on restore.
        transaction.commitAllowingStateLoss();
        // Reapplies the stored red-dot flag to the new last tab, because the old tab views were
        // just removed.
        setRedDot(redDot);
        // The show/hide transaction is queued after the add transaction, so the fragments are
        // added before they are shown or hidden.
        select();
    }

    public void setRedDot(boolean show) {
        redDot = show;
        // With no tab views yet only the flag is kept; setTabs applies it later.
        if (bar.getChildCount() > 0) {
            bar.getChildAt(bar.getChildCount() - 1).findViewById(R.id.ui_tab_dot)
                    .setVisibility(show ? VISIBLE : GONE);
        }
    }

    public void setOnTabChildClickListener(OnTabChildClickListener listener) {
        this.listener = listener;
    }

    /**
     * Each tab's icon colour filter and title text get its selected or normal colour resource, and
     * only the fragment at position is shown.
     */
    private void select() {
        if (fragmentManager == null) {
            return;
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (int i = 0; i < tabs.size(); i++) {
            TabItem item = tabs.get(i);
            boolean selected = i == position;
            int color = ContextCompat.getColor(getContext(), selected ? item.selectedColorRes : item.normalColorRes);
            // This relies on child i of the bar belonging to tabs.get(i), which setTabs ensures by
            // adding both in the same order.
            View tab = bar.getChildAt(i);
            ((ImageView) tab.findViewById(R.id.ui_tab_icon)).setColorFilter(color);
            ((TextView) tab.findViewById(R.id.ui_tab_title)).setTextColor(color);
            if (selected) {
                transaction.show(item.fragment);
            } else {
                transaction.hide(item.fragment);
            }
        }
        transaction.commitAllowingStateLoss();
    }

    /**
     * The listener gets the tapped index and that tab's icon and title views, after select has
     * already run for the tap.
     */
    public interface OnTabChildClickListener {
        void onTabChildClick(int index, ImageView imageView, TextView textView);
    }
}
