/*
 * Rebuilds a GroupMemberModel from two strings, the name and then the mobile number, read in that
 * order.
 */
package com.ixbenia.miguring.model;

import android.os.Parcel;
import android.os.Parcelable;

final class GroupMemberModelCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel in) {
        String name = in.readString();
        String mobile = in.readString();
        
        GroupMemberModel gmm = new GroupMemberModel();
        gmm.setName(name);
        gmm.setMobile(mobile);
        
        return gmm;
    }

    @Override
    public final Object[] newArray(int size) {
        return new GroupMemberModel[size];
    }
}
