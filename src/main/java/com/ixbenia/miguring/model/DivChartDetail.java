/*
 * Describes one DIY chart entry and marshals it through Android Parcels. It holds a tone id, name
 * and type, login and user ids, a valid id, three open-state strings, a user image, listen and
 * alert-tone URLs, order access, a listen count and a file size. writeToParcel writes fourteen
 * strings and one long in a fixed order, which CREATOR reads back through the setters. Writing
 * goes through getters and a null check, so a null open-state string arrives as "" and a null
 * fileSize arrives as 0. A round trip therefore does not keep null for those four fields.
 */
package com.ixbenia.miguring.model;

import android.os.Parcel;
import android.os.Parcelable;

public class DivChartDetail extends ImModel implements Parcelable {
    private String crbtId;
    private String toneName; // 歌曲名称
    private String toneType;
    private String loginName;
    private String userId;
    private String validId;
    private String openCRBTVip;
    private String openCRBTMonthly;
    private String openDIYMonthly;
    private String userImgUrl;
    private String listenUrl; // 彩铃试听地址
    private String alertToneDownloadUrl ;//提示音下载地址
    private String orderAccess;
    private String listenNum;
    /**
     * Boxed, so it stays null until setFileSize is called. getFileSize can return null, and
     * callers that unbox it must check first.
     */
    private Long fileSize;// 文件大小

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

    public String getToneType() {
        return toneType;
    }

    public void setToneType(String toneType) {
        this.toneType = toneType;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getValidId() {
        return validId;
    }

    public void setValidId(String validId) {
        this.validId = validId;
    }

    public String getOpenCRBTVip() {
        // A null field is returned as an empty string, so this getter never returns null. The two
        // getters below do the same.
        return openCRBTVip == null ? "" : openCRBTVip;
    }

    public void setOpenCRBTVip(String openCRBTVip) {
        this.openCRBTVip = openCRBTVip;
    }

    public String getOpenCRBTMonthly() {
        return openCRBTMonthly == null ? "" : openCRBTMonthly;
    }

    public void setOpenCRBTMonthly(String openCRBTMonthly) {
        this.openCRBTMonthly = openCRBTMonthly;
    }

    public String getOpenDIYMonthly() {
        return openDIYMonthly == null ? "" : openDIYMonthly;
    }

    public void setOpenDIYMonthly(String openDIYMonthly) {
        this.openDIYMonthly = openDIYMonthly;
    }

    public String getUserImgUrl() {
        return userImgUrl;
    }

    public void setUserImgUrl(String userImgUrl) {
        this.userImgUrl = userImgUrl;
    }

    public String getListenUrl() {
        return listenUrl;
    }

    public void setListenUrl(String listenUrl) {
        this.listenUrl = listenUrl;
    }

    public String getAlertToneDownloadUrl() {
        return alertToneDownloadUrl;
    }

    public void setAlertToneDownloadUrl(String alertToneDownloadUrl) {
        this.alertToneDownloadUrl = alertToneDownloadUrl;
    }
    public String getListenNum() {
        return listenNum;
    }

    public void setListenNum(String listenNum) {
        this.listenNum = listenNum;
    }
    public Long getFileSize() {
        return fileSize;
    }

    /**
     * Takes a primitive, so this setter cannot put the field back to null.
     */
    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public String getOrderAccess() {
        return orderAccess;
    }

    public void setOrderAccess(String orderAccess) {
        this.orderAccess = orderAccess;
    }

    public static final Creator<DivChartDetail> CREATOR = new Creator<DivChartDetail>() {
        @Override
        public DivChartDetail[] newArray(int size) {
            return new DivChartDetail[size];
        }

        @Override
        public DivChartDetail createFromParcel(Parcel in) {
        	// Reads follow writeToParcel exactly: listenNum, then the long size, then orderAccess
        	// last. This differs from the field declaration order.
        	DivChartDetail modle = new DivChartDetail();
        	modle.setCrbtId(in.readString());
        	modle.setToneName(in.readString());
        	modle.setToneType(in.readString());
        	modle.setLoginName(in.readString());
        	modle.setUserId(in.readString());
        	modle.setValidId(in.readString());
        	modle.setOpenCRBTVip(in.readString());
        	modle.setOpenCRBTMonthly(in.readString());
        	modle.setOpenDIYMonthly(in.readString());
        	modle.setUserImgUrl(in.readString());
        	modle.setListenUrl(in.readString());
        	modle.setAlertToneDownloadUrl(in.readString());
        	modle.setListenNum(in.readString());
        	modle.setFileSize(in.readLong());
        	modle.setOrderAccess(in.readString());
            return modle;
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only fields declared in this class are written here. Nothing from the parent class is
        // written, so nothing from it survives parceling through this method.
        dest.writeString(getCrbtId());
        dest.writeString(getToneName());
        dest.writeString(getToneType());
        dest.writeString(getLoginName());
        dest.writeString(getUserId());
        dest.writeString(getValidId());
        dest.writeString(getOpenCRBTVip());
        dest.writeString(getOpenCRBTMonthly());
        dest.writeString(getOpenDIYMonthly());
        dest.writeString(getUserImgUrl());
        dest.writeString(getListenUrl());
        dest.writeString(getAlertToneDownloadUrl());
        dest.writeString(getListenNum());
        // Parcel has no null long, so an unset size is written as 0. For example, a fresh instance
        // round-trips with getFileSize() returning 0 instead of null.
        dest.writeLong(fileSize == null ? 0L : fileSize);
        dest.writeString(getOrderAccess());
    }
}
