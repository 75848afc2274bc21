/*
 * Applies one scoring result to the ParagraphReadPresenter's current paragraph item, then moves on
 * to the next paragraph. It is packaged as a UIThreadUtil action so the item change and the next
 * playback step run on the main thread.
 */
package com.galnerex.interactive.ui.presenter;

import com.ixnevel.corelib.utils.UIThreadUtil;
import com.galnerex.interactive.ui.util.ResultParser;
import com.galnerex.interactive.ui.items.TextTaskItem;

import org.json.JSONObject;

final class MainThreadAction implements UIThreadUtil.OnMainAction {

    private final ParagraphReadPresenter presenter;
    private final JSONObject json;

    private MainThreadAction(ParagraphReadPresenter presenter, JSONObject result) {
        this.presenter = presenter;
        this.json = result;
    }

    public static UIThreadUtil.OnMainAction create(ParagraphReadPresenter presenter,
            JSONObject result) {
        return new MainThreadAction(presenter,result);
    }

    @Override public void action() {
        TextTaskItem item = presenter.pieces.get(presenter.pieceIndex);
        item.score = ResultParser.parseScore(json);
        item.displayText = ResultParser.parseDisplayText(json);
        item.subtitle = json.toString();
        // pieceIndex is increased before playNextPiece, so that call highlights the following
        // paragraph or, after the last one, reports that all are done.
        presenter.pieceIndex++;
        item.showRecord = false;
        presenter.playNextPiece();
    }
}
