/*
 * Drives MainTabActivity under Robolectric, with the app's plain-HTTP traffic routed through a
 * local ToneServer that serves the catalogue stub. Each test starts the server on port 0, reads
 * back the port it got for the proxy properties, logs the user out and builds the activity. It
 * then idles the main looper so that work posted during start-up has run before any assertion.
 * tearDown stops the server and clears both proxy properties so they don't leak into later test
 * classes.
 */
package com.ixbenia.miguring.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TabHost;

import com.ixbenia.miguring.model.UserProfile;
import com.ixbenia.miguring.service.CoverIntentService;
import com.ixbenia.miguring.service.MediaService;
import com.ixbenia.miguring.token.TokenService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import server.ToneServer;

/**
 * The start: MainTabActivity with its five tab groups, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MainTabActivityTest {
	private ToneServer server;
	private MainTabActivity activity;

	@Before
	public void setUp() throws Exception {
		server = new ToneServer("stubs/server/catalogue.txt");
		server.start(0);
		// With http.proxyHost and http.proxyPort set, Java's HTTP stack sends the app's requests
		// to the local server instead of their real hosts.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		// Logging out before the activity is built makes start-up take the not-logged-in path,
		// which the service test needs for the token login to be started.
		UserProfile.getInstance().logOut();
		activity = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@After
	public void tearDown() {
		server.stop();
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	@Test
	public void tabsShowAndAClickOpensTheTabsFirstScreen() {
		TabHost tabHost = activity.getTabHost();
		assertEquals(5, tabHost.getTabWidget().getChildCount());
		// 我的铃声 is selected at the start
		assertEquals(2, tabHost.getCurrentTab());
		assertTrue(activity.getCurrentActivity() instanceof MyRingActivityGroup);

		// Clicking the fifth child of the tab widget selects tab index 4; the idle lets the tab
		// change and the group's first activity start.
		tabHost.getTabWidget().getChildAt(4).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(4, tabHost.getCurrentTab());
		MoreInfoActivityGroup group = (MoreInfoActivityGroup) activity.getCurrentActivity();
		assertTrue(group.getLocalActivityManager().getActivity("MoreInfoMainActivity") instanceof MoreInfoMainActivity);

		// Back on the tab screen shows a dialog instead of finishing straight away; only the fact
		// that a dialog is showing is checked.
		activity.onBackPressed();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
	}

	@Test
	public void mainTabBroadcastSwitchesTheTab() {
		// The gotoActivity extra is the tab index to select, so 0 lands on the first tab; the idle
		// delivers the broadcast to the activity's receiver.
		activity.sendBroadcast(new Intent("android.intent.action.MAIN_TAB").putExtra("gotoActivity", 0));
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(0, activity.getTabHost().getCurrentTab());
		assertTrue(activity.getCurrentActivity() instanceof HotRecomActivityGroup);
	}

	/**
	 * The start sets going the cover, the media scan and, with nobody logged in, the token login, and opens the
	 * cover; the login screen then stops the token login.
	 */
	@Test
	public void startStartsTheThreeServicesAndOpensTheCoverOverTheTabs() {
		Application app = RuntimeEnvironment.getApplication();
		List<String> started = new ArrayList<String>();
		// Drains every service start the shadow application recorded, in order, and resolves each
		// intent to its service class name so the comparison doesn't depend on how the intent was
		// built.
		for (Intent service; (service = shadowOf(app).getNextStartedService()) != null;) {
			started.add(app.getPackageManager().resolveService(service, 0).serviceInfo.name);
		}
		assertEquals(Arrays.asList(CoverIntentService.class.getName(), MediaService.class.getName(),
				TokenService.class.getName()), started);

		ShadowActivity.IntentForResult cover = shadowOf((Activity) activity).getNextStartedActivityForResult();
		assertEquals(CoverActivity.class.getName(), cover.intent.getComponent().getClassName());
		assertEquals(CoverActivity.COVER_ACTIVITY_REQUEST_CODE, cover.requestCode);
		// The default of true makes this fail if the extra is absent, so the cover must be asked
		// explicitly not to slide out.
		assertFalse(cover.intent.getBooleanExtra(CoverActivity.NEED_SLIDING_OUT, true));

		// the login screen stops the token login that the start set going
		Robolectric.buildActivity(NewUserLoginActivity.class).setup();
		Intent stopped = shadowOf(app).getNextStoppedService();
		assertEquals(TokenService.class.getName(), app.getPackageManager().resolveService(stopped, 0).serviceInfo.name);
	}
}
