/*
 * Data holder for one ad, chart or recommendation entry, which mixes chart fields, ringtone
 * fields, activity links and a display color in a single type. It is Parcelable so it can pass
 * between Android components, and writeToParcel and CREATOR must stay in step field by field.
 * Several getters are extra names for one field, so code using either name sees the same value.
 * Nested song rows travel through ShowChartDetailModel's own parcel code.
 */
package com.ixbenia.miguring.model;

import android.os.Parcel;
import android.os.Parcelable;
import java.util.List;

/**
 * 广告、排行榜和推荐位的条目。
 * getName and getChartId read chartName, getTitle reads aliasName, getLinkUrl reads activityUrl
 * and getImageUrl reads imgUrl: the callers name one value two ways.
 */
public class ADModel implements Parcelable {
    // 类型
    private String type;
    // 排行榜名称
    private String chartName;
    // 别名
    private String aliasName;
    // 排行榜描述
    private String chartDesc;
    // 排行榜内容类型
    private String chartContentType;
    // 排行榜详情版本
    private int chartDetailVersion;
    // 图片链接
    private String imgUrl;
    // 试听链接
    private String listenUrl;
    // 歌曲名称
    private String toneName;
    // 歌手
    private String singerName;
    // 彩铃ID
    private String crbtId;
    // 振铃ID
    private String alertToneId;
    // 铃音类型
    private String toneType;
    // 活动ID
    private String activityId;
    // 活动类型
    private String activityType;
    // 活动链接
    private String activityUrl;
    // 网络铃音下载链接
    private String networkToneDownloadUrl;
    // 网络铃音ID
    private String networkToneId;
    // 网络铃音价格
    private String networkTonePrice;
    // 文件大小
    private long fileSize;
    // 是否有背景色
    private boolean hasColor;
    // 背景色
    private int color;
    // 背景色位置
    private String colorPosition;
    // 排行榜单曲列表
    private List<ShowChartDetailModel> chartsDetailList;

    /**
     * type is only stored and carried here; nothing in this class branches on it.
     */
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getChartName() {
        return chartName;
    }

    public void setChartName(String chartName) {
        this.chartName = chartName;
    }

    /**
     * Has no setter of its own and changes only through setChartName.
     */
    public String getName() {
        return chartName;
    }

    /**
     * Returns the chart name, not a separate id, so two entries with equal names report the same
     * id.
     */
    public String getChartId() {
        return chartName;
    }

    public String getAliasName() {
        return aliasName;
    }

    public void setAliasName(String aliasName) {
        this.aliasName = aliasName;
    }

    /**
     * Changes only through setAliasName.
     */
    public String getTitle() {
        return aliasName;
    }

    public String getChartDesc() {
        return chartDesc;
    }

    public void setChartDesc(String chartDesc) {
        this.chartDesc = chartDesc;
    }

    public String getChartContentType() {
        return chartContentType;
    }

    public void setChartContentType(String chartContentType) {
        this.chartContentType = chartContentType;
    }

    /**
     * Written as an int, so the version round-trips through a parcel exactly.
     */
    public int getChartDetailVersion() {
        return chartDetailVersion;
    }

