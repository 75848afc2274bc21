/*
 * Binds word-practice rows: each shows the word, phonetic, a colour-graded score and three
 * progress bars for the reference audio, the recording and the user's own recording. Playback,
 * recording and scoring go through the item's controller, while the click listener classes use the
 * package fields here to stop bars started in other rows and to read scoreCallback.
 * applyButtonState sets which bars are clickable for the NORMAL, RECORD_START and RECORD_END
 * states, and finishRecording is the shared end path of a recording, whether its bar runs out or
 * is tapped again.
 */
package com.galnerex.interactive.ui.items;

import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.ui.adapterv1.CommonAdapter.ViewHolder;
import com.example.ui.adapterv1.ItemViewDelegate;
import com.example.ui.widget.RecordProgress2;
import com.ixnevel.corelib.core.constant.XSConstant;
import com.ixnevel.corelib.utils.FileUtil;
import com.ixnevel.corelib.utils.XSNumberFormatUtils;
import com.ixnevel.corelib.utils.XSResourceUtil;
import com.galnerex.interactive.R;
import com.galnerex.interactive.ui.util.ResultParser;

import java.util.List;

import org.json.JSONObject;

public class WordPreviewDelegate implements ItemViewDelegate {

    /**
     * Reference-audio bar last tapped in any row; a play tap in another row stops it, and so does
     * a row toggle.
     */
    RecordProgress2 playingProgress;
    /**
     * Record bar of the row last toggled; while it reports recording, further row toggles are
     * ignored.
     */
    RecordProgress2 recordingProgress;
    /**
     * While null, record taps and row toggles do nothing.
     */
    WordPreviewDelegate.WordScoreCallback scoreCallback;
    /**
     * Own-recording bar last tapped, stopped when a row is toggled.
     */
    RecordProgress2 myRecordProgress;

    @Override
    public void handlerWayForItem(Object model, ViewHolder holder, int position) {
        // Every model routed here must be a WordPreviewItem, or the cast throws
        // ClassCastException.
        bindItem((WordPreviewItem) model, holder, position);
    }

    public void setScoreCallback(WordScoreCallback scoreCallback) {
        this.scoreCallback = scoreCallback;
    }

    @Override
    public int getItemType(List mDataSource, int position) {
        return R.layout.item_task_word_preview;
    }

    public void bindItem(final WordPreviewItem model, final ViewHolder holder, final int position) {
        holder.setText(R.id.wordTv, model.word);
        holder.setText(R.id.phoneTv, model.phonetic);
        final RecordProgress2 playRp = holder.getView(R.id.playRp);
        final RecordProgress2 recordRp = holder.getView(R.id.recordRp);
        final RecordProgress2 myRp = holder.getView(R.id.myRp);
        TextView scoreTv = holder.getView(R.id.scoreTv);
        TextView scoreDesTv = holder.getView(R.id.scoreDesTv);
        scoreTv.setText(TextUtils.isEmpty(model.score) ? "" : model.score);
        // The score text is parsed to an int only to pick a colour; the text itself is shown
        // unchanged.
        int scoreNum = XSNumberFormatUtils.stringFormatInt(model.score);
        int ret;
        // Bands include their upper bound: a score equal to XS_SCORE_GRADE_LEVEL_GRATE gets the
        // grade 1 colour, one above it grade 2, and anything above XS_SCORE_GRADE_LEVEL_PERFECT
        // grade 3.
        if (scoreNum <= XSConstant.XS_SCORE_GRADE_LEVEL_GRATE) {
            ret = R.color.color_answer_grade_1;
        } else if (scoreNum <= XSConstant.XS_SCORE_GRADE_LEVEL_PERFECT) {
            ret = R.color.color_answer_grade_2;
        } else {
            ret = R.color.color_answer_grade_3;
        }
        scoreTv.setTextColor(XSResourceUtil.getColor(ret));
        LinearLayout buttonsLl = holder.getView(R.id.buttonLl);
        LinearLayout llParent = holder.getView(R.id.parentLl);
        // showButtons decides whether the button row shows; a row toggle passes this visibility on
        // to the controller.
        if (model.showButtons) {
            buttonsLl.setVisibility(View.VISIBLE);
            llParent.setBackgroundColor(XSResourceUtil.getColor(R.color.color_f9f9f9));
        } else {
            buttonsLl.setVisibility(View.GONE);
            if (TextUtils.isEmpty(model.comment)) {
                llParent.setBackgroundColor(XSResourceUtil.getColor(R.color.color_f9f9f9));
            } else {
                llParent.setBackgroundColor(XSResourceUtil.getColor(R.color.white));
            }
        }

        // The record bar is handed over so a later toggle of any row can check whether this row is
        // recording.
        llParent.setOnClickListener(WordToggleClickListener.create(this, recordRp, model, position, buttonsLl));

        // Reset on each bind so a recycled view does not carry another row's recording progress.
        recordRp.reset();

        applyButtonState(playRp, recordRp, myRp, NORMAL);
        List<String> url = model.audioUrls;
        // audioUrls must be non-null and only its first entry is used. With no entries, the play
        // bar has no click listener, so a recycled view cannot play the row it showed before.
        playRp.setOnClickListener(null);
        if (!url.isEmpty()) {
            // The first URL is mapped to a local file path, which gives both the bar length and
            // the path that is played.
            String localUrl = FileUtil.getFileUrl(url.get(0));
            long duration = FileUtil.getDuration(localUrl);
            playRp.setProgressTime(duration);
            // The record bar's length comes from the word through ResultParser and is set only
            // when reference audio exists.
            long recordTime = ResultParser.getRecordTime(model.word);
            recordRp.setProgressTime(recordTime);
            playRp.setOnClickListener(WordPlayClickListener.create(this, playRp, recordRp, myRp, model, localUrl));
            // Loading is hidden while the reference audio plays and shown again when its bar ends.
            playRp.setProgressCallbackListener(new RecordProgress2.ProgressCallback() {
                @Override
                public void onProgressStart() {
                    model.controller.showLoading(false);
                }

                @Override
                public void onProgressEnd() {
                    model.controller.showLoading(true);
                }
            });
        }

        // The record listener gets this row's position, which is passed on to startRecording.
        recordRp.setOnClickListener(WordRecordClickListener.create(this, myRp, playRp, model, recordRp, position));

        // While recording, loading and playback are turned off. When the bar ends they come back,
        // and finishRecording stops the recording.
        recordRp.setProgressCallbackListener(new RecordProgress2.ProgressCallback() {
            @Override
            public void onProgressStart() {
                model.controller.showLoading(false);
                model.controller.setPlaybackEnabled(false);
            }

            @Override
            public void onProgressEnd() {
                model.controller.showLoading(true);
                model.controller.setPlaybackEnabled(true);
                finishRecording(model, playRp, recordRp, myRp);
            }
        });

        // Same loading toggle for the user's own recording bar.
        myRp.setProgressCallbackListener(new RecordProgress2.ProgressCallback() {
            @Override
            public void onProgressStart() {
                model.controller.showLoading(false);
            }

            @Override
            public void onProgressEnd() {
                model.controller.showLoading(true);
            }
        });
        myRp.setOnClickListener(WordMyPlayClickListener.create(this, myRp, playRp, recordRp, model));

        //根据有没有错误信息判断 有没有错误 然后显示
        TextView tipErrorTv = holder.getView(R.id.tipErrorTv);
        // This check runs last, so its background colour is the one the row ends up with.
        if (TextUtils.isEmpty(model.comment)) {
            tipErrorTv.setVisibility(View.VISIBLE);
            scoreTv.setVisibility(View.GONE);
            scoreDesTv.setVisibility(View.GONE);
            llParent.setBackgroundColor(XSResourceUtil.getColor(R.color.color_f9f9f9));
        } else {
            tipErrorTv.setVisibility(View.GONE);
            scoreTv.setVisibility(View.VISIBLE);
            scoreDesTv.setVisibility(View.VISIBLE);
            llParent.setBackgroundColor(XSResourceUtil.getColor(R.color.white));
        }
    }

