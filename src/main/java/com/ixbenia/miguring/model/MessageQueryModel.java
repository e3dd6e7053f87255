/*
 * Result of a message query: the typeName inherited from HeartbeatModel, a resultType string and a
 * list of MessageModel items. It is parceled as typeName, then resultType, then the list in
 * writeTypedList form, and CREATOR reads the same three in that order.
 */
package com.ixbenia.miguring.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class MessageQueryModel extends HeartbeatModel {

    // 结果类型
    private String resultType;

    private List<MessageModel> messageQueryList;

    public String getResultType() {
        return resultType;
    }

    public void setResultType(String resultType) {
        this.resultType = resultType;
    }

    public List<MessageModel> getMessageQueryList() {
        return messageQueryList;
    }

    public void setMessageQueryList(List<MessageModel> messageQueryList) {
        this.messageQueryList = messageQueryList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * typeName comes from the parent class, and this writer does not call super, so these three
     * values are the whole parcel; any other parent state is not carried.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getTypeName());
        dest.writeString(getResultType());
        dest.writeTypedList(getMessageQueryList());
    }

    public static final Parcelable.Creator<MessageQueryModel> CREATOR = new Parcelable.Creator<MessageQueryModel>() {
        @Override
        public MessageQueryModel createFromParcel(Parcel source) {
            MessageQueryModel messageQueryModel = new MessageQueryModel();
            messageQueryModel.setTypeName(source.readString());
            messageQueryModel.setResultType(source.readString());
            // A fresh ArrayList is filled and then set, so a received object always has a non-null
            // list; each element is rebuilt by MessageModel.CREATOR.
            List<MessageModel> messageQueryList = new ArrayList<MessageModel>();
            source.readTypedList(messageQueryList, MessageModel.CREATOR);
            messageQueryModel.setMessageQueryList(messageQueryList);
            return messageQueryModel;
        }

        @Override
        public MessageQueryModel[] newArray(int size) {
            return new MessageQueryModel[size];
        }
    };

}
