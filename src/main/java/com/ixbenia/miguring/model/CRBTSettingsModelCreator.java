/*
 * Leaves every parcel read to the CRBTSettingsModel constructor that takes the Parcel.
 */
package com.ixbenia.miguring.model;

import android.os.Parcel;
import android.os.Parcelable;

final class CRBTSettingsModelCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel in) {
        return new CRBTSettingsModel(in);
    }

    @Override
    public final Object[] newArray(int size) {
        return null;
    }
}
