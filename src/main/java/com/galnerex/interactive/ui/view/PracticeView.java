/*
 * Callbacks the presenter uses to drive the sentence, text and word preview practice pages:
 * messages; the saving, loading, low-memory and cache dialogs; scroll and commit toggles; item
 * refresh by position; the word preview list; the submit result and the score menu; and closing
 * the screen with a result.
 */
package com.galnerex.interactive.ui.view;

import com.galnerex.common.entity.PieceTaskEntity;
import com.galnerex.interactive.ui.items.WordPreviewItem;
import com.ixnevel.corelib.core.base.uioption.IUIOption;

import java.util.List;

/**
 * The practice screens (sentence, text and word preview) driven by PracticePresenter.
 */
public interface PracticeView extends IUIOption {
    void showMessage(String msg);

    void closeSavingDialog();

    void showLowMemoryDialog();

    void showCacheDialog();

    void dismissCacheDialog();

    void refreshItem(int position);

    void setScrollEnabled(boolean enabled);

    void setCommitEnabled(boolean enable);

    void showItems(List<WordPreviewItem> list);

    void onSubmitResult(PieceTaskEntity entity, boolean isContinue);

    void dismissLoadingDialog();

    void showScoreMenu(String category, String resultId, int score, boolean redo, boolean completeAll);

    void showLoadingDialog();

    void finishWithResult();
}
