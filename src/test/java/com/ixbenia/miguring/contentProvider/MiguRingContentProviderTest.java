/*
 * Fills the media table through MediaDBAdapter, then queries and deletes through the
 * ContentResolver. It checks that MiguRingContentProvider filters, sorts and publishes the letter
 * index the alert-tone screens rely on, and that a single-row URI limits a delete to that row.
 * Rows are wiped before and after each test because the table lives in the app's database.
 */
package com.ixbenia.miguring.contentProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;

import com.ixbenia.miguring.activity.SetAlertToneActivity;
import com.ixbenia.miguring.db.MediaDBAdapter;
import com.ixbenia.miguring.model.AlertToneModel;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The media table provider, queried with the URI and pseudo columns of the alert-tone screens. */
@RunWith(RobolectricTestRunner.class)
public class MiguRingContentProviderTest {
   private Application app;
   private ContentResolver resolver;
   /**
    * Row id of the 3000 ms tone, the one the duration filter leaves out; the second test deletes
    * it.
    */
   private long shortRow;

   @Before
   public void setUp() {
      app = RuntimeEnvironment.getApplication();
      resolver = app.getContentResolver();
      MediaDBAdapter db = new MediaDBAdapter(app);
      db.open();
      // Clears rows left by any earlier run before the five fixed tones go in.
      db.getmDb().delete("media_table", null, null);
      insert(db, "1", "十年", "Sshinian", 20000);
      insert(db, "2", "爱情转移", "Aaiqingzhuanyi", 30000);
      insert(db, "3", "Song", "#Song", 10000);
      insert(db, "4", "安静", "Aanjing", 40000);
      shortRow = insert(db, "5", "滴", "Ddi", 3000);
   }

   /** The app's database outlives the test: leave no rows behind. */
   @After
   public void tearDown() {
      MediaDBAdapter db = new MediaDBAdapter(app);
      db.open();
      db.getmDb().delete("media_table", null, null);
   }

   /**
    * Each tone gets a file path and mp3 type derived from its id; the returned value is the new
    * row id.
    */
   private static long insert(MediaDBAdapter db, String id, String name, String pinyin, int duration) {
      AlertToneModel m = new AlertToneModel();
      m.setMediaId(id);
      m.setMusicName(name);
      m.setSortPinyin(pinyin);
      m.setDuration(duration);
      m.setFilePath("/sdcard/" + id + ".mp3");
      m.setMimeType("mp3");
      return db.insertMediaInfo(null, m);
   }

   /** The long-tone tab's query: long tones only, sorted by pinyin, and the side bar's letter map published. */
   @Test
   public void longTonesComeSortedByPinyinWithTheirLetterMap() {
      // Fails early if the manifest declares no provider for the URI's authority.
      assertNotNull(app.getPackageManager().resolveContentProvider(MiguRingContentProvider.CONTENT_URI_MEDIA.getAuthority(), 0));
      // LONG_TONE is a pseudo column; the selection keeps durations from 6000 up to but not
      // including 49000, so the 3000 ms row drops out.
      Cursor c = resolver.query(MiguRingContentProvider.CONTENT_URI_MEDIA, new String[] { SetAlertToneActivity.LONG_TONE },
            "DURATION>=6000 AND DURATION<49000", null, null);

      StringBuilder names = new StringBuilder();
      while (c.moveToNext()) {
         names.append(c.getString(c.getColumnIndex("TONE_NAME"))).append(',');
      }
      c.close();
      // Sorted by the pinyin key: # (35) comes before A (65) and S (83), and Aaiqing before
      // Aanjing, giving positions 0 to 3.
      assertEquals("Song,爱情转移,安静,十年,", names.toString());
      // Each letter maps to its first position: # at 0, A at 1 (there are two A rows), S at 3.
      Map<String, Integer> letters = new HashMap<String, Integer>();
      letters.put("#", 0);
      letters.put("A", 1);
      letters.put("S", 3);
      assertEquals(letters, SetAlertToneActivity.longLetterPositionMap);
   }

   /** A single-row URI keeps the caller's selection inside the row: an OR in it reaches no other row. */
   @Test
   public void singleRowUriConfinesTheSelection() {
      Uri row = ContentUris.withAppendedId(MiguRingContentProvider.CONTENT_URI_MEDIA, shortRow);
      // If the selection were applied on its own, 1=1 would match all five rows; only the row in
      // the URI goes.
      assertEquals(1, resolver.delete(row, "MEDIA_ID=? OR 1=1", new String[] { "x" }));

      Cursor c = resolver.query(MiguRingContentProvider.CONTENT_URI_MEDIA, null, null, null, null);
      // Four rows are left, so only that one row was deleted.
      assertEquals(4, c.getCount());
      c.close();
      Cursor gone = resolver.query(row, null, null, null, null);
      assertFalse(gone.moveToFirst());
      gone.close();
   }
}
