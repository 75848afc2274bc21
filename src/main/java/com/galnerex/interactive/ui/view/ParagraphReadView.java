package com.galnerex.interactive.ui.view;

import com.galnerex.common.entity.AnswerRecord;
import com.galnerex.interactive.ui.items.TextTaskItem;
import com.ixnevel.corelib.core.base.uioption.IUIOption;

import java.util.List;

/**
 * The paragraph reading screen driven by ParagraphReadPresenter.
 */
public interface ParagraphReadView extends IUIOption {
    void setTitle(String title, String pianName);

    void setItems(List<TextTaskItem> items);

    void setProgress(int current, int total);

    void setCurrentIndex(int position);

    /**
     * @param state 0 idle (submit when allDone), 1 playing, 2 stopped, 3 recording
     */
    void setState(int state, boolean allDone);

    void onSaved(AnswerRecord record);

    void showError(String msg);
}
