/*
 * Loads one paper by its pager id and opens the exam screen for it. onCreate wires the toolbar and
 * start button, then loadPaper sends the request. On success the entity is stored, the name line
 * filled, the button enabled and the exam opened at once; on failure only the name line changes.
 * The start button reopens the exam from the stored entity after the user comes back, so startExam
 * depends on a successful load first.
 */
package com.ixnevel.mockexam.ui.mockexam;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.example.ui.widget.toolbar.SToolBar;
import com.galnerex.core.config.AppConfig;
import com.ixnevel.corelib.core.base.BaseActivity;
import com.ixnevel.corelib.core.network.RetrofitRequestManager;
import com.ixnevel.corelib.core.network.observer.ObserverCallback;
import com.ixnevel.mockexam.R;
import com.ixnevel.mockexam.core.network.MoldTestRSManager;
import com.ixnevel.mockexam.entity.v0.testpager.PublishEntity;
import com.ixnevel.mockexam.ui.mockexam.testpaperv1.TestPaperV1Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * 答题首页: 加载试卷后进入考试; 考试页在其上, 退出考试后可再次开始
 */
public class AnswerHomeActivity extends BaseActivity {
    /**
     * Extra key for the pager id; loadPaper reads it back and sends it as pager_id.
     */
    private static final String EXTRA_PAGER_ID = "com.ixnevel.mockexam.answer_home.pager_id";
    private PublishEntity mPublishEntity;
    private TextView mTvName;
    private TextView mTvStart;

    /**
     * Starts this screen for the given pager id.
     */
    public static void startActivity(Activity activity, String pagerId) {
        Intent intent = new Intent(activity, AnswerHomeActivity.class);
        intent.putExtra(EXTRA_PAGER_ID, pagerId);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_answer_home);
        SToolBar toolBar = fIb(R.id.id_answer_home_tool_bar);
        toolBar.setCenterTxt(R.string.txt_mock_exam_running);
        toolBar.setLeftClickListener(v -> finish());
        mTvName = fIb(R.id.id_answer_home_name);
        mTvStart = fIb(R.id.id_answer_home_start);
        mTvStart.setOnClickListener(v -> startExam());
        loadPaper();
    }

    private void loadPaper() {
        Map<String, String> params = new HashMap<>();
        // The token travels as an entry of the parameter map, beside pager_id.
        params.put("access-token", AppConfig.getInstance().getAccessToken());
        params.put("pager_id", getIntent().getStringExtra(EXTRA_PAGER_ID));
        RetrofitRequestManager<PublishEntity> requestManager = new RetrofitRequestManager<>(this);
        requestManager.setSourceObservable(MoldTestRSManager.getInstance().getPaper(params));
        requestManager.setObserverCallback(new ObserverCallback<PublishEntity>() {
            @Override
            public void onSuccess(PublishEntity result) {
                mPublishEntity = result;
                mTvName.setText(getString(R.string.txt_mock_answer_home_paper, result.name, result.exaEnddate));
                // The start button is enabled only here, after a paper has been stored.
                mTvStart.setEnabled(true);
                // Opens the exam at once, so the first start needs no tap; the button serves later
                // restarts.
                startExam();
            }

            @Override
            public void onFailure(String errorCode, String errorMessage, boolean refreshToken) {
                mTvName.setText(R.string.txt_mock_answer_home_failed);
            }
        });
        requestManager.subscribe();
    }

    private void startExam() {
        // Always starts at paper 0, with the paper's own total time, end date, task id and result
        // id; the false flag goes to TestPaperV1Activity as is.
        TestPaperV1Activity.startActivity(this, mPublishEntity, 0, mPublishEntity.totalTime,
                mPublishEntity.exaEnddate, mPublishEntity.taskId, false, mPublishEntity.resultId);
    }
}
