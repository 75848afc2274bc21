package com.galnerex.task.ui.ui;

import android.support.v4.widget.SwipeRefreshLayout;

/**
 * 下拉刷新
 */
final class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {
	private final XSWorkRecordActivity activity;

	private RefreshListener(XSWorkRecordActivity activity) {
		this.activity = activity;
	}

	/**
	 * A swipe marks the next page as a replacement and reloads from page one.
	 */
	public static SwipeRefreshLayout.OnRefreshListener create(XSWorkRecordActivity activity) {
		return new RefreshListener(activity);
	}

	@Override
	public void onRefresh() {
		activity.forceRefresh();
	}
}
