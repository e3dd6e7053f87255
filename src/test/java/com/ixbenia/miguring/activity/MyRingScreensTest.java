/*
 * Checks the my-ring screens against a local ToneServer reached through the HTTP proxy properties,
 * opening each screen as the tab group or its own intent would. One test follows the group from
 * the alert-tone screen to the user's tone list. Two change the first time range in
 * CRBTListSetTimeActivity's dialog and check both the redrawn row and the settings stored at the
 * server. The dialog's pickers set only hours and minutes, and in both tests the saved start
 * carries 00 seconds and the end 59.
 */
package com.ixbenia.miguring.activity;

import static com.ixbenia.miguring.activity.ScreenSteps.loggedInOwning;
import static com.ixbenia.miguring.activity.ScreenSteps.settle;
import static com.ixbenia.miguring.activity.ScreenSteps.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TimePicker;

import com.ixbenia.miguring.AppConfig;
import com.ixbenia.miguring.R;
import com.ixbenia.miguring.model.CRBTSettingsModel;
import com.ixbenia.miguring.model.ColorRingModel;
import com.ixbenia.miguring.network.ToneServerClient;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.ToneServer;

/**
 * The my-ring tab's screens against the server stand-in, opened as the program opens them.
 */
@RunWith(RobolectricTestRunner.class)
public class MyRingScreensTest {
	private static final String PHONE = ScreenSteps.PHONE;
	private ToneServer server;

	@Before
	public void setUp() throws Exception {
		server = new ToneServer("stubs/server/catalogue.txt");
		server.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		// The user id is reset both before and after each test so that a login from one test can't
		// reach the next.
		AppConfig.userId = "";
	}

	@After
	public void tearDown() {
		server.stop();
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		AppConfig.userId = "";
	}

	@Test
	public void ringBackButtonShowsTheUsersToneList() throws Exception {
		loggedInOwning(server, "600907000001", "600907000003");
		MyRingActivityGroup group = Robolectric.buildActivity(MyRingActivityGroup.class).setup().get();
		AlertToneListActivity alert = (AlertToneListActivity) group.getLocalActivityManager().getCurrentActivity();
		alert.getOptionButton().performClick();
		final MyRingMainActivity main = (MyRingMainActivity) group.getLocalActivityManager()
				.getActivity(MyRingMainActivity.class.getName());
		// The tone list loads in the background, so the test waits for 十年 to appear before reading
		// the screen.
		settle(() -> texts(main.getWindow().getDecorView()).contains("十年"));
		String shown = texts(main.getWindow().getDecorView());
		// The list header shows the logged-in phone number and the playing tone's name in 《》.
		assertTrue(shown, shown.contains(PHONE));
		assertTrue(shown, shown.contains("《十年》"));
		// The first tone ordered plays; the second waits in the unused group.
		assertEquals("青花瓷", ((ColorRingModel) main.ringListView.getExpandableListAdapter().getChild(1, 0)).getToneName());
	}

	@Test
	public void timeRangeChangedInTheDialogReachesTheServer() throws Exception {
		loggedInOwning(server, "600907000001");
		final CRBTListSetTimeActivity screen = Robolectric.buildActivity(CRBTListSetTimeActivity.class).setup().get();
		// Before any change the single range covers the whole day, 00:00:00-23:59:59.
		settle(() -> texts(screen.getWindow().getDecorView()).contains("23:59:59"));
		assertTrue(texts(screen.getWindow().getDecorView()).contains("00:00:00-23:59:59"));

		Dialog dialog = timeDialogOfFirstRange(screen);
		TimePicker start = (TimePicker) dialog.findViewById(R.id.timePicker_start);
		start.setCurrentHour(8);
		start.setCurrentMinute(0);
		TimePicker end = (TimePicker) dialog.findViewById(R.id.timePicker_end);
		end.setCurrentHour(18);
		end.setCurrentMinute(0);
		dialog.findViewById(R.id.btnSetTimeDialogSubmit).performClick();
		// Picking 08:00 to 18:00 saves as 08:00:00-18:00:59, so the end minute is kept whole.
		settle(() -> texts(screen.getWindow().getDecorView()).contains("08:00:00-18:00:59"));

		assertTrue(texts(screen.getWindow().getDecorView()).contains("08:00:00-18:00:59"));
		ArrayList<CRBTSettingsModel> ranges = new ToneServerClient().queryUserToneSettings().getParcelableArrayList("resultList");
		assertEquals("08:00:00", ranges.get(0).getStartTime());
		assertEquals("18:00:59", ranges.get(0).getEndTime());
	}

	/** Only the end moves, from 23:59 to 23:09: the range is changed all the same. */
	@Test
	public void anEarlierEndTimeInTheDialogIsSaved() throws Exception {
		loggedInOwning(server, "600907000001");
		final CRBTListSetTimeActivity screen = Robolectric.buildActivity(CRBTListSetTimeActivity.class).setup().get();
		settle(() -> texts(screen.getWindow().getDecorView()).contains("23:59:59"));

		Dialog dialog = timeDialogOfFirstRange(screen);
		TimePicker end = (TimePicker) dialog.findViewById(R.id.timePicker_end);
		end.setCurrentHour(23);
		end.setCurrentMinute(9);
		dialog.findViewById(R.id.btnSetTimeDialogSubmit).performClick();
		// Only the end picker is touched, so the start stays 00:00:00 while the end becomes
		// 23:09:59.
		settle(() -> texts(screen.getWindow().getDecorView()).contains("00:00:00-23:09:59"));

		assertTrue(texts(screen.getWindow().getDecorView()).contains("00:00:00-23:09:59"));
		ArrayList<CRBTSettingsModel> ranges = new ToneServerClient().queryUserToneSettings().getParcelableArrayList("resultList");
		assertEquals("23:09:59", ranges.get(0).getEndTime());
	}

	/** Opens the time dialog of the first range through its item menu, as a tap on the row does. */
	private static Dialog timeDialogOfFirstRange(CRBTListSetTimeActivity screen) {
		// A bare View stands in for the list row; its tag 0 is the index of the range the menu
		// acts on.
		View row = new View(screen);
		row.setTag(0);
		screen.openItemMenu(row);
		// The item at position 1 of the row's menu opens the time dialog, which is then the latest
		// dialog shown.
		new CrbtSetTimeItemClickListener(screen).onItemClick(null, null, 1, 1);
		return ShadowDialog.getLatestDialog();
	}
}
