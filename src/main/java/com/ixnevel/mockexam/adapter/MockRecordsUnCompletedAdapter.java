/*
 * For unfinished records the score column always shows the fixed to-answer text, whatever the
 * entity holds; the base adapter has already set name and end date.
 */
package com.ixnevel.mockexam.adapter;

import android.content.Context;

import com.ixnevel.mockexam.R;
import com.ixnevel.mockexam.entity.v0.MockExamRecordsEntity;

import java.util.List;

/**
 * 未完成: 点击去作答
 */
public class MockRecordsUnCompletedAdapter extends BaseMockRecordsAdapter {

    public MockRecordsUnCompletedAdapter(Context context, List<MockExamRecordsEntity> data) {
        super(context, data);
    }

    @Override
    protected void bind(Holder holder, MockExamRecordsEntity entity) {
        holder.score.setText(R.string.txt_mock_record_to_answer);
    }
}
