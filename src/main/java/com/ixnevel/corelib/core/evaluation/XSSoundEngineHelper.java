/*
 * Drives a cloud speech-evaluation engine: it builds and configures the engine on a background
 * thread, starts recordings or replays of saved audio for scoring, and forwards engine events to
 * one XSSoundCallBack and an optional EvalTaskListener. Each awaited evaluation is tracked by its
 * token id in mEvalSets, and results or end events whose token is not in that set are dropped.
 * Failures go through handleReEvalResultV1, and so does silence caught by a countdown timer armed
 * after stopRecord or a replay. It replays the saved audio up to evalLimitNum times, or in
 * unlimited mode keeps retrying with backoff and a 3-second reachability poll. onReady must arrive
 * before any evaluation can start, and deleteEngine stops further callbacks and retries.
 */
package com.ixnevel.corelib.core.evaluation;

import android.app.Activity;
import android.content.Context;
import android.os.CountDownTimer;
import android.text.TextUtils;

import com.engine.EvalResult;
import com.engine.ServerType;
import com.example.ui.widget.dialog.TipDialog;
import com.ixnevel.corelib.R;
import com.ixnevel.corelib.utils.FileUtil;
import com.ixnevel.corelib.utils.LogUtils;
import com.ixnevel.corelib.utils.ToastUtils;
import com.ixnevel.corelib.utils.UIThreadUtil;
import com.ixnevel.corelib.utils.XSActivityManager;
import com.ixnevel.corelib.utils.XSNetUtils;
import com.ixnevel.corelib.utils.XSSoundErrorUtils;
import com.ixnevel.corelib.utils.net.XSNetWorkStateReceiver;
import com.galnerex.core.config.AppConfig;
import com.galnerex.core.data.UserInfoStore;
import com.xs.BaseSingEngine;
import com.xs.SingEngine;
import com.xs.impl.OnEndCallback;

import java.nio.charset.Charset;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Description: 评测基类
 * <p>
 * 评测停止时机
 * 1.获得评测结果
 * 2.页面消亡
 * 3.评测本身失败(部分错误码停止评测)
 * 4.重复评测达到上限
 */
