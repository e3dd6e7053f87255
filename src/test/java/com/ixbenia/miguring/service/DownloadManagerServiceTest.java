/*
 * Runs one tone download end to end: startToDownload only records a service start, so the test
 * takes that intent, runs DownloadManagerService with it, pumps the main looper until the success
 * broadcast appears, then checks the stored row and the saved file. setUp has to run first so the
 * ToneServer is listening and the JVM http proxy properties send the catalogue URL to it; tearDown
 * clears both so no later test inherits them.
 */
package com.ixbenia.miguring.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.ixbenia.miguring.db.AbstractDbAdapter;
import com.ixbenia.miguring.db.DownloadMainDBAdapter;
import com.ixbenia.miguring.model.ColorRingModel;
import com.ixbenia.miguring.model.ContactModel;
import com.ixbenia.miguring.model.DownloadModel;
import com.ixbenia.miguring.util.MiguRingUtils;

import java.io.File;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import server.ToneServer;

/** Downloading a tone as the app runs it: MiguRingUtils.startToDownload builds the start intent for the download service. */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerServiceTest {
   private static final String URL = "http://api.example/clt_server/file/600907000001.wav";
   private ToneServer server;

   @Before
   public void setUp() throws Exception {
      server = new ToneServer("stubs/server/catalogue.txt");
      // The port is read back with getPort rather than fixed, so the proxy setting follows
      // whatever port start(0) bound.
      server.start(0);
      System.setProperty("http.proxyHost", "127.0.0.1");
      System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
      // A fresh start of the app: its database helper (a static) opens this test's database.
      ReflectionHelpers.setStaticField(AbstractDbAdapter.class, "mDbHelper", null);
   }

   @After
   public void tearDown() {
      server.stop();
      System.clearProperty("http.proxyHost");
      System.clearProperty("http.proxyPort");
   }

   @Test
   public void downloadedToneIsRecordedAndAnnounced() throws Exception {
      Application app = RuntimeEnvironment.getApplication();
      ColorRingModel tone = new ColorRingModel();
      tone.setCrbtId("600907000001");
      tone.setToneName("十年");
      tone.setSingerName("陈奕迅");
      MiguRingUtils.startToDownload(app, tone, URL, "", new ArrayList<ContactModel>(), "榜单", "新歌榜", 0);
      // Robolectric records startService calls instead of running them, so the intent
      // startToDownload built is taken from the shadow and must carry the download action.
      Intent intent = shadowOf(app).getNextStartedService();
      assertEquals(DownloadManagerService.DOWNLOAD_MANAGER_ACTION, intent.getAction());

      Robolectric.buildService(DownloadManagerService.class, intent).create().startCommand(0, 1);
      boolean announced = false;
      // Up to 400 rounds of 25 ms, about 10 s: each round idles the main looper so posted work and
      // broadcasts run; the broadcast list accumulates, so a success seen once stays counted and
      // ends the loop.
      for (int i = 0; i < 400 && !announced; i++) {
         shadowOf(Looper.getMainLooper()).idle();
         for (Intent b : shadowOf(app).getBroadcastIntents()) {
            announced |= "android.intent.action.MAIN_TAB.DOWNLOAD_SUCC".equals(b.getAction());
         }
         Thread.sleep(25);
      }
      assertTrue(announced);
      DownloadMainDBAdapter db = new DownloadMainDBAdapter(app);
      db.open();
      // The row is looked up by the same URL the download was started with; a missing row fails at
      // assertNotNull before its state is read.
      DownloadModel row = db.queryDownloadModel(URL);
      assertNotNull(row);
      assertEquals(2, row.getDownloadState());
      // A non-empty file under the download path, named by the row's file name, shows the body was
      // written and not only the row.
      assertTrue(new File(MiguRingUtils.getDownloadPath() + row.getFileName()).length() > 0);
   }
}
