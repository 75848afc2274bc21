/*
 * Turns route paths into explicit activity intents through a fixed table of paths and class names,
 * so no ARouter lookup is involved; ARouter's Postcard and NavigationCallback types only carry the
 * path and the callbacks. Every public entry builds a Bundle of extras and calls open, which
 * resolves the class, reports onLost, onFound and onArrival to an optional callback, and starts
 * the activity. The task openers first pass through withContent, which may fetch the category
 * content from the server before opening. The single INSTANCE holds no per-call state.
 */
package com.galnerex.router;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.callback.NavigationCallback;
import com.galnerex.common.entity.AnswerRecord;
import com.galnerex.common.entity.PieceTaskEntity;
import com.galnerex.core.config.AppConfig;
import com.galnerex.interactive.ui.presenter.InteractivePresenter;
import com.galnerex.router.callback.ModuleRouteCallback;
import com.ixnevel.corelib.core.network.observer.XSObserver;
import com.ixnevel.corelib.core.network.service.task.entity.XSUnFinishWorkDetailEntity;
import com.ixnevel.corelib.entity.BaseEntity;
import com.ixnevel.corelib.utils.IntentUtils;

import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.Map;

/**
 * 路由: opens the modules' screens by their @Route paths (or class names) with the extras they read.
 * The route table is kept here; a path no module in the app holds is reported to the callback's onLost.
 */
public class AppRouter {
    private static final String TAG = "AppRouter";
    private static final AppRouter INSTANCE = new AppRouter();
    /**
     * Maps each route path to a fully qualified class name. open loads that class by name on each
     * call, so a listed class that is not part of the build fails to load and goes down the same
     * path as an unlisted route.
     */
    private static final Map<String, String> ROUTES = new HashMap<>();

    static {
        ROUTES.put("/login/activity_login", "com.galnerex.caidou.ui.LoginActivity");
        ROUTES.put("/main/activity_operation", "com.galnerex.caidou.ui.OperationTransActivity");
        ROUTES.put("/main/activity_home", "com.galnerex.caidou.ui.AppHomeActivity");
        ROUTES.put("/interactive/activity_interactive_task", "com.galnerex.interactive.ui.InteractiveActivity");
        ROUTES.put("/interactive/activity_job_task_dictation", "com.galnerex.interactive.ui.XSDictationActivity");
        ROUTES.put("/interactive/activity_job_task_sentence_preview", "com.galnerex.interactive.ui.XSSentencePreviewActivity");
        ROUTES.put("/interactive/activity_job_task_text_preview", "com.galnerex.interactive.ui.XSTextPreviewActivity");
        ROUTES.put("/interactive/activity_job_task_text", "com.galnerex.interactive.ui.XSTextActivity");
        ROUTES.put("/interactive/activity_speak", "com.galnerex.interactive.ui.interactive.SpeakActivity");
        ROUTES.put("/interactive/activity_sentence_list", "com.galnerex.interactive.ui.interactive.SentenceListActivity");
        ROUTES.put("/interactive/activity_dictation_result", "com.galnerex.interactive.ui.interactive.DictationResultActivity");
        ROUTES.put("/task/activity_task_record", "com.galnerex.task.ui.ui.XSWorkRecordActivity");
        ROUTES.put("/task/activity_task_record_detail", "com.galnerex.task.ui.ui.XSRecordDetailActivity");
        ROUTES.put("/mockexam/activity_records", "com.ixnevel.mockexam.ui.mockexam.records.MockExamRecordsActivity");
        ROUTES.put("/mockexam/activity_school_report", "com.ixnevel.mockexam.ui.mockexam.SchoolReportActivity");
    }

    public static AppRouter getInstance() {
        return INSTANCE;
    }

    /** 会员购买 (pay module) */
    public void navigate(Context context, ModuleRouteCallback callback) {
        // The caller's context and callback are passed on, so the callback hears about a missing
        // target through onLost.
        open(context, "/pay/activity_vip_pay", new Bundle(), 0, callback);
    }

    public void navigateToMain() {
        // With no context, open uses the application context and adds FLAG_ACTIVITY_NEW_TASK.
        // CLEAR_TOP removes the activities above an existing home screen.
        open(null, "/main/activity_home", new Bundle(), Intent.FLAG_ACTIVITY_CLEAR_TOP, null);
    }

    /** Back to the category list: continue (value "..._value") or reload ("..._value_1"). */
    public void putValue(String resultId, String value) {
        // SINGLE_TOP together with CLEAR_TOP brings an existing category list to the top and hands
        // it these extras as a new intent, instead of creating a second list.
        Bundle extras = new Bundle();
        extras.putString("task_detail.result_id", resultId);
        extras.putString("xs_parcelable_role_play_cmd_continue", value);
        open(null, "/interactive/activity_interactive_task", extras,
                Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP, null);
    }

    /** The hand-offs go through IntentUtils; the router keeps no copy to set or clear. */
    public void setPieceTask(PieceTaskEntity pieceTask) {
    }

    public void setAnswerRecord(AnswerRecord answerRecord) {
    }

    /** 模考提交后查看作业记录 */
    public void onMockExamSubmitted() {
        open(null, "/task/activity_task_record", new Bundle(), 0, null);
    }

    /** 分段朗读: the entity is handed over through IntentUtils. */
    public void startPieceTask(PieceTaskEntity entity) {
        // The entity is stored in IntentUtils only after withContent has replaced its content, so
        // the text screen reads the fetched content. The bundle stays empty.
        withContent(entity, () -> {
            IntentUtils.getInstance(AppConfig.getInstance().getContext()).putString(entity);
            open(null, "/interactive/activity_job_task_text", new Bundle(), 0, null);
        });
    }

