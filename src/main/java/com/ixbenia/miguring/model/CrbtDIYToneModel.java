/*
 * Represents one user-made ringback tone and marshals it through Android Parcels. It holds two
 * ids, a name, a listen URL, an integer review status, a type, a failure reason, a picture, a
 * description, a size, a chart name and a listen count. writeToParcel and CREATOR.createFromParcel
 * share one fixed sequence of twelve values: ten strings, one int and one long. setStatus,
 * getToneId, getContentId and getToneName access the same fields as the crbt/song accessors, so
 * both names see one value.
 */
package com.ixbenia.miguring.model;

import android.os.Parcel;
import android.os.Parcelable;

public class CrbtDIYToneModel implements Parcelable {

	/**
	 * 审核中
	 */
	public static final int DIY_CRBT_STATUS_AUDITING = 0;
	/**
	 * 审核通过
	 */
	public static final int DIY_CRBT_STATUS_PASSED = 1;
	/**
	 * 已订购
	 */
	public static final int DIY_CRBT_STATUS_ORDERED = 2;
	/**
	 * 审核失败
	 */
	public static final int DIY_CRBT_STATUS_FAIL = 3;
	/**
	 * 重新审核
	 */
	public static final int DIY_CRBT_STATUS_RE_AUDIT= 4;
	
	private String crbtId;

	private String songDIYId;

	private String songName;

	private String listenUrl;

	/**
	 * Meant to hold one of the DIY_CRBT_STATUS values. An unset instance holds 0, which equals
	 * DIY_CRBT_STATUS_AUDITING, and no setter checks the range.
	 */
	private int crbtStatus;
	private String toneType;
	private String failReason;
	private String pictureUrl;
	private String desc;
	private String chartName;
	/**
	 * Primitive, so an unset size is 0 and is parceled as 0.
	 */
	private long fileSize;
	private String listenNum;

    public String getChartName() {
        return chartName;
    }

    public void setChartName(String chartName) {
        this.chartName = chartName;
    }
    public String getListenNum() {
        return listenNum;
    }

    public void setListenNum(String listenNum) {
        this.listenNum = listenNum;
    }

    public String getCrbtId() {
		return crbtId;
	}

	public void setCrbtId(String crbtId) {
		this.crbtId = crbtId;
	}

	public String getSongDIYId() {
		return songDIYId;
	}

	public void setSongDIYId(String songDIYId) {
		this.songDIYId = songDIYId;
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

	public int getCrbtStatus() {
		return crbtStatus;
	}

	public void setCrbtStatus(int crbtStatus) {
		this.crbtStatus = crbtStatus;
	}

	/**
	 * Other names for crbtStatus, crbtId, songDIYId and songName.
	 */
	public void setStatus(int status) {
		this.crbtStatus = status;
	}

	public String getToneId() {
		return crbtId;
	}

	public String getContentId() {
		return songDIYId;
	}

	public String getToneName() {
		return songName;
	}

	public String getToneType() {
		return toneType;
	}

	public void setToneType(String toneType) {
		this.toneType = toneType;
	}

	public String getFailReason() {
		return failReason;
	}

	public void setFailReason(String failReason) {
		this.failReason = failReason;
	}

	public static final Parcelable.Creator<CrbtDIYToneModel> CREATOR = new Creator<CrbtDIYToneModel>() {

		@Override
		public CrbtDIYToneModel[] newArray(int size) {
			return new CrbtDIYToneModel[size];
		}

		@Override
		public CrbtDIYToneModel createFromParcel(Parcel source) {

			CrbtDIYToneModel model = new CrbtDIYToneModel();
			model.setCrbtId(source.readString());
			model.setSongDIYId(source.readString());
			model.setSongName(source.readString());
			model.setListenUrl(source.readString());
			// Status travels as a plain int, so a value outside 0–4 survives a round trip
			// unchanged.
			model.setCrbtStatus(source.readInt());
			model.setToneType(source.readString());
			model.setFailReason(source.readString());
			model.setPictureUrl(source.readString());
			model.setDesc(source.readString());
			// The long sits between desc and chartName, matching writeToParcel. A mismatch would
			// misread every later field.
			model.setFileSize(source.readLong());
			model.setChartName(source.readString());
			model.setListenNum(source.readString());
			return model;
		}

	};

	/**
	 * Returns the same static CREATOR instance, for callers that use a method rather than the
	 * field.
	 */
	public static Parcelable.Creator<CrbtDIYToneModel> getCreator() {
		return CREATOR;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(getCrbtId());
		dest.writeString(getSongDIYId());
		dest.writeString(getSongName());
		dest.writeString(getListenUrl());
		dest.writeInt(getCrbtStatus());
		dest.writeString(getToneType());
		dest.writeString(getFailReason());
		dest.writeString(getPictureUrl());
		dest.writeString(getDesc());
		// Written before chartName and listenNum although fileSize is declared after them. The
		// readers rely on this position.
		dest.writeLong(getFileSize());
		dest.writeString(getChartName());
		dest.writeString(getListenNum());
	}

	public String getPictureUrl() {
		return pictureUrl;
	}

	public void setPictureUrl(String mPictureUrl) {
		this.pictureUrl = mPictureUrl;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

}
