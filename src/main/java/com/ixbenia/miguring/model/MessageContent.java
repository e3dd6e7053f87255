/*
 * Common Parcelable base for message bodies; on its own it writes nothing, and subclasses override
 * writeToParcel with their own fields.
 */
package com.ixbenia.miguring.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MessageContent implements Parcelable {

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		
	}

}
