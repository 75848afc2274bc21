/*
 * Runs speech-scoring and answer-submission jobs one at a time on a private HandlerThread.
 * addEvalRunnable records each EvalParamsEntity in a synchronized set and posts an
 * EvalQuestionRunnable for it. A scoring job starts the shared engine on a local audio file,
 * blocks on a latch until an engine callback arrives, then submits the answer with the ids the
 * engine returned; a submit-only job goes straight to submission. Submission retries until the
 * server accepts it or the OnQueueComplete listener is cleared, then removes the entity and
 * reports the new size, and reports completion after the last question. destroy() releases the
 * engine and stops the thread, so it is the last call on a helper.
 */
package com.ixnevel.corelib.utils.net;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import io.reactivex.disposables.Disposable;

import com.engine.EvalResult;
import com.ixnevel.corelib.core.evaluation.XSSoundEngineHelper;
import com.ixnevel.corelib.core.network.Api;
import com.ixnevel.corelib.core.network.observer.XSObserver;
import com.ixnevel.corelib.entity.BaseEntity;
import com.ixnevel.corelib.utils.LogUtils;
import com.ixnevel.corelib.utils.XSNetUtils;
import com.galnerex.core.config.AppConfig;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description 评测队列
 */
public class EvalHelper {

    public static final String TAG = EvalHelper.class.getSimpleName();

    private EvalHelper() {
        init();
    }

    /**
     * Each call builds a new helper with its own thread, set and engine, so jobs share one queue
     * only if they are added through the same returned object.
     */
    public static EvalHelper instance() {
        return new EvalHelper();
    }

    /**
     * 评测队列
     */
    private Set<EvalParamsEntity> mEvalCollection;
    /**
     * One engine per helper, shared by every runnable this helper posts; each scoring runnable
     * installs itself as the engine's callback before starting.
     */
    private XSSoundEngineHelper mEvalEngine;
    /**
     * Bound to handlerThread's looper, so posted runnables run serially in post order; a runnable
     * blocked in await or in the submit retry loop holds up every later one.
     */
    private Handler mHandler;
    private HandlerThread handlerThread;
    /**
     * Besides receiving events, a non-null value is what keeps handleSubmitAudioQuestion looping;
     * while it is null no submission is attempted at all.
     */
    private OnQueueComplete onQueueComplete;

    public void setOnQueueComplete(OnQueueComplete onQueueComplete) {
        this.onQueueComplete = onQueueComplete;
    }

    private void init() {
        // Synchronized because it may be touched from the caller, the handler thread and engine or
        // observer callbacks; entities compare by identity, as EvalParamsEntity does not override
        // equals or hashCode.
        mEvalCollection = Collections.synchronizedSet(new HashSet<>());
        handlerThread = new HandlerThread("Handler Thread");
        // The thread must be started before getLooper(), which returns null for a thread that is
        // not running.
        handlerThread.start();

        mHandler = new Handler(handlerThread.getLooper());
        mEvalEngine = XSSoundEngineHelper.newInstance();
        // Sets the engine's evaluation count limit to its infinite value, since this one engine
        // serves every job the helper queues.
        mEvalEngine.setEvalLimitNum(XSSoundEngineHelper.EVAL_LIMIT_INFINITE);
        mEvalEngine.createTimer();
    }

    /**
     * Counts entities still in the set: a scoring job leaves it when onResult arrives, a
     * submit-only job only when its submission succeeds, so a job can drop out of this count while
     * its submission is still retrying.
     */
    public int getEvalQueueSize() {
        return mEvalCollection.size();
    }

    public boolean isEmptyQueue() {
        return mEvalCollection.isEmpty();
    }

    /**
     * 添加评测任务
     *
     * @param evalParamsEntity 评测文本、评测类型、音频地址
     */
    public void addEvalRunnable(EvalParamsEntity evalParamsEntity) {
        // Adding the same entity object twice leaves the size unchanged but still posts a second
        // runnable, so that job runs twice.
        mEvalCollection.add(evalParamsEntity);
        notifyHasRunnable(evalParamsEntity);
    }

    /**
     * 消息
     */
    private void notifyHasRunnable(EvalParamsEntity evalParamsEntity) {
        LogUtils.error("评测队列新增 1，当前数量:" + mEvalCollection.size());
        // Message.obtain with a Runnable makes it the message's callback, so the handler runs it
        // directly on handlerThread.
        Message.obtain(mHandler, EvalQuestionRunnable.instance(evalParamsEntity, this)).sendToTarget();
        if (onQueueComplete != null) {
            // The reported size includes the job just added, e.g. 3 when two jobs were still
            // pending.
            onQueueComplete.onQueueSizeChange(mEvalCollection.size());
        }
    }

