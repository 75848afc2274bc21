/*
 * Callbacks the presenter uses to drive a homework's category list: the refresh and loading
 * indicators, task detail, the cache, storage, Wi-Fi and no-network prompts, the submit button
 * state, and the submit result with its result id.
 */
package com.galnerex.interactive.ui.view;

import com.galnerex.interactive.ui.items.CategoryItem;
import com.galnerex.interactive.ui.items.UnfinishedTask;
import com.ixnevel.corelib.core.base.uioption.IUIOption;

/**
 * The category list of one homework driven by InteractivePresenter.
 */
public interface InteractiveView extends IUIOption {
    void hideRefreshing();

    void showTaskDetail(UnfinishedTask task);

    void showCacheDialog();

    void hideCacheDialog();

    void showNoSpaceDialog();

    void showWifiDialog(CategoryItem item);

    void showNoNetToast();

    void showLoading();

    void hideLoading();

    void setSubmitEnabled(boolean enabled);

    void onSubmitSuccess(String resultId);

    void refreshAdapterState();
}
