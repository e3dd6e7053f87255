/*
 * Holds one color ring tone (CRBT) as the server and the screens describe it, and carries it
 * between components as a Parcel. Many accessors are extra names for a field the class already
 * holds, so writing through one name changes what the others read; for example, setToneName("x")
 * makes getAlbum() return "x". writeToParcel fixes the byte order and ColorRingModelCreator reads
 * it back with matching setters. A null timestamp is written as 0, so it comes back as 0L and not
 * as null.
 */
package com.ixbenia.miguring.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 彩铃类。
 */
public class ColorRingModel implements Parcelable, RingInterface {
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
     * Also written by setNeedClientRequest; that value is read back with isFavorite, since no
     * getter exists under the other name.
     */
    private boolean favorite;

    /**
     * Boxed so that it can hold null. getTimestamp, getFileSize and writeToParcel all turn null
     * into 0.
     */
    private Long timestamp;

    // 附加信息
    private String description;

    // 备注
    private String remark;

    // 振铃版权ID
    private String alertToneCopyrightId;

    // 振铃价格
    private int alertTonePrice;

    // 振铃原价
    private int alertToneOriginalPrice;

    // 彩铃会员价
    private int crbtVipPrice;

    // 整曲试听链接
    private String fullSongListenUrl;

    // 网络铃音ID
    private String networkToneId;

    // 网络铃音下载链接
    private String networkToneDownloadUrl;

    // 试听次数
    private String listenNum;

    // 投票数
    private String tongVotes;

    // 标记
    private int tag;

    // 铃音图片链接
    private String toneImgUrl;

    // 情景模式铃音图片链接
    private String toneImgUrl4SceneMode;

    // 气泡列表图片链接
    private String bubbleListImgUrl;

    // 情景模式气泡图片链接
    private String bubbleToneImgUrl4SceneMode;

    // 颜色
    private String color;

    // 会员是否免费DIY
    private String isVipFreeForDiy;

    // 是否可订购
    private String orderAccess;

    // 订购次数
    private String orderNumStr;

    // DIY描述
    private String songDIYDesc;

    // 带前缀的DIY歌曲ID
    private String songDIYIdWithPrefix;

    // DIY时间
    private int diyTime;

    // 上传者
    private String uploadBy;

    // 上传者ID
    private String uploadUserId;

    // 用户ID
    private String userId;

    // 用户名
    private String userName;

    // 用户头像
    private String userImg;

    // 购买类型
    private String buyType;

    // 订购日期
    private String orderDay;

    // 特殊类型
    private String specialType;

    /**
     * The program's names for values this class already holds: crbtId and id are ringId,
     * alertToneId is ringName, toneName is album, singerName is coverUrl, toneType is category,
     * listenUrl is shareUrl, validDay is price, crbtPrice is status, fileSize is timestamp,
     * needClientRequest is favorite, downloadUrl and alertToneDownloadUrl are description, and
     * the play-list flag is the "true"/"false" text kept in singer.
     */
    public final String getCrbtId() {
        // getCrbtId, getId and getRingId all return this one field.
        return ringId;
    }

    public final void setCrbtId(String crbtId) {
        // setCrbtId and setRingId write the same field, so whichever runs last wins.
        this.ringId = crbtId;
    }

    public final String getId() {
        return ringId;
    }

    public final String getAlertToneId() {
        // Same field as getRingName, so setRingName and setAlertToneId replace each other.
        return ringName;
    }

    public final void setAlertToneId(String alertToneId) {
        this.ringName = alertToneId;
    }

    public final String getToneName() {
        // Shares album, so setAlbum overwrites the tone name.
        return album;
    }

    public final void setToneName(String toneName) {
        this.album = toneName;
    }

    public final String getSingerName() {
        // Kept in coverUrl, so setCoverUrl and setSingerName replace each other.
        return coverUrl;
    }

    public final void setSingerName(String singerName) {
        this.coverUrl = singerName;
    }

    public final String getToneType() {
        // Same field as getCategory and setCategory.
        return category;
    }

    public final void setToneType(String toneType) {
        this.category = toneType;
    }

    public final String getListenUrl() {
        // Shares shareUrl with getShareUrl and setShareUrl.
        return shareUrl;
    }

    public final void setListenUrl(String listenUrl) {
        this.shareUrl = listenUrl;
    }

    public final String getValidDay() {
        // Shares the price string with getPrice and setPrice(String). setPrice(int) does not touch
        // it.
        return price;
    }

    public final void setValidDay(String validDay) {
        this.price = validDay;
    }

    public final int getCrbtPrice() {
        // The CRBT price lives in status, so setStatus, setCrbtPrice and setPrice(int) all change
        // what this returns.
        return status;
    }

    public final void setCrbtPrice(int crbtPrice) {
        this.status = crbtPrice;
    }

    /**
     * The argument's static type picks the overload. setPrice(5) writes status, while
     * setPrice("5") writes the price string that getValidDay and getPrice read.
     */
    public final void setPrice(int crbtPrice) {
        this.status = crbtPrice;
    }

