/*
 * A titled section of activities, holding a name, a description and a list of
 * MoreInfoActivityModel. It writes the two strings and then the list as a typed list, and CREATOR
 * rebuilds the list using the element class's own CREATOR.
 */
package com.ixbenia.miguring.model;

import android.os.Parcel;
import android.os.Parcelable;
import java.util.List;

/**
 * 更多页的活动栏目及其活动列表。
 */
public class MoreInfoActivityAreaModel implements Parcelable {
    // 栏目名称
    private String name;
    // 栏目描述
    private String desc;
    // 活动列表
    private List<MoreInfoActivityModel> activitys;

    public void setName(String name) {
        this.name = name;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setActivitys(List<MoreInfoActivityModel> activitys) {
        this.activitys = activitys;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes name, desc, activitys in this order; CREATOR reads them back in the same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(desc);
        // writeTypedList writes the element count and then each element, without any class name. A
        // null list is written as -1 and comes back as null from createTypedArrayList.
        dest.writeTypedList(activitys);
    }

    public static final Parcelable.Creator<MoreInfoActivityAreaModel> CREATOR = new Creator<MoreInfoActivityAreaModel>() {

        @Override
        public MoreInfoActivityAreaModel createFromParcel(Parcel source) {
            MoreInfoActivityAreaModel model = new MoreInfoActivityAreaModel();
            model.name = source.readString();
            model.desc = source.readString();
            // MoreInfoActivityModel.CREATOR must be supplied here because no class names were
            // written. The elements come back in the order they were written.
            model.activitys = source.createTypedArrayList(MoreInfoActivityModel.CREATOR);
            return model;
        }

        @Override
        public MoreInfoActivityAreaModel[] newArray(int size) {
            return new MoreInfoActivityAreaModel[size];
        }
    };
}
