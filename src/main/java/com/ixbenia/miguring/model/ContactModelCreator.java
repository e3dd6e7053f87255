/*
 * Rebuilds a ContactModel from a Parcel by reading thirteen strings and three int-coded flags
 * through ContactModel's setters. The read order is the wire format and must change together with
 * the writer.
 */
package com.ixbenia.miguring.model;

import android.os.Parcel;
import android.os.Parcelable;

final class ContactModelCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel in) {
        // Reads the fields in the order ContactModel.writeToParcel writes them.
        ContactModel contact = new ContactModel();
        contact.setName(in.readString());
        contact.setPhone(in.readString());
        contact.setEmail(in.readString());
        contact.setCompany(in.readString());
        contact.setAddress(in.readString());
        contact.setDepartment(in.readString());
        contact.setGroupName(in.readString());
        // Only 1 counts as selected.
        contact.setSelected(in.readInt() == 1);
        contact.setId(in.readString());
        contact.setRawContactsId(in.readString());
        contact.setContactId(in.readString());
        contact.setCustomRingtone(in.readString());
        contact.setPy(in.readString());
        // The CMCC and praised flags follow the same rule as the selected flag: a written 0, or
        // any value other than 1, reads as false.
        contact.setCMCC(in.readInt() == 1);
        contact.setHasPraised(in.readInt() == 1);

        return contact;
    }

    @Override
    public final Object[] newArray(int size) {
        // The array is typed ContactModel[] even though the raw Creator signature returns
        // Object[], so callers can cast the result back to ContactModel[].
        return new ContactModel[size];
    }
}
