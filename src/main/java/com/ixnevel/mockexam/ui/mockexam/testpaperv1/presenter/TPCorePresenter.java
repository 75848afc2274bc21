/*
 * Runs the timed exam on one worker thread and reaches the screen only through ITPUIOptionView.
 * startExam records the start time and launches runExam, which waits for user info, downloads
 * missing audio, then walks each paper from the given position. For each paper it draws the rows
 * and plays the tips; for each question it prepares, plays audio, takes the answer or recording,
 * locks and collects the answers, and queues a submission on EvalHelper. EvalHelper's callbacks
 * report queue size and completion to the view. deAttach clears mView and interrupts the worker,
 * and the next view() call then ends the thread.
 */
package com.ixnevel.mockexam.ui.mockexam.testpaperv1.presenter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.galnerex.core.data.UserInfoStore;
import com.ixnevel.corelib.core.AudioStateCallback;
import com.ixnevel.corelib.core.DownLoadManagerNew;
import com.ixnevel.corelib.core.IJKAudioRecorder;
import com.ixnevel.corelib.core.evaluation.XSSoundEngineHelper;
import com.ixnevel.corelib.entity.FileDownloadEntity;
import com.ixnevel.corelib.utils.FileUtil;
import com.ixnevel.corelib.utils.net.EvalHelper;
import com.ixnevel.mockexam.entity.v0.choice.ChoiceEntity;
import com.ixnevel.mockexam.entity.v0.testpager.PublishEntity;
import com.ixnevel.mockexam.ui.mockexam.testpaperv1.ITPUIOptionView;
import com.ixnevel.mockexam.ui.mockexam.testpaperv1.delegates.SSTypeDryTipsEntity;
import com.ixnevel.mockexam.ui.mockexam.testpaperv1.delegates.SSTypeEmptyEntity;
import com.ixnevel.mockexam.ui.mockexam.testpaperv1.delegates.SSTypeModuleDescEntity;
import com.ixnevel.mockexam.ui.mockexam.testpaperv1.delegates.SSTypeOriginalEntity;
import com.ixnevel.mockexam.ui.mockexam.testpaperv1.delegates.SSTypeQuestionEditEntity;
import com.ixnevel.mockexam.ui.mockexam.testpaperv1.delegates.SSTypeQuestionParagraphEntity;
import com.ixnevel.mockexam.ui.mockexam.testpaperv1.delegates.SSTypeQuestionSelectEntity;
import com.ixnevel.mockexam.ui.mockexam.testpaperv1.delegates.SSTypeTitleEntity;
import com.ixnevel.mockexam.utils.CountDownLatchWithTag;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * 考试流程: 在工作线程上依次 听提示、准备、听题、作答/录音、收题, 答案与录音经 EvalHelper 队列提交。
 * 阻塞的界面调用 (drawUIWaitTime, drawUIAnswerTime, 对话框等待) 都在工作线程; disableEdit 在主线程。
 */
public class TPCorePresenter {

    /**
     * Default evaluation core type for a paragraph item that gives none, used both to start
     * recording and in the submit parameters.
     */
    private static final String CORE_TYPE_PARAGRAPH = "en.pred.score";
    private final PublishEntity mPublishEntity;
    private final String mResultId;
    /**
     * Read by the worker and by callbacks while deAttach sets it to null; each reader copies it
     * into a local before use.
     */
    private volatile ITPUIOptionView mView;
    private final EvalHelper mEvalHelper;
    private final XSSoundEngineHelper mRecordEngine;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Latch of the audio now playing, so stopCurrentAudio on another thread can release the
     * waiting worker.
     */
    private volatile CountDownLatch mAudioLatch;
    private Thread mWorker;
    /**
     * Paper index where the audio download failed; reStartExam resumes there.
     */
    private int mFailedPosition;
    /**
     * Index of the paper drawn by nextPaper and prePaper, separate from the exam flow.
     */
    private int mDebugPosition;
    /**
     * Exam start in milliseconds; each submission sends the elapsed whole seconds.
     */
    private long mStartTime;
    /**
     * Set by the queue's onComplete and read by submit, both under this presenter's lock.
     */
    private boolean mCompleted;

    /**
     * 界面已释放时由 view() 抛出, 结束工作线程
     */
    private static class DetachedException extends RuntimeException {
    }

