/*
 * Carries one comment (its id, author name, text and creation time) between Android components as
 * a Parcelable. Setters fill it, writeToParcel flattens the four strings, and CREATOR builds a new
 * instance by reading them back and assigning the private fields directly. All four values are
 * strings, so the time is kept as whatever text it was given.
 */
package com.ixbenia.miguring.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 评论类。
 */
public class CommentInfoModel implements Parcelable {
    // 评论ID
    private String commentId;
    // 评论人
    private String commentCreaterName;
    // 评论内容
    private String commentContent;
    // 评论时间
    private String commentCreateTime;

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    public void setCommentCreaterName(String commentCreaterName) {
        this.commentCreaterName = commentCreaterName;
    }

    public void setCommentContent(String commentContent) {
        this.commentContent = commentContent;
    }

    public void setCommentCreateTime(String commentCreateTime) {
        this.commentCreateTime = commentCreateTime;
    }

    @Override
    public int describeContents() {
        // Nothing written here needs special marshalling, such as a file descriptor, so the
        // content flags are 0.
        return 0;
    }

    /**
     * Writes commentId, commentCreaterName, commentContent, commentCreateTime in this order;
     * CREATOR reads them back in the same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(commentId);
        dest.writeString(commentCreaterName);
        dest.writeString(commentContent);
        dest.writeString(commentCreateTime);
    }

    public static final Parcelable.Creator<CommentInfoModel> CREATOR = new Creator<CommentInfoModel>() {

        @Override
        public CommentInfoModel createFromParcel(Parcel source) {
            CommentInfoModel model = new CommentInfoModel();
            // Parcel.writeString writes a null field as a null string, and readString returns it
            // as null here, so unset fields survive the round trip.
            model.commentId = source.readString();
            model.commentCreaterName = source.readString();
            model.commentContent = source.readString();
            model.commentCreateTime = source.readString();
            return model;
        }

        @Override
        public CommentInfoModel[] newArray(int size) {
            return new CommentInfoModel[size];
        }
    };
}
