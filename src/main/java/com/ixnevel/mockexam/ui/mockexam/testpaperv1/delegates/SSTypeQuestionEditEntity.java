package com.ixnevel.mockexam.ui.mockexam.testpaperv1.delegates;

/**
 * 填空题; enable 为 false 时不能再输入
 */
public class SSTypeQuestionEditEntity {
    public String id;
    public String stem;
    public String answer = "";
    public boolean enable = true;
}
