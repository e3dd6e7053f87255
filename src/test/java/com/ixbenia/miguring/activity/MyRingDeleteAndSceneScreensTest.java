/*
 * Runs the my-ring tab's delete and scene flows end to end under Robolectric, with HTTP requests
 * proxied to a local ToneServer. Robolectric records started activities but doesn't launch them,
 * so each screen is built by hand from the intent its predecessor started, and a result is handed
 * back to the group with receiveResult. ScreenSteps supplies the login with owned tones
 * (loggedInOwning), the condition-based wait after background loading (settle) and the visible
 * text of a view tree (texts). Each test checks the screen and then the server's own state through
 * ToneServerClient or LMNetworkService.
 */
package com.ixbenia.miguring.activity;

import static com.ixbenia.miguring.activity.ScreenSteps.loggedInOwning;
import static com.ixbenia.miguring.activity.ScreenSteps.settle;
import static com.ixbenia.miguring.activity.ScreenSteps.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.ixbenia.miguring.AppConfig;
import com.ixbenia.miguring.R;
import com.ixbenia.miguring.model.ColorRingModel;
import com.ixbenia.miguring.model.ModelManager;
import com.ixbenia.miguring.model.UserProfile;
import com.ixbenia.miguring.net.LMNetworkService;
import com.ixbenia.miguring.network.ToneServerClient;
import com.ixbenia.miguring.util.ActivityManager;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import server.ToneServer;

/**
 * The my-ring tab's delete and scene-mode jobs against the server stand-in, through the screens
 * as the program opens them.
 */
@RunWith(RobolectricTestRunner.class)
public class MyRingDeleteAndSceneScreensTest {
	private static final String PHONE = ScreenSteps.PHONE;
	private ToneServer server;

	@Before
	public void setUp() throws Exception {
		server = new ToneServer("stubs/server/catalogue.txt");
		server.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		AppConfig.userId = "";
	}

	@After
	public void tearDown() {
		server.stop();
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		// the next test class starts logged out, with no tones held
		ModelManager.getInstance();
		ModelManager.reset();
		UserProfile.getInstance().logOut();
	}

