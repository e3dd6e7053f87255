/*
 * Drives the DIY screens end to end under Robolectric against a local ToneServer: recording with
 * an effect saved as mp3, picking a file from the card, uploads run through UploadManagerService,
 * the local DIY list, the DIY zone with its community and match screens, and the upload refusal
 * for a user without the paid service. Each test starts a fresh server on a free port and points
 * the JVM's HTTP proxy properties at it; tearDown undoes both. Most tests register and log in
 * first, write test tones with makeWav, build screens one step at a time with settles between, and
 * check the outcome both on screen and by querying the server through the same LMNetworkService.
 * The helpers at the end search a screen's view tree for a text or a type.
 */
package com.ixbenia.miguring.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.ixbenia.miguring.Constants;
import com.ixbenia.miguring.R;
import com.ixbenia.miguring.host.ScreenLauncher;
import com.ixbenia.miguring.activity.diy.DIYActivityMusicListActivity;
import com.ixbenia.miguring.activity.diy.DIYZoneMainActivity;
import com.ixbenia.miguring.activity.diy.DiyCommunityActivity;
import com.ixbenia.miguring.activity.myring.DiyProduceActivityGroup;
import com.ixbenia.miguring.file.browser.BrowseFileActivity;
import com.ixbenia.miguring.activity.myring.LocalDiyListActivity;
import com.ixbenia.miguring.activity.myring.MyRingActivityGroup;
import com.ixbenia.miguring.manufacture.SelectEffectActivity;
import com.ixbenia.miguring.model.ColorRingModel;
import com.ixbenia.miguring.model.CrbtDIYToneModel;
import com.ixbenia.miguring.net.LMNetworkService;
import com.ixbenia.miguring.service.UploadManagerService;
import com.ixbenia.miguring.util.MiguRingUtils;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import server.ToneServer;

/** The DIY screens: record, effects, upload, local DIY tones, the DIY zone and a match. */
@RunWith(RobolectricTestRunner.class)
public class DiyScreensTest {

	/**
	 * The one number every test that signs in uses: registerAndLogin sends it to the code request,
	 * the registration, the paid-service setup and the login alike.
	 */
	private static final String PHONE = "13800138015";
	/**
	 * Started fresh in each setUp from the catalogue stub file and stopped in each tearDown, so no
	 * user or upload carries over between tests.
	 */
	private ToneServer server;
	/**
	 * Built on the Robolectric application after the proxy properties are set; the tests use it to
	 * act on and read back the server outside the screens.
	 */
	private LMNetworkService service;

	@Before
	public void setUp() throws Exception {
		server = new ToneServer("stubs/server/catalogue.txt");
		// Port 0 lets the server take any free port; getPort then reports the one it got, which
		// the proxy port property below needs.
		server.start(0);
		// The standard http.proxyHost and http.proxyPort properties send plain HTTP requests that
		// go through the default proxy selector to the local server, whatever host their URL
		// names.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		service = new LMNetworkService(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		// Clears any source set on the shadow audio recorder during the test, so a recording input
		// does not leak into the next one.
		ShadowAudioRecord.clearSource();
		// The server is stopped before the proxy properties are dropped; both are set per test, so
		// the next setUp starts from nothing.
		server.stop();
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	/** paid: services the test's own call opens at the server first (the stand-in grants none). */
	private void registerAndLogin(String... paid) throws Exception {
		// Registration needs a validation code: one is requested first, and the server is then
		// asked for the code it issued so regist can present it.
		service.getValidateCode(PHONE, "1");
		service.regist("小铃", "secret1", PHONE, server.codeFor(PHONE));
		// Paid services are opened between registration and login, so they are already in place
		// when the login call runs.
		for (String p : paid) {
			server.openPaid(PHONE, p);
		}
		// The login must return status 1920000, or the test stops here before any screen is built.
		assertEquals("1920000", service.login(PHONE, "secret1", "1", "").getString("status"));
	}

	/** A 16-bit mono PCM WAV of a 440 Hz tone, in the DIY folder. */
	private static File makeWav(String name, int millis) throws Exception {
		// The file goes into the folder getEffectMp3Path returns; its parent folders are created
		// first when missing, and mkdirs returning false for an existing folder is harmless.
		File f = new File(MiguRingUtils.getEffectMp3Path(), name);
		f.getParentFile().mkdirs();
		// Sample count at 44100 Hz for the given length: 441 * millis / 10, so 200 ms gives 8820
		// samples and 2000 ms gives 88200, with integer division dropping any fraction.
		int n = 441 * millis / 10;
		// Sized for the 44-byte WAV header plus two bytes per 16-bit sample, little-endian as RIFF
		// requires; 200 ms makes 44 + 17640 bytes.
		java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44 + 2 * n).order(java.nio.ByteOrder.LITTLE_ENDIAN);
		// Header fields in order: RIFF chunk size 36 plus the data size, WAVE and a 16-byte fmt
		// chunk, format 1 (PCM), 1 channel, 44100 Hz, byte rate 88200 (44100 times 2 bytes), block
		// align 2, 16 bits, then the data chunk of 2n bytes.
		b.put("RIFF".getBytes()).putInt(36 + 2 * n).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
				.putInt(44100).putInt(88200).putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(2 * n);
		for (int i = 0; i < n; i++) {
			// A 440 Hz sine with peak 8000, well inside the 16-bit range of -32768 to 32767, so no
			// sample clips when cast to short.
			b.putShort((short) (8000 * Math.sin(2 * Math.PI * 440 * i / 44100.0)));
		}
		// The buffer was sized exactly, so its whole backing array is written at once;
		// try-with-resources closes the stream even if the write throws.
		try (java.io.FileOutputStream out = new java.io.FileOutputStream(f)) {
			out.write(b.array());
		}
		return f;
	}

