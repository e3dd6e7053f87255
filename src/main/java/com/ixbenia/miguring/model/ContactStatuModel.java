/*
 * Holds one phone number's status and moves it across Android Parcels: whether CRBT is open, a
 * level, a phone flag, five item ids, an ID type and an item method. writeToParcel emits the phone
 * number, openCRBT as 1/0, level and isPhone as 1/0, then the seven remaining strings. CREATOR
 * reads the first four values into locals and the last seven directly into setters, in the same
 * order.
 */
package com.ixbenia.miguring.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ContactStatuModel implements Parcelable {
    private String phoneNumber;// 手机号
    private boolean openCRBT;// 是否开通彩铃
    private String level;// 会员等级
    /**
     * Marshalled as an int, 1 or 0, right after level.
     */
    private boolean isPhone;
    private String itemIdA;
    private String itemIdB;
    private String itemIdC;
    private String itemIdD;
    private String itemIdE;
    private String IDType;
    private String itemMethod;

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public boolean isOpenCRBT() {
        return openCRBT;
    }

    public void setOpenCRBT(boolean openCRBT) {
        this.openCRBT = openCRBT;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public boolean isPhone() {
        return isPhone;
    }

    public void setPhone(boolean isPhone) {
        this.isPhone = isPhone;
    }

    public String getItemIdA() {
        return itemIdA;
    }

    public void setItemIdA(String itemIdA) {
        this.itemIdA = itemIdA;
    }

    public String getItemIdB() {
        return itemIdB;
    }

    public void setItemIdB(String itemIdB) {
        this.itemIdB = itemIdB;
    }

    public String getItemIdC() {
        return itemIdC;
    }

    public void setItemIdC(String itemIdC) {
        this.itemIdC = itemIdC;
    }

    public String getItemIdD() {
        return itemIdD;
    }

    public void setItemIdD(String itemIdD) {
        this.itemIdD = itemIdD;
    }

    public String getItemIdE() {
        return itemIdE;
    }

    public void setItemIdE(String itemIdE) {
        this.itemIdE = itemIdE;
    }

    public String getIDType() {
        return IDType;
    }

    /**
     * The parameter is named iDType and the field IDType, so the assignment needs no this
     * qualifier.
     */
    public void setIDType(String iDType) {
        IDType = iDType;
    }

    public String getItemMethod() {
        return itemMethod;
    }

    public void setItemMethod(String itemMethod) {
        this.itemMethod = itemMethod;
    }

    public static final Parcelable.Creator<ContactStatuModel> CREATOR = new Creator<ContactStatuModel>() {

        @Override
        public ContactStatuModel[] newArray(int size) {
            return new ContactStatuModel[size];
        }

        @Override
        public ContactStatuModel createFromParcel(Parcel source) {
            String phoneNumber = source.readString();
            // The ternary only restates the comparison. Any value other than 1 gives false,
            // matching the 1/0 written by writeToParcel.
            boolean openCRBT = source.readInt() == 1 ? true : false;
            String level = source.readString();
            boolean isPhone = source.readInt() == 1;

            ContactStatuModel model = new ContactStatuModel();
            model.setPhoneNumber(phoneNumber);
            model.setOpenCRBT(openCRBT);
            model.setLevel(level);
            model.setPhone(isPhone);
            // Each setter call performs its own read, so the order of these seven calls is the
            // read order. Moving one call swaps values between fields.
            model.setItemIdA(source.readString());
            model.setItemIdB(source.readString());
            model.setItemIdC(source.readString());
            model.setItemIdD(source.readString());
            model.setItemIdE(source.readString());
            model.setIDType(source.readString());
            model.setItemMethod(source.readString());

            return model;
        }

    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the wire format that createFromParcel mirrors. A new field must go at the
        // matching position on both sides.
        dest.writeString(getPhoneNumber());
        dest.writeInt(isOpenCRBT() ? 1 : 0);
        dest.writeString(getLevel());
        dest.writeInt(isPhone() ? 1 : 0);
        dest.writeString(getItemIdA());
        dest.writeString(getItemIdB());
        dest.writeString(getItemIdC());
        dest.writeString(getItemIdD());
        dest.writeString(getItemIdE());
        dest.writeString(getIDType());
        dest.writeString(getItemMethod());
    }
}
