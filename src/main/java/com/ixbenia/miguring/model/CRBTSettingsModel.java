/*
 * Parcelable setting for one color ring time slot: the special type and number, the start and end
 * times, the loop mode and the rings played in that slot. getTime joins the two times for display,
 * and the ring list field is reached under three names.
 */
package com.ixbenia.miguring.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * 彩铃时间段设置：特殊类型、特殊号码、起止时间、循环方式和该时段的彩铃。
 * rings and toneList are the same list as crbtList.
 */
public class CRBTSettingsModel implements Parcelable {
    // 特殊类型
    private String specialType;
    // 特殊号码
    private String specialCall;
    // 开始时间
    private String startTime;
    // 结束时间
    private String endTime;
    // 循环方式
    private String loopType;
    // 彩铃列表
    private ArrayList<ColorRingModel> crbtList;

    /**
     * Leaves every field null until it is set.
     */
    public CRBTSettingsModel() {
    }

    /**
     * Reads the values in the order writeToParcel writes them.
     */
    CRBTSettingsModel(Parcel in) {
        specialType = in.readString();
        specialCall = in.readString();
        startTime = in.readString();
        endTime = in.readString();
        loopType = in.readString();
        // A null list written by writeTypedList comes back as null.
        crbtList = in.createTypedArrayList(ColorRingModel.CREATOR);
    }

    public void setSpecialType(String specialType) {
        this.specialType = specialType;
    }

    public void setSpecialCall(String specialCall) {
        this.specialCall = specialCall;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    /**
     * 出现时间: the range as "start-end".
     */
    public String getTime() {
        // "08:00" and "22:00" give "08:00-22:00", and unset times give "null-null".
        return startTime + "-" + endTime;
    }

    public void setLoopType(String loopType) {
        this.loopType = loopType;
    }

    /**
     * Returns the live list, not a copy.
     */
    public ArrayList<ColorRingModel> getCrbtList() {
        return crbtList;
    }

    public void setCrbtList(ArrayList<ColorRingModel> crbtList) {
        this.crbtList = crbtList;
    }

    public ArrayList<ColorRingModel> getRings() {
        return crbtList;
    }

    /**
     * Replaces the same field that setCrbtList sets.
     */
    public void setToneList(ArrayList<ColorRingModel> toneList) {
        this.crbtList = toneList;
    }

    @Override
    public int describeContents() {
        // 0 means no file descriptors are written.
        return 0;
    }

    /**
     * 允许外部读入数据.
     */
    public static final Parcelable.Creator CREATOR = new CRBTSettingsModelCreator();

    /**
     * 在写出对象时调用.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(specialType);
        out.writeString(specialCall);
        out.writeString(startTime);
        out.writeString(endTime);
        out.writeString(loopType);
        // Written last, so it must also be read last.
        out.writeTypedList(crbtList);
    }
}