    /**
     * Stores the paper, result id and view; the evaluation and recording helpers are set up here
     * and released in deAttach.
     */
    public TPCorePresenter(PublishEntity publishEntity, long totalTime, String resultId, Context context, ITPUIOptionView view) {
        mPublishEntity = publishEntity;
        mResultId = resultId;
        mView = view;
        // 在主线程创建: 评测引擎需要 Looper, 且异步就绪, 越早创建越好
        mEvalHelper = EvalHelper.instance();
        // Queue callbacks can arrive after the screen is gone, so each one checks mView and skips
        // when it is null.
        mEvalHelper.setOnQueueComplete(new EvalHelper.OnQueueComplete() {
            @Override
            public void onQueueSizeChange(int size) {
                ITPUIOptionView v = mView;
                if (v != null) {
                    v.updateEvalQueueSize(size);
                }
            }

            @Override
            public void onComplete() {
                // The lock orders this with submit's add-and-check, so the submitting state is
                // never drawn after completion has been shown.
                synchronized (TPCorePresenter.this) {
                    mCompleted = true;
                }
                ITPUIOptionView v = mView;
                if (v != null) {
                    v.drawUIPaperSubmitCompleted();
                    v.drawUICompletePaper();
                }
            }
        });
        mRecordEngine = XSSoundEngineHelper.newInstance();
    }

    /**
     * Only sets fields on the caller's thread; mDebugPosition also starts at this paper for
     * preview paging.
     */
    public void startExam(int currentPaperPosition) {
        mStartTime = System.currentTimeMillis();
        mDebugPosition = currentPaperPosition;
        startWorker(currentPaperPosition);
    }

    private void startWorker(int position) {
        // Each call starts a new thread; mWorker keeps only the latest, and that is the one
        // deAttach interrupts.
        mWorker = new Thread(() -> {
            try {
                runExam(position);
            } catch (DetachedException | InterruptedException e) {
                // 页面已关闭
            }
        }, "TPCorePresenter");
        mWorker.start();
    }

    /**
     * Returns the live view or throws DetachedException, so the first worker step after deAttach
     * ends the whole run.
     */
    private ITPUIOptionView view() {
        ITPUIOptionView v = mView;
        if (v == null) {
            throw new DetachedException();
        }
        return v;
    }

    private void runExam(int position) throws InterruptedException {
        // 评测引擎需要用户信息, 没有时等用户确认并补全
        while (TextUtils.isEmpty(UserInfoStore.getInstance().getUserId())) {
            // A fresh latch for each round; ensureUserInfoExist releases it only once a user id
            // exists, and the loop checks again anyway.
            CountDownLatchWithTag ct = CountDownLatchWithTag.instance(1);
            view().drawUINoUserInfo(ct, "未获取到用户信息，请确认后继续");
            ct.await();
        }
        view().drawUIGettingPrepareInfo();
        // The worker blocks here for the whole download, between the preparing and prepared
        // states.
        boolean prepared = downloadAudio(position);
        view().drawUIGettingPrepareOver();
        if (!prepared) {
            // 等用户选择; 重试时 reStartExam 从这里重新开始
            mFailedPosition = position;
            // The latch is null, so the worker does not wait; it returns, and a later reStartExam
            // starts a new worker at mFailedPosition.
            view().drawUIPaperSubmitFailed(null, "音频下载失败", true);
            return;
        }
        int size = getPaperSize();
        // Papers run in order from position, and only the final paper is marked last: with 3
        // papers starting at 1, papers 1 and 2 run and only 2 is last.
        for (int p = position; p < size; p++) {
            runPaper(mPublishEntity.papers.get(p), p == size - 1);
        }
    }

