/*
 * Stores charts in CHART_MAIN, each with a detail version string and an is-end flag kept as
 * "true"/"false" text; openDatabase must run first because every method uses db. Rows are matched
 * by CHART_NAME, which holds the model's id. replaceCharts rebuilds the list but keeps each
 * chart's detail version and leaves the HotTones row in place, and getAllCharts skips that row
 * too.
 */
package com.ixbenia.miguring.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.ixbenia.miguring.model.ChartModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public final class ChartDao extends BaseDao {
   private String[] columns = { "_id", "CHART_NAME", "CHART_TYPE", "CHART_DESC", "CHART_ICON_URL", "CHART_DETAIL_VERSION", "CHART_ISEND" };

   public ChartDao(Context context) {
      super(context);
   }

   // Inserts every chart, keeping its previously stored detail version or "0" if it had none.
   private void applyDetailVersions(List<ChartModel> charts, HashMap<String, String> versions) {
      Iterator iterator = charts.iterator();

      while(iterator.hasNext()) {
         ChartModel chart = (ChartModel)iterator.next();
         // The lookup key is chart.getId(), the same value insertChart writes to CHART_NAME, so it
         // matches the names collected in replaceCharts.
         insertChart(chart, versions.containsKey(chart.getId())?versions.get(chart.getId()):"0");
      }

   }

   public final String getDetailVersion(String chartName) {
      // Returns the first matching row's version, or null when no row has that name or no cursor
      // comes back.
      Cursor cursor = db.query("CHART_MAIN", new String[]{"CHART_DETAIL_VERSION"}, "CHART_NAME=?", new String[]{chartName}, (String)null, (String)null, (String)null);
      String version = null;
      if(cursor != null) {
         if(cursor.moveToFirst()) {
            version = cursor.getString(cursor.getColumnIndexOrThrow("CHART_DETAIL_VERSION"));
         } else {
            version = null;
         }

         cursor.close();
      }

      return version;
   }

   public final ArrayList<ChartModel> getAllCharts() {
      ArrayList charts = new ArrayList();
      // Rows come back in _id order, which is insertion order, with HotTones left out.
      Cursor cursor = this.db.query("CHART_MAIN", this.columns, "CHART_NAME <> 'HotTones'", (String[])null, (String)null, (String)null, "_id");
      if(cursor != null) {
         if(cursor.moveToFirst()) {
            do {
               ChartModel chart = new ChartModel();
               // The column-to-field mapping mirrors insertChart (CHART_TYPE to icon,
               // CHART_ICON_URL to name), so a stored chart reads back into the same fields;
               // version and is-end are not loaded.
               chart.setId(cursor.getString(cursor.getColumnIndex("CHART_NAME")));
               chart.setIcon(cursor.getString(cursor.getColumnIndex("CHART_TYPE")));
               chart.setTitle(cursor.getString(cursor.getColumnIndex("CHART_DESC")));
               chart.setName(cursor.getString(cursor.getColumnIndex("CHART_ICON_URL")));
               charts.add(chart);
            } while(cursor.moveToNext());
         }

         cursor.close();
      }

      return charts;
   }

   // Replaces all charts except 'HotTones', preserving the stored detail versions by chart name.
   public final void replaceCharts(List<ChartModel> charts) {
      HashMap<String, String> versions = new HashMap<String, String>();
      // Versions are gathered before the delete below, which would otherwise discard them.
      Cursor cursor = db.query("CHART_MAIN", new String[]{"CHART_DETAIL_VERSION", "CHART_NAME"}, (String)null, (String[])null, (String)null, (String)null, (String)null);
      if(cursor != null) {
         if(cursor.moveToFirst()) {
            do {
               String name = cursor.getString(cursor.getColumnIndexOrThrow("CHART_NAME"));
               String version = cursor.getString(cursor.getColumnIndexOrThrow("CHART_DETAIL_VERSION"));
               versions.put(name, version);
            } while(cursor.moveToNext());
         }

         cursor.close();
      }

      if(db.delete("CHART_MAIN", "CHART_NAME <> 'HotTones'", null) > 0) {
         ;
      }

      // Example: with stored {A:"3", HotTones:"5"} and incoming [A, B], HotTones is untouched, A
      // is reinserted with "3" and B is added with "0"; every reinserted row's is-end resets to
      // "false".
      this.applyDetailVersions(charts, versions);
   }

   public final boolean insertChart(ChartModel chart, String detailVersion) {
      boolean inserted = false;
      ContentValues values = new ContentValues();
      values.put("CHART_NAME", chart.getId());
      values.put("CHART_TYPE", chart.getIcon());
      values.put("CHART_DESC", chart.getTitle());
      values.put("CHART_ICON_URL", chart.getName());
      values.put("CHART_DETAIL_VERSION", detailVersion);
      values.put("CHART_ISEND", "false");
      // SQLiteDatabase.insert returns the new row id, or -1 on error, so a positive id means the
      // row was written.
      if(db.insert("CHART_MAIN", "_id", values) > 0L) {
         inserted = true;
      }

      return inserted;
   }

   public final boolean updateDetailVersion(String chartName, String detailVersion) {
      boolean updated = false;
      ContentValues values = new ContentValues();
      values.put("CHART_DETAIL_VERSION", detailVersion);
      if(db.update("CHART_MAIN", values, "CHART_NAME=?", new String[]{chartName}) > 0) {
         updated = true;
      }

      return updated;
   }

   public final boolean updateIsEnd(String chartName, boolean isEnd) {
      boolean updated = false;
      ContentValues values = new ContentValues();
      // Stored as the text "true" or "false", which isEnd reads back with Boolean.parseBoolean.
      values.put("CHART_ISEND", "" + isEnd);
      if(db.update("CHART_MAIN", values, "CHART_NAME=?", new String[]{chartName}) > 0) {
         updated = true;
      }

      return updated;
   }

   public final boolean isEnd(String chartName) {
      // A missing row, a null value or any text other than "true" (in any letter case) counts as
      // not ended.
      Cursor cursor = db.query("CHART_MAIN", new String[]{"CHART_ISEND"}, "CHART_NAME=?", new String[]{chartName}, null, null, null);
      boolean result;
      if(cursor != null) {
         if(cursor.moveToFirst()) {
            String value = cursor.getString(cursor.getColumnIndexOrThrow("CHART_ISEND"));
            if(value != null) {
               result = Boolean.parseBoolean(value);
            } else {
               result = false;
            }
         } else {
            result = false;
         }

         cursor.close();
      } else {
         result = false;
      }

      return result;
   }

   public final boolean deleteChart(String chartName) {
      boolean deleted = false;
      // Only CHART_MAIN rows go; CHART_DETAIL rows for that name stay until
      // ColorRingDao.deleteTones removes them.
      if(db.delete("CHART_MAIN", "CHART_NAME=?", new String[]{chartName}) > 0) {
         deleted = true;
      }

      return deleted;
   }
}
