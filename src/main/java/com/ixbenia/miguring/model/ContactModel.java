/*
 * Holds one address-book contact for lists, sorting and multi-select, and implements both
 * Parcelable and Serializable so it can be passed between screens either way. Several accessors
 * are second names for one field: phone is reached by three setters, and name by two.
 * writeToParcel fixes the byte order, and any reader has to follow it exactly.
 */
package com.ixbenia.miguring.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * All instance fields are String or boolean, so default Java serialization handles them; CREATOR
 * is static and is not serialized.
 */
public class ContactModel implements Parcelable, Serializable {
    private String name;
    private String phone;
    private String email;
    private String address;
    private String company;
    private String groupName;
    private String department;
    /**
     * Selection state for multi-select lists; it is parcelled as 1 or 0.
     */
    private boolean selected;
    private String id;
    private String rawContactsId;
    private String contactId;
    private String customRingtone;
    // 姓名拼音，也用作排序键
    private String py;
    // 是否为移动号码
    private boolean CMCC;
    /**
     * Has no getter here; it leaves the object only through the parcel.
     */
    private boolean hasPraised;

    /**
     * displayName is the name, phoneNumber and number are the phone, sortKey is py and
     * isChinaMobile is isCMCC: the callers name one value two ways.
     */
    public final String getDisplayName() {
        // Returns name, the same field as getName.
        return name;
    }

    public final void setDisplayName(String displayName) {
        this.name = displayName;
    }

    public final String getPhoneNumber() {
        return phone;
    }

    public final void setPhoneNumber(String phoneNumber) {
        // setPhoneNumber, setNumber and setPhone all write phone, so the last call wins.
        this.phone = phoneNumber;
    }

    public final void setNumber(String number) {
        this.phone = number;
    }

    public final String getId() {
        return id;
    }

    public final void setId(String id) {
        this.id = id;
    }

    public final String getRawContactsId() {
        return rawContactsId;
    }

    public final void setRawContactsId(String rawContactsId) {
        this.rawContactsId = rawContactsId;
    }

    public final String getContactId() {
        return contactId;
    }

    public final void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public final String getCustomRingtone() {
        return customRingtone;
    }

    public final void setCustomRingtone(String customRingtone) {
        this.customRingtone = customRingtone;
    }

    public final String getPy() {
        return py;
    }

    public final void setPy(String py) {
        this.py = py;
    }

    public final String getSortKey() {
        // Same field as getPy, so setPy changes the sort key too.
        return py;
    }

    public final boolean isCMCC() {
        return CMCC;
    }

    public final boolean isChinaMobile() {
        // Same flag as isCMCC, set only by setCMCC.
        return CMCC;
    }

    public final void setCMCC(boolean CMCC) {
        this.CMCC = CMCC;
    }

    public final void setHasPraised(boolean hasPraised) {
        this.hasPraised = hasPraised;
    }

    public final String getName() {
        return name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final void setSelected(boolean selected) {
        this.selected = selected;
    }

    public final String getPhone() {
        return phone;
    }

    public final void setPhone(String phone) {
        this.phone = phone;
    }

    public final String getEmail() {
        return email;
    }

    public final void setEmail(String email) {
        this.email = email;
    }

    public final String getAddress() {
        return address;
    }

    public final void setAddress(String address) {
        this.address = address;
    }

    public final String getCompany() {
        return company;
    }

    public final void setCompany(String company) {
        this.company = company;
    }

    public final String getGroupName() {
        return groupName;
    }

    /**
     * department has no getter here; it is carried only through the parcel.
     */
    public final void setDepartment(String department) {
        this.department = department;
    }

    public final void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public final boolean isSelected() {
        return selected;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * 允许外部读入数据.
     */
    public static final Parcelable.Creator CREATOR = new ContactModelCreator();

    /**
     * 在写出对象时调用.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Order is name, phone, email, company, address, department, groupName, selected, id,
        // rawContactsId, contactId, customRingtone, py, CMCC, hasPraised. Company
        // comes before address here, unlike the field declarations, so a reader must follow this
        // list.
        out.writeString(name);
        // Fifteen values follow in a fixed order, so inserting a write shifts every value a reader
        // takes after it.
        out.writeString(phone);
        out.writeString(email);
        out.writeString(company);
        out.writeString(address);
        out.writeString(department);
        out.writeString(groupName);
        // Booleans travel as ints, 1 for true and 0 for false, here and for CMCC and hasPraised.
        out.writeInt(selected ? 1 : 0);
        out.writeString(id);
        out.writeString(rawContactsId);
        out.writeString(contactId);
        out.writeString(customRingtone);
        out.writeString(py);
        out.writeInt(CMCC ? 1 : 0);
        out.writeInt(hasPraised ? 1 : 0);
    }
}
