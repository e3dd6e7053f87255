/*
 * Runs the DIY upload end to end: startToUpload writes an upload intent, the test runs
 * UploadManagerService with it, attaches a main-looper handler that records each message code the
 * service sends, and waits for a given code to arrive a set number of times. setUp registers and
 * logs in one phone against the ToneServer, reached through the JVM http proxy properties, so
 * every upload runs under that session. The tests then check the upload table through
 * UploadDBAdapter and the server's DIY list through the same logged-in LMNetworkService.
 */
package com.ixbenia.miguring.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ixbenia.miguring.db.UploadDBAdapter;
import com.ixbenia.miguring.model.CrbtDIYToneModel;
import com.ixbenia.miguring.model.UploadToneModel;
import com.ixbenia.miguring.model.UserProfile;
import com.ixbenia.miguring.net.LMNetworkService;
import com.ixbenia.miguring.util.MiguRingUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import server.ToneServer;

/**
 * The DIY upload as the app runs it: MiguRingUtils.startToUpload builds the start intent, the
 * service stores the row and uploads it to the server stand-in, and the upload screen hears it.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadManagerServiceTest {
   private static final String PHONE = "13800138000";
   private ToneServer server;
   private LMNetworkService net;
   private Application app;
   /**
    * Filled only on the main looper, when the polling loop idles it, so reads between idles see a
    * fixed list.
    */
   private final List<Integer> uiMessages = new ArrayList<>();
   private final Handler uiHandler = new Handler(Looper.getMainLooper()) {
      @Override
      public void handleMessage(Message msg) {
         uiMessages.add(msg.what);
      }
   };

   @Before
   public void setUp() throws Exception {
      app = RuntimeEnvironment.getApplication();
      server = new ToneServer("stubs/server/catalogue.txt");
      server.start(0);
      System.setProperty("http.proxyHost", "127.0.0.1");
      System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
      net = new LMNetworkService(app);
      net.getValidateCode(PHONE, "1");
      // Registration takes the validation code the server issued for PHONE in the request just
      // before.
      net.regist("小铃", "secret1", PHONE, server.codeFor(PHONE));
      assertEquals("1920000", net.login(PHONE, "secret1", "1", "").getString("status"));
   }

   @After
   public void tearDown() {
      server.stop();
      System.clearProperty("http.proxyHost");
      System.clearProperty("http.proxyPort");
   }

   /** Starts the service with the intent startToUpload built and runs until the screen hears `what` `count` times. */
   private ServiceController<UploadManagerService> uploadTone(String toneName, int what, int count) throws Exception {
      File wav = new File(app.getFilesDir(), toneName + ".wav");
      FileOutputStream out = new FileOutputStream(wav);
      out.write(new byte[2048]);
      out.close();
      // A 2048-byte file is enough for the upload to have a body; startToUpload has to accept it
      // before any intent exists.
      assertTrue(MiguRingUtils.startToUpload(app, wav.getPath(), null, null, toneName, "desc", "我的铃音", "上传管理", false, "DIY"));
      Intent intent = shadowOf(app).getNextStartedService();
      assertEquals("com.ixbenia.miguring.service.uploadManagerAction", intent.getAction());

      ServiceController<UploadManagerService> controller = Robolectric.buildService(UploadManagerService.class, intent).create();
      // The static instance is read after create() and the handler attached before startCommand,
      // so no message sent by the upload is lost.
      UploadManagerService.uploadManagerService.setUiHandler(uiHandler);
      controller.startCommand(0, 1);
      // Waits up to 400 rounds of 25 ms, about 10 s, for `what` to be heard `count` times; a
      // timeout is not an error here, the callers' assertions decide.
      for (int i = 0; i < 400 && Collections.frequency(uiMessages, what) < count; i++) {
         shadowOf(Looper.getMainLooper()).idle();
         Thread.sleep(25);
      }
      return controller;
   }

   @Test
   public void uploadedToneLeavesTheQueueAndReachesTheServer() throws Exception {
      uploadTone("夏日", 8, 1);

      // Code 7 is heard when the upload starts and 8 is the code the loop waited for.
      assertTrue(uiMessages.contains(7));
      assertTrue(uiMessages.contains(8));
      UploadDBAdapter db = new UploadDBAdapter(app);
      db.open();
      UploadToneModel row = new UploadToneModel();
      row.setToneName("夏日");
      // No row with this tone name remains in the upload table, so the finished upload has left
      // the queue.
      assertFalse(db.checkUploadSameTone(row));
      Bundle list = net.queryCrbtDIY(app, false);
      // The server's DIY list is read back through the same session; the new tone is expected as
      // its first entry.
      ArrayList<CrbtDIYToneModel> tones = list.getParcelableArrayList("resultList");
      assertNotNull(tones);
      assertEquals("夏日", tones.get(0).getSongName());
   }

   /** The server refuses an expired session: the row stays, marked 7 (用户验证失败), and nothing more uploads. */
   @Test
   public void expiredSessionMarksTheRowUserFailure() throws Exception {
      // The session id stored at login is replaced in the shared UserProfile, so the upload's
      // request carries an id the server refuses.
      UserProfile.getInstance().getUserModel().setValidId("expired");
      // 7 when the upload starts, 7 again when it ends
      uploadTone("冬夜", 7, 2);

      UploadDBAdapter db = new UploadDBAdapter(app);
      db.open();
      Cursor c = db.queryAllUploadData(PHONE);
      // Starts at -1 so a missing row fails the check with a value no upload state uses; if
      // several rows share the name, the last one read wins.
      int state = -1;
      while (c.moveToNext()) {
         if ("冬夜".equals(c.getString(c.getColumnIndex("TONE_NAME")))) {
            state = c.getInt(c.getColumnIndex("UPLOAD_STATE"));
         }
      }
      c.close();
      assertEquals(7, state);
   }
}
