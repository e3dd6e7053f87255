/*
 * Holds plain per-row data for the list item holders: a short and a full listen URL, a tone type,
 * a phone number and a DIY flag, each read and written through its own getter and setter.
 */
package com.ixbenia.miguring.layoutholder;

public class DefaultItemHolder {
	public static String ACTIVITY_TAG = "DefaultItemHolder";

	/**
	 * False until setDiyTone is called; the string fields start as null.
	 */
	private boolean isDiyTone = false;

	private String phoneNumber;

	private String mListenUrl;

	private String mFullListenUrl;

	private String mToneType;

	public String getListenUrl() {
		return mListenUrl;
	}

	public void setListenUrl(String mListenUrl) {
		this.mListenUrl = mListenUrl;
	}

	public String getFullListenUrl() {
		return mFullListenUrl;
	}

	public void setFullListenUrl(String mFullListenUrl) {
		this.mFullListenUrl = mFullListenUrl;
	}

	public boolean isDiyTone() {
		return isDiyTone;
	}

	public void setDiyTone(boolean isDiyTone) {
		this.isDiyTone = isDiyTone;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getToneType() {
		return mToneType;
	}

	public void setToneType(String mToneType) {
		this.mToneType = mToneType;
	}

}
