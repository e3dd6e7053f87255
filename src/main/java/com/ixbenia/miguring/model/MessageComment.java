/*
 * Content of a comment message: the song it refers to (two ids, a name and a type), who commented
 * and when, plus image and listen links. As a MessageContent it travels inside a MessageModel
 * through writeParcelable, and its own CREATOR rebuilds it from the eight values written here.
 */
package com.ixbenia.miguring.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 评论消息。
 */
public class MessageComment extends MessageContent {
    // 彩铃ID
    private String crbtId;
    // 振铃ID
    private String alertToneId;
    // 歌曲名称
    private String toneName;
    // 铃音类型
    private String toneType;
    // 创建者
    private String createrName;
    // 创建时间
    private long createTime;
    // 图片链接
    private String imgUrl;
    // 试听链接
    private String listenUrl;

    public void setCrbtId(String crbtId) {
        this.crbtId = crbtId;
    }

    public void setAlertToneId(String alertToneId) {
        this.alertToneId = alertToneId;
    }

    public void setToneName(String toneName) {
        this.toneName = toneName;
    }

    public void setToneType(String toneType) {
        this.toneType = toneType;
    }

    public void setCreaterName(String createrName) {
        this.createrName = createrName;
    }

    /**
     * Returns the long set by setCreateTime or read from a parcel, and 0 when neither has
     * happened.
     */
    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setListenUrl(String listenUrl) {
        this.listenUrl = listenUrl;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the content flags are 0.
        return 0;
    }

    /**
     * Writes crbtId, alertToneId, toneName, toneType, createrName, createTime, imgUrl, listenUrl
     * in this order; CREATOR reads them back in the same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(crbtId);
        dest.writeString(alertToneId);
        dest.writeString(toneName);
        dest.writeString(toneType);
        dest.writeString(createrName);
        // This is the only long in the sequence. Reading it with anything other than readLong, or
        // moving it, would shift every later read, so imgUrl and listenUrl would get the wrong
        // values.
        dest.writeLong(createTime);
        dest.writeString(imgUrl);
        dest.writeString(listenUrl);
    }

    public static final Parcelable.Creator<MessageComment> CREATOR = new Creator<MessageComment>() {

        @Override
        public MessageComment createFromParcel(Parcel source) {
            // The instance is built with the default constructor and its private fields are
            // assigned directly. The anonymous class can do this because it is nested inside
            // MessageComment.
            MessageComment model = new MessageComment();
            model.crbtId = source.readString();
            model.alertToneId = source.readString();
            model.toneName = source.readString();
            model.toneType = source.readString();
            model.createrName = source.readString();
            model.createTime = source.readLong();
            model.imgUrl = source.readString();
            model.listenUrl = source.readString();
            return model;
        }

        @Override
        public MessageComment[] newArray(int size) {
            return new MessageComment[size];
        }
    };
}
