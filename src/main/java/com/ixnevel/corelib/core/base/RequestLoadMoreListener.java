package com.ixnevel.corelib.core.base;

/**
 * Listener of a list adapter's load-more; BaseFragment implements it.
 */
public interface RequestLoadMoreListener {
    void onLoadMoreRequested();
}
