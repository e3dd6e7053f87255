/*
 * Describes one category section (type, image and name) together with its TagModel tags, and
 * parcels the whole tree. The tags are written by writeTypedList and rebuilt by
 * createTypedArrayList with TagModel.CREATOR, so each tag goes through TagModel's own
 * writeToParcel and CREATOR. img has a setter but no getter here.
 */
package com.ixbenia.miguring.model;

import android.os.Parcel;
import android.os.Parcelable;
import java.util.List;

/**
 * 分类栏目类：一个栏目及其标签列表。
 * The tag list stays null until setTagList runs; readers check for null.
 */
public class TagAreaModel implements Parcelable {
    // 栏目类型
    private String type;
    // 栏目图片
    private String img;
    // 栏目名称
    private String name;
    // 标签列表
    private List<TagModel> tagList;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<TagModel> getTagList() {
        return tagList;
    }

    public void setTagList(List<TagModel> tagList) {
        this.tagList = tagList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes type, img, name, tagList in this order; CREATOR reads them back in the same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeString(img);
        dest.writeString(name);
        // writeTypedList records a null list as a length of -1, and createTypedArrayList turns
        // that back into null. A section whose tags were never set therefore still has a null list
        // after the round trip.
        dest.writeTypedList(tagList);
    }

    public static final Parcelable.Creator<TagAreaModel> CREATOR = new Creator<TagAreaModel>() {

        @Override
        public TagAreaModel createFromParcel(Parcel source) {
            TagAreaModel model = new TagAreaModel();
            model.type = source.readString();
            model.img = source.readString();
            model.name = source.readString();
            // The list must be read last, after the three strings, to match the write order.
            // TagModel.CREATOR rebuilds each element.
            model.tagList = source.createTypedArrayList(TagModel.CREATOR);
            return model;
        }

        @Override
        public TagAreaModel[] newArray(int size) {
            return new TagAreaModel[size];
        }
    };
}
