/*
 * Content of a message saying that a user was liked: the liker's name, the time, and the liked
 * user's name. It flattens to three values (a string, a long, then a string), and CREATOR reads
 * them back in that order into a new instance.
 */
package com.ixbenia.miguring.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 赞用户的消息。
 */
public class MessageLikeUserRecord extends MessageContent {
    // 创建者
    private String createrName;
    // 创建时间
    private long createTime;
    // 被赞用户
    private String likeUserName;

    public void setCreaterName(String createrName) {
        this.createrName = createrName;
    }

    /**
     * Returns the time as a raw long, which is 0 until setCreateTime runs or a parcel supplies it.
     */
    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setLikeUserName(String likeUserName) {
        this.likeUserName = likeUserName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes createrName, createTime, likeUserName in this order; CREATOR reads them back in the
     * same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(createrName);
        // The long sits between the two strings. A reader that skipped it would read likeUserName
        // from the wrong offset.
        dest.writeLong(createTime);
        dest.writeString(likeUserName);
    }

    public static final Parcelable.Creator<MessageLikeUserRecord> CREATOR = new Creator<MessageLikeUserRecord>() {

        @Override
        public MessageLikeUserRecord createFromParcel(Parcel source) {
            MessageLikeUserRecord model = new MessageLikeUserRecord();
            model.createrName = source.readString();
            model.createTime = source.readLong();
            model.likeUserName = source.readString();
            return model;
        }

        @Override
        public MessageLikeUserRecord[] newArray(int size) {
            return new MessageLikeUserRecord[size];
        }
    };
}
