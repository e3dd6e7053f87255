/*
 * Drives the ring-library screens under Robolectric against a local ToneServer loaded from a
 * catalogue file; every test reaches it because setUp points the JVM's HTTP proxy properties at
 * the server's port. Each test builds an activity or activity group and lets ScreenSteps.settle
 * run the main looper while background tasks fetch data. It then inspects list adapters, toasts,
 * dialogs and the next started intent. Children of a group are found through its
 * LocalActivityManager by the id they were started under, and navigation is checked on the shadow
 * of whichever activity starts the next screen. Tests that need a user register and log in through
 * the program's own network service before the screen is built.
 */
package com.ixbenia.miguring.activity;

import static com.ixbenia.miguring.activity.ScreenSteps.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.ixbenia.miguring.R;
import com.ixbenia.miguring.adapter.RingLibraryClassifyLanmuAdapter;
import com.ixbenia.miguring.activity.ringlibrary.ChartsActivity;
import com.ixbenia.miguring.activity.ringlibrary.ClassifyActivity;
import com.ixbenia.miguring.activity.ringlibrary.HitSongActivityGroup;
import com.ixbenia.miguring.db.AbstractDbAdapter;
import com.ixbenia.miguring.db.SegmentsDBAdapter;
import com.ixbenia.miguring.model.ADModel;
import com.ixbenia.miguring.model.ColorRingModel;
import com.ixbenia.miguring.model.CoverModel;
import com.ixbenia.miguring.model.TagAreaModel;
import com.ixbenia.miguring.model.TagModel;
import com.ixbenia.miguring.net.LMNetworkService;
import com.ixbenia.miguring.network.ToneServerClient;
import com.ixbenia.miguring.util.MiguRingUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.ToneServer;

