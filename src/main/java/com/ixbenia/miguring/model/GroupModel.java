/*
 * Holds a group's id, name, member count and member list, and flattens them into a Parcel that
 * GroupModelCreator reads back. Alias setters named after the server's fields write the same three
 * fields, so the last call wins. The count is stored separately and is never derived from the
 * list's size, so the two can differ.
 */
package com.ixbenia.miguring.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * 群组类：群组号、群组名、成员数和成员列表。
 * The server's groupNumber, groupName and groupMemberCount are the same values as id, name and
 * count, so both setter names write the one field.
 */
public class GroupModel implements Parcelable {
    // 群组号
    private String id;
    // 群组名称
    private String name;
    // 成员数
    private int count;
    // 成员列表
    private ArrayList phoneList = new ArrayList();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setGroupNumber(String groupNumber) {
        this.id = groupNumber;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setGroupName(String groupName) {
        this.name = groupName;
    }

    /**
     * Returns the stored count, not phoneList.size(). With the count set to 5 and three members in
     * the list, this still returns 5.
     */
    public int getMemberCount() {
        return count;
    }

    public void setMemberCount(int count) {
        this.count = count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setGroupMemberCount(int groupMemberCount) {
        this.count = groupMemberCount;
    }

    /**
     * Returns the live list, not a copy, so any change the caller makes shows up in the next
     * writeToParcel.
     */
    public ArrayList getMembers() {
        return phoneList;
    }

    public void setMembers(ArrayList members) {
        this.phoneList = members;
    }

    public void setPhoneList(ArrayList phoneList) {
        this.phoneList = phoneList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * 允许外部读入数据.
     */
    public static final Parcelable.Creator CREATOR = new GroupModelCreator();

    /**
     * 在写出对象时调用.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        // id, name, count, then the list: the order GroupModelCreator reads.
        out.writeString(id);
        out.writeString(name);
        out.writeInt(count);
        out.writeList(phoneList);
    }
}