	@Test
	public void toneDeletedFromItsDetailScreenLeavesTheList() throws Exception {
		loggedInOwning(server, "600907000001", "600907000003");
		MyRingActivityGroup group = Robolectric.buildActivity(MyRingActivityGroup.class).setup().get();
		((AlertToneListActivity) group.getLocalActivityManager().getCurrentActivity()).getOptionButton().performClick();
		// Pressing the alert-tone screen's option button switches the group to MyRingMainActivity,
		// which is then looked up with its class name as the local activity id.
		final MyRingMainActivity main = (MyRingMainActivity) group.getLocalActivityManager()
				.getActivity(MyRingMainActivity.class.getName());
		settle(() -> texts(main.getWindow().getDecorView()).contains("青花瓷"));

		// 青花瓷 waits in the unused group: header 0, 十年, header 1, 青花瓷.
		main.ringListView.performItemClick(null, 3, 0);
		// The list click makes the group start the detail screen for a result; the same recorded
		// intent builds ToneDetailActivity and later matches the result in receiveResult.
		Intent toDetail = shadowOf(group).getNextStartedActivityForResult().intent;
		final ToneDetailActivity detail = Robolectric.buildActivity(ToneDetailActivity.class, toDetail).setup().get();
		settle(() -> texts(detail.getWindow().getDecorView()).contains("青花瓷"));
		// The click goes to the inner bgView of the delete control, and the confirmation dialog's
		// positive button sends the delete; the test then waits until the detail screen is
		// finishing.
		detail.findViewById(R.id.layoutOperateDelete).findViewById(R.id.bgView).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle(detail::isFinishing);

		// Without handing the detail's result code and intent back to the group, the list on
		// MyRingMainActivity would not learn of the deletion.
		shadowOf(group).receiveResult(toDetail, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
		String shown = texts(main.getWindow().getDecorView());
		assertFalse(shown, shown.contains("青花瓷"));
		assertTrue(shown, shown.contains("十年"));
		// Only 600907000001 (十年) should remain at the server, so the screen and the stored tones
		// agree.
		ArrayList<ColorRingModel> left = new ToneServerClient().showMyTones(false).getParcelableArrayList("resultList");
		assertEquals(1, left.size());
		assertEquals("600907000001", left.get(0).getRingId());
	}

	/** The only tone deleted elsewhere: a refresh empties the list, and it stays empty when the screen shows again. */
	@Test
	public void refreshAfterTheLastToneIsGoneKeepsTheListEmpty() throws Exception {
		loggedInOwning(server, "600907000001");
		MyRingActivityGroup group = Robolectric.buildActivity(MyRingActivityGroup.class).setup().get();
		((AlertToneListActivity) group.getLocalActivityManager().getCurrentActivity()).getOptionButton().performClick();
		final MyRingMainActivity main = (MyRingMainActivity) group.getLocalActivityManager()
				.getActivity(MyRingMainActivity.class.getName());
		settle(() -> texts(main.getWindow().getDecorView()).contains("十年"));

		// Deleting straight at the server leaves the list on screen stale until the refresh button
		// reloads it.
		ToneServerClient.deleteTones("600907000001", "十年");
		main.findViewById(R.id.myring_header_refresh_btn).performClick();
		settle(() -> !texts(main.getWindow().getDecorView()).contains("十年"));
		// The pause and resume cycle must not bring the deleted tone back into the emptied list.
		main.onPause();
		main.onResume();
		String shown = texts(main.getWindow().getDecorView());
		assertFalse(shown, shown.contains("十年"));
	}

	@Test
	public void sceneToneChosenForAnHourIsSetAtTheServer() throws Exception {
		LMNetworkService service = new LMNetworkService(RuntimeEnvironment.getApplication());
		// A fresh user is registered with the code the server issued for PHONE (read through
		// codeFor), then logged in before the VIP type is set on the logged-in profile.
		service.getValidateCode(PHONE, "1");
		service.regist("小铃", "secret1", PHONE, server.codeFor(PHONE));
		assertEquals("1920000", service.login(PHONE, "secret1", "1", "").getString("status"));
		// a paid VIP member (the billing is the test's part); the scene introduction sends members on
		UserProfile.getInstance().getUserModel().setMusicVipType("VIP");
		Intent intro = new Intent(RuntimeEnvironment.getApplication(), ExtraFunctionIntroduceActivity.class);
		intro.putExtra(ExtraFunctionIntroduceActivity.BUNDLE_KEY_INTRODUCE_TYPE, ExtraFunctionIntroduceActivity.INTRODUCE_TYPE_SCENE_CRBT);
		Activity introduce = Robolectric.buildActivity(ExtraFunctionIntroduceActivity.class, intro).setup().get();
		// With a VIP type set, the scene introduction finishes at once and starts the scene
		// screen, whose intent is taken from its shadow.
		assertTrue(introduce.isFinishing());
		Intent next = shadowOf(introduce).getNextStartedActivity();
		final ScenceSetActivity scene = Robolectric.buildActivity(ScenceSetActivity.class, next).setup().get();
		settle(() -> texts(scene.getWindow().getDecorView()).contains("稻香"));

		ListView tones = (ListView) scene.findViewById(R.id.myring_scene_listv);
		// Tapping the tone at position 1 opens the duration dialog, whose item at position 1 is
		// 1小时.
		tones.performItemClick(null, 1, 1);
		ListView times = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listViewDialog);
		assertEquals("1小时", times.getAdapter().getItem(1));
		times.performItemClick(null, 1, 1);
		// The choice is applied once the tone's model is marked as in the play list, which the
		// wait polls for.
		settle(() -> ((ColorRingModel) tones.getAdapter().getItem(1)).isInPlayList());

		assertTrue(((ColorRingModel) tones.getAdapter().getItem(1)).isInPlayList());
		Bundle mine = service.queryMyTones(false);
		assertEquals("sceneToneList", mine.getString("myring_type"));
		// One hour is 3600 seconds; the lower bound of 3500 leaves up to 100 seconds for the steps
		// since the choice.
		long left = Long.parseLong(mine.getString("countDownInSecond"));
		assertTrue(String.valueOf(left), left > 3500 && left <= 3600);
		// the my-scene screen (its code; no screen of this build opens it) shows the scene and the time left
		ActivityManager.gotoActivity(scene, 82, null, 0, null);
		final MyRingSceneActivity current = Robolectric.buildActivity(MyRingSceneActivity.class,
				shadowOf(scene).getNextStartedActivity()).setup().get();
		// Any time left under an hour formats as 00:59:..., e.g. 3590 seconds shows as 00:59:50,
		// on the line below the current scene tone's name.
		settle(() -> texts(current.getWindow().getDecorView()).contains("00:59:"));
		String shown = texts(current.getWindow().getDecorView());
		assertTrue(shown, shown.contains("当前情景彩铃：稻香\n00:59:"));
	}
}
