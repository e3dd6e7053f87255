package com.ixbenia.miguring.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.database.Cursor;
import android.graphics.Canvas;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Telephony;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.ixbenia.miguring.model.ColorRingModel;
import com.ixbenia.miguring.model.ContactModel;
import com.ixbenia.miguring.net.LMNetworkService;
import com.ixbenia.miguring.network.ToneServerClient;
import com.ixbenia.miguring.util.MiguRingUtils;
import com.sds.android.ttpod.media.MediaTag;

import server.ToneServer;

/**
 * The start command's launcher, not a test (its name keeps it out of the default test run): it does the
 * host's part only. It starts the server stand-in (stubs/server/ToneServer) and points the app's HTTP at it,
 * builds one screen with its intent, lets its looper and background tasks run, prints the visible texts of the
 * view tree and saves a PNG of it. System properties:
 * screen (activity class, default MainTabActivity), extras (k=v,k=v string extras; k:int=v, k:long=v and
 * k:boolean=v for other types), wait (ms to let tasks run, default 3000), click (a view id name or a text to
 * click, then wait again; several steps split by ';', where name=text types the text into the view of that
 * id name; a screen that a step starts is built and the next steps go to it), back (true: press back, which
 * may show a dialog), out (PNG, default target/screen.png), contacts (the phone's contacts,
 * name:number:sortKey;...), user (phone:password: registered at the server stand-in and logged in through the
 * program's own calls before the screen opens), order (tone ids that user orders first, comma-separated),
 * friendgroups (friend groups that user has, comma-separated),
 * download (tones downloaded first as a download button does it, id:name:singer,...), microphone (hertz of
 * the tone the phone's microphone hears). A click step @<activity class> opens that screen. It prints the tones
 * on the phone's storage under the app's folder. As a phone would, the host has its SD card mounted, receives the
 * SMS the server stand-in sends, keeps the top screen in its running-task list, pauses a screen under a new one and
 * destroys a finished one, runs the services the app starts and indexes the files the app asks the media scanner
 * to scan; a view in no clickable row takes a step as a tap.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenLauncher {

   @Test
   public void open() throws Exception {
      String screen = System.getProperty("screen", "com.ixbenia.miguring.activity.MainTabActivity");
      long wait = Long.parseLong(System.getProperty("wait", "3000"));
      // The server stand-in on loopback; the app's HTTP reaches it through the JVM's proxy (the code's URLs stay).
      ToneServer server = new ToneServer("stubs/server/catalogue.txt");
      // Port 0 lets the server take any free port; getPort then gives the one in use, which
      // becomes the proxy port.
      server.start(0);
      System.setProperty("http.proxyHost", "127.0.0.1");
      System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
      // The host plays any data source it is given: 30 s of sound, prepared at once.
      ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 0));
      // The phone's SD card is mounted, and an SMS the server stand-in sends reaches the phone.
      ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
      // The text is only queued here: settle broadcasts it later as an SMS, and lastSms keeps it
      // for a typed $sms step.
      server.sms = (phone, text) -> {
         System.out.println("== sms " + phone + ": " + text);
         inbox.add(text);
         lastSms = text;
      };

      String contacts = System.getProperty("contacts", "");
      if (!contacts.isEmpty()) {
         // The phone's contacts, as the host keeps them: name:number:sortKey;...
         HostContacts.install();
         for (String c : contacts.split(";")) {
            // Each entry needs three fields, for example a:13800000000:a; an entry with fewer
            // makes f[2] throw and ends the run before any screen opens.
            String[] f = c.split(":");
            HostContacts.add(RuntimeEnvironment.getApplication().getContentResolver(), f[0], f[1], f[2]);
         }
      }
      if (!System.getProperty("microphone", "").isEmpty()) {
         microphone(Double.parseDouble(System.getProperty("microphone")));
      }
      String user = System.getProperty("user", "");
      if (!user.isEmpty()) {
         // A user of the stand-in, registered with the code it issues and logged in as the app logs in.
         String[] f = user.split(":");
         LMNetworkService service = new LMNetworkService(RuntimeEnvironment.getApplication());
         // The calls run in the order registration needs: first a code is requested, then the code
         // the server recorded for that phone goes to regist, and only then do the logins follow.
         service.getValidateCode(f[0], "1");
         service.regist(f[0], f[1], f[0], server.codeFor(f[0]));
         service.login(f[0], f[1], "1", "");
         ToneServerClient client = new ToneServerClient();
         // A second login through ToneServerClient, whose status is printed; the groups and orders
         // below go through that client.
         System.out.println("== login " + f[0] + ": " + client.login(f[0], f[1], "", "").getString("status"));
         // An empty property splits into one empty string, which the isEmpty check skips; order
         // and download are handled the same way.
         for (String name : System.getProperty("friendgroups", "").split(",")) {
            if (!name.isEmpty()) {
               ToneServerClient.createGroup(new ArrayList<String>(Arrays.asList(name)));
            }
         }
         for (String id : System.getProperty("order", "").split(",")) {
            if (!id.isEmpty()) {
               client.orderTone(id, "GENERALTONE", "", "", "");
            }
         }
      }
      // The phone's media scanner: a file the app asks it to scan is indexed in the media store.
      IntentFilter scan = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
      // With only the file scheme, the receiver is handed file URIs, whose getPath is a local path
      // that index can open.
      scan.addDataScheme("file");
      RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
         @Override
         public void onReceive(Context context, Intent intent) {
            index(intent.getData().getPath());
         }
      }, scan);
      String download = System.getProperty("download", "");
      for (String tone : download.split(",")) {
         if (!tone.isEmpty()) {
            // A tone downloaded as its download button does it: id:name:singer.
            String[] f = tone.split(":");
            ColorRingModel model = new ColorRingModel();
            model.setCrbtId(f[0]);
            model.setToneName(f[1]);
            model.setSingerName(f[2]);
            MiguRingUtils.startToDownload(RuntimeEnvironment.getApplication(), model,
                  "http://api.example/clt_server/file/" + f[0] + ".wav", "", new ArrayList<ContactModel>(), "榜单", "新歌榜", 0);
         }
      }
      if (!download.isEmpty()) {
         // settle first lets the download's background work and started services run, so the
         // listing below finds the files written.
         settle(wait);
         // The phone's storage scan then finds the downloaded files.
         for (File file : new File(MiguRingUtils.getDownloadPath()).listFiles()) {
            index(file.getPath());
         }
      }
      // asSubclass throws at once if the screen property names a class that is not an Activity.
      Class<? extends Activity> cls = Class.forName(screen).asSubclass(Activity.class);
      Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
      putExtras(intent, System.getProperty("extras", ""));
      ActivityController<? extends Activity> current = open(cls, intent);
      Activity activity = current.get();
      settle(wait);

      Deque<ActivityController<? extends Activity>> opened = new ArrayDeque<>();
      Deque<Intent> requests = new ArrayDeque<>();
      // Taking this intent off Robolectric's queue here keeps it from being mistaken for the
      // result of the first click step; an intent with no component is not opened.
      Intent first = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
      if (first != null && first.getComponent() != null) {
         // A screen that the first one opens at once comes up over it, seen before a timer of its own closes it
         // (the start's cover folds itself up 3 s after it shows).
         current = openOver(current, first, opened, requests);
         activity = current.get();
         // With the default wait of 3000 this settles 1500 ms, less than the 3 s after which that
         // screen closes itself.
         settle(wait / 2);
      }
      for (String step : System.getProperty("click", "").split(";")) {
         if (step.isEmpty()) {
            continue;
         }
         // eq splits name=text; with no '=' the whole step is an id name or text to find, and only
         // the part before '=' is searched for.
         int eq = step.indexOf('=');
         // A shown dialog or pop-up takes the step first, then the screen.
         Dialog shown = ShadowDialog.getLatestDialog();
         // The search order is dialog, then pop-up, then screen, so a text that is shown both on a
         // dialog and on the screen below it hits the dialog.
         View target = shown != null && shown.isShowing() ? find(shown.getWindow().getDecorView(), eq < 0 ? step : step.substring(0, eq)) : null;
         PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
         if (target == null && popup != null && popup.isShowing()) {
            target = find(popup.getContentView(), eq < 0 ? step : step.substring(0, eq));
         }
         if (target == null) {
            target = find(activity.getWindow().getDecorView(), eq < 0 ? step : step.substring(0, eq));
         }
         // The @ check comes before the null-target check, so a screen-opening step works although
         // find matches nothing for it.
         if (step.startsWith("@")) {
            // The user opens another screen of the app.
            activity.startActivity(new Intent(RuntimeEnvironment.getApplication(), Class.forName(step.substring(1))));
         } else if (target == null) {
            System.out.println("== no view '" + step + "'");
            continue;
         } else if (eq >= 0) {
            System.out.println("== type " + step);
            // "$sms": the user types the code that the last SMS the phone received shows.
            String typed = step.substring(eq + 1);
            // The first run of 4 to 8 digits in the last SMS: "code 123456, valid 5 min" gives
            // 123456; with no match, "$sms" itself is typed.
            Matcher code = Pattern.compile("\\d{4,8}").matcher(lastSms);
            ((TextView) target).setText("$sms".equals(typed) && code.find() ? code.group() : typed);
            // Typing settles nothing and skips the check for a started screen below.
            continue;
         } else {
            // A text or icon inside a clickable row: the row takes the click, a list's row as an item click; in
            // no clickable row, the view is tapped (touch down and up), for views that handle touches.
            View hit = target;
            // Climbs to the nearest clickable ancestor but stops below an AdapterView: a text
            // inside a list row climbs to the row, whose parent is the list, and goes on as an
            // item click.
            while (!target.isClickable() && target.getParent() instanceof View && !(target.getParent() instanceof AdapterView)) {
               target = (View) target.getParent();
            }
            System.out.println("== click " + step);
            if (!target.isClickable() && target.getParent() instanceof AdapterView) {
               AdapterView<?> list = (AdapterView<?>) target.getParent();
               // The position comes from the row view itself, and the item id from the list's
               // adapter at that position.
               int position = list.getPositionForView(target);
               list.performItemClick(target, position, list.getItemIdAtPosition(position));
            } else if (target.isClickable()) {
               target.performClick();
            } else {
               // The view first found, not the climbed one: with no clickable ancestor the tap
               // lands at that view's middle.
               tap(hit);
            }
            settle(wait);
         }
         // The host starts the screen that the step asked for, over the paused and then stopped one; the next
         // steps go to it.
         Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
         // A finished screen is only looked at when the step started no new screen.
         if (next != null && next.getComponent() != null) {
            current = openOver(current, next, opened, requests);
            activity = current.get();
            settle(wait);
         } else while (activity.isFinishing() && !opened.isEmpty()) {
            // The host goes back to the screen below, which gets the result if it asked for one and resumes;
            // the finished screen is destroyed.
            ActivityController<? extends Activity> done = current;
            // The order Android uses when going back: the finished screen pauses, the one below
            // restarts, takes the result and resumes, and only then is the finished one stopped
            // and destroyed.
            life(done::pause);
            current = opened.pop();
            activity = current.get();
            cls = activity.getClass();
            ActivityController<? extends Activity> resumed = current;
            life(resumed::restart);
            // requests is popped together with opened, since openOver pushes both together, so
            // this is the intent that covered this screen.
            returnResult(activity, requests.pop(), done.get());
            life(resumed::resume);
            life(() -> done.stop().destroy());
            onTop(activity);
            System.out.println("== back to " + cls.getName());
            settle(wait);
         }
      }
      // Boolean.getBoolean is true only when the property back is set to "true".
      if (Boolean.getBoolean("back")) {
         System.out.println("== back");
         activity.onBackPressed();
         settle(wait);
      }

      System.out.println("== screen " + activity.getClass().getName() + (activity.isFinishing() ? " (finishing)" : ""));
      View decor = activity.getWindow().getDecorView();
      printTexts(decor);
      if (ShadowToast.getTextOfLatestToast() != null) {
         System.out.println("== toast " + ShadowToast.getTextOfLatestToast());
      }
      // The phone's settings: the tones set as ringtone, notification and alarm, with their titles.
      String[] kinds = {"ringtone", "notification", "alarm"};
      // kinds and types are parallel: index i names and asks for the same default tone.
      int[] types = {RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM};
      for (int i = 0; i < types.length; i++) {
         Uri tone = RingtoneManager.getActualDefaultRingtoneUri(activity, types[i]);
         if (tone != null) {
            System.out.println("== " + kinds[i] + " " + tone + " " + title(tone));
         }
      }
      // Only the latest dialog is checked; an earlier one still showing is neither printed nor
      // drawn.
      Dialog dialog = ShadowDialog.getLatestDialog();
      View dialogDecor = null;
      if (dialog != null && dialog.isShowing()) {
         System.out.println("== dialog");
         dialogDecor = dialog.getWindow().getDecorView();
         printTexts(dialogDecor);
      }
      printTones(new File(Environment.getExternalStorageDirectory(), "miguring"));
      PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
      if (popup != null && popup.isShowing()) {
         System.out.println("== pop-up");
         printTexts(popup.getContentView());
      }
      File out = new File(System.getProperty("out", "target/screen.png"));
      savePng(decor, dialogDecor, out);
      System.out.println("== picture " + out.getAbsolutePath());
      // The server is stopped only when everything above ran without throwing.
      server.stop();
   }

   private static void putExtras(Intent intent, String extras) {
      // For "n:int=5,t=x" this puts int extra n = 5 and string extra t = "x"; a pair without '='
      // is skipped, and a value cannot itself hold a comma.
      for (String pair : extras.split(",")) {
         int eq = pair.indexOf('=');
         if (eq < 0) {
            continue;
         }
         String key = pair.substring(0, eq).trim();
         String value = pair.substring(eq + 1).trim();
         if (key.endsWith(":int")) {
            // The suffix lengths 4, 5 and 8 are those of ":int", ":long" and ":boolean".
            intent.putExtra(key.substring(0, key.length() - 4), Integer.parseInt(value));
         } else if (key.endsWith(":long")) {
            intent.putExtra(key.substring(0, key.length() - 5), Long.parseLong(value));
         } else if (key.endsWith(":boolean")) {
            intent.putExtra(key.substring(0, key.length() - 8), Boolean.parseBoolean(value));
         } else {
            intent.putExtra(key, value);
         }
      }
   }

   /** The tones on the phone's storage under the app's folder, with their sizes. */
   private static void printTones(File dir) {
      File[] files = dir.listFiles();
      // A missing folder gives null from listFiles, and then nothing is printed.
      for (File file : files == null ? new File[0] : files) {
         if (file.isDirectory()) {
            printTones(file);
         } else if (file.getName().endsWith(".mp3") || file.getName().endsWith(".wav")) {
            // The path is printed from its miguring folder on, so .../miguring/down/a.mp3 prints
            // as miguring/down/a.mp3, followed by its size in bytes.
            System.out.println("== tone " + file.getPath().substring(file.getPath().indexOf("/miguring/") + 1) + " " + file.length());
         }
      }
   }

   /** Builds a screen as the phone starts it, on top of the phone's running-task list. */
   /** The screen an intent asks for, opened over the paused and then stopped one below, which the host keeps for going back. */
   private static ActivityController<? extends Activity> openOver(ActivityController<? extends Activity> below, Intent intent,
         Deque<ActivityController<? extends Activity>> opened, Deque<Intent> requests) throws ClassNotFoundException {
      // The screen below is paused before the new one is built and stopped only after the new one
      // is set up, matching the phone's order.
      life(below::pause);
      // Both stacks are pushed before the open, so they stay in step even when the new screen
      // crashes while it is built.
      opened.push(below);
      requests.push(intent);
      Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
      System.out.println("== opened " + cls.getName());
      ActivityController<? extends Activity> current = open(cls, intent);
      life(below::stop);
      return current;
   }

   private static ActivityController<? extends Activity> open(Class<? extends Activity> cls, Intent intent) {
      ActivityController<? extends Activity> screen = Robolectric.buildActivity(cls, intent);
      // setup takes the screen through create, start, resume and visible; a crash in it is
      // printed, and the half-built screen is still returned.
      life(screen::setup);
      // The task list names this screen even after a crash in setup.
      onTop(screen.get());
      return screen;
   }

   /** A step of a screen's life; a crash in it is shown like the others and the run goes on showing what is there. */
   private static void life(Runnable step) {
      try {
         // Only RuntimeException is caught; an Error still ends the run.
         step.run();
      } catch (RuntimeException e) {
         e.printStackTrace(System.out);
      }
   }

   /** The phone's running-task list: the app's task, with this screen on top. */
   private static void onTop(Activity activity) {
      ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
      task.topActivity = activity.getComponentName();
      // setTasks replaces the whole list, so app code asking for running tasks sees a single task
      // whose top is this screen.
      shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(task));
   }

   /** A finger's tap on the view: touch down and up at its middle, through its window. */
   private static void tap(View view) {
      View root = view.getRootView();
      // The phone's display has drawn the window (its scroll animations have ended) before the finger touches it.
      root.draw(new Canvas(Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888)));
      int[] at = new int[2];
      view.getLocationInWindow(at);
      long now = android.os.SystemClock.uptimeMillis();
      for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
         // The middle of the view in window coordinates: a 100 by 40 view at (0, 200) is touched
         // at (50, 220), down and up at the same time.
         MotionEvent event = MotionEvent.obtain(now, now, action, at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f, 0);
         root.dispatchTouchEvent(event);
         event.recycle();
      }
   }

   /** The phone's microphone hears a tone of that many hertz, in real time (44100 16-bit samples a second). */
   public static void microphone(final double hz) {
      ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
         private long sample;

         @Override
         public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
            // 882 bytes are 441 samples, 10 ms at 44100 Hz, which matches the 10 ms sleep so data
            // flows in real time; &~1 rounds down to whole samples, turning 5 into 4.
            int n = Math.min(size, 882) & ~1;
            for (int i = 0; i < n; i += 2, sample++) {
               // The sample counter carries over between reads, so the wave continues without a
               // jump from one buffer to the next.
               short v = (short) (8000 * Math.sin(2 * Math.PI * hz * sample / 44100.0));
               // Little-endian, low byte first: 8000 is stored as 0x40, then 0x1F.
               data[offset + i] = (byte) v;
               data[offset + i + 1] = (byte) (v >> 8);
            }
            try {
               Thread.sleep(10);
            } catch (InterruptedException e) {
               Thread.currentThread().interrupt();
            }
            return n;
         }
      });
   }

   /** The SMS the phone has received and not yet handed over. */
   private static final Queue<String> inbox = new ConcurrentLinkedQueue<>();
   /**
    * volatile so the text set in the server's callback is seen by the typing step whichever thread
    * set it.
    */
   private static volatile String lastSms = "";

   /** SMS_RECEIVED as the telephony stack sends it: one 3GPP SMS-DELIVER PDU, UCS-2 text. */
   private static Intent sms(String text) {
      // UTF-16BE gives two bytes for each character, so the length written after the header is the
      // byte count: 6 characters give 12.
      byte[] ud = text.getBytes(StandardCharsets.UTF_16BE);
      // no SMSC, SMS-DELIVER, sender 10658436, PID 0, DCS UCS-2, timestamp, length, text
      byte[] head = {0x00, 0x04, 0x08, (byte) 0x81, 0x01, 0x56, 0x48, 0x63, 0x00, 0x08, 0x52, 0x10, 0x71, 0x51, 0x00, 0x00, 0x00,
            (byte) ud.length};
      byte[] pdu = Arrays.copyOf(head, head.length + ud.length);
      System.arraycopy(ud, 0, pdu, head.length, ud.length);
      Intent intent = new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
      // pdus and format are the extras the platform reads an incoming SMS from.
      intent.putExtra("pdus", new Object[] {pdu});
      intent.putExtra("format", "3gpp");
      return intent;
   }

   /** Hands a finished screen's result to the screen, or the innermost screen of a group, that asked for it. */
   private static boolean returnResult(Activity to, Intent request, Activity from) {
      // The group's current child is tried first, recursively, so the result reaches the innermost
      // screen that accepts it; the group itself is tried last.
      if (to instanceof ActivityGroup) {
         Activity child = ((ActivityGroup) to).getLocalActivityManager().getCurrentActivity();
         if (child != null && returnResult(child, request, from)) {
            return true;
         }
      }
      try {
         // receiveResult throws when this activity did not start the request for a result; that is
         // taken as false, and the caller tries the next level.
         shadowOf(to).receiveResult(request, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
         return true;
      } catch (RuntimeException e) {
         return false;
      }
   }

   /**
    * Returns the file path (DATA column) of the row behind the tone URI, or an empty string when
    * the media store has no row for it.
    */
   private static String title(Uri tone) {
      try (Cursor row = RuntimeEnvironment.getApplication().getContentResolver().query(tone,
            new String[] {MediaStore.MediaColumns.DATA}, null, null, null)) {
         return row != null && row.moveToFirst() ? row.getString(0) : "";
      }
   }

   /** Indexes a file on the phone's storage in the media store, as the phone's media scanner does. */
   private static void index(String path) {
      ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
      ContentValues values = new ContentValues();
      String name = new File(path).getName();
      values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
      // The title and length from the file's tags (a WAV's length from its header); a file without a title tag
      // is titled by its name.
      MediaTag tag = new MediaTag();
      tag.openFile(path, true);
      // A file a.mp3 without a title tag is titled a.
      values.put(MediaStore.MediaColumns.TITLE, tag.getTitle().isEmpty() ? name.substring(0, name.lastIndexOf('.')) : tag.getTitle());
      values.put(MediaStore.Audio.AudioColumns.DURATION, tag.duration());
      values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, 1);
      tag.close();
      values.put(MediaStore.MediaColumns.MIME_TYPE, name.endsWith(".wav") ? "audio/x-wav" : "audio/mpeg");
      Uri row = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
      values.clear();
      values.put(MediaStore.MediaColumns.DATA, path);
      resolver.update(row, values, null, null);
      System.out.println("== scanned " + path);
   }

   /** The services the app has started, as the host keeps them: one instance a class until it stops itself. */
   private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

   /** Runs the main looper (delayed messages too) and the services the app starts, for about ms. */
   private static void settle(long ms) throws InterruptedException {
      // do-while runs at least one pass even with a wait of 0; with 3000 ms there are roughly 30
      // passes, each moving the looper clock 100 ms, so looper time keeps pace with real time.
      long end = System.currentTimeMillis() + ms;
      do {
         try {
            String text;
            while ((text = inbox.poll()) != null) {
               // The queued SMS are broadcast here, so their receivers run as the looper below is
               // idled.
               RuntimeEnvironment.getApplication().sendBroadcast(sms(text));
            }
            Intent start;
            while ((start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
               // An action-only intent goes to the service that the manifest declares for it.
               ResolveInfo declared = RuntimeEnvironment.getApplication().getPackageManager().resolveService(start, 0);
               // An intent the manifest declares no service for is dropped without notice.
               if (declared == null) {
                  continue;
               }
               String name = declared.serviceInfo.name;
               ServiceController<? extends Service> service = services.get(name);
               if (service == null || shadowOf(service.get()).isStoppedBySelf()) {
                  service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), start).create();
                  services.put(name, service);
               }
               System.out.println("== service " + name);
               // Every start goes to the kept instance, so a service started twice gets two start
               // commands on one object.
               service.withIntent(start).startCommand(0, services.size());
            }
            // idleFor advances the looper clock and runs every message due within those 100 ms,
            // delayed ones too.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
         } catch (RuntimeException | ClassNotFoundException e) {
            // The screen's own failure: show it and go on showing what is there.
            e.printStackTrace(System.out);
         }
         Thread.sleep(100);
      } while (System.currentTimeMillis() < end);
   }

   /**
    * Depth-first, skipping hidden subtrees, with id name checked before text: the first match in
    * child order wins, so an earlier child's text beats a later one's.
    */
   private static View find(View view, String idOrText) {
      if (view.getVisibility() != View.VISIBLE) {
         return null;
      }
      if (view.getId() != View.NO_ID && idOrText.equals(idName(view))) {
         return view;
      }
      if (view instanceof TextView && idOrText.equals(String.valueOf(((TextView) view).getText()))) {
         return view;
      }
      if (view instanceof ViewGroup) {
         ViewGroup group = (ViewGroup) view;
         for (int i = 0; i < group.getChildCount(); i++) {
            View found = find(group.getChildAt(i), idOrText);
            if (found != null) {
               return found;
            }
         }
      }
      return null;
   }

   /**
    * Ids with no resource entry, such as generated ones, make the lookup throw; they are answered
    * as null.
    */
   private static String idName(View view) {
      try {
         return view.getResources().getResourceEntryName(view.getId());
      } catch (RuntimeException e) {
         return null;
      }
   }

   /** One line per visible text: the view's id name (if any) and its text (or hint). */
   private static void printTexts(View view) {
      if (view.getVisibility() != View.VISIBLE) {
         return;
      }
      if (view instanceof TextView) {
         TextView tv = (TextView) view;
         CharSequence text = tv.getText();
         if (text == null || text.length() == 0) {
            // An empty field shows its hint in parentheses: a hint Phone prints as (Phone).
            text = tv.getHint() == null ? "" : "(" + tv.getHint() + ")";
         }
         if (text.length() > 0) {
            String id = view.getId() == View.NO_ID ? null : idName(view);
            // Newlines become spaces so each view stays on one line.
            System.out.println((id == null ? "" : "[" + id + "] ") + text.toString().replace('\n', ' '));
         }
      }
      if (view instanceof ViewGroup) {
         ViewGroup group = (ViewGroup) view;
         for (int i = 0; i < group.getChildCount(); i++) {
            printTexts(group.getChildAt(i));
         }
      }
   }

   /** The screen, with a shown dialog drawn in its middle. */
   private static void savePng(View view, View dialog, File out) throws Exception {
      if (out.getParentFile() != null) {
         out.getParentFile().mkdirs();
      }
      Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1),
            Bitmap.Config.ARGB_8888);
      Canvas canvas = new Canvas(bitmap);
      view.draw(canvas);
      if (dialog != null) {
         // The screen is dimmed with translucent black, then the dialog is drawn centred over it.
         canvas.drawARGB(0x99, 0, 0, 0);
         canvas.translate((bitmap.getWidth() - dialog.getWidth()) / 2f, (bitmap.getHeight() - dialog.getHeight()) / 2f);
         dialog.draw(canvas);
      }
      try (FileOutputStream stream = new FileOutputStream(out)) {
         bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
      }
   }
}
