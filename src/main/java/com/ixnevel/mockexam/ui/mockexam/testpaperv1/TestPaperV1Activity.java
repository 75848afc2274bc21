/*
 * Runs one mock-exam test paper screen. It shows the paper's items in a RecyclerView and hands the
 * exam flow to a TPCorePresenter, built in onCreate from the intent extras. The presenter calls
 * back through the ITPUIOptionView methods, which post their UI work with runOnUiThread. The two
 * countdown callbacks sleep one second per tick on the thread that calls them. Answers are read
 * back from the adapter's item list by inclusive index ranges. Two pieces of state are shared
 * across threads: jumpWait, set by a click and polled by the wait loop, and totalQueue, set when
 * queue submission starts and read by later queue-size updates.
 */
package com.ixnevel.mockexam.ui.mockexam.testpaperv1;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.ui.adapterv1.ItemDelegate;
import com.example.ui.adapterv1.layout.WrapperLinerLayoutManager;
import com.example.ui.widget.RecordProgress;
import com.example.ui.widget.dialog.CommonDialog;
import com.example.ui.widget.dialog.TipDialog;
import com.example.ui.widget.toolbar.SToolBar;
import com.galnerex.router.AppRouter;
import com.galnerex.common.config.AppConfig2;
import com.ixnevel.corelib.core.ActivityManager;
import com.ixnevel.corelib.core.EventBusManager;
import com.ixnevel.corelib.core.analytics.AnalyticsEventAgent;
import com.ixnevel.corelib.core.base.BaseActivity;
import com.ixnevel.corelib.utils.DialogUtils;
import com.ixnevel.corelib.utils.ToastUtils;
import com.ixnevel.corelib.utils.UIThreadUtil;
import com.ixnevel.corelib.utils.XSResourceUtil;
import com.ixnevel.mockexam.R;
import com.ixnevel.mockexam.entity.v0.TPAnswersEntity;
import com.ixnevel.mockexam.entity.v0.choice.ChoiceEntity;
import com.ixnevel.mockexam.entity.v0.choice.ChoiceItemEntity;
import com.ixnevel.mockexam.entity.v0.testpager.PublishEntity;
import com.ixnevel.mockexam.ui.mockexam.AnswerHomeActivity;
import com.ixnevel.mockexam.ui.mockexam.records.MockExamRecordsActivity;
import com.ixnevel.mockexam.ui.mockexam.testpaperv1.delegates.SSTypeDryTips;
import com.ixnevel.mockexam.ui.mockexam.testpaperv1.delegates.SSTypeDryTipsEntity;
import com.ixnevel.mockexam.ui.mockexam.testpaperv1.delegates.SSTypeEmpty;
import com.ixnevel.mockexam.ui.mockexam.testpaperv1.delegates.SSTypeEmptyEntity;
import com.ixnevel.mockexam.ui.mockexam.testpaperv1.delegates.SSTypeModuleDesc;
import com.ixnevel.mockexam.ui.mockexam.testpaperv1.delegates.SSTypeModuleDescEntity;
import com.ixnevel.mockexam.ui.mockexam.testpaperv1.delegates.SSTypeOriginal;
import com.ixnevel.mockexam.ui.mockexam.testpaperv1.delegates.SSTypeOriginalEntity;
import com.ixnevel.mockexam.ui.mockexam.testpaperv1.delegates.SSTypeQuestionEdit;
import com.ixnevel.mockexam.ui.mockexam.testpaperv1.delegates.SSTypeQuestionEditEntity;
import com.ixnevel.mockexam.ui.mockexam.testpaperv1.delegates.SSTypeQuestionParagraph;
import com.ixnevel.mockexam.ui.mockexam.testpaperv1.delegates.SSTypeQuestionParagraphEntity;
import com.ixnevel.mockexam.ui.mockexam.testpaperv1.delegates.SSTypeQuestionSelect;
import com.ixnevel.mockexam.ui.mockexam.testpaperv1.delegates.SSTypeQuestionSelectEntity;
import com.ixnevel.mockexam.ui.mockexam.testpaperv1.delegates.SSTypeTitle;
import com.ixnevel.mockexam.ui.mockexam.testpaperv1.delegates.SSTypeTitleEntity;
import com.ixnevel.mockexam.ui.mockexam.testpaperv1.presenter.TPCorePresenter;
import com.ixnevel.mockexam.utils.CountDownLatchWithTag;
import com.ixnevel.mockexam.utils.DateUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * description ： 模拟考试 试卷页面
 */
