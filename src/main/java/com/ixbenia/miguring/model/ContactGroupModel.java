/*
 * Holds a contact group (its id, display name and contacts) and writes it to a Parcel. Several
 * setter names write the same field. Whichever of setName, setTitle or setGroupDisplayName runs
 * last decides the name, and whichever of setId or setGroupId runs last decides the id.
 */
package com.ixbenia.miguring.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 联系人分组类：分组ID、名称和其中的联系人。
 * groupId is the id, title and groupDisplayName are the name, contactList is the contacts.
 */
public class ContactGroupModel implements Parcelable {
    // 分组ID
    private String id;
    // 分组名称
    private String name;
    // 联系人列表
    private List contacts;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getGroupId() {
        return id;
    }

    public void setGroupId(String groupId) {
        this.id = groupId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTitle(String title) {
        this.name = title;
    }

    public void setGroupDisplayName(String groupDisplayName) {
        this.name = groupDisplayName;
    }

    public void setContacts(List contacts) {
        this.contacts = contacts;
    }

    public void setContactList(List<ContactModel> contactList) {
        this.contacts = contactList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * 允许外部读入数据.
     */
    public static final Parcelable.Creator CREATOR = new ContactGroupModelCreator();

    /**
     * 在写出对象时调用.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        // id, name, then the contacts: the order ContactGroupModelCreator reads.
        out.writeString(id);
        out.writeString(name);
        // writeList writes each element with a type tag through Parcel.writeValue, so the contacts
        // must be of types Parcel can marshal, such as Parcelable. A null list is written as a
        // null marker.
        out.writeList(contacts);
    }
}