    public final Long getFileSize() {
        // Goes through getTimestamp, so a file size that was never set, or was set to null, reads
        // as 0L.
        return getTimestamp();
    }

    public final void setFileSize(Long fileSize) {
        // Stores the value as given, null included; only the getters replace null with 0.
        this.timestamp = fileSize;
    }

    public final void setNeedClientRequest(boolean needClientRequest) {
        // Same flag as setFavorite; read it back with isFavorite.
        this.favorite = needClientRequest;
    }

    public final String getDownloadUrl() {
        // Returns description, so getDescription, getDownloadUrl and getAlertToneDownloadUrl
        // always agree.
        return description;
    }

    public final void setDownloadUrl(String downloadUrl) {
        // Replaces description and the alert-tone download URL as well.
        this.description = downloadUrl;
    }

    public final String getAlertToneDownloadUrl() {
        return description;
    }

    public final void setAlertToneDownloadUrl(String alertToneDownloadUrl) {
        // Replaces description and the download URL as well.
        this.description = alertToneDownloadUrl;
    }

    public final boolean isInPlayList() {
        // Boolean.parseBoolean ignores case and accepts only "true". A null field, "yes", or a
        // singer name set through setSinger all read as false; "TRUE" reads as true.
        return Boolean.parseBoolean(singer);
    }

    public final void setInPlayList(boolean inPlayList) {
        // Writes "true" or "false" over singer, so getSinger then returns that text.
        this.singer = String.valueOf(inPlayList);
    }

    public final void setIsInPlayList(String isInPlayList) {
        // Stores the text unchecked; isInPlayList later treats anything other than "true"
        // (ignoring case) as false.
        this.singer = isInPlayList;
    }

    /**
     * The same "true"/"false" flag as isInPlayList, under the names the CRBT time and VRBT lists
     * read it by.
     */
    public final String getUseTimeEnable() {
        // Returns the raw text, which may be null or mixed case, while isInPlayList reduces it to
        // a boolean.
        return singer;
    }

    public final String getVrbtFlag() {
        return singer;
    }

    public final String getAlertToneCopyrightId() {
        return alertToneCopyrightId;
    }

    public final void setAlertToneCopyrightId(String alertToneCopyrightId) {
        this.alertToneCopyrightId = alertToneCopyrightId;
    }

    public final int getAlertTonePrice() {
        return alertTonePrice;
    }

    public final void setAlertTonePrice(int alertTonePrice) {
        this.alertTonePrice = alertTonePrice;
    }

    public final int getAlertToneOriginalPrice() {
        return alertToneOriginalPrice;
    }

    public final void setAlertToneOriginalPrice(int alertToneOriginalPrice) {
        this.alertToneOriginalPrice = alertToneOriginalPrice;
    }

    public final int getCrbtVipPrice() {
        return crbtVipPrice;
    }

    public final void setCrbtVipPrice(int crbtVipPrice) {
        this.crbtVipPrice = crbtVipPrice;
    }

    public final String getFullSongListenUrl() {
        return fullSongListenUrl;
    }

    public final void setFullSongListenUrl(String fullSongListenUrl) {
        this.fullSongListenUrl = fullSongListenUrl;
    }

    public final String getNetworkToneId() {
        return networkToneId;
    }

    public final void setNetworkToneId(String networkToneId) {
        this.networkToneId = networkToneId;
    }

    public final String getNetworkToneDownloadUrl() {
        return networkToneDownloadUrl;
    }

    public final void setNetworkToneDownloadUrl(String networkToneDownloadUrl) {
        this.networkToneDownloadUrl = networkToneDownloadUrl;
    }

    public final String getListenNum() {
        return listenNum;
    }

    public final void setListenNum(String listenNum) {
        this.listenNum = listenNum;
    }

    public final String getTongVotes() {
        return tongVotes;
    }

    public final void setTongVotes(String tongVotes) {
        this.tongVotes = tongVotes;
    }

    public final int getTag() {
        return tag;
    }

    public final void setTag(int tag) {
        this.tag = tag;
    }

    public final String getToneImgUrl() {
        return toneImgUrl;
    }

    public final void setToneImgUrl(String toneImgUrl) {
        this.toneImgUrl = toneImgUrl;
    }

    public final String getToneImgUrl4SceneMode() {
        return toneImgUrl4SceneMode;
    }

    public final void setToneImgUrl4SceneMode(String toneImgUrl4SceneMode) {
        this.toneImgUrl4SceneMode = toneImgUrl4SceneMode;
    }

    public final String getBubbleListImgUrl() {
        return bubbleListImgUrl;
    }

    public final void setBubbleListImgUrl(String bubbleListImgUrl) {
        this.bubbleListImgUrl = bubbleListImgUrl;
    }

    public final String getBubbleToneImgUrl4SceneMode() {
        return bubbleToneImgUrl4SceneMode;
    }

