/*
 * Holds one downloaded tone's record and moves it between Android components as a Parcel.
 * writeToParcel and CREATOR.createFromParcel must handle the same eighteen values in the same
 * order, and that order is not the field order: filePath is declared early but travels next to
 * last, and downloadState sits between downloadTime and fileName. Any field added, removed or
 * reordered has to change in both methods together, or every later read lands on the wrong value.
 * customRingContactList is never written, so a copy built by CREATOR comes back with it null.
 */
package com.ixbenia.miguring.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class DownloadModel implements Parcelable {

    private int id;
    private String toneType;
    private String crbtId;
    private String alertToneId;
    private String networkToneId;
    private String songDIYId;
    private String filePath;
    private long toneSize;
    private String toneName;
    private String singerName;
    private String downloadUrl;
    private String downloadTime;
    private String fileName;
    private String firstMenuName;
    private String secondMenuName;
    private String contactIdStr;
    /**
     * The getter returns the same list object that was set, so a caller's later changes to that
     * list show up here too.
     */
    private ArrayList<ContactModel> customRingContactList;
    /**
     * Starts at 3 for an object built with new; createFromParcel replaces it with the parceled
     * value, so a received copy keeps the sender's state rather than this default.
     */
    private int downloadState = 3; // 下载状态
    private int position;
    /**
     * Returning 0 declares that the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the values in the fixed sequence that createFromParcel reads. toneSize goes as an
     * eight-byte long, and id, downloadState and position go as ints, so the reader must call
     * readLong and readInt at exactly those slots.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(getId());
        dest.writeString(getToneType());
        dest.writeString(getCrbtId());
        dest.writeString(getAlertToneId());
        dest.writeString(getNetworkToneId());
        dest.writeString(getSongDIYId());
        dest.writeLong(getToneSize());
        dest.writeString(getToneName());
        dest.writeString(getSingerName());
        dest.writeString(getDownloadUrl());
        dest.writeString(getDownloadTime());
        dest.writeInt(getDownloadState());
        dest.writeString(getFileName());
        dest.writeString(getFirstMenuName());
        dest.writeString(getSecondMenuName());
        dest.writeString(getContactIdStr());
        dest.writeString(getFilePath());
        dest.writeInt(getPosition());
    }

    /**
     * Rebuilds a DownloadModel from a Parcel; the platform finds it through this public static
     * field, which must be named CREATOR.
     */
    public static final Creator<DownloadModel> CREATOR = new Creator<DownloadModel>() {

        // Gives the platform an empty typed array of the requested length, used when a Parcel
        // carries an array of these objects.
        @Override
        public DownloadModel[] newArray(int size) {
            return new DownloadModel[size];
        }

        // Reads every value into a local first, in writing order, then creates the object and
        // applies the setters. For example, the sixth read is songDIYId and the seventh is
        // toneSize via readLong, matching the writer slot for slot.
        @Override
        public DownloadModel createFromParcel(Parcel source) {
            int id = source.readInt();
            String toneType = source.readString();
            String crbtId = source.readString();
            String alertToneId = source.readString();
            String networkToneId = source.readString();
            String songDIYId = source.readString();

            long toneSize = source.readLong();
            String toneName = source.readString();
            String singerName = source.readString();
            String downloadUrl = source.readString();
            String downloadTime = source.readString();
            int downloadState = source.readInt();
            String fileName = source.readString();
            String firstMenuName = source.readString();
            String secondMenuName = source.readString();
            String contactIdStr = source.readString();
            String filePath = source.readString();
            int position = source.readInt();
            DownloadModel model = new DownloadModel();
            model.setId(id);
            model.setToneType(toneType);
            model.setCrbtId(crbtId);
            model.setAlertToneId(alertToneId);
            model.setNetworkToneId(networkToneId);
            model.setSongDIYId(songDIYId);

            model.setToneSize(toneSize);
            model.setToneName(toneName);
            model.setSingerName(singerName);
            model.setDownloadUrl(downloadUrl);
            model.setDownloadTime(downloadTime);
            model.setDownloadState(downloadState);
            model.setFileName(fileName);
            model.setFirstMenuName(firstMenuName);
            model.setSecondMenuName(secondMenuName);
            model.setContactIdStr(contactIdStr);
            model.setFilePath(filePath);
            model.setPosition(position);
            return model;
        }

    };

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getToneType() {
        return toneType;
    }

    public void setToneType(String toneType) {
        this.toneType = toneType;
    }

    public long getToneSize() {
        return toneSize;
    }

    public void setToneSize(long toneSize) {
        this.toneSize = toneSize;
    }

    public String getToneName() {
        return toneName;
    }

    public void setToneName(String toneName) {
        this.toneName = toneName;
    }

    public String getSingerName() {
        return singerName;
    }

    public void setSingerName(String singerName) {
        this.singerName = singerName;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getDownloadTime() {
        return downloadTime;
    }

    public void setDownloadTime(String downloadTime) {
        this.downloadTime = downloadTime;
    }

    public int getDownloadState() {
        return downloadState;
    }

    public void setDownloadState(int downloadState) {
        this.downloadState = downloadState;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getCrbtId() {
        return crbtId;
    }

    public void setCrbtId(String crbtId) {
        this.crbtId = crbtId;
    }

    public String getAlertToneId() {
        return alertToneId;
    }

    public void setAlertToneId(String alertToneId) {
        this.alertToneId = alertToneId;
    }

    public String getNetworkToneId() {
        return networkToneId;
    }

    public void setNetworkToneId(String networkToneId) {
        this.networkToneId = networkToneId;
    }

    public String getFirstMenuName() {
        return firstMenuName;
    }

    public void setFirstMenuName(String firstMenuName) {
        this.firstMenuName = firstMenuName;
    }

    public String getSecondMenuName() {
        return secondMenuName;
    }

    public void setSecondMenuName(String secondMenuName) {
        this.secondMenuName = secondMenuName;
    }

    public ArrayList<ContactModel> getCustomRingContactList() {
        return customRingContactList;
    }

    public void setCustomRingContactList(
            ArrayList<ContactModel> customRingContactList) {
        this.customRingContactList = customRingContactList;
    }

    public String getContactIdStr() {
        return contactIdStr;
    }

    public void setContactIdStr(String contactIdStr) {
        this.contactIdStr = contactIdStr;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getSongDIYId() {
        return songDIYId;
    }

    public void setSongDIYId(String songDIYId) {
        this.songDIYId = songDIYId;
    }
}
