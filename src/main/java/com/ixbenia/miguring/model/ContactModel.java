package com.ixbenia.miguring.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Contact entry for lists; selected marks whether it is picked and travels in the parcel with the
 * other fields.
 */
public class ContactModel implements Parcelable {
    private String name;
    private String phone;
    private String email;
    private String address;
    private String company;
    private String groupName;
    private String department;
    private boolean selected;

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
        // Order is name, phone, email, company, address, department, groupName, selected. Company
        // comes before address here, unlike the field declarations, so a reader must follow this
        // list.
        out.writeString(name);
        out.writeString(phone);
        out.writeString(email);
        out.writeString(company);
        out.writeString(address);
        out.writeString(department);
        out.writeString(groupName);
        // selected is written as 1 or 0.
        out.writeInt(selected ? 1 : 0);
    }
}
