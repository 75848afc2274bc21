/*
 * Tab click handler for HomeActivity. It writes the clicked index back into the activity, asks for
 * permissions on every tab but the last, posts a load-user-info event when the last tab is
 * clicked, and clears the hint on tab 2 when tab hints are enabled.
 */
package com.galnerex.caidou.ui;

import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.ui.util.system.PermissionHelper;
import com.example.ui.widget.tabview.TabView;
import com.ixnevel.corelib.core.EventBusManager;
import com.ixnevel.corelib.core.constant.XSConstant;
import com.ixnevel.dubbing.ui.DubbingFragment;
import com.galnerex.caidou.util.TabStateHelper;
import com.galnerex.core.config.AppConfig;

final class TabClickListener implements TabView.OnTabChildClickListener {
    private final HomeActivity activity;
    /**
     * Index of the last tab, computed in initTabs as item count minus one (4 for five tabs).
     */
    private final int lastPosition;
    private final TabStateHelper tabStateHelper;

    private TabClickListener(HomeActivity activity, int lastPosition, TabStateHelper tabStateHelper) {
        this.activity = activity;
        this.lastPosition = lastPosition;
        this.tabStateHelper = tabStateHelper;
    }

    /**
     * 侦听tab点击
     */
    public static TabView.OnTabChildClickListener create(HomeActivity activity, int lastPosition, TabStateHelper tabStateHelper) {
        return new TabClickListener(activity, lastPosition, tabStateHelper);
    }

    @Override
    public void onTabChildClick(int index, ImageView imageView, TextView textView) {
        // Writing currentPosition lets onSaveInstanceState keep the clicked tab, and setting the
        // default makes a later tab rebuild select it.
        activity.currentPosition = index;
        activity.tabView.setTabViewDefaultPosition(index);
        Log.e("TAG", "initUI: " + DubbingFragment.start);
        // The second argument is false only for the last tab; for five tabs, clicking index 4
        // passes false and index 0 to 3 pass true.
        PermissionHelper.request(activity, index != lastPosition);
        if (index == lastPosition) {
            // Only the last tab posts this event, so the profile data is requested again each time
            // that tab is clicked.
            EventBusManager.getInstance().post(new EventBusManager.MessageEvent(XSConstant.EVENT_ME_LOAD_USER_INFO));
        }
        if (index == 2) {
            // The hint on tab 2 is cleared only while the static config switch is on; otherwise
            // clicking that tab changes no hint.
            if (AppConfig.tabHintEnabled) {
                tabStateHelper.setTabHint(index, false);
            }


        }
    }
}
