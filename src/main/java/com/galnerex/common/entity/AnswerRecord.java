/*
 * A Parcelable holder for one answered category. The fields are written and read in one fixed
 * order, so an Intent or Bundle can carry the record between screens.
 */
package com.galnerex.common.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 作答记录: the answers of one category, handed from a task screen to its review screen.
 */
public class AnswerRecord implements Parcelable {
    public String resultId;
    public int category;
    public String taskType;
    public String answersJson;
    public String content;

    public AnswerRecord() {
    }

    /**
     * Reads must follow writeToParcel exactly: a string, an int, then three strings. Swapping two
     * reads would put values into the wrong fields without any error.
     */
    protected AnswerRecord(Parcel in) {
        resultId = in.readString();
        category = in.readInt();
        taskType = in.readString();
        answersJson = in.readString();
        content = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(resultId);
        dest.writeInt(category);
        dest.writeString(taskType);
        dest.writeString(answersJson);
        dest.writeString(content);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * CREATOR is the static field Android looks up to rebuild the object from a parcel; newArray
     * supplies arrays of the requested size.
     */
    public static final Creator<AnswerRecord> CREATOR = new Creator<AnswerRecord>() {
        @Override
        public AnswerRecord createFromParcel(Parcel in) {
            return new AnswerRecord(in);
        }

        @Override
        public AnswerRecord[] newArray(int size) {
            return new AnswerRecord[size];
        }
    };
}
