/*
 * Holds the status code and description from a JSON response header as two strings and carries
 * them across Android Parcels. writeToParcel and CREATOR must keep the same field order, because a
 * Parcel stores no field names and is read back strictly in sequence.
 */
package com.ixbenia.miguring.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * JSON响应头：状态码与描述。
 */
public class ResponseHeaderModel implements Parcelable {
    // 状态码
    private String status;
    // 描述
    private String desc;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes status, desc in this order; CREATOR reads them back in the same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(status);
        dest.writeString(desc);
    }

    public static final Parcelable.Creator<ResponseHeaderModel> CREATOR = new Creator<ResponseHeaderModel>() {

        @Override
        public ResponseHeaderModel createFromParcel(Parcel source) {
            // Built through the no-argument constructor and filled field by field. A null string
            // written by writeString comes back as null from readString.
            ResponseHeaderModel model = new ResponseHeaderModel();
            model.status = source.readString();
            model.desc = source.readString();
            return model;
        }

        @Override
        public ResponseHeaderModel[] newArray(int size) {
            return new ResponseHeaderModel[size];
        }
    };
}
