/*
 * Drives an InteractiveSpeakPresenter through one item at a time. getData picks a mode from the
 * task category and binds the task. onDataReady shows the first item. Each item starts with
 * showCurrent, which shows the item, refreshes the duration tip and plays the reference audio. The
 * presenter reports back through SpeakView. Its play, record and evaluate callbacks keep the
 * fields playing and recording up to date, and the button listeners pass those fields back so that
 * a tap can toggle. showResult displays the score and per-phone detail, turns auto-next off and
 * submits. showNext either advances at once or enables the next button. onAnswerLoaded opens the
 * review for the mode and closes this screen.
 */
package com.galnerex.interactive.ui.interactive;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.example.ui.widget.dialog.LoadingDialog;
import com.example.ui.widget.dialog.TipDialog;
import com.example.ui.widget.toolbar.SToolBar;
import com.galnerex.common.entity.AnswerRecord;
import com.galnerex.common.entity.PieceTaskEntity;
import com.galnerex.interactive.R;
import com.galnerex.interactive.ui.XSSentencePreviewActivity;
import com.galnerex.interactive.ui.presenter.InteractiveSpeakPresenter;
import com.galnerex.interactive.ui.util.ResultParser;
import com.galnerex.interactive.ui.view.SpeakView;
import com.ixnevel.corelib.core.base.XSBaseActivity;
import com.ixnevel.corelib.core.base.XSCommonPresenter;
import com.ixnevel.corelib.core.base.uioption.IUIOption;
import com.ixnevel.corelib.core.network.service.task.entity.XSPhoneScoreEntity;
import com.ixnevel.corelib.utils.ToastUtils;
import com.ixnevel.corelib.utils.XSResourceUtil;

import java.util.List;

/**
 * 跟读: one word (category 1 or 180) or sentence at a time; the reference audio plays, then the
 * recording starts; the scored result is shown and sent, and next moves on. After the last one the
 * answer record opens the matching practice review.
 */
@Route(path = "/interactive/activity_speak")
public class SpeakActivity extends XSBaseActivity implements SpeakView {

    private TextView indexTv, wordTv, meaningTv, scoreTv, detailTv, tipTv;
    private Button playBt, recordBt, myBt, nextBt;
    private LoadingDialog loadingDialog;
    /**
     * 0 for categories 1 and 180, 1 for every other category. It also picks the review screen in
     * onAnswerLoaded.
     */
    private int mode;
    /** Which audio plays: -1 none, 0 the reference, 1 the recording. */
    private int playing = -1;
    /**
     * True from showRecording until showEvaluating, and passed to toggleRecord so that one button
     * both starts and stops recording.
     */
    private boolean recording;

    @Override public XSCommonPresenter getPresenter() {
        return new InteractiveSpeakPresenter();
    }

    @Override public IUIOption getUIOperational() {
        return this;
    }

    @Override public int getLayoutID() {
        return R.layout.activity_speak;
    }

    private InteractiveSpeakPresenter presenter() {
        return (InteractiveSpeakPresenter) mCoreHandler;
    }

    @Override public void onInitView() {
        ((SToolBar) findViewById(R.id.sToolBar)).setLeftClickListener(v -> finish());
        indexTv = findViewById(R.id.numIndexTv);
        wordTv = findViewById(R.id.wordTv);
        meaningTv = findViewById(R.id.meaningTv);
        scoreTv = findViewById(R.id.scoreTv);
        detailTv = findViewById(R.id.detailTv);
        tipTv = findViewById(R.id.tipTv);
        playBt = findViewById(R.id.playBt);
        recordBt = findViewById(R.id.recordBt);
        myBt = findViewById(R.id.myBt);
        nextBt = findViewById(R.id.nextBt);
        loadingDialog = TipDialog.createLoadingDialog(this);
    }

    @Override public void onInitListener() {
        // The second argument is true only when that same audio is the one playing, so each button
        // can act as a stop.
        playBt.setOnClickListener(v -> presenter().playAudio(0, playing == 0));
        myBt.setOnClickListener(v -> presenter().playAudio(1, playing == 1));
        recordBt.setOnClickListener(v -> presenter().toggleRecord(recording));
        nextBt.setOnClickListener(v -> {
            // Disabled at once, so a quick second tap cannot call onNextClicked twice. showResult,
            // showNext(false) or showMessage re-enable it.
            nextBt.setEnabled(false);
            presenter().onNextClicked();
        });
    }

