/*
 * Applies one evaluation result on the main thread to the row that was recorded. It stores the raw
 * JSON as the row's comment and lets ResultParser update the row for the presenter's mode. It then
 * refreshes that row and submits the whole list in mode 2, or only this row otherwise.
 */
package com.galnerex.interactive.ui.presenter;

import com.ixnevel.corelib.utils.UIThreadUtil;
import com.galnerex.interactive.ui.util.ResultParser;
import com.galnerex.interactive.ui.items.WordPreviewItem;

import org.json.JSONObject;

final class EvaluationResultAction implements UIThreadUtil.OnMainAction {
    private final PracticePresenter presenter;
    private final JSONObject object;
    private final WordPreviewItem item;

    private EvaluationResultAction(PracticePresenter presenter, JSONObject object, WordPreviewItem item) {
        this.presenter = presenter;
        this.object = object;
        this.item = item;
    }

    public static UIThreadUtil.OnMainAction create(PracticePresenter presenter, JSONObject object, WordPreviewItem item) {
        return new EvaluationResultAction(presenter, object, item);
    }

    @Override
    public void action() {
        // The score goes to the recorded item, even when another one is recorded by now.
        item.comment = object.toString();
        // ResultParser reads the same JSON the comment now holds, and this runs before the refresh
        // so the redrawn row shows the update.
        ResultParser.updateItem(presenter.mode, item, object);
        presenter.notifyItemChanged(presenter.itemList.indexOf(this.item));//星星更新
        if (presenter.mode == 2) {
            presenter.submitResults(false);
        } else {
            presenter.submitSingleResult(item);
        }
    }
}
