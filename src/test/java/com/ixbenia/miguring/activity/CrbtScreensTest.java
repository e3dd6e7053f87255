/*
 * Drives the ring-back screens of the my-ring and friend tabs against a local ToneServer reached
 * through the HTTP proxy properties. Each test starts from ScreenSteps.loggedInOwning with one or
 * more tone ids; the ToneServerClient it returns is also used to change or read server state
 * directly. The screens live inside activity groups, so tests reach child activities through the
 * group's LocalActivityManager, build the next screen from the intent the group recorded, and hand
 * results back with receiveResult. The work ends asynchronously, so settle waits on a condition
 * before each check, and the final assertions read back what the server stored.
 */
package com.ixbenia.miguring.activity;

import static com.ixbenia.miguring.activity.ScreenSteps.loggedInOwning;
import static com.ixbenia.miguring.activity.ScreenSteps.settle;
import static com.ixbenia.miguring.activity.ScreenSteps.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixbenia.miguring.AppConfig;
import com.ixbenia.miguring.R;
import com.ixbenia.miguring.activity.myring.NewUserVipUserActivity;
import com.ixbenia.miguring.model.CRBTSettingsModel;
import com.ixbenia.miguring.model.ModelManager;
import com.ixbenia.miguring.model.UserProfile;
import com.ixbenia.miguring.network.HttpTransport;
import com.ixbenia.miguring.network.ToneServerClient;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.ToneServer;

/**
 * The my-ring tab's ring-back screens against the server stand-in: opening the service or VIP,
 * changing the tones that play, a tone for a group of friends.
 */
@RunWith(RobolectricTestRunner.class)
public class CrbtScreensTest {
	/**
	 * Shared with ScreenSteps, so codeFor looks up the same number the login used.
	 */
	private static final String PHONE = ScreenSteps.PHONE;
	private ToneServer server;

