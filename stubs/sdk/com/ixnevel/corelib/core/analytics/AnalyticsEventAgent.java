/*
 * Stand-in for the product's analytics service (which can't be had here): every event is only
 * written to the log.
 */
package com.ixnevel.corelib.core.analytics;

import android.util.Log;

public final class AnalyticsEventAgent {

    private static final String TAG = "Analytics";
    private static final AnalyticsEventAgent INSTANCE = new AnalyticsEventAgent();

    private AnalyticsEventAgent() {
    }

    public static AnalyticsEventAgent getInstance() {
        return INSTANCE;
    }

    private void event(String name) {
        Log.i(TAG, name);
    }

    public void EventTaskSync() {
        event("task_sync");
    }

    public void EventTaskExit() {
        event("task_exit");
    }

    public void ScreenLabelTaskRecord() {
        event("screen_task_record");
    }

    public void ScreenLabelTaskRecordDetail() {
        event("screen_task_record_detail");
    }

    public void EventMockExamStart() {
        event("mock_exam_start");
    }

    public void EventMockExamExit() {
        event("mock_exam_exit");
    }

    public void EventMockExamContinue() {
        event("mock_exam_continue");
    }

    public void EventMockExamReContinue() {
        event("mock_exam_re_continue");
    }

    public void EventMockExamSubmit() {
        event("mock_exam_submit");
    }

    public void EventMockExamH5Submit() {
        event("mock_exam_h5_submit");
    }
}
