/*
 * Exercises each broadcast receiver by sending it the broadcast it listens for and checking what
 * follows: stored tones, widget text, started services or activities, listener calls. Network
 * calls go through the HTTP proxy properties to a local ToneServer fed from a stub catalogue.
 * UserProfile is a singleton, so it is emptied before every test to keep tone lists and logins
 * from carrying over. Robolectric only records the services that receivers start, so tests take
 * the next started intent, run the service themselves with buildService, then wait with settle for
 * its result to land.
 */
package com.ixbenia.miguring.broadcastReceiver;

import static com.ixbenia.miguring.activity.ScreenSteps.loggedInOwning;
import static com.ixbenia.miguring.activity.ScreenSteps.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.DownloadManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.ixbenia.miguring.AppConfig;
import com.ixbenia.miguring.R;
import com.ixbenia.miguring.activity.MainTabActivity;
import com.ixbenia.miguring.db.LMSharedPreferences;
import com.ixbenia.miguring.model.UserModel;
import com.ixbenia.miguring.model.UserProfile;
import com.ixbenia.miguring.service.AppwidgetService;
import com.ixbenia.miguring.service.HeartbeatService;
import com.ixbenia.miguring.service.MiguBubbleService;
import com.ixbenia.miguring.util.MiguRingUtils;

import java.io.File;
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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.xmlpull.v1.XmlPullParser;

import server.ToneServer;

