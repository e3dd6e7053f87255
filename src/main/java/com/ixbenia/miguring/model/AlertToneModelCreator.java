/*
 * Rebuilds an AlertToneModel from a parcel. It reads the twelve values in the same order and with
 * the same types that AlertToneModel.writeToParcel writes them, then hands each value to its
 * matching setter.
 */
package com.ixbenia.miguring.model;

import android.os.Parcel;
import android.os.Parcelable;

final class AlertToneModelCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel in) {
        String id = in.readString();
        String name = in.readString();
        String url = in.readString();
        String singer = in.readString();
        String author = in.readString();
        String album = in.readString();
        int type = in.readInt();
        // The flag travels as an int; only 1 becomes true, so 0 or any other number reads as
        // false.
        int selected = in.readInt();
        String mediaId = in.readString();
        String singerName = in.readString();
        long fileLength = in.readLong();
        String sortPinyin = in.readString();

        AlertToneModel alertToneT = new AlertToneModel();
        alertToneT.setId(id);
        alertToneT.setName(name);
        alertToneT.setUrl(url);
        alertToneT.setSinger(singer);
        alertToneT.setAuthor(author);
        alertToneT.setAlbum(album);
        alertToneT.setType(type);
        alertToneT.setSelected(selected == 1);
        alertToneT.setMediaId(mediaId);
        alertToneT.setSingerName(singerName);
        alertToneT.setFileLength(fileLength);
        alertToneT.setSortPinyin(sortPinyin);

        return alertToneT;
    }

    @Override
    public final Object[] newArray(int size) {
        // Returns a typed array of the requested size whose slots are all null.
        return new AlertToneModel[size];
    }
}
