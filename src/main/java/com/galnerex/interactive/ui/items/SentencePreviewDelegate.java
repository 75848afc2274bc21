/*
 * Binds one WordPreviewItem per sentence row with three RecordProgress2 controls: playing the
 * reference audio, recording, and playing back the user's recording. Taps drive item.controller
 * for selection, playback, recording, loading and enabling playback, and setProgressState locks or
 * unlocks the three controls around each phase. The delegate fields playProgress, recordProgress
 * and myProgress remember the controls last used in any row bound by this instance, so a tap in
 * one row can stop another row's progress. A recording ends on a second tap or when its progress
 * runs out; finishRecording then locks everything until the scoring callback unlocks it and hands
 * the JSON result to the listener.
 */
package com.galnerex.interactive.ui.items;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.engine.EvalResult;
import com.example.ui.adapterv1.ItemDelegate;
import com.example.ui.adapterv1.ItemHolders;
import com.example.ui.widget.RecordProgress2;
import com.galnerex.interactive.R;
import com.galnerex.interactive.ui.util.ResultParser;
import com.ixnevel.corelib.core.constant.XSConstant;
import com.ixnevel.corelib.core.evaluation.XSSoundEngineHelper;
import com.ixnevel.corelib.utils.FileUtil;
import com.ixnevel.corelib.utils.UIThreadUtil;
import com.ixnevel.corelib.utils.XSNumberFormatUtils;
import com.ixnevel.corelib.utils.XSResourceUtil;

import java.util.List;

import org.json.JSONObject;

/**
 * 任务-句子预览
 */

public class SentencePreviewDelegate implements ItemDelegate {
    /**
     * Receives scoring results; while it is null, record taps and row taps do nothing.
     */
    SentenceScoreListener listener;

    @Override
    public void handlerWayForItem(Object item, ItemHolders.Holder holder, int position) {
        // Rows routed here must hold a WordPreviewItem, or the cast throws.
        bindSentence((WordPreviewItem) item, holder, position);
    }

    @Override
    public int getItemType(List list, int position) {
        // The same layout for every position.
        return R.layout.item_task_sentence_preview;
    }

    public void setListener(SentenceScoreListener listener) {
        this.listener = listener;
    }

    /**
     * Controls last used in any row. Locals in bindSentence shadow these names, so the handlers
     * reach them through SentencePreviewDelegate.this. Each stays null until the first matching
     * tap.
     */
    RecordProgress2 playProgress, recordProgress, myProgress;

