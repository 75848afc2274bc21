/*
 * Backs a word practice screen: it turns an AnswerRecord, from a parcel or the intent, into
 * WordPreviewItem rows, fetches recordings missing on disk before handing the rows to the view,
 * records and plays audio, and uploads scores. attach must run first, as it creates the recorder
 * and sound engine the recording and playback methods use, and a record must be loaded before any
 * submission, since submissions read taskParams. Evaluation results come in through postEvaluation
 * and are applied by EvaluationResultAction, which calls submitResults or submitSingleResult. A
 * posted submission can chain submitTask, which can chain submitAllTasks.
 */
package com.galnerex.interactive.ui.presenter;

import android.os.Parcelable;
import android.text.TextUtils;

import com.ixnevel.corelib.core.AudioStateCallback;
import com.ixnevel.corelib.core.DownLoadManagerNew;
import com.ixnevel.corelib.core.IJKAudioRecorder;
import com.ixnevel.corelib.core.analytics.AnalyticsEventAgent;
import com.ixnevel.corelib.core.base.XSCommonPresenter;
import com.ixnevel.corelib.core.base.uioption.IUIOption;
import com.ixnevel.corelib.core.evaluation.XSSoundEngineHelper;
import com.ixnevel.corelib.core.network.Api;
import com.ixnevel.corelib.core.network.observer.XSObserver;
import com.ixnevel.corelib.core.network.service.task.entity.XSSubmitResEntity;
import com.ixnevel.corelib.entity.BaseEntity;
import com.ixnevel.corelib.entity.FileDownloadEntity;
import com.ixnevel.corelib.utils.FileUtil;
import com.ixnevel.corelib.utils.IntentUtils;
import com.ixnevel.corelib.utils.UIThreadUtil;
import com.ixnevel.corelib.utils.XSResourceUtil;
import com.galnerex.core.config.AppConfig;
import com.galnerex.common.config.PathConfig;
import com.galnerex.common.entity.AnswerRecord;
import com.galnerex.common.entity.PieceTaskEntity;
import com.galnerex.interactive.R;
import com.galnerex.interactive.request.RequestParams;
import com.galnerex.interactive.ui.util.ResultParser;
import com.galnerex.interactive.ui.view.PracticeView;
import com.galnerex.interactive.ui.items.WordPreviewItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class PracticePresenter extends XSCommonPresenter<PracticeView> {
    /**
     * Record the rows come from; stays null until initFromParcel gets an AnswerRecord or
     * loadFromIntent runs, and the submissions read it.
     */
    private AnswerRecord taskParams = null;
    /**
     * Rows in view order; EvaluationResultAction and selectItem map a row to its view position
     * with indexOf.
     */
    List<WordPreviewItem> itemList = new ArrayList<>();
    private XSSoundEngineHelper soundEngine;
    /**
     * A value of 2 makes EvaluationResultAction submit the whole list instead of one row;
     * loadFromIntent always sets 2, while initFromParcel takes the caller's value.
     */
    int mode = 0;
    /**
     * Row whose buttons selectItem last set, so the next selection can clear them.
     */
    private WordPreviewItem currentItem;
    /**
     * Index of the item being recorded, set by startRecording.
     */
    int position;
    private IJKAudioRecorder audioRecorder;
    /**
     * Set only by loadFromIntent; it makes a posted submission go on to submitTask and is passed
     * to the view with the result.
     */
    private boolean allowRedo;
    /**
     * Created only when downloadMissingAudio finds files to fetch, so it can still be null in
     * cancelDownloads.
     */
    private DownLoadManagerNew downloadManager;
    private String resultId;
    private int category;
    private String downloadDir;

    /**
     * A parcel that is not an AnswerRecord changes nothing but the mode; a record with empty
     * answersJson or taskType only shows the empty-data message and keeps the old rows. Otherwise
     * the rows are rebuilt with ResultParser.parseItems and shown once their audio is local.
     */
    public void initFromParcel(Parcelable parcelable, int mode) {
        this.mode = mode;
        if (parcelable instanceof AnswerRecord) {
            taskParams = ((AnswerRecord) parcelable);
            if (TextUtils.isEmpty(taskParams.answersJson) || TextUtils.isEmpty(taskParams.taskType)) {
                mUIOption.showMessage(AppConfig.getInstance().getContext().getString(R.string.txt_empty_data));
            } else {
                resultId = taskParams.resultId;
                category = taskParams.category;
                itemList.clear();
                itemList.addAll(ResultParser.parseItems(mode, taskParams, this));
                downloadMissingAudio();
            }
        }
    }

    /**
     * For each row whose audioPath is not a file on disk, the base name read from the evaluation
     * JSON in comment names the file: base "abc" points audioPath at the local path for "abc.mp3"
     * and queues "abc.mp3" unless that file already exists. With an empty queue the rows show at
     * once; otherwise they show after the downloads end.
     */
    private void downloadMissingAudio() {//检查本地是否已经存有音频
        List<String> downloadList = new ArrayList<>();
        for (WordPreviewItem item : itemList) {
            // A row without a recording URL (not answered yet) has nothing to fetch.
            if (!FileUtil.fileIsExists(item.audioPath) && !TextUtils.isEmpty(ResultParser.audioFileBase(item.comment))) {
                String path = ResultParser.audioFileBase(item.comment) + ".mp3";
                item.audioPath = FileUtil.getFileUrl(path);
                if (!FileUtil.fileIsExists(item.audioPath)) {
                    downloadList.add(path);
                }
            }
        }
        if (downloadList.size() <= 0) {
            showItems();
        } else {
            downloadDir = PathConfig.getDownloadDir();
            downloadManager = new DownLoadManagerNew(null);
            startDownload(downloadList);
        }
    }

    /**
     * Low storage shows a dialog and nothing else, so the rows are not shown. Otherwise each
     * queued name becomes an entity under "SSound" saved to downloadDir, and only
     * downloadCompleted acts, closing the cache dialog and showing the rows; the per-file
     * callbacks do nothing.
     */
    private void startDownload(List<String> downloadList) {
        boolean hasEnoughStorageSpace = FileUtil.hasEnoughStorageSpace();
        if (hasEnoughStorageSpace) {
            if (isAttached())
                mUIOption.showCacheDialog();
            ArrayList<FileDownloadEntity> entities = new ArrayList<>();
            for (String filename : downloadList) {
                FileDownloadEntity downloadEntity = new FileDownloadEntity();
                downloadEntity.setFileDownloadInfo("SSound", filename, downloadDir);
                entities.add(downloadEntity);
            }
            downloadManager.setDownloadCallBack(new DownLoadManagerNew.OnDownLoadCallback() {
                @Override
                public void downloadFilesSuccess(FileDownloadEntity entity) {

                }

                @Override
                public void downloadFilesFailed(int taskLength, String message, FileDownloadEntity entity) {
                }

                @Override
                public void downloadCompleted(ArrayList<FileDownloadEntity> entities) {
                    mUIOption.dismissCacheDialog();
                    showItems();
                }
            });
            downloadManager.startDownloadTask(entities);
        } else {
            if (isAttached())
                mUIOption.showLowMemoryDialog();
        }
    }

    /**
     * Does nothing when no download was ever started.
     */
    public void cancelDownloads() {
        if (downloadManager != null) {
            downloadManager.cleanAllTask();
        }
    }

    private void showItems() {
        if (isAttached())
            mUIOption.showItems(itemList);
    }

    /**
     * Same flow as initFromParcel but in mode 2, with the record taken from the intent, rows built
     * by parseResultItems, and allowRedo set from ResultParser.checkCompleted.
     */
    public void loadFromIntent() {
        mode = 2;
        taskParams = IntentUtils.getInstance(AppConfig.getInstance().getContext()).getEntity(AnswerRecord.class);
        if (TextUtils.isEmpty(taskParams.answersJson) || TextUtils.isEmpty(taskParams.taskType)) {
            mUIOption.showMessage(XSResourceUtil.getString(R.string.txt_empty_data));
        } else {
            resultId = taskParams.resultId;
            category = taskParams.category;
            itemList.clear();
            itemList.addAll(ResultParser.parseResultItems(mode, taskParams, this));
            allowRedo = ResultParser.checkCompleted(taskParams.taskType, taskParams.answersJson);
            downloadMissingAudio();
        }
    }

    /**
     * Only switches scrolling on the view, with showAnim as the flag; skipped when no view is
     * attached.
     */
    public void showLoading(boolean showAnim) {
        if (isAttached()) {
            mUIOption.setScrollEnabled(showAnim);
        }
    }

    /**
     * Passes enabled to the view's commit control.
     */
    public void setPlaybackEnabled(boolean enabled) {
        if (isAttached()) {
            mUIOption.setCommitEnabled(enabled);
        }
    }

    /**
     * The mode argument, not the field, picks the buttons: 0 hides them and turns scrolling on, 8
     * shows them, any other value hides them. A different earlier row is cleared and refreshed
     * first; picking row 3 and then row 5 in mode 8 refreshes row 3 with buttons hidden, then row
     * 5 with them shown.
     */
    public void selectItem(int position, WordPreviewItem item, int mode) {
        boolean showButtons = false;
        if (mode == 0) {
            showLoading(true);
            showButtons = false;
        } else if (mode == 8) {
            showButtons = true;
        }
        if (currentItem != null && currentItem != item) {
            currentItem.showButtons = false;
            notifyItemChanged(itemList.indexOf(currentItem));//取消旧的隐藏按钮
        }
        currentItem = item;
        currentItem.showButtons = showButtons;
        notifyItemChanged(position);//按钮状态改变
    }

    public void notifyItemChanged(int position) {
        if (isAttached()) {
            mUIOption.refreshItem(position);
        }
    }

    /**
     * Needs attach to have created soundEngine.
     */
    public void stopRecording() {
        soundEngine.stopRecord();
    }

    /**
     * A missing file shows the no-audio message instead of playing.
     */
    public void playAudio(String audioPath) {
        if (FileUtil.fileIsExists(audioPath)) {
            audioRecorder.onPlay(true, audioPath);
        } else {
            mUIOption.showMessage(XSResourceUtil.getString(R.string.txt_no_audio));
        }
    }

    public void playAudioList(List<String> urls) {
        audioRecorder.onPlayList(true, (ArrayList) urls);
    }

    public void stopPlayback() {
        audioRecorder.onPlay(false, "");
    }

    /**
     * Every option id of every row becomes one entry with the row's score and its comment parsed
     * as JSON; the entry goes into params under "question_and_answer[id]" and, as text, into the
     * answer array. Old answers whose content_id was not just sent are then appended, so options a
     * and b with old answers a and c give new a, new b, old c.
     */
    public void submitResults(boolean post) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("result_id", taskParams.resultId);
        params.put("category", taskParams.category);
        JSONArray array = new JSONArray();
        List record = new ArrayList<>();
        int size = itemList.size();
        for (int i = 0; i < size; i++) {
            WordPreviewItem item = itemList.get(i);
            int size1 = item.options.size();
            for (int j = 0; j < size1; j++) {
                String id = item.options.get(j);
                JSONObject submit = new JSONObject();
                try {
                    record.add(id);
                    submit.put("content_id", id);
                    submit.put("score", item.score);
                    // If comment is not valid JSON the entry keeps only content_id and score, and
                    // is still sent.
                    submit.put("quality", new JSONObject(item.comment));
                    submit.put("result", "");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                params.put("question_and_answer[" + id + "]", submit);
                array.put(submit.toString());
            }
        }

        try {
            // A malformed old answer stops the merge there; answers appended before it stay in the
            // array.
            JSONArray old = new JSONArray(taskParams.answersJson);
            for (int i = 0; i < old.length(); i++) {
                String optString = old.optString(i);
                JSONObject jsonObject = new JSONObject(optString);
                String id = jsonObject.optString("content_id");
                if (!record.contains(id)) {
                    array.put(optString);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // save is true, so post alone decides whether the response is acted on.
        postResults(params, array, true, post);
    }

    /**
     * Sends only this item, keyed by its answerText. Nothing is saved locally and
     * nothing is shown on success.
     */
    public void submitSingleResult(WordPreviewItem item) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("result_id", taskParams.resultId);
        params.put("category", taskParams.category);

        JSONObject submit = new JSONObject();
        try {
            String id = item.answerText;
            submit.put("content_id", id);
            submit.put("score", item.score);
            submit.put("quality", new JSONObject(item.comment));
            submit.put("result", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.put("question_and_answer[" + item.answerText + "]", submit);
        // No answer array and save false, so the response is ignored.
        postResults(params, null, false, false);
    }

    /**
     * The request runs on the io scheduler and its callbacks on the main thread. A response is
     * used only when save and post are both true: the merged answers become a PieceTaskEntity for
     * the view and, when allowRedo is set, submitTask follows. A failure closes the saving dialog
     * whatever the flags.
     */
    private void postResults(HashMap<String, Object> params, JSONArray answers, boolean save, boolean post) {
        Api.instance().getTaskService().submitWorkByXTBC(params).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new XSObserver<BaseEntity<List<String>>>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(BaseEntity<List<String>> entity) {
                if (save && post) {
                    PieceTaskEntity result = PieceTaskEntity.create(taskParams.resultId,
                            taskParams.category, "", taskParams.taskType,
                            answers.toString());
                    if (isAttached())
                        mUIOption.onSubmitResult(result, allowRedo);
                    if (allowRedo && post) {
                        submitTask();
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (isAttached())
                    mUIOption.closeSavingDialog();
            }

            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * The callback is swapped in before each start, so engine events reach the caller of this
     * recording; files go to the record directory.
     */
    public void startRecording(String submitId, int position, String submitWay, XSSoundEngineHelper.XSSoundCallBack soundCallBack) {
        soundEngine.setSoundCallBack(soundCallBack);
        this.position = position;
        soundEngine.startRecord(submitId, submitWay, PathConfig.getRecordDir());
    }

    /**
     * Hands the result to EvaluationResultAction so the row and the view change only on the main
     * thread; item must be the row that was recorded.
     */
    public void postEvaluation(JSONObject object, WordPreviewItem item) {
        UIThreadUtil.ensureRunOnMainThread(EvaluationResultAction.create(this, object, item));
    }

    /**
     * Creates the recorder and sound engine that the recording and playback methods need; the
     * playback callbacks are left empty.
     */
    @Override
    public void attach(IUIOption iView) {
        super.attach(iView);
        audioRecorder = IJKAudioRecorder.getInstance();
        audioRecorder.regist(new AudioStateCallback() {
            @Override
            public void audioPlayComplete() {

            }

            @Override
            public void audioUrlDuration(long duration) {

            }

            @Override
            public void audioPlayError() {

            }
        });
        soundEngine = XSSoundEngineHelper.newInstance();
    }

    /**
     * Playback is stopped before the recorder is unregistered, since stopPlayback goes through
     * that recorder.
     */
    @Override
    public void deAttach() {
        super.deAttach();
        stopPlayback();
        audioRecorder.unregist();
        soundEngine.deleteEngine();
        cancelDownloads();
    }

    /**
     * Submits the category for resultId with the progress shown. A response with data shows the
     * score menu; when it reports isCompleteAll, submitAllTasks is called first and the menu comes
     * only after it succeeds. Null data or a failure just hides the progress.
     */
    public void submitTask() {
        Map<String, Object> params = RequestParams.buildResultIdParams(resultId);
        RequestParams.putCategory(params, String.valueOf(category));
        showSubmitting();
        Api.instance().getTaskService().submitCategoryTask(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new XSObserver<BaseEntity<XSSubmitResEntity>>() {
                    // Set when submitAllTasks follows; its own end hides the progress.
                    boolean submittingAll;

                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        hideProgress();
                    }

                    @Override
                    public void onComplete() {
                        if (!submittingAll) hideProgress();
                    }

                    @Override
                    public void onNext(BaseEntity<XSSubmitResEntity> xsSubmitResEntity) {
                        XSSubmitResEntity data = xsSubmitResEntity.data;
                        if (data == null) return;
                        int score = data.totalScore;
                        boolean isCompleteAll = data.isCompleteAll;
                        boolean redo = data.isRedo();
                        // The progress stays shown until the second call ends.
                        if (isCompleteAll) {
                            submittingAll = true;
                            showSubmitting();
                            AnalyticsEventAgent.getInstance().EventTaskSync();
                            Map<String, Object> params = RequestParams.buildResultIdParams(resultId);
                            Api.instance().getTaskService().submitAllTasks(params)
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new XSObserver<BaseEntity<Object>>() {
                                        @Override
                                        public void onNext(BaseEntity<Object> categoryEntityBaseEntity) {
                                            // Score and redo come from the first response; this
                                            // response's body is not read.
                                            showResult(score, true, redo);
                                        }

                                        @Override
                                        public void onSubscribe(Disposable d) {

                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            super.onError(e);
                                            hideProgress();
                                            // A failed sync hides the progress and finishes the
                                            // view with a result, with no score menu.
                                            showSubmitError();
                                        }

                                        @Override
                                        public void onComplete() {
                                            hideProgress();
                                        }
                                    });
                        } else {
                            showResult(score, false, redo);
                        }
                    }
                });
    }

    private void showSubmitError() {
        if (isAttached())
            mUIOption.finishWithResult();
    }

    private void hideProgress() {
        if (isAttached())
            mUIOption.dismissLoadingDialog();
    }

    /**
     * category goes to the view as text, the same string form submitTask sends in its params.
     */
    private void showResult(int score, boolean isCompleteAll, boolean redo) {
        if (isAttached())
            mUIOption.showScoreMenu(String.valueOf(category), resultId, score, redo, isCompleteAll);
    }

    private void showSubmitting() {
        if (isAttached())
            mUIOption.showLoadingDialog();
    }

    /**
     * Null until a record with answers and a task type has been loaded.
     */
    public String getResultId() {
        return resultId;
    }
}
