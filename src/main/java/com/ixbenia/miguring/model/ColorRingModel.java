package com.ixbenia.miguring.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 彩铃类。
 */
public class ColorRingModel implements Parcelable {
    // 彩铃ID
    private String ringId;

    // 彩铃名称
    private String ringName;

    // 彩铃歌手
    private String singer;

    // 彩铃专辑
    private String album;

    // 彩铃图片链接
    private String coverUrl;

    // 彩铃试听链接
    private String previewUrl;

    // 彩铃价格
    private String price;

    // 彩铃时长
    private String duration;

    // 彩铃下载链接
    private String fileUrl;

    // 彩铃分类
    private String category;

    // 彩铃分享链接
    private String shareUrl;

    // 彩铃状态
    private int status;

    // 下载次数
    private int downloadCount;

    // 订单id
    private String orderId;

    /**
     * Written to the parcel as an int, 1 or 0, right after downloadCount.
     */
    private boolean favorite;

    /**
     * Boxed so it can stay unset; getTimestamp and writeToParcel both turn null into 0.
     */
    private Long timestamp;

    // 附加信息
    private String description;

    // 备注
    private String remark;

    public final String getRingName() {
        return ringName;
    }

    public final void setStatus(int status) {
        this.status = status;
    }

    public final void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    public final void setRingName(String ringName) {
        this.ringName = ringName;
    }

    public final void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public final String getRingId() {
        return ringId;
    }

    public final void setDownloadCount(int downloadCount) {
        this.downloadCount = downloadCount;
    }

    public final void setRingId(String ringId) {
        this.ringId = ringId;
    }

    public final String getAlbum() {
        return album;
    }

    public final void setAlbum(String album) {
        this.album = album;
    }

    public final String getCoverUrl() {
        return coverUrl;
    }

    public final void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public final String getPrice() {
        return price;
    }

    public final void setPreviewUrl(String previewUrl) {
        this.previewUrl = previewUrl;
    }

    public final String getSinger() {
        return singer;
    }

    public final void setPrice(String price) {
        this.price = price;
    }

    public final String getCategory() {
        return category;
    }

    public final void setSinger(String singer) {
        this.singer = singer;
    }

    public final int getStatus() {
        return status;
    }

    public final void setDuration(String duration) {
        this.duration = duration;
    }

    public final int getDownloadCount() {
        return downloadCount;
    }

    public final void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public final String getShareUrl() {
        return shareUrl;
    }

    public final void setCategory(String category) {
        this.category = category;
    }

    public final void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public final boolean isFavorite() {
        return favorite;
    }

    public final String getDescription() {
        return this.description;
    }

    public final void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * Never returns null: a model whose timestamp was never set gives 0L.
     */
    public final Long getTimestamp() {
        if(this.timestamp == null) {
            return 0L;
        }
        return this.timestamp;
    }

    public final void setDescription(String description) {
        this.description = description;
    }

    public final String getOrderId() {
        return orderId;
    }
    
    public final void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * 允许外部读入数据.
     */
    public static final Parcelable.Creator CREATOR = new ColorRingModelCreator();

    /**
     * 在写出对象时调用.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Eighteen values in fixed order: eleven strings from ringId to shareUrl, then status,
        // downloadCount, favorite, description, timestamp, orderId, remark. ColorRingModelCreator
        // reads the same order and types, so adding a field in one place alone shifts every later
        // read.
        out.writeString(ringId);
        out.writeString(ringName);
        out.writeString(singer);
        out.writeString(album);
        out.writeString(coverUrl);
        out.writeString(previewUrl);
        out.writeString(price);
        out.writeString(duration);
        out.writeString(fileUrl);
        out.writeString(category);
        out.writeString(shareUrl);
        out.writeInt(status);
        out.writeInt(downloadCount);
        // Only 1 is read back as favorite.
        out.writeInt(favorite == true ? 1 : 0);
        out.writeString(description);
        // writeLong needs a primitive, so a null timestamp is sent as 0 and comes back as 0L
        // rather than null.
        out.writeLong(this.timestamp == null ? Long.valueOf(0) : this.timestamp);
        out.writeString(orderId);
        out.writeString(remark);
    }
}