    @Override public void getData() {
        PieceTaskEntity task = getIntent().getParcelableExtra("task_detail.data");
        // For example, category 1 or 180 gives mode 0, and category 5 gives mode 1.
        mode = task.category == 1 || task.category == 180 ? 0 : 1;
        presenter().bindData(task, mode);
    }

    @Override public void onDataReady(int state) {
        showCurrent();
    }

    private void showCurrent() {
        presenter().showCurrentWord();
        presenter().refreshDuration();
        // Each item begins by playing its reference audio, type 0.
        presenter().playAudio(0, false);
    }

    @Override public void showWord(int position, int total, String text, String meaning) {
        indexTv.setText(position + "/" + total);
        wordTv.setText(text);
        meaningTv.setText(meaning);
        scoreTv.setText("");
        detailTv.setText("");
        // Next stays disabled on a fresh item until a result or message enables it.
        nextBt.setEnabled(false);
    }

    @Override public void showDuration(long localMs, long estimatedMs) {
        // Milliseconds are shown as seconds; for example, 2500 ms shows as 2.5.
        tipTv.setText(getString(R.string.txt_speak_duration, localMs / 1000f, estimatedMs / 1000f));
    }

    @Override public void startPlay(long durationMs, int type) {
        playing = type;
        (type == 0 ? playBt : myBt).setText(R.string.txt_speak_stop);
    }

    @Override public void stopPlay(int type) {
        onPlayComplete(type);
    }

    /**
     * Both buttons are reset whatever the type, so no stale stop label remains.
     */
    @Override public void onPlayComplete(int type) {
        playing = -1;
        playBt.setText(R.string.txt_speak_play);
        myBt.setText(R.string.txt_speak_mine);
    }

    @Override public void showRecording(String text) {
        recording = true;
        recordBt.setText(R.string.txt_speak_stop);
    }

    @Override public void showEvaluating() {
        recording = false;
        // Recording is blocked while evaluation runs. onEvaluateEnd re-enables it.
        recordBt.setEnabled(false);
        recordBt.setText(R.string.txt_speak_evaluating);
    }

    @Override public void onEvaluateEnd() {
        recordBt.setEnabled(true);
        recordBt.setText(R.string.txt_speak_record);
    }

    @Override public void showResult(String score, int level, List<XSPhoneScoreEntity> detail, CharSequence text, String sense) {
        onEvaluateEnd();
        scoreTv.setText(score);
        // The level is used minus 1 as the GRADES index, so it must be at least 1.
        scoreTv.setTextColor(XSResourceUtil.getColor(ResultParser.GRADES[level - 1]));
        wordTv.setText(text);
        StringBuilder sb = new StringBuilder();
        if (detail != null) {
            for (XSPhoneScoreEntity phone : detail) {
                // Each phone is shown as its symbol and truncated score, such as "h 85  e 90" for
                // scores 85.7 and 90.2. The trailing spaces are trimmed below.
                sb.append(phone.achar).append(' ').append((int) phone.score).append("  ");
            }
        }
        detailTv.setText(sb.toString().trim());
        meaningTv.setText(sense);
        nextBt.setEnabled(true);
        // Auto-next is turned off before submitWork runs, so that setting is already in place
        // during the submission.
        presenter().setAutoNext(false);
        presenter().submitWork();
    }

    @Override public void showNext(boolean auto) {
        if (auto) {
            // An automatic advance shows the next item right away; otherwise the user must tap
            // next.
            showCurrent();
        } else {
            nextBt.setEnabled(true);
        }
    }

    /** The answers of the category open its review: words or sentences by the mode. */
    @Override public void onAnswerLoaded(AnswerRecord record) {
        // taskType is filled from the category before the record is handed to the review screen.
        record.taskType = String.valueOf(record.category);
        Intent intent = new Intent(this, mode == 0 ? WordPreviewActivity.class : XSSentencePreviewActivity.class);
        intent.putExtra("task_detail.data", record);
        startActivity(intent);
        // Finishing means back from the review does not return to the completed exercise.
        finish();
    }

    @Override public void showMessage(String msg) {
        // Any message re-enables next, so the user can try again after a failed step.
        nextBt.setEnabled(true);
        if (!TextUtils.isEmpty(msg)) {
            ToastUtils.showCenterToast(msg);
        }
    }

    @Override public void showDownloading() {
        loadingDialog.show();
    }

    @Override public void hideDownloading() {
        loadingDialog.dismiss();
    }

    @Override public void showStorageNotEnough() {
        ToastUtils.showCenterToast("内存空间不足100M！需清除缓存才能作答");
    }
}
