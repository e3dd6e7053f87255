/*
 * Carries one like record (creator name, action text, face id, creation time and the liking user's
 * id) and moves it through Android's Parcel. The writer and the reader follow the same positional
 * order: three strings, one long, then one string.
 */
package com.ixbenia.miguring.model;

import android.os.Parcel;
import android.os.Parcelable;

public class UserLikeModel implements Parcelable {

	private String createrName;
	private String actionContent;
	private String faceId;
	private long createTime;
	private String likeUserId;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This order is the wire format: three strings, the long time, then likeUserId. The reader
		// must mirror it exactly.
		dest.writeString(getCreaterName());
		dest.writeString(getActionContent());
		dest.writeString(getFaceId());
		dest.writeLong(getCreateTime());
		dest.writeString(getLikeUserId());
	}

	public static final Parcelable.Creator<UserLikeModel> CREATOR = new Creator<UserLikeModel>() {
		@Override
		public UserLikeModel createFromParcel(Parcel source) {
			// Values are read into locals in writer order before the object is built. The reads
			// alone fix the sequence, so the order of the setter calls below does not matter.
			String createrName = source.readString();
			String actionContent = source.readString();
			String faceId = source.readString();
			long createTime = source.readLong();
			String likeUserId = source.readString();
			UserLikeModel userLikeModel = new UserLikeModel();
			userLikeModel.setCreaterName(createrName);
			userLikeModel.setActionContent(actionContent);
			userLikeModel.setFaceId(faceId);
			userLikeModel.setCreateTime(createTime);
			userLikeModel.setLikeUserId(likeUserId);
			return userLikeModel;
		}

		@Override
		public UserLikeModel[] newArray(int size) {
			return new UserLikeModel[size];
		}
	};

	public String getCreaterName() {
		return createrName;
	}

	public void setCreaterName(String createrName) {
		this.createrName = createrName;
	}

	public String getActionContent() {
		return actionContent;
	}

	public void setActionContent(String actionContent) {
		this.actionContent = actionContent;
	}

	public String getFaceId() {
		return faceId;
	}

	public void setFaceId(String faceId) {
		this.faceId = faceId;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public String getLikeUserId() {
		return likeUserId;
	}

	public void setLikeUserId(String likeUserId) {
		this.likeUserId = likeUserId;
	}

}
