/*
 * Message body for a notification that covers tone, chart and activity details in one flat object;
 * the class itself links no field to type. It is sent as a Parcel of sixteen values: fifteen
 * strings plus the long fileSize, which sits fifteenth, just before chartContentType.
 * writeToParcel and CREATOR.createFromParcel share one order that differs from the field
 * declaration order, so both must change together when a field is added or moved. Fields left
 * unset travel as null strings and a zero size.
 */
package com.ixbenia.miguring.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 消息盒子通知类型 
 */
public class MessageNotify extends MessageContent {

    // 活动页面URL
    private String activityUrl;
    // 榜单详情版本号
    private String chartDetailVersion;

    /**
     * Listen URL, carried as the second value in the parcel, right after type.
     */
    private String listenUrl;
    // 类型
    private String type;
    /**
     * 铃音下载URL
     */
    private String networkToneDownloadUrl;

    /**
     * 文件大小
     */
    private long fileSize;

    /**
     * 网络铃声ID
     */
    private String networkToneId;

    /**
     * 活动页面类型
     */
    private String activityType;
    /**
     * 图片URL
     */
    private String imgUrl;

    /**
     * 彩铃ID
     */
    private String crbtId;
    /**
     * 歌手名字
     */
    private String singerName;

    /**
     * 彩铃名字
     */
    private String toneName;

    /**
     * 彩铃类型
     */
    private String toneType;

    /**
     * 通知铃ID
     */
    private String alertToneId;

    /**
     * 榜单名称
     */
    private String chartName;

    /**
     * 榜单类型
     */
    private String chartContentType;

    public String getChartDetailVersion() {
        return chartDetailVersion;
    }

    public void setChartDetailVersion(String chartDetailVersion) {
        this.chartDetailVersion = chartDetailVersion;
    }

    public String getActivityUrl() {
        return activityUrl;
    }

    public void setActivityUrl(String activityUrl) {
        this.activityUrl = activityUrl;
    }

    public String getActivityType() {
        return activityType;
    }

    public void setActivityType(String activityType) {
        this.activityType = activityType;
    }

    public String getChartName() {
        return chartName;
    }

    public void setChartName(String chartName) {
        this.chartName = chartName;
    }

    public String getAlertToneId() {
        return alertToneId;
    }

    public void setAlertToneId(String alertToneId) {
        this.alertToneId = alertToneId;
    }

    public String getToneType() {
        return toneType;
    }

    public void setToneType(String toneType) {
        this.toneType = toneType;
    }

    public String getCrbtId() {
        return crbtId;
    }

    public void setCrbtId(String crbtId) {
        this.crbtId = crbtId;
    }

    public String getSingerName() {
        return singerName;
    }

    public void setSingerName(String singerName) {
        this.singerName = singerName;
    }

    public String getToneName() {
        return toneName;
    }

    public void setToneName(String toneName) {
        this.toneName = toneName;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getListenUrl() {
        return listenUrl;
    }

    public void setListenUrl(String listenUrl) {
        this.listenUrl = listenUrl;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getNetworkToneDownloadUrl() {
        return networkToneDownloadUrl;
    }

    public void setNetworkToneDownloadUrl(String networkToneDownloadUrl) {
        this.networkToneDownloadUrl = networkToneDownloadUrl;
    }

    public String getNetworkToneId() {
        return networkToneId;
    }

    public void setNetworkToneId(String networkToneId) {
        this.networkToneId = networkToneId;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public String getChartContentType() {
        return chartContentType;
    }

    public void setChartContentType(String chartContentType) {
        this.chartContentType = chartContentType;
    }

    /**
     * Returning 0 declares that no file descriptors are among the parcel contents.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes type first and chartContentType last. For example, the reader's fifteenth call must
     * be readLong for fileSize, and a readString at that point would misread the parcel from there
     * on.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getType());
        dest.writeString(getListenUrl());
        dest.writeString(getImgUrl());
        dest.writeString(getToneName());
        dest.writeString(getSingerName());
        dest.writeString(getCrbtId());
        dest.writeString(getToneType());
        dest.writeString(getAlertToneId());
        dest.writeString(getChartName());
        dest.writeString(getActivityType());
        dest.writeString(getActivityUrl());
        dest.writeString(getChartDetailVersion());
        dest.writeString(getNetworkToneDownloadUrl());
        dest.writeString(getNetworkToneId());
        // The only value that is not a string; writeLong keeps its full 64-bit range, while an int
        // slot would cut off sizes above about 2 GB.
        dest.writeLong(getFileSize());
        dest.writeString(getChartContentType());
    }

    public static final Creator<MessageNotify> CREATOR = new Creator<MessageNotify>() {

        // Supplies an empty typed array of the requested length for parcels that carry arrays.
        @Override
        public MessageNotify[] newArray(int size) {
            return new MessageNotify[size];
        }

        // Mirrors writeToParcel call for call and sets each field as soon as it is read, so the
        // setter order here is the wire order.
        @Override
        public MessageNotify createFromParcel(Parcel source) {

            MessageNotify model = new MessageNotify();
            model.setType(source.readString());
            model.setListenUrl(source.readString());
            model.setImgUrl(source.readString());
            model.setToneName(source.readString());
            model.setSingerName(source.readString());
            model.setCrbtId(source.readString());
            model.setToneType(source.readString());
            model.setAlertToneId(source.readString());
            model.setChartName(source.readString());
            model.setActivityType(source.readString());
            model.setActivityUrl(source.readString());
            model.setChartDetailVersion(source.readString());
            model.setNetworkToneDownloadUrl(source.readString());
            model.setNetworkToneId(source.readString());
            model.setFileSize(source.readLong());
            model.setChartContentType(source.readString());
            return model;
        }
    };
}
