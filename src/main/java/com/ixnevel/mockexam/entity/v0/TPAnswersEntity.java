package com.ixnevel.mockexam.entity.v0;

/**
 * 一道题的作答: 题目id 与 答案
 */
public class TPAnswersEntity {
    public String problemId;
    public String result = "";
}
