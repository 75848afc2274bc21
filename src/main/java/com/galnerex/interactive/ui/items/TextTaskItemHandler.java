/*
 * Binds a paragraph-reading row: before scoring it shows the plain text with a record area, and
 * after scoring it shows the display text with a score badge. A FrameView plays the reference
 * audio and starts a recording when it calls onFramePlayRecord, while a RecordProgress2 toggles
 * recording on tap. Recording goes through item.recorder, and startRecording and stopRecording do
 * nothing until setListener has been called. The recording is cut off from the buffer callback
 * once the elapsed time passes a limit derived from the text.
 */
package com.galnerex.interactive.ui.items;

import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.engine.EvalResult;
import com.example.ui.adapterv1.BaseAdapter;
import com.example.ui.adapterv1.ItemHandler;
import com.example.ui.widget.FrameView;
import com.example.ui.widget.RecordProgress2;
import com.example.ui.widget.tabview.DensityUtil;
import com.galnerex.interactive.R;
import com.galnerex.interactive.ui.util.ResultParser;
import com.ixnevel.corelib.core.evaluation.XSSoundEngineHelper;
import com.ixnevel.corelib.utils.FileUtil;
import com.ixnevel.corelib.utils.UIThreadUtil;
import com.ixnevel.corelib.utils.XSResourceUtil;

import org.json.JSONObject;

import java.util.List;

/**
 * 文本题目
 */

public class TextTaskItemHandler implements ItemHandler {
    /**
     * Also gates recording: while this is null, startRecording and stopRecording return without
     * touching any widget.
     */
    ResultListener listener;

    public TextTaskItemHandler() {

    }


    @Override
    public void handlerWayForItem(Object item, BaseAdapter.ViewHolder holder, int position) {
        // The cast assumes each item given to this handler is a TextTaskItem.
        bindItem((TextTaskItem) item, holder, position);
    }

    @Override
    public int getItemType(List list, int position) {
        return R.layout.item_task_text;
    }

    public void bindItem(final TextTaskItem item, BaseAdapter.ViewHolder holder, int position) {
        TextView textTv = holder.getView(R.id.textTv);
        RelativeLayout bottomRl = holder.getView(R.id.bottomLl);
        RelativeLayout scoreRl = holder.getView(R.id.scoreRl);
        TextView scoreTv = holder.getView(R.id.scoreTv);
        LinearLayout evaLl = holder.getView(R.id.evaLl);
        final FrameView playFv = holder.getView(R.id.playFv);
        final RecordProgress2 recordRp = holder.getView(R.id.recordRp);
        playFv.setAutoCancel(false);
        recordRp.setAutoCancel(false);
        playFv.setListener(new FrameView.AudioListener() {
            @Override
            public void onFramePlayRecord() {
                Log.e("yxw", "---------------------录音了---------------");
                startRecording(playFv, recordRp, item);
            }
        });
        // Reference playback is stopped before recording is toggled, so the two never overlap.
        recordRp.setOnClickListener(v -> {
            if (playFv.isPlaying()) {
                item.recorder.stopPlaying();
            }
            if (recordRp.isRunning()) {
                stopRecording(item, playFv, recordRp);
            } else {
                startRecording(playFv, recordRp, item);
            }
        });
        // The 37dp bottom padding leaves room for the bottom bar, which sits over the text in both
        // the record and score layouts.
        int padding = DensityUtil.toPx(textTv.getContext(), 17.0F);
        int bottomPadding = DensityUtil.toPx(textTv.getContext(), 37.0F);
        // A negative score marks an unscored item; the field starts at -1.
        if (item.score < 0) {
            //未打分
            textTv.setText(item.text);
            if (item.showRecord) {
                bottomRl.setVisibility(View.VISIBLE);
                evaLl.setVisibility(View.VISIBLE);
                scoreRl.setVisibility(View.INVISIBLE);
                textTv.setPadding(padding, padding, padding, bottomPadding);
                XSResourceUtil.setViewBackGround(textTv, XSResourceUtil.getDrawableCompat(R.drawable.bg_rect_6dp_color_f3f8ec));
                long time = 0;
                // The reference duration is summed over every audio path, for example 1500 + 2500
                // = 4000. It is applied only while recording is not running, so a rebind during
                // recording leaves the player's duration unchanged.
                for (String audio : item.audioPaths) {
                    time += FileUtil.getDuration(audio);
                }
                recordRp.setProgressTime(ResultParser.getDurationMillis(item.text));
                if (!recordRp.isRunning()) {
                    playFv.setDuration(time);
                }
            } else {
                //不显示评测
                XSResourceUtil.setViewBackGround(textTv, XSResourceUtil.getDrawableCompat(R.drawable.bg_rect_shadow_6_dp));
                bottomRl.setVisibility(View.GONE);
                textTv.setPadding(padding, padding, padding, padding);
            }
        } else {
            // A scored item shows its styled text and the score badge and hides the evaluation
            // controls, whatever showRecord is set to.
            bottomRl.setVisibility(View.VISIBLE);
            textTv.setText(item.displayText);
            XSResourceUtil.setViewBackGround(textTv, XSResourceUtil.getDrawableCompat(R.drawable.bg_rect_shadow_6_dp));
            showScore(item.score, scoreTv, scoreRl);
            evaLl.setVisibility(View.GONE);
            textTv.setPadding(padding, padding, padding, bottomPadding);
        }


    }

