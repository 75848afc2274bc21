/*
 * Holds one choice question: its problem id and an option list that the select row changes in
 * place as the user picks.
 */
package com.ixnevel.mockexam.entity.v0.choice;

import java.io.Serializable;
import java.util.List;

/**
 * 选择题: 题目id 与 选项
 */
public class ChoiceEntity implements Serializable {
    public String id;
    public List<ChoiceItemEntity> choiceItems;
}
