/*
 * Holds a group member's name and mobile number and flattens them into a Parcel, which
 * GroupMemberModelCreator rebuilds. Three setters and two getters all reach the one mobile field,
 * so the last setter called wins. The name works the same way with its two setters.
 */
package com.ixbenia.miguring.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 群组成员类：名称和手机号。
 * phone, phoneNumber, groupMemberPhoneNumber and mobile all name the one mobile field.
 */
public class GroupMemberModel implements Parcelable {
    // 成员名称
    private String name;
    // 手机号
    private String mobile;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setGroupMemberName(String groupMemberName) {
        this.name = groupMemberName;
    }

    public String getPhone() {
        return mobile;
    }

    public String getPhoneNumber() {
        return mobile;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.mobile = phoneNumber;
    }

    public void setGroupMemberPhoneNumber(String groupMemberPhoneNumber) {
        this.mobile = groupMemberPhoneNumber;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * 允许外部读入数据.
     */
    public static final Parcelable.Creator CREATOR = new GroupMemberModelCreator();

    /**
     * 在写出对象时调用.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        // name then mobile, as GroupMemberModelCreator reads them.
        out.writeString(name);
        // A null name or number is written as a null string and reads back as null, so a member
        // with only one of the two values set still round-trips.
        out.writeString(mobile);
    }
}
