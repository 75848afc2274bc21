/*
 * Dictation screen where the user plays an audio clip and types what they hear, one question at a
 * time. DictationPresenter receives the task data from the intent, then supplies each question's
 * progress and tip text and controls audio playback. Tapping next shows a loading dialog and saves
 * the answer. The presenter then calls onAnswerSaved, which loads and plays the next question, or
 * onResultSaved, which opens the result screen and closes this one. A countdown activity may run
 * first, and audio only starts when it returns completed. The back key and the toolbar both route
 * to an exit confirmation.
 */
package com.galnerex.interactive.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.example.ui.widget.ProgressByNumberView;
import com.example.ui.widget.RecordProgress2;
import com.example.ui.widget.dialog.TipDialog;
import com.example.ui.widget.toolbar.SToolBar;
import com.ixnevel.corelib.core.analytics.AnalyticsEventAgent;
import com.ixnevel.corelib.core.base.XSBaseActivity;
import com.ixnevel.corelib.core.base.XSCommonPresenter;
import com.ixnevel.corelib.core.base.uioption.IUIOption;
import com.ixnevel.corelib.utils.DialogUtils;
import com.ixnevel.corelib.utils.ToastUtils;
import com.ixnevel.corelib.utils.XSResourceUtil;
import com.galnerex.interactive.R;
import com.galnerex.interactive.ui.interactive.CountDownActivity;
import com.galnerex.interactive.ui.presenter.DictationPresenter;
import com.galnerex.interactive.ui.view.DictationView;
import com.galnerex.router.AppRouter;
import com.galnerex.common.entity.AnswerRecord;

/**
 * <b>描述: <b>听写
 */