public class XSSoundEngineHelper implements BaseSingEngine.EvalReturnTokenIdCallback,
        BaseSingEngine.OnRestartListener, BaseSingEngine.ResultListener, OnEndCallback {
    /**
     * Sentinel for setEvalLimitNum: with it isReEvalOverLimit never reports over limit, replays
     * use lastEvalPath instead of the engine's wav path, and the no-result timeout is 10 seconds
     * instead of 6.
     */
    public static final int EVAL_LIMIT_INFINITE = -1;
    /**
     * Default budget: one replay after the first failure before the caller is told the evaluation
     * failed.
     */
    private final int RE_EVAL_LIMIT_NUM = 1;
    //重新评测次数
    private int evalLimitNum = RE_EVAL_LIMIT_NUM;
    /**
     * Assigned on the init thread, so it can still be null shortly after construction; every
     * method that uses it checks for null first.
     */
    private SingEngine mSingEngine;
    /**
     * Set only by onReady; until then both start methods return false without touching the engine.
     */
    private boolean isInitOk;
    private Timer timer;
    /**
     * Watchdog for missing callbacks; its duration is fixed when it is created, so it follows
     * evalLimitNum as it was at that moment.
     */
    private CountDownTimer mCountDownTimer;
    /**
     * Latest reachability poller; replaced each time a failure starts waiting for the network or
     * host.
     */
    private Timer mNetTimeTask;
    /**
     * Replays made since the last reset; startRecord and startEvalWithLocalAudio zero it, and
     * performReevaluate increments it before each replay.
     */
    private int reEvalNum;
    /**
     * Most recent token reported through onGetEvalTokenId; tokens from replays in
     * performReevaluate are not stored here.
     */
    private String tokenId;
    /**
     * Audio file replayed in unlimited mode; limited mode replays the engine's own wav path
     * instead.
     */
    private String lastEvalPath;
    public Context mContext;
    //评测结果回调
    private XSSoundCallBack mSoundCallBack;
    //评测接口队列
    Set<String> mEvalSets;
    private EvalTaskListener evalTaskListener;

    /**
     * Rebuilds the watchdog so its duration matches the current limit; the constructor's timer
     * used the default limit of 1 (6 seconds), so call this after setEvalLimitNum when switching
     * to unlimited mode.
     */
    public void createTimer() {
        this.mCountDownTimer = createTimeTask();
    }

    public void setEvalTaskListener(EvalTaskListener evalTaskListener) {
        this.evalTaskListener = evalTaskListener;
    }

    public void setLastEvalPath(String lastEvalPath) {
        this.lastEvalPath = lastEvalPath;
    }

    /**
     * A positive value caps replays per evaluation and EVAL_LIMIT_INFINITE removes the cap; with
     * zero isReEvalOverLimit is true at once, so the first failure ends the evaluation.
     */
    public void setEvalLimitNum(int evalLimitNum) {
        this.evalLimitNum = evalLimitNum;
    }

    public static XSSoundEngineHelper newInstance() {
        return new XSSoundEngineHelper();
    }

    public void setSoundCallBack(XSSoundCallBack mSoundCallBack) {
        this.mSoundCallBack = mSoundCallBack;
    }

    private XSSoundEngineHelper() {
        mContext = AppConfig.getInstance().getContext();
        // Engine creation runs asynchronously; isInitOk becomes true only when the engine later
        // calls onReady.
        initEngine();
        mCountDownTimer = createTimeTask();
        mEvalSets = Collections.synchronizedSet(new HashSet<>());
    }

    @Override
    public void onStartChangeUrl() {
    }

    @Override
    public void onEndChangeUrl() {

    }

    private void initEngine() {
        new Thread() {
            @Override
            public void run() {
                // Any failure here is only printed; isInitOk then stays false unless onReady still
                // arrives, so start calls keep returning false.
                try {
                    mSingEngine = SingEngine.newInstance(mContext);
                    mSingEngine.setServerType(ServerType.CLOUD);
                    mSingEngine.setOpenVad(false, null);

                    /**
                     * 设置引擎云服务地址 Set cloud service address of engine
                     */
                    mSingEngine.setServerAPI(AppConfig.getInstance().getServerApi());//测评地址
                    mSingEngine.setRecordMute(true);//静音录音
                    // Registers this helper for the engine's event, end and token callbacks
                    // implemented below.
                    mSingEngine.setListener(XSSoundEngineHelper.this);
                    mSingEngine.setOnEndCallback(XSSoundEngineHelper.this);
                    // This server wait belongs to the engine and is separate from the 6 or 10
                    // second watchdog.
                    mSingEngine.setServerTimeout(60);
                    mSingEngine.setEvalReturnTokenIdCallback(XSSoundEngineHelper.this);
                    JSONObject obj = mSingEngine.buildInitJson(AppConfig.getInstance().getAppKey(), AppConfig.getInstance().getSecretKey());
                    mSingEngine.setNewCfg(obj);
                    mSingEngine.createEngine();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * 录音成功回调(录音中回调）服务错误回调不走这里
     */

    @Override
    public void onBegin() {
        if (mSoundCallBack != null) {
            mSoundCallBack.onStartRecord();
        }
    }


    /**
     * 评测结果回调
     */

    @Override
    public void onResult(JSONObject msg) {
        //tokenId
        String evalTokenId = msg.optString("tokenId");
        LogUtils.error("onResult " + evalTokenId);
        LogUtils.error("eval :onResult " + evalTokenId + "   msg :" + msg.toString());
        // A message without a token cannot be matched to an awaited evaluation and is ignored.
        if (TextUtils.isEmpty(evalTokenId)) {
            return;
        }
        // Only an awaited token counts; clearing the whole set also drops any other pending
        // tokens, so their later callbacks are ignored.
        if (mEvalSets.contains(evalTokenId)) {
            mEvalSets.clear();
            if (mSoundCallBack != null) {
                // Stops the watchdog so it cannot make up a failure after a real result.
                mCountDownTimer.cancel();
                LogUtils.error("over");
                if (evalTaskListener != null) {
                    evalTaskListener.onEvalStateChange(EvalTaskListener.EVAL_TAPE_SUCCESS);
                }
                mSoundCallBack.onResult(msg);
            }
        }
    }

    /**
     * True when no token is awaited: nothing was started, or a result, cancellation, end event or
     * exhausted limit has emptied the set.
     */
    public boolean isEvalIdle() {
        return mEvalSets.isEmpty();
    }

    /**
     * 评测错误回调（配置初始化方法时的错误回调）
     */
    @Override
    @Deprecated
    public void onEnd(int errorNo, String msg) {
        // Forwards engine errors straight to onError, with no token filtering, unlike
        // onEnd(EvalResult).
        if (mSoundCallBack != null) {
            mSoundCallBack.onError(errorNo, msg);
        }
    }

    /**
     * Example with the default limit 1: on the first failure reEvalNum is 0, so this is false and
     * a replay raises it to 1; the next failure sees 1 >= 1 and ends the evaluation.
     */
    public boolean isReEvalOverLimit() {
        return !isInfinite() && reEvalNum >= evalLimitNum;
    }

    private boolean isInfinite() {
        return evalLimitNum == EVAL_LIMIT_INFINITE;
    }

    @Override
    public void onUpdateVolume(int curVolume) {
        if (mSoundCallBack != null) {
            mSoundCallBack.onUpdateVolume(curVolume);
        }
    }

    @Override
    public void onFrontVadTimeOut() {
    }

    @Override
    public void onBackVadTimeOut() {
    }

    @Override
    public void onRecordingBuffer(byte[] pcms, int pos) {
        LogUtils.error("onRecordingBuffer() called with: bytes = [" + pcms + "], i = [" + pos + "]");
        if (mSoundCallBack != null) {
            mSoundCallBack.onRecordingBuffer(pcms, pos);
        }
    }

    @Override
    public void onRecordLengthOut() {
    }

    /**
     * 录音机或者引擎准备就绪
     */
    @Override
    public void onReady() {
        // Gate checked by startRecord and startEvalWithLocalAudio.
        isInitOk = true;
    }

    @Override
    public void onPlayCompeleted() {

    }

    @Override
    public void onRecordStop() {
        if (mSoundCallBack != null) {
            mSoundCallBack.onRecordStop();
        }
    }

    @Override
    public void onEnd(EvalResult result) {
        String evalTokenId = result.getTokenId();
        LogUtils.error("eval :onEnd " + evalTokenId + "   msg :" + result.toString());
        // An end event without a token cannot be matched and is ignored.
        if (TextUtils.isEmpty(evalTokenId)) {
            return;
        }
        //如果在eval队列中
        if (mEvalSets.contains(evalTokenId)) {
            // With code 0 the token is only removed and nothing is forwarded.
            mEvalSets.remove(evalTokenId);
            // Errors are retried or reported only while a callback is set, so after deleteEngine
            // failures end silently.
            if (mSoundCallBack != null && result.getCode() != 0) {//有错误
                handleReEvalResultV1(result);
            }
        }
    }


    /**
     * Records to the engine's default wav path.
     */
    public void startRecord(String refText, String coreType) {
        startRecord(refText, coreType, null);
    }

    /**
     * A null or empty path in the entity also falls back to the default wav path.
     */
    public boolean startRecord(EvalEntity evalEntity) {
        return startRecord(evalEntity.getText(), evalEntity.getType(), evalEntity.getPath());
    }

    /**
     * 开始录制
     *
     * @param refText  评测文本
     * @param coreType 评测类型
     * @param wavPath  语音文件
     * @return 是否开始
     */

    public boolean startRecord(String refText, String coreType, String wavPath) {
        // Stays true once the engine is ready, even if building the request throws, since
        // exceptions here are only printed.
        boolean isStart = true;
        if (!isInitOk) {
            //引擎准备没有好
            isStart = false;
        } else {
            if (mSingEngine != null) {
                try {
                    JSONObject requestObj = new JSONObject();
                    requestObj.put("coreType", coreType.trim());
                    requestObj.put("refText", refText.trim());
                    requestObj.put("rank", 100);
                    requestObj.put("attachAudioUrl", 1);
                    //设置的音素类型
                    requestObj.put("symbol", 1);
                    String userId = UserInfoStore.getInstance().getUserId();
                    //用户信息
                    requestObj.put("userid", userId);
                    //生成startCfg json对象
                    JSONObject startCfg = mSingEngine.buildStartJson(userId, requestObj);
                    mSingEngine.setStartCfg(startCfg);

                    //设置录音存放路径 未指定时使用默认路径

                    if (TextUtils.isEmpty(wavPath)) {
                        // In limited mode this is the file performReevaluate replays after a
                        // failure.
                        mSingEngine.setWavPath(SingEngine.getWavDefaultPath(mContext));
                    } else {
                        mSingEngine.setWavPath(wavPath);
                    }
                    // A new recording starts with a fresh retry budget.
                    resetReEval();
                    //开始评测
                    mSingEngine.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return isStart;
    }

    /**
     * 重新评测
     *
     * @param requestObj 参数
     * @param reTapePath 文件
     * @return 返回重新评测状态:
     */

    public boolean startEvalWithLocalAudio(JSONObject requestObj, String reTapePath) {
        // False when the engine is not ready yet or the re-evaluation could not start.
        boolean isStart = true;

        // Fired before the readiness check, so listeners see START even when this returns false.
        if (evalTaskListener != null) {
            evalTaskListener.onEvalStateChange(EvalTaskListener.EVAL_TAPE_START);
        }

        if (!isInitOk) {
            //引擎准备没有好
            isStart = false;
        } else {
            if (mSingEngine != null) {
                try {
                    // requestObj is changed in place: the userid key is added to the caller's
                    // object.
                    String userId = UserInfoStore.getInstance().getUserId();
                    //用户信息
                    requestObj.put("userid", userId);
                    //生成startCfg json对象
                    JSONObject startCfg = mSingEngine.buildStartJson(userId, requestObj);
                    mSingEngine.setStartCfg(startCfg);
                    // Both steps must come before the replay: performReevaluate counts from zero
                    // and in unlimited mode reads lastEvalPath; in limited mode it replays the
                    // engine's wav path, not reTapePath.
                    resetReEval();
                    setLastEvalPath(reTapePath);
                    LogUtils.error("startEvalWithLocalAudio: ");
                    if (evalTaskListener != null) {
                        evalTaskListener.onEvalStateChange(EvalTaskListener.EVAL_TAPE_DO_START);
                    }
                    // True only when the file exists and the engine returns a non-empty token.
                    isStart = performReevaluate();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return isStart;
    }

    /**
     * 重置评测次数
     */
    private void resetReEval() {
        this.reEvalNum = 0;
    }

    /**
     * 结束录制
     */
    public void stopRecord() {
        if (mSingEngine != null) {
            mSingEngine.stop();
            // Arms the watchdog: unless onResult or a handled failure cancels it within 6 or 10
            // seconds, a code -1 failure enters the retry path.
            mCountDownTimer.start();
        }
    }

    /**
     * 创建定计时器 用于处理无数据回流的case
     */
    private CountDownTimer createTimeTask() {
        // Ticks every second only for logging; the work happens in onFinish.
        return new CountDownTimer(isInfinite() ? 10000L : 6000L, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                LogUtils.error("onTick: " + millisUntilFinished);
            }

            @Override
            public void onFinish() {
                /*
                 * 处理无任何回调的case
                 */
                EvalResult result = new EvalResult();
                result.setCode(-1);
                result.setMessage("wait data time out");
                // No result or end callback arrived in time, so a code -1 failure is made up and
                // sent through the normal retry path, off the main thread: unlimited retries probe
                // the host and back off there.
                UIThreadUtil.runOnWorkThread(() -> handleReEvalResultV1(result));
            }
        };

    }

    /**
     * Runs on the Timer's own thread, first after 3 seconds and then every 3 seconds. It stops
     * when the callback is gone, or when the engine host answers, after one replay whose outcome
     * is ignored.
     */
    private Timer createNetTimeTask() {
        Timer timerNet = new Timer();
        timerNet.schedule(new TimerTask() {
            @Override
            public void run() {
                if (mSoundCallBack == null) {
                    timerNet.cancel();
                } else {
                    boolean reachEngineHost = XSNetUtils.reachEngineHost();
                    LogUtils.error("评测队列,当前状态 " + "评测失败 原因：手机未链接上网络 ，评测任务停止了， 评测次数:" + reEvalNum + "  reachEngineHost: " + reachEngineHost);
                    if (reachEngineHost) {
                        timerNet.cancel();
                        performReevaluate();
                    }
                }
            }
        }, 3 * 1000, 3 * 1000);
        return timerNet;
    }

    /**
     * 处理重新评测 (评测返回结果），根据不同的case做不同的处理
     * 1，有错误，且错误必须重新评测
     * 2，超过无回调限制
     */
    private synchronized void handleReEvalResultV1(EvalResult result) {

        // Shares its lock with performReevaluate, so a poller-driven replay waits while this runs,
        // including any backoff sleep below.
        long start = System.currentTimeMillis();

        LogUtils.error("re eval start cancel  " + Thread.currentThread().getName());

        //取消超过结果需要的时间
        mCountDownTimer.cancel();
        //检查事关录音的错误处理
        if (XSSoundErrorUtils.dealSSoundError(result.getCode(), XSSoundErrorUtils.RecordPermissionErrorAction.create())) {
            //这里可能是权限问题
            if (evalTaskListener != null) {
                // Recording-related errors are never retried; listeners get the raw result code as
                // the status, not one of the EvalTaskListener constants.
                evalTaskListener.onEvalStateChange(result.getCode());
            }
            if (mSoundCallBack != null) {
                mSoundCallBack.onEnd(result);
            }
            return;
        }
        //无需要提示错误 非权限 网络 等问题
        if (XSNetUtils.isNetAvailable()) {
            //控制有网络
            if (isInfinite()) {
                // In unlimited mode a replay needs the evaluation host itself to be reachable, not
                // just any network.
                if (XSNetUtils.reachEngineHost()) {
                    //可以连接到评测服务器的方式 空闲
                    if (mSoundCallBack == null) {
                        mCountDownTimer.cancel();
                    } else {
                        LogUtils.error("评测队列,当前状态 " + "评测失败 正在重新开始评测 " + "原因：" + "code: " + result.getCode() + " msg:" + result.getMessage() + "评测次数" + (reEvalNum));
                        LogUtils.error("re eval start over 2: " + Thread.currentThread().getName() + (System.currentTimeMillis() - start));
                        // Backoff examples: reEvalNum 2 waits nothing, 5 sleeps 4+5=9 seconds, 15
                        // is capped at 10 and sleeps 14 seconds; the sleep blocks the thread that
                        // delivered the failure.
                        int sleepTime;
                        if (reEvalNum <= 3) {
                            //前3次不用sleep
                            sleepTime = 0;
                        } else {
                            //最多等待10秒
                            sleepTime = reEvalNum > 10 ? 10 : reEvalNum;
                            try {
                                TimeUnit.SECONDS.sleep(4 + sleepTime);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        // Checked again because deleteEngine can clear the callback during the
                        // sleep.
                        if (mSoundCallBack != null) {
                            boolean isEvalStart = performReevaluate();
                            if (!isEvalStart) {
                                //不能开始评测直接回调用户
                                mSoundCallBack.onEnd(result);
                            }
                            LogUtils.error("onFinish() called eval re " + isEvalStart);
                        }
                    }
                } else {
                    //不可以连接到评测服务器的方式
                    if (mSoundCallBack != null) {
                        // Host unreachable: the retry is handed to the 3-second poller instead of
                        // failing.
                        mNetTimeTask = createNetTimeTask();
                        LogUtils.error("评测队列,当前状态 " + "评测失败 " + "原因：" + "手机未链接上网络 ，" + "评测任务停止了， " + "评测次数:" + reEvalNum);
                    }
                }
            } else {
                //有重新评测次数限制
                if (isReEvalOverLimit()) {
                    //评测超过阈值 调用失败
                    mEvalSets.clear();
                    // The set was cleared just before, so late callbacks for this evaluation are
                    // ignored; the dialog and onEnd report the final failure.
                    if (mSoundCallBack != null) {
                        showEvalDialog();
                        mSoundCallBack.onEnd(result);
                    }
                } else {
                    //未超过 评测次数阈值 ==》 进行重新评测
                    if (mSoundCallBack == null) {
                        // Without a callback no replay is attempted.
                        mCountDownTimer.cancel();
                    } else {
                        LogUtils.error("re eval start over 2: " + Thread.currentThread().getName() + (System.currentTimeMillis() - start));
                        boolean isEvalStart = performReevaluate();
                        if (!isEvalStart) {
                            //不能开始评测直接回调用户
                            mSoundCallBack.onEnd(result);
                        }
                        LogUtils.error("onFinish() called eval re " + isEvalStart);
                    }
                }
            }
        } else {
            // No network at all: listeners get NO_NET in both modes; limited mode fails at once,
            // unlimited mode waits on the poller.
            if (evalTaskListener != null) {
                evalTaskListener.onEvalStateChange(EvalTaskListener.EVAL_TAPE_ERROR_NO_NET);
            }
            //无网络的情况 无限次评测时等待网络恢复
            if (mSoundCallBack != null) {
                if (!isInfinite()) {
                    mSoundCallBack.onEnd(result);
                    showNoNetTips();
                } else {
                    mNetTimeTask = createNetTimeTask();
                    LogUtils.error("评测队列,当前状态 " + "评测失败 " + "原因：" + "手机未链接上网络 ，" + "评测任务停止了， " + "评测次数:" + reEvalNum);
                }
            }
        }
    }

    public void addNetObserver() {
        // Hands this helper, wrapped in a NetStateObserver, to the network-state receiver.
        XSNetWorkStateReceiver.setNetStateObserver(new NetStateObserver(this));
    }


    private void showNoNetTips() {
        // Skipped when there is no current Activity or it is finishing; the dialog is posted to
        // the main thread because handleReEvalResultV1 can run off it.
        Activity activity = XSActivityManager.singleInstance().currentActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        UIThreadUtil.ensureRunOnMainThread(new UIThreadUtil.OnMainAction() {
            @Override
            public void action() {
                TipDialog.showNoNetDialog(activity);
            }
        });

    }

    private void showEvalDialog() {
        // Same pattern as showNoNetTips, for the generic failure message shown once the retry
        // limit is reached.
        Activity activity = XSActivityManager.singleInstance().currentActivity();
        if (activity == null) {
            return;
        }
        UIThreadUtil.ensureRunOnMainThread(new UIThreadUtil.OnMainAction() {
            @Override
            public void action() {
                TipDialog.builder(activity).setMessage("评测失败,请稍后重试")
                        .setPositiveText(R.string.txt_common_ok)
                        .setPositiveListener((di, i) -> di.dismiss())
                        .create().show();
            }
        });

    }


    public void cancelQuiet() {
        // Besides cancelling the engine's current task, clearing the set makes onResult and onEnd
        // drop callbacks from the cancelled run; nothing happens while the engine is absent.
        if (mSingEngine != null) {
            mSingEngine.cancelQuietV1();
            mEvalSets.clear();
        }
    }

    /**
     * 取消录音
     */
    public void cancelRecord() {
        cancelQuiet();
    }

    /**
     * 取消引擎
     */
    public void deleteEngine() {

        // Clearing the callback first stops the poller at its next tick, suppresses retries from
        // onEnd and keeps onResult from delivering.
        mSoundCallBack = null;
        if (mSingEngine != null) {
            mEvalSets.clear();
            mSingEngine.deleteSafe();
        }
    }

    /**
     * 播放回放
     */
    public void playBack() {
        if (mSingEngine != null) {
            mSingEngine.playback();
        }
    }

    /**
     * 停止录音回放
     */
    public void stopPlayBack() {
        if (mSingEngine != null) {
            mSingEngine.stopPlayBack();
        }
    }

    /**
     * 执行重新评测
     *
     * @return true 允许重新评测 false不允许重新评测
     */

    synchronized final boolean performReevaluate() {
        // PRE_START is sent even when no replay follows.
        if (evalTaskListener != null) {
            evalTaskListener.onEvalStateChange(EvalTaskListener.EVAL_TAPE_PRE_START);
        }
        if (mSingEngine != null) {
            // Unlimited mode replays lastEvalPath and limited mode the engine's current wav path;
            // a missing file ends the attempt with NO_FILE and false.
            String reTapePath = isInfinite() ? lastEvalPath : mSingEngine.getWavPath();
            boolean reTapeExist = FileUtil.isExisted(reTapePath);
            LogUtils.error("评测队列,当前状态正在执行重新评测  音频路径: " + reTapePath + "  文件是否存在： " + reTapeExist + " 评测次数" + reEvalNum);
            if (reTapeExist) {
                byte[] bytes;
                //文件存在的情况下 更新评测次数
                updateReEvalState();
                if (!isInfinite()) {
                    ToastUtils.showCenterToast(R.string.txt_h5_re_do);
                }

                //执行重新评测之前取消之前的评测
                cancelQuiet();
                LogUtils.error("performReevaluate: ");
                // startWithPCMV1 yields the new token id, which passes through default-charset
                // bytes and is trimmed before use.
                bytes = mSingEngine.startWithPCMV1(reTapePath).getBytes(Charset.defaultCharset());

                String newTokenId = new String(bytes).trim();
                LogUtils.error("评测队列,当前状态 " + "执行重新评测成功  音频路径: " + reTapePath + "  文件存在" + "  评测次数" + reEvalNum + "  tokenId :" + newTokenId);

                if (evalTaskListener != null) {
                    evalTaskListener.onEvalStateChange(EvalTaskListener.EVAL_TAPE_WAIT_RESULT);
                }
                //重新评测时重新启动无返回定时器
                if (!TextUtils.isEmpty(newTokenId)) {
                    mEvalSets.add(newTokenId);
                    mCountDownTimer.start();
                    return true;
                }
            } else {
                if (evalTaskListener != null) {
                    evalTaskListener.onEvalStateChange(EvalTaskListener.EVAL_TAPE_ERROR_NO_FILE);
                }
            }
        }
        return false;
    }

    private void updateReEvalState() {
        this.reEvalNum += 1;
    }

    public String getWavPathDir() {
        // Same file choice as performReevaluate; null while the engine does not exist.
        return mSingEngine != null ? isInfinite() ? lastEvalPath : mSingEngine.getWavPath() : null;
    }

    //暴露对外的接口
    public interface XSSoundCallBack {
        /**
         * Called only for a result whose token was still awaited.
         */
        void onResult(JSONObject msg);

        /**
         * Receives errors from the deprecated onEnd(int, String) only.
         */
        void onError(int errno, String msg);

        void onUpdateVolume(int volume);

        void onRecordingBuffer(byte[] buffer, int size);

        void onRecordStop();

        void onStartRecord();

        /**
         * Final failure: recording error, retries exhausted, no network in limited mode, or a
         * replay that could not start.
         */
        void onEnd(EvalResult result);
    }

    public String getTokenId() {
        return tokenId;
    }

    @Override
    public void onGetEvalTokenId(String tokenId) {
        // Tokens reported by the engine enter mEvalSets here; replays add theirs in
        // performReevaluate, and empty tokens are ignored.
        LogUtils.error(tokenId);
        if (TextUtils.isEmpty(tokenId)) {
            return;
        }
        this.tokenId = tokenId;
        mEvalSets.add(tokenId);
    }

    /**
     * Progress codes for onEvalStateChange; for recording errors handleReEvalResultV1 also passes
     * raw result codes through the same method.
     */
    public interface EvalTaskListener {
        int EVAL_TAPE_START = 1;
        int EVAL_TAPE_DO_START = 2;
        int EVAL_TAPE_PRE_START = 3;
        int EVAL_TAPE_ACTION_START = 4;
        int EVAL_TAPE_WAIT_RESULT = 5;
        int EVAL_TAPE_ERROR_NO_NET = 6;
        int EVAL_TAPE_ERROR_NO_REAL_CONNECT = 7;
        int EVAL_TAPE_ERROR_NO_FILE = 8;
        int EVAL_TAPE_ERROR_OTHER = 9;
        int EVAL_TAPE_SUCCESS = 10;
        void onEvalStateChange(int status);
    }
}