/**
 * Hot picks, ring library, charts, search and tone detail, through the screens as the program joins them,
 * against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class RingLibraryScreensTest {
	/**
	 * The one number used for every validation code, registration and login in these tests; the
	 * server reports the code it issued for it through codeFor.
	 */
	private static final String PHONE = "13800138000";
	private ToneServer server;

	@Before
	public void setUp() throws Exception {
		// A new server object is made for each test and stopped in tearDown, so no test talks to a
		// server another test has used.
		server = new ToneServer("stubs/server/catalogue.txt");
		// The port is read back with getPort below rather than fixed, so the proxy setting has to
		// follow start.
		server.start(0);
		// With the server as the HTTP proxy, the program's requests go to the local server
		// whatever host their URLs name.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		// the host plays any source it is given: 30 s of sound
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 0));
	}

	@After
	public void tearDown() {
		server.stop();
		// Both proxy properties are cleared so code run later in the same JVM no longer sends
		// requests to a stopped server.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	/**
	 * Registers PHONE the way sign-up does: it asks for a validation code first, then registers
	 * with the code the server reports for PHONE; callers log in with the returned service when
	 * they need a session.
	 */
	private LMNetworkService register() throws Exception {
		LMNetworkService service = new LMNetworkService(RuntimeEnvironment.getApplication());
		service.getValidateCode(PHONE, "1");
		service.regist("小铃", "secret1", PHONE, server.codeFor(PHONE));
		return service;
	}

	/**
	 * Returns the group's child started under id, or null when there is none; callers then cast it
	 * or call findViewById on it, which fails at once on a missing child.
	 */
	private static Activity child(ActivityGroup group, String id) {
		return group.getLocalActivityManager().getActivity(id);
	}

	/**
	 * Takes the next recorded start from the shadow of from, so each call consumes one intent, and
	 * checks its target class by name before handing back the extras.
	 */
	private static Intent started(Activity from, Class<?> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull(intent);
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/**
	 * Builds the main tab screen through its full lifecycle, clicks tab index and settles so the
	 * tab's group and first screen load; index 0 leads to the hot-picks group and 1 to the
	 * top-list group, as the tests below look them up.
	 */
	private MainTabActivity tab(int index) throws Exception {
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		main.getTabHost().getTabWidget().getChildAt(index).performClick();
		settle();
		return main;
	}

	@Test
	public void hotPicksListTheHotTonesPreviewOneAndOpenItsDetail() throws Exception {
		MainTabActivity main = tab(0);
		// The tab's group is found by its tab name string, and the hot screen is found inside that
		// group by its own id.
		ActivityGroup group = (ActivityGroup) child(main, main.getString(R.string.tab_name_hot_recom));
		HotRecomMainActivity hot = (HotRecomMainActivity) child(group, "HotRecomMainActivity");
		ListView list = (ListView) hot.findViewById(R.id.lvHotRingTone);
		// the search header, the 8 tones of the HotTones channel, the footer
		assertEquals(10, list.getAdapter().getCount());

		// preview: the play icon of the first tone, with the SD card the code checks for
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Position 0 is the search header, so position 1 is the first tone.
		View row = list.getAdapter().getView(1, null, list);
		// the row's audit button, which would squeeze its title, is not shown on a hot tone
		assertEquals(View.GONE, row.findViewById(R.id.anniu).getVisibility());
		row.findViewById(R.id.ivRingToneIcon).performClick();
		settle();
		// The playing toast depends on the media info provider from setUp, which gives the player
		// a 30 s source to accept.
		assertEquals(hot.getString(R.string.tip_music_playing), ShadowToast.getTextOfLatestToast());

		// The same first tone is clicked through the list; the detail is started by the group, so
		// the start is read from the group's shadow and not from the hot screen's.
		list.performItemClick(null, 1, 1);
		Intent detail = started(group, ToneDetailActivity.class);
		assertEquals("600907000003", detail.getStringExtra("intentKeyCrbtId"));
	}

	@Test
	public void ringLibraryChartsPageListsTheChartsAndOpensOne() throws Exception {
		// Building the group runs its lifecycle, which starts the charts page as the child with id
		// ChartsActivity.
		HitSongActivityGroup group = Robolectric.buildActivity(HitSongActivityGroup.class).setup().get();
		ChartsActivity charts = (ChartsActivity) child(group, "ChartsActivity");
		// refreshed as a pull down does
		((PullToRefreshScrollView) charts.findViewById(R.id.charts_pull_refresh_listview)).refresh();
		settle();
		ListView list = (ListView) charts.findViewById(R.id.charts_listView);
		assertEquals(6, list.getAdapter().getCount());

		// The click goes to the row's charts_songItem view rather than through the list's item
		// click, and the chart's name travels as the chartName extra.
		View row = list.getAdapter().getView(1, null, list);
		row.findViewById(R.id.charts_songItem).performClick();
		Intent topic = started(group, TopicMusicListActivity.class);
		assertEquals("热歌榜", topic.getStringExtra("chartName"));
	}

	@Test
	public void ringLibraryFreePageIsShownUnderTheChartsName() throws Exception {
		HitSongActivityGroup group = Robolectric.buildActivity(HitSongActivityGroup.class).setup().get();
		settle();
		// the third page, renamed after the free chart the server names
		ViewPager pager = (ViewPager) group.findViewById(R.id.pager);
		pager.setCurrentItem(2);
		settle();
		// The free page counts as shown when the free-ring child's decor view hangs directly under
		// the pager, i.e. the pager hosts that activity's window as its page.
		assertEquals(pager, child(group, "FreeRingActivity").getWindow().getDecorView().getParent());
	}

	@Test
	public void chartsTabOpensAChartsTones() throws Exception {
		MainTabActivity main = tab(1);
		ChartActivityGroup group = (ChartActivityGroup) child(main, main.getString(R.string.tab_name_top_list));
		// The chart list lives in the group's child with id RingFriendMainActivity.
		ListView charts = (ListView) child(group, "RingFriendMainActivity").findViewById(R.id.lvChartList);
		// 6 charts and the wind vane
		assertEquals(7, charts.getAdapter().getCount() - charts.getFooterViewsCount());
		// a row shows the chart's name and, below, its description
		View first = charts.getAdapter().getView(0, null, charts);
		assertEquals("新歌榜", ((TextView) first.findViewById(R.id.tvItemTitle)).getText().toString());
		assertEquals("最新上架的热门彩铃", ((TextView) first.findViewById(R.id.tvItemDesc)).getText().toString());

		// With no header, position 1 is the second chart row.
		charts.performItemClick(null, 1, 1);
		settle();
		// Tone lists opened from a chart start in the same group under their class name as id.
		MusicListActivity tones = (MusicListActivity) child(group, MusicListActivity.class.getName());
		ListView list = (ListView) tones.findViewById(R.id.lvMusicList);
		// Header and footer views are counted by the adapter, so both are subtracted to leave the
		// 8 tone rows.
		assertEquals(8, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		assertEquals("《青花瓷》", ((TextView) list.getAdapter().getView(list.getHeaderViewsCount(), null, list)
				.findViewById(R.id.tvItemTitle)).getText().toString());
		// its row, after the list's header, opens its own detail
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		assertEquals("600907000003", started(group, ToneDetailActivity.class).getStringExtra("intentKeyCrbtId"));
	}

	@Test
	public void topListsShowTheChartPages() throws Exception {
		TopListActivityGroup group = Robolectric.buildActivity(TopListActivityGroup.class).setup().get();
		settle();
		// the pager's pages are the chart screens' lists; the second one (新歌榜) loads first
		ViewPager pager = (ViewPager) group.findViewById(R.id.pager);
		ListView list = null;
		for (int i = 0; i < pager.getChildCount(); i++) {
			// A page's context is the child activity that inflated it, so matching it with the
			// child started under the list class name plus 新歌榜 finds that chart's list; if no page
			// matches, list stays null and the count below throws.
			if (pager.getChildAt(i).getContext() == child(group, TopicMusicListActivity.class.getName() + "_新歌榜")) {
				list = (ListView) pager.getChildAt(i);
			}
		}
		assertEquals(6, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
	}

	/** The top lists as the server last sent them, the third page an activity's web page: swiping to it shows it. */
	@Test
	public void topListsSwipeToAnActivityPage() throws Exception {
		// The database adapters share this static helper, so it is cleared before the inserts to
		// open the table afresh for this test's application, and cleared again in finally so no
		// later test picks up a helper holding these rows.
		ReflectionHelpers.setStaticField(AbstractDbAdapter.class, "mDbHelper", null);
		SegmentsDBAdapter segments = new SegmentsDBAdapter(RuntimeEnvironment.getApplication());
		segments.open();
		// Each pair is a page type and a chart name, which also serves as the alias; the third
		// page is of type activity and carries a web address.
		String[][] pages = { { "charts", "新歌榜" }, { "charts", "热歌榜" }, { "activity", "夏日活动" } };
		for (String[] page : pages) {
			ADModel model = new ADModel();
			model.setType(page[0]);
			model.setChartName(page[1]);
			model.setAliasName(page[1]);
			model.setActivityUrl("http://api.example/activity/1");
			segments.insertData(model, 2);
		}
		try {
			TopListActivityGroup group = Robolectric.buildActivity(TopListActivityGroup.class).setup().get();
			settle();
			TopListMainActivity top = (TopListMainActivity) child(group, "TopListMainActivity");
			// the pager's calls when a swipe settles on the third page
			top.onPageSelected(2);
			top.onPageScrollStateChanged(ViewPager.SCROLL_STATE_IDLE);
			settle();
			assertFalse(top.isFinishing());
			// The web page starts as a child whose id is WebViewActivity's class name plus the
			// page's alias, and the top screen must still be open.
			assertNotNull(child(group, WebViewActivity.class.getName() + "_夏日活动"));
		} finally {
			ReflectionHelpers.setStaticField(AbstractDbAdapter.class, "mDbHelper", null);
		}
	}

	/** Drawn as the launcher draws (native graphics): the rows fit the list, so opening one ends its scroll. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void searchSuggestsAndFindsTheSingersTones() throws Exception {
		register().login(PHONE, "secret1", "1", "");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), KeywordSearchResultActivity.class)
				.putExtra("searchContent", "周杰伦");
		KeywordSearchResultActivity search = Robolectric.buildActivity(KeywordSearchResultActivity.class, intent).setup().get();
		settle();
		ListView list = (ListView) search.findViewById(R.id.lvSearchTone);
		assertEquals(4, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());

		// a tapped row previews its tone, and its ring-back button opens the order dialog, whose order button says so
		int first = list.getHeaderViewsCount();
		list.performItemClick(list.getChildAt(first), first, first);
		settle();
		assertEquals(search.getString(R.string.tip_music_playing), ShadowToast.getTextOfLatestToast());
		list.getChildAt(first).findViewById(R.id.btnItemCrbt).performClick();
		settle();
		// The order dialog is only read, not confirmed, so nothing is ordered here.
		assertEquals("订购", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.btnOrderCrbt)).getText().toString());

		AutoCompleteTextView edit = (AutoCompleteTextView) search.findViewById(R.id.editTextSearch);
		// One character in the search field drives the suggestion lookup; the first suggestion the
		// adapter holds is checked.
		edit.setText("十");
		settle();
		assertEquals("十年", edit.getAdapter().getItem(0));
	}

	/** A registered user, signed in as the detail screen's own client signs in, on the detail of a tone. */
	private ToneDetailActivity loggedInDetail(String crbtId) throws Exception {
		register();
		// This login uses ToneServerClient rather than LMNetworkService, and must succeed before
		// the detail is built so the screen starts signed in.
		assertEquals("1920000", new ToneServerClient().login(PHONE, "secret1", "", "").getString("status"));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ToneDetailActivity.class)
				.putExtra("intentKeyToneFrom", 2).putExtra("intentKeyCrbtId", crbtId);
		ToneDetailActivity detail = Robolectric.buildActivity(ToneDetailActivity.class, intent).setup().get();
		settle();
		return detail;
	}

	@Test
	public void toneDetailOrdersTheToneAndTheWindVaneShowsTheOrder() throws Exception {
		ToneDetailActivity detail = loggedInDetail("600907000003");
		assertEquals("《青花瓷》", ((TextView) detail.findViewById(R.id.tvItemTitle)).getText().toString());
		// the ringtone's price as the server gives it (200 fen)
		assertEquals("价格：2.00元", ((TextView) detail.findViewById(R.id.layoutOtherZRBuy).findViewById(R.id.tvPrice))
				.getText().toString());

		// The ring-back buy button sits under layoutOtherCRBTBuy, while the ringtone price and
		// download sit under layoutOtherZRBuy; the order is placed by the dialog's positive
		// button.
		detail.findViewById(R.id.layoutOtherCRBTBuy).findViewById(R.id.btnBuy).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();

		// Position 6 on the top-list tab is the wind vane, the seventh row after the six charts
		// counted in chartsTabOpensAChartsTones.
		MainTabActivity main = tab(1);
		ChartActivityGroup group = (ChartActivityGroup) child(main, main.getString(R.string.tab_name_top_list));
		ListView charts = (ListView) child(group, "RingFriendMainActivity").findViewById(R.id.lvChartList);
		charts.performItemClick(null, 6, 6);
		settle();
		WindVaneListActivity vane = (WindVaneListActivity) child(group, WindVaneListActivity.class.getName());
		ListView list = (ListView) vane.findViewById(R.id.lvMusicList);
		View first = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		assertEquals("青花瓷", ((TextView) first.findViewById(R.id.tvItemTitle)).getText().toString());
		// The row's description carries the ordering user's number with its middle digits masked,
		// which ties the row to the order placed above.
		assertTrue(((TextView) first.findViewById(R.id.tvItemDesc)).getText().toString().contains("138****8000"));
	}

	@Test
	public void toneDetailDownloadsTheRingtoneIntoTheDownloadFolder() throws Exception {
		// The download needs mounted external storage, so the state is set before the detail is
		// built.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ToneDetailActivity detail = loggedInDetail("600907000001");
		detail.findViewById(R.id.layoutOtherZRBuy).findViewById(R.id.btnBuy).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals("下载完成", ShadowToast.getTextOfLatestToast());
		// The file is named after the tone and singer of the tone id opened here, inside the
		// program's download folder.
		assertTrue(new java.io.File(MiguRingUtils.getDownloadPath(), "十年_陈奕迅.mp3").length() > 44);
	}

	@Test
	public void tagListOpensATagsTones() throws Exception {
		// The group is built first because the tone list opened from a tag is looked up as a child
		// of this group, while the tag list itself is built on its own.
		HitSongActivityGroup group = Robolectric.buildActivity(HitSongActivityGroup.class).setup().get();
		TagListActivity tags = Robolectric.buildActivity(TagListActivity.class).setup().get();
		// the top-list pager starts a page's data when the page is selected
		tags.startDataThread();
		settle();
		ListView list = (ListView) tags.findViewById(R.id.lvMusicList);
		assertEquals(8, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());

		// 民谣, the third tag
		list.performItemClick(null, 3, 3);
		settle();
		TagMusicListActivity songs = (TagMusicListActivity) child(group, TagMusicListActivity.class.getName());
		ListView songList = (ListView) songs.findViewById(R.id.lvMusicList);
		assertEquals(5, songList.getAdapter().getCount() - songList.getHeaderViewsCount() - songList.getFooterViewsCount());
	}

	@Test
	public void topicListsItsTones() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TopicMusicListActivity.class)
				.putExtra("chartName", "民谣时光").putExtra("type", "topic");
		// The chart name and the topic type extras choose which topic's tones the screen loads.
		TopicMusicListActivity topic = Robolectric.buildActivity(TopicMusicListActivity.class, intent).setup().get();
		settle();
		ListView list = (ListView) topic.findViewById(R.id.lvMusicList);
		assertEquals(5, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
	}

	/** A theme area of the classify page whose second tag has no name: each slot opens the tag it shows. */
	@Test
	public void classifyThemeAreaSlotOpensTheTagItShows() throws Exception {
		HitSongActivityGroup group = Robolectric.buildActivity(HitSongActivityGroup.class).setup().get();
		ClassifyActivity classify = (ClassifyActivity) child(group, "ClassifyActivity");
		settle();
		List<TagModel> tags = new ArrayList<TagModel>();
		// The second tag's empty name is the case under test: slot 2 is expected to show 民谣, the
		// next named tag, and clicking it must open that same tag, not the nameless one at index
		// 1.
		for (String name : new String[] {"流行", "", "民谣", "摇滚", "中国风", "伤感"}) {
			TagModel tag = new TagModel();
			tag.setTagName(name);
			tags.add(tag);
		}
		TagAreaModel area = new TagAreaModel();
		area.setType("1");
		area.setName("主题");
		area.setTagList(tags);
		ListView areas = (ListView) classify.findViewById(R.id.lanmuListView);
		((RingLibraryClassifyLanmuAdapter) areas.getAdapter()).setTagAreaList(new ArrayList<TagAreaModel>(Arrays.asList(area)));
		View row = areas.getAdapter().getView(0, null, areas);
		assertEquals("民谣", ((TextView) row.findViewById(R.id.classify_mainTab2_Name)).getText().toString());

		row.findViewById(R.id.classify_mainTab2_img).performClick();
		// The opened tag's name travels as the firstMenuName extra.
		assertEquals("民谣", started(group, TagMusicListActivity.class).getStringExtra("firstMenuName"));
	}

	@Test
	public void musicBoxOrderGoesToTheBillingWhichAnswersUnpaid() throws Exception {
		assertEquals("1920000", register().login(PHONE, "secret1", "1", "").getString("status"));

		ColorRingModel box = new ColorRingModel();
		box.setCrbtId("700100000001");
		box.setToneName("周杰伦精选盒");
		box.setSingerName("周杰伦");
		box.setToneType("RINGBOX");
		// The hand-built box model reaches the screen as a parcelable extra under
		// intentKeyCrbtModel.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MusicBoxDetailActivity.class)
				.putExtra("intentKeyCrbtModel", box);
		MusicBoxDetailActivity detail = Robolectric.buildActivity(MusicBoxDetailActivity.class, intent).setup().get();
		settle();
		LinearLayout tones = (LinearLayout) detail.findViewById(R.id.layoutMusicList);
		// The box's tones are added straight into this layout as child views rather than through
		// an adapter, so the child count is the tone count.
		assertEquals(4, tones.getChildCount());

		detail.findViewById(R.id.layoutOtherCRBTBuy).findViewById(R.id.btnBuy).performClick();
		settle();
		// In this custom dialog the left button sends the order to billing, whose unpaid answer
		// arrives as a toast.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialogButtonLeft).performClick();
		settle();
		assertEquals("未支付", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aShakeOpensRandomTones() throws Exception {
		register().login(PHONE, "secret1", "1", "");
		// the host's phone has an accelerometer
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		// Robolectric's sensor manager holds no sensors until one is added, so the accelerometer
		// must be registered before ShakeActivity is built and looks for it.
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		ShakeActivity shake = Robolectric.buildActivity(ShakeActivity.class).setup().get();
		for (int i = 0; i < 4; i++) {
			// Even rounds read +30 and odd rounds -30 on the x axis, so four readings swing back
			// and forth; the sleep puts 120 ms of real time between events.
			float x = i % 2 == 0 ? 30f : -30f;
			SensorEvent event = SensorEventBuilder.newBuilder(accelerometer, new float[] {x, 0f, 0f}).build();
			shadowOf(sensors).sendSensorEventToListeners(event);
			Thread.sleep(120);
		}
		settle();
		// the shake plays its sound from the app's assets
		assertTrue(((MediaPlayer) ReflectionHelpers.getField(shake, "mediaPlayer")).isPlaying());
		// The shake starts the topic list and closes itself; the intent it started is then reused
		// to build that list.
		Intent tones = started(shake, TopicMusicListActivity.class);
		assertTrue(shake.isFinishing());

		TopicMusicListActivity list = Robolectric.buildActivity(TopicMusicListActivity.class, tones).setup().get();
		settle();
		ListView listView = (ListView) list.findViewById(R.id.lvMusicList);
		assertEquals(5, listView.getAdapter().getCount() - listView.getHeaderViewsCount() - listView.getFooterViewsCount());
	}

	@Test
	public void coverSlidesInAndClosesItself() throws Exception {
		CoverModel cover = new CoverModel();
		cover.setType(2);
		cover.setChartName("热歌榜");
		cover.setToneName("青花瓷");
		// The cover is saved before the screen is built, because the screen reads it back when it
		// starts.
		MiguRingUtils.saveCoverModel(RuntimeEnvironment.getApplication(), cover);
		CoverActivity activity = Robolectric.buildActivity(CoverActivity.class).setup().get();
		// After 1 s of looper time the cover is still open and after 4 s in total it has closed,
		// so its close timer fires between those two points.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertTrue(!activity.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		assertTrue(activity.isFinishing());
	}
}
