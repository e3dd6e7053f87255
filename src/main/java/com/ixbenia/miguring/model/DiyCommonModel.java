/*
 * Plain holder for a DIY tone's name, two ids, listen URL, failure reason, status, size and listen
 * count, all kept as strings. The fields are public and are also reachable through getters and
 * setters, which do no conversion or checking.
 */
package com.ixbenia.miguring.model;

public class DiyCommonModel {
    public String songName;

    public String songDIYId;

    public String crbtId;

    public String listenUrl;

    public String failReason;

    /**
     * A String here, unlike the int status in CrbtDIYToneModel. This class does no parsing into
     * the numeric status codes.
     */
    public String crbtStatus;
    /**
     * Kept as text, so an empty or non-numeric value is stored as is.
     */
    public String fileSize;
    public String listenNum;


    public String getListenNum() {
        return listenNum;
    }

    public void setListenNum(String listenNum) {
        this.listenNum = listenNum;
    }

    public String getSongDIYId() {
        return songDIYId;
    }

    public void setSongDIYId(String songDIYId) {
        this.songDIYId = songDIYId;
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

    public String getCrbtStatus() {
        return crbtStatus;
    }

    public void setCrbtStatus(String crbtStatus) {
        this.crbtStatus = crbtStatus;
    }

    public String getFailReason() {
        return failReason;
    }

    public void setFailReason(String failReason) {
        this.failReason = failReason;
    }

    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }
}
