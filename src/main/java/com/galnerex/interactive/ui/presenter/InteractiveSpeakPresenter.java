/*
 * Runs a speaking exercise. It parses a task's JSON content into a list of items and shows them
 * one at a time. It records the learner reading each item through the sound engine and turns the
 * evaluation JSON into a score and per-phone scores. Each answer is submitted, and after the last
 * item the saved answers are fetched for the view. The fields index, answered, submitting,
 * pendingAdvance and autoNext coordinate these steps. attach must run before recording or
 * playback, because it creates the recorder and engine, and evaluation results reach the view on
 * the main thread through ResultDispatchAction.
 */
package com.galnerex.interactive.ui.presenter;

import android.os.Parcelable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.ixnevel.corelib.core.AudioStateCallback;
import com.ixnevel.corelib.core.DownLoadManagerNew;
import com.ixnevel.corelib.core.IJKAudioRecorder;
import com.ixnevel.corelib.core.PhoneUtils;
import com.ixnevel.corelib.core.analytics.AnalyticsEventAgent;
import com.ixnevel.corelib.core.base.XSCommonPresenter;
import com.ixnevel.corelib.core.base.uioption.IUIOption;
import com.ixnevel.corelib.core.evaluation.XSSoundEngineHelper;
import com.ixnevel.corelib.core.network.Api;
import com.ixnevel.corelib.core.network.observer.XSObserver;
import com.ixnevel.corelib.core.network.service.task.entity.XSPhoneScoreEntity;
import com.ixnevel.corelib.core.network.service.task.entity.XSUnFinishWordEntity;
import com.ixnevel.corelib.entity.BaseEntity;
import com.ixnevel.corelib.entity.FileDownloadEntity;
import com.ixnevel.corelib.utils.FileUtil;
import com.ixnevel.corelib.utils.UIThreadUtil;
import com.ixnevel.corelib.utils.XSResourceUtil;

