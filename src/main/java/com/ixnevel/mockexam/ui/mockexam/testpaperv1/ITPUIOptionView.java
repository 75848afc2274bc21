/*
 * Lists the screen operations the exam presenter drives, from drawing a paper's rows to playback,
 * recording, submission and dialogs. drawUIWaitTime and drawUIAnswerTime block until their timer
 * ends and must run on a worker thread, while disableEdit must run on the main thread.
 * drawUINoUserInfo receives a latch that the presenter waits on until the user confirms.
 */
package com.ixnevel.mockexam.ui.mockexam.testpaperv1;

import com.ixnevel.mockexam.utils.CountDownLatchWithTag;

import java.util.ArrayList;
import java.util.Map;

/**
 * 考试页面由 TPCorePresenter 驱动的界面操作。
 * drawUIWaitTime、drawUIAnswerTime 会阻塞, 只能在工作线程调用; disableEdit 只能在主线程调用。
 */
public interface ITPUIOptionView {

    void drawOnePaperOnView(ArrayList<Object> list);

    void drawUIListenTips();

    void drawUIListenQuestion();

    void drawUIWaitTime(double waitTime);

    void drawUIAnswerTime(boolean isRecord, double answerTime);

    void drawMoreThanZeroPlay(int playIndex);

    void drawUIPaperSubmitting();

    void drawUIPaperSubmitCompleted();

    boolean isNetConnected();

    String getNativeCachePath();

    void drawUIPaperSubmitFailed(CountDownLatchWithTag ct, String toastInfo, boolean isNeedToast);

    void drawUIAudioEvaluating();

    void drawUIAudioEvaluateComplete();

    void drawUICompletePaper();

    /**
     * start and end are inclusive row indices from the presenter's buildRows; the presenter calls
     * this on the main thread right after disableEdit for the same range.
     */
    Map<String, String> getAnswerOfQuestion(int startIndex, int endIndex);

    void disableEdit(int questionIndexStart, int questionIndexEnd);

    void drawUICurrentReading(int preReadIndex, int currentIndex);

    void drawUINoUserInfo(CountDownLatchWithTag ct, String errorMessage);

    void drawUIGettingPrepareInfo();

    void drawUIGettingPrepareOver();

    void updateEvalQueueSize(int queueSize);

    void drawUIEvalQueueSubmitting(int queueSize);

    void hideUICanJumpAudio();

    void showUICanJumpAudio();
}
