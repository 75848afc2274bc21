/*
 * A tab page titled 我的, created through newInstance or the no-argument constructor.
 */
package com.galnerex.my.ui;

import com.galnerex.common.TabPageFragment;

/**
 * 「我的」tab.
 */
public class MineFragment extends TabPageFragment {
    public MineFragment() {
        super("我的");
    }

    public static MineFragment newInstance() {
        return new MineFragment();
    }
}
