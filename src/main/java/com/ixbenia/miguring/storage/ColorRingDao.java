/*
 * Stores each chart's tones in CHART_DETAIL, one row per tone tagged with its chart's name.
 * insertTones appends rows and getToneList reads them back in insertion order, using the same
 * column-to-field mapping in both directions, while deleteTones clears a chart's rows.
 * openDatabase must be called first.
 */
package com.ixbenia.miguring.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.ixbenia.miguring.model.ColorRingModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class ColorRingDao extends BaseDao {
   private String[] columns = new String[]{"_id", "CHART_NAME", "LISTEN_URL", "ALERT_TONE_ID", "CRBT_ID", "TONE_TYPE", "TONE_NAME", "SINGER_NAME", "NEED_CLIENT_REQUEST"};

   public ColorRingDao(Context context) {
      super(context);
   }

   public final ArrayList<ColorRingModel> getToneList(String chartName) {
      boolean needRequest = false;
      ArrayList tones = new ArrayList();
      Cursor cursor = this.db.query("CHART_DETAIL", this.columns, "CHART_NAME=?", new String[]{chartName}, (String)null, (String)null, "_id");
      if(cursor != null) {
         if(cursor.moveToFirst()) {
            do {
               ColorRingModel tone = new ColorRingModel();
               // The mapping is the reverse of insertTones (for example ALERT_TONE_ID to ringName
               // and SINGER_NAME to coverUrl), so a tone read back fills the same fields it was
               // written from.
               tone.setShareUrl(cursor.getString(cursor.getColumnIndex("LISTEN_URL")));
               tone.setRingName(cursor.getString(cursor.getColumnIndex("ALERT_TONE_ID")));
               tone.setRingId(cursor.getString(cursor.getColumnIndex("CRBT_ID")));
               tone.setCategory(cursor.getString(cursor.getColumnIndex("TONE_TYPE")));
               tone.setAlbum(cursor.getString(cursor.getColumnIndex("TONE_NAME")));
               tone.setCoverUrl(cursor.getString(cursor.getColumnIndex("SINGER_NAME")));
               // NEED_CLIENT_REQUEST holds the "true"/"false" text written by insertTones; null or
               // any other text reads as false into favorite.
               String needRequestValue = cursor.getString(cursor.getColumnIndex("NEED_CLIENT_REQUEST"));
               if(needRequestValue == null) {
                  needRequest = false;
               } else {
                  needRequest = Boolean.parseBoolean(needRequestValue);
               }

               tone.setFavorite(needRequest);
               tones.add(tone);
            } while(cursor.moveToNext());
         }

         cursor.close();
      }

      return tones;
   }

   /**
    * Appends without clearing the chart first, so inserting the same list twice gives duplicate
    * rows unless deleteTones runs in between.
    */
   public final void insertTones(String chartName, List<ColorRingModel> tones) {
      Iterator iterator = tones.iterator();

      while(iterator.hasNext()) {
         ColorRingModel tone = (ColorRingModel)iterator.next();
         ContentValues values = new ContentValues();
         values.put("CHART_NAME", chartName);
         values.put("LISTEN_URL", tone.getShareUrl());
         values.put("ALERT_TONE_ID", tone.getRingName());
         values.put("CRBT_ID", tone.getRingId());
         values.put("TONE_TYPE", tone.getCategory());
         values.put("TONE_NAME", tone.getAlbum());
         values.put("SINGER_NAME", tone.getCoverUrl());
         values.put("NEED_CLIENT_REQUEST", "" + tone.isFavorite());
         // A failed insert returns -1, is skipped without notice, and the loop goes on with the
         // next tone.
         if(db.insert("CHART_DETAIL", "_id", values) > 0L) {
            ;
         }
      }

   }

   public final boolean deleteTones(String chartName) {
      boolean deleted = false;
      // Returns true when any row for the chart was removed; a chart with no tones also gives
      // false.
      if(db.delete("CHART_DETAIL", "CHART_NAME=?", new String[]{chartName}) > 0) {
         deleted = true;
      }

      return deleted;
   }
}
