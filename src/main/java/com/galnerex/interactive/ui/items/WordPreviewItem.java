/*
 * Data for one word-practice row: the word, its phonetic text, reference audio URLs, the user's
 * recording path, scoring results and the presenter that plays and records.
 */
package com.galnerex.interactive.ui.items;

import android.text.Spanned;

import com.galnerex.interactive.ui.presenter.PracticePresenter;

import java.util.List;

public class WordPreviewItem {
    public String answerText;
    public String word;
    public Spanned phonetic;
    public List<String> audioUrls;
    //录音文件地址
    public String audioPath;

    public boolean showButtons;

    public String comment;

    public String score;

    public String remark;

    public List<String> options;

    public PracticePresenter controller;
}
