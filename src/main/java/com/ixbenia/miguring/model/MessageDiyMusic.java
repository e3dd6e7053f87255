/*
 * Message body for a DIY song that carries its type, song and crbt ids, name and listen URL
 * through a Parcel. writeToParcel and CREATOR.createFromParcel handle the five strings in one
 * shared order: type, songDIYId, crbtId, songName, listenUrl. Three public string constants are
 * declared alongside, but nothing in this class checks type against them.
 */
package com.ixbenia.miguring.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * DIY歌曲
 * 
 */
public class MessageDiyMusic extends MessageContent {

    // 可以订购DIY歌曲
    public static final String MESSAGE_DIY_MUSIC_TYPE_CAN_ORDER = "canOrder";
    // DIY歌曲订购失败
    public static final String MESSAGE_DIY_MUSIC_TYPE_ORDER_FAILURE = "orderFailure";
    // DIY歌曲订购成功
    public static final String MESSAGE_DIY_MUSIC_TYPE_ORDER_SUCC = "orderSucc";

    // 类型
    private String type;
    // DIY歌曲ID
    private String songDIYId;
    // 彩铃ID
    private String crbtId;
    // 歌曲名称
    private String songName;
    // 试听url
    private String listenUrl;

    public String getSongDIYId() {
        return songDIYId;
    }

    public void setSongDIYId(String songDIYId) {
        this.songDIYId = songDIYId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCrbtId() {
        return crbtId;
    }

    public void setCrbtId(String crbtId) {
        this.crbtId = crbtId;
    }

    public String getSongName() {
        return songName;
    }

    public void setSongName(String songName) {
        this.songName = songName;
    }

    public String getListenUrl() {
        return listenUrl;
    }

    public void setListenUrl(String listenUrl) {
        this.listenUrl = listenUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Overrides the empty base writer so these fields are actually written; any change to the
     * order here needs the same change in createFromParcel.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getType());
        dest.writeString(getSongDIYId());
        dest.writeString(getCrbtId());
        dest.writeString(getSongName());
        dest.writeString(getListenUrl());
    }

    public static final Creator<MessageDiyMusic> CREATOR = new Creator<MessageDiyMusic>() {

        // Supplies an empty typed array of the requested length for parcels that carry arrays.
        @Override
        public MessageDiyMusic[] newArray(int size) {
            return new MessageDiyMusic[size];
        }

        @Override
        public MessageDiyMusic createFromParcel(Parcel source) {

            // Built with the no-argument constructor and then the setters, so type ends up as
            // whatever string or null was sent, not necessarily one of the constants.
            MessageDiyMusic model = new MessageDiyMusic();
            model.setType(source.readString());
            model.setSongDIYId(source.readString());
            model.setCrbtId(source.readString());
            model.setSongName(source.readString());
            model.setListenUrl(source.readString());
            return model;
        }
    };
}
