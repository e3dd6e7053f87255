package com.ixbenia.miguring.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ChartModel implements Parcelable {
    private String id;
    private String title;
    private String icon;
    private String name;
    private boolean hot;
    
    public final String getName() {
        return name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final void setHot(boolean hot) {
        this.hot = hot;
    }

    public final String getIcon() {
        return icon;
    }

    public final void setIcon(String icon) {
        this.icon = icon;
    }

    public final String getId() {
        return id;
    }

    public final void setId(String id) {
        this.id = id;
    }

    public final String getTitle() {
        return title;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public final boolean isHot() {
        return hot;
    }
    
    /**
     * 允许外部读入数据.
     */
    public static final Parcelable.Creator CREATOR = new ChartModelCreator();

    /**
     * 在写出对象时调用.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Order is id, title, icon, name, then hot. ChartModelCreator reads the same sequence, so
        // both places must change together.
        out.writeString(id);
        out.writeString(title);
        out.writeString(icon);
        out.writeString(name);
        // hot is written as 1 or 0, and the creator treats only 1 as true.
        out.writeInt(hot ? 1 : 0);
    }
}
