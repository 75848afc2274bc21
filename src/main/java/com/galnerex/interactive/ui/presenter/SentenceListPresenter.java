/*
 * Drives a list of sentence items: playing reference or recorded audio, recording through the
 * sound engine, tracking one selected item and submitting scores. Audio is downloaded to the cache
 * first when no local copy exists. load tags each item with this presenter and its index, shows
 * the list and sends an initial submission without showing a result. submit either calls submitAll
 * with result display or calls submitWithScore. submitWithScore chains a category submission and,
 * when the server reports everything complete, a final submitAllTasks call before showing the
 * result. The recorder and sound engine are obtained with the presenter and released in onDestroy.
 */
package com.galnerex.interactive.ui.presenter;

import android.text.TextUtils;

import com.ixnevel.corelib.core.AudioStateCallback;
import com.ixnevel.corelib.core.DownLoadManagerNew;
import com.ixnevel.corelib.core.IJKAudioRecorder;
import com.ixnevel.corelib.core.analytics.AnalyticsEventAgent;
import com.ixnevel.corelib.core.base.XSCommonPresenter;
import com.ixnevel.corelib.core.evaluation.EvalEntity;
import com.ixnevel.corelib.core.evaluation.XSSoundEngineHelper;
import com.ixnevel.corelib.core.network.Api;
import com.ixnevel.corelib.core.network.observer.XSObserver;
import com.ixnevel.corelib.core.network.service.task.entity.XSSubmitResEntity;
import com.ixnevel.corelib.entity.BaseEntity;
import com.ixnevel.corelib.entity.FileDownloadEntity;
import com.ixnevel.corelib.utils.FileUtil;
import com.ixnevel.corelib.utils.LogUtils;
import com.galnerex.common.config.AppConfig2;
import com.galnerex.interactive.request.RequestParams;
import com.galnerex.interactive.ui.view.SentenceListView;
import com.galnerex.interactive.ui.items.sentence.SentenceItem;
import com.example.ui.util.CollectionUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 句子题目列表 presenter
 */
public class SentenceListPresenter extends XSCommonPresenter<SentenceListView> {

    /**
     * Set by load; its order defines each item's index and which answer counts as the last one.
     */
    private List<SentenceItem> sentences;
    private String resultId;
    private String category;
    /**
     * Only stored and returned; nothing in this class acts on it.
     */
    private boolean autoPlay;
    /**
     * Sent with every answer, and chooses the path submit takes.
     */
    private boolean sequential;
    /**
     * At most one item is tracked as selected; selectItem clears the previous one.
     */
    private SentenceItem selectedItem;
    private final IJKAudioRecorder recorder = IJKAudioRecorder.getInstance();
    private final XSSoundEngineHelper soundEngine = XSSoundEngineHelper.newInstance();
    private final String fileDir = AppConfig2.getAudioCacheDir();
    /**
     * One download manager is shared; each playAudioUrl call that downloads sets a new callback on
     * it.
     */
    private final DownLoadManagerNew manager = new DownLoadManagerNew(null);
    /**
     * Mirrors the last select argument given to selectItem; isRecording returns it.
     */
    private boolean selected;
    /**
     * Becomes true after a successful submitAll response and is never reset in this class.
     */
    private boolean submitted;

    public String getResultId() {
        return resultId;
    }

    /**
     * @param sentences 句子
     * @param resultId  结果id
     * @param category  类别
     */
    public void load(List<SentenceItem> sentences, String resultId, String category,
            boolean sequence) {
        // A null list leaves the presenter unchanged, including sentences, which the other methods
        // read.
        if (sentences == null) return;
        int index = 0;
        for (SentenceItem item : sentences) {
            item.presenter = this;
            // Indexes run from 0 in list order.
            item.index = index++;
        }
        this.sentences = sentences;
        // A null or empty result id or category is stored as "", so later requests and the result
        // view get a non-null string.
        this.resultId = TextUtils.isEmpty(resultId) ? "" : resultId;
        this.category = TextUtils.isEmpty(category) ? "" : category;
        this.sequential = sequence;
        showSentences(sentences);
        // Sends all current scores at once without showing a result, and flags the last sentence's
        // answer as over.
        submitAll(false);
    }

    private void showSentences(List<SentenceItem> models) {
        if (isAttached()) {
            mUIOption.setSentences(models);
        }
    }

    /**
     * indexOf gives -1 for an item that is not in the list, and that value is passed on unchanged.
     */
    public void updateItemState(SentenceItem item, boolean playing) {
        if (isAttached()) {
            int index = sentences.indexOf(item);
            mUIOption.setItemSelected(index, playing);
        }
    }

