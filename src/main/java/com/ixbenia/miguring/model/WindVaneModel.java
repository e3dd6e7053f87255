/*
 * Holds one entry from the server's wind-vane list and carries it between components as a Parcel.
 * The setters the server data goes through store values in fields with other names; for example,
 * setCrbtId fills startTime, which getStartTime then returns. writeToParcel writes sixteen values
 * in a fixed order, and WindVaneModelCreator reads them back through the plain setters.
 */
package com.ixbenia.miguring.model;

import android.os.Parcel;
import android.os.Parcelable;

public class WindVaneModel implements Parcelable {

    private String name;
    private String url;
    private String icon;
    private String description;
    private String startTime;
    private String endTime;
    private String status;
    private String remark;
    /**
     * Has no getter here; setEnabled and setNeedClientRequest both write it, and it leaves the
     * object only through the parcel.
     */
    private boolean enabled;
    private String singerName;
    private String fullSongListenUrl;
    private String alertToneDownloadUrl;
    private long fileSize;
    private String networkToneDownloadUrl;
    private String networkToneId;
    private String modelName;

    /**
     * The server's values under this class's own fields: toneName is name, updateTime is url,
     * phoneNumber is icon, buyTypeDesc is description, crbtId is startTime, alertToneId is
     * endTime, toneType is status, listenUrl is remark and needClientRequest is enabled.
     */
    public final void setToneName(String toneName) {
        // setToneName and setName write the same field, so the later call wins, and getName
        // returns it.
        this.name = toneName;
    }

    public final void setUpdateTime(String updateTime) {
        // The update time lands in url and is read back with getUrl.
        this.url = updateTime;
    }

    public final void setPhoneNumber(String phoneNumber) {
        // The phone number is read back through getIcon.
        this.icon = phoneNumber;
    }

    public final void setBuyTypeDesc(String buyTypeDesc) {
        // getDescription returns the buy-type description.
        this.description = buyTypeDesc;
    }

    public final void setCrbtId(String crbtId) {
        // getStartTime returns this CRBT id.
        this.startTime = crbtId;
    }

    public final void setAlertToneId(String alertToneId) {
        // getEndTime returns this alert-tone id.
        this.endTime = alertToneId;
    }

    public final void setToneType(String toneType) {
        // The tone type is stored in status, which has no getter here, so it travels only through
        // the parcel.
        this.status = toneType;
    }

    public final void setListenUrl(String listenUrl) {
        // getRemark returns the listen URL.
        this.remark = listenUrl;
    }

    public final void setNeedClientRequest(boolean needClientRequest) {
        this.enabled = needClientRequest;
    }

    public final void setSingerName(String singerName) {
        // singerName and the fields from fullSongListenUrl to modelName have setters but no
        // getters here; they are kept only for the parcel.
        this.singerName = singerName;
    }

    public final void setFullSongListenUrl(String fullSongListenUrl) {
        this.fullSongListenUrl = fullSongListenUrl;
    }

    public final void setAlertToneDownloadUrl(String alertToneDownloadUrl) {
        this.alertToneDownloadUrl = alertToneDownloadUrl;
    }

    public final void setFileSize(long fileSize) {
        // A primitive long, so it is 0 until it is set.
        this.fileSize = fileSize;
    }

    public final void setNetworkToneDownloadUrl(String networkToneDownloadUrl) {
        this.networkToneDownloadUrl = networkToneDownloadUrl;
    }

    public final void setNetworkToneId(String networkToneId) {
        this.networkToneId = networkToneId;
    }

    public final void setModelName(String modelName) {
        this.modelName = modelName;
    }
    
    public final String getName() {
        return name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public final String getUrl() {
        return url;
    }

    public final void setUrl(String url) {
        this.url = url;
    }

    public final String getIcon() {
        return icon;
    }

    public final void setIcon(String icon) {
        this.icon = icon;
    }

    public final String getDescription() {
        return description;
    }

    public final void setDescription(String description) {
        this.description = description;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    public final String getStartTime() {
        return startTime;
    }

    public final void setStartTime(String startTime) {
        this.startTime = startTime;
    }
    
    public final String getEndTime() {
        return endTime;
    }

    public final void setEndTime(String endTime) {
        this.endTime = endTime;
    }
    
    public final String getRemark() {
        return remark;
    }
    
    public final void setStatus(String status) {
        this.status = status;
    }

    public final void setRemark(String remark) {
        this.remark = remark;
    }
    
    /**
     * 允许外部读入数据.
     */
    public static final Parcelable.Creator CREATOR = new WindVaneModelCreator();

    /**
     * 在写出对象时调用.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Order is name, url, icon, description, startTime, endTime, status, remark, enabled, then
        // singerName, fullSongListenUrl, alertToneDownloadUrl, fileSize, networkToneDownloadUrl,
        // networkToneId and modelName.
        // WindVaneModelCreator reads this exact sequence, so fields must be added or moved in both
        // places together.
        out.writeString(name);
        // Every write must keep its place and type to match the reads in WindVaneModelCreator.
        out.writeString(url);
        out.writeString(icon);
        out.writeString(description);
        out.writeString(startTime);
        out.writeString(endTime);
        out.writeString(status);
        out.writeString(remark);
        // Written as 1 or 0; the creator treats only 1 as true.
        out.writeInt(enabled ? 1 : 0);
        out.writeString(singerName);
        out.writeString(fullSongListenUrl);
        out.writeString(alertToneDownloadUrl);
        // The only long in the sequence; the reader must use readLong at this same position.
        out.writeLong(fileSize);
        out.writeString(networkToneDownloadUrl);
        out.writeString(networkToneId);
        out.writeString(modelName);
    }
}
