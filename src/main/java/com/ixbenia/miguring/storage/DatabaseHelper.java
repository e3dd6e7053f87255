/*
 * Opens the SQLite file behind the storage DAOs and, on first use, creates its two tables:
 * CHART_MAIN for charts and CHART_DETAIL for their tones.
 */
package com.ixbenia.miguring.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class DatabaseHelper extends SQLiteOpenHelper {
   private DatabaseHelper(Context context) {
      // Database file "miguring_chart.db", schema version 1: the db package's adapters keep
      // "miguring.db" at version 8 with another CHART_DETAIL, so the two cannot share one file.
      super(context, "miguring_chart.db", null, 1);
   }

   /**
    * A synchronized lazy singleton kept in BaseDao.sharedHelper, so all DAOs share one helper; the
    * Context of the first caller is the one kept.
    */
   public static synchronized DatabaseHelper getInstance(Context context) {
      if(BaseDao.sharedHelper == null) {
         BaseDao.sharedHelper = new DatabaseHelper(context);
      }

      return BaseDao.sharedHelper;
   }

   @Override
   public final void onCreate(SQLiteDatabase database) {
      // CHART_MAIN also declares tone, price, position and spare DATA columns that ChartDao
      // neither reads nor writes.
      database.execSQL("create table CHART_MAIN ( _id integer primary key autoincrement,CHART_NAME text,CHART_TYPE text,CHART_DESC text,CHART_ICON_URL text, CHART_DETAIL_VERSION text, CHART_ISEND text,LISTEN_URL text,ALERT_TONE_ID text,CRBT_ID text,TONE_TYPE text,TONE_NAME text ,SINGER_NAME text, POSITION text,CRBT_PRICE text, ALERT_TONE_PRICE text, DATA1 text, DATA2 text, DATA3 text);");
      database.execSQL("create table CHART_DETAIL ( _id integer primary key autoincrement,CHART_NAME text,TONE_TYPE text,LISTEN_URL text,ALERT_TONE_ID text, CRBT_ID text, TONE_NAME text, SINGER_NAME text,CRBT_PRICE text, ALERT_TONE_PRICE text, DATA1 text, DATA2 text, DATA3 text,NEED_CLIENT_REQUEST text);");
   }

   /**
    * The body is empty, so raising the version would leave existing tables as they are.
    */
   @Override
   public final void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
   }
}
