package com.ixnevel.corelib.core.network.service.task;

import com.ixnevel.corelib.core.network.service.task.entity.XSCompleteWorkScoreDetailEntity;
import com.ixnevel.corelib.core.network.service.task.entity.XSFinishWorkList;
import com.ixnevel.corelib.core.network.service.task.entity.XSRedoEntity;
import com.ixnevel.corelib.core.network.service.task.entity.XSSubmitResEntity;
import com.ixnevel.corelib.core.network.service.task.entity.XSUnFinishWorkDetailEntity;
import com.ixnevel.corelib.entity.BaseEntity;

import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Homework endpoints. The maps are form fields (result_id, category, question_and_answer[id], …).
 */
public interface TaskService {

    /** A homework to do: its categories and audio urls (result_id). */
    @FormUrlEncoded
    @POST("task/getTaskDetail")
    Observable<BaseEntity<XSUnFinishWorkDetailEntity>> getTaskDetail(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("task/submitWorkByXTBC")
    Observable<BaseEntity<List<String>>> submitWorkByXTBC(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("task/submitCategoryTask")
    Observable<BaseEntity<XSSubmitResEntity>> submitCategoryTask(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("task/submitAllTasks")
    Observable<BaseEntity<Object>> submitAllTasks(@FieldMap Map<String, Object> params);

    /**
     * The raw body: the saved answers of a category.
     */
    @FormUrlEncoded
    @POST("task/getJobAnswerCache")
    Observable<String> getJobAnswerCache(@FieldMap Map<String, String> params);

    /** One page of the finished homework records (page, from 1). */
    @FormUrlEncoded
    @POST("task/getFinishWorkList")
    Observable<BaseEntity<XSFinishWorkList>> getFinishWorkList(@FieldMap Map<String, Object> params);

    /** The score detail of a finished homework (result_id). */
    @FormUrlEncoded
    @POST("task/getScoreDetail")
    Observable<BaseEntity<XSCompleteWorkScoreDetailEntity>> getScoreDetail(@FieldMap Map<String, Object> params);

    /** Redo a homework (result_id): the answer holds the new result id. */
    @FormUrlEncoded
    @POST("task/redoTask")
    Observable<BaseEntity<XSRedoEntity>> redoTask(@FieldMap Map<String, Object> params);
}
