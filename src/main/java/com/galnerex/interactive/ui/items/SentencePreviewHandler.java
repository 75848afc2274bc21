/*
 * Binds one sentence row of a list: it shows the row's text and a colour-graded score, and wires
 * three RecordProgress2 buttons that play the reference audio, record the learner and replay that
 * recording. Each bind reads the row's WordPreviewItem and sends every playback, recording and
 * loading call through item.controller, while setButtonStates locks and unlocks the buttons as a
 * recording starts and finishes. The last-used play, replay and record widgets are kept in fields
 * shared by all rows. A tap on a row's background can therefore stop whatever another row left
 * playing, and is ignored while the stored record widget is recording. Scores and errors leave
 * through SentenceListener, and row selection and recording do nothing until a listener is set.
 */
package com.galnerex.interactive.ui.items;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.engine.EvalResult;
import com.example.ui.adapterv1.BaseAdapter;
import com.example.ui.adapterv1.ItemHandler;
import com.example.ui.widget.RecordProgress2;
import com.galnerex.interactive.R;
import com.galnerex.interactive.ui.util.ResultParser;
import com.ixnevel.corelib.core.constant.XSConstant;
import com.ixnevel.corelib.core.evaluation.XSSoundEngineHelper;
import com.ixnevel.corelib.utils.FileUtil;
import com.ixnevel.corelib.utils.UIThreadUtil;
import com.ixnevel.corelib.utils.XSNumberFormatUtils;
import com.ixnevel.corelib.utils.XSResourceUtil;

import org.json.JSONObject;

import java.util.List;

/**
 * The three RecordProgress2 fields below are not per-row state: each holds the widget from
 * whichever row's click last assigned it, and each stays null until the first such click.
 */
public class SentencePreviewHandler implements ItemHandler {
    //记录下播放原声的
    RecordProgress2 playProgress;
    //记录下播放自己录音的
    RecordProgress2 myRecordProgress;
    //用来记录下这一条语音的状态
    RecordProgress2 recordProgress;
    /**
     * Besides receiving results, a non-null listener acts as the switch that enables row selection
     * and recording taps.
     */
    SentenceListener listener;


    /**
     * The cast assumes every item given to this handler is a WordPreviewItem; any other type
     * throws ClassCastException here.
     */
    @Override
    public void handlerWayForItem(Object item, BaseAdapter.ViewHolder holder, int position) {
        bindItem((WordPreviewItem) item, holder, position);
    }

    public void setListener(SentenceListener listener) {
        this.listener = listener;
    }

    /**
     * The same layout is returned for every list and position, so each row this handler serves
     * uses the sentence preview layout.
     */
    @Override
    public int getItemType(List list, int position) {
        return R.layout.item_task_sentence_preview;
    }