    /**
     * 把本场要用的音频下载到 getNativeCachePath(), 全部在本地时返回 true
     */
    private boolean downloadAudio(int position) throws InterruptedException {
        ArrayList<FileDownloadEntity> tasks = new ArrayList<>();
        ArrayList<String> urls = new ArrayList<>();
        // Collects the tips audio and every question audio of the papers still to run; empty urls
        // are skipped below.
        for (int p = position; p < getPaperSize(); p++) {
            PublishEntity.Paper paper = mPublishEntity.papers.get(p);
            urls.add(paper.tipsAudio);
            for (PublishEntity.Question question : paper.questions) {
                urls.add(question.audio);
            }
        }
        for (String url : urls) {
            // Files already in the cache are not fetched again, so a retry downloads only what is
            // still missing.
            if (!TextUtils.isEmpty(url) && !FileUtil.isExisted(localPath(url))) {
                FileDownloadEntity entity = new FileDownloadEntity();
                // Saved in the cache dir under the name from fileName, the same path localPath
                // checks later.
                entity.setFileDownloadInfo("mock_exam", url, cacheDir() + File.separator, "mp3", fileName(url));
                tasks.add(entity);
            }
        }
        if (!tasks.isEmpty()) {
            // The worker waits only for downloadCompleted; the file checks below decide the
            // result, and an interrupt from deAttach ends the wait with InterruptedException.
            CountDownLatch latch = new CountDownLatch(1);
            DownLoadManagerNew manager = new DownLoadManagerNew(null);
            manager.setDownloadCallBack(new DownLoadManagerNew.OnDownLoadCallback() {
                @Override
                public void downloadFilesSuccess(FileDownloadEntity entity) {
                }

                @Override
                public void downloadFilesFailed(int code, String message, FileDownloadEntity entity) {
                }

                @Override
                public void downloadCompleted(ArrayList<FileDownloadEntity> entities) {
                    latch.countDown();
                }
            });
            manager.startDownloadTask(tasks);
            latch.await();
        }
        // A single missing file for a non-empty url fails the whole preparation.
        for (String url : urls) {
            if (!TextUtils.isEmpty(url) && !FileUtil.isExisted(localPath(url))) {
                return false;
            }
        }
        return true;
    }

    private String cacheDir() {
        return view().getNativeCachePath();
    }

    /**
     * For example ".../a/t1.mp3" gives "t1.mp3", and "...?name=t1.mp3" also gives "t1.mp3"; with
     * neither character, both lookups give -1, so the whole url is used.
     */
    private static String fileName(String url) {
        // 地址的最后一段, 或查询参数 name= 的值
        return url.substring(Math.max(url.lastIndexOf('/'), url.lastIndexOf('=')) + 1);
    }

    /**
     * Reads the cache path from the view on each call, so it throws DetachedException once the
     * screen is gone.
     */
    private String localPath(String url) {
        return new File(cacheDir(), fileName(url)).getPath();
    }

    /**
     * 一部分试题: 画出题目, 听提示, 然后逐题 准备、听题、作答、收题
     */
    private void runPaper(PublishEntity.Paper paper, boolean isLastPaper) throws InterruptedException {
        // buildRows fills ranges with one start and end pair per question, in question order, and
        // the loop below indexes it by question.
        ArrayList<int[]> ranges = new ArrayList<>();
        view().drawOnePaperOnView(buildRows(paper, ranges));
        view().drawUIListenTips();
        playAudio(paper.tipsAudio);
        // The first question passes -1 as the previous row.
        int preIndex = -1;
        for (int q = 0; q < paper.questions.size(); q++) {
            PublishEntity.Question question = paper.questions.get(q);
            int start = ranges.get(q)[0];
            int end = ranges.get(q)[1];
            view().drawUICurrentReading(preIndex, start);
            preIndex = start;
            // A wait time of zero or less skips the preparation timer.
            if (question.waitTime > 0) {
                view().drawUIWaitTime(question.waitTime);
            }
            // Plays at least once: playCount 0 plays once, and 3 plays three times, calling
            // drawMoreThanZeroPlay(1) and (2) before the repeats.
            for (int k = 0; k < Math.max(1, question.playCount); k++) {
                if (k == 0) {
                    view().drawUIListenQuestion();
                } else {
                    view().drawMoreThanZeroPlay(k);
                }
                playAudio(question.audio);
            }
            // A question is recorded when any of its items has type paragraph; the first such item
            // gives the reference text and core type.
            PublishEntity.Item reading = readingItem(question);
            String wavPath = null;
            if (reading != null) {
                String coreType = TextUtils.isEmpty(reading.coreType) ? CORE_TYPE_PARAGRAPH : reading.coreType;
                // Retried every 100 ms until startRecord returns true; the bare view() call lets a
                // closed screen end the loop with DetachedException.
                while (!mRecordEngine.startRecord(reading.stem, coreType, cacheDir())) {
                    // 引擎尚未就绪
                    Thread.sleep(100);
                    view();
                }
                // Recording lasts as long as drawUIAnswerTime blocks, and stops before the wav
                // path is read.
                view().drawUIAnswerTime(true, question.answerTime);
                mRecordEngine.stopRecord();
                wavPath = mRecordEngine.getWavPathDir();
            } else {
                view().drawUIAnswerTime(false, question.answerTime);
            }
            // Only the final question of the final paper is marked last.
            boolean last = isLastPaper && q == paper.questions.size() - 1;
            // Taken after the answer time, so the answers submitted are the ones locked on screen.
            Map<String, String> answers = closeQuestion(start, end);
            if (last) {
                view().drawUIPaperSubmitting();
            }
            // Queued without waiting, so the worker goes on to the next question while evaluation
            // runs.
            submit(answers, reading, wavPath, last);
        }
    }

