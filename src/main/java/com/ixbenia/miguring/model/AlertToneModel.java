package com.ixbenia.miguring.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 振铃音类。
 */

public class AlertToneModel implements Parcelable {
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
        // Order is id, name, url, singer, author, album, type, then selected.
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
    }
}
