/*
 * Row data for a question's original text, drawn by SSTypeOriginal.
 */
package com.ixnevel.mockexam.ui.mockexam.testpaperv1.delegates;

/**
 * 原文
 */
public class SSTypeOriginalEntity {
    public String text;

    public SSTypeOriginalEntity(String text) {
        this.text = text;
    }
}