    /**
     * 本部分的行: 标题、说明、提示, 每题的小题与原文, 末尾空白行; ranges 记下每题的首末行 (含)
     */
    private ArrayList<Object> buildRows(PublishEntity.Paper paper, ArrayList<int[]> ranges) {
        ArrayList<Object> rows = new ArrayList<>();
        rows.add(new SSTypeTitleEntity(paper.title));
        if (!TextUtils.isEmpty(paper.desc)) {
            rows.add(new SSTypeModuleDescEntity(paper.desc));
        }
        if (!TextUtils.isEmpty(paper.tips)) {
            rows.add(new SSTypeDryTipsEntity(paper.tips));
        }
        for (PublishEntity.Question question : paper.questions) {
            int start = rows.size();
            for (PublishEntity.Item item : question.items) {
                if ("select".equals(item.type)) {
                    SSTypeQuestionSelectEntity select = new SSTypeQuestionSelectEntity();
                    select.stem = item.stem;
                    select.choiceEntity = new ChoiceEntity();
                    select.choiceEntity.id = item.problemId;
                    // The option list is assigned, not copied, so picks made in the row land in
                    // the paper entity's options.
                    select.choiceEntity.choiceItems = item.options;
                    rows.add(select);
                } else if ("edit".equals(item.type)) {
                    SSTypeQuestionEditEntity edit = new SSTypeQuestionEditEntity();
                    edit.id = item.problemId;
                    edit.stem = item.stem;
                    rows.add(edit);
                } else {
                    SSTypeQuestionParagraphEntity paragraph = new SSTypeQuestionParagraphEntity();
                    paragraph.problemId = item.problemId;
                    paragraph.stem = item.stem;
                    rows.add(paragraph);
                }
            }
            if (!TextUtils.isEmpty(question.original)) {
                rows.add(new SSTypeOriginalEntity(question.original));
            }
            // For example a title, a description, no tips, and one question with two items and an
            // original give rows 0 and 1, the range [2, 4], and the blank row at 5.
            ranges.add(new int[]{start, rows.size() - 1});
        }
        // The blank row is created without a tag.
        rows.add(new SSTypeEmptyEntity());
        return rows;
    }

    /**
     * Returns the first paragraph item, or null for a question answered on screen.
     */
    private static PublishEntity.Item readingItem(PublishEntity.Question question) {
        for (PublishEntity.Item item : question.items) {
            if ("paragraph".equals(item.type)) {
                return item;
            }
        }
        return null;
    }

    /**
     * 播放一段音频并等到播完或被跳过
     */
    private void playAudio(String url) throws InterruptedException {
        // An empty url returns at once, without showing the skip control.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        String path = localPath(url);
        CountDownLatch latch = new CountDownLatch(1);
        // Published before playback starts, so stopCurrentAudio can release this wait.
        mAudioLatch = latch;
        view().showUICanJumpAudio();
        IJKAudioRecorder recorder = IJKAudioRecorder.getInstance();
        // Completion and error both release the worker, so a playback error simply moves the exam
        // on.
        recorder.regist(new AudioStateCallback() {
            @Override
            public void audioPlayComplete() {
                latch.countDown();
            }

            @Override
            public void audioPlayError() {
                latch.countDown();
            }

            @Override
            public void audioUrlDuration(long durationMs) {
            }
        });
        recorder.onPlay(true, path);
        // Released by completion, by error, by a skip through stopCurrentAudio, or by an interrupt
        // from deAttach.
        latch.await();
        view().hideUICanJumpAudio();
    }

    /**
     * 在主线程锁住本题输入并取出答案
     */
    private Map<String, String> closeQuestion(int start, int end) throws InterruptedException {
        // Fetched on the worker, so a closed screen throws here and not inside the main-thread
        // task.
        ITPUIOptionView v = view();
        Object[] answers = new Object[1];
        CountDownLatch latch = new CountDownLatch(1);
        // Locking and reading run in one main-thread task, so no input event can land between
        // them.
        mMainHandler.post(() -> {
            v.disableEdit(start, end);
            answers[0] = v.getAnswerOfQuestion(start, end);
            latch.countDown();
        });
        // answers[0] is written before countDown, and the latch makes that write visible to the
        // worker after await returns.
        latch.await();
        //noinspection unchecked
        return (Map<String, String>) answers[0];
    }

