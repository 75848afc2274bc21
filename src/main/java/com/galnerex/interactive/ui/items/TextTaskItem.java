package com.galnerex.interactive.ui.items;

import android.text.Spanned;

import com.galnerex.interactive.ui.presenter.ParagraphReadPresenter;

import java.util.List;

/**
 * 段落朗读类
 */

public class TextTaskItem {
    //纯粹的文本
    public String text;
    //显示的文本
    public Spanned displayText;
    //题目列化
    public int index;
    //是否评过分
    public int score = -1;
    //相关的音频路径
    public List<String> audioPaths;
    //标签
    public List<String> tags;
    //翻译
    public String subtitle;
    //是否展示评测
    public boolean showRecord;
    //录音saveRecordPath
    public String recordPath;
    //这道题的录音器
    public ParagraphReadPresenter recorder;


}
