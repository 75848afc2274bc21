/*
 * Callbacks the presenter uses to drive the sentence list: the list itself, selection with its
 * playing state, per-item refresh and replacement, the download start, done and failed states,
 * loading, and the final score with its category, result id and redo and completion flags.
 */
package com.galnerex.interactive.ui.view;

import com.galnerex.interactive.ui.items.sentence.SentenceItem;
import com.ixnevel.corelib.core.base.uioption.IUIOption;

import java.util.List;

/**
 * The sentence list screen driven by SentenceListPresenter.
 */
public interface SentenceListView extends IUIOption {
    void setSentences(List<SentenceItem> sentences);

    void setItemSelected(int index, boolean playing);

    void refreshItem(int position);

    void onDownloadDone();

    void onDownloadFailed();

    void onDownloadStart();

    void notifyItem(int index, SentenceItem item);

    void showResult(int score, String category, String resultId, boolean redo, boolean allComplete);

    void showLoading();

    void hideLoading();
}