	@Before
	public void setUp() throws Exception {
		server = new ToneServer("stubs/server/catalogue.txt");
		server.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		// userId is static, so it is cleared both before and after each test.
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
	public void ringBackServiceOpenedFromMyRingShowsTheTones() throws Exception {
		ToneServerClient client = loggedInOwning(server, "600907000001");
		// The service is cancelled on the server and the client logs in again, so the session the
		// screens read shows it closed and the open hint appears.
		client.unSubscribeCrbt();
		client.login(PHONE, "secret1", "", "");
		MyRingActivityGroup group = Robolectric.buildActivity(MyRingActivityGroup.class).setup().get();
		((AlertToneListActivity) group.getLocalActivityManager().getCurrentActivity()).getOptionButton().performClick();
		final MyRingMainActivity main = (MyRingMainActivity) group.getLocalActivityManager()
				.getActivity(MyRingMainActivity.class.getName());
		assertEquals(View.VISIBLE, main.findViewById(R.id.ringtone_hint_top_lay).getVisibility());

		main.findViewById(R.id.ringtone_hint_topopen_btn).performClick();
		// The hint's open button starts SubscribeCRBTActivity for a result through the group, so
		// the intent is taken from the group's shadow.
		Intent open = shadowOf(group).getNextStartedActivityForResult().intent;
		final SubscribeCRBTActivity subscribe = Robolectric.buildActivity(SubscribeCRBTActivity.class, open).setup().get();
		subscribe.findViewById(R.id.open_crbt_getVeryCodeTv).performClick();
		// The code request is asynchronous; settle waits until the server has issued a code for
		// PHONE.
		settle(() -> server.codeFor(PHONE) != null);
		((EditText) subscribe.findViewById(R.id.open_crbt_verycodeEt)).setText(server.codeFor(PHONE));
		subscribe.findViewById(R.id.open_crbt_comfirmBtn).performClick();
		settle(subscribe::isFinishing);
		assertEquals("彩铃功能已开通", ShadowToast.getTextOfLatestToast());
		// The subscribe result is handed to the group by hand; the main screen then reloads and
		// settle waits for the tone to show.
		shadowOf(group).receiveResult(open, Activity.RESULT_OK, null);
		settle(() -> texts(main.getWindow().getDecorView()).contains("十年"));

		assertEquals(View.GONE, main.findViewById(R.id.ringtone_hint_top_lay).getVisibility());
		assertTrue(texts(main.getWindow().getDecorView()).contains("《十年》"));
		// The server keeps it: the next login finds the service open and the user a member.
		client.login(PHONE, "secret1", "", "");
		assertTrue(ModelManager.getInstance().getUserSession().isOpen());
		assertEquals("MEMBER", ModelManager.getInstance().getUserSession().getMemberLevel());
	}

	@Test
	public void vipOrderFromMyRingIsLeftUnpaid() throws Exception {
		loggedInOwning(server, "600907000001");
		com.ixbenia.miguring.activity.myring.MyRingActivityGroup group = Robolectric
				.buildActivity(com.ixbenia.miguring.activity.myring.MyRingActivityGroup.class).setup().get();
		// With a condition that is never true, settle only lets pending work run before the next
		// step.
		settle(() -> false);
		Activity mine = group.getLocalActivityManager().getCurrentActivity();
		mine.findViewById(R.id.useropenbusinessviplayout).performClick();
		// The VIP row starts its screen through the application, not the group, so the intent is
		// read from the application's shadow.
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		final NewUserVipUserActivity vip = Robolectric.buildActivity(NewUserVipUserActivity.class, next).setup().get();
		TextView open = (TextView) vip.findViewById(R.id.supermem_subscribe);
		// A member (the service is open), not yet VIP.
		assertEquals("MEMBER", UserProfile.getInstance().getUserModel().getMusicVipType());
		assertEquals("立即开通(6元/月)", open.getText().toString());

		open.performClick();
		// The dialog's left button goes on with the order; the unpaid toast is awaited, and the
		// label and the VIP type must stay as they were.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialogButtonLeft).performClick();
		settle(() -> "未支付".equals(ShadowToast.getTextOfLatestToast()));

		assertEquals("未支付", ShadowToast.getTextOfLatestToast());
		assertEquals("立即开通(6元/月)", open.getText().toString());
		assertEquals("MEMBER", UserProfile.getInstance().getUserModel().getMusicVipType());
	}

	@Test
	public void diyMonthlyOrderFromItsScreenIsLeftUnpaid() throws Exception {
		loggedInOwning(server, "600907000001");
		com.ixbenia.miguring.activity.myring.NewSubDiyMonthActivity diy = Robolectric
				.buildActivity(com.ixbenia.miguring.activity.myring.NewSubDiyMonthActivity.class).setup().get();
		TextView open = (TextView) diy.findViewById(R.id.subcribe_button);
		assertEquals("普通会员开通DIY包月", open.getText().toString());

		open.performClick();
		// The same confirm-then-wait steps as the VIP order; the button label must not change.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialogButtonLeft).performClick();
		settle(() -> "未支付".equals(ShadowToast.getTextOfLatestToast()));

		assertEquals("未支付", ShadowToast.getTextOfLatestToast());
		assertEquals("普通会员开通DIY包月", open.getText().toString());
	}

	@Test
	public void tonesOfATimeRangeChangedInTheEditorReachTheServer() throws Exception {
		loggedInOwning(server, "600907000001", "600907000003");
		MyRingActivityGroup group = Robolectric.buildActivity(MyRingActivityGroup.class).setup().get();
		((AlertToneListActivity) group.getLocalActivityManager().getCurrentActivity()).getOptionButton().performClick();
		final MyRingMainActivity main = (MyRingMainActivity) group.getLocalActivityManager()
				.getActivity(MyRingMainActivity.class.getName());
		settle(() -> texts(main.getWindow().getDecorView()).contains("青花瓷"));
		// as the list's time button does (its float bar belongs to the main tab, not built here)
		group.showTab(CRBTListSetTimeActivity.class, null);
		final CRBTListSetTimeActivity times = (CRBTListSetTimeActivity) group.getLocalActivityManager().getCurrentActivity();
		// Waits until the time ranges have loaded, judged by text the range list shows.
		settle(() -> texts(times.getWindow().getDecorView()).contains("23:59:59"));
		// onItemClick is called directly for position 0, the first range; it starts
		// ChangeCRBTActivity for a result through the group.
		times.onItemClick(null, null, 0, 0);
		ShadowActivity.IntentForResult edit = shadowOf(group).getNextStartedActivityForResult();
		final ChangeCRBTActivity change = Robolectric.buildActivity(ChangeCRBTActivity.class, edit.intent).setup().get();
		// expandList becomes visible only once the range's tones have loaded.
		settle(() -> change.expandList.getVisibility() == View.VISIBLE);

		// 《青花瓷》 in (the unused group's first row), 《十年》 out (then the first row of the playing group)
		moveFirstRow(change, 1);
		moveFirstRow(change, 0);
		change.findViewById(R.id.btnFloatOperateSave).performClick();
		settle(change::isFinishing);
		// The editor's own result code and intent are passed to the group so the times screen
		// updates its settingsList, which is checked at the end.
		shadowOf(group).receiveResult(edit.intent, shadowOf(change).getResultCode(), shadowOf(change).getResultIntent());

		// A fresh client reads the stored ranges: one range holding only the tone that was moved
		// in.
		ArrayList<CRBTSettingsModel> ranges = new ToneServerClient().queryUserToneSettings().getParcelableArrayList("resultList");
		assertEquals(1, ranges.size());
		assertEquals(1, ranges.get(0).getRings().size());
		assertEquals("600907000003", ranges.get(0).getRings().get(0).getCrbtId());
		assertEquals("600907000003", ((CRBTSettingsModel) times.settingsList.get(0)).getCrbtList().get(0).getCrbtId());
	}

	private static void moveFirstRow(ChangeCRBTActivity change, int groupPosition) throws Exception {
		ExpandableListView list = change.expandList;
		// The packed group and child position becomes the adapter index, counting the group
		// headers and expanded rows before it; with group 0 expanded and holding one row, child 0
		// of group 1 is at flat position 3 (header 0, its row 1, header 1 at 2).
		int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(groupPosition, 0));
		// The row view is built straight from the adapter rather than taken from the list on
		// screen, then its arrow is clicked.
		View row = list.getAdapter().getView(flat, null, list);
		row.findViewById(R.id.ivArrow).performClick();
		settle(() -> false);
	}

