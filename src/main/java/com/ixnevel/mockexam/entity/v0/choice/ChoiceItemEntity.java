/*
 * One option: answer is its label, text its wording, and isSelect the user's current pick.
 */
package com.ixnevel.mockexam.entity.v0.choice;

import java.io.Serializable;

/**
 * 选择题的一个选项
 */
public class ChoiceItemEntity implements Serializable {
    public boolean isSelect;
    public String answer;
    public String text;
}
