package com.ixbenia.miguring.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 振铃音类。
 */

public class AlertToneModel implements Parcelable, RingInterface {
    /**
     * Every field below goes into the parcel, and the creator must read them back in the same
     * order and types.
     */
    private String id;
    private String name;
    private String url;
    private String singer;
    private String author;
    private String album;
    private int type;
    private boolean selected;
    private String mediaId;
    private String singerName;
    private long fileLength;
    private String sortPinyin;

    /**
     * The media store gives singer the display (file) name, album the mime type, author the file
     * path, type the duration and selected the system-ringtone flag; fileName, mimeType,
     * filePath, duration and systemRingtone read and write those same fields. name is also the
     * musicName, toneName and songName, and the file path is the listen URL.
     */
    public final String getName() {
        return name;
    }

    public final String getToneId() {
        return id;
    }

    public final String getFileName() {
        return singer;
    }

    public final void setFileName(String fileName) {
        this.singer = fileName;
    }

    public final String getMimeType() {
        return album;
    }

    public final void setMimeType(String mimeType) {
        this.album = mimeType;
    }

    public final String getFilePath() {
        return author;
    }

    public final void setFilePath(String filePath) {
        this.author = filePath;
    }

    public final String getListenUrl() {
        return author;
    }

    public final int getDuration() {
        return type;
    }

    public final void setDuration(int duration) {
        this.type = duration;
    }

    public final boolean isSystemRingtone() {
        return selected;
    }

    public final void setSystemRingtone(boolean systemRingtone) {
        this.selected = systemRingtone;
    }

    public final String getMediaId() {
        return mediaId;
    }

    public final void setMediaId(String mediaId) {
        this.mediaId = mediaId;
    }

    public final String getMusicName() {
        return name;
    }

    public final String getToneName() {
        return name;
    }

    public final String getSongName() {
        return name;
    }

    public final void setMusicName(String musicName) {
        this.name = musicName;
    }

    public final String getSingerName() {
        return singerName;
    }

    public final void setSingerName(String singerName) {
        this.singerName = singerName;
    }

    public final long getFileLength() {
        return fileLength;
    }

    public final void setFileLength(long fileLength) {
        this.fileLength = fileLength;
    }

    public final String getSortPinyin() {
        return sortPinyin;
    }

    public final void setSortPinyin(String sortPinyin) {
        this.sortPinyin = sortPinyin;
    }

    public final String getId() {
        return id;
    }

    public final void setType(int type) {
        this.type = type;
    }

    public final void setId(String id) {
        this.id = id;
    }

    public final void setSelected(boolean selected) {
        this.selected = selected;
    }

    public final String getAuthor() {
        return author;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final String getSinger() {
        return singer;
    }

    public final void setUrl(String url) {
        this.url = url;
    }

    public final int getType() {
        return type;
    }

    public final void setAuthor(String author) {
        this.author = author;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public final void setAlbum(String album) {
        this.album = album;
    }

    public final void setSinger(String singer) {
        this.singer = singer;
    }
    
    /**
     * 允许外部读入数据.
     */
    public static final Parcelable.Creator CREATOR = new AlertToneModelCreator();

    /**
     * 在写出对象时调用.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Order is id, name, url, singer, author, album, type, selected, then mediaId,
        // singerName, fileLength and sortPinyin.
        // AlertToneModelCreator reads this exact sequence, so changing the order here alone mixes
        // up the fields.
        out.writeString(id);
        out.writeString(name);
        out.writeString(url);
        out.writeString(singer);
        out.writeString(author);
        out.writeString(album);
        out.writeInt(type);
        // The flag travels through writeInt as 1 for true and 0 for false.
        out.writeInt(selected ? 1 : 0);
        out.writeString(mediaId);
        out.writeString(singerName);
        out.writeLong(fileLength);
        out.writeString(sortPinyin);
    }
}
