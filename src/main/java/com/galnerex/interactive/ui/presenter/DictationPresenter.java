/*
 * Runs a dictation over the "content" array of a PieceTaskEntity. initData parses the words and
 * any saved answers and picks the index to resume at; loadQuestion, playAudio and onTipClick act
 * on the word at that index, and saveAnswer posts the typed answer. A successful save moves index
 * to the next word, while the save of the last word instead submits the category and gives the
 * view an AnswerRecord built from the answers map. words, index and answers are shared by all of
 * these, so initData must run before the rest, and attach must run before playAudio because it
 * sets recorder.
 */
package com.galnerex.interactive.ui.presenter;

import android.os.Parcelable;
import android.text.TextUtils;

import com.galnerex.common.entity.AnswerRecord;
import com.galnerex.common.entity.PieceTaskEntity;
import com.galnerex.interactive.R;
import com.galnerex.interactive.request.RequestParams;
import com.galnerex.interactive.ui.util.ResultParser;
import com.galnerex.interactive.ui.view.DictationView;
import com.ixnevel.corelib.core.AudioStateCallback;
import com.ixnevel.corelib.core.IJKAudioRecorder;
import com.ixnevel.corelib.core.base.XSCommonPresenter;
import com.ixnevel.corelib.core.base.uioption.IUIOption;
import com.ixnevel.corelib.core.network.Api;
import com.ixnevel.corelib.core.network.observer.XSObserver;
import com.ixnevel.corelib.core.network.service.task.entity.XSSubmitResEntity;
import com.ixnevel.corelib.entity.BaseEntity;
import com.ixnevel.corelib.utils.DialogUtils;
import com.ixnevel.corelib.utils.FileUtil;
import com.ixnevel.corelib.utils.XSResourceUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Dictation of a word list: each word's audio is played, the typed answer is saved (score 100 when
 * it is the word, 0 otherwise, also when empty), and after the last one the category is submitted.
 */
public class DictationPresenter extends XSCommonPresenter<DictationView> {
    private PieceTaskEntity task;
    /**
     * Stays empty when initData gets no parsable content; word() then returns null and the public
     * methods return early.
     */
    private JSONArray words = new JSONArray();
    /** Saved answers by word id, in the order they were given. */
    private final Map<String, JSONObject> answers = new LinkedHashMap<>();
    /**
     * Position in words of the word on screen; only a successful save in saveAnswer advances it.
     */
    private int index;
    /**
     * Lets loadQuestion start the countdown on its first call only, not on every later word.
     */
    private boolean started;
    private IJKAudioRecorder recorder;

    public void initData(Parcelable data) {
        if (!(data instanceof PieceTaskEntity)) return;
        task = (PieceTaskEntity) data;
        try {
            // A null task.content throws NullPointerException inside JSONObject, and bad JSON
            // throws JSONException; both leave words empty.
            words = new JSONObject(task.content).getJSONArray("content");
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }
        // answerMap returns an empty map for null or malformed answers, so a fresh task starts
        // with none.
        answers.putAll(ResultParser.answerMap(task.answers));
        // Example: five words with the first three answered resumes at index 3; when all five are
        // answered getResumeIndex returns 4, so the last word is shown again.
        index = answers.isEmpty() ? 0 : ResultParser.getResumeIndex(task.content, task.answers);
    }

    private JSONObject word() {
        return words.optJSONObject(index);
    }

    public void loadQuestion() {
        if (!isAttached() || word() == null) return;
        mUIOption.showProgress(index + 1, words.length(), index == words.length() - 1);
        mUIOption.setTipText(XSResourceUtil.getString(R.string.txt_int_dictation_tip), false);
        if (!started) {
            started = true;
            // Passes 0 on a fresh start and 1 when saved answers were loaded.
            mUIOption.startCountDown(answers.isEmpty() ? 0 : 1);
        }
    }

    public void playAudio() {
        if (!isAttached() || word() == null) return;
        // Only the already downloaded local copy is played; nothing is fetched here, so a missing
        // file just shows a toast.
        String path = FileUtil.getFileUrl(word().optString("soundEngUrl"));
        if (FileUtil.fileIsExists(path)) {
            recorder.onPlay(true, path);
            mUIOption.setPlayProgress(FileUtil.getDuration(path));
        } else {
            mUIOption.showToast(XSResourceUtil.getString(R.string.txt_no_audio));
        }
    }

    /** The tip shows the word's meaning, or again the hint to tap for it. */
    public void onTipClick(String tipText) {
        if (!isAttached() || word() == null) return;
        String meaning = word().optString("sense1");
        // Example: with meaning "apple (fruit)", a tip already showing that text turns back into
        // the hint, and any other tip text becomes the meaning.
        boolean shown = TextUtils.equals(tipText, meaning);
        mUIOption.setTipText(shown ? XSResourceUtil.getString(R.string.txt_int_dictation_tip) : meaning, false);
    }

