/*
 * Row data for the paper's tips text, drawn by SSTypeDryTips.
 */
package com.ixnevel.mockexam.ui.mockexam.testpaperv1.delegates;

/**
 * 题干提示
 */
public class SSTypeDryTipsEntity {
    public String text;

    public SSTypeDryTipsEntity(String text) {
        this.text = text;
    }
}
