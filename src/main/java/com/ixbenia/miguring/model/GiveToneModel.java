/*
 * Carries the result of giving a tone to one phone number: a success flag and a description for
 * the crbt part, and the same for the alert tone part. It travels as a Parcel of five values: the
 * phone number, the two flags, then the two descriptions, and CREATOR reads them back in that same
 * order.
 */
package com.ixbenia.miguring.model;

import android.os.Parcel;
import android.os.Parcelable;

public class GiveToneModel implements Parcelable {
	private String phoneNumber;
	private boolean giveCrbtIsSucc;
	private boolean giveAlertToneIsSucc;
	private String crbtDesc;
	private String alertToneDesc;

	public String getAlertToneDesc() {
		return alertToneDesc;
	}

	public void setAlertToneDesc(String alertToneDesc) {
		this.alertToneDesc = alertToneDesc;
	}

	public String getCrbtDesc() {
		return crbtDesc;
	}

	public void setCrbtDesc(String crbtDesc) {
		this.crbtDesc = crbtDesc;
	}

	public boolean isGiveAlertToneIsSucc() {
		return giveAlertToneIsSucc;
	}

	public void setGiveAlertToneIsSucc(boolean giveAlertToneIsSucc) {
		this.giveAlertToneIsSucc = giveAlertToneIsSucc;
	}

	public boolean isGiveCrbtIsSucc() {
		return giveCrbtIsSucc;
	}

	public void setGiveCrbtIsSucc(boolean giveCrbtIsSucc) {
		this.giveCrbtIsSucc = giveCrbtIsSucc;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(getPhoneNumber());
		// Each flag is written as an int, 1 for true and 0 for false, so the reader must consume
		// two ints here.
		dest.writeInt(isGiveCrbtIsSucc() ? 1 : 0);
		dest.writeInt(isGiveAlertToneIsSucc() ? 1 : 0);
		dest.writeString(getCrbtDesc());
		dest.writeString(getAlertToneDesc());
	}

	public static final Creator<GiveToneModel> CREATOR = new Creator<GiveToneModel>() {

		@Override
		public GiveToneModel[] newArray(int size) {
			return null;
		}

		@Override
		public GiveToneModel createFromParcel(Parcel source) {

			GiveToneModel model = new GiveToneModel();
			model.setPhoneNumber(source.readString());
			// Only an exact 1 reads as true; 0 or any other int gives false.
			model.setGiveCrbtIsSucc(source.readInt() == 1 ? true : false);
			model.setGiveAlertToneIsSucc(source.readInt() == 1 ? true : false);
			model.setCrbtDesc(source.readString());
			model.setAlertToneDesc(source.readString());
			return model;
		}
	};
}
