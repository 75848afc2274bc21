/*
 * Supplies the 作业 tab page: the constructor passes only its title to TabPageFragment, and
 * newInstance returns a fresh instance.
 */
package com.ixnevel.mhomework.ui;

import com.galnerex.common.TabPageFragment;

/**
 * 「作业」tab.
 */
public class HomeworkFragment extends TabPageFragment {
    public HomeworkFragment() {
        super("作业");
    }

    public static HomeworkFragment newInstance() {
        return new HomeworkFragment();
    }
}
