/*
 * A message envelope holding a type, title, description, id, sender number and name, receiver
 * number, and one polymorphic content object. writeToParcel writes the seven strings and then the
 * content with writeParcelable, which records the content's class name. CREATOR reads the strings
 * in the same order and passes the MessageContent class loader to readParcelable so the recorded
 * subclass and its CREATOR can be found. The concrete content class is therefore chosen by what
 * was written, not by the type string.
 */
package com.ixbenia.miguring.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 消息类。The content is one of the MessageContent subclasses and travels with its own CREATOR.
 */
public class MessageModel implements Parcelable {
    // 消息类型
    private String type;
    // 标题
    private String title;
    // 描述
    private String desc;
    // 消息ID
    private String messageId;
    // 创建者号码
    private String createPhoneNumber;
    // 创建者名称
    private String name;
    // 接收者号码
    private String reciverPhoneNumber;
    // 消息内容
    private MessageContent messageContent;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getCreatePhoneNumber() {
        return createPhoneNumber;
    }

    public void setCreatePhoneNumber(String createPhoneNumber) {
        this.createPhoneNumber = createPhoneNumber;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getReciverPhoneNumber() {
        return reciverPhoneNumber;
    }

    public void setReciverPhoneNumber(String reciverPhoneNumber) {
        this.reciverPhoneNumber = reciverPhoneNumber;
    }

    public MessageContent getMessageContent() {
        return messageContent;
    }

    public void setMessageContent(MessageContent messageContent) {
        this.messageContent = messageContent;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes type, title, desc, messageId, createPhoneNumber, name, reciverPhoneNumber,
     * messageContent in this order; CREATOR reads them back in the same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeString(title);
        dest.writeString(desc);
        dest.writeString(messageId);
        dest.writeString(createPhoneNumber);
        dest.writeString(name);
        dest.writeString(reciverPhoneNumber);
        // The flags are passed on to the content's own writeToParcel. A null content is written as
        // a null marker and reads back as null.
        dest.writeParcelable(messageContent, flags);
    }

    public static final Parcelable.Creator<MessageModel> CREATOR = new Creator<MessageModel>() {

        @Override
        public MessageModel createFromParcel(Parcel source) {
            // Builds an empty model and fills its private fields directly. Any string that was
            // null when written comes back null.
            MessageModel model = new MessageModel();
            model.type = source.readString();
            model.title = source.readString();
            model.desc = source.readString();
            model.messageId = source.readString();
            model.createPhoneNumber = source.readString();
            model.name = source.readString();
            model.reciverPhoneNumber = source.readString();
            // This class loader must be able to load whichever subclass is named in the parcel,
            // such as MessageComment or MessageOrder. This read must stay last, matching the
            // content's last position in writeToParcel.
            model.messageContent = source.readParcelable(MessageContent.class.getClassLoader());
            return model;
        }

        @Override
        public MessageModel[] newArray(int size) {
            return new MessageModel[size];
        }
    };
}
