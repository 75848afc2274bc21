/*
 * Row data for a paper part's title, drawn by SSTypeTitle as the first row of the part.
 */
package com.ixnevel.mockexam.ui.mockexam.testpaperv1.delegates;

/**
 * 试卷部分标题
 */
public class SSTypeTitleEntity {
    public String text;

    public SSTypeTitleEntity(String text) {
        this.text = text;
    }
}
