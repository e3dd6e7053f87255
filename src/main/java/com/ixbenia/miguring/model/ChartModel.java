package com.ixbenia.miguring.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ChartModel implements Parcelable {
    private String id;
    private String title;
    private String icon;
    private String name;
    private boolean hot;
    /**
     * Set once an icon download has started for this model; not parcelled.
     */
    private boolean iconRequested;
    private String aliasName;

    /**
     * The chart table keeps the chart name in id, the chart type in icon, the description in
     * title and the icon URL in name; the program's names below read and write those fields.
     */
    public final String getChartName() {
        return id;
    }

    public final void setChartName(String chartName) {
        this.id = chartName;
    }

    public final void setChartId(String chartId) {
        this.id = chartId;
    }

    public final String getChartType() {
        return icon;
    }

    public final void setChartType(String chartType) {
        this.icon = chartType;
    }

    public final String getChartDesc() {
        return title;
    }

    public final void setChartDesc(String chartDesc) {
        this.title = chartDesc;
    }

    public final String getDescription() {
        return title;
    }

    public final String getIconImageUrl() {
        return name;
    }

    public final void setIconImageUrl(String iconImageUrl) {
        this.name = iconImageUrl;
    }

    public final String getIconUrl() {
        return name;
    }

    public final void setImgUrl(String imgUrl) {
        this.name = imgUrl;
    }

    public final void setImageUrl(String imageUrl) {
        this.name = imageUrl;
    }

    public final void setAliasName(String aliasName) {
        this.aliasName = aliasName;
    }

    public final boolean isIconRequested() {
        return iconRequested;
    }

    public final void setIconRequested(boolean iconRequested) {
        this.iconRequested = iconRequested;
    }
    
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
        // Order is id, title, icon, name, hot, then aliasName. ChartModelCreator reads the same
        // sequence, so both places must change together.
        out.writeString(id);
        out.writeString(title);
        out.writeString(icon);
        out.writeString(name);
        // hot is written as 1 or 0, and the creator treats only 1 as true.
        out.writeInt(hot ? 1 : 0);
        out.writeString(aliasName);
    }
}