    private static final int TYPE_EVAL_RUNNABLE = 0x12;

    public void destroy() {
        mEvalEngine.deleteEngine();
        // Clearing the listener also ends any running retry loop at its next check, so a job
        // waiting on an unreachable host can exit.
        onQueueComplete = null;
        // Drops runnables that have not started; one already running finishes on its own before
        // quit stops the looper.
        mHandler.removeCallbacksAndMessages(null);
        handlerThread.quit();
    }

    /**
     * One queue job: engine parameters plus audio path for scoring, and the task, result, time,
     * completion and answer fields sent on submission.
     */
    public static class EvalParamsEntity {

        /**
         * 评测参数
         */
        private JSONObject evalParams;
        private String coreType;
        private String evalText;
        public String localAudioPath;
        /**
         * 作答题参数
         */

        private boolean isLastQuestion;
        private String taskId;
        private String resultId;
        private String time;
        private String complete;
        private Map<String, String> answerMap;
        private boolean isSubmitTask;
        private String requestId = "";
        private String connectId = "";
        private String recordId = "";

        private EvalParamsEntity(String evalText, String coreType, String
                localAudioPath) {
            this.evalText = evalText;
            this.coreType = coreType;
            this.localAudioPath = localAudioPath;
            try {
                // Fixed rank 100 and attachAudioUrl 1 are added to the text and core type; if
                // building the JSON throws, evalParams stays null.
                this.evalParams = new JSONObject().put("coreType", coreType).put("refText", evalText)
                        .put("rank", 100).put("attachAudioUrl", 1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * For callers that already hold engine parameters; coreType and evalText stay null, as the
         * runnable passes only evalParams to the engine.
         */
        private EvalParamsEntity(JSONObject evalParams, String localAudioPath, Map<String, String>
                answerMap, String time, String complete, String taskId, String resultId) {
            this.evalParams = evalParams;
            this.localAudioPath = localAudioPath;
            this.complete = complete;
            this.answerMap = answerMap;
            this.time = time;
            this.taskId = taskId;
            this.resultId = resultId;
        }

        private EvalParamsEntity(Map<String, String> answerMap, String time, String
                complete, String taskId, String resultId) {
            this.answerMap = answerMap;
            this.time = time;
            this.taskId = taskId;
            this.resultId = resultId;
            this.complete = complete;
        }

        public static EvalParamsEntity create(String evalText, String coreType, String
                localAudioPath) {
            return new EvalParamsEntity(evalText, coreType, localAudioPath);
        }

        public static EvalParamsEntity create(JSONObject evalParams, String localAudioPath,
                                              Map<String, String> answerMap, String time, String complete, String taskId, String resultId) {
            return new EvalParamsEntity(evalParams, localAudioPath, answerMap, time, complete,
                    taskId, resultId);
        }

        /**
         * isSubmitTask makes run() skip scoring, so the request and record ids given here are the
         * ones sent, with no onResult to replace them.
         */
        public static EvalParamsEntity createSubmitTask(Map<String, String> answerMap,
                                                        String time, String complete, String taskId, String resultId, String requestId, String
                                                                connectId, String recordId) {
            EvalParamsEntity ent = new EvalParamsEntity(answerMap, time, complete, taskId,
                    resultId);
            ent.isSubmitTask = true;
            ent.requestId = requestId;
            ent.connectId = connectId;
            ent.recordId = recordId;
            return ent;
        }

        /**
         * Marks the job whose successful submission triggers OnQueueComplete.onComplete.
         */
        public void setLastQuestion(boolean lastQuestion) {
            isLastQuestion = lastQuestion;
        }
    }

    /**
     * onQueueSizeChange fires after each add and each successful submission; onComplete only after
     * the successful submission of an entity marked as last question.
     */
    public interface OnQueueComplete {
        void onQueueSizeChange(int size);

        void onComplete();
    }

    /**
     * 评测队列
     */

    public static class EvalQuestionRunnable implements XSSoundEngineHelper
            .XSSoundCallBack, Runnable {
        /**
         * Written in onNext and read by the retry loop, possibly on different threads, hence
         * volatile; once true the loop exits.
         */
        private volatile boolean submitSuccess;
        /**
         * Released by onResult, by an error or end from the engine, or when scoring cannot start,
         * which lets run() move on from scoring to submission.
         */
        private CountDownLatch countDownLatch;
        private XSSoundEngineHelper evalEngine;
        private String evalText;
        private final JSONObject mEvalParams;
        private String coreType;
        private String localAudioPath;
        private EvalHelper evalHelper;
        private EvalParamsEntity evalParamsEntity;
        private final boolean isSubmitTask;
        /**
         * Seeded from the entity; for scoring jobs onResult overwrites them with the ids the
         * engine returned, and these are what the submission sends.
         */
        private String mCurrentRequestId = "";
        private String mCurrentConnectId = "";
        private String mCurrentRecordId = "";

        // true 参数作答题 非true参数评测题
        public EvalQuestionRunnable(EvalParamsEntity evalParamsEntity, EvalHelper helper) {
            this.evalText = evalParamsEntity.evalText;
            this.coreType = evalParamsEntity.coreType;
            this.evalHelper = helper;
            this.evalEngine = helper.mEvalEngine;
            this.localAudioPath = evalParamsEntity.localAudioPath;
            this.evalParamsEntity = evalParamsEntity;
            this.mEvalParams = evalParamsEntity.evalParams;
            this.isSubmitTask = evalParamsEntity.isSubmitTask;
            // Count of one: the first of onResult, onEnd, onError or a failed start releases
            // run(); later countDowns have no effect.
            countDownLatch = new CountDownLatch(1);
            mCurrentRequestId = evalParamsEntity.requestId;
            mCurrentConnectId = evalParamsEntity.connectId;
            mCurrentRecordId = evalParamsEntity.recordId;
        }

        public static EvalQuestionRunnable instance(EvalParamsEntity evalParamsEntity, EvalHelper
                helper) {
            return new EvalQuestionRunnable(evalParamsEntity, helper);
        }

        @Override
        public void run() {
            Log.e(EvalHelper.TAG, "run: start");
            if (isSubmitTask) {
                // The empty catch keeps a null answerMap, whose toString would throw, from
                // stopping the job over a log line.
                try {
                    LogUtils.error("评测队列," + "当前是 作答题：" + evalParamsEntity.answerMap.toString() + "  音频路径: " +
                            localAudioPath);
                } catch (Exception e) {
                }
                handleSubmitAudioQuestion(evalParamsEntity);
                try {
                    LogUtils.error("评测队列," + "当前作答题：  作答题提交完成" + evalParamsEntity.answerMap.toString() + "  队列数量: " +
                            evalHelper.mEvalCollection.size());
                } catch (Exception e) {
                }
            } else {
                LogUtils.error("评测队列," + "当前开始评测文本：" + mEvalParams.toString() + "  音频路径: " + localAudioPath);
                // The engine holds one callback; since tasks run one at a time and each waits on
                // its latch, replacing it here only detaches a finished task.
                evalEngine.setSoundCallBack(this);
                // When the engine refuses to start, releasing the latch here lets run() go on to
                // submission with the entity's own ids instead of blocking forever.
                if (!evalEngine.startEvalWithLocalAudio(mEvalParams, localAudioPath)) {
                    countDownLatch.countDown();
                }
                LogUtils.error("评测队列," + "当前评测文本评测结束" + "CurrentRequestId: " + mCurrentRequestId + "  " +
                        "CurrentConnectId:   " + mCurrentConnectId + "  CurrentRecordId: " +
                        mCurrentRecordId);
                try {
                    // Keeps the handler thread on this task until onResult has stored the ids that
                    // the submission needs, or scoring has failed.
                    countDownLatch.await();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Runs whether scoring succeeded or not; after onEnd or onError without onResult
                // the ids are still the entity's values.
                handleSubmitAudioQuestion(evalParamsEntity);
            }
            // Reports the set size after this job, e.g. 0 when it was the only job and has been
            // removed.
            if (evalHelper.queueListener != null) {
                evalHelper.queueListener.onQueueStateChange(evalHelper.mEvalCollection.size());
            }
        }

        /**
         * Each round checks the engine host first; if it is unreachable it waits 2 seconds and
         * checks again. A failed request only logs, so the loop sends again until onNext sets
         * submitSuccess or onQueueComplete becomes null.
         */
        private void handleSubmitAudioQuestion(EvalParamsEntity evalParamsEntity) {
            Log.e(EvalHelper.TAG, "评测队列，当前状态 ，开始提交答案，handleSubmitAudioQuestion: start");
            while (this.evalHelper.onQueueComplete != null && !submitSuccess) {
                boolean hostReachable = XSNetUtils.reachEngineHost();
                if (hostReachable) {
                    Log.e(EvalHelper.TAG, "评测队列，当前状态 ，开始提交答案，handleSubmitAudioQuestion: start " + evalParamsEntity.taskId +   " " +
                            evalParamsEntity.complete +
                            "  " + mCurrentRequestId + "  " + mCurrentRecordId +   " " +
                            evalParamsEntity.resultId +   " " + evalParamsEntity.answerMap);
                    // Sends the token, task, time, completion flag, request and record ids, result
                    // id and answers; a null answer map goes out as an empty map.
                    Api.instance().getMockExamService()
                            .startTestTask(AppConfig.instance().getToken(),
                                    evalParamsEntity.taskId,
                                    evalParamsEntity.time
                                    , evalParamsEntity.complete
                                    , mCurrentRequestId
                                    , mCurrentRecordId
                                    , evalParamsEntity.resultId
                                    , evalParamsEntity.answerMap == null ? Collections.emptyMap() : evalParamsEntity.answerMap)
                            .subscribe(new XSObserver<BaseEntity<String>>() {
                                @Override
                                public void onSubscribe(Disposable disposable) {

                                }

                                @Override
                                public void onNext(BaseEntity<String> baseEntity) {
                                    Log.e(EvalHelper.TAG, "评测队列，当前状态 ，开始提交答案 方法 " +
                                            "执行成功" + "handleSubmitAudioQuestion: submit answers  " +
                                            "start   " +
                                            baseEntity
                                                    .toString());
                                    submitSuccess = true;
                                    try {
                                        // For scoring jobs onResult has normally removed the
                                        // entity already, so this leaves the set unchanged.
                                        evalHelper.mEvalCollection.remove(evalParamsEntity);
                                    } catch (Exception e) {

                                    }
                                    if (evalHelper.onQueueComplete != null) {

                                        evalHelper.onQueueComplete.onQueueSizeChange(evalHelper.mEvalCollection.size());
                                        if (evalParamsEntity.isLastQuestion) {
                                            evalHelper.onQueueComplete.onComplete();
                                        }
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    super.onError(e);
                                    Log.e(EvalHelper.TAG, "评测队列，当前状态 ，开始提交答案 方法 " +
                                            "执行失败" + "handleSubmitAudioQuestion: " + e
                                            .getMessage());
                                }

                                @Override
                                public void onComplete() {

                                }
                            });
                    Log.e(EvalHelper.TAG, "评测队列，当前状态 ，开始提交答案 方法 执行完成" +
                            "handleSubmitAudioQuestion: submit answers  start");
                } else {
                    try {
                        TimeUnit.SECONDS.sleep(2);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    Log.e(EvalHelper.TAG, "评测队列，当前状态 ，开始提交答案 方法 执行完成" +
                            "  网络状态 ：" + hostReachable + " submit answers  start");
                }
            }
            Log.e(EvalHelper.TAG, "评测队列，当前状态 ，开始提交答案 方法 执行完成" +
                    "handleSubmitAudioQuestion:  提交成功" + "submit answers  start");

        }

        @Override
        public void onStartRecord() {
        }

        @Override
        public void onResult(JSONObject jsonObj) {
            // Takes params.request.request_id, params.app.connect_id and top-level recordId;
            // optString yields an empty string for a missing key, so a missing recordId clears the
            // old value, while a missing request or app object keeps the earlier id.
            JSONObject params = jsonObj.optJSONObject("params");
            if (params != null) {
                JSONObject request = params.optJSONObject("request");
                if (request != null) {
                    mCurrentRequestId = request.optString("request_id");
                }
                JSONObject app = params.optJSONObject("app");
                if (app != null) {
                    mCurrentConnectId = app.optString("connect_id");
                }
            }
            mCurrentRecordId = jsonObj.optString("recordId");
            // The job leaves the set as soon as scoring returns, before its answer is submitted.
            evalHelper.mEvalCollection.remove(evalParamsEntity);

            Log.e(TAG, "onResult:  mCurrentRequestId: " + mCurrentRequestId + "  " +
                    "mCurrentConnectId:   " + mCurrentConnectId + "  mCurrentRecordId: " +
                    mCurrentRecordId);
            countDownLatch.countDown();
        }

        @Override
        public void onRecordingBuffer(byte[] buffer, int size) {
        }

        @Override
        public void onRecordStop() {
        }

        @Override
        public void onEnd(EvalResult result) {
            // Releasing on end and error as well means a run that never gets onResult still
            // proceeds to submission.
            countDownLatch.countDown();
        }

        @Override
        public void onError(int errno, String errmsg) {
            countDownLatch.countDown();
        }

        @Override
        public void onUpdateVolume(int volume) {
        }
    }

    /**
     * 设置队列的状态监听
     */
    private TaskQueueListener queueListener;

    /**
     * Called on the handler thread at the end of every run(), so UI work in the listener has to be
     * posted to the main thread.
     */
    public void setQueueListener(TaskQueueListener queueListener) {
        this.queueListener = queueListener;
    }

    /**
     * 队列监听
     */
    public interface TaskQueueListener {


        /**
         * restSize is the set size at the moment a job's run() finishes.
         */
        void onQueueStateChange(int restSize);
    }
}