/**
 * The broadcast receivers: each gets the broadcast the program (or the system) sends it, through
 * the receivers the manifest declares, and the test checks what it then does.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {
   /**
    * Answers the app's HTTP requests from the stub catalogue; it is started on a free port in
    * setUp and stopped in tearDown.
    */
   private ToneServer server;
   private Application app;

   /**
    * Robolectric's AppWidgetManager leaves updateAppWidget(ComponentName, RemoteViews) to the framework,
    * which has no service here and drops it: the update goes to the widgets of that provider.
    */
   @Implements(AppWidgetManager.class)
   public static class ProviderWidgetManager extends ShadowAppWidgetManager {
      @Implementation
      protected void updateAppWidget(ComponentName provider, RemoteViews views) {
         // Looks up every widget id bound to this provider and applies the views to each through
         // the per-id overload, so a provider-wide update changes what getViewFor returns.
         updateAppWidget(getAppWidgetIds(provider), views);
      }
   }

   @Before
   public void setUp() throws Exception {
      app = RuntimeEnvironment.getApplication();
      server = new ToneServer("stubs/server/catalogue.txt");
      // Port 0 lets the server pick any free port; getPort then reads the one it got.
      server.start(0);
      // The standard Java proxy properties send every plain-HTTP request, whatever its host, to
      // the local server.
      System.setProperty("http.proxyHost", "127.0.0.1");
      System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
      // An empty user id and a fresh UserModel leave no user logged in until a test logs one in;
      // the three tone collections are cleared because the singleton keeps them between tests.
      AppConfig.userId = "";
      UserProfile.getInstance().setUserModel(new UserModel());
      UserProfile.getInstance().getCRBTDataMap().clear();
      UserProfile.getInstance().getCRBTusedList().clear();
      UserProfile.getInstance().getCRBTunusedList().clear();
   }

   @After
   public void tearDown() {
      server.stop();
      // Clearing the properties keeps later code from sending requests to a proxy that is no
      // longer listening.
      System.clearProperty("http.proxyHost");
      System.clearProperty("http.proxyPort");
      AppConfig.userId = "";
   }

   private void idle() {
      // Runs everything queued on the main looper, which is where broadcasts reach receivers.
      shadowOf(Looper.getMainLooper()).idle();
   }

   // ---- BubbleToMainTabReceiver ----

   /** The bubble service's query result goes to the app as "bubble_to_main"; the receiver stores the tones. */
   @Test
   public void bubbleResultIsStoredInTheUserProfile() throws Exception {
      // Sets up a login on the stub server with these two tone ids; by the assertions below, the
      // first ends up in use and the second unused.
      loggedInOwning(server, "600907000001", "600907000003");
      // The user is in the app, not on the launcher, so no bubble is shown.
      ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
      top.topActivity = new ComponentName(app, MainTabActivity.class);
      shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(top));
      Intent byNet = new Intent(MiguBubbleService.ACTION_BUBBLE_UPDATE_BY_NET);
      // Started by hand with the by-net action, as Robolectric only records started services;
      // flags 0 and start id 1.
      Robolectric.buildService(MiguBubbleService.class, byNet).create().startCommand(0, 1);
      // The tone lists fill only after the result has come back and the receiver has run, so the
      // assertions wait for the used list.
      settle(() -> !UserProfile.getInstance().getCRBTusedList().isEmpty());

      UserProfile profile = UserProfile.getInstance();
      assertEquals("[600907000001]", profile.getCRBTusedList().toString());
      assertEquals("[600907000003]", profile.getCRBTunusedList().toString());
      // The tone name comes from the stub catalogue entry for 600907000001.
      assertEquals("十年", profile.getCRBTDataMap().get("600907000001").getToneName());
      // The receiver also records the ring type as toneList.
      assertEquals("toneList", profile.getUserModel().getMyringType());
   }

   // ---- BubbleWidgetProvider ----

   private static String centerInfo(ShadowAppWidgetManager widgets, int id) {
      // Reads the center text as the RemoteViews were last applied to that widget id.
      return ((TextView) widgets.getViewFor(id).findViewById(R.id.app_widget_centerInfo)).getText().toString();
   }

   /** The manifest's provider info for the widget names the layout the provider fills. */
   @Test
   public void widgetInfoNamesTheWidgetLayout() throws Exception {
      // GET_META_DATA is needed for metaData to be filled in at all.
      ActivityInfo receiver = app.getPackageManager().getReceiverInfo(
            new ComponentName(app, BubbleWidgetProvider.class), PackageManager.GET_META_DATA);
      // The provider meta-data entry holds the resource id of the widget's XML description.
      XmlResourceParser xml = app.getResources().getXml(receiver.metaData.getInt(AppWidgetManager.META_DATA_APPWIDGET_PROVIDER));
      // Skips START_DOCUMENT and anything else up to the first element, the root tag.
      while (xml.next() != XmlPullParser.START_TAG) {
      }
      assertEquals("appwidget-provider", xml.getName());
      // Reads initialLayout in the android namespace as a resource id; the default 0 would fail
      // the comparison if the attribute were missing.
      assertEquals(R.layout.appwidget_layout,
            xml.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "initialLayout", 0));
   }

   /** Runs the AppwidgetService query the provider asked for, until the widget shows the given text. */
   private void runWidgetQuery(final ShadowAppWidgetManager widgets, final int id, final String shown) throws Exception {
      // The provider must have asked for exactly this service; taking the next started intent also
      // removes it from the queue, so a second call sees the next request.
      Intent query = shadowOf(app).getNextStartedService();
      assertEquals(AppwidgetService.class.getName(), query.getComponent().getClassName());
      assertEquals(AppwidgetService.ACTION_QUERY, query.getAction());
      // Runs the requested service with the provider's own intent, flags 0 and start id 1.
      Robolectric.buildService(AppwidgetService.class, query).create().startCommand(0, 1);
      // Waits until the widget's center text equals the expected one.
      settle(() -> shown.equals(centerInfo(widgets, id)));
   }

   /** A new widget shows "loading", asks AppwidgetService for the tones, and then shows the playing tone. */
   @Test
   @Config(shadows = ProviderWidgetManager.class)
   public void widgetUpdateShowsThePlayingTone() throws Exception {
      loggedInOwning(server, "600907000001", "600907000003");
      ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
      // createWidget binds a new id and calls the provider's onUpdate at once, which sets the
      // loading text before anything is idled.
      int id = widgets.createWidget(BubbleWidgetProvider.class, R.layout.appwidget_layout);
      assertEquals(app.getString(R.string.tip_loading_data), centerInfo(widgets, id));

      idle(); // FIRST_LOADING, sent by onUpdate, reaches the provider
      runWidgetQuery(widgets, id, "十年");
      assertEquals("十年", centerInfo(widgets, id));
      // The provider stores its widget state under appwidget_state; -1 as the default means the
      // key must have been written, and here it holds 2.
      assertEquals(2, new LMSharedPreferences(app).getInt("appwidget_state", -1));
   }

   /** A click on the widget queries again and opens the tone panel over the launcher. */
   @Test
   @Config(shadows = ProviderWidgetManager.class)
   public void widgetClickOpensTheTonePanel() throws Exception {
      loggedInOwning(server, "600907000001", "600907000003");
      ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
      int id = widgets.createWidget(BubbleWidgetProvider.class, R.layout.appwidget_layout);
      idle();
      // Brings the widget to the loaded state first, so the click starts from a shown tone.
      runWidgetQuery(widgets, id, "十年");

      // Cleared so the assertion below proves the click built a new panel rather than reading an
      // old one.
      BubbleWidgetProvider.floatView = null;
      // The click goes back to the provider, which resets the text to loading and asks for another
      // query.
      widgets.getViewFor(id).findViewById(R.id.appwidget_relativelayout).performClick();
      idle();
      assertEquals(app.getString(R.string.tip_loading_data), centerInfo(widgets, id));
      runWidgetQuery(widgets, id, "十年");
      // The panel shows the same tone name as the widget after the second query.
      TextView toneName = (TextView) BubbleWidgetProvider.floatView.findViewById(R.id.appwidget_layout_tone_main_info);
      assertEquals("十年", toneName.getText().toString());
   }

   /**
    * With the empty user id from setUp, the provider shows the login failure text and asks no
    * service for tones.
    */
   @Test
   @Config(shadows = ProviderWidgetManager.class)
   public void widgetWithoutLoginSaysLoginFailed() {
      ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
      int id = widgets.createWidget(BubbleWidgetProvider.class, R.layout.appwidget_layout);
      idle();
      assertEquals(app.getString(R.string.widget_login_failure), centerInfo(widgets, id));
      assertNull(shadowOf(app).getNextStartedService());
   }

   // ---- DownloadReceiver ----

   private long downloadApk(String packageName) {
      // Reports external storage as mounted before the download is enqueued.
      ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
      MiguRingUtils.downloadApk(app, "http://127.0.0.1/apk/MiguRing.apk");
      DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
      // An empty Query lists every download; this test enqueued just one, so the first row is it.
      Cursor enqueued = dm.query(new DownloadManager.Query());
      enqueued.moveToFirst();
      long downloadId = enqueued.getLong(enqueued.getColumnIndex(DownloadManager.COLUMN_ID));
      // The path the test expects the APK at: MiguRing.apk in the public Downloads directory.
      File apk = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "MiguRing.apk");
      PackageInfo info = new PackageInfo();
      info.packageName = packageName;
      info.applicationInfo = new ApplicationInfo();
      info.applicationInfo.packageName = packageName;
      // Makes the package manager report the given package for that file, which is what the
      // receiver compares with the app's own package.
      shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk.getPath(), info);
      return downloadId;
   }

   /** The app's own update APK, once downloaded, is handed to the installer. */
   @Test
   public void completedDownloadOfTheAppOpensTheInstaller() {
      long downloadId = downloadApk(app.getPackageName());
      // The completion broadcast carries the id read back from the DownloadManager.
      app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
            .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, downloadId));
      idle();

      Intent install = shadowOf(app).getNextStartedActivity();
      assertEquals(Intent.ACTION_VIEW, install.getAction());
      assertEquals("application/vnd.android.package-archive", install.getType());
      // The data string is the failure message, so a wrong path shows in full.
      assertTrue(install.getData().toString(), install.getData().getPath().endsWith("/MiguRing.apk"));
   }

   @Test
   public void completedDownloadOfAnotherPackageIsLeftAlone() {
      // Same download, but the archive names another package, so no installer is started.
      long downloadId = downloadApk("com.example.other");
      app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
            .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, downloadId));
      idle();
      assertNull(shadowOf(app).getNextStartedActivity());
   }

   @Test
   public void downloadNotificationClickOpensTheDownloadsList() {
      // Only the action is sent; the receiver answers by opening the system downloads list.
      app.sendBroadcast(new Intent(DownloadManager.ACTION_NOTIFICATION_CLICKED));
      idle();
      assertEquals(DownloadManager.ACTION_VIEW_DOWNLOADS, shadowOf(app).getNextStartedActivity().getAction());
   }

   // ---- HeartbeatBroadcastReceiver ----

   @Test
   public void bootStartsTheHeartbeat() {
      // With no settings stored, boot starts HeartbeatService with the start action.
      app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
      idle();
      Intent started = shadowOf(app).getNextStartedService();
      assertEquals(HeartbeatService.class.getName(), started.getComponent().getClassName());
      assertEquals(HeartbeatBroadcastReceiver.HEARTBEAT_ACTION_START_HEARTBEAT, started.getAction());
   }

   /** With both notification switches off in the settings screen, boot leaves the heartbeat off. */
   @Test
   public void bootWithBothNotificationsOffStartsNothing() {
      // Both switches must be off; the previous test shows boot starts the heartbeat when none is
      // stored.
      LMSharedPreferences prefs = new LMSharedPreferences(app);
      prefs.saveBooleanSettings(LMSharedPreferences.SETTING_FRIEND_BELL_NOTIFICATION, false);
      prefs.saveBooleanSettings(LMSharedPreferences.SETTING_TOPIC_NOTIFICATION, false);
      app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
      idle();
      assertNull(shadowOf(app).getNextStartedService());
   }

   // ---- ScanExtralMediaReceiver / ScanMediaListner ----

   /** The media scanner's start and end broadcasts reach the listener with the scanned path. */
   @Test
   public void mediaScanStartAndEndReachTheListener() {
      final List<String> heard = new ArrayList<String>();
      // Registered at run time with its own filter rather than through the manifest.
      ScanExtralMediaReceiver receiver = new ScanExtralMediaReceiver();
      receiver.setListener(new ScanMediaListner() {
         @Override
         public void scanMediaStart(String path) {
            heard.add("start " + path);
         }

         @Override
         public void scanMediaEnd(String path) {
            heard.add("end " + path);
         }
      });
      IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_STARTED);
      filter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
      // An intent filter with no data scheme matches only intents without data; the scanner
      // intents carry a file URI, so the scheme must be added for them to match.
      filter.addDataScheme("file");
      app.registerReceiver(receiver, filter);

      Uri sdcard = Uri.parse("file:///sdcard");
      // Sent in this order, and the list shows the same order, with the path taken from the URI:
      // /sdcard.
      app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_STARTED, sdcard));
      app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_FINISHED, sdcard));
      idle();
      assertEquals("[start /sdcard, end /sdcard]", heard.toString());
   }
}