	@Test
	public void recordThenAddAnEffectAndSaveAsMp3() throws Exception {
		// Called before the record screen is built so the microphone input is in place when
		// recording starts; tearDown clears the recorder's source afterwards.
		ScreenLauncher.microphone(440);
		RecordActivity record = Robolectric.buildActivity(RecordActivity.class).setup().get();
		// The record button is found by its label, the record_tone string, not by id; the same
		// view is clicked to start and, after the 1500 ms sleep, to stop.
		View recordButton = findText(record.getWindow().getDecorView(), record.getString(R.string.record_tone));
		recordButton.performClick();
		Thread.sleep(1500);
		recordButton.performClick();
		// After stopping, the screen is settled so it can finish the file and start the effect
		// screen for a result, which the next line reads.
		ScreenSteps.settle();

		// The effect request's intent carries the recorded file's path as its data string; the two
		// checks below read it.
		Intent effectIntent = shadowOf(record).getNextStartedActivityForResult().intent;
		String wav = effectIntent.getDataString();
		assertTrue(wav, wav.startsWith(MiguRingUtils.getRecordPath()) && wav.endsWith(".wav"));
		// The WAV must be longer than its 44-byte header plus 44100 bytes, so a recording that
		// captured little or nothing fails here.
		assertTrue(new File(wav).length() > 44 + 44100);

		// The effect screen is built from that same intent, so it works on the file just recorded.
		SelectEffectActivity effect = Robolectric.buildActivity(SelectEffectActivity.class, effectIntent).setup().get();
		ScreenSteps.click(effect, R.id.effect_reverb_1ktv);
		ScreenSteps.click(effect, R.id.btnOperateConfirm);
		// Confirming opens a naming dialog; its text box is found by type with findClass and its
		// confirm button by the confirm string.
		Dialog save = ShadowDialog.getLatestDialog();
		EditText name = (EditText) findClass(save.getWindow().getDecorView(), EditText.class);
		name.setText("my_record");
		findText(save.getWindow().getDecorView(), effect.getString(R.string.confirm)).performClick();
		// Saving can take more than one settle, so up to five are tried, stopping as soon as the
		// effect screen is finishing.
		for (int i = 0; i < 5 && !effect.isFinishing(); i++) {
			ScreenSteps.settle();
		}

		assertTrue(effect.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(effect).getResultCode());
		// The mp3 is looked up through the same path helper by the name typed into the dialog,
		// my_record.
		File mp3 = new File(MiguRingUtils.getEffectMp3File("my_record"));
		assertTrue(mp3.length() > 0);
		byte[] head = new byte[2];
		try (FileInputStream in = new FileInputStream(mp3)) {
			in.read(head);
		}
		// an MPEG audio frame (or an ID3 tag) begins the file
		assertTrue(Integer.toHexString(head[0] & 0xff) + " " + Integer.toHexString(head[1] & 0xff) + " " + mp3.length(), (head[0] & 0xff) == 0xff && (head[1] & 0xe0) == 0xe0 || head[0] == 'I' && head[1] == 'D');

		// Handing RESULT_OK for the effect request back to the record screen must make that screen
		// finish as well.
		shadowOf(record).receiveResult(effectIntent, Activity.RESULT_OK, null);
		assertTrue(record.isFinishing());
	}

