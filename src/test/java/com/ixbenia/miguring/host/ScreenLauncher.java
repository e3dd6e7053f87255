package com.ixbenia.miguring.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import server.ToneServer;

/**
 * The start command's launcher, not a test (its name keeps it out of the default test run): it does the
 * host's part only. It starts the server stand-in (stubs/server/ToneServer) and points the app's HTTP at it,
 * builds one screen with its intent, lets its looper and background tasks run, prints the visible texts of the
 * view tree and saves a PNG of it. System properties:
 * screen (activity class, default MainTabActivity), extras (k=v,k=v string extras; k:int=v, k:long=v and
 * k:boolean=v for other types), wait (ms to let tasks run, default 3000), click (a view id name or a text to
 * click, then wait again), back (true: press back, which may show a dialog), out (PNG, default
 * target/screen.png), contacts (the phone's contacts, name:number:sortKey;...).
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
      server.start(0);
      System.setProperty("http.proxyHost", "127.0.0.1");
      System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
      // The host plays any data source it is given: 30 s of sound, prepared at once.
      ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 0));

      String contacts = System.getProperty("contacts", "");
      if (!contacts.isEmpty()) {
         // The phone's contacts, as the host keeps them: name:number:sortKey;...
         HostContacts.install();
         for (String c : contacts.split(";")) {
            String[] f = c.split(":");
            HostContacts.add(RuntimeEnvironment.getApplication().getContentResolver(), f[0], f[1], f[2]);
         }
      }
      Class<? extends Activity> cls = Class.forName(screen).asSubclass(Activity.class);
      Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
      putExtras(intent, System.getProperty("extras", ""));
      Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
      settle(wait);

      String click = System.getProperty("click");
      if (click != null && !click.isEmpty()) {
         View target = find(activity.getWindow().getDecorView(), click);
         if (target == null) {
            System.out.println("== no view '" + click + "' to click");
         } else {
            // A text or icon inside a clickable row: the row takes the click.
            while (!target.isClickable() && target.getParent() instanceof View) {
               target = (View) target.getParent();
            }
            System.out.println("== click " + click);
            target.performClick();
            settle(wait);
         }
      }
      if (Boolean.getBoolean("back")) {
         System.out.println("== back");
         activity.onBackPressed();
         settle(wait);
      }

      System.out.println("== screen " + cls.getName() + (activity.isFinishing() ? " (finishing)" : ""));
      View decor = activity.getWindow().getDecorView();
      printTexts(decor);
      Dialog dialog = ShadowDialog.getLatestDialog();
      View dialogDecor = null;
      if (dialog != null && dialog.isShowing()) {
         System.out.println("== dialog");
         dialogDecor = dialog.getWindow().getDecorView();
         printTexts(dialogDecor);
      }
      File out = new File(System.getProperty("out", "target/screen.png"));
      savePng(decor, dialogDecor, out);
      System.out.println("== picture " + out.getAbsolutePath());
      server.stop();
   }

   private static void putExtras(Intent intent, String extras) {
      for (String pair : extras.split(",")) {
         int eq = pair.indexOf('=');
         if (eq < 0) {
            continue;
         }
         String key = pair.substring(0, eq).trim();
         String value = pair.substring(eq + 1).trim();
         if (key.endsWith(":int")) {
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

   /** Runs the main looper (delayed messages too) while background threads work, for about ms. */
   private static void settle(long ms) throws InterruptedException {
      long end = System.currentTimeMillis() + ms;
      do {
         try {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
         } catch (RuntimeException e) {
            // The screen's own failure: show it and go on showing what is there.
            e.printStackTrace(System.out);
         }
         Thread.sleep(100);
      } while (System.currentTimeMillis() < end);
   }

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
            text = tv.getHint() == null ? "" : "(" + tv.getHint() + ")";
         }
         if (text.length() > 0) {
            String id = view.getId() == View.NO_ID ? null : idName(view);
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
         canvas.drawARGB(0x99, 0, 0, 0);
         canvas.translate((bitmap.getWidth() - dialog.getWidth()) / 2f, (bitmap.getHeight() - dialog.getHeight()) / 2f);
         dialog.draw(canvas);
      }
      try (FileOutputStream stream = new FileOutputStream(out)) {
         bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
      }
   }
}
