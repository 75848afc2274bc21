/*
 * A tab page titled 配音 that adds one thing to its base class: each time its view is created it
 * records the wall-clock time in a static field.
 */
package com.ixnevel.dubbing.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galnerex.common.TabPageFragment;

/**
 * 「配音」tab.
 */
public class DubbingFragment extends TabPageFragment {
    /** when the page was last shown (logged by the home) */
    public static long start;

    public DubbingFragment() {
        super("配音");
    }

    public static DubbingFragment newInstance() {
        return new DubbingFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The field is static, so it holds the latest view creation of any instance, read by
        // others as DubbingFragment.start.
        start = System.currentTimeMillis();
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