@Route(path = "/interactive/activity_job_task_dictation")
public class XSDictationActivity extends XSBaseActivity implements
        View.OnClickListener, DictationView {
    private SToolBar toolBar;
    private ProgressByNumberView progressView;
    private TextView tipText;

    private TextView numIndexText;

    private RecordProgress2 playRecord;

    private EditText answerEdit;

    private Button nextButton;

    @Override
    public XSCommonPresenter getPresenter() {
        return createPresenter();
    }

    @Override
    public int getLayoutID() {
        return R.layout.activity_xsdictation;
    }

    public DictationPresenter createPresenter() {
        return new DictationPresenter();
    }

    @Override
    public IUIOption getUIOperational() {
        return this;
    }

    @Override
    public void onInitView() {
        toolBar = findViewById(R.id.sToolBar);
        progressView = findViewById(R.id.progressByNumView);
        numIndexText = findViewById(R.id.numIndexTv);
        playRecord = findViewById(R.id.playRp);
        tipText = findViewById(R.id.tipTv);
        answerEdit = findViewById(R.id.answerEd);
        nextButton = findViewById(R.id.nextBt);
        // The task data must reach the presenter before the first loadQuestion. With a null
        // intent, no question is ever loaded.
        Intent intent = getIntent();
        if (intent != null) {
            ((DictationPresenter) mCoreHandler).initData(intent.getParcelableExtra("task_detail.data"));
            ((DictationPresenter) mCoreHandler).loadQuestion();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs on every destroy, including the finish after the result is saved.
        AnalyticsEventAgent.getInstance().EventTaskExit();
    }

    @Override
    public void onInitListener() {
        toolBar.setLeftClickListener(view->showExitDialog());
        tipText.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        playRecord.setOnClickListener(this);
        answerEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The next button's clickability and background follow whether the box has text.
                // Because showProgress clears the box, each new question starts with a gray,
                // unclickable button.
                if (TextUtils.isEmpty(editable.toString())) {
                    nextButton.setClickable(false);
                    nextButton.setBackgroundResource(R.drawable.next_gray_bg);
                } else {
                    nextButton.setBackgroundResource(R.drawable.bg_rect_32_dp);
                    nextButton.setClickable(true);
                }
            }
        });
    }

    @Override
    public void getData() {
    }

    @Override
    public void startCountDown(int countDown) {
        // A value of 0 opens the countdown directly and 1 shows a toast first. Any other value
        // opens no countdown, so onActivityResult never starts the audio.
        switch (countDown) {
            case 0:
                CountDownActivity.start(this);
                break;
            case 1:
                ToastUtils.showCenterToast(XSResourceUtil.getString(R.string.txt_start_before));
                CountDownActivity.start(this);
                break;
            default:
                break;
        }
    }

    @Override
    public void showProgress(int index, int total, boolean isLast) {
        // For index 3 and total 10 the text is "3/10", and the span colors "3". For index 12 the
        // span covers "12", the first two characters.
        SpannableStringBuilder ssb = new SpannableStringBuilder(index + "/" + total);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.colorPrimary));
        ssb.setSpan(foregroundColorSpan, 0, String.valueOf(index).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        numIndexText.setText(ssb);

        progressView.setCurrentNum(index);
        progressView.setTotalNum(total);

        // On the last question the button reads as submit instead of next.
        String nextText = isLast ? getResources().getString(R.string.txt_submit_text)
                : getResources().getString(R.string.txt_interactive_next_question);
        nextButton.setText(nextText);
        answerEdit.setText("");
    }

    @Override
    public void onAnswerSaved() {
        // This closes the loading dialog opened when next was tapped, then loads the next question
        // and plays its audio right away.
        DialogUtils.closeLoadingDialog();
        ((DictationPresenter) mCoreHandler).loadQuestion();
        ((DictationPresenter) mCoreHandler).playAudio();
    }

    @Override
    public void onResultSaved(AnswerRecord mark) {
        // The dialog is closed before finish; finishing this screen then triggers the analytics
        // exit in onDestroy.
        DialogUtils.closeLoadingDialog();
        AppRouter.getInstance().showDictationResult(mark);
        finish();
    }

    @Override
    public void setPlayProgress(long currentTime) {
        // The progress time is set before startProgress so the record view animates from the given
        // position.
        playRecord.setProgressTime(currentTime);
        playRecord.startProgress();
    }

    @Override
    public void resetPlayProgress() {
        playRecord.resetProgress();
    }

    @Override
    public void setTipText(String text, boolean hasError) {
        tipText.setText(text);
        Drawable rightDrawable = null;
        Drawable leftDrawable;
        // An error shows a filled alarm icon and a cancel icon, both accent-tinted. Otherwise only
        // a stroke alarm icon is set, and the third array slot stays null.
        if (hasError) {
            rightDrawable = XSResourceUtil.getDrawableCompat(R.drawable.ic_cancel);
            leftDrawable = XSResourceUtil.getDrawableCompat(R.drawable.ic_alarm_fill);
            XSResourceUtil.setDrawablesTint(leftDrawable, R.color.colorAccent);
            XSResourceUtil.setDrawablesTint(rightDrawable, R.color.colorAccent);
        } else {
            leftDrawable = XSResourceUtil.getDrawableCompat(R.drawable.ic_alarm_stroke);
            XSResourceUtil.setDrawablesTint(leftDrawable, R.color.colorAccent);
        }
        XSResourceUtil.setTvDrawables(tipText, new Drawable[]{leftDrawable, null, rightDrawable, null});
    }

    @Override
    public void showToast(String text) {
        ToastUtils.showCenterToast(text);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The tip's current text is passed along so the presenter can react to what is shown.
        if (id == R.id.tipTv) {
            ((DictationPresenter) mCoreHandler).onTipClick(tipText.getText().toString());

        } else if (R.id.playRp == id) {
            ((DictationPresenter) mCoreHandler).playAudio();

        } else if (R.id.nextBt == id) {
            // This dialog stays open until onAnswerSaved or onResultSaved closes it.
            DialogUtils.showLoadingDialog(this, XSResourceUtil.getString(R.string.txt_save_answer));
            ((DictationPresenter) mCoreHandler).saveAnswer(answerEdit.getText().toString());
        }
    }

    final void showExitDialog() {
        // The positive button keeps the user answering, and the negative one leaves through
        // finish; tapping outside also dismisses.
        TipDialog.exitBuilder(this)
                .setTitleRes(R.string.txt_no_save)
                .setPositiveListener((dialog, which) -> dialog.dismiss())
                .setNegativeListener((dialog, which) -> {
                    dialog.dismiss();
                    finish();
                })
                .setCancelable(true)
                .setPositiveText(R.string.txt_answer)
                .setNegativeText(R.string.txt_login_out).build().show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Audio starts only when the countdown request comes back with its done code; any other
        // result leaves playback idle.
        if (requestCode == CountDownActivity.REQUEST && resultCode == CountDownActivity.RESULT_DONE) {
            ((DictationPresenter) mCoreHandler).playAudio();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed by returning true, so the activity only closes if the user
        // confirms in the exit dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showExitDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
