/*
 * An abstract Parcelable base that adds only a typeName string with a getter and setter; concrete
 * subclasses must supply the Parcelable methods.
 */
package com.ixbenia.miguring.model;

import android.os.Parcelable;

public abstract class HeartbeatModel implements Parcelable {
    private String typeName;

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }
}
