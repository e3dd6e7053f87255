package com.ixbenia.miguring.model;

import android.os.Parcel;
import android.os.Parcelable;

public class WindVaneModel implements Parcelable {

    private String name;
    private String url;
    private String icon;
    private String description;
    /**
     * Start and end times are kept as strings as given; nothing here parses or compares them.
     */
    private String startTime;
    private String endTime;
    private String status;
    private String remark;
    private boolean enabled;
    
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
        // Order is name, url, icon, description, startTime, endTime, status, remark, then enabled.
        // WindVaneModelCreator reads this exact sequence, so fields must be added or moved in both
        // places together.
        out.writeString(name);
        out.writeString(url);
        out.writeString(icon);
        out.writeString(description);
        out.writeString(startTime);
        out.writeString(endTime);
        out.writeString(status);
        out.writeString(remark);
        // enabled is written as 1 or 0; only 1 reads back as true.
        out.writeInt(enabled ? 1 : 0);
    }
}
