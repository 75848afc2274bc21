/*
 * Row data for a choice question: the stem plus the ChoiceEntity whose options the row changes in
 * place.
 */
package com.ixnevel.mockexam.ui.mockexam.testpaperv1.delegates;

import com.ixnevel.mockexam.entity.v0.choice.ChoiceEntity;

/**
 * 选择题
 */
public class SSTypeQuestionSelectEntity {
    public String stem;
    public ChoiceEntity choiceEntity;
}
