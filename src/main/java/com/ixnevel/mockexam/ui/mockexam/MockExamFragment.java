/*
 * Supplies the 模考 tab: the constructor passes TabPageFragment a title, an entry label and the
 * records route, and newInstance returns a fresh instance.
 */
package com.ixnevel.mockexam.ui.mockexam;

import com.galnerex.common.TabPageFragment;

/**
 * 「模考」tab: opens 模考记录.
 */
public class MockExamFragment extends TabPageFragment {
    public MockExamFragment() {
        super("模考", "模考记录", "/mockexam/activity_records");
    }

    public static MockExamFragment newInstance() {
        return new MockExamFragment();
    }
}
