/*
 * Rebuilds a ColorRingModel from a parcel. Each read is passed straight into a setter, so the
 * order of these statements is the wire order and must match ColorRingModel.writeToParcel line for
 * line. All setters used here write their own field, so no alias overwrites a value read earlier.
 */
package com.ixbenia.miguring.model;

import android.os.Parcel;
import android.os.Parcelable;

final class ColorRingModelCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel in) {
        ColorRingModel colorRing = new ColorRingModel();
        colorRing.setRingId(in.readString());
        colorRing.setRingName(in.readString());
        colorRing.setSinger(in.readString());
        colorRing.setAlbum(in.readString());
        colorRing.setCoverUrl(in.readString());
        colorRing.setPreviewUrl(in.readString());
        // readString returns a String, so this calls setPrice(String) and fills the price text,
        // not status.
        colorRing.setPrice(in.readString());
        colorRing.setDuration(in.readString());
        colorRing.setFileUrl(in.readString());
        colorRing.setCategory(in.readString());
        colorRing.setShareUrl(in.readString());
        // Here status gets the int written from status; setPrice(int) or setCrbtPrice would write
        // the same field.
        colorRing.setStatus(in.readInt());
        colorRing.setDownloadCount(in.readInt());
        // Only the int 1 becomes true.
        colorRing.setFavorite(in.readInt() == 1);
        colorRing.setDescription(in.readString());
        // The long is boxed into a non-null Long, so a timestamp that was null on the sending side
        // arrives as 0L.
        colorRing.setTimestamp(in.readLong());
        colorRing.setOrderId(in.readString());
        colorRing.setRemark(in.readString());
        colorRing.setAlertToneCopyrightId(in.readString());
        colorRing.setAlertTonePrice(in.readInt());
        colorRing.setAlertToneOriginalPrice(in.readInt());
        colorRing.setCrbtVipPrice(in.readInt());
        colorRing.setFullSongListenUrl(in.readString());
        colorRing.setNetworkToneId(in.readString());
        colorRing.setNetworkToneDownloadUrl(in.readString());
        colorRing.setListenNum(in.readString());
        colorRing.setTongVotes(in.readString());
        colorRing.setTag(in.readInt());
        colorRing.setToneImgUrl(in.readString());
        colorRing.setToneImgUrl4SceneMode(in.readString());
        colorRing.setBubbleListImgUrl(in.readString());
        colorRing.setBubbleToneImgUrl4SceneMode(in.readString());
        colorRing.setColor(in.readString());
        colorRing.setIsVipFreeForDiy(in.readString());
        colorRing.setOrderAccess(in.readString());
        colorRing.setOrderNumStr(in.readString());
        colorRing.setSongDIYDesc(in.readString());
        colorRing.setSongDIYIdWithPrefix(in.readString());
        colorRing.setDiyTime(in.readInt());
        colorRing.setUploadBy(in.readString());
        colorRing.setUploadUserId(in.readString());
        colorRing.setUserId(in.readString());
        colorRing.setUserName(in.readString());
        colorRing.setUserImg(in.readString());
        colorRing.setBuyType(in.readString());
        colorRing.setOrderDay(in.readString());
        colorRing.setSpecialType(in.readString());
        
        return colorRing;
    }

    @Override
    public final Object[] newArray(int size) {
        return null;
    }
}