public class TestPaperV1Activity extends BaseActivity implements ITPUIOptionView {
    /**
     * Intent extra keys, written by startActivity and read back in onCreate; each put and its get
     * must use the same key.
     */
    private static final String EXTRA_PUBLISH_ENTITY = "com.example.moldiest.ui.mocker.publish.publish";
    private static final String EXTRA_CURRENT_POS = "com.example.moldiest.ui.mocker.current_pos";
    private static final String EXTRA_TP_TOTAL_TIME = "com.example.moldiest.ui.mocker.tp_total_time";
    private static final String EXTRA_TP_END_TIME = "com.example.moldiest.ui.mocker.tp_start_time";
    private static final String EXTRA_TP_TASK_ID = "com.example.moldiest.ui.mocker.task_id";
    private static final String EXTRA_IS_H5 = "com.example.moldiest.ui.mocker.is_h5";
    private static final String EXTRA_RESULT_ID = "com.example.moldiest.ui.mocker.result_id";
    /**
     * Stays null until onCreate creates it after the entity check, which is why onDestroy tests
     * for null.
     */
    TPCorePresenter mTpCorePresenter;
    private RecyclerView mRvContent;
    private TPMockAdapter mAdapter;
    private TextView mTapTitle;
    private ImageView mTapPicView;
    private TextView mTapTimeView;
    private View mRecordingIconLayout;
    private RecordProgress mRecordProgressView;
    /**
     * End time taken as a plain string from the intent and built into the exit dialog's message.
     */
    private String mTPResultEndTime;
    /**
     * Shown in place of mExitDialog when the presenter still has evaluation tasks, so leaving
     * warns that answers will be lost.
     */
    private CommonDialog mEvalQueueDialog;
    private CommonDialog mExitDialog;
    private boolean mIsDebug;
    /**
     * Rebuilt on each drawUIEvalQueueSubmitting call and null before the first;
     * updateEvalQueueSize only writes to it while it is showing.
     */
    private CommonDialog mEvalQueueSubmittingDialog;
    private final static String TAG = TestPaperV1Activity.class.getSimpleName();
    private boolean mIsH5;
    private TextView mTvSkipAudio;

    /**
     * 启动
     *
     * @param activity 上下文
     */
    public static void startActivity(Activity activity
            , PublishEntity publishEntity
            , int currentPaperPosition
            , long totalTime
            , String endTime
            , String taskId
            , boolean isH5
            , String resultId) {
        // Packs every argument into extras; the publish entity is read back with
        // getParcelableExtra, so it travels as a Parcelable.
        Intent intent = new Intent(activity, TestPaperV1Activity.class);
        intent.putExtra(EXTRA_PUBLISH_ENTITY, publishEntity);
        intent.putExtra(EXTRA_CURRENT_POS, currentPaperPosition);
        intent.putExtra(EXTRA_TP_TOTAL_TIME, totalTime);
        intent.putExtra(EXTRA_TP_END_TIME, endTime);
        intent.putExtra(EXTRA_TP_TASK_ID, taskId);
        //mIsH5
        intent.putExtra(EXTRA_IS_H5, isH5);
        intent.putExtra(EXTRA_RESULT_ID, resultId);
        activity.startActivity(intent);
    }

    @Override
    protected boolean isStateColor() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen awake for the whole exam, since timed listening and answering can run
        // with no touches.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_test_pager_v1);
        mIsDebug = false;
        //接收参数
        final PublishEntity publishEntity = getIntent().getParcelableExtra(EXTRA_PUBLISH_ENTITY);
        // Without a paper entity nothing else is set up: no views, presenter or dialogs, and
        // onDestroy copes with that through its null checks.
        if (publishEntity == null) {
            ToastUtils.showCenterToast(R.string.txt_mock_exam_error_restart);
            finish();
            return;
        }
        // A missing position extra starts the exam at question 0, and a missing total time is
        // passed to the presenter as 0.
        mCurrentQuestionPosition = getIntent().getIntExtra(EXTRA_CURRENT_POS, 0);
        long totalTime = getIntent().getLongExtra(EXTRA_TP_TOTAL_TIME, 0);
        mTPResultEndTime = getIntent().getStringExtra(EXTRA_TP_END_TIME);
        mIsH5 = getIntent().getBooleanExtra(EXTRA_IS_H5, false);
        String resultId = getIntent().getStringExtra(EXTRA_RESULT_ID);
        AnalyticsEventAgent.getInstance().EventMockExamStart();
        SToolBar sTitleBar = fIb(R.id.id_mock_exam_test_tool_bar);
        sTitleBar.setCenterTxt(R.string.txt_mock_exam_running);
        mRvContent = fIb(R.id.id_mock_exam_test_rv);
        mRecordingIconLayout = findViewById(R.id.ic_lv_tp_recording_icon);
        mRecordProgressView = findViewById(R.id.btn_record_play);
        //头部关闭处理:
        sTitleBar.setLeftClickListener(v -> {
                    //关闭该页面 判断是否有任务没有完成评分
                    closeTPActivityDialog();
                }
        );
        // Creates the adapter before the presenter is built and started, because presenter
        // callbacks such as drawOnePaperOnView and getAnswerOfQuestion use mAdapter.
        initRvContent();
        // init presenter data
        mTpCorePresenter = new TPCorePresenter(publishEntity, totalTime, resultId, this, this);
        // Starts the presenter from the requested question position; mCurrentQuestionPosition also
        // seeds the debug index in testPaperBtn.
        mTpCorePresenter.startExam(mCurrentQuestionPosition);
        //默认显示
        setTapTitleView("请听提示...", R.drawable.ic_mock_play);
        testPaperBtn();

