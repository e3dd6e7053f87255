/*
 * Starts the cover, like-sync and media-scan services through the intents their actions name, with
 * a ToneServer behind the JVM http proxy properties and external storage reported as mounted. Each
 * test builds one service, lets its work run through settle, then reads the results from
 * broadcasts, the app's files, preferences and database tables. The helpers share the app field:
 * loggedIn registers and logs in users, writeLikes and likesLeft edit and read the praise file,
 * and declared proves the manifest routes each intent before it is used. tearDown resets static
 * state and table rows, because those outlive a single test.
 */
package com.ixbenia.miguring.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;

import com.ixbenia.miguring.Constants;
import com.ixbenia.miguring.bitmap.util.ImageCache;
import com.ixbenia.miguring.db.LMSharedPreferences;
import com.ixbenia.miguring.db.MediaDBAdapter;
import com.ixbenia.miguring.db.SegmentsDBAdapter;
import com.ixbenia.miguring.model.CoverModel;
import com.ixbenia.miguring.net.LMNetworkService;
import com.ixbenia.miguring.util.MiguRingUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import server.ToneServer;

/** The cover, like-sync and media-scan services, each started with the intent its action names. */
@RunWith(RobolectricTestRunner.class)
public class SyncAndMediaServicesTest {
   private static final String ME = "13900000000";
   private static final String FRIEND = "13812345678";
   private ToneServer server;
   private Application app;

   @Before
   public void setUp() throws Exception {
      server = new ToneServer("stubs/server/catalogue.txt");
      server.start(0);
      System.setProperty("http.proxyHost", "127.0.0.1");
      System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
      app = RuntimeEnvironment.getApplication();
      // Mounted storage is set up front so the cover image and the scanned tone have an external
      // directory to live in.
      ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
   }

   @After
   public void tearDown() {
      server.stop();
      System.clearProperty("http.proxyHost");
      System.clearProperty("http.proxyPort");
      // isScanning is a static flag; it is cleared here because the next test's settle waits on it
      // and a leftover true would keep a scan from finishing in its eyes.
      MediaService.isScanning = false;
      // the app's database outlives the test: drop the segments, charts and media rows stored here
      SegmentsDBAdapter segments = new SegmentsDBAdapter(app);
      segments.open();
      segments.emptyData();
      segments.getmDb().delete("CHART_MAIN", null, null);
      segments.getmDb().delete("media_table", null, null);
      // Also a static, so the cached segment map is dropped together with the rows it was read
      // from.
      Constants.hitSongSegmentMap = null;
   }

