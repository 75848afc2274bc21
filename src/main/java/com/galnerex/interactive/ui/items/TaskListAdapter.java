/*
 * List adapter that turns off the empty view and first-load state before running the base class
 * initialization.
 */
package com.galnerex.interactive.ui.items;

import com.example.ui.adapterv1.MultiTypeAdapter;

public class TaskListAdapter extends MultiTypeAdapter {
    public TaskListAdapter() {
        isShowEmpty = false;
        mIsFirstLoading = false;
        initialize();
    }
}
