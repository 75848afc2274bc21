/*
 * Fills the score column of completed records by scoreStatus: 0 shows the scoring text in its own
 * color, 2 shows entity.score in the expired color, and any other value shows the score in the
 * normal score color.
 */
package com.ixnevel.mockexam.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import com.ixnevel.mockexam.R;
import com.ixnevel.mockexam.entity.v0.MockExamRecordsEntity;

import java.util.List;

/**
 * 已完成: 评分中 / 已过期 "-.-" / 分数
 */
public class MockRecordsCompletedAdapter extends BaseMockRecordsAdapter {

    public MockRecordsCompletedAdapter(Context context, List<MockExamRecordsEntity> data) {
        super(context, data);
    }

    @Override
    protected void bind(Holder holder, MockExamRecordsEntity entity) {
        if (entity.scoreStatus == 0) {
            holder.score.setText(R.string.txt_mock_record_scoring);
            holder.score.setTextColor(ContextCompat.getColor(mContext, R.color.color_mock_scoring));
        } else {
            // Expired and scored rows both show entity.score as the server sent it; only the color
            // differs.
            holder.score.setText(entity.score);
            holder.score.setTextColor(ContextCompat.getColor(mContext, entity.scoreStatus == 2
                    ? R.color.color_mock_expired : R.color.color_mock_score));
        }
    }
}