	@Test
	public void toneSetForAGroupOfFriendsReachesTheServer() throws Exception {
		loggedInOwning(server, "600907000001", "600907000003");
		// A group is created on the server first, so the group screen lists exactly one group.
		ToneServerClient.createGroup(new ArrayList<String>(Arrays.asList("同事")));
		FriendActivityGroup group = Robolectric.buildActivity(FriendActivityGroup.class).setup().get();
		settle(() -> false);
		// The title option opens a popup menu; its second item switches the group to
		// GroupFriendActivity.
		group.getLocalActivityManager().getActivity(FriendContactMainActivity.class.getName())
				.findViewById(R.id.btnActivityTitleOption).performClick();
		ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.lvItemPopupWindow);
		menu.performItemClick(menu.getChildAt(1), 1, 1);
		final GroupFriendActivity groups = (GroupFriendActivity) group.getLocalActivityManager()
				.getActivity(GroupFriendActivity.class.getName());
		settle(() -> groups.adapter.getGroupCount() == 1);
		ExpandableListView list = (ExpandableListView) groups.findViewById(R.id.expandLvFriendGroup);
		list.getChildAt(0).findViewById(R.id.btnGroupOperate).performClick();
		// SpinnerPopup keeps its PopupWindow in a private field named popup, read by reflection to
		// reach its list.
		Field f = com.ixbenia.miguring.widget.SpinnerPopup.class.getDeclaredField("popup");
		f.setAccessible(true);
		ListView items = (ListView) ((android.widget.PopupWindow) f.get(groups.groupOptionMenu)).getContentView()
				.findViewById(R.id.spinner_listView);
		items.performItemClick(items.getChildAt(1), 1, 1);

		// The second menu item of the group's options starts GroupCrbtSetActivity through the
		// group.
		Intent next = shadowOf(group).getNextStartedActivity();
		final GroupCrbtSetActivity set = Robolectric.buildActivity(GroupCrbtSetActivity.class, next).setup().get();
		final ListView tones = (ListView) set.findViewById(R.id.lvCrbt);
		// More than two rows are awaited before row 1 is used; that row's view is built from the
		// adapter and its checkbox ticked.
		settle(() -> tones.getAdapter().getCount() > 2);
		assertTrue(texts(set.getWindow().getDecorView()).contains("同事"));
		View row = tones.getAdapter().getView(1, null, tones);
		((CheckBox) row.findViewById(R.id.cbChoice)).performClick();
		set.findViewById(R.id.btnFloatOperateSave).performClick();
		settle(() -> "设置成功".equals(ShadowToast.getTextOfLatestToast()));

		assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
		// The stored settings are fetched as raw XML with the user id as validId; the group name
		// must appear as specialCall, followed by the chosen tone.
		String settings = new HttpTransport().send("http://203.0.113.10/clt_server/s/xml/security/queryUserToneSettings",
				"<methodRequest name=\"queryUserToneSettings\" validId=\"" + AppConfig.userId + "\"/>");
		assertTrue(settings, settings.contains("specialCall=\"同事\"><item crbtId=\"600907000003\""));
	}
}
