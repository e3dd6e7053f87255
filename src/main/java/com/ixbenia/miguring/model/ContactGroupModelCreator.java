/*
 * Rebuilds a ContactGroupModel from its id, its name and a list of contacts read from the parcel,
 * then passes all three to the group's setters.
 */
package com.ixbenia.miguring.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

final class ContactGroupModelCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel in) {
        String id = in.readString();
        String name = in.readString();
        ArrayList contacts = new ArrayList();
        // readList appends into the empty list and uses this class's loader to create the
        // Parcelable elements it finds.
        in.readList(contacts, getClass().getClassLoader());
        
        ContactGroupModel contactGroup = new ContactGroupModel();
        contactGroup.setId(id);
        contactGroup.setName(name);
        contactGroup.setContacts(contacts);
        
        return contactGroup;
    }

    @Override
    public final Object[] newArray(int size) {
        return new ContactGroupModel[size];
    }
}
