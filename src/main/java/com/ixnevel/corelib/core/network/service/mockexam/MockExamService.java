/*
 * Every endpoint is a form-encoded POST, resolved against the server base URL that Api configures.
 * Each answer arrives wrapped in BaseEntity, which RetrofitRequestManager unwraps into onSuccess
 * or onFailure. startTestTask names its fields itself, while the list, state, paper and report
 * calls take all their fields from the caller's map.
 */
package com.ixnevel.corelib.core.network.service.mockexam;

import com.ixnevel.corelib.entity.BaseEntity;
import com.ixnevel.mockexam.entity.v0.MockExamRecordsEntity;
import com.ixnevel.mockexam.entity.v0.testpager.PublishEntity;

import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Mock exam endpoints.
 */
public interface MockExamService {

    /**
     * Sends the answers of one question (answers: form field name → value) with the ids of its
     * evaluation.
     */
    @FormUrlEncoded
    @POST("mockexam/startTestTask")
    Observable<BaseEntity<String>> startTestTask(@Field("access-token") String token,
                                                 @Field("task_id") String taskId,
                                                 @Field("time") String time,
                                                 @Field("complete") String complete,
                                                 @Field("request_id") String requestId,
                                                 @Field("record_id") String recordId,
                                                 @Field("result_id") String resultId,
                                                 @FieldMap Map<String, String> answers);

    /** 模考: 已完成 / 未完成的试卷 (access-token, page), 试卷状态 (task_id), 试卷内容 (pager_id), 成绩单 (id) */
    @FormUrlEncoded
    @POST("mockexam/completedList")
    Observable<BaseEntity<List<MockExamRecordsEntity>>> getCompletedPaperList(@FieldMap Map<String, String> params);

    /**
     * Same form fields as completedList; it returns the records of papers not yet finished.
     */
    @FormUrlEncoded
    @POST("mockexam/unfinishedList")
    Observable<BaseEntity<List<MockExamRecordsEntity>>> getUnfinishedPaperList(@FieldMap Map<String, String> params);

    /**
     * Returns a single record rather than a list.
     */
    @FormUrlEncoded
    @POST("mockexam/paperState")
    Observable<BaseEntity<MockExamRecordsEntity>> getPaperState(@FieldMap Map<String, String> params);

    /**
     * The whole paper content arrives as one PublishEntity.
     */
    @FormUrlEncoded
    @POST("mockexam/paper")
    Observable<BaseEntity<PublishEntity>> getPaper(@FieldMap Map<String, String> params);

    /**
     * The report comes back in the same record type that paperState uses.
     */
    @FormUrlEncoded
    @POST("mockexam/report")
    Observable<BaseEntity<MockExamRecordsEntity>> getReport(@FieldMap Map<String, String> params);
}
