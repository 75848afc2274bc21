/*
 * Handles taps on a word row's record bar: with a score callback set, it stops both playback bars
 * and the audio, then either finishes a running recording or starts one through the item's
 * controller. Engine results and the end of evaluation are moved to the main thread, where the
 * bars return to NORMAL and the JSON result goes to the delegate's score callback.
 */
package com.galnerex.interactive.ui.items;

import android.view.View;

import com.engine.EvalResult;
import com.example.ui.widget.RecordProgress2;
import com.ixnevel.corelib.core.evaluation.XSSoundEngineHelper;
import com.ixnevel.corelib.utils.UIThreadUtil;

import org.json.JSONObject;

/**
 * Starts or stops a scored recording of item.word.
 */
final class WordRecordClickListener implements View.OnClickListener {
    private final WordPreviewDelegate owner;
    private final RecordProgress2 myProgress;
    private final RecordProgress2 playProgress;
    private final WordPreviewItem item;
    private final RecordProgress2 recordProgress;
    private final int position;

    private WordRecordClickListener(WordPreviewDelegate owner, RecordProgress2 myProgress, RecordProgress2 playProgress, WordPreviewItem item, RecordProgress2 recordProgress, int position) {
        this.owner = owner;
        this.myProgress = myProgress;
        this.playProgress = playProgress;
        this.item = item;
        this.recordProgress = recordProgress;
        this.position = position;
    }

    public static View.OnClickListener create(WordPreviewDelegate owner, RecordProgress2 myProgress, RecordProgress2 playProgress, WordPreviewItem item, RecordProgress2 recordProgress, int position) {
        return new WordRecordClickListener(owner, myProgress, playProgress, item, recordProgress, position);
    }

    @Override
    public void onClick(View v) {
        // With no score callback the tap does nothing, so no recording starts whose result nobody
        // would take.
        if (owner.scoreCallback == null) {
            return;
        }
        // Both playback bars and any audio stop before either branch, so recording and playback
        // never overlap.
        myProgress.stop();
        playProgress.stop();
        item.controller.stopPlayback();

        // A running record bar means a recording is in progress, so this tap ends it.
        if (recordProgress.isRunning()) {
            // The bars stay in RECORD_END here until the engine's onResult or onEnd sets NORMAL.
            owner.finishRecording(item, playProgress, recordProgress, myProgress);
            item.controller.showLoading(true);
            item.controller.setPlaybackEnabled(true);
        } else {
            // Only the record bar stays clickable while recording, so the next tap reaches the
            // stop branch above.
            owner.applyButtonState(playProgress, recordProgress, myProgress, WordPreviewDelegate.RECORD_START);
            recordProgress.start();
            // The word is scored in "en.word.score" mode with this row's position; engine
            // callbacks can come off the main thread, so the two that touch views post to it.
            item.controller.startRecording(item.word, position, "en.word.score", new XSSoundEngineHelper.XSSoundCallBack() {
                @Override
                public void onStartRecord() {

                }

                @Override
                public void onResult(final JSONObject object) {
                    // Views and the score callback are touched only on the main thread.
                    UIThreadUtil.ensureRunOnMainThread(new UIThreadUtil.OnMainAction() {
                        @Override
                        public void action() {
                            owner.applyButtonState(playProgress, recordProgress, myProgress, WordPreviewDelegate.NORMAL);
                            // Checked again because the callback can be cleared while the engine
                            // is working.
                            if (owner.scoreCallback != null) {
                                owner.scoreCallback.onScored(object, item);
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
                public void onRecordingBuffer(byte[] buffer, int size) {

                }

                @Override
                public void onEnd(final EvalResult evalResult) {
                    UIThreadUtil.ensureRunOnMainThread(new UIThreadUtil.OnMainAction() {
                        @Override
                        public void action() {
                            owner.applyButtonState(playProgress, recordProgress, myProgress, WordPreviewDelegate.NORMAL);
                            // A non-zero code is treated as a failed evaluation and the record bar
                            // is reset; on zero it keeps its completed state.
                            if (evalResult.getCode() != 0) {
                                recordProgress.reset();
                            }
                        }
                    });
                }

                @Override
                public void onRecordStop() {

                }
            });
            // Loading and playback are switched off after the start call, as the record bar's own
            // start callback also does.
            item.controller.showLoading(false);
            item.controller.setPlaybackEnabled(false);
        }
    }
}