    public void bindSentence(final WordPreviewItem item,
                             final ItemHolders.Holder holder,
                             final int position) {
        // Phonetic text takes priority over the word when it is non-empty.
        holder.setText(R.id.contentTv, TextUtils.isEmpty(item.phonetic) ? item.word : item.phonetic);

        final RecordProgress2 playProgress = holder.getView(R.id.playRp);
        final RecordProgress2 recordProgress = holder.getView(R.id.recordRp);
        final RecordProgress2 myProgress = holder.getView(R.id.myRp);


        final TextView scoreTv = holder.getView(R.id.scoreTv);
        TextView scoreDesTv = holder.getView(R.id.scoreDesTv);

        // An empty or null score shows blank text.
        scoreTv.setText(TextUtils.isEmpty(item.score) ? "" : item.score);
        int score = XSNumberFormatUtils.stringFormatInt(item.score);
        int color;
        // Bounds here are exclusive: a score equal to XS_SCORE_GRADE_LEVEL_GRATE takes the second
        // grade colour.
        if (score < XSConstant.XS_SCORE_GRADE_LEVEL_GRATE) {
            color = R.color.color_answer_grade_1;
        } else if (score < XSConstant.XS_SCORE_GRADE_LEVEL_PERFECT) {
            color = R.color.color_answer_grade_2;
        } else {
            color = R.color.color_answer_grade_3;
        }
        scoreTv.setTextColor(XSResourceUtil.getColor(color));

        final LinearLayout buttonLl = holder.getView(R.id.buttonLl);
        final LinearLayout parentLl = holder.getView(R.id.parentLl);
        if (item.showButtons) {
            buttonLl.setVisibility(View.VISIBLE);
            parentLl.setBackgroundColor(XSResourceUtil.getColor(R.color.color_f9f9f9));
        } else {
            buttonLl.setVisibility(View.GONE);
            if (TextUtils.isEmpty(item.comment)) {
                parentLl.setBackgroundColor(XSResourceUtil.getColor(R.color.color_f9f9f9));
            } else {
                parentLl.setBackgroundColor(XSResourceUtil.getColor(R.color.white));
            }
        }
        // A row tap selects the item unless the last recorded row is still recording; the first
        // tap passes because the field starts null. buttonLl's visibility is read before
        // selectItem runs. Afterwards, controller playback and the last play and my-recording
        // controls are stopped.
        parentLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    if (SentencePreviewDelegate.this.recordProgress == null
                            || !SentencePreviewDelegate.this.recordProgress.isRecording()) {
                        // This row becomes the one whose ongoing recording blocks further row
                        // selection.
                        SentencePreviewDelegate.this.recordProgress = recordProgress;
                        item.controller.selectItem(
                                position,
                                item,
                                buttonLl.getVisibility()
                        );
                        item.controller.stopPlayback();
                        if (SentencePreviewDelegate.this.playProgress != null) {
                            SentencePreviewDelegate.this.playProgress.stop();
                        }
                        if (SentencePreviewDelegate.this.myProgress != null) {
                            SentencePreviewDelegate.this.myProgress.stop();
                        }
                    }
                }
            }
        });

        // Every control is reset and unlocked on bind, since a recycled holder may still show the
        // lock or progress of its previous row.
        recordProgress.reset();
        setProgressState(playProgress, recordProgress, myProgress, 0);


        // Only the first audio URL is played; without one the play button has no listener, so a
        // recycled holder cannot play the row it showed before.
        playProgress.setOnClickListener(null);
        if (item.audioUrls.size() >= 1) {
            final String fileUrl = FileUtil.getFileUrl(item.audioUrls.get(0));

            // Each control's progress time comes from the duration of what it plays. The record
            // limit comes from ResultParser on the word and is set only when reference audio
            // exists.
            playProgress.setProgressTime(FileUtil.getDuration(fileUrl));

            recordProgress.setProgressTime(ResultParser.getRecordTime(item.word));
            playProgress.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Play tap: unlock all, stop a play control from another row, make this one
                    // current and stop the controller's playback, then toggle. Throughout this
                    // class, showLoading(true) goes with each stop or end and showLoading(false)
                    // with each start.
                    setProgressState(playProgress, recordProgress, myProgress, 0);
                    if (SentencePreviewDelegate.this.playProgress != null
                            && SentencePreviewDelegate.this.playProgress != playProgress) {
                        SentencePreviewDelegate.this.playProgress.stop();
                    }
                    SentencePreviewDelegate.this.playProgress = playProgress;
                    item.controller.stopPlayback();
                    if (playProgress.isRunning()) {
                        playProgress.stop();
                        item.controller.showLoading(true);
                    } else {
                        // Starting the reference audio stops this row's own recording playback
                        // first.
                        myProgress.stop();
                        playProgress.start();
                        item.controller.playAudio(fileUrl);
                        item.controller.showLoading(false);
                    }
                }
            });

            // Loading follows the control's own progress, including when it runs out without a
            // tap.
            playProgress.setProgressCallbackListener(new RecordProgress2.ProgressCallback() {
                @Override
                public void onProgressStart() {
                    item.controller.showLoading(false);
                }

                @Override
                public void onProgressEnd() {
                    item.controller.showLoading(true);
                }
            });
        }
        // Record tap: first stop this row's two players and the controller's playback. A running
        // recording is finished and playback is re-enabled. Otherwise the row locks to state 1 so
        // only the record control stays clickable, recording starts for item.word at this position
        // with "en.sent.score", and playback stays disabled until it ends.
        recordProgress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    myProgress.stop();
                    playProgress.stop();
                    item.controller.stopPlayback();

                    if (recordProgress.isRunning()) {
                        finishRecording(item, playProgress, recordProgress, myProgress);
                        item.controller.showLoading(true);
                        item.controller.setPlaybackEnabled(true);
                    } else {
                        setProgressState(playProgress, recordProgress, myProgress, 1);
                        recordProgress.start();
                        item.controller.startRecording(item.word, position, "en.sent.score", new XSSoundEngineHelper.XSSoundCallBack() {
                            @Override
                            public void onUpdateVolume(int i) {

                            }

                            @Override
                            public void onRecordingBuffer(byte[] buffer, int size) {

                            }

                            @Override
                            public void onRecordStop() {

                            }

                            @Override
                            public void onStartRecord() {

                            }

                            @Override
                            public void onResult(final JSONObject jsonObject) {
                                // The result is moved onto the main thread before any view is
                                // touched. The listener is checked again because it may have been
                                // cleared in the meantime.
                                UIThreadUtil.ensureRunOnMainThread(new UIThreadUtil.OnMainAction() {
                                    @Override
                                    public void action() {
                                        // Unlocks the controls that finishRecording locked, then
                                        // passes on the raw scoring JSON and the item.
                                        setProgressState(playProgress, recordProgress, myProgress, 0);
                                        if (listener != null) {
                                            listener.onSentenceScored(jsonObject, item);
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onEnd(final EvalResult result) {
                                UIThreadUtil.ensureRunOnMainThread(new UIThreadUtil.OnMainAction() {
                                    @Override
                                    public void action() {
                                        setProgressState(playProgress, recordProgress, myProgress, 0);
                                        // A non-zero result code resets the record control; the
                                        // controls are unlocked either way.
                                        if (result.getCode() != 0) {
                                            Log.e("abc", "action: " + position);
                                            recordProgress.reset();
                                        }

                                    }
                                });
                            }

                            @Override
                            public void onError(int errno, String errorMsg) {

                            }
                        });
                        item.controller.showLoading(false);
                        item.controller.setPlaybackEnabled(false);
                    }
                }
            }
        });
        // When the record progress runs out, the recording is finished the same way as on a second
        // tap.
        recordProgress.setProgressCallbackListener(new RecordProgress2.ProgressCallback() {
            @Override
            public void onProgressStart() {
                item.controller.showLoading(false);
                item.controller.setPlaybackEnabled(false);
            }

            @Override
            public void onProgressEnd() {
                item.controller.showLoading(true);
                item.controller.setPlaybackEnabled(true);
                finishRecording(item, playProgress, recordProgress, myProgress);
            }
        });
        // Loading follows playback of the user's recording in the same way.
        myProgress.setProgressCallbackListener(new RecordProgress2.ProgressCallback() {
            @Override
            public void onProgressStart() {
                item.controller.showLoading(false);
            }

            @Override
            public void onProgressEnd() {
                item.controller.showLoading(true);
            }
        });
        myProgress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This row's my-recording control becomes current so a later row tap can stop it.
                SentencePreviewDelegate.this.myProgress = myProgress;
                setProgressState(playProgress, recordProgress, myProgress, 0);
                item.controller.stopPlayback();

                if (myProgress.isRunning()) {
                    myProgress.stop();
                    item.controller.showLoading(true);
                } else {
                    // The duration is read again on each start because audioPath can change after
                    // re-recording.
                    myProgress.setProgressTime(FileUtil.getDuration(item.audioPath));
                    playProgress.stop();
                    myProgress.start();
                    item.controller.playAudio(item.audioPath);
                    item.controller.showLoading(false);
                }
            }
        });

        // Whether comment is empty sets the final background and which is visible, the error tip
        // or the score pair. Empty shows the tip on light grey; otherwise the score and
        // description show on white.
        TextView tipErrorTv = holder.getView(R.id.tipErrorTv);
        if (TextUtils.isEmpty(item.comment)) {
            tipErrorTv.setVisibility(View.VISIBLE);
            scoreTv.setVisibility(View.GONE);
            scoreDesTv.setVisibility(View.GONE);
            parentLl.setBackgroundColor(XSResourceUtil.getColor(R.color.color_f9f9f9));
        } else {
            tipErrorTv.setVisibility(View.GONE);
            scoreTv.setVisibility(View.VISIBLE);
            scoreDesTv.setVisibility(View.VISIBLE);
            parentLl.setBackgroundColor(XSResourceUtil.getColor(R.color.white));
        }
    }

    /**
     * All controls are locked (state 2) before stopRecording, so nothing can be tapped while scoring
     * runs. They unlock in onResult or onEnd.
     */
    private void finishRecording(WordPreviewItem item,
                                 RecordProgress2 playProgress,
                                 RecordProgress2 recordProgress,
                                 RecordProgress2 myProgress) {
        setProgressState(playProgress, recordProgress, myProgress, 2);
        // The controller stops capturing before the record control is completed and stopped.
        item.controller.stopRecording();
        recordProgress.complete();
        recordProgress.stop();
    }

    /**
     * 设置进度状态显示
     *
     * @param playProgress   播放原音
     * @param recordProgress 录制原音
     * @param myProgress     播放录音
     * @param flag           状态标志位0 所有控件恢复默认状态1 录制原音时播放原音和播放录音为不可点击状态
     *                       2 录音完成时所有控件都为不可点击状态
     */
    private void setProgressState(RecordProgress2 playProgress,
                                  RecordProgress2 recordProgress,
                                  RecordProgress2 myProgress, int flag) {
        // Besides the documented clickability, the record control keeps its NORMAL image in states
        // 1 and 2 while the other two turn UNNORMAL. Any other flag changes nothing.
        switch (flag) {
            case 0:
                playProgress.setClickable(true);
                recordProgress.setClickable(true);
                myProgress.setClickable(true);
                playProgress.setImageResouce(RecordProgress2.ImageState.NORMAL);
                recordProgress.setImageResouce(RecordProgress2.ImageState.NORMAL);
                myProgress.setImageResouce(RecordProgress2.ImageState.NORMAL);
                break;
            case 1:
                playProgress.setClickable(false);
                recordProgress.setClickable(true);
                myProgress.setClickable(false);
                playProgress.setImageResouce(RecordProgress2.ImageState.UNNORMAL);
                recordProgress.setImageResouce(RecordProgress2.ImageState.NORMAL);
                myProgress.setImageResouce(RecordProgress2.ImageState.UNNORMAL);
                break;
            case 2:
                playProgress.setClickable(false);
                recordProgress.setClickable(false);
                myProgress.setClickable(false);
                playProgress.setImageResouce(RecordProgress2.ImageState.UNNORMAL);
                recordProgress.setImageResouce(RecordProgress2.ImageState.NORMAL);
                myProgress.setImageResouce(RecordProgress2.ImageState.UNNORMAL);
                break;
            default:
                break;
        }
    }

    /**
     * Called on the main thread from the recording's onResult, with the raw result JSON and the
     * scored item.
     */
    public interface SentenceScoreListener {
        void onSentenceScored(JSONObject jsonObject, WordPreviewItem item);
    }
}
