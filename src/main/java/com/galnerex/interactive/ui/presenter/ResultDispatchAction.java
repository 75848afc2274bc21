/*
 * Carries a presenter and one evaluation result to the main thread, where action calls the
 * presenter's dispatchResult; onResult creates one per displayed result through create.
 */
package com.galnerex.interactive.ui.presenter;

import com.ixnevel.corelib.utils.UIThreadUtil;

import org.json.JSONObject;

final class ResultDispatchAction implements UIThreadUtil.OnMainAction {

    private final InteractiveSpeakPresenter presenter;
    private final JSONObject result;

    private ResultDispatchAction(InteractiveSpeakPresenter presenter, JSONObject result) {
        this.presenter = presenter;
        this.result = result;
    }

    public static UIThreadUtil.OnMainAction create(InteractiveSpeakPresenter presenter, JSONObject result) {
        return new ResultDispatchAction(presenter, result);
    }

    @Override
    public void action() {
        presenter.dispatchResult(result);
    }
}