    public void refreshItem(SentenceItem item) {
        if (isAttached()) {
            int position = sentences.indexOf(item);
            mUIOption.refreshItem(position);
        }
    }

    /**
     * Prefers the cached file at localPath; otherwise playAudioUrl plays the remote file,
     * downloading it if needed.
     */
    public void playSentence(SentenceItem sentenceItem, AudioStateCallback callback) {
        String localPath = sentenceItem.localPath;
        if (FileUtil.isExisted(localPath)) {
            playLocalAudio(callback, localPath);
        } else {
            playAudioUrl(callback, sentenceItem.remoteUrl);
        }
    }

    /**
     * Looks for a cached copy first, and downloads the file only when none exists. After a
     * successful download it calls itself again with the same url, which checks the cache again
     * before trying another download.
     */
    private void playAudioUrl(final AudioStateCallback callback, final String url) {
        // An empty url fails at once through the callback, and nothing is downloaded.
        if (TextUtils.isEmpty(url)) {
            callback.audioPlayError();
            return;
        }
        String localFile = FileUtil.getAudioPath(url);
        boolean mp3 = false;
        // A url not ending in .mp3 gets ".mp3" added to both the cache path and the download name;
        // ".../clip.wav" is saved as "clip.wav.mp3".
        if (url.endsWith(".mp3")) {
            mp3 = true;
        } else {
            localFile = localFile + ".mp3";
        }
        if (FileUtil.isExisted(localFile)) {
            playLocalAudio(callback, localFile);
        } else {
            // The view sees onDownloadStart, followed by onDownloadDone or onDownloadFailed.
            showDownloadStart();
            // download
            FileDownloadEntity entity = new FileDownloadEntity();
            String[] split = url.split("/");
            String fileName = split[split.length - 1] + (mp3 ? "" : ".mp3");
            if (TextUtils.isEmpty(fileName)) {
                entity.setFileDownloadInfo("-AC32DS43_00101", url, fileDir);
            } else {
                entity.setFileDownloadInfo("-AC32DS43_00101", url, fileDir, "mp3", fileName);
            }
            manager.setDownloadCallBack(new DownLoadManagerNew.OnDownLoadCallback() {
                @Override public void downloadFilesFailed(int i, String s,
                        FileDownloadEntity fileDownloadEntity) {
                    showDownloadFailed();
                    // A failed download is reported both to the view and to the playback callback.
                    callback.audioPlayError();
                }

                @Override public void downloadFilesSuccess(FileDownloadEntity fileDownloadEntity) {
                    showDownloadDone();
                    playAudioUrl(callback, url);
                }

                @Override
                public void downloadCompleted(ArrayList<FileDownloadEntity> arrayList) {
                }
            });
            manager.startDownloadTask(entity);
        }
    }

    private void showDownloadDone() {
        if (isAttached()) {
            mUIOption.onDownloadDone();
        }
    }

    private void showDownloadFailed() {
        if (isAttached()) {
            mUIOption.onDownloadFailed();
        }
    }

    private void showDownloadStart() {
        if (isAttached()) {
            mUIOption.onDownloadStart();
        }
    }

    /**
     * 播放本地音频
     *
     * @param callback 播放回调
     * @param localFile 本地路径
     */
    private void playLocalAudio(AudioStateCallback callback, String localFile) {
        // Any current playback is paused so that only one file plays; the callback is registered
        // after onPlay has started.
        if (recorder.isPlaying()) {
            recorder.pausePlaying();
        }
        recorder.onPlay(true, localFile);
        recorder.regist(callback);
    }

    /**
     * Tries the local recording first and then recordUrl, downloading it if needed. It reports an
     * error when neither exists.
     */
    public void playRecordedAudio(SentenceItem sentenceItem, AudioStateCallback callback) {
        String path = sentenceItem.recordPath;// 播放本地录音
        if (FileUtil.isExisted(path)) {
            playLocalAudio(callback, path);
        } else {
            // 播放线上录音
            String remote = sentenceItem.recordUrl;
            if (!TextUtils.isEmpty(remote)) {
                playAudioUrl(callback, remote);
            } else {
                callback.audioPlayError();
            }
        }
    }

    /**
     * The reference text is wrapped in an EvalEntity; results go to the callback set just before.
     */
    public void startRecording(SentenceItem sentenceItem, XSSoundEngineHelper.XSSoundCallBack callBack) {
        soundEngine.setSoundCallBack(callBack);
        String content = sentenceItem.refText;
        soundEngine.startRecord(EvalEntity.newPreInstance(content));
    }

