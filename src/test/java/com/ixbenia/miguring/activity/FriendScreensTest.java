/*
 * Drives the friends screens under Robolectric against a local ToneServer and contacts added
 * through HostContacts: the pinyin-sorted contact list, friends split by ring-back tone, a
 * friend's tones and their red dots, giving a tone to picked friends, friend groups and their
 * members, the message box, likes, a contact's own ringtone and sharing. setUp starts the server,
 * routes HTTP through it by the proxy properties, empties the static contact and message state
 * kept in MiguRingApplication and Constants, and adds three contacts whose sorted order the tests
 * index into. Tests register friends on the server and log in as them through LMNetworkService to
 * act in their name, then log back in as ME before opening screens. Private fields are read by
 * reflection where a screen gives no getter.
 */
package com.ixbenia.miguring.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixbenia.miguring.MiguRingApplication;
import com.ixbenia.miguring.R;
import com.ixbenia.miguring.Constants;
import com.ixbenia.miguring.adapter.ContactListAdapter;
import com.ixbenia.miguring.adapter.GroupMemberExpandableAdapter;
import com.ixbenia.miguring.adapter.MessageBoxAdapter;
import com.ixbenia.miguring.adapter.UserLikedMessageDetailAdapter;
import com.ixbenia.miguring.model.ColorRingModel;
import com.ixbenia.miguring.model.GroupModel;
import com.ixbenia.miguring.model.MessageOrder;
import com.ixbenia.miguring.service.HeartbeatService;
import com.ixbenia.miguring.adapter.NewFriendContactAdapter;
import com.ixbenia.miguring.activity.moreinfo.FriendContactActivity;
import com.ixbenia.miguring.host.HostContacts;
import com.ixbenia.miguring.net.LMNetworkService;
import com.ixbenia.miguring.util.RingtoneUtil;

import java.lang.reflect.Field;

