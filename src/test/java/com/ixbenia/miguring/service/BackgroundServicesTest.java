/*
 * Starts each background service the way the app does, mostly by pulling the intent a receiver or
 * helper started, and checks its effects against a local ToneServer. HeartbeatService must turn a
 * friend's order into a notification and a broadcast, and count minute ticks. AppwidgetService
 * must fill a placed widget. MiguBubbleService must broadcast tones, show, hide and drag its
 * floating bubble, and change the scene tone, and MiguRingNotificationService must hand out its
 * binder. Users are created on the server through LMNetworkService in each test, and settle,
 * broadcastSent, lastBroadcast and windows read the outcome from Robolectric's shadows.
 */
package com.ixbenia.miguring.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.Process;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.ixbenia.miguring.R;
import com.ixbenia.miguring.broadcastReceiver.BubbleWidgetProvider;
import com.ixbenia.miguring.broadcastReceiver.HeartbeatBroadcastReceiver;
import com.ixbenia.miguring.model.ColorRingModel;
import com.ixbenia.miguring.model.MessageQueryModel;
import com.ixbenia.miguring.net.LMNetworkService;
import com.ixbenia.miguring.util.MiguRingUtils;
import com.ixbenia.miguring.widget.BubbleFloatView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import server.ToneServer;