import com.example.ui.util.CollectionUtil;
import com.galnerex.common.config.AppConfig2;
import com.galnerex.common.entity.AnswerRecord;
import com.galnerex.common.entity.PieceTaskEntity;
import com.galnerex.interactive.R;
import com.galnerex.interactive.ui.util.ResultParser;
import com.galnerex.interactive.ui.view.SpeakView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InteractiveSpeakPresenter extends XSCommonPresenter<SpeakView>
        implements AudioStateCallback, XSSoundEngineHelper.XSSoundCallBack {

    /**
     * 0 selects word mode and any other value sentence mode; it picks the engine's evaluation type
     * in toggleRecord and the result layout in dispatchResult.
     */
    private int mode;

    /**
     * Shared player instance obtained and registered in attach; onPlay(false, "") stops playback
     * and onPlay(true, path) plays a file.
     */
    private IJKAudioRecorder recorder;
    /**
     * jsongo解析结果
     */
    private JSONObject lastResult;

    /**
     * Assigned only when the bound parcel is a PieceTaskEntity; supplies content, answers,
     * resultId and category to parsing, submitting and answer loading.
     */
    private PieceTaskEntity taskData;

    /**
     * 得分
     */
    int score;

    private long startTime;
    /**
     * Directory handed to the sound engine when recording starts.
     */
    private String cacheDir;
    /**
     * Destination directory handed to each download task.
     */
    private String remoteDir;
    private XSSoundEngineHelper soundEngine;

    /**
     * 录音路径
     */
    private String recordPath;

    /**
     * Created in bindData, which is why cancelAllDownloads checks it for null before use.
     */
    private DownLoadManagerNew downloader;

    /**
     * 小题列表
     */
    List<XSUnFinishWordEntity> words;

    /**
     * Last raw engine result; playRemoteAudio reads its audioUrl, so remote playback does nothing
     * until an evaluation has arrived.
     */
    private JSONObject contentJson = null;

    /**
     * 当前显示第几题
     */
    int index = 0;

    /**
     * Id of the shown item as text; submitWork returns without sending while it is empty.
     */
    private String currentWordId;

    public boolean isWordMode() {
        return mode == 0;
    }

    /**
     * word 0 sentence 1
     */
    public void bindData(Parcelable parcelable, int mode) {
        this.mode = mode;
        cacheDir = AppConfig2.getCacheDir();
        remoteDir = AppConfig2.getRemoteDir();
        // Each bind replaces the downloader, so callbacks registered on an earlier one no longer
        // apply.
        downloader = new DownLoadManagerNew(null);

        if (parcelable instanceof PieceTaskEntity) {
            taskData = (PieceTaskEntity) parcelable;
        }
        // A fresh list on every bind keeps a second bind from appending items to the first one's
        // list.
        words = new ArrayList<>();
        parseContent();
        int state = 0;
        // Empty or "[]" answers mean a fresh start at item 0 with state 0; otherwise the resume
        // index comes from content and answers, and state 2 is reported. pendingAdvance is set on
        // both paths, so the first finished reference playback starts recording.
        if (TextUtils.isEmpty(taskData.answers) || TextUtils.equals("[]", taskData.answers)) {
            index = 0;
            pendingAdvance = true; // 等同于答完一题
        } else if (taskData != null) {
            index = ResultParser.getResumeIndex(taskData.content, taskData.answers);
            pendingAdvance = true; // 等同于答完一题
            state = 2;
        }
        if (isAttached()) {
            mUIOption.onDataReady(state);
        }
    }

    /**
     * Expects an object with a "content" array; each object entry becomes an item through Gson and
     * non-object entries are skipped. For example, three objects and one number yield three items.
     * Malformed JSON is only logged and keeps whatever items were added before the failure.
     */
    private void parseContent() {
        if (TextUtils.isEmpty(taskData.content)) {
            showMessage("小题数据未传递过来");
            return;
        }
        try {
            JSONObject object = new JSONObject(taskData.content);
            JSONArray content = object.getJSONArray("content");
            for (int i = 0; i < content.length(); i++) {
                JSONObject optJSONObject = content.optJSONObject(i);
                if (optJSONObject != null) {
                    String json = optJSONObject.toString();
                    XSUnFinishWordEntity xsUnFinishWordEntity = new Gson().fromJson(json, XSUnFinishWordEntity.class);
                    words.add(xsUnFinishWordEntity);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Precondition: index must lie within words. Resets answered, score and lastResult so the next
     * submit cannot reuse the previous item's evaluation.
     */
    public void showCurrentWord() {
        startTime = System.currentTimeMillis();
        XSUnFinishWordEntity xsUnFinishWordEntity = words.get(index);
        currentWordId = String.valueOf(words.get(index).id);
        answered = false;
        score = 0;
        lastResult = null;
        if (isAttached()) {
            mUIOption.showWord(index + 1, words.size(), xsUnFinishWordEntity.astring, xsUnFinishWordEntity.sense1);
        }
    }

    /**
     * @param type :: 0 播放本地的参考音频  1 播放录音
     */
    public void playAudio(int type, boolean isPlaying) {
        // A playing clip is stopped and the view told which type stopped; otherwise playback of
        // that type starts.
        if (isPlaying) {
            if (isAttached()) {
                mUIOption.stopPlay(type);
            }
            recorder.onPlay(false, "");
        } else {
            playAnswerAudio(type);
        }
    }

    /**
     * 取消录音
     */
    public void cancelRecord() {
        soundEngine.cancelRecord();
    }

    /**
     * Remembers the last requested type so completion and download callbacks report the right one
     * to the view.
     */
    private int playType = 0;

    /**
     * 播放答案音频
     */
    private void playAnswerAudio(int type) {
        playType = type;
        String soundEngineResultPath = "";
        if (type == 0) {
            soundEngineResultPath = getLocalAnswerPath();
        } else if (type == 1) {
            soundEngineResultPath = recordPath;
        }
        // A missing reference file shows the no-audio message, while a missing recording falls
        // back to the remotely stored copy.
        if (FileUtil.fileIsExists(soundEngineResultPath)) {
            recorder.onPlay(true, soundEngineResultPath);
            long duration = FileUtil.getDuration(soundEngineResultPath);
            if (isAttached()) {
                mUIOption.startPlay(duration, type);
            }
        } else {
            if (type == 1) {
                playRemoteAudio();
            } else {
                String message = XSResourceUtil.getString(R.string.txt_no_audio);
                showMessage(message);
            }
        }
    }

    private void showMessage(String content) {
        if (isAttached()) {
            mUIOption.showMessage(content);
        }
    }

    /**
     * 播放远端下载的音频
     */
    private void playRemoteAudio() {
        // The file name is the last result's audioUrl plus ".mp3", e.g. "abc" becomes "abc.mp3". A
        // cached copy under that name plays at once; otherwise it is downloaded. A result without
        // audioUrl shows the no-audio message.
        try {
            if (contentJson != null) {
                String audioUrl = contentJson.getString("audioUrl");
                String audioFile = audioUrl + ".mp3";
                String localPath = FileUtil.getFileUrl(audioFile);
                if (FileUtil.fileIsExists(localPath)) {
                    recorder.onPlay(true, localPath);
                    long duration = FileUtil.getDuration(localPath);
                    if (isAttached()) {
                        mUIOption.startPlay(duration, playType);
                    }
                } else {
                    downloadAudio(audioFile);
                }
            }
        } catch (JSONException e) {
            String message = XSResourceUtil.getString(R.string.txt_no_audio);
            showMessage(message);
        }
    }

    /**
     * 下载音频文件
     */
    private void downloadAudio(final String path) {
        // Nothing is downloaded without enough storage; the view is told instead.
        if (FileUtil.hasEnoughStorageSpace()) {
            if (isAttached()) {
                mUIOption.showDownloading();
            }
            FileDownloadEntity entity = new FileDownloadEntity();
            entity.setFileDownloadInfo("SSound", path, remoteDir);
            // Registering the callback replaces any earlier one on this downloader, so only the
            // latest request is answered.
            downloader.setDownloadCallBack(new DownLoadManagerNew.OnDownLoadCallback() {
                @Override
                public void downloadFilesFailed(int code, String errorLog, FileDownloadEntity entity) {
                    // Drops the downloadCompleted that follows, so the missing file is not played.
                    cancelAllDownloads();
                    if (isAttached()) {
                        mUIOption.hideDownloading();
                    }
                    showMessage(XSResourceUtil.getString(R.string.txt_no_audio));
                }

                @Override
                public void downloadCompleted(ArrayList<FileDownloadEntity> downloadList) {
                    // Plays from FileUtil.getFileUrl(path), the same location playRemoteAudio
                    // checks, so a later request for this audio skips the download. Nothing plays
                    // if the view detached meanwhile.
                    if (isAttached()) {
                        mUIOption.hideDownloading();
                        final String fileUrl = FileUtil.getFileUrl(path);
                        recorder.onPlay(true, fileUrl);
                        long duration = FileUtil.getDuration(fileUrl);
                        if (isAttached()) {
                            mUIOption.startPlay(duration, playType);
                        }
                    }
                }

                @Override
                public void downloadFilesSuccess(FileDownloadEntity finishedFile) {
                }
            });
            downloader.startDownloadTask(entity);
        } else {
            if (isAttached()) {
                mUIOption.showStorageNotEnough();
            }
        }
    }

    /**
     * 取消所有下载任务
     */
    public void cancelAllDownloads() {
        if (downloader != null) {
            downloader.cleanAllTask();
        }
    }

    /**
     * Takes the last '/'-separated segment of the item's soundEngUrl and resolves it in the
     * interactive cache, e.g. "x/y/apple.mp3" gives the cached "apple.mp3". An out-of-range index
     * returns an empty path.
     */
    private String getLocalAnswerPath() {
        String url = "";
        if (CollectionUtil.isValidIndex(words, index)) {
            XSUnFinishWordEntity entity = words.get(index);
            String[] stringPath = entity.soundEngUrl.split("\\/");
            int len = stringPath.length;
            url = FileUtil.getInteractiveCachePath(stringPath[len - 1]);
        }
        return url;
    }

    /**
     * Set at bind and when moving to another item; audioPlayComplete consumes it after reference
     * playback to start recording automatically, once.
     */
    private boolean pendingAdvance = false;
    /**
     * True after a successful submit for the shown item and cleared by showCurrentWord or a failed
     * submit; onNextClicked advances only when it is true.
     */
    private boolean answered = false;
    /**
     * True while a submit request is in flight, during which onNextClicked does nothing.
     */
    private boolean submitting = false;

    /**
     * Decides whether a successful submit moves to the next item; onNextClicked always turns it
     * on.
     */
    private boolean autoNext = false;

    public void setAutoNext(boolean autoNext) {
        this.autoNext = autoNext;
    }

    /**
     * start :isRecording   录音状态
     */
    public void toggleRecord(boolean isRecording) {
        // When recording, the call stops it and starts evaluation. When idle, it stops any
        // playback and records the current item's text; an out-of-range index records nothing.
        if (isRecording) {
            stopRecording();
        } else {
            recorder.onPlay(false, "");
            if (CollectionUtil.isValidIndex(words, index)) {
                XSUnFinishWordEntity entity = words.get(index);
                String content = entity.astring;
                if (isAttached()) {
                    mUIOption.showRecording(content);
                }
                String evalType = !isWordMode() ? "en.sent.score" : "en.word.score";
                soundEngine.startRecord(content, evalType, cacheDir);
            }
        }
    }

    /***
     * 停止录音 开始测评
     */
    public void stopRecording() {
        // The recording's path is derived from the engine token after stopping, so type-1 playback
        // plays this take.
        mUIOption.showEvaluating();
        soundEngine.stopRecord();
        recordPath = FileUtil.getRecordPath(soundEngine.getTokenId());
    }

    /**
     * An answered item advances. Moving past the last item loads the saved answers; for example,
     * with 5 items index becomes 5 and 5 + 1 > 5. An unanswered item is submitted instead, and
     * handleResult advances because autoNext is now on.
     */
    public void onNextClicked() {
        setAutoNext(true);
        if (submitting) {
            return;
        }
        if (answered) {
            pendingAdvance = true;
            index++;
            if (index + 1 > words.size()) {
                AnswerRecord record = new AnswerRecord();
                record.resultId = taskData.resultId;
                record.category = taskData.category;
                record.content = taskData.content;
                loadAnswer(record);
            } else {
                if (isAttached()) {
                    mUIOption.showNext(true);
                }
            }
        } else {
            submitWork();
        }
    }

    /**
     * Sends result_id and category plus a key "question_and_answer[<id>]", e.g.
     * "question_and_answer[42]". Its value holds content_id, score, the raw engine result as
     * quality and an empty result.
     */
    public void submitWork() {
        if (TextUtils.isEmpty(currentWordId)) {
            return;
        }
        AnalyticsEventAgent.getInstance().EventTaskSync();
        HashMap data = new HashMap<>();
        data.put("result_id", taskData.resultId);
        data.put("category", taskData.category);
        JSONObject params = new JSONObject();
        try {
            params.put("content_id", currentWordId);
            params.put("score", score);
            params.put("quality", lastResult);
            params.put("result", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        data.put("question_and_answer[" + currentWordId + "]", params);
        // Stays true until the response or error arrives, which blocks repeated next clicks.
        submitting = true;
        Api.instance().getTaskService().submitWorkByXTBC(data)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new XSObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Object t) {
                        BaseEntity<List<String>> entity = (BaseEntity<List<String>>) t;
                        handleResult(entity);
                    }

                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        Log.e("dev", "false-------------------------");
                        answered = false;
                        submitting = false;
                        if (autoNext) {
                            super.onError(throwable);
                            showMessage("");
                        }
                    }

                    // Reads the item at index before any advance. With autoNext, index moves on;
                    // for example, 3 items at index 2 becomes 3, and since 3 + 1 > 3 the saved
                    // answers load. Without autoNext, index stays and the view gets
                    // showNext(false).
                    public void handleResult(BaseEntity<List<String>> entity) {

                        Log.e("dev", "true-------------------------" + words.get(index).astring);

                        if (autoNext) {
                            pendingAdvance = true;
                            index++;
                        }

                        answered = true;
                        submitting = false;
                        if (index + 1 > words.size()) {
                            if (autoNext) {
                                AnswerRecord record = new AnswerRecord();
                                record.resultId = taskData.resultId;
                                record.category = taskData.category;
                                record.content = taskData.content;
                                loadAnswer(record);
                            }
                        } else {
                            if (isAttached()) {
                                mUIOption.showNext(autoNext);
                            }
                        }
                    }
                });
    }

    /**
     * The caller fills resultId, category and content; this adds the parsed answers JSON from the
     * reply and hands the record to the view.
     */
    private void loadAnswer(AnswerRecord record) {
        answerCache(taskData.resultId, taskData.category)
                .subscribe(new XSObserver() {
                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Object o) {
                        String result = (String) o;
                        handleAnswer(result);
                    }

                    public void handleAnswer(String result) {
                        String answers = ResultParser.parseAnswers(result);
                        record.answersJson = answers;
                        if (isAttached()) {
                            mUIOption.onAnswerLoaded(record);
                        }
                    }
                });
    }

    /** The saved answers of a category of a homework: the reply's body, on the main thread. */
    public static Observable<String> answerCache(String resultId, int category) {
        HashMap<String, String> params = new HashMap<>();
        params.put("category", String.valueOf(category));
        params.put("result_id", resultId);
        return Api.instance().getTaskService().getJobAnswerCache(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public void onError(int code, String desc) {

    }

    @Override
    public void onResult(JSONObject result) {
        this.lastResult = result;
        this.contentJson = result;
        List<XSPhoneScoreEntity> phoneScoreEntitys = new ArrayList<>();
        try {
            // A result without "result" is stored but never displayed.
            if (result.has("result")) {
                JSONObject resultJson = result.getJSONObject("result");
                if (resultJson.has("overall")) {
                    score = resultJson.getInt("overall");
                }
                // 解析音素
                JSONArray details = resultJson.getJSONArray("details");
                JSONObject childResult = details.getJSONObject(0);
                JSONObject mapJSONObject = PhoneUtils.getMapJSONObject();
                if (childResult.has("phone")) {
                    JSONArray phoneArray = childResult.getJSONArray("phone");
                    for (int i = 0; i < phoneArray.length(); i++) {
                        JSONObject phoneJson = phoneArray.getJSONObject(i);
                        String phoneChar = phoneJson.getString("char");
                        //通过char字段拿到mapJSONObject里对应的key值
                        String key = mapJSONObject.optString(phoneChar, null);
                        //如果key为null,则key=char本身
                        if (key == null) {
                            key = phoneChar;
                        }
                        double phoneScore = phoneJson.getDouble("score");
                        XSPhoneScoreEntity phoneScoreEntity = new XSPhoneScoreEntity();
                        phoneScoreEntity.achar = key;
                        phoneScoreEntity.score = phoneScore;
                        phoneScoreEntitys.add(phoneScoreEntity);// 存入对象列表
                    }
                }
                // Display is routed through the main thread because the view is updated there.
                UIThreadUtil.ensureRunOnMainThread(ResultDispatchAction.create(this, result));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 在主线程中把测评结果显示到界面
     */
    void dispatchResult(JSONObject result) {
        // Word mode shows plain text and, when ResultParser allows it, a detail view; sentence
        // mode shows a styled span and no detail. The current item's sense is shown in both.
        if (isAttached()) {
            String content = ResultParser.getResultText(result);
            mUIOption.showResult(String.valueOf(score),
                    ResultParser.getScoreLevel(score),
                    (isWordMode()
                            && ResultParser.canShowDetail(content))
                            ? ResultParser.buildDetail(result) : null,
                    isWordMode() ? new SpannableString(content) : ResultParser.buildSpannable(result),
                    words.get(index).sense);
        }
    }

    @Override
    public void onUpdateVolume(int volume) {
    }

    @Override
    public void onEnd(com.engine.EvalResult result) {
        if (isAttached()) {
            mUIOption.onEvaluateEnd();
        }
    }

    @Override
    public void onRecordStop() {
    }

    @Override
    public void onRecordingBuffer(byte[] buffer, int length) {
    }

    @Override
    public void onStartRecord() {
    }

    @Override
    public void audioUrlDuration(long duration) {
    }

    /**
     * 音频播放完成
     */
    @Override
    public void audioPlayComplete() {
        // Only reference playback (type 0) with pendingAdvance set starts recording, and clearing
        // the flag keeps a replay from recording again.
        if (isAttached()) {
            mUIOption.onPlayComplete(playType);
        }

        if (playType == 0) {
            if (pendingAdvance) {
                this.toggleRecord(false);
                pendingAdvance = false;
            }
        }
    }

    @Override
    public void audioPlayError() {
        String message = "播放音频出错";
        showMessage(message);
    }

    @Override
    public void attach(IUIOption iuiOption) {
        super.attach(iuiOption);
        recorder = IJKAudioRecorder.getInstance();
        recorder.regist(this);
        soundEngine = XSSoundEngineHelper.newInstance();
        soundEngine.setSoundCallBack(this);
    }

    @Override
    public void deAttach() {
        // Releases the engine, stops playback and cancels downloads so no callback reaches a
        // detached view.
        super.deAttach();
        soundEngine.deleteEngine();

        recorder.onPlay(false, "");
        cancelAllDownloads();
    }

    /**
     * 更新时间
     */
    public void refreshDuration() {
        // Reports the cached reference clip's duration next to an estimate computed from the
        // item's text; index must be within words.
        String localPath = getLocalAnswerPath();
        long localTime = FileUtil.getDuration(localPath);
        XSUnFinishWordEntity entity = words.get(index);
        String astring = entity.astring;
        long remoteTime = ResultParser.estimateDuration(astring);
        if (isAttached()) {
            mUIOption.showDuration(localTime, remoteTime);
        }
    }
}
