/*
 * Marks an audio file already in the media store as a ringtone and makes it the phone's default
 * ringtone. setRingTone looks the file up by its path, updates its type flags, then passes the
 * row's content URI to RingtoneManager. If no row matches the path, nothing changes.
 */
package com.ixbenia.miguring.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;

public class SetRingTone {
    /**
     * 要设置的铃声的标志位
     */
    public static final int RINGTONE = 0;

    private ContentResolver contentResolver;
    private Context context;

    /**
     * 初始化
     * 
     * @param contentResolver
     * @param context
     */
    public SetRingTone(ContentResolver contentResolver, Context context) {
        this.contentResolver = contentResolver;
        this.context = context;
    }

    public void setRingTone(String path) {
        ContentValues cv = new ContentValues();
        // Picks the internal or external audio content URI depending on where the path lives.
        Uri uri = MediaStore.Audio.Media.getContentUriForPath(path);
        Cursor cursor = contentResolver.query(uri, null,
                MediaStore.MediaColumns.DATA + "=?", new String[] { path },
                null);
        if (cursor.moveToFirst() && cursor.getCount() > 0) {
            // The first column of the result is read as the row id and later parsed as a long to
            // build the row URI.
            String _id = cursor.getString(0);

            // The file is flagged as a ringtone only and cleared from the notification, alarm and
            // music categories.
            cv.put(MediaStore.Audio.Media.IS_RINGTONE, true);
            cv.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
            cv.put(MediaStore.Audio.Media.IS_ALARM, false);
            cv.put(MediaStore.Audio.Media.IS_MUSIC, false);
            contentResolver.update(uri, cv, MediaStore.MediaColumns.DATA
                    + "=?", new String[] { path });
            Uri newUri = ContentUris.withAppendedId(uri, Long.valueOf(_id));
            // The default ringtone is set only after the media row is updated, so it points at a
            // row flagged as a ringtone.
            RingtoneManager.setActualDefaultRingtoneUri(context,
                    RingtoneManager.TYPE_RINGTONE, newUri);
        }
    }
}
