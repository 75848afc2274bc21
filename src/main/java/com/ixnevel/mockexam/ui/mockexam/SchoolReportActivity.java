/*
 * Shows the score of one mock exam record, chosen by the id extra. onCreate sets up the toolbar
 * and two text views, then requests the report through MoldTestRSManager with the access token and
 * id. Success fills the name and either the scoring text or the score over the total. Failure
 * replaces only the score line, and the name keeps its layout value.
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
import com.ixnevel.mockexam.entity.v0.MockExamRecordsEntity;

import java.util.HashMap;
import java.util.Map;

/**
 * 成绩单: 一场已完成模考的得分
 */
public class SchoolReportActivity extends BaseActivity {
    /**
     * The plain key "id" is used by both startActivity and onCreate, so the two must change
     * together.
     */
    private static final String EXTRA_ID = "id";
    private TextView mTvName;
    private TextView mTvScore;

    public static void startActivity(Activity activity, String id) {
        Intent intent = new Intent(activity, SchoolReportActivity.class);
        intent.putExtra(EXTRA_ID, id);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school_report);
        SToolBar toolBar = fIb(R.id.id_report_tool_bar);
        toolBar.setCenterTxt(R.string.txt_mock_report);
        toolBar.setLeftClickListener(v -> finish());
        mTvName = fIb(R.id.id_report_name);
        mTvScore = fIb(R.id.id_report_score);
        Map<String, String> params = new HashMap<>();
        params.put("access-token", AppConfig.getInstance().getAccessToken());
        params.put("id", getIntent().getStringExtra(EXTRA_ID));
        RetrofitRequestManager<MockExamRecordsEntity> requestManager = new RetrofitRequestManager<>(this);
        requestManager.setSourceObservable(MoldTestRSManager.getInstance().getReport(params));
        requestManager.setObserverCallback(new ObserverCallback<MockExamRecordsEntity>() {
            @Override
            public void onSuccess(MockExamRecordsEntity result) {
                mTvName.setText(result.name);
                // Status 0 means grading is not done, so no score appears; any other status,
                // expired included, fills the report text with score and total, such as 86 and
                // 100.
                mTvScore.setText(result.scoreStatus == 0 ? getString(R.string.txt_mock_record_scoring)
                        : getString(R.string.txt_mock_report_score, result.score, result.totalScore));
            }

            @Override
            public void onFailure(String errorCode, String errorMessage, boolean refreshToken) {
                // On failure only the score line changes; the name line keeps its layout value.
                mTvScore.setText(R.string.txt_mock_report_failed);
            }
        });
        requestManager.subscribe();
    }
}