    public void setChartDetailVersion(int chartDetailVersion) {
        this.chartDetailVersion = chartDetailVersion;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    /**
     * Changes only through setImgUrl.
     */
    public String getImageUrl() {
        return imgUrl;
    }

    public String getListenUrl() {
        return listenUrl;
    }

    public void setListenUrl(String listenUrl) {
        this.listenUrl = listenUrl;
    }

    public String getToneName() {
        return toneName;
    }

    public void setToneName(String toneName) {
        this.toneName = toneName;
    }

    public String getSingerName() {
        return singerName;
    }

    public void setSingerName(String singerName) {
        this.singerName = singerName;
    }

    public String getCrbtId() {
        return crbtId;
    }

    public void setCrbtId(String crbtId) {
        this.crbtId = crbtId;
    }

    public String getAlertToneId() {
        return alertToneId;
    }

    public void setAlertToneId(String alertToneId) {
        this.alertToneId = alertToneId;
    }

    public String getToneType() {
        return toneType;
    }

    public void setToneType(String toneType) {
        this.toneType = toneType;
    }

    public String getActivityId() {
        return activityId;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public String getActivityType() {
        return activityType;
    }

    public void setActivityType(String activityType) {
        this.activityType = activityType;
    }

    public String getActivityUrl() {
        return activityUrl;
    }

    public void setActivityUrl(String activityUrl) {
        this.activityUrl = activityUrl;
    }

    /**
     * Changes only through setActivityUrl.
     */
    public String getLinkUrl() {
        return activityUrl;
    }

    public String getNetworkToneDownloadUrl() {
        return networkToneDownloadUrl;
    }

    public void setNetworkToneDownloadUrl(String networkToneDownloadUrl) {
        this.networkToneDownloadUrl = networkToneDownloadUrl;
    }

    public String getNetworkToneId() {
        return networkToneId;
    }

    public void setNetworkToneId(String networkToneId) {
        this.networkToneId = networkToneId;
    }

    /**
     * The price is carried as a string and passes through the parcel like the other strings.
     */
    public void setNetworkTonePrice(String networkTonePrice) {
        this.networkTonePrice = networkTonePrice;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    /**
     * hasColor and color are stored separately, and this class never checks one against the other.
     */
    public boolean isHasColor() {
        return hasColor;
    }

    public void setHasColor(boolean hasColor) {
        this.hasColor = hasColor;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public String getColorPosition() {
        return colorPosition;
    }

    public void setColorPosition(String colorPosition) {
        this.colorPosition = colorPosition;
    }

    /**
     * Returns the stored list itself, so changes the caller makes show up in this model and in its
     * next parcel.
     */
    public List<ShowChartDetailModel> getChartsDetailList() {
        return chartsDetailList;
    }

    /**
     * Keeps the caller's list reference as it is.
     */
    public void setChartsDetailList(List<ShowChartDetailModel> chartsDetailList) {
        this.chartsDetailList = chartsDetailList;
    }

    @Override
    public int describeContents() {
        // 0 means no file descriptors are written.
        return 0;
    }

    /**
     * Writes type, chartName, aliasName, chartDesc, chartContentType, chartDetailVersion, imgUrl,
     * listenUrl, toneName, singerName, crbtId, alertToneId, toneType, activityId, activityType,
     * activityUrl, networkToneDownloadUrl, networkToneId, networkTonePrice, fileSize, hasColor,
     * color, colorPosition, chartsDetailList in this order; CREATOR reads them back in the same
     * order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Null strings are allowed: writeString records the null and readString gives null back.
        dest.writeString(type);
        dest.writeString(chartName);
        dest.writeString(aliasName);
        dest.writeString(chartDesc);
        dest.writeString(chartContentType);
        dest.writeInt(chartDetailVersion);
        dest.writeString(imgUrl);
        dest.writeString(listenUrl);
        dest.writeString(toneName);
        dest.writeString(singerName);
        dest.writeString(crbtId);
        dest.writeString(alertToneId);
        dest.writeString(toneType);
        dest.writeString(activityId);
        dest.writeString(activityType);
        dest.writeString(activityUrl);
        dest.writeString(networkToneDownloadUrl);
        dest.writeString(networkToneId);
        dest.writeString(networkTonePrice);
        // fileSize is written as a long, so sizes beyond the int range survive.
        dest.writeLong(fileSize);
        // The boolean is written as 1 or 0, and reading treats only 1 as true.
        dest.writeInt(hasColor ? 1 : 0);
        dest.writeInt(color);
        dest.writeString(colorPosition);
        // A null list is written as a marker and comes back as null, not as an empty list.
        dest.writeTypedList(chartsDetailList);
    }

    /**
     * Android looks up this field by the name CREATOR to rebuild the object from a parcel.
     */
    public static final Parcelable.Creator<ADModel> CREATOR = new Creator<ADModel>() {

        @Override
        public ADModel createFromParcel(Parcel source) {
            // Fields are set directly rather than through setters, so any setter logic does not
            // run here.
            ADModel model = new ADModel();
            model.type = source.readString();
            model.chartName = source.readString();
            model.aliasName = source.readString();
            model.chartDesc = source.readString();
            model.chartContentType = source.readString();
            model.chartDetailVersion = source.readInt();
            model.imgUrl = source.readString();
            model.listenUrl = source.readString();
            model.toneName = source.readString();
            model.singerName = source.readString();
            model.crbtId = source.readString();
            model.alertToneId = source.readString();
            model.toneType = source.readString();
            model.activityId = source.readString();
            model.activityType = source.readString();
            model.activityUrl = source.readString();
            model.networkToneDownloadUrl = source.readString();
            model.networkToneId = source.readString();
            model.networkTonePrice = source.readString();
            model.fileSize = source.readLong();
            model.hasColor = source.readInt() == 1;
            model.color = source.readInt();
            model.colorPosition = source.readString();
            // ShowChartDetailModel's CREATOR must read exactly what its writeToParcel wrote, or
            // anything after it in the parcel is misread.
            model.chartsDetailList = source.createTypedArrayList(ShowChartDetailModel.CREATOR);
            return model;
        }

        @Override
        public ADModel[] newArray(int size) {
            // The array slots start as null for the caller to fill.
            return new ADModel[size];
        }
    };
}