    /** 朗读结果: the answer record is handed over through IntentUtils before. */
    public void startTextPreview() {
        open(null, "/interactive/activity_job_task_text_preview", new Bundle(), 0, null);
    }

    public void startDictationTask(PieceTaskEntity entity) {
        withContent(entity, () -> open(null, "/interactive/activity_job_task_dictation", data(entity), 0, null));
    }

    public void startSpeakingTask(PieceTaskEntity entity) {
        withContent(entity, () -> open(null, "/interactive/activity_speak", data(entity), 0, null));
    }

    public void startSentenceList(PieceTaskEntity entity) {
        withContent(entity, () -> open(null, "/interactive/activity_sentence_list", data(entity), 0, null));
    }

    /**
     * A category opened from the record detail carries its task id where the screens read the content JSON:
     * the category's content is fetched by the result id first, then the screen opens.
     */
    private void withContent(PieceTaskEntity entity, Runnable open) {
        // Content that is null, or that starts with '{' after trimming (for example " {\"k\":1}"),
        // is used as it is. Any other text, such as a task id "123", triggers the fetch.
        if (entity.content == null || entity.content.trim().startsWith("{")) {
            open.run();
            return;
        }
        InteractivePresenter.taskDetail(entity.resultId)
                .subscribe(new XSObserver<BaseEntity<XSUnFinishWorkDetailEntity>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(BaseEntity<XSUnFinishWorkDetailEntity> response) {
                        // Without data the open step never runs, so the screen does not open.
                        if (response.data == null) return;
                        // Each category whose category value equals the entity's overwrites its
                        // content, so if several match, the last one wins.
                        for (XSUnFinishWorkDetailEntity.CategoryBean bean : response.data.category) {
                            if (bean.category == entity.category) entity.content = bean.content;
                        }
                        open.run();
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    public void startChoiceTask(PieceTaskEntity entity) {
        open(null, "/choice/activity_choice_task", data(entity), 0, null);
    }

    public void startWritingTask(PieceTaskEntity entity) {
        open(null, "/writing/activity_writing_task", data(entity), 0, null);
    }

    /** 提交后查看作业详情 */
    public void showSubmitResult(String resultId) {
        Bundle extras = new Bundle();
        extras.putString("task_detail.result_id", resultId);
        open(null, "/task/activity_task_record_detail", extras, 0, null);
    }

    /**
     * The record uses the same parcelable key, task_detail.data, that data() uses for task
     * entities.
     */
    public void showDictationResult(AnswerRecord record) {
        Bundle extras = new Bundle();
        extras.putParcelable("task_detail.data", record);
        open(null, "/interactive/activity_dictation_result", extras, 0, null);
    }

    /** 重做: the homework opens again with the new result id. */
    public void startWithResultId(String resultId, String flag) {
        Bundle extras = new Bundle();
        extras.putString("task_detail.result_id", resultId);
        // The flag string becomes the key of a boolean extra that is always true.
        extras.putBoolean(flag, true);
        open(null, "/interactive/activity_interactive_task", extras, 0, null);
    }

    public void startRecordDetail(String id) {
        Bundle extras = new Bundle();
        extras.putString("task_detail.result_id", id);
        open(null, "/task/activity_task_record_detail", extras, 0, null);
    }

    /** 模考成绩单 */
    public void startMockExamRecord(Activity activity, String id, boolean completed, ModuleRouteCallback callback) {
        Bundle extras = new Bundle();
        extras.putString("id", id);
        open(activity, "/mockexam/activity_school_report", extras, 0, callback);
    }

    /** Opens the screen of a route path. */
    public void navigation(Context context, String path) {
        open(context, path, new Bundle(), 0, null);
    }

    /**
     * Builds the bundle for the screens that read the entity from the task_detail.data parcelable
     * extra.
     */
    private static Bundle data(PieceTaskEntity entity) {
        Bundle extras = new Bundle();
        extras.putParcelable("task_detail.data", entity);
        return extras;
    }

    /**
     * Opens the screen of a path. Without a context the application's is used, in a new task.
     */
    private void open(Context context, String path, Bundle extras, int flags, NavigationCallback callback) {
        // The group is the first path segment: "/task/activity_task_record" gives "task". A path
        // with no second '/' makes indexOf return -1, and substring then throws.
        Postcard postcard = new Postcard(path, path.substring(1, path.indexOf('/', 1)));
        postcard.with(extras);
        Class<?> target = null;
        try {
            // A path missing from ROUTES passes null to Class.forName, which throws
            // NullPointerException. A class that cannot be loaded throws ClassNotFoundException.
            // Both are caught and leave target null.
            target = Class.forName(ROUTES.get(path));
        } catch (Exception e) {
            Log.w(TAG, "no route " + path);
        }
        // With no target nothing is started; only a callback, if one was given, learns of it
        // through onLost.
        if (target == null) {
            if (callback != null) {
                callback.onLost(postcard);
            }
            return;
        }
        if (callback != null) {
            callback.onFound(postcard);
        }
        if (context == null) {
            context = AppConfig.getInstance().getContext();
        }
        Intent intent = new Intent(context, target).putExtras(extras).addFlags(flags);
        // Starting an activity from a context that is not an activity requires
        // FLAG_ACTIVITY_NEW_TASK. This covers the application context used when no context is
        // given.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        // onFound is called before startActivity and onArrival after it; open never calls
        // onInterrupt.
        if (callback != null) {
            callback.onArrival(postcard);
        }
    }
}