    /**
     * 加入提交队列: 录音题先评测本地录音再提交, 其他题直接提交; 最后一题 complete 为 "1"
     */
    private void submit(Map<String, String> answers, PublishEntity.Item reading, String wavPath, boolean last) {
        // Elapsed whole seconds since startExam, so 125400 ms gives "125".
        String time = String.valueOf((System.currentTimeMillis() - mStartTime) / 1000);
        String complete = last ? "1" : "0";
        EvalHelper.EvalParamsEntity entity;
        if (wavPath != null) {
            JSONObject params = new JSONObject();
            try {
                params.put("coreType", TextUtils.isEmpty(reading.coreType) ? CORE_TYPE_PARAGRAPH : reading.coreType);
                params.put("refText", reading.stem);
                params.put("rank", 100);
                params.put("attachAudioUrl", 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
            entity = EvalHelper.EvalParamsEntity.create(params, wavPath, answers, time, complete, mPublishEntity.taskId, mResultId);
        } else {
            // Questions answered on screen go through the plain submit task, with three empty
            // trailing strings.
            entity = EvalHelper.EvalParamsEntity.createSubmitTask(answers, time, complete, mPublishEntity.taskId, mResultId, "", "", "");
        }
        entity.setLastQuestion(last);
        // Holding the lock across the add and the check pairs with onComplete, so a queue that has
        // already finished is not shown as still submitting.
        synchronized (this) {
            mEvalHelper.addEvalRunnable(entity);
            if (last && !mCompleted) {
                view().drawUIEvalQueueSubmitting(mEvalHelper.getEvalQueueSize());
            }
        }
    }

    /**
     * Stops playback and releases any worker waiting in playAudio; counting down a latch that was
     * already released has no effect.
     */
    public void stopCurrentAudio() {
        IJKAudioRecorder.getInstance().onPlay(false, "");
        CountDownLatch latch = mAudioLatch;
        if (latch != null) {
            latch.countDown();
        }
    }

    /**
     * Returns 0 when the paper list is null, so runExam and downloadAudio then loop zero times.
     */
    public int getPaperSize() {
        return mPublishEntity.papers == null ? 0 : mPublishEntity.papers.size();
    }

    /**
     * Preview only: draws the next paper's rows without running the exam; the index must stay
     * between 0 and getPaperSize() - 1.
     */
    public void nextPaper() {
        drawDebugPaper(++mDebugPosition);
    }

    public void prePaper() {
        drawDebugPaper(--mDebugPosition);
    }

    /**
     * Builds the rows with a throwaway range list and draws nothing once the screen is gone.
     */
    private void drawDebugPaper(int position) {
        ITPUIOptionView v = mView;
        if (v != null) {
            v.drawOnePaperOnView(buildRows(mPublishEntity.papers.get(position), new ArrayList<>()));
        }
    }

    /**
     * True while EvalHelper still holds queued submissions.
     */
    public boolean hasEvalTask() {
        return !mEvalHelper.isEmptyQueue();
    }

    /**
     * Starts a new worker at the paper whose download failed, which repeats the user check and the
     * download first; mStartTime is kept, so elapsed time still counts from the first start.
     */
    public void reStartExam() {
        startWorker(mFailedPosition);
    }

    /**
     * 用户确认后再查用户信息: 有则放行, 无则再次提示
     */
    public void ensureUserInfoExist(CountDownLatchWithTag ct) {
        // Releases the worker waiting in runExam; without a user id the same latch is shown again
        // with a re-login message.
        if (!TextUtils.isEmpty(UserInfoStore.getInstance().getUserId())) {
            ct.countDown();
        } else {
            ITPUIOptionView v = mView;
            if (v != null) {
                v.drawUINoUserInfo(ct, "未获取到用户信息，请重新登录");
            }
        }
    }

    /**
     * mView is cleared first so callbacks and the worker see the detach, then audio stops and its
     * wait is released, recording and evaluation are torn down, and the interrupt ends any
     * remaining latch wait.
     */
    public void deAttach() {
        mView = null;
        stopCurrentAudio();
        IJKAudioRecorder.getInstance().unregist();
        mRecordEngine.cancelRecord();
        mRecordEngine.deleteEngine();
        mEvalHelper.destroy();
        if (mWorker != null) {
            mWorker.interrupt();
        }
    }
}