import server.ToneServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/** The friends tab and the screens it opens, on the host's contacts and the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FriendScreensTest {

	/**
	 * The user the screens run as; friends register with the contacts' numbers so the app can
	 * match them.
	 */
	private static final String ME = "13900000009";
	private Application app;
	private ToneServer server;
	private LMNetworkService net;

	@Before
	public void setUp() throws Exception {
		server = new ToneServer("stubs/server/catalogue.txt");
		server.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		// The Robolectric application, used for intents, the content resolver and the network
		// service alike.
		app = RuntimeEnvironment.getApplication();
		net = new LMNetworkService(app);
		// These lists and maps are static, so they are emptied or nulled here; otherwise contacts
		// and messages from an earlier test would show.
		MiguRingApplication.contactList.clear();
		Constants.contactListAll.clear();
		Constants.contactCrbtList.clear();
		Constants.notContactCrbtList.clear();
		Constants.contactQueried = null;
		Constants.friendsOrderToneMap = null;
		// The three contacts sort by their pinyin names to 阿明, 李四, 张三, which the tests use as
		// positions 0, 1 and 2.
		HostContacts.install();
		HostContacts.add(app.getContentResolver(), "张三", "13800000003", "zhang san");
		// This number is written with a country code, spaces and dashes; the list test expects it
		// back as eleven plain digits.
		HostContacts.add(app.getContentResolver(), "阿明", "+86 138-0000-0001", "a ming");
		HostContacts.add(app.getContentResolver(), "李四", "02088886666", "li si");
	}

	@After
	public void tearDown() throws Exception {
		// Settles first so work the last step left queued runs while the server is still up.
		ScreenSteps.settle();
		server.stop();
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	/** A user of the server (who has a ring-back tone, as the server's users do). */
	private void register(String nick, String phone) throws Exception {
		// A validation code is requested first, and the server is asked for the code it issued so
		// regist can present it.
		net.getValidateCode(phone, "1");
		// Registration must return status 1900000.
		assertEquals("1900000", net.regist(nick, "secret1", phone, server.codeFor(phone)).getString("status"));
	}

	private void login() throws Exception {
		// ME is registered and logged in; the login must return status 1920000.
		register("我", ME);
		assertEquals("1920000", net.login(ME, "secret1", "1", "").getString("status"));
	}

	@Test
	public void friendTabListsContactsByPinyinWithTheSideBar() throws Exception {
		FriendActivityGroup group = Robolectric.buildActivity(FriendActivityGroup.class).setup().get();
		ScreenSteps.settle();
		FriendContactMainActivity contacts = (FriendContactMainActivity) group.getLocalActivityManager()
				.getActivity(FriendContactMainActivity.class.getName());
		ListView list = (ListView) contacts.findViewById(R.id.list);
		ContactListAdapter adapter = contacts.adapter;
		// Three contacts from setUp; position 0 is 阿明, whose dashed number must come back as
		// digits only.
		assertEquals(3, adapter.getCount());
		assertEquals("阿明", adapter.getContact(0).getDisplayName());
		assertEquals("13800000001", adapter.getContact(0).getPhoneNumber());
		assertEquals("张三", adapter.getContact(2).getDisplayName());
		// the side bar's letter L lands on 李四
		assertEquals(1, adapter.getPositionForSection('L'));
		// Drawing position 1 must bind 李四's name, the same position the section lookup for L
		// returned.
		TextView name = (TextView) adapter.getView(1, null, list).findViewById(R.id.contactName);
		assertEquals("李四", name.getText().toString());
	}

	@Test
	public void friendsWithARingBackToneAreSplitFromTheOthers() throws Exception {
		// Only the first friend is registered, so the first tab lists just that friend and the
		// other tab the remaining two in pinyin order.
		register("张三", "13800000003");
		login();
		FriendContactActivity a = Robolectric.buildActivity(FriendContactActivity.class).setup().get();
		ScreenSteps.settle();
		NewFriendContactAdapter adapter = adapterOf(a);
		assertEquals(1, adapter.getCount());
		assertEquals("张三", adapter.getItem(0).getDisplayName());

		// The tab switches the same adapter's contents, so the adapter read before is checked
		// again.
		ScreenSteps.click(a, R.id.friend_tab_crbt_not);
		assertEquals(2, adapter.getCount());
		assertEquals("阿明", adapter.getItem(0).getDisplayName());
		assertEquals("李四", adapter.getItem(1).getDisplayName());
	}

	/**
	 * The screen keeps its adapter in a private field named adapter, read by reflection;
	 * getDeclaredField throws NoSuchFieldException if that field is gone.
	 */
	private static NewFriendContactAdapter adapterOf(FriendContactActivity a) throws Exception {
		Field f = FriendContactActivity.class.getDeclaredField("adapter");
		f.setAccessible(true);
		return (NewFriendContactAdapter) f.get(a);
	}

	/**
	 * Logs in a user already registered; the tests use it to act as a friend for calls such as
	 * orderTone and giveTone, and then as ME again.
	 */
	private void loginAs(String phone) throws Exception {
		assertEquals("1920000", net.login(phone, "secret1", "1", "").getString("status"));
	}

	/** The friend-contact screen with the friends' statuses loaded; its first row is 张三. */
	private FriendContactActivity openFriendContacts() throws Exception {
		// Builds the screen and settles so the friends' statuses are loaded before rows are drawn.
		FriendContactActivity a = Robolectric.buildActivity(FriendContactActivity.class).setup().get();
		ScreenSteps.settle();
		return a;
	}

	@Test
	public void aFriendsRowOpensTheFriendsTones() throws Exception {
		register("张三", "13800000003");
		loginAs("13800000003");
		// The friend orders a tone while logged in as the friend, so the friend's tone list holds
		// it when ME opens it.
		net.orderTone("600907000007", "GENERALTONE", "", "", "", "成都", "赵雷", true, 0, "0");
		login();
		FriendContactActivity a = openFriendContacts();
		// Row 0 is drawn through the adapter directly and its tone button clicked, which must
		// start FriendToneActivity.
		View row = adapterOf(a).getView(0, null, (ListView) a.findViewById(R.id.list));
		row.findViewById(R.id.friend_contact_crbt).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		FriendToneActivity tones = Robolectric.buildActivity(FriendToneActivity.class, next).setup().get();
		ScreenSteps.settle();
		ListView list = (ListView) tones.findViewById(R.id.listViewCrbt);
		assertEquals(2, list.getCount()); // the tone and the footer
		// The first item must be the tone just ordered, checked by its name.
		assertEquals("成都", ((ColorRingModel) list.getItemAtPosition(0)).getToneName());
	}

	/** A tone the friend gave keeps its red dot in the friend's tones when its row is drawn again. */
	@Test
	public void aGivenTonesRedDotStaysWhenItsRowIsDrawnAgain() throws Exception {
		register("张三", "13800000003");
		login();
		loginAs("13800000003");
		net.orderTone("600907000007", "GENERALTONE", "", "", "", "成都", "赵雷", true, 0, "0");
		// The friend gives the ordered tone to ME, identified by ME's number.
		net.giveTone("600907000007", "", "", "张三", "送你一首", "成都", "0", "false", ME, "");
		loginAs(ME);
		// Back as ME, the heartbeat service is built with its start action and given one command,
		// then settled, before the screen opens.
		Robolectric.buildService(HeartbeatService.class, new Intent("heartbeatActionStartHeartbeat")).create().startCommand(0, 1);
		ScreenSteps.settle();
		FriendContactActivity a = openFriendContacts();
		View friend = adapterOf(a).getView(0, null, (ListView) a.findViewById(R.id.list));
		friend.findViewById(R.id.friend_contact_crbt).performClick();
		FriendToneActivity tones = Robolectric.buildActivity(FriendToneActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		ScreenSteps.settle();
		ListView list = (ListView) tones.findViewById(R.id.listViewCrbt);
		// The row is drawn once with no view to reuse; index 2 of getCompoundDrawables is the
		// right-hand drawable, which must be set.
		View row = list.getAdapter().getView(0, null, list);
		TextView title = (TextView) row.findViewById(R.id.tvItemTitle);
		assertNotNull(title.getCompoundDrawables()[2]);

		// Drawing position 0 again into the same row view, as a list does when it recycles rows,
		// must keep the right-hand drawable.
		list.getAdapter().getView(0, row, list);
		assertNotNull(title.getCompoundDrawables()[2]);
	}

	@Test
	public void aToneIsGivenToTwoPickedFriends() throws Exception {
		register("张三", "13800000003");
		register("阿明", "13800000001");
		login();
		// The bundle gives GiveToneActivity the tone's id, name, singer, a price of 200 and a VIP
		// price of -1, with both the ring-back and the alert tone boxes checked.
		Bundle tone = new Bundle();
		tone.putString("crbtId", "600907000007");
		tone.putString("toneName", "成都");
		tone.putString("singerName", "赵雷");
		tone.putInt("crbtPrice", 200);
		tone.putInt("crbtVipPrice", -1);
		tone.putBoolean("CRBT_IS_CHECKED", true);
		tone.putBoolean("ALERT_TONE_IS_CHECKED", true);
		GiveToneActivity give = Robolectric.buildActivity(GiveToneActivity.class,
				new Intent(app, GiveToneActivity.class).putExtras(tone)).setup().get();

		// The contact button starts the contact picker, built next from that intent.
		ScreenSteps.click(give, R.id.contact_btn);
		Intent pick = shadowOf(give).getNextStartedActivity();
		FriendContactMainActivity picker = Robolectric.buildActivity(FriendContactMainActivity.class, pick).setup().get();
		ScreenSteps.settle();
		ListView list = (ListView) picker.findViewById(R.id.list);
		((CheckBox) picker.adapter.getView(0, null, list).findViewById(R.id.cbChoice)).performClick(); // 阿明
		((CheckBox) picker.adapter.getView(2, null, list).findViewById(R.id.cbChoice)).performClick(); // 张三
		// Save must finish the picker; its result code and intent are handed back to the give
		// screen by hand with receiveResult.
		ScreenSteps.click(picker, R.id.btnFloatOperateSave);
		assertTrue(picker.isFinishing());
		shadowOf(give).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		// The recipient label joins the picked names with commas in list order and ends with the
		// count in brackets.
		assertEquals("阿明,张三(2人)", ((TextView) give.findViewById(R.id.give_away_to)).getText().toString());

		ScreenSteps.click(give, R.id.give_to_friend);
		// Giving asks for confirmation; its left button accepts, and the settle lets the give
		// requests finish.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialogButtonLeft).performClick();
		ScreenSteps.settle();
		Intent result = shadowOf(give).getNextStartedActivity();
		GiveResultListActivity shown = Robolectric.buildActivity(GiveResultListActivity.class, result).setup().get();
		ListView rows = (ListView) shown.findViewById(R.id.lvResult);
		// One result row per recipient, the first showing 阿明.
		assertEquals(2, rows.getCount());
		View first = rows.getAdapter().getView(0, null, rows);
		assertEquals("阿明", ((TextView) first.findViewById(R.id.tvItemTitle)).getText().toString());
	}

	@Test
	public void groupsAreMadeRenamedAndDeletedWithTheirMembers() throws Exception {
		register("张三", "13800000003");
		login();
		FriendActivityGroup group = Robolectric.buildActivity(FriendActivityGroup.class).setup().get();
		ScreenSteps.settle();
		FriendContactMainActivity contacts = (FriendContactMainActivity) group.getLocalActivityManager()
				.getActivity(FriendContactMainActivity.class.getName());
		// onOptionSelected(1) switches the friends tab to the group screen, fetched from the
		// group's local activity manager by class name.
		contacts.onOptionSelected(1);
		ScreenSteps.settle();
		GroupFriendActivity groups = (GroupFriendActivity) group.getLocalActivityManager()
				.getActivity(GroupFriendActivity.class.getName());

		// make
		ScreenSteps.click(groups, R.id.btnAddFriendGroup);
		// The name dialog's text box is the screen's inputEdit field; the text is typed there and
		// the dialog's positive button accepts it, the pattern every dialog step below repeats.
		groups.inputEdit.setText("家人");
		((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ScreenSteps.settle();
		assertEquals(1, groups.adapter.getGroupCount());
		assertEquals("家人", groups.adapter.getGroupModel(0).getName());

		// rename through the group's menu (row 2)
		groupMenuRow(groups, 2);
		groups.inputEdit.setText("亲人");
		((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ScreenSteps.settle();
		assertEquals("亲人", groups.adapter.getGroupModel(0).getName());

		// add 张三 through the picker (row 0), then delete the group (row 3)
		groupMenuRow(groups, 0);
		// The picker is started from the activity group, not from the group screen, so its intent
		// comes from the group's shadow.
		Intent pick = shadowOf(group).getNextStartedActivity();
		FriendContactMainActivity picker = Robolectric.buildActivity(FriendContactMainActivity.class, pick).setup().get();
		ScreenSteps.settle();
		ListView contactsList = (ListView) picker.findViewById(R.id.list);
		((CheckBox) picker.adapter.getView(2, null, contactsList).findViewById(R.id.cbChoice)).performClick();
		ScreenSteps.click(picker, R.id.btnFloatOperateSave);
		// dispatchActivityResult hands the picker's result to the group screen directly, with
		// request code 3.
		groups.dispatchActivityResult(3, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		ScreenSteps.settle();
		assertEquals(1, groups.adapter.getGroupModel(0).getMemberCount());

		// change 张三's number (member menu row 0), then delete him (row 1)
		ExpandableListView list = (ExpandableListView) groups.findViewById(R.id.expandLvFriendGroup);
		// Expanding the group lays out its member row as the list's second child, which
		// memberMenuRow taps.
		list.expandGroup(0);
		ScreenSteps.settle();
		memberMenuRow(groups, 0);
		groups.inputEdit.setText("13800000013");
		((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ScreenSteps.settle();
		// The first member of the first group must carry the number just typed.
		assertEquals("13800000013", groups.adapter.getChild(0, 0).getPhoneNumber());
		// Row 1 of the member menu removes the member after the dialog's positive button; the
		// group must then have no members.
		memberMenuRow(groups, 1);
		((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ScreenSteps.settle();
		assertEquals(0, groups.adapter.getGroupModel(0).getMemberCount());

		// Row 3 of the group menu deletes the group once the dialog is accepted.
		groupMenuRow(groups, 3);
		((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ScreenSteps.settle();
		assertEquals(0, groups.adapter.getGroupCount());
	}

	@Test
	public void aMemberWhoseNameHasAPercentSignIsEdited() throws Exception {
		// A fourth contact whose name holds a percent sign; in pinyin order it sorts to position
		// 2, ahead of 张三.
		HostContacts.add(app.getContentResolver(), "王五100%", "13800000005", "wang wu");
		login();
		FriendActivityGroup group = Robolectric.buildActivity(FriendActivityGroup.class).setup().get();
		ScreenSteps.settle();
		((FriendContactMainActivity) group.getLocalActivityManager()
				.getActivity(FriendContactMainActivity.class.getName())).onOptionSelected(1);
		ScreenSteps.settle();
		GroupFriendActivity groups = (GroupFriendActivity) group.getLocalActivityManager()
				.getActivity(GroupFriendActivity.class.getName());
		ScreenSteps.click(groups, R.id.btnAddFriendGroup);
		groups.inputEdit.setText("同事");
		((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ScreenSteps.settle();
		groupMenuRow(groups, 0);
		FriendContactMainActivity picker = Robolectric.buildActivity(FriendContactMainActivity.class,
				shadowOf(group).getNextStartedActivity()).setup().get();
		ScreenSteps.settle();
		// Position 2 must hold the name with its percent sign intact before it is picked.
		assertEquals("王五100%", picker.adapter.getContact(2).getDisplayName());
		((CheckBox) picker.adapter.getView(2, null, (ListView) picker.findViewById(R.id.list))
				.findViewById(R.id.cbChoice)).performClick();
		ScreenSteps.click(picker, R.id.btnFloatOperateSave);
		groups.dispatchActivityResult(3, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		ScreenSteps.settle();
		((ExpandableListView) groups.findViewById(R.id.expandLvFriendGroup)).expandGroup(0);
		ScreenSteps.settle();

		// the member menu's row 0 opens the number dialog titled with the member's name
		memberMenuRow(groups, 0);
		// The member dialog's title must show the name with the percent sign unchanged, and its
		// text box the member's current number.
		assertEquals("修改成员：王五100%", shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog())
				.getTitle().toString());
		assertEquals("13800000005", groups.inputEdit.getText().toString());
	}

	@Test
	public void thePickerWithNoContactsOpensThePhonesContactsToAddOne() throws Exception {
		// Deletes every phone row in the contacts provider, so the picker has nothing to list.
		app.getContentResolver().delete(android.provider.ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null);
		FriendContactMainActivity picker = Robolectric.buildActivity(FriendContactMainActivity.class,
				new Intent(app, FriendContactMainActivity.class).putExtra("needCheckBox", true)).setup().get();
		ScreenSteps.settle();
		// With no contacts the empty tip must be visible.
		assertEquals(View.VISIBLE, picker.findViewById(R.id.layoutEmptyTip).getVisibility());

		ScreenSteps.click(picker, R.id.btnAddContact);
		Intent add = shadowOf(picker).getNextStartedActivity();
		// The add button must open the phone's contacts with ACTION_VIEW on the Contacts content
		// URI.
		assertEquals(Intent.ACTION_VIEW, add.getAction());
		assertEquals(android.provider.ContactsContract.Contacts.CONTENT_URI, add.getData());
	}

	/** Opens the first group's menu from its button and taps a row. */
	private static void groupMenuRow(GroupFriendActivity groups, int row) throws Exception {
		ExpandableListView list = (ExpandableListView) groups.findViewById(R.id.expandLvFriendGroup);
		// While no group is expanded, child 0 is the first group's header; its operate button
		// shows groupOptionMenu.
		list.getChildAt(0).findViewById(R.id.btnGroupOperate).performClick();
		clickMenuRow(groups.groupOptionMenu, row);
	}

	/** Opens the first member's menu from its button and taps a row. */
	private static void memberMenuRow(GroupFriendActivity groups, int row) throws Exception {
		ExpandableListView list = (ExpandableListView) groups.findViewById(R.id.expandLvFriendGroup);
		// Child 1 is the first member only while group 0 is expanded, which every caller does
		// first.
		list.getChildAt(1).findViewById(R.id.btnOpenMenu).performClick();
		clickMenuRow(groups.memberOptionMenu, row);
	}

	/** Taps a row of a shown spinner menu. */
	private static void clickMenuRow(com.ixbenia.miguring.widget.SpinnerPopup menu, int row) throws Exception {
		// SpinnerPopup keeps its PopupWindow in a private field named popup, read by reflection to
		// reach the list inside it.
		Field f = com.ixbenia.miguring.widget.SpinnerPopup.class.getDeclaredField("popup");
		f.setAccessible(true);
		android.widget.PopupWindow popup = (android.widget.PopupWindow) f.get(menu);
		ListView items = (ListView) popup.getContentView().findViewById(R.id.spinner_listView);
		// row serves as both the position and the id of the click, and a settle follows so the
		// chosen action can run.
		items.performItemClick(items.getChildAt(row), row, row);
		ScreenSteps.settle();
	}

	@Test
	public void aGivenToneReachesTheMessageBox() throws Exception {
		register("张三", "13800000003");
		login();
		loginAs("13800000003");
		// Only a gift this time, no order: the friend gives the tone to ME, then ME logs in again
		// and the heartbeat service runs once.
		net.giveTone("600907000007", "", "", "张三", "送你一首", "成都", "0", "false", ME, "");
		loginAs(ME);
		Robolectric.buildService(HeartbeatService.class, new Intent("heartbeatActionStartHeartbeat")).create().startCommand(0, 1);
		ScreenSteps.settle();

		FriendContactActivity a = openFriendContacts();
		// The message notice on the friends screen must be visible, and tapping it opens the
		// message box.
		TextView news = (TextView) a.findViewById(R.id.friend_msg_tv);
		assertEquals(View.VISIBLE, news.getVisibility());
		news.performClick();
		MessageBoxActivity box = Robolectric.buildActivity(MessageBoxActivity.class, shadowOf(a).getNextStartedActivity())
				.setup().get();
		ListView list = (ListView) box.findViewById(R.id.listViewCrbt);
		// The box must list exactly the one gift, by its tone name.
		assertEquals(1, list.getCount());
		assertEquals("成都", ((MessageBoxAdapter) list.getAdapter()).getItem(0).getToneName());

		// back empties the box: opened again, it shows its empty picture
		box.onBackPressed();
		// A box built again after back must show the empty picture with a drawable set.
		MessageBoxActivity empty = Robolectric.buildActivity(MessageBoxActivity.class).setup().get();
		ImageView picture = (ImageView) empty.findViewById(R.id.ivMusicEmpty);
		assertEquals(View.VISIBLE, picture.getVisibility());
		assertNotNull(picture.getDrawable());
	}

	/** A friend's network tone in the message box plays from its listen URL, as its row shows. */
	@Test
	public void aNetworkToneInTheMessageBoxPlays() throws Exception {
		// The message is built locally and put straight into the static map under the friend's
		// number, so neither server nor heartbeat is involved.
		MessageOrder order = new MessageOrder();
		order.setCrbtId("600907000007");
		order.setToneName("成都");
		order.setToneType("NETWORKTONE");
		order.setListenUrl("http://api.example/clt_server/file/600907000007.wav");
		Constants.friendsOrderToneMap = new ConcurrentHashMap<String, Set<MessageOrder>>();
		Constants.friendsOrderToneMap.put("13800000003", new HashSet<MessageOrder>(Collections.singleton(order)));
		// External storage is marked mounted before the box is built.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MessageBoxActivity box = Robolectric.buildActivity(MessageBoxActivity.class).setup().get();
		// The play icon of the first row: one tap must make its listen URL the current one in
		// Constants, and a second tap must clear that to null.
		View play = ((ListView) box.findViewById(R.id.listViewCrbt)).getChildAt(0).findViewById(R.id.ivRingToneIcon);
		play.performClick();
		assertEquals(order.getListenUrl(), Constants.mCurListenUrl);
		// a second tap stops it
		play.performClick();
		assertNull(Constants.mCurListenUrl);
	}

	@Test
	public void aLikeShowsInTheLikedMessageDetail() throws Exception {
		register("张三", "13800000003");
		login();
		loginAs("13800000003");
		// One like as a string array: the liked user's number, the value 3 and the current time in
		// milliseconds, sent while logged in as the friend.
		ArrayList<String[]> likes = new ArrayList<String[]>();
		likes.add(new String[] { ME, "3", String.valueOf(System.currentTimeMillis()) });
		net.likeUser(app, likes);
		loginAs(ME);
		UserLikedMessageDetailActivity a = Robolectric.buildActivity(UserLikedMessageDetailActivity.class).setup().get();
		ScreenSteps.settle();
		ListView list = (ListView) a.findViewById(R.id.lvMessageList);
		// The list wraps its adapter in a HeaderViewListAdapter, so the test unwraps it to reach
		// the detail adapter.
		UserLikedMessageDetailAdapter adapter = (UserLikedMessageDetailAdapter) ((android.widget.HeaderViewListAdapter) list
				.getAdapter()).getWrappedAdapter();
		assertEquals(1, adapter.getCount());
		assertEquals("张三", adapter.getItem(0).getCreaterName());
	}

	@Test
	public void aFriendsOwnRingtoneIsSetFromTheContactsMenu() throws Exception {
		// a tone on the phone, indexed by its media store
		ContentValues values = new ContentValues();
		// The media store row is inserted with a display name only, then updated with its file
		// path and a 30000 ms duration.
		values.put(MediaStore.MediaColumns.DISPLAY_NAME, "十年.mp3");
		Uri tone = app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
		values.clear();
		values.put(MediaStore.MediaColumns.DATA, "/sdcard/十年.mp3");
		values.put(MediaStore.Audio.Media.DURATION, 30000);
		app.getContentResolver().update(tone, values, null, null);

		FriendActivityGroup group = Robolectric.buildActivity(FriendActivityGroup.class).setup().get();
		ScreenSteps.settle();
		FriendContactMainActivity contacts = (FriendContactMainActivity) group.getLocalActivityManager()
				.getActivity(FriendContactMainActivity.class.getName());
		// onItemClick is called directly with null views at position 2, the third contact in
		// sorted order.
		contacts.onItemClick(null, null, 2, 2); // 张三: 设置专属铃声
		AlertToneListActivity tones = Robolectric.buildActivity(AlertToneListActivity.class,
				shadowOf(contacts).getNextStartedActivity()).setup().get();
		// onChildClick picks child 0 of group 1 in the tone list, and the detail screen is built
		// from the intent that started.
		tones.onChildClick(null, null, 1, 0, 0);
		ToneDetailActivity detail = Robolectric.buildActivity(ToneDetailActivity.class,
				shadowOf(tones).getNextStartedActivity()).setup().get();
		detail.findViewById(R.id.layoutOperatePlaylist).findViewById(R.id.bgView).performClick();
		assertEquals("铃声设置成功", ShadowToast.getTextOfLatestToast());
		// The contact's ringtone read back must name the file path, which getAuthor gives here.
		assertEquals("/sdcard/十年.mp3", RingtoneUtil.getContactRingtone(app, contacts.adapter.getContact(2)).getAuthor());
	}

	@Test
	public void sharingAToneToWeiboSaysWeiboIsNotInstalled() throws Exception {
		Intent share = new Intent(app, ShareSinaActivity.class).putExtra("initialText", "我在咪咕铃音听到一首好听的铃音《成都》")
				.putExtra("hidenText", "http://api.example/share/600907000007");
		// Building the screen alone must toast that the sharing app is not installed and finish
		// the screen.
		ShareSinaActivity a = Robolectric.buildActivity(ShareSinaActivity.class, share).setup().get();
		assertEquals("您未安装该分享软件！", ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());
	}
}