	@Test
	public void pickAFileFromTheCard() throws Exception {
		// A 100 ms tone, 4410 samples, is enough since only its path is checked.
		File wav = makeWav("pick.wav", 100);
		BrowseFileActivity browse = Robolectric.buildActivity(BrowseFileActivity.class).setup().get();
		android.widget.ListView files = (android.widget.ListView) browse.findViewById(R.id.filebrowser);
		// The browser's rows are tapped by their text, two folder names and then the file, with a
		// settle before each so the list shows the folder just opened; the walk must match where
		// makeWav put the file.
		for (String name : new String[] { "miguring", "edit", "pick.wav" }) {
			ScreenSteps.settle();
			View row = findText(files, name);
			// performItemClick needs the row's position, which getPositionForView gives for the
			// row found by text.
			files.performItemClick(row, files.getPositionForView(row), 0);
		}
		assertTrue(browse.isFinishing());
		// The chosen path comes back in the result intent under the key FILE_FATH, spelled as the
		// screen uses it.
		assertEquals(wav.getAbsolutePath(), shadowOf(browse).getResultIntent().getStringExtra("FILE_FATH"));
	}

	@Test
	public void uploadADiyToneWithItsPictureAndSeeItInTheUploadList() throws Exception {
		// the DIY monthly service, which lets a user upload, is a paid one: the test's own call
		registerAndLogin("diyMonthly");
		// a short tone: the upload sends 1 KB each 100 ms
		File wav = makeWav("海边.wav", 200);
		// The upload screen gets the file path, its title and a duration of 0.2, which matches the
		// 200 ms file made above.
		Intent open = new Intent(RuntimeEnvironment.getApplication(), UploadDiyRingToneActivity.class)
				.putExtra("intent_key_file_path", wav.getAbsolutePath()).putExtra("Intent_key_file_title", "海边")
				.putExtra("intent_key_tone_duration", 0.2);
		UploadDiyRingToneActivity upload = Robolectric.buildActivity(UploadDiyRingToneActivity.class, open).setup().get();
		ScreenSteps.settle();

		// the picture: pick one from the gallery, crop it, and it goes to the server
		ScreenSteps.click(upload, R.id.upload_diy_uppic_tv);
		// The picture button shows a popup window; its pick-photo row is reached through the
		// application's latest popup.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_pick_photo).performClick();
		// Picking must start an ACTION_PICK request for a result.
		Intent pick = shadowOf(upload).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The pick result only needs some file Uri, so the tone file's Uri serves; the screen
		// answers it by starting a crop request, read next.
		shadowOf(upload).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(wav)));
		Intent crop = shadowOf(upload).getNextStartedActivityForResult().intent;
		// The crop result carries an 80 by 80 bitmap under the data extra, the picture the upload
		// sends along.
		shadowOf(upload).receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888)));
		ScreenSteps.settle();

		// Tapping upload must finish the screen at once; the transfer runs in the service the
		// screen started.
		ScreenSteps.click(upload, R.id.upload_diy_uploadbtn);
		assertTrue(upload.isFinishing());
		// the host runs the upload service the screen started
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// The service is built from the intent the screen started it with and given one start
		// command, since Robolectric records started services without running them.
		Robolectric.buildService(UploadManagerService.class, started).create().startCommand(0, 1);
		ArrayList<CrbtDIYToneModel> list = null;
		// Up to ten settles, querying the server's DIY list after each, until it holds an entry;
		// if the upload never arrives list stays null or empty and the size check below fails.
		for (int i = 0; i < 10 && (list == null || list.isEmpty()); i++) {
			ScreenSteps.settle();
			list = service.queryCrbtDIY(RuntimeEnvironment.getApplication(), false).getParcelableArrayList("resultList");
		}

		// the upload went to the server with its picture and waits for review
		assertEquals(1, list.size());
		// The title given as 海边 is expected back from the server as 海边铃声.
		assertEquals("海边铃声", list.get(0).getSongName());
		// The picture URL only has to start with http; the message shows the URL when it does not.
		assertTrue(list.get(0).getPictureUrl(), list.get(0).getPictureUrl().startsWith("http"));

		// the upload screen opened the upload list, which shows it with its state
		Intent uploads = shadowOf(upload).getNextStartedActivity();
		// The upload screen also opened DiyProduceActivityGroup; its embedded
		// UploadManagerActivity is fetched from the local activity manager by its id.
		assertEquals(DiyProduceActivityGroup.class.getName(), uploads.getComponent().getClassName());
		DiyProduceActivityGroup group = Robolectric.buildActivity(DiyProduceActivityGroup.class, uploads).setup().get();
		ScreenSteps.settle();
		UploadManagerActivity manager = (UploadManagerActivity) group.getLocalActivityManager().getActivity("UploadManagerActivity");
		View root = manager.getWindow().getDecorView();
		// The row is found by the song name, then climbed ancestor by ancestor until one holds the
		// status view, since the text sits deeper inside the row.
		View row = findText(root, "海边铃声");
		while (row.findViewById(R.id.tvCrbtStatus) == null) {
			row = (View) row.getParent();
		}
		// waiting for review
		assertEquals(R.drawable.diy_upload_status_auditing_img,
				shadowOf(row.findViewById(R.id.tvCrbtStatus).getBackground()).getCreatedFromResId());
	}

	@Test
	public void deletingAnUploadedToneWhileItsRowFoldsDeletesIt() throws Exception {
		// with the DIY monthly service the DIY screen shows the upload list
		registerAndLogin("diyMonthly");
		// Starts the upload without the upload screen; startToUpload must return true, and the
		// started service is then run once as in the upload test.
		assertTrue(MiguRingUtils.startToUpload(RuntimeEnvironment.getApplication(), makeWav("海边.wav", 200).getAbsolutePath(),
				"", "", "海边铃声", "", "", "", false, ""));
		Robolectric.buildService(UploadManagerService.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService())
				.create().startCommand(0, 1);
		ArrayList<CrbtDIYToneModel> list = null;
		// The same polling as in the upload test: up to ten settles until the server lists the
		// upload.
		for (int i = 0; i < 10 && (list == null || list.isEmpty()); i++) {
			ScreenSteps.settle();
			list = service.queryCrbtDIY(RuntimeEnvironment.getApplication(), false).getParcelableArrayList("resultList");
		}
		DiyProduceActivityGroup group = Robolectric.buildActivity(DiyProduceActivityGroup.class).setup().get();
		ScreenSteps.settle();
		UploadManagerActivity manager = (UploadManagerActivity) group.getLocalActivityManager().getActivity("UploadManagerActivity");
		// The upload list of the DIY group is an ExpandableListView whose rows fold open to show
		// their buttons.
		android.widget.ExpandableListView tones = (android.widget.ExpandableListView) manager.findViewById(R.id.expLvUpload);
		View row = findText(tones, "海边铃声");
		// Climbs from the title to the view whose parent is the list itself, the row
		// performItemClick expects.
		while (row.getParent() != tones) {
			row = (View) row.getParent();
		}
		// open the tone, tap it again, and tap its delete while its buttons fold away
		tones.performItemClick(row, tones.getPositionForView(row), 0);
		ScreenSteps.settle();
		// The second tap on the same row starts it folding; the row's delete button is tapped at
		// once, before any settle, while the buttons are still folding away.
		tones.performItemClick(row, tones.getPositionForView(row), 0);
		row.findViewById(R.id.btnItemDelete).performClick();
		// The confirm dialog's left button accepts the delete.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialogButtonLeft).performClick();
		ScreenSteps.settle();

		// With the only upload deleted, the server query gives null for resultList rather than an
		// empty list.
		assertEquals(null, service.queryCrbtDIY(RuntimeEnvironment.getApplication(), false).getParcelableArrayList("resultList"));
	}

	@Test
	public void listLocalDiyTonesAndDeleteOne() throws Exception {
		// No paid service is needed to list and delete tones kept on the phone.
		registerAndLogin();
		File wav = makeWav("hailang.wav", 200);
		// the host knows the file's title tag
		ShadowMediaMetadataRetriever.addMetadata(wav.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_TITLE, "海浪");
		// the my-ring tab scans the DIY folder when it opens
		Constants.mLocalDIYDataList.clear();
		// The list in Constants is static and shared by every test, so it is emptied before the
		// tab is built; the tab's scan must then put exactly the one file in it.
		MyRingActivityGroup tab = Robolectric.buildActivity(MyRingActivityGroup.class).setup().get();
		ScreenSteps.settle();
		assertEquals(1, Constants.mLocalDIYDataList.size());

		DiyProduceActivityGroup group = Robolectric.buildActivity(DiyProduceActivityGroup.class).setup().get();
		ScreenSteps.settle();
		// The local list is an embedded activity of the DIY group, fetched by its id.
		LocalDiyListActivity local = (LocalDiyListActivity) group.getLocalActivityManager().getActivity("LocalDiyListActivity");
		View root = local.getWindow().getDecorView();
		View title = findText(root, "海浪");
		// texts(root) is the failure message, so a missing title prints every text on the screen.
		assertTrue(texts(root), title != null);

		View row = title;
		// Climbs to the view whose parent is an AdapterView; that child is the row the click
		// needs, and its buttons are found inside it.
		while (!(row.getParent() instanceof android.widget.AdapterView)) {
			row = (View) row.getParent();
		}
		android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) row.getParent();
		// Tapping the row opens its buttons; the screen is settled before they are used.
		list.performItemClick(row, list.getPositionForView(row), 0);
		ScreenSteps.settle();
		// 来电: the tone goes into the host's media store and becomes the phone's ringtone
		row.findViewById(R.id.btnItemCRBT).performClick();
		ScreenSteps.settle();
		// The ringtone button must toast 铃声设置成功 and leave a default ringtone URI set on the host.
		assertEquals("铃声设置成功", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		assertTrue(RingtoneManager.getActualDefaultRingtoneUri(local, RingtoneManager.TYPE_RINGTONE) != null);
		row.findViewById(R.id.btnItemDelete).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		// keep the file: the host's media store (Robolectric's) refuses deletes of rows it never had
		((android.widget.CheckBox) confirm.findViewById(R.id.cbDeleteLocalFile)).setChecked(false);
		// The left button confirms; with the delete-file box cleared only the list entry goes,
		// which is why the file must still exist afterwards.
		confirm.findViewById(R.id.dialogButtonLeft).performClick();
		ScreenSteps.settle();

		// The latest toast is the failure message; the static list must be empty and the empty
		// layout visible.
		assertEquals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast(), 0, Constants.mLocalDIYDataList.size());
		assertTrue(wav.exists());
		assertEquals(View.VISIBLE, local.findViewById(R.id.layoutEmpty).getVisibility());
	}

	@Test
	public void deletingTheLowerOfTwoLocalDiyTonesKeepsTheUpperOne() throws Exception {
		registerAndLogin();
		// Two tones with different titles, so the two rows can be told apart by text.
		File a = makeWav("hailang.wav", 200);
		File b = makeWav("haifeng.wav", 200);
		ShadowMediaMetadataRetriever.addMetadata(a.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_TITLE, "海浪");
		ShadowMediaMetadataRetriever.addMetadata(b.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_TITLE, "海风");
		Constants.mLocalDIYDataList.clear();
		Robolectric.buildActivity(MyRingActivityGroup.class).setup();
		ScreenSteps.settle();
		assertEquals(2, Constants.mLocalDIYDataList.size());
		// Which title comes first is up to the scan, so both names are read from the list rather
		// than assumed.
		String upper = Constants.mLocalDIYDataList.get(0).getMusicName();
		String lower = Constants.mLocalDIYDataList.get(1).getMusicName();

		DiyProduceActivityGroup group = Robolectric.buildActivity(DiyProduceActivityGroup.class).setup().get();
		ScreenSteps.settle();
		LocalDiyListActivity local = (LocalDiyListActivity) group.getLocalActivityManager().getActivity("LocalDiyListActivity");
		// The row deleted is the one showing the second name; afterwards only the first name may
		// remain.
		View row = findText(local.getWindow().getDecorView(), lower);
		while (!(row.getParent() instanceof android.widget.AdapterView)) {
			row = (View) row.getParent();
		}
		android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) row.getParent();
		list.performItemClick(row, list.getPositionForView(row), 0);
		ScreenSteps.settle();
		row.findViewById(R.id.btnItemDelete).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		((android.widget.CheckBox) confirm.findViewById(R.id.cbDeleteLocalFile)).setChecked(false);
		confirm.findViewById(R.id.dialogButtonLeft).performClick();
		ScreenSteps.settle();

		// the tone on the row tapped is gone, the other one stays
		assertEquals(1, Constants.mLocalDIYDataList.size());
		assertEquals(upper, Constants.mLocalDIYDataList.get(0).getMusicName());
	}

	@Test
	public void browseTheDiyZoneAndCommunityAndVoteForAnEntry() throws Exception {
		registerAndLogin();
		// an entry in the match 以铃会友, sent through the upload service as the screens send it
		File wav = makeWav("haibian.wav", 200);
		// Sent with the match name as its last argument, and it must report that it started.
		assertTrue(MiguRingUtils.startToUpload(RuntimeEnvironment.getApplication(), wav.getAbsolutePath(), "", "", "海边铃声", "",
				"", "", false, "以铃会友"));
		Robolectric.buildService(UploadManagerService.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService())
				.create().startCommand(0, 1);
		// Polls the server up to ten times until the DIY list is no longer null.
		for (int i = 0; i < 10 && service.queryCrbtDIY(RuntimeEnvironment.getApplication(), false)
				.getParcelableArrayList("resultList") == null; i++) {
			ScreenSteps.settle();
		}

		DIYZoneMainActivity zone = Robolectric.buildActivity(DIYZoneMainActivity.class).setup().get();
		ScreenSteps.settle();
		View zoneRoot = zone.getWindow().getDecorView();
		// The uploaded song must show in the zone; texts(zoneRoot) lists what did show on failure.
		assertTrue(texts(zoneRoot), findText(zoneRoot, "海边铃声") != null);

		// the uploader's name opens the uploader's DIY community
		View row = findText(zoneRoot, "海边铃声");
		// Climbs from the song's text to the row holding the user_name view; tapping the name must
		// start the community screen read next.
		while (row.findViewById(R.id.user_name) == null) {
			row = (View) row.getParent();
		}
		row.findViewById(R.id.user_name).performClick();
		Intent community = shadowOf(zone).getNextStartedActivity();
		DiyCommunityActivity communityScreen = Robolectric.buildActivity(DiyCommunityActivity.class, community).setup().get();
		ScreenSteps.settle();
		assertTrue(texts(communityScreen.getWindow().getDecorView()),
				findText(communityScreen.getWindow().getDecorView(), "海边铃声") != null);

		// the match's banner page opens the match, where the entry takes a vote (the banner reports
		// a tap as itemOnClick; the pages turn until the match's shows)
		com.ixbenia.miguring.widget.loopview.AutoSwitchView banner =
				(com.ixbenia.miguring.widget.loopview.AutoSwitchView) zone.findViewById(R.id.autoSwitchView);
		// The banner pages rotate, so up to ten times the test reports a tap through itemOnClick
		// and looks at what opened; when that is not the match list screen, the banner turns a
		// page and settles before the next try.
		Intent match = null;
		for (int i = 0; i < 10 && match == null; i++) {
			zone.itemOnClick();
			Intent opened = shadowOf(zone).getNextStartedActivity();
			// opened is null when a page starts nothing, and other pages may open other screens,
			// so the class name decides.
			if (opened != null && DIYActivityMusicListActivity.class.getName().equals(opened.getComponent().getClassName())) {
				match = opened;
			} else {
				banner.showNextView();
				ScreenSteps.settle();
			}
		}
		// Ten tries without reaching the match page fail here.
		assertTrue(match != null);
		DIYActivityMusicListActivity matchScreen = Robolectric.buildActivity(DIYActivityMusicListActivity.class, match).setup().get();
		ScreenSteps.settle();
		View matchRoot = matchScreen.getWindow().getDecorView();
		// the entries sit under the match's header: scroll to them
		android.widget.ListView entries = (android.widget.ListView) matchScreen.findViewById(R.id.lvMusicList);
		// setSelection at the header count scrolls to the first real entry so its row is laid out
		// and can be found by text.
		entries.setSelection(entries.getHeaderViewsCount());
		ScreenSteps.settle();
		View entry = findText(matchRoot, "海边铃声");
		assertTrue(texts(matchRoot), entry != null);
		// Climbs from the entry's text to the row holding the vote button.
		while (entry.findViewById(R.id.hu_btnItem_vote) == null) {
			entry = (View) entry.getParent();
		}
		entry.findViewById(R.id.hu_btnItem_vote).performClick();
		ScreenSteps.settle();
		// The first vote must toast 投票成功 and the server must count 1 for the first entry.
		assertEquals("投票成功", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		assertEquals("1", votesOfFirstEntry());
		// a second vote from the same user is refused
		entry.findViewById(R.id.hu_btnItem_vote).performClick();
		ScreenSteps.settle();
		// After the second tap the count read back from the server must still be 1.
		assertEquals("1", votesOfFirstEntry());
	}

	@Test
	public void enterAMatchAndSeeTheEntryInTheMatchList() throws Exception {
		registerAndLogin("diyMonthly");
		// The match screen is opened directly with its type and the match name as chartName and
		// aliasName.
		Intent open = new Intent(RuntimeEnvironment.getApplication(), DIYActivityMusicListActivity.class)
				.putExtra("type", "diyActivity").putExtra("chartName", "以铃会友").putExtra("aliasName", "以铃会友");
		DIYActivityMusicListActivity matchScreen = Robolectric.buildActivity(DIYActivityMusicListActivity.class, open).setup().get();
		ScreenSteps.settle();

		// a tone chosen for the match goes to the upload screen with the match's name
		File wav = makeWav("shanjian.wav", 200);
		// chartName carries the match name to the upload screen, so the upload goes in as a match
		// entry.
		Intent upload = new Intent(RuntimeEnvironment.getApplication(), UploadDiyRingToneActivity.class)
				.putExtra("intent_key_file_path", wav.getAbsolutePath()).putExtra("Intent_key_file_title", "山间")
				.putExtra("intent_key_tone_duration", 0.2).putExtra("chartName", "以铃会友");
		UploadDiyRingToneActivity uploadScreen = Robolectric.buildActivity(UploadDiyRingToneActivity.class, upload).setup().get();
		ScreenSteps.settle();
		// Uploading with the match name set, then running the started service once and polling as
		// in the other upload tests.
		ScreenSteps.click(uploadScreen, R.id.upload_diy_uploadbtn);
		Robolectric.buildService(UploadManagerService.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService())
				.create().startCommand(0, 1);
		for (int i = 0; i < 10 && service.queryCrbtDIY(RuntimeEnvironment.getApplication(), false)
				.getParcelableArrayList("resultList") == null; i++) {
			ScreenSteps.settle();
		}

		// the match's "my entries" button lists the entry
		matchScreen.findViewById(R.id.diyTwoId).performClick();
		// The my-entries button must open MatchListActivity, which is then built and must show the
		// entry.
		Intent mine = shadowOf(matchScreen).getNextStartedActivity();
		assertEquals(MatchListActivity.class.getName(), mine.getComponent().getClassName());
		MatchListActivity entries = Robolectric.buildActivity(MatchListActivity.class, mine).setup().get();
		ScreenSteps.settle();
		View root = entries.getWindow().getDecorView();
		// The title 山间 is expected back as 山间铃声, both on this screen and in the server's match
		// list.
		assertTrue(texts(root), findText(root, "山间铃声") != null);
		// and the match shows it among its entries
		assertEquals("山间铃声", ((ColorRingModel) service.diyActivity("以铃会友", 0, false, true, "").getParcelableArrayList("resultList")
				.get(0)).getToneName());
	}

	@Test
	public void theDiyZoneShowsTheFeaturedTones() throws Exception {
		DIYZoneMainActivity zone = Robolectric.buildActivity(DIYZoneMainActivity.class).setup().get();
		final android.widget.GridView featured = (android.widget.GridView) zone.findViewById(R.id.diy_gridview);
		// settle is given the check that the grid has items; then the grid must show exactly four
		// featured tones and its section be visible.
		ScreenSteps.settle(() -> featured.getCount() > 0);
		assertEquals(4, featured.getCount());
		assertEquals(View.VISIBLE, zone.findViewById(R.id.diy_ring_selected_layout).getVisibility());
	}

	@Test
	public void aRecordedTonePickedInSimpleEditReachesTheUploadScreenWhichRefusesAnUnpaidUser() throws Exception {
		registerAndLogin();
		// A two-second tone, 88200 samples, put in the DIY folder for the selection screen to
		// list.
		makeWav("luyin.wav", 2000);
		DIYZoneMainActivity zone = Robolectric.buildActivity(DIYZoneMainActivity.class).setup().get();
		// The title option button shows a popup; its upload row starts SelectAlertToneActivity.
		zone.findViewById(R.id.btnActivityTitleOption).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btnUpload).performClick();
		SelectAlertToneActivity select = Robolectric.buildActivity(SelectAlertToneActivity.class, shadowOf(zone).getNextStartedActivity())
				.setup().get();
		// the screen's scan button lists the tones on the card
		select.findViewById(R.id.btnActivityTitleOption).performClick();
		final android.widget.ListView tones = (android.widget.ListView) select.findViewById(R.id.lvLongTone);
		// The scan button lists the card's tones; settle is given the check that the list has
		// rows.
		ScreenSteps.settle(() -> tones.getCount() > 0);
		// The first row is tapped as position 0, which must start the upload screen.
		tones.performItemClick(tones.getChildAt(0), 0, 0);

		Intent uploadIntent = shadowOf(select).getNextStartedActivity();
		assertEquals(UploadDiyRingToneActivity.class.getName(), uploadIntent.getComponent().getClassName());
		UploadDiyRingToneActivity upload = Robolectric.buildActivity(UploadDiyRingToneActivity.class, uploadIntent).setup().get();
		// The user logged in without the paid service, so tapping upload is refused.
		ScreenSteps.click(upload, R.id.upload_diy_uploadbtn);
		// no DIY monthly service: a notice instead of the upload
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// The screen stays open with a dialog showing instead of finishing.
		assertTrue(!upload.isFinishing());
	}

	/**
	 * Reads the match list from the server and returns the first entry's vote count as the string
	 * the server gives.
	 */
	private String votesOfFirstEntry() throws Exception {
		return ((ColorRingModel) service.diyActivity("以铃会友", 0, false, true, "").getParcelableArrayList("resultList").get(0))
				.getTongVotes();
	}

	/**
	 * Depth-first dump of every TextView under v in child order, each in brackets with (hidden)
	 * when not VISIBLE; used as assertion messages so a failed find shows what the screen held.
	 */
	static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		if (v instanceof android.widget.TextView) {
			sb.append('[').append(((android.widget.TextView) v).getText()).append(v.getVisibility() == View.VISIBLE ? "" : "(hidden)").append(']');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				sb.append(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return sb.toString();
	}

	/**
	 * Depth-first search in child order for the first TextView whose text equals the given text
	 * exactly; gives null when none matches, which the callers assert on.
	 */
	static View findText(View v, String text) {
		if (v instanceof android.widget.TextView && text.equals(((android.widget.TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = findText(((ViewGroup) v).getChildAt(i), text);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	/**
	 * The same search as findText but by type: isInstance lets subclasses match, and v itself is
	 * checked before its children.
	 */
	static View findClass(View v, Class<?> c) {
		if (c.isInstance(v)) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = findClass(((ViewGroup) v).getChildAt(i), c);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}
}