    /**
     * Locks all three bars in RECORD_END, stops the controller's recording, then marks the record
     * bar complete and stops it; the bars return to NORMAL only when the engine's onResult or
     * onEnd arrives.
     */
    void finishRecording(WordPreviewItem model, RecordProgress2 playRp, RecordProgress2 recordRp, RecordProgress2 myRp) {
        applyButtonState(playRp, recordRp, myRp, RECORD_END);
        model.controller.stopRecording();
        recordRp.complete();
        recordRp.stop();
    }


    /**
     * States passed to applyButtonState; any other value leaves the bars unchanged.
     */
    static final int NORMAL = 0;
    static final int RECORD_START = 1;
    static final int RECORD_END = 2;


    /**
     * Arguments must come in the order play, record, my-recording.
     */
    void applyButtonState(RecordProgress2 playRp, RecordProgress2 recordRp, RecordProgress2 myRp, int state) {
        // RECORD_START keeps only the record bar clickable so a second tap can stop the recording;
        // RECORD_END disables all three while the result is awaited.
        switch (state) {
            case NORMAL:
                playRp.setClickable(true);
                recordRp.setClickable(true);
                myRp.setClickable(true);
                playRp.setImageResouce(RecordProgress2.ImageState.NORMAL);
                recordRp.setImageResouce(RecordProgress2.ImageState.NORMAL);
                myRp.setImageResouce(RecordProgress2.ImageState.NORMAL);
                break;

            case RECORD_START:
                playRp.setClickable(false);
                recordRp.setClickable(true);
                myRp.setClickable(false);
                playRp.setImageResouce(RecordProgress2.ImageState.UNNORMAL);
                recordRp.setImageResouce(RecordProgress2.ImageState.NORMAL);
                myRp.setImageResouce(RecordProgress2.ImageState.UNNORMAL);
                break;

            case RECORD_END:
                playRp.setClickable(false);
                recordRp.setClickable(false);
                myRp.setClickable(false);
                playRp.setImageResouce(RecordProgress2.ImageState.UNNORMAL);
                recordRp.setImageResouce(RecordProgress2.ImageState.NORMAL);
                myRp.setImageResouce(RecordProgress2.ImageState.UNNORMAL);
                break;
        }
    }

    /**
     * Receives the engine's JSON result on the main thread together with the item that was
     * recorded.
     */
    public interface WordScoreCallback {
        void onScored(JSONObject result, WordPreviewItem model);
    }
}
