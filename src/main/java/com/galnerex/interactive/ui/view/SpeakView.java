package com.galnerex.interactive.ui.view;

import com.galnerex.common.entity.AnswerRecord;
import com.ixnevel.corelib.core.base.uioption.IUIOption;
import com.ixnevel.corelib.core.network.service.task.entity.XSPhoneScoreEntity;

import java.util.List;

/**
 * The speaking screen driven by InteractiveSpeakPresenter. Play and record types: 0 the reference
 * audio, 1 the user's recording.
 */
public interface SpeakView extends IUIOption {
    /**
     * @param state 0 a fresh start, 2 resumed after saved answers
     */
    void onDataReady(int state);

    void showWord(int position, int total, String text, String meaning);

    void stopPlay(int type);

    void startPlay(long durationMs, int type);

    void showMessage(String msg);

    void showDownloading();

    void hideDownloading();

    void showStorageNotEnough();

    void showRecording(String text);

    void showEvaluating();

    void showNext(boolean auto);

    void onAnswerLoaded(AnswerRecord record);

    /**
     * @param level  grade band of the score (ResultParser.getScoreLevel)
     * @param phones phone scores of a word, or null
     */
    void showResult(String score, int level, List<XSPhoneScoreEntity> phones, CharSequence text, String sense);

    void onEvaluateEnd();

    void onPlayComplete(int type);

    void showDuration(long localMs, long estimatedMs);
}
