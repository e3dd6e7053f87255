/*
 * Rebuilds a WindVaneModel by passing each parcel read straight into the plain setters, in the
 * order WindVaneModel.writeToParcel writes them. Because the reads sit inside the setter calls,
 * moving a statement changes the wire order.
 */
package com.ixbenia.miguring.model;

import android.os.Parcel;
import android.os.Parcelable;

final class WindVaneModelCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel in) {
        WindVaneModel windVane = new WindVaneModel();
        windVane.setName(in.readString());
        windVane.setUrl(in.readString());
        windVane.setIcon(in.readString());
        windVane.setDescription(in.readString());
        windVane.setStartTime(in.readString());
        windVane.setEndTime(in.readString());
        windVane.setStatus(in.readString());
        windVane.setRemark(in.readString());
        // Only the int 1 becomes true.
        windVane.setEnabled(in.readInt() == 1);
        windVane.setSingerName(in.readString());
        windVane.setFullSongListenUrl(in.readString());
        windVane.setAlertToneDownloadUrl(in.readString());
        // Read with readLong to match the writeLong of fileSize.
        windVane.setFileSize(in.readLong());
        windVane.setNetworkToneDownloadUrl(in.readString());
        windVane.setNetworkToneId(in.readString());
        windVane.setModelName(in.readString());
        
        return windVane;
    }

    @Override
    public final Object[] newArray(int size) {
        return null;
    }
}
