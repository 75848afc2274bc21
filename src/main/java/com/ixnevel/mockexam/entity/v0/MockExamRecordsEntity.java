package com.ixnevel.mockexam.entity.v0;

/**
 * 模考记录 (未完成 / 已完成 / 成绩)
 */
public class MockExamRecordsEntity {
    public String id;
    public String taskId;
    public String pagerId;
    public String name;
    /**
     * 0 评分中, 2 已过期, 其他 已出分
     */
    public int scoreStatus;
    public String score;
    public String totalScore;
    public String exaEnddate;
}
