/*
 * One tone in a music box list that exposes its name, singer and listen URL through RingInterface,
 * so code written against that interface can read it. Its parcel form is just those three strings
 * in that order, and CREATOR reads them back the same way.
 */
package com.ixbenia.miguring.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MusicBoxToneItemModel implements Parcelable, RingInterface {

	// 铃音名称
	private String toneName;
	// 演唱者
	private String singerName;
	// 试听地址
	private String listenUrl;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(getToneName());
		dest.writeString(getSingerName());
		dest.writeString(getListenUrl());
	}

	@Override
	public String getToneName() {
		return toneName;
	}

	public void setToneName(String toneName) {
		this.toneName = toneName;
	}

	@Override
	public String getSingerName() {
		return singerName;
	}

	public void setSingerName(String singerName) {
		this.singerName = singerName;
	}

	@Override
	public String getListenUrl() {
		return listenUrl;
	}

	public void setListenUrl(String listenUrl) {
		this.listenUrl = listenUrl;
	}

	/**
	 * Returns the same instance as the static CREATOR field, for callers that prefer to reach it
	 * through a method.
	 */
	public static Creator<MusicBoxToneItemModel> getCreator() {
		return CREATOR;
	}

	public static final Creator<MusicBoxToneItemModel> CREATOR = new Creator<MusicBoxToneItemModel>() {

		@Override
		public MusicBoxToneItemModel[] newArray(int size) {
			return new MusicBoxToneItemModel[size];
		}

		@Override
		public MusicBoxToneItemModel createFromParcel(Parcel source) {

			MusicBoxToneItemModel model = new MusicBoxToneItemModel();
			model.setToneName(source.readString());
			model.setSingerName(source.readString());
			model.setListenUrl(source.readString());
			return model;
		}
	};
}
