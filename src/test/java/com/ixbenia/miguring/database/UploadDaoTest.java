/*
 * Checks that upload rows written by UploadDBAdapter are seen and changed by UploadDao.
 * queryUploads filters by phone number and chart name, updateStatus changes the state the adapter
 * reads back, and deleteUpload removes the row; the id returned by the insert is the key for all
 * three. The second test writes a database file at version 5 by hand and clears the adapters'
 * static helper. The next open then upgrades that file, and the upload table accepts an insert.
 */
package com.ixbenia.miguring.database;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixbenia.miguring.db.AbstractDbAdapter;
import com.ixbenia.miguring.db.UploadDBAdapter;
import com.ixbenia.miguring.model.UploadToneModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class UploadDaoTest {

   /**
    * Every tone starts at upload state 3, so the change to 4 made later through UploadDao shows as
    * a difference.
    */
   private static UploadToneModel tone(String name, String phone, String chart) {
      UploadToneModel model = new UploadToneModel();
      model.setToneName(name);
      model.setPhoneNumber(phone);
      model.setChartName(chart);
      model.setUploadState(3);
      return model;
   }

   /** An upload queued by the upload path is listed, paused and removed on the upload screen. */
   @Test
   public void queuedUploadIsListedPausedAndDeleted() {
      UploadDBAdapter adapter = new UploadDBAdapter(RuntimeEnvironment.getApplication());
      adapter.open();
      long id = adapter.insertUploadData(tone("我的铃声", "13800000000", "diy"));
      // A second row in the same chart under another phone number proves that queryUploads filters
      // by phone: the count is 1, not 2.
      adapter.insertUploadData(tone("别人的", "13900000000", "diy"));

      UploadDao dao = new UploadDao(RuntimeEnvironment.getApplication());
      dao.open();
      Cursor cursor = dao.queryUploads("13800000000", "diy");
      assertEquals(1, cursor.getCount());
      cursor.close();

      dao.updateStatus(id, 4, null);
      assertEquals(4, adapter.queryUploadToneModel(id).getUploadState());

      dao.deleteUpload(id);
      cursor = dao.queryUploads("13800000000", "diy");
      assertEquals(0, cursor.getCount());
      cursor.close();
   }

   /** An install whose database is still at version 5 (downloads, no upload table) opens it and queues an upload. */
   @Test
   public void versionFiveDatabaseIsUpgradedAndTakesUploads() {
      Application app = RuntimeEnvironment.getApplication();
      // The file has to be at the path the app's helper opens, or the helper would create a new
      // database instead of upgrading this one.
      File file = app.getDatabasePath("miguring.db");
      file.getParentFile().mkdirs();
      SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
      // Only the download table exists, as at version 5; setVersion(5) makes the helper see an
      // older schema on its next open and run its upgrade.
      old.execSQL("create table DOWNLOAD_MAIN (_id integer primary key autoincrement, TONE_NAME text)");
      old.setVersion(5);
      old.close();
      // A fresh start of the app: its database helper (a static) opens this test's database.
      ReflectionHelpers.setStaticField(AbstractDbAdapter.class, "mDbHelper", null);

      // This open builds a new helper over the version 5 file; reading the chart name back shows
      // the upgraded upload table stores that column.
      UploadDBAdapter adapter = new UploadDBAdapter(app);
      adapter.open();
      long id = adapter.insertUploadData(tone("我的铃声", "13800000000", "diy"));
      assertEquals("diy", adapter.queryUploadToneModel(id).getChartName());
   }
}