    public final void setBubbleToneImgUrl4SceneMode(String bubbleToneImgUrl4SceneMode) {
        this.bubbleToneImgUrl4SceneMode = bubbleToneImgUrl4SceneMode;
    }

    public final String getColor() {
        return color;
    }

    public final void setColor(String color) {
        this.color = color;
    }

    public final String getIsVipFreeForDiy() {
        return isVipFreeForDiy;
    }

    public final void setIsVipFreeForDiy(String isVipFreeForDiy) {
        this.isVipFreeForDiy = isVipFreeForDiy;
    }

    public final String getOrderAccess() {
        return orderAccess;
    }

    public final void setOrderAccess(String orderAccess) {
        this.orderAccess = orderAccess;
    }

    public final String getOrderNumStr() {
        return orderNumStr;
    }

    public final void setOrderNumStr(String orderNumStr) {
        this.orderNumStr = orderNumStr;
    }

    public final String getSongDIYDesc() {
        return songDIYDesc;
    }

    public final void setSongDIYDesc(String songDIYDesc) {
        this.songDIYDesc = songDIYDesc;
    }

    public final String getSongDIYIdWithPrefix() {
        return songDIYIdWithPrefix;
    }

    public final void setSongDIYIdWithPrefix(String songDIYIdWithPrefix) {
        this.songDIYIdWithPrefix = songDIYIdWithPrefix;
    }

    public final void setDiyTime(int diyTime) {
        this.diyTime = diyTime;
    }

    public final String getUploadBy() {
        return uploadBy;
    }

    public final void setUploadBy(String uploadBy) {
        this.uploadBy = uploadBy;
    }

    public final void setUploadUserId(String uploadUserId) {
        this.uploadUserId = uploadUserId;
    }

    public final String getUserId() {
        return userId;
    }

    public final void setUserId(String userId) {
        this.userId = userId;
    }

    public final String getUserName() {
        return userName;
    }

    public final void setUserName(String userName) {
        this.userName = userName;
    }

    public final String getUserImg() {
        return userImg;
    }

    public final void setUserImg(String userImg) {
        this.userImg = userImg;
    }

    public final void setBuyType(String buyType) {
        this.buyType = buyType;
    }

    public final void setOrderDay(String orderDay) {
        this.orderDay = orderDay;
    }

    public final void setSpecialType(String specialType) {
        this.specialType = specialType;
    }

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

    // ToneDetailActivity reads the ringtone (振铃) price here.
    public final int getDownloadCount() {
        // The result follows setAlertTonePrice; setDownloadCount has no effect on it, because the
        // downloadCount field only travels through the parcel.
        return alertTonePrice;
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

    public final Long getTimestamp() {
        if(this.timestamp == null) {
            // Turning null into 0L lets callers unbox the result to long without a
            // NullPointerException.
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
        // 0 means the parcel holds no file descriptors.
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
        // downloadCount, favorite, description, timestamp, orderId, remark, and then the fields
        // from alertToneCopyrightId to specialType. ColorRingModelCreator
        // reads the same order and types, so adding a field in one place alone shifts every later
        // read.
        out.writeString(ringId);
        // Each write must line up with a read in ColorRingModelCreator, in the same position and
        // with the same type.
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
        // The creator turns only 1 back into true.
        out.writeInt(favorite == true ? 1 : 0);
        out.writeString(description);
        // Unboxes the field, or writes 0 when it is null, so the slot always takes one long.
        out.writeLong(this.timestamp == null ? Long.valueOf(0) : this.timestamp);
        out.writeString(orderId);
        out.writeString(remark);
        // The program's own values follow, in declaration order.
        out.writeString(alertToneCopyrightId);
        // The three prices are written as ints, and the creator reads them with readInt in the
        // same place.
        out.writeInt(alertTonePrice);
        out.writeInt(alertToneOriginalPrice);
        out.writeInt(crbtVipPrice);
        out.writeString(fullSongListenUrl);
        out.writeString(networkToneId);
        out.writeString(networkToneDownloadUrl);
        out.writeString(listenNum);
        out.writeString(tongVotes);
        out.writeInt(tag);
        out.writeString(toneImgUrl);
        out.writeString(toneImgUrl4SceneMode);
        out.writeString(bubbleListImgUrl);
        out.writeString(bubbleToneImgUrl4SceneMode);
        out.writeString(color);
        out.writeString(isVipFreeForDiy);
        out.writeString(orderAccess);
        out.writeString(orderNumStr);
        out.writeString(songDIYDesc);
        out.writeString(songDIYIdWithPrefix);
        // diyTime has no getter in this class, so the parcel is the only path that carries it.
        out.writeInt(diyTime);
        out.writeString(uploadBy);
        out.writeString(uploadUserId);
        out.writeString(userId);
        out.writeString(userName);
        out.writeString(userImg);
        out.writeString(buyType);
        out.writeString(orderDay);
        out.writeString(specialType);
    }
}
