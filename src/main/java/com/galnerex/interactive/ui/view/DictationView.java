package com.galnerex.interactive.ui.view;

import com.galnerex.common.entity.AnswerRecord;
import com.ixnevel.corelib.core.base.uioption.IUIOption;

/**
 * The dictation screen driven by DictationPresenter.
 */
public interface DictationView extends IUIOption {
    /**
     * @param mode 0 counts down at once, 1 tells first that an earlier dictation goes on
     */
    void startCountDown(int mode);

    void showProgress(int index, int total, boolean isLast);

    void onAnswerSaved();

    void onResultSaved(AnswerRecord record);

    void setPlayProgress(long durationMs);

    void resetPlayProgress();

    void setTipText(String text, boolean hasError);

    void showToast(String text);
}
