/*
 * Gives one shared entry point for the mock exam requests. Each method hands the caller's
 * parameter map to the mock exam service from Api and returns its Observable unchanged.
 * Subscribing, threading and error handling therefore stay with the caller, as AnswerHomeActivity
 * and SchoolReportActivity do through RetrofitRequestManager.
 */
package com.ixnevel.mockexam.core.network;

import com.ixnevel.corelib.core.network.Api;
import com.ixnevel.corelib.entity.BaseEntity;
import com.ixnevel.mockexam.entity.v0.MockExamRecordsEntity;
import com.ixnevel.mockexam.entity.v0.testpager.PublishEntity;

import java.util.List;
import java.util.Map;

import io.reactivex.Observable;

/**
 * 模考接口
 */
public class MoldTestRSManager {
    /**
     * The class keeps no instance fields, so all callers share this one instance, created when the
     * class loads.
     */
    private static final MoldTestRSManager INSTANCE = new MoldTestRSManager();

    public static MoldTestRSManager getInstance() {
        return INSTANCE;
    }

    /**
     * 已完成的试卷, 按页
     */
    public Observable<BaseEntity<List<MockExamRecordsEntity>>> getCompletedPaperList(Map<String, String> params) {
        // Paging values come from the caller in params; this layer adds nothing, the access token
        // included.
        return Api.instance().getMockExamService().getCompletedPaperList(params);
    }

    /**
     * 未完成的试卷, 按页
     */
    public Observable<BaseEntity<List<MockExamRecordsEntity>>> getUnfinishedPaperList(Map<String, String> params) {
        return Api.instance().getMockExamService().getUnfinishedPaperList(params);
    }

    /**
     * 一场考试的评分状态
     */
    public Observable<BaseEntity<MockExamRecordsEntity>> getPaperState(Map<String, String> params) {
        return Api.instance().getMockExamService().getPaperState(params);
    }

    /**
     * 试卷内容
     */
    public Observable<BaseEntity<PublishEntity>> getPaper(Map<String, String> params) {
        return Api.instance().getMockExamService().getPaper(params);
    }

    /**
     * 成绩单
     */
    public Observable<BaseEntity<MockExamRecordsEntity>> getReport(Map<String, String> params) {
        return Api.instance().getMockExamService().getReport(params);
    }
}
