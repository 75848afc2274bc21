/*
 * Row data for a recorded-answer item: problem id and the stem shown to read.
 */
package com.ixnevel.mockexam.ui.mockexam.testpaperv1.delegates;

/**
 * 朗读 / 口语题 (录音作答)
 */
public class SSTypeQuestionParagraphEntity {
    public String problemId;
    public String stem;
}
