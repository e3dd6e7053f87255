/*
 * Rebuilds a GroupModel from its id, name, count and phone list, read in that order.
 */
package com.ixbenia.miguring.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

final class GroupModelCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel in) {
        String id = in.readString();
        String name = in.readString();
        // The count is read from its own slot; it is not derived from the size of the phone list
        // read next.
        int count = in.readInt();
        ArrayList phoneList = new ArrayList();
        // Fills the new list in place, using this class's loader for any Parcelable elements.
        in.readList(phoneList, getClass().getClassLoader());
        
        GroupModel group = new GroupModel();
        group.setId(id);
        group.setName(name);
        group.setCount(count);
        group.setPhoneList(phoneList);
        
        return group;
    }

    @Override
    public final Object[] newArray(int size) {
        return new GroupModel[size];
    }
}
