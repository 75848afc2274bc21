/*
 * Carries a published paper between screens as a Parcelable. The task fields are written one at a
 * time, and the nested papers list is written as a single Serializable. The Parcel constructor
 * must read in exactly the order writeToParcel writes: six fields, then papers. Paper, Question
 * and Item are Serializable so the whole tree goes through that one call.
 */
package com.ixnevel.mockexam.entity.v0.testpager;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixnevel.mockexam.entity.v0.choice.ChoiceItemEntity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 发布的试卷: 任务信息与各部分试题
 */
public class PublishEntity implements Parcelable {
    public String taskId;
    public String pagerId;
    public String resultId;
    public String name;
    public String exaEnddate;
    /**
     * AnswerHomeActivity passes this on to the exam screen as the total time.
     */
    public long totalTime;
    public ArrayList<Paper> papers;

    /**
     * 试卷的一部分: 标题、说明、提示音频与题目
     */
    public static class Paper implements Serializable {
        public String title;
        public String desc;
        public String tips;
        public String tipsAudio;
        public ArrayList<Question> questions;
    }

    /**
     * 一段题目音频及其下的小题; 含 paragraph 小题时作答为录音
     */
    public static class Question implements Serializable {
        public String audio;
        /**
         * Defaults to 1 when the server leaves it unset; the presenter plays the audio at least
         * once even if this is 0 or negative.
         */
        public int playCount = 1;
        /**
         * The presenter shows the preparation timer only when this is above zero.
         */
        public double waitTime;
        /**
         * Passed to drawUIAnswerTime for both recorded and on-screen answers.
         */
        public double answerTime;
        public String original;
        public ArrayList<Item> items;
    }

    /**
     * 小题: type 为 select / edit / paragraph
     */
    public static class Item implements Serializable {
        public String type;
        public String problemId;
        public String stem;
        /**
         * Evaluation type for a paragraph item; when empty, the presenter uses its default core
         * type.
         */
        public String coreType;
        public ArrayList<ChoiceItemEntity> options;
    }

    public PublishEntity() {
    }

    @SuppressWarnings("unchecked")
    protected PublishEntity(Parcel in) {
        taskId = in.readString();
        pagerId = in.readString();
        resultId = in.readString();
        name = in.readString();
        exaEnddate = in.readString();
        totalTime = in.readLong();
        // Reads back the list written by writeSerializable; the cast is unchecked because
        // serialization keeps no element type.
        papers = (ArrayList<Paper>) in.readSerializable();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(taskId);
        dest.writeString(pagerId);
        dest.writeString(resultId);
        dest.writeString(name);
        dest.writeString(exaEnddate);
        dest.writeLong(totalTime);
        dest.writeSerializable(papers);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PublishEntity> CREATOR = new Creator<PublishEntity>() {
        @Override
        public PublishEntity createFromParcel(Parcel in) {
            return new PublishEntity(in);
        }

        @Override
        public PublishEntity[] newArray(int size) {
            return new PublishEntity[size];
        }
    };
}