    public void saveAnswer(String answer) {
        JSONObject word = word();
        if (word == null) return;
        String id = word.optString("id");
        // The score comes from comparing the answer with the word's "astring" inside sendAnswer;
        // true is passed as isClickNext.
        sendAnswer(task.resultId, task.category, id, answer, word.optString("astring"), true)
                .subscribe(new XSObserver<JSONObject>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(JSONObject saved) {
                        // Keyed by word id, so re-saving a word replaces its earlier answer while
                        // LinkedHashMap keeps the position of its first save.
                        answers.put(id, saved);
                        // Example: with 10 words, a save at index 8 moves to 9; a save at index 9
                        // submits the category and leaves index at 9.
                        if (index < words.length() - 1) {
                            index++;
                            if (isAttached()) mUIOption.onAnswerSaved();
                        } else {
                            submitCategory();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // index is unchanged after a failure, so the next saveAnswer resends the
                        // same word.
                        showSaveFailed();
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Saves a typed answer of a word of the category, scored as below; emits the answer as sent
     * once the server has taken it, on the main thread.
     */
    public static Observable<JSONObject> sendAnswer(String resultId, int category, String id, String answer,
            String word, boolean isClickNext) {
        Map<String, Object> params = RequestParams.buildResultCategoryParams(resultId, String.valueOf(category));
        // The score is computed on the device; the empty string and the final false are passed
        // through unchanged to putQuestionAnswer.
        RequestParams.putQuestionAnswer(params, id, String.valueOf(score(answer, word)), "", answer, isClickNext, false);
        // The server reply is dropped: map emits the entry putQuestionAnswer stored in params
        // under "question_and_answer[id]", and the cast requires that entry to be a JSONObject.
        return Api.instance().getTaskService().submitWorkByXTBC(params)
                .map(reply -> (JSONObject) params.get("question_and_answer[" + id + "]"))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /** 100 for the word itself (case and outer spaces aside), otherwise 0. */
    public static int score(String answer, String word) {
        // Example: answer "  Apple " for word "apple" scores 100; a null or empty answer scores 0
        // without reaching the comparison.
        return !TextUtils.isEmpty(answer) && answer.trim().equalsIgnoreCase(word.trim()) ? 100 : 0;
    }

    private void submitCategory() {
        Map<String, Object> params = RequestParams.buildResultIdParams(task.resultId);
        RequestParams.putCategory(params, String.valueOf(task.category));
        Api.instance().getTaskService().submitCategoryTask(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new XSObserver<BaseEntity<XSSubmitResEntity>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(BaseEntity<XSSubmitResEntity> entity) {
                        // The record carries the answers as a JSON array of JSON strings, the form
                        // ResultParser.answerMap reads back.
                        AnswerRecord record = new AnswerRecord();
                        record.resultId = task.resultId;
                        record.category = task.category;
                        record.content = task.content;
                        JSONArray array = new JSONArray();
                        // Iteration follows the order in which each word was first saved.
                        for (JSONObject a : answers.values()) {
                            array.put(a.toString());
                        }
                        record.answersJson = array.toString();
                        // The record is handed on only while a view is attached; otherwise the
                        // submitted result is not shown.
                        if (isAttached()) mUIOption.onResultSaved(record);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        showSaveFailed();
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    private void showSaveFailed() {
        // Both save paths end here, so the loading dialog is closed on any failure and the failure
        // text goes into the tip.
        DialogUtils.closeLoadingDialog();
        if (isAttached()) {
            mUIOption.setTipText(XSResourceUtil.getString(R.string.txt_save_failed), true);
        }
    }

    @Override
    public void attach(IUIOption iuiOption) {
        super.attach(iuiOption);
        // recorder is the shared IJKAudioRecorder instance; playAudio uses it, and its callbacks
        // here reset the play progress when playback ends or fails.
        recorder = IJKAudioRecorder.getInstance();
        recorder.regist(new AudioStateCallback() {
            @Override
            public void audioPlayComplete() {
                if (isAttached()) mUIOption.resetPlayProgress();
            }

            @Override
            public void audioPlayError() {
                if (isAttached()) mUIOption.resetPlayProgress();
            }

            @Override
            public void audioUrlDuration(long l) {
            }
        });
    }

    @Override
    public void deAttach() {
        super.deAttach();
        // Calls onPlay with false, the opposite flag to playAudio's call, before unregistering the
        // callbacks set in attach.
        recorder.onPlay(false, "");
        recorder.unregist();
    }
}