    /**
     * bindItem runs on every bind of a possibly recycled holder, so it reassigns all listeners and
     * resets spinner and button state rather than trusting what the view last showed.
     */
    public void bindItem(WordPreviewItem item, BaseAdapter.ViewHolder holder, final int position) {
        holder.setText(R.id.contentTv, item.phonetic);
        RecordProgress2 playRp = holder.getView(R.id.playRp);
        RecordProgress2 recordRp = holder.getView(R.id.recordRp);
        RecordProgress2 myRp = holder.getView(R.id.myRp);
        TextView scoreTv = holder.getView(R.id.scoreTv);
        scoreTv.setText(item.score);
        int score = XSNumberFormatUtils.stringFormatInt(item.score);
        int color;

        // Both tests are strict less-than, so a score equal to XS_SCORE_GRADE_LEVEL_GRATE already
        // gets grade 2, and one equal to XS_SCORE_GRADE_LEVEL_PERFECT gets grade 3.
        if (score < XSConstant.XS_SCORE_GRADE_LEVEL_GRATE) {
            color = R.color.color_answer_grade_1;
        } else if (score < XSConstant.XS_SCORE_GRADE_LEVEL_PERFECT) {
            color = R.color.color_answer_grade_2;
        } else {
            color = R.color.color_answer_grade_3;
        }
        scoreTv.setTextColor(XSResourceUtil.getColor(color));

        LinearLayout buttonLl = holder.getView(R.id.buttonLl);
        LinearLayout parentLl = holder.getView(R.id.parentLl);
        // showButtons marks the selected row: its button bar is shown on a grey background, while
        // other rows hide the bar on white.
        if (item.showButtons) {
            buttonLl.setVisibility(View.VISIBLE);
            parentLl.setBackgroundColor(XSResourceUtil.getColor(R.color.color_f9f9f9));
        } else {
            buttonLl.setVisibility(View.GONE);
            parentLl.setBackgroundColor(XSResourceUtil.getColor(R.color.white));
        }
        parentLl.setOnClickListener(v -> {
            // Selection is blocked while the record widget from the previously selected row is
            // still recording. Otherwise this row's record widget becomes the tracked one, and any
            // controller playback and the shared play and replay widgets are stopped.
            if (listener != null && (recordProgress == null || !recordProgress.isRecording())) {
                recordProgress = recordRp;
                // The button bar's visibility is read before this handler changes anything, so the
                // controller gets the row's state as it was at the moment of the tap.
                item.controller.selectItem(position, item, buttonLl.getVisibility());
                item.controller.stopPlayback();
                if (playProgress != null) {
                    playProgress.stop();
                }
                if (myRecordProgress != null) {
                    myRecordProgress.stop();
                }
            }
        });


        // This clears a spinner and locked buttons that a recycled holder may carry over from a
        // row that was recording or waiting for a score.
        recordRp.stopLoading();
        setButtonStates(playRp, recordRp, myRp, 0);
        long playTime = 0;
        // The reference duration is the sum of every clip's duration. For example, clips lasting
        // 1200 and 800 give playRp a progress time of 2000, and an empty list gives 0.
        for (String url : item.audioUrls) {
            String path = FileUtil.getFileUrl(url);
            playTime += FileUtil.getDuration(path);
        }
        playRp.setProgressTime(playTime);
        // The recording time limit is derived from the row's word text, not from the length of the
        // reference audio.
        recordRp.setProgressTime(ResultParser.getDurationMillis(item.word));

        // Controller playback is always stopped first, so a tap on a running play button just
        // stops it, while a tap on an idle one stops replay and plays the whole audio list.
        playRp.setOnClickListener(v -> {
            setButtonStates(playRp, recordRp, myRp, 0);
            playProgress = playRp;
            item.controller.stopPlayback();
            if (playRp.isRunning()) {
                playRp.stop();
                item.controller.showLoading(true);
            } else {
                myRp.stop();
                playRp.start();
                item.controller.playAudioList(item.audioUrls);
                item.controller.showLoading(false);
            }
        });
        // These callbacks keep the controller's loading flag in step when the play progress starts
        // or runs out on its own, matching the values set in the click handler.
        playRp.setProgressCallbackListener(new RecordProgress2.ProgressCallback() {
            @Override
            public void onProgressStart() {
                item.controller.showLoading(false);
            }

            @Override
            public void onProgressEnd() {
                item.controller.showLoading(true);
            }
        });

        // Recording taps also stop both playback widgets and controller playback, so the reference
        // or learner audio is never heard while recording.
        recordRp.setOnClickListener(v -> {
            if (listener != null) {
                myRp.stop();
                playRp.stop();
                item.controller.stopPlayback();
                // Tapping while recording ends it early, the same way reaching the time limit does
                // in onProgressEnd.
                if (recordRp.isRunning()) {
                    finishRecording(item, playRp, recordRp, myRp);
                    item.controller.showLoading(true);
                    item.controller.setPlaybackEnabled(true);
                } else {
                    // Type 1 locks play and replay but leaves the record button clickable, so it
                    // can be tapped again to stop early.
                    setButtonStates(playRp, recordRp, myRp, 1);
                    recordRp.start();
                    // item.remark and the position are passed to the controller together with a
                    // fixed mode string; the callback below only reacts to results and to the end
                    // of the evaluation.
                    item.controller.startRecording(item.remark, position, "en.pred.score", new XSSoundEngineHelper.XSSoundCallBack() {
                        @Override
                        public void onResult(JSONObject result) {
                            // Engine callbacks may arrive off the main thread, so the button reset
                            // and the listener call are posted to the main thread.
                            UIThreadUtil.ensureRunOnMainThread(new UIThreadUtil.OnMainAction() {
                                @Override
                                public void action() {
                                    setButtonStates(playRp, recordRp, myRp, 0);
                                    if (listener != null) {
                                        listener.onScored(result, item);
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
                        public void onEnd(EvalResult result) {
                            // A non-zero result code clears the spinner that finishRecording
                            // started; with code 0 the spinner stays until the next bindItem
                            // resets it.
                            UIThreadUtil.ensureRunOnMainThread(() -> {
                                setButtonStates(playRp, recordRp, myRp, 0);
                                if (result.getCode() != 0) {
                                    recordRp.stopLoading();

                                }

                            });
                        }

                        @Override
                        public void onRecordStop() {

                        }

                        @Override
                        public void onStartRecord() {

                        }

                        @Override
                        public void onRecordingBuffer(byte[] buffer, int size) {

                        }
                    });
                    // Controller playback is disabled for the whole recording and is re-enabled
                    // only when finishRecording runs, either from a tap or from onProgressEnd.
                    item.controller.showLoading(false);
                    item.controller.setPlaybackEnabled(false);
                }
            }
        });
        recordRp.setProgressCallbackListener(new RecordProgress2.ProgressCallback() {
            @Override
            public void onProgressStart() {
                item.controller.showLoading(false);
                item.controller.setPlaybackEnabled(false);
            }

            @Override
            public void onProgressEnd() {
                // When the time limit runs out, this takes the same path as a manual stop.
                finishRecording(item, playRp, recordRp, myRp);
                item.controller.showLoading(true);
                item.controller.setPlaybackEnabled(true);
            }
        });
        myRp.setProgressCallbackListener(new RecordProgress2.ProgressCallback() {
            @Override
            public void onProgressStart() {
                item.controller.showLoading(false);
            }

            @Override
            public void onProgressEnd() {
                item.controller.showLoading(true);
            }
        });

        // Replay refreshes its progress time from the recorded file on each start, because that
        // file changes after every new recording.
        myRp.setOnClickListener(v -> {
            myRecordProgress = myRp;
            setButtonStates(playRp, recordRp, myRp, 0);
            item.controller.stopPlayback();
            if (myRp.isRunning()) {
                myRp.stop();
                item.controller.showLoading(true);
            } else {
                // If no recording file exists yet, only the listener's error message is shown and
                // no widget is started.
                if (!FileUtil.fileIsExists(item.audioPath)) {
                    if (listener != null) {
                        listener.showError(XSResourceUtil.getString(R.string.txt_no_audio));
                    }
                } else {
                    myRp.setProgressTime(FileUtil.getDuration(item.audioPath));
                    playRp.stop();
                    myRp.start();
                    item.controller.playAudio(item.audioPath);
                    item.controller.showLoading(false);
                }
            }
        });
    }

    /**
     * All buttons are locked first so that nothing can be tapped while the score is pending;
     * onResult or onEnd unlocks them later with type 0. After that the recorder is stopped and the
     * spinner is shown before the progress animation stops.
     */
    private void finishRecording(WordPreviewItem item, RecordProgress2 playRp, RecordProgress2 recordRp, RecordProgress2 myRp) {
        setButtonStates(playRp, recordRp, myRp, 2);
        item.controller.stopRecording();
        recordRp.startLoading();
        recordRp.stop();
    }

    /**
     * 设置按钮状态
     *
     * @param playRp
     * @param recordRp
     * @param myRp
     * @param type     0 全部可以点击 1播放和我的录音不能点击 2全部都不能点击
     */
    private void setButtonStates(RecordProgress2 playRp, RecordProgress2 recordRp, RecordProgress2 myRp, int type) {
        // In type 2 the record image stays NORMAL even though it is unclickable, so it can carry
        // the loading spinner; any other type value changes nothing.
        switch (type) {
            case 0:
                playRp.setClickable(true);
                recordRp.setClickable(true);
                myRp.setClickable(true);
                playRp.setImageResouce(RecordProgress2.ImageState.NORMAL);
                recordRp.setImageResouce(RecordProgress2.ImageState.NORMAL);
                myRp.setImageResouce(RecordProgress2.ImageState.NORMAL);
                break;
            case 1:
                playRp.setClickable(false);
                recordRp.setClickable(true);
                myRp.setClickable(false);
                playRp.setImageResouce(RecordProgress2.ImageState.UNNORMAL);
                recordRp.setImageResouce(RecordProgress2.ImageState.NORMAL);
                myRp.setImageResouce(RecordProgress2.ImageState.UNNORMAL);
                break;
            case 2:
                playRp.setClickable(false);
                recordRp.setClickable(false);
                myRp.setClickable(false);
                playRp.setImageResouce(RecordProgress2.ImageState.UNNORMAL);
                recordRp.setImageResouce(RecordProgress2.ImageState.NORMAL);
                myRp.setImageResouce(RecordProgress2.ImageState.UNNORMAL);
                break;
            default:
                break;
        }
    }

    /**
     * Both methods are called on the main thread; onScored receives the raw evaluation JSON and
     * the row it belongs to.
     */
    public interface SentenceListener {
        void showError(String msg);

        void onScored(JSONObject result, WordPreviewItem item);
    }
}
