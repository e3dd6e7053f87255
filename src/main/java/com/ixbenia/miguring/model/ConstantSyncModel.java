/*
 * Carries a contact record plus an operation string through Android Parcels. writeToParcel writes
 * seven strings from the inherited getters, then operation, then the CMCC flag as an int. CREATOR
 * reads them back in that same order into a new instance through setters. equals extends the
 * parent's comparison with a null-aware check of operation.
 */
package com.ixbenia.miguring.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 同步联系人实体类
 */
public class ConstantSyncModel extends ContactModel implements Parcelable {
    private static final long serialVersionUID = 2L;

    /**
     * Compared in equals, where a null value matches only another null.
     */
    private String operation;

    public String getOperation() {
        return operation;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    /**
     * Requires the exact same runtime class, so a plain ContactModel argument makes this return
     * false even when inherited fields match. It then defers to the parent's comparison before
     * comparing operation.
     */
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (this.getClass() != obj.getClass()) {
            return false;
        }
        if (!super.equals(obj)) {
            return false;
        }
        ConstantSyncModel other = (ConstantSyncModel) obj;
        if (this.operation == null) {
            if (other.operation != null) {
                return false;
            }
        } else if (!operation.equals(other.operation)) {
            return false;
        }
        if (!super.equals(obj)) {
            return false;
        }
        return true;
    }

    public static final Parcelable.Creator<ConstantSyncModel> CREATOR = new Creator<ConstantSyncModel>() {

        @Override
        public ConstantSyncModel[] newArray(int size) {
            return new ConstantSyncModel[size];
        }

        @Override
        public ConstantSyncModel createFromParcel(Parcel source) {
            // Reads must follow the exact order and types used in writeToParcel. Reordering either
            // side shifts every later field.
            String id = source.readString();
            String rawContactsId = source.readString();
            String contactId = source.readString();
            String phoneNumber = source.readString();
            String displayName = source.readString();
            String customRingtone = source.readString();
            String py = source.readString();
            String operation = source.readString();
            // The flag was written as 1 or 0. Any other int reads back as false.
            boolean isCMCC = source.readInt() == 1;//是否为移动号码

            ConstantSyncModel model = new ConstantSyncModel();
            model.setId(id);
            model.setRawContactsId(rawContactsId);
            model.setContactId(contactId);
            model.setPhoneNumber(phoneNumber);
            model.setDisplayName(displayName);
            model.setCustomRingtone(customRingtone);
            model.setPy(py);
            model.setOperation(operation);
            model.setCMCC(isCMCC);

            return model;
        }

    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(getId());
        dest.writeString(getRawContactsId());
        dest.writeString(getContactId());
        dest.writeString(getPhoneNumber());
        dest.writeString(getDisplayName());
        dest.writeString(getCustomRingtone());
        dest.writeString(getPy());
        dest.writeString(getOperation());
        // Written as an int because createFromParcel turns it back into a boolean with readInt()
        // == 1.
        dest.writeInt(isCMCC() ? 1 : 0);

    }
}
