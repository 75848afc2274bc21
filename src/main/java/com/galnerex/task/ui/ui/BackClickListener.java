/*
 * Toolbar left-button handler that closes the given work record screen by finishing that activity.
 */
package com.galnerex.task.ui.ui;

import android.view.View;

import com.example.ui.widget.toolbar.SToolBar;

/**
 * 返回按钮点击事件
 */
final class BackClickListener implements SToolBar.OnLeftClickListener {
	private final XSWorkRecordActivity activity;

	private BackClickListener(XSWorkRecordActivity activity) {
		this.activity = activity;
	}
	/**
	 * The constructor is private, so this factory is the only way to build one, and callers see
	 * only the listener interface.
	 */
	public static SToolBar.OnLeftClickListener create(XSWorkRecordActivity activity) {
		return new BackClickListener(activity);
	}

	@Override
	public void onClick(View view) {
		activity.finish();
	}
}
