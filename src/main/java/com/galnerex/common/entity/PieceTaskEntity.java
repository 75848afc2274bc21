/*
 * A Parcelable task for one category of a homework. create fills five fields, while pieceIndex and
 * title are set afterwards by the caller and still travel in the parcel.
 */
package com.galnerex.common.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 题型任务: one category of a homework, handed to the screen that answers it.
 */
public class PieceTaskEntity implements Parcelable {
    public String resultId;
    public int category;
    public String content;
    public String taskType;
    public String answers;
    public int pieceIndex;
    public String title;

    public PieceTaskEntity() {
    }

    /**
     * create leaves pieceIndex at 0 and title at null until the caller sets them.
     */
    public static PieceTaskEntity create(String resultId, int category, String content, String taskType, String answers) {
        PieceTaskEntity entity = new PieceTaskEntity();
        entity.resultId = resultId;
        entity.category = category;
        entity.content = content;
        entity.taskType = taskType;
        entity.answers = answers;
        return entity;
    }

    /**
     * The read order mirrors writeToParcel: resultId, category, content, taskType, answers,
     * pieceIndex, title. content comes before taskType here, the reverse of AnswerRecord, so the
     * two parcel layouts cannot be swapped for each other.
     */
    protected PieceTaskEntity(Parcel in) {
        resultId = in.readString();
        category = in.readInt();
        content = in.readString();
        taskType = in.readString();
        answers = in.readString();
        pieceIndex = in.readInt();
        title = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(resultId);
        dest.writeInt(category);
        dest.writeString(content);
        dest.writeString(taskType);
        dest.writeString(answers);
        dest.writeInt(pieceIndex);
        dest.writeString(title);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses CREATOR to rebuild the entity from a parcel, for example when it arrives as an
     * Intent extra.
     */
    public static final Creator<PieceTaskEntity> CREATOR = new Creator<PieceTaskEntity>() {
        @Override
        public PieceTaskEntity createFromParcel(Parcel in) {
            return new PieceTaskEntity(in);
        }

        @Override
        public PieceTaskEntity[] newArray(int size) {
            return new PieceTaskEntity[size];
        }
    };
}
