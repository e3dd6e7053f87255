/*
 * Checks alert tones end to end: the DownloadManagerService fetches a WAV from a local ToneServer,
 * a MediaStore row is made for the saved file, and the "我的" screens set it as the alarm, cut it in
 * the tone editor, or list and delete downloads. downloadTen starts a download the way the app
 * does and runs the recorded service intent by hand. downloadedTen waits for the success
 * broadcast, then finds the saved file name in the download database. scanned inserts the row that
 * a media scan of the file would make, before any screen lists tones. setUp clears the static
 * database helper so each test opens its own database.
 */
package com.ixbenia.miguring.activity;

import static com.ixbenia.miguring.activity.ScreenSteps.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.TextView;

import com.ixbenia.miguring.R;
import com.ixbenia.miguring.activity.myring.MyRingActivityGroup;
import com.ixbenia.miguring.db.AbstractDbAdapter;
import com.ixbenia.miguring.db.DownloadMainDBAdapter;
import com.ixbenia.miguring.layoutholder.DownloadingHolder;
import com.ixbenia.miguring.model.ColorRingModel;
import com.ixbenia.miguring.model.ContactModel;
import com.ixbenia.miguring.ringdroid.RingdroidEditActivity;
import com.ixbenia.miguring.service.DownloadManagerService;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import server.ToneServer;