        tvQueueSize = fIb(R.id.id_queue_tv_size);
        tvQueueSize.setText(XSResourceUtil.getString(R.string.txt_eval_queue_size));

        //是否退出的对话框:
        mEvalQueueDialog = TipDialog.create(this).setCancelable(false).setNegativeText(R.string.txt_mock_exam_mine_decided).setNegativeListener((v, i) -> {
            v.dismiss();
            AnalyticsEventAgent.getInstance().EventMockExamExit();
            finish();
        }).setPositiveText(R.string.txt_mock_exam_continue).setPositiveListener((v, i) -> {
            AnalyticsEventAgent.getInstance().EventMockExamContinue();
            v.dismiss();
        }).setTitle("退出作答吗？").setMessage("有未上传成功答案，退出将丢失作答记录").build();

        //是否退出的对话框:
        mExitDialog = TipDialog.create(this).setCancelable(false).setNegativeText(R.string.txt_mock_exam_exit).setNegativeListener((v, i) -> {
            v.dismiss();
            AnalyticsEventAgent.getInstance().EventMockExamExit();
            finish();
        }).setPositiveText(R.string.txt_mock_exam_continue).setPositiveListener((v, i) -> {
            AnalyticsEventAgent.getInstance().EventMockExamContinue();
            v.dismiss();
        }).setTitle("退出作答吗？").setMessage("请在" + mTPResultEndTime + "前提交试卷，时间到系统会自动收卷").build();
        // Permanent skip control: each tap asks the presenter to stop the audio that is playing
        // now.
        mTvSkipAudio = fIb(R.id.id_jump_audio_tv);
        mTvSkipAudio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTpCorePresenter.stopCurrentAudio();
            }
        });
        // One view is shared by the skip-wait and skip-audio modes. Each mode sets its own text
        // and replaces the click listener, so the last show call decides what a tap does.
        mTvJumpAudio = fIb(R.id.tap_title_jump_audio);
    }

    TextView mTvJumpAudio;

    //跳过准备时间
    private volatile boolean jumpWait = false;

    /**
     * Only raises the jumpWait flag. The wait loop notices it at its next one-second check and
     * leaves.
     */
    public void showJumpWait() {
        UIThreadUtil.ensureRunOnMainThread(new UIThreadUtil.OnMainAction() {
            @Override
            public void action() {
                mTvJumpAudio.setVisibility(View.VISIBLE);
                mTvJumpAudio.setText("跳过准备时间");
                mTvJumpAudio.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        jumpWait = true;
                    }
                });
            }
        });
    }


    public void hideJumpTv() {
        UIThreadUtil.ensureRunOnMainThread(new UIThreadUtil.OnMainAction() {
            @Override
            public void action() {
                mTvJumpAudio.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Here a tap stops the current audio through the presenter, replacing the skip-wait listener
     * if one was set.
     */
    public void showJumpAudio() {
        UIThreadUtil.ensureRunOnMainThread(new UIThreadUtil.OnMainAction() {
            @Override
            public void action() {
                mTvJumpAudio.setVisibility(View.VISIBLE);
                mTvJumpAudio.setText("跳过音频");
                mTvJumpAudio.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mTpCorePresenter.stopCurrentAudio();
                    }
                });
            }
        });
    }

    /**
     * Debug-only paper counter, kept within 0 to getPaperSize() - 1 by the buttons below.
     */
    int index = 0;

    private int mCurrentQuestionPosition = 0;

    /**
     * 测试按钮 作业上一题 下一题
     */
    private void testPaperBtn() {
        // Buttons are wired only when mIsDebug is true. Example with 3 papers at index 2: Next
        // raises index to 3, which equals the maximum, so it goes back to 2 and a toast shows.
        // Prev from 0 likewise goes back to 0.
        if (mIsDebug) {
            fIb(R.id.id_tp_exam_btn).setVisibility(View.VISIBLE);
            index = mCurrentQuestionPosition;
            Button btnNext = fIb(R.id.next_click);
            btnNext.setOnClickListener(v -> {
                int maxIndex = mTpCorePresenter.getPaperSize();
                ++index;
                if (index == maxIndex) {
                    --index;
                    ToastUtils.showCenterToast("别点了");
                } else {
                    mAdapter.clear();
                    mTpCorePresenter.nextPaper();
                }
            });
            Button btnPre = fIb(R.id.pre_click);
            btnPre.setOnClickListener(v -> {
                --index;
                if (index == -1) {
                    index = 0;
                    ToastUtils.showCenterToast("别点了");
                } else {
                    mAdapter.clear();
                    mTpCorePresenter.prePaper();
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        // Detaches the presenter, dismisses the queue dialog and any loading dialog, and stops the
        // record progress if it is visible, so nothing keeps drawing into a destroyed activity.
        super.onDestroy();
        if (mTpCorePresenter != null) {
            mTpCorePresenter.deAttach();
        }
        if (mEvalQueueSubmittingDialog != null) {
            mEvalQueueSubmittingDialog.dismiss();
        }
        DialogUtils.closeLoadingDialog();
        if (mRecordProgressView != null && mRecordProgressView.getVisibility() == View.VISIBLE) {
            mRecordProgressView.stopProgress();
        }
    }

    /**
     * 关闭该页面 判断是否有待评测任务
     */
    private void closeTPActivityDialog() {
        // A pending evaluation picks the dialog that warns of lost answers; otherwise the plain
        // exit dialog with the deadline is shown.
        if (mTpCorePresenter.hasEvalTask()) {
            mEvalQueueDialog.show();
            return;
        }
        mExitDialog.show();
    }

    @Override
    protected View initSkinView() {
        return null;
    }

    /***
     * 拦截返回等按键，弹出退出确认对话框
     * @param keyCode
     * @param event
     * @return
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.w(TAG, "keyCode: " + keyCode);
        boolean handled;
        // Back, Home and Notification keys are consumed and open the exit confirmation, so the
        // exam can only be left through a dialog. Other keys go to the default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_NOTIFICATION:  //disable
            case KeyEvent.KEYCODE_HOME:  //disable
            case KeyEvent.KEYCODE_BACK:     //disable
                //重新显示对话框
                closeTPActivityDialog();
                handled = true;
                break;
            default:
                handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    @Override
    public void drawOnePaperOnView(ArrayList<Object> list) {
        // Replaces the whole list on the UI thread. Clearing first means items from the previous
        // paper never stay next to the new ones.
        runOnUiThread(() -> {
            mAdapter.clear();
            mAdapter.addAll(list);
        });
    }

    @Override
    public void drawUIListenTips() {
        runOnUiThread(() -> setTapTitleView("请听提示...", R.drawable.ic_mock_play));
    }

    @Override
    public void drawUIListenQuestion() {
        runOnUiThread(() -> setTapTitleView("请听题", R.drawable.ic_mock_play));
    }

    @Override
    public void drawUIWaitTime(double waitTime) {
        // The skip control is shown, then the flag is cleared so a stale tap from an earlier wait
        // cannot end this one at once.
        showJumpWait();
        jumpWait = false;
        // Fractional seconds are dropped. Example with waitTime 3.7: time starts at 3, the loop
        // shows 2, 1 and 0, each followed by a one-second sleep, and returns after about 3 s, or
        // sooner once jumpWait is set.
        int time = (int) waitTime;
        while (time > 0 && !jumpWait) {
            time -= 1;
            Log.e(TAG, "drawUIWaitTime: " + time);
            final int finalTime = time;
            runOnUiThread(() -> {
                Log.e(TAG, "run: " + finalTime);
                setTapTitleView("准备时间："
                        , DateUtils.TPTime(finalTime)
                        , R.drawable.ic_mock_time);
            });
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
        }
        // Resets the flag after a skip, so the next wait starts clean even before its own reset.
        if (jumpWait) {
            jumpWait = false;
        }
        hideJumpTv();
    }

    @Override
    public void drawUIAnswerTime(boolean isRecord, double answerTime) {
        // Counts down in whole seconds from a double, so a fractional time gets a rounded-up
        // number of ticks. For example, 2.5 runs three ticks with values 1.5, 0.5 and -0.5.
        double timeStep = answerTime;
        while (timeStep > 0) {
            // timeStep equals answerTime only before the first decrement, so the recording
            // indicator and progress start exactly once per call.
            if (isRecord && timeStep == answerTime) {
                runOnUiThread(() -> {
                    mRecordingIconLayout.setVisibility(View.VISIBLE);
                    // The progress bar takes milliseconds, so 2.5 s becomes 2500 ms.
                    mRecordProgressView.setContinuedTime((long) (answerTime * 1000));
                    mRecordProgressView.startProgress();
                });
            }
            timeStep -= 1;
            Log.e(TAG, "drawUIWaitTime: " + timeStep);
            final double finalTime = timeStep;
            runOnUiThread(() -> {
                setTapTitleView(isRecord ? "录音时间"
                                : "作答时间："
                                , DateUtils.TPTime(finalTime)
                        , R.drawable.ic_mock_time);
            });
            try {
                Thread.sleep(1000);
            } catch (Exception e) {
            }
        }
        // After the countdown, a recording run hides its indicator and stops the progress. A plain
        // answer run leaves the UI unchanged.
        runOnUiThread(() -> {
            if (isRecord) {
                if (mRecordProgressView != null) {
                    mRecordProgressView.stopProgress();
                    mRecordingIconLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void drawMoreThanZeroPlay(int playIndex) {
        runOnUiThread(() -> {
            // playIndex counts from zero, so index 1 is shown as the 2nd play.
            setTapTitleView("请听题 第" + (playIndex + 1) + "遍"
                    , R.drawable.ic_mock_play);
        });
    }

    @Override
    public void drawUIPaperSubmitting() {
        runOnUiThread(() -> {
            // Submission is reported to analytics under separate events for H5 launches and native
            // launches.
            if (mIsH5) {
                AnalyticsEventAgent.getInstance().EventMockExamH5Submit();
            } else {
                AnalyticsEventAgent.getInstance().EventMockExamSubmit();
            }
            setTapTitleView("试题提交中...", R.drawable.ic_mock_time);
            // This blocking dialog stays up until drawUIPaperSubmitCompleted or a retry calls
            // closeDialog.
            DialogUtils.showLoadingDialog(this, "试题提交中...");
        });
    }

    @Override
    public void drawUIPaperSubmitCompleted() {
        runOnUiThread(() -> {
            closeDialog();
        });
    }

    /**
     * Picks the submit-failure title: the first failure suggests switching networks, and every
     * failure after a retry says to try later.
     */
    private boolean isFirst = true;


    /**
     * @return true 网络已连接
     */
    @Override
    public boolean isNetConnected() {
        // Returns true in every case, so the presenter always sees the network as connected.
        return true;
    }

    /**
     * 返回计算下来的本地缓存地址
     *
     * @return 本地缓存地址
     */
    @Override
    public String getNativeCachePath() {
        return AppConfig2.getCachePath(this);
    }

    @Override
    public void drawUIPaperSubmitFailed(CountDownLatchWithTag ct, String toastInfo, boolean isNeedToast) {

        // With no latch from the caller, one with count 1 is created so this method can block
        // until the user picks exit or retry. Both buttons count it down.
        final boolean createCount = ct == null;
        if (createCount) {
            ct = CountDownLatchWithTag.instance(1);
        }
        final CountDownLatchWithTag finalCt = ct;
        Runnable runnable = () -> TipDialog.create(this)
                .setCancelable(false)
                .setNegativeText(R.string.txt_mock_exam_exit)
                .setNegativeListener((v, i) -> {
                    v.dismiss();
                    AnalyticsEventAgent.getInstance().EventMockExamExit();
                    finalCt.countDown();
                    finish();

                })
                .setPositiveText(R.string.txt_mock_exam_repeat)
                .setPositiveListener((v, i) -> {
                    v.dismiss();
                    AnalyticsEventAgent.getInstance().EventMockExamReContinue();
                    closeDialog();
                    finalCt.countDown();
                    // The latch is released before the restart, so a thread waiting in this method
                    // resumes as the exam restarts.
                    mTpCorePresenter.reStartExam();
                    isFirst = false;
                })
                .setTitle(isFirst ? "网络不稳定，请切换网络再试" : "网络不稳定，请稍后再试")
                .build()
                .show();
        // On the main thread the dialog is shown directly and nothing waits, since waiting there
        // would freeze the UI the buttons need. On other threads the dialog is posted, and only a
        // self-created latch is awaited; a caller's latch is left for the caller.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            runOnUiThread(runnable);
            if (createCount) {
                try {
                    ct.await();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    @Override
    public void drawUIAudioEvaluating() {
        runOnUiThread(() -> {
            setTapTitleView("评测中...", R.drawable.ic_mock_time);
            // The loading dialog stays up until drawUIAudioEvaluateComplete closes it.
            DialogUtils.showLoadingDialog(this, "评测中...");
        });
    }

    @Override
    public void drawUIAudioEvaluateComplete() {
        runOnUiThread(this::closeDialog);
    }

    /**
     * 试卷完成提示
     */
    private void testPaperCompleteDialog() {
        // Confirming finishes the activity and posts event-bus messages. The H5 path also notifies
        // the router and removes AnswerHomeActivity from the activity stack, while the native path
        // opens the mock-exam records screen.
        TipDialog.createConfirm(this).setCancelable(false).setPositiveText(R.string.txt_mock_exam_confirm).setPositiveListener((v, i) -> {
            v.dismiss();
            if (mIsH5) {
                AnalyticsEventAgent.getInstance().EventMockExamH5Submit();
                finish();
                EventBusManager.getInstance().post(new EventBusManager.MessageEvent(50102));
                EventBusManager.getInstance().post(new EventBusManager.MessageEvent(60000100));
                AppRouter.getInstance().onMockExamSubmitted();
                ActivityManager.getInstance().removeTargetActivity(AnswerHomeActivity.class);
            } else {
                AnalyticsEventAgent.getInstance().EventMockExamSubmit();
                finish();
                EventBusManager.getInstance().post(new EventBusManager.MessageEvent(50102));
                EventBusManager.getInstance().post(new EventBusManager.MessageEvent(50105));
                MockExamRecordsActivity.startActivity(this, 1);
            }
        }).setTitle("提交成功，评分需要几分钟时间，").setMessage(mIsH5 ? "前往“已完成作业”查看结果" : "前往模考记录查看结果").build().show();
    }

    @Override
    public void drawUICompletePaper() {
        runOnUiThread(() -> {
            setTapTitleView("完成试卷", R.drawable.ic_mock_time);
            testPaperCompleteDialog();
        });
    }

    @Override
    public Map<String, String> getAnswerOfQuestion(int startIndex, int endIndex) {
        List<TPAnswersEntity> tpAnswersEntityList = new ArrayList<>();
        List<Object> objects = mAdapter.getAllData();
        for (int index = startIndex; index <= endIndex; index++) {
            Object obj = objects.get(index);
            if (obj instanceof SSTypeEmptyEntity) {
                obj = ((SSTypeEmptyEntity) obj).tag;
            }
            TPAnswersEntity data = formatAnswerEntity(obj);
            if (data != null && !TextUtils.isEmpty(data.problemId)) {
                tpAnswersEntityList.add(data);
            }
        }
        // Keys count entries in the filtered list, not adapter positions. Example: range 4..6
        // holding a title, a select question with id "17" and answer "B", and an edit question
        // with id 9 gives answers[0][result]=B, answers[0][problem_id]=17,
        // answers[1][problem_id]=9. As a TreeMap, keys sort as strings, so answers[10] comes
        // before answers[2].
        Map<String, String> treeMap = new TreeMap<>();
        int size = tpAnswersEntityList.size();
        for (int index = 0; index < size; index++) {
            TPAnswersEntity data = tpAnswersEntityList.get(index);
            String problemId = data.problemId;
            if (!TextUtils.isEmpty(problemId)) {
                treeMap.put("answers[" + index + "][result]", data.result);
                treeMap.put("answers[" + index + "][problem_id]", problemId);
            }
        }
        return treeMap;
    }

    /**
     * Returns null for any item that is not a question. A select question takes the answer of its
     * first selected choice and leaves result unset if none is selected. An edit question uses its
     * typed answer, and a paragraph question always sends an empty result.
     */
    private TPAnswersEntity formatAnswerEntity(Object obj) {
        TPAnswersEntity data = new TPAnswersEntity();
        if (obj instanceof SSTypeQuestionSelectEntity) {
            ChoiceEntity choiceEntity = ((SSTypeQuestionSelectEntity) obj).choiceEntity;
            String id = choiceEntity.id;
            List<ChoiceItemEntity> choiceItems = choiceEntity.choiceItems;
            data.problemId = id;
            int size = choiceItems.size();
            for (int i = 0; i < size; i++) {
                ChoiceItemEntity item = choiceItems.get(i);
                if (item.isSelect) {
                    data.result = item.answer;
                    break;
                }
            }
            return data;
        } else if (obj instanceof SSTypeQuestionEditEntity) {
            SSTypeQuestionEditEntity edit = (SSTypeQuestionEditEntity) obj;
            data.problemId = String.valueOf(edit.id);
            data.result = edit.answer;
            return data;
        } else if (obj instanceof SSTypeQuestionParagraphEntity) {
            data.problemId = ((SSTypeQuestionParagraphEntity) obj).problemId;
            data.result = "";
            return data;
        }
        return null;
    }

    @Override
    public void disableEdit(int questionIndexStart, int questionIndexEnd) {
        List<Object> objects = mAdapter.getAllData();
        boolean change = false;
        for (int index = questionIndexStart; index <= questionIndexEnd; index++) {
            Object item = objects.get(index);
            if (item instanceof SSTypeQuestionEditEntity) {
                ((SSTypeQuestionEditEntity) item).enable = false;
                change = true;
            }
        }
        if (change) {
            // second argument is the item count of the inclusive range
            mAdapter.notifyItemRangeChanged(questionIndexStart, questionIndexEnd - questionIndexStart + 1);
        }
    }

    @Override
    public void drawUICurrentReading(int preReadIndex, int currentIndex) {
        // Only logs the old and new reading positions and changes nothing on screen.
        Log.e(TAG, "drawUICurrentReading() called with: preIndex = [" + preReadIndex + "], currentIndex = [" + currentIndex + "]");
    }

    @Override
    public void drawUINoUserInfo(CountDownLatchWithTag ct, String errorMessage) {
        runOnUiThread(() -> {
            // The latch is handed back to the presenter's user-info check only after the user
            // confirms, so whatever waits on it is held until then.
            TipDialog.createConfirm(this).setTitle(errorMessage).setPositiveText(R.string.txt_mock_exam_confirm).setPositiveListener((v, i) -> {
                v.dismiss();
                mTpCorePresenter.ensureUserInfoExist(ct);
            }).build().show();
        });
    }

    @Override
    public void drawUIGettingPrepareInfo() {
        // Loading dialog for fetching preparation info, closed by drawUIGettingPrepareOver.
        runOnUiThread(() -> DialogUtils.showLoadingDialog(this, "正在获取准备信息"));
    }

    @Override
    public void drawUIGettingPrepareOver() {
        runOnUiThread(this::closeDialog);
    }

    private TextView tvQueueSize;
    /**
     * Duration in milliseconds of the slide animations for the queue-size banner.
     */
    private int timeAnim = 500;

    private void hideEvalUploadTips(int animDuration, int distance) {
        // Slides the banner up by distance pixels. It becomes GONE only when the animation ends,
        // so it stays visible while it moves.
        TranslateAnimation transLateDisappear = new TranslateAnimation(0,
                0
                , 0
                , -distance);
        transLateDisappear.setDuration(animDuration);
        transLateDisappear.setAnimationListener(new Animation.AnimationListener() {
                                                    @Override
                                                    public void onAnimationStart(Animation animation) {
                                                    }

                                                    @Override
                                                    public void onAnimationEnd(Animation animation) {
                                                        tvQueueSize.setVisibility(View.GONE);
                                                    }

                                                    @Override
                                                    public void onAnimationRepeat(Animation animation) {

                                                    }
                                                }
        );
        tvQueueSize.startAnimation(transLateDisappear);
    }

    private void showEvalUploadTips(int animDuration, int distance) {
        // Made visible before animating so the slide down from -distance to its place can be seen.
        tvQueueSize.setVisibility(View.VISIBLE);
        TranslateAnimation translateAppear = new TranslateAnimation(0, 0
                , -distance
                , 0.0f);
        translateAppear.setDuration(animDuration);
        tvQueueSize.startAnimation(translateAppear);

    }

    @Override
    public void updateEvalQueueSize(int queueSize) {
        UIThreadUtil.ensureRunOnMainThread(() -> {
            // update dialog's progress
            if (mEvalQueueSubmittingDialog != null && mEvalQueueSubmittingDialog.isShowing()) {
                // Progress shows the number finished, total minus remaining: with totalQueue 5 and
                // queueSize 3 it shows "2" of "5". The accent colour covers the first place that
                // number appears in the text.
                String queueSizeS = String.valueOf(totalQueue - queueSize);
                String text = XSResourceUtil.getString(R.string.txt_mock_exam_eval_queue_process, queueSizeS, String.valueOf(totalQueue));
                int start = text.indexOf(queueSizeS);
                SpannableString spannableString = new SpannableString(text);
                spannableString.setSpan(new ForegroundColorSpan(XSResourceUtil.getColor(R.color.colorAccent)),
                        start,
                        start + queueSizeS.length(),
                        SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
                mEvalQueueSubmittingDialog.updateTitle(spannableString);
            }
            // The banner's layout height is the slide distance. An empty queue hides it, and a
            // non-empty queue slides it in only when it is not already visible.
            int height = tvQueueSize.getLayoutParams().height;
            if (queueSize == 0) {
                hideEvalUploadTips(timeAnim, height);
                return;
            }
            //当前已经显示不需要动画
            if (tvQueueSize.getVisibility() != View.VISIBLE) {
                showEvalUploadTips(timeAnim, height);
            }
        });
    }

    @Override
    public void drawUIEvalQueueSubmitting(int queueSize) {
        UIThreadUtil.ensureRunOnMainThread(() -> {
            // Stores the queue size at submission start as the total, so later updateEvalQueueSize
            // calls can count finished items against it. Progress starts at "0".
            this.totalQueue = queueSize;
            String queueSizeS = "0";
            String text = XSResourceUtil.getString(R.string.txt_mock_exam_eval_queue_process, queueSizeS, String.valueOf(totalQueue));
            int start = text.indexOf(queueSizeS);
            SpannableString spannableString = new SpannableString(text);
            spannableString.setSpan(new ForegroundColorSpan(XSResourceUtil.getColor(R.color.colorAccent)),
                    start,
                    start + queueSizeS.length(),
                    SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
            // A non-cancelable dialog is built on every call and replaces the previous reference.
            mEvalQueueSubmittingDialog = TipDialog.create(this)
                    .setCancelable(false)
                    .setTitle(spannableString)
                    .setMessage("如一直不成功，请尝试切换到4G或者WIFI")
                    .build();
            mEvalQueueSubmittingDialog.show();
        });
    }

    private int totalQueue = 0;

    @Override
    public void hideUICanJumpAudio() {
        hideJumpTv();
    }

    @Override
    public void showUICanJumpAudio() {
        showJumpAudio();
    }

    /**
     * 设置左标题 文案
     *
     * @param msg  文案
     * @param icon 图片
     */
    private void setTapTitleView(String msg, int icon) {
        // Passes an empty time string, which hides the time view.
        setTapTitleView(msg, "", icon);
    }

    /**
     * 设置左标题 文案
     *
     * @param msg  文案
     * @param icon 图片
     */
    private void setTapTitleView(String msg, String leftTime, int icon) {
        // Safe to call from any thread because the work is posted. View lookups are cached on
        // first use, and INVISIBLE, unlike GONE, keeps the time view's space when there is no time
        // to show.
        runOnUiThread(() -> {
            if (mTapTitle == null) {
                mTapTitle = findViewById(R.id.tap_title);
            }
            if (mTapTitle != null) {
                mTapTitle.setText(msg);
            }
            if (mTapPicView == null) {
                mTapPicView = findViewById(R.id.tap_pic);
            }
            if (mTapPicView != null) {
                mTapPicView.setImageResource(icon);
            }
            if (mTapTimeView == null) {
                mTapTimeView = findViewById(R.id.tap_time);
            }
            if (mTapTimeView != null) {
                if (TextUtils.isEmpty(leftTime)) {
                    mTapTimeView.setVisibility(View.INVISIBLE);
                } else {
                    mTapTimeView.setVisibility(View.VISIBLE);
                    mTapTimeView.setText(leftTime);
                }
            }
        });
    }

    /**
     * 初始化 recycleview
     */
    private void initRvContent() {
        WrapperLinerLayoutManager manager = new WrapperLinerLayoutManager(this);
        mRvContent.setLayoutManager(manager);
        mAdapter = new TPMockAdapter();
        mRvContent.setAdapter(mAdapter);
        //这里关掉动画
        mRvContent.setItemAnimator(null);
        // Maps each item entity class to the delegate that renders it. Every entity type the
        // presenter puts into the list has an entry here, including the empty placeholder.
        HashMap<Class, ItemDelegate> map = new HashMap<>();
        map.put(SSTypeTitleEntity.class, new SSTypeTitle());
        map.put(SSTypeDryTipsEntity.class, new SSTypeDryTips());
        map.put(SSTypeQuestionSelectEntity.class, new SSTypeQuestionSelect());
        map.put(SSTypeModuleDescEntity.class, new SSTypeModuleDesc());
        map.put(SSTypeQuestionParagraphEntity.class, new SSTypeQuestionParagraph());
        map.put(SSTypeOriginalEntity.class, new SSTypeOriginal());
        map.put(SSTypeQuestionEditEntity.class, new SSTypeQuestionEdit());
        map.put(SSTypeEmptyEntity.class, new SSTypeEmpty());
        mAdapter.addItemDelegate(map);
    }

    public void closeDialog() {
        // Closes the shared loading dialog only when canOptionUI() allows it.
        if (canOptionUI()) {
            DialogUtils.closeLoadingDialog();
        }
    }
}
