/*
 * Content of an order message: which ringtone was ordered (id, name, singer and type), when, by
 * which number and from where, plus partial and full-song listen links and an image link. Every
 * field here is a string, the time included, and every field except imgUrl has a getter. The ten
 * strings are written in a fixed order, and CREATOR reads them back into a new instance.
 */
package com.ixbenia.miguring.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 订购消息：好友订购了一首彩铃。
 */
public class MessageOrder extends MessageContent {
    // 彩铃ID
    private String crbtId;
    // 歌曲名称
    private String toneName;
    // 订购时间
    private String orderTime;
    // 订购号码
    private String orderPhone;
    // 歌手
    private String singerName;
    // 试听链接
    private String listenUrl;
    // 整曲试听链接
    private String fullSongListenUrl;
    // 铃音类型
    private String toneType;
    // 订购来源
    private String orderFrom;
    // 图片链接
    private String imgUrl;

    public String getCrbtId() {
        return crbtId;
    }

    public void setCrbtId(String crbtId) {
        this.crbtId = crbtId;
    }

    public String getToneName() {
        return toneName;
    }

    public void setToneName(String toneName) {
        this.toneName = toneName;
    }

    /**
     * orderTime is a string and is returned exactly as set; nothing here parses or formats it.
     */
    public String getOrderTime() {
        return orderTime;
    }

    public void setOrderTime(String orderTime) {
        this.orderTime = orderTime;
    }

    public String getOrderPhone() {
        return orderPhone;
    }

    public void setOrderPhone(String orderPhone) {
        this.orderPhone = orderPhone;
    }

    public String getSingerName() {
        return singerName;
    }

    public void setSingerName(String singerName) {
        this.singerName = singerName;
    }

    public String getListenUrl() {
        return listenUrl;
    }

    public void setListenUrl(String listenUrl) {
        this.listenUrl = listenUrl;
    }

    public String getFullSongListenUrl() {
        return fullSongListenUrl;
    }

    public void setFullSongListenUrl(String fullSongListenUrl) {
        this.fullSongListenUrl = fullSongListenUrl;
    }

    public String getToneType() {
        return toneType;
    }

    public void setToneType(String toneType) {
        this.toneType = toneType;
    }

    public String getOrderFrom() {
        return orderFrom;
    }

    public void setOrderFrom(String orderFrom) {
        this.orderFrom = orderFrom;
    }

    /**
     * imgUrl has a setter but no getter, so outside this class its value can only be reached
     * through the parcel.
     */
    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes crbtId, toneName, orderTime, orderPhone, singerName, listenUrl, fullSongListenUrl,
     * toneType, orderFrom, imgUrl in this order; CREATOR reads them back in the same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(crbtId);
        dest.writeString(toneName);
        dest.writeString(orderTime);
        dest.writeString(orderPhone);
        dest.writeString(singerName);
        dest.writeString(listenUrl);
        dest.writeString(fullSongListenUrl);
        dest.writeString(toneType);
        dest.writeString(orderFrom);
        // imgUrl is written last. A new field must be appended at the same position here and in
        // CREATOR, because the reader has no field names and relies only on position.
        dest.writeString(imgUrl);
    }

    public static final Parcelable.Creator<MessageOrder> CREATOR = new Creator<MessageOrder>() {

        @Override
        public MessageOrder createFromParcel(Parcel source) {
            // Each readString consumes the next value, so with ten strings written the reader must
            // make exactly ten calls. One fewer would leave imgUrl unread, and one more would read
            // past this object.
            MessageOrder model = new MessageOrder();
            model.crbtId = source.readString();
            model.toneName = source.readString();
            model.orderTime = source.readString();
            model.orderPhone = source.readString();
            model.singerName = source.readString();
            model.listenUrl = source.readString();
            model.fullSongListenUrl = source.readString();
            model.toneType = source.readString();
            model.orderFrom = source.readString();
            model.imgUrl = source.readString();
            return model;
        }

        @Override
        public MessageOrder[] newArray(int size) {
            return new MessageOrder[size];
        }
    };
}