/**
 * Alert tones: a tone downloaded through the program is set as the alarm from the "我的" screen, and
 * shows in the download list; against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AlertToneScreensTest {
	/**
	 * The download's key as well as its source: queryDownloadModel looks the download up by this
	 * exact string, and the proxy routes the request to the local server.
	 */
	private static final String URL = "http://api.example/clt_server/file/600907000001.wav";
	private ToneServer server;
	private Application app;

	@Before
	public void setUp() throws Exception {
		server = new ToneServer("stubs/server/catalogue.txt");
		server.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		app = RuntimeEnvironment.getApplication();
		// Each test is a fresh start of the app: its database helper (a static) opens this test's database.
		ReflectionHelpers.setStaticField(AbstractDbAdapter.class, "mDbHelper", null);
	}

	@After
	public void tearDown() {
		server.stop();
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	/** 《十年》 downloaded as a tone's download button does it: the download service fetches it from the server. */
	private void downloadTen() {
		// Only id, name and singer are set; the download list later shows the name and singer
		// taken from this model.
		ColorRingModel tone = new ColorRingModel();
		tone.setCrbtId("600907000001");
		tone.setToneName("十年");
		tone.setSingerName("陈奕迅");
		MiguRingUtils.startToDownload(app, tone, URL, "", new ArrayList<ContactModel>(), "榜单", "新歌榜", 0);
		// Robolectric records started services without running them, so the recorded intent is run
		// through a service built here, as start id 1.
		Robolectric.buildService(DownloadManagerService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
	}

	/** The path of the tone downloadTen() brought, once its download has finished. */
	private String downloadedTen() throws Exception {
		downloadTen();
		// The database is read only after the success broadcast; before that the download may not
		// have finished.
		settle(() -> downloaded(app));
		DownloadMainDBAdapter db = new DownloadMainDBAdapter(app);
		db.open();
		// The path is the download folder and the stored file name concatenated, with nothing
		// added between them.
		return MiguRingUtils.getDownloadPath() + db.queryDownloadModel(URL).getFileName();
	}

	private static boolean downloaded(Application app) {
		// Looks through every broadcast the app has sent so far, so a success from any earlier
		// download in the same test also counts.
		for (Intent b : shadowOf(app).getBroadcastIntents()) {
			if ("android.intent.action.MAIN_TAB.DOWNLOAD_SUCC".equals(b.getAction())) {
				return true;
			}
		}
		return false;
	}

	/** The screen the "我的" screen starts through its group for the tapped row. */
	private static <T extends Activity> T opened(MyRingActivityGroup group, int row, Class<T> screen) throws Exception {
		// The row lives in the group's current child activity, but the group records the started
		// intent; it is checked against the expected screen, then used to build that screen so the
		// extras arrive.
		group.getLocalActivityManager().getCurrentActivity().findViewById(row).performClick();
		Intent intent = shadowOf(group).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** The alarm screen of 我的, opened from its row, with the first short tone picked. */
	private static SetAlertToneActivity alarmScreenWithTheFirstTonePicked() throws Exception {
		MyRingActivityGroup group = Robolectric.buildActivity(MyRingActivityGroup.class).setup().get();
		SetAlertToneActivity screen = opened(group, R.id.userring_clockset, SetAlertToneActivity.class);
		// The short-tone tab loads its list asynchronously, so settle waits until a row beyond the
		// first exists.
		screen.findViewById(R.id.tvBtnShortTone).performClick();
		final ListView list = (ListView) screen.findViewById(R.id.lvShortTone);
		settle(() -> list.getCount() > 1);
		// Position 1 is picked; noneAfterAPickedToneSetsNoAlarm shows that row 0 unsets the pick.
		list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
		return screen;
	}

	/** The phone's media scanner indexes a file on its storage, as the download service's scan request asks. */
	private Uri scanned(String path) {
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DISPLAY_NAME, new File(path).getName());
		values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/x-wav");
		// The title is the file name without its last extension: the regex drops the final dot and
		// what follows it, so a.b.wav becomes a.b.
		values.put(MediaStore.MediaColumns.TITLE, new File(path).getName().replaceFirst("\\.[^.]*$", ""));
		// The row is inserted first and its DATA path set by a separate update; the returned URI
		// is what the alarm setting must equal.
		Uri row = app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
		ContentValues data = new ContentValues();
		data.put(MediaStore.MediaColumns.DATA, path);
		app.getContentResolver().update(row, data, null, null);
		return row;
	}

	@Test
	public void downloadedToneIsSetAsTheAlarm() throws Exception {
		Uri row = scanned(downloadedTen());
		SetAlertToneActivity screen = alarmScreenWithTheFirstTonePicked();
		screen.findViewById(R.id.btnOperateConfirm).performClick();
		// The screen finishes only after its asynchronous work, so settle waits for isFinishing.
		settle(screen::isFinishing);

		assertTrue(screen.isFinishing());
		// The system alarm URI must be the row scanned made, which proves that the picked entry
		// was this file.
		assertEquals(row, RingtoneManager.getActualDefaultRingtoneUri(screen, RingtoneManager.TYPE_ALARM));
		// 我的振铃 shows the alarm by its title
		MyAlertToneActivity mine = Robolectric.buildActivity(MyAlertToneActivity.class).setup().get();
		assertEquals("十年_陈奕迅", ((TextView) mine.findViewById(R.id.manage_alert_tone_alarm_lay)
				.findViewById(R.id.tvItemTitle)).getText().toString());
	}

	/** A picked tone, then "none": confirming sets no alarm. */
	@Test
	public void noneAfterAPickedToneSetsNoAlarm() throws Exception {
		scanned(downloadedTen());
		SetAlertToneActivity screen = alarmScreenWithTheFirstTonePicked();
		((ListView) screen.findViewById(R.id.lvShortTone)).getChildAt(0).performClick();
		screen.findViewById(R.id.btnOperateConfirm).performClick();
		settle(screen::isFinishing);

		assertTrue(screen.isFinishing());
		assertNull(RingtoneManager.getActualDefaultRingtoneUri(screen, RingtoneManager.TYPE_ALARM));
	}

	@Test
	public void downloadedToneCutToItsFirstHalfIsSavedAsTheRingtone() throws Exception {
		// Unlike the alarm tests, the file gets no MediaStore row here, and row 0 is picked.
		File tone = new File(downloadedTen());
		// the tone editor's entry: the alert-tone screen in edit mode (type 4) opens the chosen tone in the editor
		Intent open = new Intent(app, SetAlertToneActivity.class).putExtra("intent_key_ring_type", 4);
		SetAlertToneActivity screen = Robolectric.buildActivity(SetAlertToneActivity.class, open).setup().get();
		screen.findViewById(R.id.tvBtnShortTone).performClick();
		final ListView list = (ListView) screen.findViewById(R.id.lvShortTone);
		settle(() -> list.getCount() > 0);
		list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
		screen.findViewById(R.id.btnOperateConfirm).performClick();
		RingdroidEditActivity editor = Robolectric.buildActivity(RingdroidEditActivity.class,
				shadowOf(screen).getNextStartedActivity()).setup().get();
		// The editor opens on the downloaded tone; its info line carries the tone's title and
		// length.
		assertEquals("十年_陈奕迅  00:01", ((TextView) editor.findViewById(R.id.info)).getText().toString());

		((TextView) editor.findViewById(R.id.endtext)).setText("0.5");
		editor.findViewById(R.id.save).performClick();
		// The save dialog's confirm button is found by its text through DiyScreensTest.findText.
		DiyScreensTest.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();

		// the first half of the WAV's data behind its 44-byte header
		assertEquals(44 + (tone.length() - 44) / 2, new File(MiguRingUtils.getRingDroidSavePath(), tone.getName()).length());
		assertTrue(editor.isFinishing());
		// Saving also sets the system ringtone, so a default ringtone URI that isn't null is
		// enough here.
		assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(editor, RingtoneManager.TYPE_RINGTONE));
	}

	@Test
	public void downloadShowsInTheDownloadListWithItsState() throws Exception {
		// The download is not awaited; the list opens while it may still be running, and settle
		// waits for the row.
		downloadTen();
		MyRingActivityGroup group = Robolectric.buildActivity(MyRingActivityGroup.class).setup().get();
		DownloadListFillperActivity screen = opened(group, R.id.userinfobottomleftlayout, DownloadListFillperActivity.class);
		final ListView list = (ListView) screen.findViewById(R.id.downloadListView);
		// The running service tells the list of its progress; the row turns from downloading to done.
		settle(() -> list.getChildCount() > 1 && ((DownloadingHolder) list.getChildAt(0).getTag()).getDownloadState() == 2);

		DownloadingHolder row = (DownloadingHolder) list.getChildAt(0).getTag();
		// The same state value the settle condition waited for.
		assertEquals(2, row.getDownloadState());
		assertEquals("十年", row.getTvToneName().getText().toString());
		assertEquals("陈奕迅", row.getTvDownloadDesc().getText().toString());
	}

	@Test
	public void deleteAllAfterACancelledSingleDeleteEmptiesTheDownloadList() throws Exception {
		ColorRingModel tone = new ColorRingModel();
		tone.setCrbtId("600907000002");
		tone.setToneName("青花瓷");
		tone.setSingerName("周杰伦");
		MiguRingUtils.startToDownload(app, tone, "http://api.example/clt_server/file/600907000002.wav", "",
				new ArrayList<ContactModel>(), "榜单", "新歌榜", 0);
		// Each service intent is popped before the next download is queued: this one is taken now,
		// downloadTen then pops and runs its own, and this one runs afterwards as start id 2.
		Intent second = shadowOf(app).getNextStartedService();
		downloadTen();
		Robolectric.buildService(DownloadManagerService.class, second).create().startCommand(0, 2);
		MyRingActivityGroup group = Robolectric.buildActivity(MyRingActivityGroup.class).setup().get();
		DownloadListFillperActivity screen = opened(group, R.id.userinfobottomleftlayout, DownloadListFillperActivity.class);
		final ListView list = (ListView) screen.findViewById(R.id.downloadListView);
		settle(() -> list.getChildCount() > 2 && ((DownloadingHolder) list.getChildAt(0).getTag()).getDownloadState() == 2
				&& ((DownloadingHolder) list.getChildAt(1).getTag()).getDownloadState() == 2);
		// Three rows for two downloads, and one row remains after delete all, so the list holds
		// one row that is not a download.
		assertEquals(3, list.getCount());

		// the first row's delete, cancelled; then delete all, confirmed
		list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
		// Lets the item click's work finish before the row's delete button is used.
		ScreenSteps.settle();
		list.getChildAt(0).findViewById(R.id.btnItemDelete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialogButtonRight).performClick();
		screen.getBtnTitleOptionMenu().performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialogButtonLeft).performClick();
		// Deleting ends asynchronously; settle waits until only the row that is not a download is
		// left.
		settle(() -> list.getCount() == 1);

		assertEquals(1, list.getCount());
	}
}
