package com.galnerex.interactive.ui.items;

import android.view.View;

import com.engine.EvalResult;
import com.example.ui.widget.RecordProgress2;
import com.ixnevel.corelib.core.evaluation.XSSoundEngineHelper;
import com.ixnevel.corelib.utils.UIThreadUtil;

import org.json.JSONObject;

/**
 * Starts or stops a scored recording of item.word. Going by the create call in
 * WordPreviewDelegate, playProgress holds myRp, recordProgress holds playRp and myProgress holds
 * recordRp.
 */
final class WordRecordClickListener implements View.OnClickListener {
    private final WordPreviewDelegate owner;
    private final RecordProgress2 playProgress;
    private final RecordProgress2 recordProgress;
    private final WordPreviewItem item;
    private final RecordProgress2 myProgress;
    private final int position;

    private WordRecordClickListener(WordPreviewDelegate owner, RecordProgress2 playProgress, RecordProgress2 recordProgress, WordPreviewItem item, RecordProgress2 myProgress, int position) {
        this.owner = owner;
        this.playProgress = playProgress;
        this.recordProgress = recordProgress;
        this.item = item;
        this.myProgress = myProgress;
        this.position = position;
    }

    public static View.OnClickListener create(WordPreviewDelegate owner, RecordProgress2 playProgress, RecordProgress2 recordProgress, WordPreviewItem item, RecordProgress2 myProgress, int position) {
        return new WordRecordClickListener(owner, playProgress, recordProgress, item, myProgress, position);
    }

    @Override
    public void onClick(View v) {
        // Without a score callback the click does nothing, not even stopping other bars.
        if (owner.dictationDelegate == null) {
            return;
        }
        playProgress.stop();
        recordProgress.stop();
        item.controller.stopPlayback();

        // A running myProgress (the record bar) means a recording is in progress, so this tap ends
        // it.
        if (myProgress.isRunning()) {
            owner.resetPlayback(item, recordProgress, myProgress, playProgress);
            item.controller.showLoading(true);
            item.controller.setPlaybackEnabled(true);
        } else {
            // Arguments are reordered to the play, record, my-recording order that
            // applyButtonState expects.
            owner.applyButtonState(recordProgress, myProgress, playProgress, WordPreviewDelegate.RECORD_START);
            myProgress.start();
            item.controller.startRecording(item.word, position, "en.word.score", new XSSoundEngineHelper.XSSoundCallBack() {
                @Override
                public void onStartRecord() {

                }

                @Override
                public void onResult(final JSONObject object) {
                    // Engine callbacks may arrive off the main thread, so view and callback work
                    // is moved onto it.
                    UIThreadUtil.ensureRunOnMainThread(new UIThreadUtil.OnMainAction() {
                        @Override
                        public void action() {
                            owner.applyButtonState(recordProgress, myProgress, playProgress, WordPreviewDelegate.NORMAL);
                            // Checked again because the callback may have been cleared while
                            // scoring ran.
                            if (owner.dictationDelegate != null) {
                                owner.dictationDelegate.onScored(object, item);
                            }
                        }
                    });
                }

                @Override
                public void onError(int i, String s) {

                }

                @Override
                public void onUpdateVolume(int i) {

                }

                @Override
                public void onRecordingBuffer(byte[] bytes, int i) {

                }

                @Override
                public void onEnd(final EvalResult evalResult) {
                    UIThreadUtil.ensureRunOnMainThread(new UIThreadUtil.OnMainAction() {
                        @Override
                        public void action() {
                            owner.applyButtonState(recordProgress, myProgress, playProgress, WordPreviewDelegate.NORMAL);
                            // A non-zero result code clears the record bar's progress.
                            if (evalResult.getCode() != 0) {
                                myProgress.reset();
                            }
                        }
                    });
                }

                @Override
                public void onRecordStop() {

                }
            });
            item.controller.showLoading(false);
            item.controller.setPlaybackEnabled(false);
        }
    }
}
