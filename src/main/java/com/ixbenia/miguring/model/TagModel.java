/*
 * Plain holder for one tag (id, name, type and image link, all strings) with getters, setters and
 * Parcelable support, so tags can be nested inside TagAreaModel parcels. Its CREATOR is what
 * TagAreaModel passes to createTypedArrayList to rebuild each element of the list.
 */
package com.ixbenia.miguring.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 标签类。
 */
public class TagModel implements Parcelable {
    // 标签ID
    private String tagId;
    // 标签名称
    private String tagName;
    // 标签类型
    private String tagType;
    // 标签图片链接
    private String tagImgUrl;

    public String getTagId() {
        return tagId;
    }

    public void setTagId(String tagId) {
        this.tagId = tagId;
    }

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    public String getTagType() {
        return tagType;
    }

    public void setTagType(String tagType) {
        this.tagType = tagType;
    }

    public String getTagImgUrl() {
        return tagImgUrl;
    }

    public void setTagImgUrl(String tagImgUrl) {
        this.tagImgUrl = tagImgUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes tagId, tagName, tagType, tagImgUrl in this order; CREATOR reads them back in the same
     * order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(tagId);
        dest.writeString(tagName);
        dest.writeString(tagType);
        dest.writeString(tagImgUrl);
    }

    public static final Parcelable.Creator<TagModel> CREATOR = new Creator<TagModel>() {

        @Override
        public TagModel createFromParcel(Parcel source) {
            // Reads the four strings in exactly the order writeToParcel wrote them. A new field
            // must be added at the same position on both sides, or every later field shifts and
            // takes the wrong value.
            TagModel model = new TagModel();
            model.tagId = source.readString();
            model.tagName = source.readString();
            model.tagType = source.readString();
            model.tagImgUrl = source.readString();
            return model;
        }

        @Override
        public TagModel[] newArray(int size) {
            // The Parcel framework calls this when it needs a typed array of tags; every slot
            // starts as null.
            return new TagModel[size];
        }
    };
}
