/*
 * Checks the settings-side screens against a local ToneServer, reached through the HTTP proxy
 * properties that setUp sets. Covered are cache size and cleaning, the update check, stored
 * switches, the bubble service, version labels, feedback, the web view's share dialog and the exit
 * dialog. Each test builds one activity, acts through ScreenSteps.click and type, whose click
 * settles after each tap, and then checks toasts, stored settings, dialogs or the next started
 * intent.
 */
package com.ixbenia.miguring.activity;

import static com.ixbenia.miguring.activity.ScreenSteps.click;
import static com.ixbenia.miguring.activity.ScreenSteps.settle;
import static com.ixbenia.miguring.activity.ScreenSteps.texts;
import static com.ixbenia.miguring.activity.ScreenSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixbenia.miguring.Constants;
import com.ixbenia.miguring.R;
import com.ixbenia.miguring.bitmap.util.ImageCache;
import com.ixbenia.miguring.db.LMSharedPreferences;
import com.ixbenia.miguring.service.MiguBubbleService;
import com.ixbenia.miguring.storage.SettingsStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import server.ToneServer;

/**
 * Settings, about, help, feedback, the web view's share buttons and the exit dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {
	private ToneServer server;

	@Before
	public void setUp() throws Exception {
		server = new ToneServer("stubs/server/catalogue.txt");
		server.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
	}

	@After
	public void tearDown() throws Exception {
		// Lets the screens' last tasks end before the next test.
		ScreenSteps.settle();
		server.stop();
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	/** An image cached two days ago is counted, then cleaned. */
	@Test
	public void cacheSizeThenClean() throws Exception {
		File dir = ImageCache.getDiskCacheDir(RuntimeEnvironment.getApplication(), "img");
		dir.mkdirs();
		File old = new File(dir, "old.jpg");
		try (FileOutputStream out = new FileOutputStream(old)) {
			// 1572864 bytes is 1.5 × 1048576, which is why the size label reads 1.5M.
			out.write(new byte[1572864]);
		}
		// Only the final factor is long, so 2 * 24 * 3600 is computed as an int and the product,
		// 172,800,000 ms, as a long.
		old.setLastModified(System.currentTimeMillis() - 2 * 24 * 3600 * 1000L);
		Activity a = Robolectric.buildActivity(ApplicationSettingActivity.class).setup().get();
		settle();
		TextView size = (TextView) a.findViewById(R.id.tvSettingCleanCacheSize);
		assertEquals("1.5M", size.getText().toString());
		click(a, R.id.settingItemCleanCache);
		assertEquals(a.getString(R.string.clear_cache_succ), ShadowToast.getTextOfLatestToast());
		assertFalse(old.exists());
		// The same label is refreshed after cleaning, so the old file's size no longer counts.
		assertEquals("0.0M", size.getText().toString());
	}

	@Test
	public void checkForUpdate() throws Exception {
		Activity a = Robolectric.buildActivity(ApplicationSettingActivity.class).setup().get();
		click(a, R.id.settingItemCheckUpdate);
		assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void friendNotificationIsStored() throws Exception {
		Activity a = Robolectric.buildActivity(ApplicationSettingActivity.class).setup().get();
		click(a, R.id.settingFriendItemNotification);
		// The default passed is true, so reading false proves the click stored the switch off.
		assertFalse(new LMSharedPreferences(a).getBooleanSettings("FRIEND_BELL_HEARTBEAT_IS_RUN", true));
	}

	@Test
	public void bubbleTurnsTheServiceOnAndOff() throws Exception {
		Activity a = Robolectric.buildActivity(SetNotificationActivity.class).setup().get();
		// each row says what it turns on or cleans (the phone helper's row shows to a logged-in user)
		assertEquals("消息提醒\n", texts(a.findViewById(R.id.setnotify_newest_tone_top)));
		assertEquals("桌面气泡\n", texts(a.findViewById(R.id.setnotify_bubble_activity)));
		// The phone helper row is checked through its second child's text rather than through
		// texts.
		assertEquals("来电助手", ((TextView) ((ViewGroup) a.findViewById(R.id.setnotify_phoneHelper_activity)).getChildAt(1)).getText().toString());
		assertEquals("清理缓存\n", texts(a.findViewById(R.id.setnotify_clean_cache)));
		click(a, R.id.setnotify_bubble_activity);
		// Each read passes the opposite of the expected value as default, so a key that was never
		// written fails the check; the second click, which turns the bubble back on, also starts
		// MiguBubbleService.
		assertFalse(new SettingsStore(a).getBoolean("bubble_floatview_show", true));
		click(a, R.id.setnotify_bubble_activity);
		assertTrue(new SettingsStore(a).getBoolean("bubble_floatview_show", false));
		Intent started = shadowOf(a).getNextStartedService();
		assertEquals(MiguBubbleService.class.getName(), started.getComponent().getClassName());
	}

	@Test
	public void aboutAndHelpShowTheVersion() throws Exception {
		Activity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
		assertEquals("当前版本：1.0.1", ((TextView) about.findViewById(R.id.about_us_versionTv)).getText().toString());
		Activity help = Robolectric.buildActivity(UseHelpActivity.class).setup().get();
		// The help screen shows the part of CLIENT_VERSION after its last hyphen; with no hyphen
		// lastIndexOf gives -1 and substring(0) keeps the whole string.
		String helpVersion = Constants.CLIENT_VERSION.substring(Constants.CLIENT_VERSION.lastIndexOf("-") + 1);
		assertEquals("当前版本：" + helpVersion, ((TextView) help.findViewById(R.id.about_us_versionTv)).getText().toString());
	}

	@Test
	public void feedbackReachesTheServer() throws Exception {
		Activity a = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
		type(a, R.id.feedback_editText, "希望多些新歌");
		click(a, R.id.feedback_subBtn);
		assertEquals("感谢您的宝贵意见", ShadowToast.getTextOfLatestToast());
		// A successful submission also closes the feedback screen.
		assertTrue(a.isFinishing());
	}

	@Test
	public void webViewShareButtons() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class);
		intent.putExtra(WebViewActivity.INTENT_KEY_TITLE_TYPE, WebViewActivity.WEBVIEW_TITLE_TYPE_OPTION_MENU);
		intent.putExtra(WebViewActivity.INTENT_KEY_TITLE_TEXT, "夏日专题");
		intent.putExtra("activityUrl", "http://api.example/activity/summer");
		Activity a = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
		// The option-menu title type gives the page an option button, which opens a share dialog
		// titled with the title text in quotes.
		click(a, R.id.btnActivityTitleOption);
		Dialog share = ShadowDialog.getLatestDialog();
		assertTrue(share.isShowing());
		assertEquals("分享\"夏日专题\"", ((TextView) share.findViewById(R.id.tvTitle)).getText().toString());
		// WeChat is not installed (stand-in): the share goes nowhere and the page stays.
		share.findViewById(R.id.btnShareWXFriend).performClick();
		settle();
		assertFalse(a.isFinishing());
	}

	/** Back on the more tab asks; confirming exits through ExitActivity. */
	@Test
	public void exitThroughTheDialog() throws Exception {
		Activity group = Robolectric.buildActivity(MoreInfoActivityGroup.class).setup().get();
		// Back on the group asks before leaving; the positive button then starts ExitActivity and
		// finishes the group.
		group.onBackPressed();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals(ExitActivity.class.getName(), shadowOf(group).getNextStartedActivity().getComponent().getClassName());
		assertTrue(group.isFinishing());
	}
}
