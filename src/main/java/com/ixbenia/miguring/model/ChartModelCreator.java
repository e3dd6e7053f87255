/*
 * Rebuilds a ChartModel from a parcel in the order ChartModel.writeToParcel uses. iconRequested is
 * not in the parcel, so a copy made here starts with it false.
 */
package com.ixbenia.miguring.model;

import android.os.Parcel;
import android.os.Parcelable;

final class ChartModelCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel in) {
        String id = in.readString();
        String title = in.readString();
        String icon = in.readString();
        String name = in.readString();
        // Only the int 1 becomes true.
        boolean hot = in.readInt() == 1;
        String aliasName = in.readString();

        ChartModel chart = new ChartModel();
        chart.setId(id);
        chart.setTitle(title);
        chart.setIcon(icon);
        chart.setName(name);
        chart.setHot(hot);
        chart.setAliasName(aliasName);

        return chart;
    }

    @Override
    public final Object[] newArray(int size) {
        return new ChartModel[size];
    }
}
