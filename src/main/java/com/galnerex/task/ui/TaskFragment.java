/*
 * A tab page titled 作业. Its constructor passes the 作业记录 label and the route path that AppRouter
 * maps to XSWorkRecordActivity.
 */
package com.galnerex.task.ui;

import android.support.v4.app.Fragment;

import com.galnerex.common.TabPageFragment;

/**
 * 「作业」tab: opens 作业记录.
 */
public class TaskFragment extends TabPageFragment {
    public TaskFragment() {
        super("作业", "作业记录", "/task/activity_task_record");
    }

    public static Fragment newInstance() {
        return new TaskFragment();
    }
}
