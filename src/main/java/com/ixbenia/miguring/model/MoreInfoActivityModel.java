/*
 * One activity entry: its id, name, type, image link, activity link and description, all strings.
 * Setters fill it, it is written as six strings in declaration order, and CREATOR rebuilds it.
 * MoreInfoActivityAreaModel also passes this CREATOR to createTypedArrayList for its list.
 */
package com.ixbenia.miguring.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 更多页的一个活动。
 */
public class MoreInfoActivityModel implements Parcelable {
    // 活动ID
    private String id;
    // 活动名称
    private String name;
    // 活动类型
    private String type;
    // 活动图片
    private String imgUrl;
    // 活动链接
    private String activityUrl;
    // 活动描述
    private String desc;

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setActivityUrl(String activityUrl) {
        this.activityUrl = activityUrl;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    @Override
    public int describeContents() {
        // The flags are 0 because the content holds no file descriptors.
        return 0;
    }

    /**
     * Writes id, name, type, imgUrl, activityUrl, desc in this order; CREATOR reads them back in
     * the same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(type);
        dest.writeString(imgUrl);
        dest.writeString(activityUrl);
        // desc is written last. The area model packs several activities back to back, so a
        // mismatch in count or order here would corrupt every later activity in that list, not
        // just this one.
        dest.writeString(desc);
    }

    public static final Parcelable.Creator<MoreInfoActivityModel> CREATOR = new Creator<MoreInfoActivityModel>() {

        @Override
        public MoreInfoActivityModel createFromParcel(Parcel source) {
            MoreInfoActivityModel model = new MoreInfoActivityModel();
            model.id = source.readString();
            model.name = source.readString();
            model.type = source.readString();
            model.imgUrl = source.readString();
            model.activityUrl = source.readString();
            model.desc = source.readString();
            return model;
        }

        @Override
        public MoreInfoActivityModel[] newArray(int size) {
            // Parcel uses this for typed arrays; every slot starts null.
            return new MoreInfoActivityModel[size];
        }
    };
}