   /**
    * Pumps the main looper every 25 ms for at most 400 rounds, about 10 s, and returns as soon as
    * done holds; it never fails on timeout, so the assertions that follow decide the outcome.
    */
   private static void settle(BooleanSupplier done) throws InterruptedException {
      for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
         shadowOf(Looper.getMainLooper()).idle();
         Thread.sleep(25);
      }
   }

   /**
    * The broadcast list accumulates in sending order, so keeping the last match gives the newest
    * one; null means none was sent, and callers then fail with a NullPointerException.
    */
   private Intent lastBroadcast(String action) {
      Intent found = null;
      for (Intent b : shadowOf(app).getBroadcastIntents()) {
         if (action.equals(b.getAction())) {
            found = b;
         }
      }
      return found;
   }

   private LMNetworkService loggedIn(String phone) throws Exception {
      LMNetworkService service = new LMNetworkService(app);
      service.getValidateCode(phone, "1");
      // Registers with the validation code the server issued for this phone; phone.substring(7) on
      // an 11-digit number keeps the last four digits, so "13812345678" becomes "用户5678".
      service.regist("用户" + phone.substring(7), "secret1", phone, server.codeFor(phone));
      // Login has to return status "1920000" or the test stops here; whoever logs in last is the
      // session the service uses afterwards.
      assertEquals("1920000", service.login(phone, "secret1", "1", "").getString("status"));
      return service;
   }

   private void writeLikes(String records) throws Exception {
      // MODE_APPEND adds to the file, so calls accumulate records of the form phone|faceId|time;
      // each ending in a semicolon.
      FileOutputStream out = app.openFileOutput("likeUserCommentFile", android.content.Context.MODE_APPEND);
      out.write(records.getBytes("utf-8"));
      out.close();
   }

   private String likesLeft() throws Exception {
      File file = app.getFileStreamPath("likeUserCommentFile");
      // A missing file returns null rather than an empty string, which is how the tests tell a
      // removed file from one emptied in place.
      if (!file.exists()) {
         return null;
      }
      FileInputStream in = new FileInputStream(file);
      String s = new String(in.readAllBytes(), "utf-8");
      in.close();
      return s;
   }

   /** The manifest sends the intent to the service. */
   private Intent declared(Intent intent, Class<?> service) {
      // Setting the package makes the intent resolve only within this app; if the manifest has no
      // match, resolveService returns null and the .serviceInfo read fails the test.
      intent.setPackage(app.getPackageName());
      assertEquals(service.getName(), app.getPackageManager().resolveService(intent, 0).serviceInfo.name);
      return intent;
   }

   private void startLikeSync() {
      Intent intent = new Intent("likeusersync.start.action");
      Robolectric.buildService(LikeUserSyncService.class, declared(intent, LikeUserSyncService.class)).create().startCommand(0, 1);
   }

   private Intent coverIntent(CoverModel current) {
      Intent intent = new Intent("com.ixbenia.miguring.servie.startCoverService");
      // A null model stands for no cover shown yet, so any server version counts as newer.
      intent.putExtra(CoverIntentService.COVER_DATA_MODEL, current);
      return declared(intent, CoverIntentService.class);
   }

   /** A newer cover on the server: its image is downloaded and saved, the model stored, and coverEnd says so. */
   @Test
   public void newCoverImageIsSavedAndAnnounced() {
      // An intent service built this way handles the intent on the test thread, so its broadcast
      // is already recorded when handleIntent returns and no settle is needed.
      Robolectric.buildIntentService(CoverIntentService.class, coverIntent(null)).create().handleIntent();

      Intent end = lastBroadcast("android.intent.action.broadcast.coverEnd");
      assertTrue(end.getBooleanExtra(CoverIntentService.COVER_DATA_SUCC, false));
      // The saved file and the broadcast key both use the disk-cache hash of the cover URL; the
      // image path is that key plus COVER_RESOURCE_EXTENDNAME.
      String key = ImageCache.hashKeyForDisk("http://api.example/clt_server/file/cover.png");
      assertEquals(key, end.getStringExtra(CoverIntentService.COVER_URL_KEY));
      assertTrue(new File(MiguRingUtils.getImagePath() + key + CoverIntentService.COVER_RESOURCE_EXTENDNAME).length() > 0);
      assertEquals(1, MiguRingUtils.readCoverModel(app).getCoverVersion());
   }

   /** The version already shown is not fetched again: nothing is saved and coverEnd reports false. */
   @Test
   public void sameCoverVersionIsNotDownloaded() {
      CoverModel current = new CoverModel();
      // Version 1 is the one the first test shows the server handing out, so this model already
      // matches it.
      current.setCoverVersion(1);
      Robolectric.buildIntentService(CoverIntentService.class, coverIntent(current)).create().handleIntent();

      // The default here is true, so the check passes only if coverEnd was sent with the flag set
      // to false; a missing broadcast throws instead.
      assertFalse(lastBroadcast("android.intent.action.broadcast.coverEnd").getBooleanExtra(CoverIntentService.COVER_DATA_SUCC, true));
      assertFalse(new File(MiguRingUtils.getImagePath() + ImageCache.hashKeyForDisk("http://api.example/clt_server/file/cover.png")).exists());
   }

   /** Praises recorded during calls reach the server as likes of the friend, and the synced file is removed. */
   @Test
   public void recordedLikesAreSyncedAndTheFileRemoved() throws Exception {
      LMNetworkService friend = loggedIn(FRIEND);
      // ME logs in last, so the sync runs as ME and records the praise of FRIEND.
      loggedIn(ME);
      writeLikes(FRIEND + "|faceId01|1700000000000;");
      startLikeSync();
      // Removal of the file is the sign that the sync finished and succeeded.
      settle(() -> !app.getFileStreamPath("likeUserCommentFile").exists());

      assertNull(likesLeft());
      // FRIEND logs back in because ME's login replaced the session; the like count is then read
      // as FRIEND.
      friend.login(FRIEND, "secret1", "1", "");
      assertEquals(1, friend.likeUserDetail(app, "").getInt("likeUserSum"));
   }

   /** A failed sync leaves every record in the file for the next start. */
   @Test
   public void failedSyncKeepsTheRecords() throws Exception {
      loggedIn(ME);
      writeLikes(FRIEND + "|faceId01|1700000000000;");
      // failNext makes the server answer with 500; the settle below waits until it reads 0 again,
      // i.e. the failing request has been served.
      server.failNext = 500;
      startLikeSync();
      settle(() -> server.failNext == 0);
      // An extra 300 ms gives the service time to act on the failure before the file is read, so a
      // late deletion would still be caught.
      Thread.sleep(300);

      assertEquals(FRIEND + "|faceId01|1700000000000;", likesLeft());
   }

   /** A praise appended while the request is in flight is kept; only the synced prefix is removed. */
   @Test
   public void likesAppendedDuringSyncStay() throws Exception {
      loggedIn(ME);
      writeLikes(FRIEND + "|faceId01|1;");
      // The 500 ms response delay keeps the request open while the second record is appended; the
      // last field, 1 or 2, tells the two records apart.
      server.delayMillis = 500;
      startLikeSync();
      writeLikes(FRIEND + "|faceId01|2;");
      settle(() -> {
         try {
            return (FRIEND + "|faceId01|2;").equals(likesLeft());
         } catch (Exception e) {
            return false;
         }
      });

      // Only the second record may remain, so the sync has to remove exactly what it sent rather
      // than delete or truncate the whole file.
      assertEquals(FRIEND + "|faceId01|2;", likesLeft());
   }

   /** A scan finds the tone on storage, stores it in the media table, records the time and announces the change. */
   @Test
   public void scanStoresFoundTonesAndAnnouncesTheChange() throws Exception {
      File tone = new File(Environment.getExternalStorageDirectory(), "Ringtones/shinian.wav");
      tone.getParentFile().mkdirs();
      // Seven seconds of audio gives a known length: 7 × 8000 one-byte samples at 8000 bytes per
      // second is the 7000 ms checked below.
      writeWav(tone, 7);
      ShadowMediaMetadataRetriever.addMetadata(tone.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_TITLE, "十年");

      Intent intent = new Intent("com.ixbenia.miguring.service.mediaServiceAction");
      // Scanning runs off the test thread; settle waits for the static isScanning flag to drop.
      Robolectric.buildService(MediaService.class, declared(intent, MediaService.class)).create().startCommand(0, 1);
      settle(() -> !MediaService.isScanning);

      assertTrue(lastBroadcast("android.intent.action.MEDIA_TABLE_CHANGE").getBooleanExtra("isScan", false));
      assertTrue(new LMSharedPreferences(app).getLong("scan_media_time", 0) > 0);
      MediaDBAdapter db = new MediaDBAdapter(app);
      db.open();
      Cursor c = db.getmDb().query("media_table", new String[] { "TONE_NAME", "DURATION", "SORT_PINYIN" },
            "FILE_PATH=?", new String[] { tone.getAbsolutePath() }, null, null, null);
      assertTrue(c.moveToFirst());
      assertEquals("十年", c.getString(0));
      assertEquals(7000, c.getInt(1));
      // The pinyin of 十年 begins with shí, so the sort key is expected to start with S.
      assertTrue(c.getString(2).startsWith("S"));
      c.close();
   }

   /** seconds of 8 kHz 8-bit mono silence */
   private static void writeWav(File file, int seconds) throws Exception {
      // n is the data size in bytes: 8000 one-byte samples per second, e.g. 7 s gives 56000.
      int n = 8000 * seconds;
      java.nio.ByteBuffer bb = java.nio.ByteBuffer.allocate(44).order(java.nio.ByteOrder.LITTLE_ENDIAN);
      // The 44-byte header is RIFF (size 36 + n), a 16-byte fmt chunk with PCM format 1, 1
      // channel, 8000 Hz, byte rate 8000, block align 1 and 8 bits, then the data chunk with size
      // n.
      bb.put("RIFF".getBytes()).putInt(36 + n).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
            .putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8).put("data".getBytes()).putInt(n);
      RandomAccessFile out = new RandomAccessFile(file, "rw");
      out.write(bb.array());
      out.write(new byte[n]);
      out.close();
   }
}