/**
 * The background services, each started with the intent the program builds for it,
 * against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundServicesTest {
   private static final String PHONE = "13800138000";
   private static final String FRIEND = "13800000003";
   private ToneServer server;
   private LMNetworkService net;
   private Application app;

   @Before
   public void setUp() throws Exception {
      app = RuntimeEnvironment.getApplication();
      server = new ToneServer("stubs/server/catalogue.txt");
      server.start(0);
      System.setProperty("http.proxyHost", "127.0.0.1");
      System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
      net = new LMNetworkService(app);
      // the bubble keeps its dialog in a static field
      MiguBubbleService.floatView = null;
   }

   @After
   public void tearDown() {
      // Stopped and cleared so the next test's new server gets its own port and no request goes to
      // this one.
      server.stop();
      System.clearProperty("http.proxyHost");
      System.clearProperty("http.proxyPort");
   }

   private void register(String nick, String phone) throws Exception {
      // Requests a code first so server.codeFor has one. Every user gets the same password, which
      // loginAs relies on.
      net.getValidateCode(phone, "1");
      assertEquals("1900000", net.regist(nick, "secret1", phone, server.codeFor(phone)).getString("status"));
   }

   private void loginAs(String phone) throws Exception {
      // Tests switch users by calling this again; later calls on net are made as the phone logged
      // in last.
      assertEquals("1920000", net.login(phone, "secret1", "1", "").getString("status"));
   }

   /** Runs the main looper (without moving the clock) while the services' threads talk to the server. */
   private static void settle(BooleanSupplier done) throws InterruptedException {
      // The limit is 10 seconds of wall-clock time. The Robolectric clock is not advanced, so only
      // tasks already due on the main looper run, never delayed ones such as the bubble's poll.
      long end = System.currentTimeMillis() + 10000;
      while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
         shadowOf(Looper.getMainLooper()).idle();
         // Sleeping yields to the services' own threads between idles. If done never holds, settle
         // returns after 10 seconds without failing, leaving the assertion that follows to decide.
         Thread.sleep(25);
      }
   }

   private boolean broadcastSent(String action) {
      // Covers every broadcast sent so far in the test, so a match from any point counts.
      for (Intent b : shadowOf(app).getBroadcastIntents()) {
         if (action.equals(b.getAction())) {
            return true;
         }
      }
      return false;
   }

   /** The start intent the heartbeat receiver builds for the service. */
   private Intent heartbeatIntent(String action) {
      // Runs the receiver directly and takes the service intent it started, so the service gets
      // exactly what the receiver builds.
      new HeartbeatBroadcastReceiver().onReceive(app, new Intent(action));
      Intent intent = shadowOf(app).getNextStartedService();
      // Resolving the intent proves it matches a service declared in the manifest, not just an
      // action string.
      assertNotNull(app.getPackageManager().resolveService(intent, 0));
      return intent;
   }

   // ---------------------------------------------------------------- HeartbeatService

   @Test
   public void heartbeatPostsTheFriendsOrderAsANotification() throws Exception {
      // Both users are registered before either logs in; the friend then gives a tone to the
      // phone.
      register("张三", FRIEND);
      register("小铃", PHONE);
      loginAs(FRIEND);
      net.giveTone("600907000001", "", "", "张三", "", "十年", "", "false", PHONE, "");
      // The phone's user logs in last, so the heartbeat runs as the receiver of the gift.
      loginAs(PHONE);

      Intent intent = heartbeatIntent(HeartbeatBroadcastReceiver.HEARTBEAT_ACTION_START_HEARTBEAT);
      assertEquals("heartbeatActionStartHeartbeat", intent.getAction());
      Robolectric.buildService(HeartbeatService.class, intent).create().startCommand(0, 1);
      final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
      // Waits until the service's background request has come back and posted the notification
      // under the order type's id.
      settle(() -> shadowOf(nm).getNotification(HeartbeatService.NOTIFICATION_TYPE_ORDER) != null);

      Notification n = shadowOf(nm).getNotification(HeartbeatService.NOTIFICATION_TYPE_ORDER);
      assertNotNull(n);
      // The ticker text is the sender's nickname followed by the tone name in the app's message
      // format.
      assertEquals("张三订购了《十年》", String.valueOf(n.tickerText));
      assertTrue(broadcastSent("android.intent.action.MAIN_TAB.MESSAGE"));
      // the service told the server the message arrived: the next heartbeat brings it no more
      settle(() -> unread() == 0);
      // Asserted again because settle returns silently at its time limit.
      assertEquals(0, unread());
   }

   /** The messages the next heartbeat (the service's own call) brings. */
   private int unread() {
      try {
         // Each call is itself a heartbeat for the logged-in phone; a missing otherMessage entry
         // counts as zero messages.
         MessageQueryModel m = net.heartbeat().getParcelable("otherMessage");
         return m == null ? 0 : m.getMessageQueryList().size();
      } catch (Exception e) {
         // BooleanSupplier cannot throw checked exceptions, so a failure becomes an AssertionError
         // that fails the test.
         throw new AssertionError(e);
      }
   }

   /** Between requests the service counts minute ticks: the request goes out once the interval has passed. */
   @Test
   public void minuteTicksStartTheNextHeartbeatAfterTheInterval() throws Exception {
      register("张三", FRIEND);
      register("小铃", PHONE);
      loginAs(FRIEND);
      net.giveTone("600907000003", "", "", "张三", "", "青花瓷", "", "false", PHONE, "");
      loginAs(PHONE);
      // Two minutes: one tick must not trigger a request, and the second must.
      HeartbeatService.INTERVAL_TIME = 120000;
      // Only created, not started; the tick broadcasts below reach the service without any start
      // command.
      Robolectric.buildService(HeartbeatService.class).create();
      final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

      app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
      // Always false, so this runs the full 10 seconds, giving any request that did go out time to
      // post its notification before the null check.
      settle(() -> false);
      assertNull(shadowOf(nm).getNotification(HeartbeatService.NOTIFICATION_TYPE_ORDER));

      // The second tick makes 2 minutes, equal to INTERVAL_TIME, and the heartbeat goes out.
      app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
      settle(() -> shadowOf(nm).getNotification(HeartbeatService.NOTIFICATION_TYPE_ORDER) != null);
      assertNotNull(shadowOf(nm).getNotification(HeartbeatService.NOTIFICATION_TYPE_ORDER));
   }

   @Test
   public void stopActionEndsTheHeartbeatProcess() {
      // Killed processes recorded by the shadow carry over between tests; clearing them makes the
      // wasKilled check below refer to this test.
      ShadowProcess.clearKilledProcesses();
      Intent intent = heartbeatIntent(HeartbeatBroadcastReceiver.HEARTBEAT_ACTION_STOP_HEAARTBEAT);
      ServiceController<HeartbeatService> c = Robolectric.buildService(HeartbeatService.class, intent).create().startCommand(0, 1);
      assertTrue(shadowOf(c.get()).isStoppedBySelf());
      // The stop action both stops the service and kills the app's own process.
      assertTrue(ShadowProcess.wasKilled(Process.myPid()));
   }

   // ---------------------------------------------------------------- AppwidgetService

   /** The widget host's part: an update by provider reaches each of its widgets (Robolectric's shadow only takes ids). */
   @Implements(AppWidgetManager.class)
   public static class ShadowWidgetHost extends ShadowAppWidgetManager {
      @Implementation
      protected void updateAppWidget(ComponentName provider, RemoteViews views) {
         // Delegates to the id-based update with every widget id registered for that provider, so
         // getViewFor in the widget test sees the views.
         updateAppWidget(getAppWidgetIds(provider), views);
      }
   }

   /** Placing the widget starts the query service; its result reaches the widget, which shows the playing tone. */
   @Test
   @Config(shadows = ShadowWidgetHost.class)
   public void widgetShowsThePlayingToneTheServiceFetched() throws Exception {
      register("小铃", PHONE);
      loginAs(PHONE);
      net.orderTone("600907000001", "GENERALTONE", "", "", "", "十年", "陈奕迅", true, 0, "0");
      // Creating the widget runs the provider's update, which starts the query service; the idle
      // below delivers it.
      int widgetId = shadowOf(AppWidgetManager.getInstance(app)).createWidget(BubbleWidgetProvider.class, R.layout.appwidget_layout);
      shadowOf(Looper.getMainLooper()).idle();
      Intent intent = shadowOf(app).getNextStartedService();
      assertEquals(AppwidgetService.ACTION_QUERY, intent.getAction());
      assertNotNull(app.getPackageManager().resolveService(intent, 0));

      // The service is started by hand with the intent the provider started.
      Robolectric.buildService(AppwidgetService.class, intent).create().startCommand(0, 1);
      // The service reports its result with this broadcast, which the provider receives and turns
      // into the widget update.
      settle(() -> broadcastSent(BubbleWidgetProvider.WIDGET_ACTION_SERVICE_RESULT));
      View widget = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widgetId);
      // The center text shows the tone ordered with the play flag set.
      assertEquals("十年", ((TextView) widget.findViewById(R.id.app_widget_centerInfo)).getText().toString());
   }

   // ---------------------------------------------------------------- MiguBubbleService

   /** The device's top task: the launcher (a home app) or another app. */
   private void onTop(boolean launcher) {
      // Registers a home activity so the service can tell the launcher package apart from other
      // apps.
      Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
      ResolveInfo ri = new ResolveInfo();
      ri.activityInfo = new ActivityInfo();
      ri.activityInfo.packageName = "com.example.launcher";
      ri.activityInfo.name = "com.example.launcher.Home";
      shadowOf(app.getPackageManager()).addResolveInfoForIntent(home, ri);
      ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
      task.topActivity = launcher ? new ComponentName("com.example.launcher", "com.example.launcher.Home")
            : new ComponentName("com.example.other", "com.example.other.Main");
      // Sets a single running task whose top activity is either that home activity or an unrelated
      // app; calling again replaces the task list.
      shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(task));
   }

   /** The bubble service started as the settings screen starts it (MiguRingUtils.startService with an action). */
   private ServiceController<MiguBubbleService> startBubble(String action) {
      // The helper turns the bare action into an intent the system can route; the resolve check
      // below confirms it names a declared service.
      MiguRingUtils.startService(app, new Intent(action));
      Intent intent = shadowOf(app).getNextStartedService();
      assertNotNull(app.getPackageManager().resolveService(intent, 0));
      // Started with startId 1; later intents to the same controller use higher ids.
      return Robolectric.buildService(MiguBubbleService.class, intent).create().startCommand(0, 1);
   }

   private Intent lastBroadcast(String action) {
      // Keeps the last match, so the newest broadcast of an action wins over earlier ones.
      Intent last = null;
      for (Intent b : shadowOf(app).getBroadcastIntents()) {
         if (action.equals(b.getAction())) {
            last = b;
         }
      }
      return last;
   }

   private List<View> windows() {
      // Returns the views currently added to the window manager, which is where the bubble
      // appears.
      return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
   }

   /** A logged-in user whose 十年 plays as scene tone for 30 minutes; 青花瓷 waits. */
   private void sceneUser() throws Exception {
      register("小铃", PHONE);
      loginAs(PHONE);
      // The first tone is ordered into the play list and the second outside it. The first is then
      // ordered again with a nonzero ninth argument, which makes it the timed scene tone.
      net.orderTone("600907000001", "GENERALTONE", "", "", "", "十年", "陈奕迅", true, 0, "0");
      net.orderTone("600907000003", "GENERALTONE", "", "", "", "青花瓷", "周杰伦", false, 0, "0");
      net.orderTone("600907000001", "GENERALTONE", "", "", "", "十年", "陈奕迅", true, 30, "0");
   }

   @Test
   public void bubbleRefreshTellsTheAppTheUsersTones() throws Exception {
      register("小铃", PHONE);
      loginAs(PHONE);
      net.orderTone("600907000001", "GENERALTONE", "", "", "", "十年", "陈奕迅", true, 0, "0");
      // Another app is on top, so the refresh only broadcasts and adds no window, as the final
      // check confirms.
      onTop(false);
      startBubble(MiguBubbleService.ACTION_BUBBLE_UPDATE_BY_NET);
      // The bubble reports the user's tones to the main screen with this action.
      settle(() -> lastBroadcast("android.intent.action.bubble_to_main") != null);

      Intent told = lastBroadcast("android.intent.action.bubble_to_main");
      // myring_type names what the broadcast carries, here the tone list.
      assertEquals("toneList", told.getStringExtra("myring_type"));
      ArrayList<ColorRingModel> tones = told.getParcelableArrayListExtra("resultList");
      assertEquals("十年", tones.get(0).getToneName());
      assertTrue(windows().isEmpty());
   }

   @Test
   public void sceneToneShowsTheBubbleOverTheLauncher() throws Exception {
      sceneUser();
      // The launcher on top together with a scene tone is the case that adds the bubble window.
      onTop(true);
      startBubble(MiguBubbleService.ACTION_BUBBLE_UPDATE_BY_NET);
      settle(() -> !windows().isEmpty());

      assertEquals(1, windows().size());
      assertTrue(windows().get(0) instanceof BubbleFloatView);
   }

   /** A dragged bubble moves as a small floating window over other apps. */
   @Test
   public void aDraggedBubbleStaysASmallFloatingWindow() throws Exception {
      sceneUser();
      onTop(true);
      startBubble(MiguBubbleService.ACTION_BUBBLE_UPDATE_BY_NET);
      settle(() -> !windows().isEmpty());
      View bubble = windows().get(0);
      // Touch down at (10, 10), four moves in 50-pixel steps to (210, 210), then release there: a
      // drag, not a tap.
      bubble.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
      for (int i = 1; i <= 4; i++) {
         bubble.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10 + 50 * i, 10 + 50 * i, 0));
      }
      bubble.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 210, 210, 0));

      WindowManager.LayoutParams params = (WindowManager.LayoutParams) bubble.getLayoutParams();
      // The window keeps its wrap-content size and the phone window type after the drag.
      assertEquals(WindowManager.LayoutParams.WRAP_CONTENT, params.width);
      assertEquals(WindowManager.LayoutParams.WRAP_CONTENT, params.height);
      assertEquals(WindowManager.LayoutParams.TYPE_PHONE, params.type);
   }

   /** The scene screen hands its tones over; the four-second poll shows the bubble on the launcher and drops it elsewhere. */
   @Test
   public void pollShowsTheBubbleOnlyWhileTheLauncherIsOnTop() throws Exception {
      sceneUser();
      onTop(true);
      Intent handOver = new Intent(MiguBubbleService.ACTION_BUBBLE_UPDATE_DATA);
      // The tones are handed over in the start intent, so the service shows them without a network
      // query.
      handOver.putExtra(MiguBubbleService.BUBBLE_BUNDLE_NAME, net.queryMyTones(false));
      MiguRingUtils.startService(app, handOver);
      Intent intent = shadowOf(app).getNextStartedService();
      Robolectric.buildService(MiguBubbleService.class, intent).create().startCommand(0, 1);
      shadowOf(Looper.getMainLooper()).idle();
      // Nothing is shown at once; the bubble waits for the poll.
      assertTrue(windows().isEmpty());

      // Moving the clock four seconds fires one poll, which finds the launcher on top and adds the
      // bubble.
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
      assertEquals(1, windows().size());
      onTop(false);
      // The next poll finds another app on top and removes the bubble.
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
      assertTrue(windows().isEmpty());
   }

   /** Bubble, dialog, an idle tone's row, a time: the chosen tone becomes the scene tone on the server. */
   @Test
   public void bubbleChangesTheSceneTone() throws Exception {
      sceneUser();
      onTop(true);
      ServiceController<MiguBubbleService> bubble = startBubble(MiguBubbleService.ACTION_BUBBLE_UPDATE_BY_NET);
      settle(() -> !windows().isEmpty());
      View tap = windows().get(0);
      // Down and up at the same point with no move is a tap, which opens the dialog the service
      // keeps in floatView.
      tap.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
      tap.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
      assertNotNull(MiguBubbleService.floatView);
      ListView idle = (ListView) MiguBubbleService.floatView.findViewById(R.id.appwidget_cl_list);
      // Row 0 of the idle list is the tone ordered outside the play list.
      View row = idle.getAdapter().getView(0, null, idle);
      assertEquals("青花瓷", ((TextView) row.findViewById(R.id.appwidget_list_item_c2_name)).getText().toString());
      // Clicking the row's background asks for the scene tone change by starting the service
      // again.
      row.findViewById(R.id.appwidget_list_item_bg_color).performClick();

      Intent change = shadowOf(app).getNextStartedService();
      assertEquals(MiguBubbleService.ACTION_BUBBLE_CHANGE_QJCL, change.getAction());
      // Delivers that intent to the running service with startId 2, so the same instance handles
      // it and shows its time dialog.
      bubble.withIntent(change).startCommand(0, 2);
      shadowOf(Looper.getMainLooper()).idle();
      ListView times = (ListView) bubble.get().timeShowView.findViewById(R.id.listViewDialog);
      // Picking the first entry of the time list sends the change to the server.
      times.getAdapter().getView(0, null, times).performClick();
      // Done once the bubble's report lists the chosen tone first.
      settle(() -> "青花瓷".equals(firstTold()));

      assertEquals("青花瓷", firstTold());
      ArrayList<ColorRingModel> onServer = net.queryMyTones(false).getParcelableArrayList("resultList");
      for (ColorRingModel tone : onServer) {
         // Afterwards only the chosen tone is in the play list on the server, and every other tone
         // is out of it.
         assertEquals("600907000003".equals(tone.getCrbtId()), tone.isInPlayList());
      }
   }

   private String firstTold() {
      Intent told = lastBroadcast("android.intent.action.bubble_to_main");
      // Null when no report was broadcast or it carried no tones, which keeps settle polling.
      ArrayList<ColorRingModel> tones = told == null ? null : told.<ColorRingModel>getParcelableArrayListExtra("resultList");
      return tones == null || tones.isEmpty() ? null : tones.get(0).getToneName();
   }

   @Test
   public void stopActionStopsTheBubble() {
      onTop(false);
      // The stop action makes the service stop itself during the start command.
      ServiceController<MiguBubbleService> bubble = startBubble(MiguBubbleService.ACTION_BUBBLE_STOP_SERVICE);
      assertTrue(shadowOf(bubble.get()).isStoppedBySelf());
   }

   // ---------------------------------------------------------------- MiguRingNotificationService

   @Test
   public void notificationServiceHandsOverItsBinder() {
      Intent intent = new Intent(app, MiguRingNotificationService.class);
      assertNotNull(app.getPackageManager().resolveService(intent, 0));
      // Builds, creates and binds the service through its controller, then asks onBind directly
      // for the binder handed to clients.
      MiguRingNotificationService service = Robolectric.buildService(MiguRingNotificationService.class, intent).create().bind().get();
      assertTrue(service.onBind(intent) instanceof NotificationServiceBinder);
   }
}