    /**
     * Example: with A selected, selectItem(B, true) clears A.selected, refreshes A's row and makes
     * B the selectedItem. Any call with select false clears selectedItem. The passed item's own
     * selected flag is not set here.
     */
    public void selectItem(SentenceItem sentenceItem, boolean select) {
        selected = select;
        if (selectedItem != null && selectedItem != sentenceItem) {
            selectedItem.selected = false;
            notifyItemChanged(selectedItem);
        }

        if (select) {
            selectedItem = sentenceItem;
        } else {
            selectedItem = null;
        }
    }

    private void notifyItemChanged(SentenceItem selectedItem) {
        if (isAttached()) {
            int index = sentences.indexOf(selectedItem);
            mUIOption.notifyItem(index, selectedItem);
        }
    }

    /**
     * Returns the last select flag given to selectItem, not the sound engine's state.
     */
    public boolean isRecording() {
        return selected;
    }

    public void stopRecording() {
        soundEngine.stopRecord();
    }

    public boolean isSubmitted() {
        return this.submitted;
    }

    /**
     * With showResult false, the last sentence's answer is flagged as over. With showResult true,
     * the && short-circuits before index++, so no answer is flagged. On success it sets submitted
     * and, when asked, shows the result with score 0.
     */
    public void submitAll(final boolean showResult) {
        // 构造参数
        Map<String, Object> params =
                RequestParams.buildResultCategoryParams(resultId, category);
        // Index of the last sentence; an empty list gives -1, and the loop sends no answers.
        int size = sentences.size() - 1;
        int index = 0;
        for (SentenceItem sentence : sentences) {
            RequestParams.putQuestionAnswer(params, sentence.contentId,
                    String.valueOf(sentence.score), sentence.answer, "", sequential,
                    !showResult && index++ == size);
        }
        // The full params map is logged at error level before the request is sent.
        LogUtils.error(params.toString());
        showLoading();
        Api.instance()
                .getTaskService()
                .submitWorkByXTBC(params)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new XSObserver<BaseEntity<List<String>>>() {
                    @Override public void onSubscribe(io.reactivex.disposables.Disposable disposable) {
                    }

                    @Override public void onNext(BaseEntity<List<String>> data) {
                        submitted = true;
                        if (showResult) {
                            showResult(0, false, false);
                        }
                    }

                    @Override public void onComplete() {
                        hideLoading();
                    }
                });
    }

    /**
     * Sequential tasks wait for the server's score and completion state; the other path submits
     * everything and shows the result directly.
     */
    public void submit() {
        if (sequential) {
            submitWithScore();
        } else {
            submitAll(true);
        }
    }

    /**
     * Chains up to three requests: the answers first, then the category task when the first
     * response has an empty data list, then submitAllTasks when the category response reports
     * everything complete. The last sentence's answer is flagged as over.
     */
    private void submitWithScore() {
        // 构造参数
        Map<String, Object> params =
                RequestParams.buildResultCategoryParams(resultId, category);
        int size = sentences.size() - 1;
        int index = 0;
        for (SentenceItem sentence : sentences) {
            RequestParams.putQuestionAnswer(params, sentence.contentId,
                    String.valueOf(sentence.score), sentence.answer, "", sequential,
                    index++ == size);
        }
        LogUtils.error(params.toString());
        showLoading();
        Api.instance()
                .getTaskService()
                .submitWorkByXTBC(params)
                .flatMap(new io.reactivex.functions.Function<BaseEntity<List<String>>, io.reactivex.ObservableSource<BaseEntity<XSSubmitResEntity>>>() {

                    @Override public io.reactivex.ObservableSource<BaseEntity<XSSubmitResEntity>> apply(
                            BaseEntity<List<String>> listBaseEntity) throws Exception {
                        io.reactivex.Observable<BaseEntity<XSSubmitResEntity>> task = io.reactivex.Observable.empty();
                        // The category task is requested only when the first response has an empty
                        // data list; otherwise the chain ends with nothing to show.
                        if (CollectionUtil.isEmpty(listBaseEntity.data)) {
                            Map<String, Object> categoryParams =
                                    RequestParams.buildResultIdParams(resultId);
                            RequestParams.putCategory(categoryParams, category);
                            // 提交任务
                            task =
                                    Api.instance().getTaskService().submitCategoryTask(categoryParams);
                        }
                        return task;
                    }
                })
                .filter(new io.reactivex.functions.Predicate<BaseEntity<XSSubmitResEntity>>() {
                    @Override public boolean test(BaseEntity<XSSubmitResEntity> xsSubmitResEntity)
                            throws Exception {
                        return xsSubmitResEntity != null;
                    }
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new XSObserver<BaseEntity<XSSubmitResEntity>>() {
                    // Set when submitAllTasks follows; its own end hides the loading.
                    boolean submittingAll;

                    @Override public void onSubscribe(io.reactivex.disposables.Disposable disposable) {
                    }

                    @Override public void onNext(BaseEntity<XSSubmitResEntity> data) {
                        XSSubmitResEntity entity = data.data;
                        // A response without data shows nothing; onComplete still hides the
                        // loading indicator.
                        if (entity != null) {
                            final int score = entity.totalScore;
                            final boolean isCompleteAll =
                                    entity.isCompleteAll;
                            final boolean redo = entity.isRedo();
                            // The loading indicator stays visible during the follow-up request,
                            // and that request's onComplete or onError hides it.
                            if (isCompleteAll) {
                                // 任务完成 提交
                                submittingAll = true;
                                showLoading();
                                Map<String, Object> idParams =
                                        RequestParams.buildResultIdParams(resultId);
                                AnalyticsEventAgent.getInstance().EventTaskSync();
                                Api.instance()
                                        .getTaskService()
                                        .submitAllTasks(idParams)
                                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                                        .subscribe(new XSObserver<BaseEntity<Object>>() {
                                            @Override
                                            public void onSubscribe(io.reactivex.disposables.Disposable disposable) {
                                            }

                                            @Override
                                            public void onNext(BaseEntity<Object> data) {
                                                // The score and redo flag come from the category
                                                // response, not from submitAllTasks.
                                                showResult(score, true, redo);
                                            }

                                            @Override public void onError(Throwable e) {
                                                super.onError(e);
                                                hideLoading();
                                            }

                                            @Override public void onComplete() {
                                                hideLoading();
                                            }
                                        });
                            } else {
                                // Not everything is complete, so the category score is shown at
                                // once.
                                showResult(score, false, redo);
                            }
                        }
                    }

                    // A failure anywhere in the chain hides the loading indicator.
                    @Override public void onError(Throwable e) {
                        super.onError(e);
                        hideLoading();
                    }

                    @Override public void onComplete() {
                        if (!submittingAll) hideLoading();
                    }
                });
    }

    /**
     * Called with score 0 by submitAll and with the server's score by submitWithScore; does
     * nothing without a view.
     */
    private void showResult(int score, boolean allComplete, boolean redo) {
        if (isAttached()) {
            // The view takes the category before the result id.
            mUIOption.showResult(score, category, resultId, redo, allComplete);
        }
    }

    private void showLoading() {
        if (isAttached()) {
            mUIOption.showLoading();
        }
    }

    private void hideLoading() {
        if (isAttached()) {
            mUIOption.hideLoading();
        }
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public boolean isAutoPlay() {
        return autoPlay;
    }

    /**
     * Pauses only when something is playing; registered callbacks are left as they are.
     */
    public void stopPlayback() {
        if (recorder.isPlaying()) {
            recorder.pausePlaying();
        }
    }

    /**
     * The recorder is a shared instance, so it is only paused and unregistered here, while the
     * sound engine is deleted.
     */
    @Override protected void onDestroy() {
        super.onDestroy();
        recorder.pausePlaying();
        recorder.unregist();
        soundEngine.deleteEngine();
    }

    /**
     * 提交单个
     *
     * @param sentenceItem item
     */
    public void submitSingle(SentenceItem sentenceItem) {
        // This answer is flagged as over only when the item is last in the list, for example the
        // fifth of five. The response body is ignored; completion only hides the loading
        // indicator.
        int index = sentences.size() - 1;
        // 构造参数
        Map<String, Object> params =
                RequestParams.buildResultCategoryParams(resultId, category);
        RequestParams.putQuestionAnswer(params, sentenceItem.contentId,
                String.valueOf(sentenceItem.score), sentenceItem.answer, "", sequential,
                sentences.indexOf(sentenceItem) == index);
        LogUtils.error(params.toString());
        showLoading();
        Api.instance()
                .getTaskService()
                .submitWorkByXTBC(params)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new XSObserver<BaseEntity<List<String>>>() {
                    @Override public void onSubscribe(io.reactivex.disposables.Disposable disposable) {
                    }

                    @Override public void onNext(BaseEntity<List<String>> data) {
                    }

                    @Override public void onComplete() {
                        hideLoading();
                    }
                });
    }
}