    /**
     * 开始录音
     *
     * @param playFv
     * @param recordRp
     */
    private void startRecording(FrameView playFv, RecordProgress2 recordRp, TextTaskItem item) {
        if (listener != null) {
            playFv.stop();
            recordRp.start();
            item.recorder.startRecording(item.recordPath, new XSSoundEngineHelper.XSSoundCallBack() {
                // Set when recording actually begins, so that the limit is measured from that
                // moment rather than from the tap.
                private long startTime = 0;

                @Override
                public void onResult(JSONObject result) {
                    if (listener != null) {
                        // The result is passed on from the engine callback thread as it is,
                        // without being posted to the main thread.
                        listener.deliver(result);
                    }
                }

                @Override
                public void onError(int i, String s) {
                    Log.e("yxw", "code: " + i);
                }

                @Override
                public void onUpdateVolume(int i) {

                }

                @Override
                public void onEnd(EvalResult result) {
                    // This clears the spinner that stopRecording started once the evaluation ends.
                    UIThreadUtil.ensureRunOnMainThread(() -> recordRp.stopLoading());
                }

                @Override
                public void onRecordStop() {

                }

                @Override
                public void onStartRecord() {
                    startTime = System.currentTimeMillis();
                }

                @Override
                public void onRecordingBuffer(byte[] buffer, int size) {
                    // Each audio buffer checks the elapsed time. For example, with a limit of 5000
                    // and a start at time T, the first buffer after T+5000 stops recording on the
                    // main thread.
                    if (System.currentTimeMillis() - startTime > ResultParser.getDurationMillis(item.text)) {
                        Log.e("yxw", "停止录音了------------");
                        UIThreadUtil.ensureRunOnMainThread(new UIThreadUtil.OnMainAction() {
                            @Override
                            public void action() {
                                stopRecording(item, playFv, recordRp);
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * 停止录音
     *
     * @param item
     * @param playFv
     * @param recordRp
     */
    private void stopRecording(TextTaskItem item, FrameView playFv, RecordProgress2 recordRp) {
        // The order is to stop playback and progress, then show the spinner that onEnd will clear,
        // and only then stop the recorder.
        if (listener != null) {
            playFv.stop();
            recordRp.stop();
            recordRp.startLoading();
            item.recorder.stopRecording();
        }
    }

    private void showScore(int score, TextView scoreTv, RelativeLayout scoreRl) {
        scoreRl.setVisibility(View.VISIBLE);
        // The badge text comes from ResultParser.getScoreText for the integer score.
        String scoreTxt = ResultParser.getScoreText(score);
        scoreTv.setText(scoreTxt);
    }

    public void setListener(ResultListener listener) {
        this.listener = listener;
    }

    /**
     * Receives each raw evaluation JSON on the thread the engine used to deliver it.
     */
    public interface ResultListener {
        void deliver(JSONObject result);
    }
}
