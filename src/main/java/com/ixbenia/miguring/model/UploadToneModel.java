/*
 * Holds one tone upload's metadata and progress (file details, bytes already sent, state, category
 * names, ordering options) and flattens it through Android's Parcel so it can move between
 * components. writeToParcel and CREATOR.createFromParcel must stay in lockstep. The reader takes
 * values by position, so they must come back in exactly the types and order the writer emits them.
 * Everything else is plain field access.
 */
package com.ixbenia.miguring.model;

import android.os.Parcel;
import android.os.Parcelable;

public class UploadToneModel implements Parcelable {

	/**
	 * 数据库中的ID
	 */
	private int id;

	/**
	 * 图片ID
	 */
	private String pictureId;

	/**
	 * 图片的URL
	 */
	private String pictureUrl;

	/**
	 * 铃声名称
	 */
	private String toneName;

	/**
	 * 铃声描述
	 */
	private String toneDesc;

	/**
	 * 文件名称
	 */
	private String fileName;

	/**
	 * 本地的文件路径
	 */
	private String filePath;

	/**
	 * 文件大小
	 */
	private long fileSize;

	/**
	 * 文件类型
	 */
	private String fileType;

	/**
	 * 唯一标示
	 */
	private String fileHash;

	/**
	 * 已成功上传的大小
	 */
	private long uploadedSize;

	/**
	 * 上传状态
	 */
	private int uploadState;

	/**
	 * 1级分级名称
	 */
	private String firstMenuName;

	/**
	 * 2级分级名称
	 */
	private String secondMenuName;

	/**
	 * 上传时间
	 */
	private long uploadTime;

	/**
	 * 是否自动定购铃声所在的彩铃库
	 */
	private boolean autoOrder;

	/**
	 * Free-text field carried in the parcel right after autoOrder. It is separate from toneDesc,
	 * which is written much earlier.
	 */
	private String desc;
	
	/**
	 * 所定购彩铃的手机号码
	 */
	private String phoneNumber;

	/**
	 * Carried as the last parcel value, so any field added after it must be appended after it in
	 * both the writer and the reader.
	 */
	private String chartName;

	/**
	 * 名称
	 */
	public String getChartName() {
		return chartName;
	}

	public void setChartName(String chartName) {
		this.chartName = chartName;
	}

	@Override
	public int describeContents() {
		// Zero means the parcel carries no special objects such as file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This write order is the wire format. uploadTime goes out right after uploadState, ahead
		// of the two menu names, which differs from the field declaration order. createFromParcel
		// follows this sequence, not the declarations.
		dest.writeInt(getId());
		dest.writeString(getPictureId());
		dest.writeString(getPictureUrl());
		dest.writeString(getToneName());
		dest.writeString(getToneDesc());
		dest.writeString(getFileName());
		dest.writeString(getFilePath());
		dest.writeLong(getFileSize());
		dest.writeString(getFileType());
		dest.writeString(getFileHash());
		dest.writeLong(getUploadedSize());
		dest.writeInt(getUploadState());
		dest.writeLong(getUploadTime());
		dest.writeString(getFirstMenuName());
		dest.writeString(getSecondMenuName());
		// The boolean is wrapped in a one-element array. readBooleanArray fills an array the
		// caller supplies, and that array's length has to match the written length, so the reader
		// must also use a single-element array.
		dest.writeBooleanArray(new boolean[] { isAutoOrder() });
		dest.writeString(getDesc());
		dest.writeString(getPhoneNumber());
		dest.writeString(getChartName());
	}

	public static final Parcelable.Creator<UploadToneModel> CREATOR = new Creator<UploadToneModel>() {

		public UploadToneModel createFromParcel(Parcel source) {
			// Starts from a default instance and fills it strictly in writer order. Reading the
			// menu names before uploadTime, for example, would shift every later value into the
			// wrong field.
			UploadToneModel data = new UploadToneModel();
			data.setId(source.readInt());
			data.setPictureId(source.readString());
			data.setPictureUrl(source.readString());
			data.setToneName(source.readString());
			data.setToneDesc(source.readString());
			data.setFileName(source.readString());
			data.setFilePath(source.readString());
			data.setFileSize(source.readLong());
			data.setFileType(source.readString());
			data.setFileHash(source.readString());
			data.setUploadedSize(source.readLong());
			data.setUploadState(source.readInt());
			data.setUploadTime(source.readLong());
			data.setFirstMenuName(source.readString());
			data.setSecondMenuName(source.readString());
			// Length 1 matches the single-element array written for autoOrder.
			boolean[] param = new boolean[1];
			source.readBooleanArray(param);
			data.setAutoOrder(param[0]);
			data.setDesc(source.readString());
			data.setPhoneNumber(source.readString());
			data.setChartName(source.readString());
			return data;
		}

		public UploadToneModel[] newArray(int size) {
			// Returns an array whose slots are all null, ready for the framework to fill.
			return new UploadToneModel[size];
		}
	};

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getPictureId() {
		return pictureId;
	}

	public void setPictureId(String pictureId) {
		this.pictureId = pictureId;
	}

	public String getToneName() {
		return toneName;
	}

	public void setToneName(String toneName) {
		this.toneName = toneName;
	}

	public String getToneDesc() {
		return toneDesc;
	}

	public void setToneDesc(String toneDesc) {
		this.toneDesc = toneDesc;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public String getFileType() {
		return fileType;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	public String getFileHash() {
		return fileHash;
	}

	public void setFileHash(String fileHash) {
		this.fileHash = fileHash;
	}

	/**
	 * Bytes sent so far. Compared with fileSize it gives progress: 512000 of 1024000 means half
	 * the file has been sent.
	 */
	public long getUploadedSize() {
		return uploadedSize;
	}

	public void setUploadedSize(long uploadedSize) {
		this.uploadedSize = uploadedSize;
	}

	public int getUploadState() {
		return uploadState;
	}

	/**
	 * Returns the same value as getUploadState under a second name; both read uploadState.
	 */
	public int getStatus() {
		return uploadState;
	}

	public void setUploadState(int uploadState) {
		this.uploadState = uploadState;
	}

	public long getUploadTime() {
		return uploadTime;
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

	public String getPictureUrl() {
		return pictureUrl;
	}

	public void setPictureUrl(String pictureUrl) {
		this.pictureUrl = pictureUrl;
	}

	public void setUploadTime(long uploadTime) {
		this.uploadTime = uploadTime;
	}

	public boolean isAutoOrder() {
		return autoOrder;
	}

	public void setAutoOrder(boolean autoOrder) {
		this.autoOrder = autoOrder;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}
}
