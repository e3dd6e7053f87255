/*
 * Shows the phone's contacts in two tabs: those whose queried status reports isOpenCRBT() true and
 * those that do not, each sorted by the first letter of the contact's pinyin. Contacts reach
 * Constants.contactListAll either from a sync service, announced by broadcast, or from a
 * ContactLoadTask whose result arrives as handler message 258. Both paths end in doContactReadEnd,
 * which resets the query window and starts a batched status query. Each batch of up to 25 numbers
 * goes out through QueryUserInfoAsyncTask and returns as message 50. The reply is merged into the
 * shared Constants map and sets, the current tab is redrawn and the next batch is requested until
 * a pass finds no unqueried number. Pull-to-refresh, the footer retry view and the error callbacks
 * all re-enter queryContactData, coordinated through the isFresh, start, end and isQueryEnd
 * fields.
 */
package com.ixbenia.miguring.activity.moreinfo;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belratix.mandroid.Track;
import com.ixbenia.miguring.Constants;
import com.ixbenia.miguring.R;
import com.ixbenia.miguring.Theme;
import com.ixbenia.miguring.activity.BasicActivity;
import com.ixbenia.miguring.adapter.NewFriendContactAdapter;
import com.ixbenia.miguring.asyncTask.FriendPositionAsyncTask;
import com.ixbenia.miguring.asyncTask.QueryUserInfoAsyncTask;
import com.ixbenia.miguring.asyncTask.ReadOrderNotificationDbAsyncTask;
import com.ixbenia.miguring.db.LMSharedPreferences;
import com.ixbenia.miguring.layoutholder.FriendContactHolder;
import com.ixbenia.miguring.model.ContactModel;
import com.ixbenia.miguring.model.ContactStatuModel;
import com.ixbenia.miguring.model.MessageOrder;
import com.ixbenia.miguring.service.SyncService;
import com.ixbenia.miguring.task.ContactLoadTask;
import com.ixbenia.miguring.util.ActivityManager;
import com.ixbenia.miguring.util.AspLog;
import com.ixbenia.miguring.util.MiguRingUtils;
import com.ixbenia.miguring.widget.AlphabetSideBar;
import com.ixbenia.miguring.widget.LoadingStatuView;
import com.ixbenia.miguring.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class FriendContactActivity extends BasicActivity implements
		AbsListView.OnScrollListener, FriendContactHolder.FriendContactClickListener,
		PullToRefreshListView.OnRefreshListener {

	public static final String INTENT_KEY_NEED_CHECKBOX = "needCheckBox";

	public static final String INTENT_KEY_CHOOSED_CONTACT_LIST = "choosedContactList";

	public static final String RESULT_INTENT_KEY_CHOOSE_LIST = "resultChooseList";

	public static final String INTENT_KEY_IS_SET_ALERT_TONE = "isSetAlertTone";

	public static final int REQUEST_CODE_CHOOSE_FRIENDS = 3;

	/**
	 * contactReceiver handles both of these actions the same way, by calling doContactReadEnd.
	 */
	public static final String BROADCAST_ACTION_READ_CONTACT_TASK_END = "broadcast.action.readContaoctEnd";
	public static final String BROADCAST_ACTION_CONTACT_CHANGED = "broadcast.action.contactChanged";

	private PullToRefreshListView mListView;
	private TextView mDialogText;
	private TextView mMessageTv;
	private LoadingStatuView statuView;

	private AlphabetSideBar indexBar;

	private LinearLayout layoutEmptyTip;
	private TextView contactEmptyTextView, notCrbtTv, crbtTv;
	private LinearLayout layoutTab;
	private LinearLayout tabCrbt, tabNotCrbt;
	private View notCrbtLine, crbtLine;

	/**
	 * Lets onResume notify the adapter only on the first resume after creation.
	 */
	private boolean isInitial = true;

	private View layoutOperate;

	private Context context;
	private NewFriendContactAdapter adapter;

	private FriendPositionAsyncTask positionTask;
	private QueryUserInfoAsyncTask queryTask;

	private LMSharedPreferences sharedPreferences;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = this;
		sharedPreferences = new LMSharedPreferences(context);

		// Restores the selected tab from the "is_crby_friend" preference, defaulting to the open
		// tab.
		isCrbtFriend = sharedPreferences.getBooleanSettings("is_crby_friend",
				true);// 开通的

		setContentView(R.layout.friend_contact);

		layoutEmptyTip = (LinearLayout) findViewById(R.id.layoutEmptyTip);
		contactEmptyTextView = (TextView) findViewById(R.id.contactEmptyTextView);

		mListView = (PullToRefreshListView) findViewById(R.id.list);
		indexBar = (AlphabetSideBar) findViewById(R.id.sideBar);
		layoutOperate = findViewById(R.id.layoutOperate);
		layoutOperate.setVisibility(View.GONE);

		// Inflated without a parent because it is added straight to the window below, as a
		// floating letter hint for the side bar.
		mDialogText = (TextView) LayoutInflater.from(context).inflate(
				R.layout.list_position, null);

		mMessageTv = (TextView) findViewById(R.id.friend_msg_tv);
		mMessageTv.setOnClickListener(this);

		statuView = new LoadingStatuView(context);
		statuView.setOnClickListener(this);
		statuView.setViewState(0);
		mListView.addFooterView(statuView);

		layoutTab = (LinearLayout) findViewById(R.id.friend_tab);
		tabCrbt = (LinearLayout) findViewById(R.id.friend_tab_crbt);
		tabCrbt.setOnClickListener(this);
		tabNotCrbt = (LinearLayout) findViewById(R.id.friend_tab_crbt_not);
		tabNotCrbt.setOnClickListener(this);
		crbtTv = (TextView) findViewById(R.id.friend_tab_crbt_tv);
		Theme.setTextSize(crbtTv, Theme.size32);
		crbtLine = findViewById(R.id.friend_tab_crbt_line);
		notCrbtTv = (TextView) findViewById(R.id.friend_tab_crbt_not_tv);
		Theme.setTextSize(notCrbtTv, Theme.size32);
		notCrbtLine = findViewById(R.id.friend_tab_crbt_not_line);
		layoutTab.setVisibility(View.VISIBLE);

		// The overlay takes neither touches nor focus, so taps pass through to the list
		// underneath; onDestroy removes it from the window again.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
						| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);
		getWindowManager().addView(mDialogText, lp);

		// 设置标题
		setActivityTitleType(1);
		setTitleName(R.string.mobstat_friend_tone);

		setShowBackButton(true);

		mDialogText.setVisibility(View.INVISIBLE);
		indexBar.setHintView(mDialogText);
		List<ContactModel> dataList = Constants.contactListAll;

		Set<ContactModel> crbtList = Constants.contactCrbtList;
		Set<ContactModel> notCrbtList = Constants.notContactCrbtList;
		// The adapter starts from the cached shared set for the restored tab, so results from an
		// earlier query show at once.
		if (isCrbtFriend) {
			adapter = new NewFriendContactAdapter(context,
					sortByPY(crbtList));
			Track.onEvent(FriendContactActivity.this,
					Constants.MGR_DISCOVER_FRIENDRING_OPEN, "", "", "", "", "",
					"", "");
		} else {
			adapter = new NewFriendContactAdapter(context,
					sortByPY(notCrbtList));
			Track.onEvent(FriendContactActivity.this,
					Constants.MGR_DISCOVER_FRIENDRING_NOTOPEN, "", "", "", "",
					"", "", "");
		}

		adapter.setFriendContactClickListener(this);
		mListView.setAdapter(adapter);

		mListView.setOnScrollListener(this);
		mListView.setonRefreshListener(this);

		indexBar.setListView(mListView, adapter);

		registBroadcastReceiver();

		// There are three start cases: a sync is already reading contacts, so wait for its
		// broadcast; no contacts are loaded, so load them here; or contacts exist, so query
		// statuses only if none are cached.
		if (SyncService.isRunContactsAsyncTask) {
			waitingContactServiceReadContacts();
		} else {
			if (dataList.isEmpty()) {
				// 通讯录尚未读取：读取结束后按读取结束广播处理
				waitingContactServiceReadContacts();
				// The loader's result comes back through mHandler as message 258, which copies the
				// contacts and calls doContactReadEnd.
				new ContactLoadTask(context, mHandler).execute(new Integer[] { 1000 });
			} else {

				if (Constants.contactQueried == null
						|| Constants.contactQueried.isEmpty()) {
					queryContactData(true);
				}
			}
		}

	}

	@Override
	public void titleOptionMenuBtnOnClick(View v) {
		super.titleOptionMenuBtnOnClick(v);
	}

	@Override
	protected void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case 50:
			Bundle bundle = msg.getData();
			if (bundle != null) {
				String status = bundle.getString("status");
				// Any other status string goes to the failure branch below.
				if ("1200000".equals(status)) {
					// On a pull-to-refresh reply both sets are emptied first, so the refreshed
					// results replace the old ones rather than adding to them.
					if (isFresh) {
						isFresh = false;
						Constants.contactCrbtList.clear();
						Constants.notContactCrbtList.clear();
						mListView.onRefreshComplete();
						mListView.setSelection(0);
					}
					ArrayList<ContactStatuModel> dataList = bundle
							.getParcelableArrayList("resultList");

					if (dataList != null) {
						if (Constants.contactQueried == null) {
							Constants.contactQueried = new HashMap<String, ContactStatuModel>();
						}
						// Each number is cached in contactQueried so later batches skip it. Its
						// contact is added to one tab's set; getContactModelByPhone returns null
						// when no loaded contact has that number.
						for (ContactStatuModel model : dataList) {
							Constants.contactQueried.put(
									model.getPhoneNumber(), model);
							if (model.isOpenCRBT()) {
								Constants.contactCrbtList
										.add(getContactModelByPhone(model
												.getPhoneNumber()));
							} else {
								Constants.notContactCrbtList
										.add(getContactModelByPhone(model
												.getPhoneNumber()));
							}
						}
						statuView
								.setViewState(0);
						changeData();
						// Chains the next batch; this stops once a pass finds nothing left to
						// query and sets isQueryEnd.
						if (!isQueryEnd) {
							queryContactData(false);
						}
					}
				} else {
					// After a failed refresh the footer goes back to state 0 with a toast.
					// Otherwise it goes to state 6, which onClick treats as tappable for a retry.
					if (isFresh) {
						isFresh = false;
						mListView.onRefreshComplete();
						statuView.setViewState(0);
						Toast.makeText(context,
								R.string.tip_load_data_fail_refresh,
								Toast.LENGTH_SHORT).show();
					} else {
						statuView.setViewState(6);
					}
				}
			}
			break;
		case 258:
			ArrayList<ContactModel> contacts = msg.getData().getParcelableArrayList("data");
			// Clears and refills the shared list in place, so the list object itself stays the
			// same.
			Constants.contactListAll.clear();
			Constants.contactListAll.addAll(contacts);
			doContactReadEnd();
			break;
		case ReadOrderNotificationDbAsyncTask.READ_ORDER_NOTIFICATION_MESSAGE:
			doDisplayMessageBox();
			break;
		case 102:
			// Clears the pending request to scroll to the newest friend.
			Constants.newestFriendPhoneNo = null;
			Constants.needPositionContact = false;
			break;

		default:
			break;
		}

	}

	private void doListViewPosition() {

		// A non-empty newest-friend number turns on positioning.
		if (!MiguRingUtils.isEmpty(Constants.newestFriendPhoneNo)) {
			Constants.needPositionContact = true;
		}
		if (Constants.needPositionContact) {
			// While the sync task runs this returns early, which also skips the message count
			// update below.
			if (SyncService.isRunContactsAsyncTask) {
				return;
			}
			startThreadToPosition();
		}
		doDisplayMessageBox();
	}

	/**
	 * Sums the sizes of all per-friend order sets. For example, sets of 40, 50 and 20 give 110,
	 * shown as "99+"; a total of 3 shows "3" followed by the friend_message_new text; 0 hides the
	 * view.
	 */
	private void doDisplayMessageBox() {
		if (!SyncService.isRunContactsAsyncTask) {
			int messageCount = 0;
			ConcurrentHashMap<String, Set<MessageOrder>> orderMap = Constants.friendsOrderToneMap;
			if (orderMap != null && orderMap.size() > 0) {

				for (Iterator<String> keys = orderMap.keySet().iterator(); keys
						.hasNext();) {
					String friendPhone = keys.next();
					Set<MessageOrder> orderCRBTList = orderMap.get(friendPhone);
					messageCount += orderCRBTList.size();
				}
			}
			if (messageCount > 0) {
				mMessageTv.setVisibility(View.VISIBLE);
				mMessageTv.setText(messageCount > 99 ? "99+" : new StringBuilder(String.valueOf(messageCount))
						.append(getString(R.string.friend_message_new)).toString());
			} else {
				mMessageTv.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 开始线程去定位
	 * 
	 */
	private void startThreadToPosition() {
		MiguRingUtils.print("aaaaa:需要定位：" + Constants.newestFriendPhoneNo);
		// Cancels any earlier positioning task so only the latest one runs; it reports back
		// through mHandler.
		if (positionTask != null) {
			positionTask.cancel(true);
			positionTask = null;
		}
		positionTask = new FriendPositionAsyncTask(mHandler);
		positionTask.execute(new Boolean[] { false });
	}

	public void setEmptyView(boolean isEmpty) {
		if (isEmpty) {
			layoutEmptyTip.setVisibility(View.VISIBLE);
		} else {
			layoutEmptyTip.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		// The tab handlers call changeTabView before changeData because changeData reads the
		// isCrbtFriend field that changeTabView sets.
		super.onClick(v);
		if (v == mMessageTv) {
			NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			notificationManager.cancel(1);
			ActivityManager.gotoActivity(this,
					71, null, 0, null);
		} else if (v == tabCrbt) {
			changeTabView(true);
			changeData();
			Track.onEvent(FriendContactActivity.this,
					Constants.MGR_DISCOVER_FRIENDRING_OPEN, "", "", "", "", "",
					"", "");
		} else if (v == tabNotCrbt) {
			changeTabView(false);
			changeData();
			Track.onEvent(FriendContactActivity.this,
					Constants.MGR_DISCOVER_FRIENDRING_NOTOPEN, "", "", "", "",
					"", "", "");
		}

		// Footer states 3, 5 and 6 are retryable; 6 is the state this class sets on query
		// failures.
		if (v == statuView) {
			if (statuView.getViewState() == 3
					|| statuView.getViewState() == 5
					|| statuView.getViewState() == 6) {
				queryContactData(true);

			}
		}
	}

	@Override
	protected void onResume() {

		super.onResume();

		// 把心跳存下的好友赠送/订购消息读入 Constants.friendsOrderToneMap，读完刷新消息条数
		new ReadOrderNotificationDbAsyncTask(context, mHandler).execute();
		doListViewPosition();

		// Reapplies the tab styling and saves the current tab on every resume.
		changeTabView(isCrbtFriend);

		if (isInitial) {
			adapter.notifyDataSetChanged();
			isInitial = false;
		}

	}

	/**
	 * 等待其它service加载通讯录
	 */
	private void waitingContactServiceReadContacts() {
		// Hides the empty tip and puts the footer in state 1 while contacts are still being read;
		// queryContactData uses the same state for a first query.
		layoutEmptyTip.setVisibility(View.GONE);
		statuView.setViewState(1);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		doScrollQuery(view, firstVisibleItem, visibleItemCount);
	}

	int oldVisibleItem = -1;
	int oldVisibleItemCount = 0;

	/**
	 * Highlights in the side bar the first letter of the pinyin stored in the first visible row's
	 * FriendContactHolder tag. Rows with no tag, or with an empty pinyin, leave the bar unchanged.
	 */
	private void doScrollQuery(AbsListView view,
			int firstVisibleItem, int visibleItemCount) {

		View firstView = view.getChildAt(0);
		if ((firstView != null) && (firstView.getTag() != null)) {
			FriendContactHolder holder = (FriendContactHolder) firstView
					.getTag();
			if (holder != null) {
				String pinyin = holder.getPinyinSort();
				if (!MiguRingUtils.isEmpty(pinyin)) {
					char letter = pinyin.charAt(0);
					indexBar.setCurrentSelectChar(letter);
				}
			}

		}

	}

	private void registBroadcastReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BROADCAST_ACTION_READ_CONTACT_TASK_END);
		intentFilter.addAction(BROADCAST_ACTION_CONTACT_CHANGED);
		// Registered in onCreate and unregistered in onDestroy, so broadcasts are handled only
		// while the activity exists.
		registerReceiver(contactReceiver, intentFilter);
	}

	private void unregistBroadcastReceiver() {
		unregisterReceiver(contactReceiver);
	}

	BroadcastReceiver contactReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (BROADCAST_ACTION_READ_CONTACT_TASK_END.equals(action)) {
				doContactReadEnd();
			} else if (BROADCAST_ACTION_CONTACT_CHANGED.equals(action)) {
				doContactReadEnd();
			}

		}
	};

	/**
	 * The footer is shown and the empty tip reflects whether any contact was read at all.
	 */
	private void doContactReadEnd() {
		statuView.setVisibility(View.VISIBLE);
		if (Constants.contactListAll.isEmpty()) {
			layoutEmptyTip.setVisibility(View.VISIBLE);
		} else {
			layoutEmptyTip.setVisibility(View.GONE);
		}
		
		doListViewPosition();
		// When online, all cached statuses, both sets and the batch window are reset, so the query
		// restarts from the first contact. When offline the cached results stay.
		if (MiguRingUtils.isOnline(context)) {
			Constants.contactQueried = null;
			start = 0;
			end = 0;
			Constants.contactCrbtList.clear();
			Constants.notContactCrbtList.clear();
			queryContactData(false);
		}

	}

	@Override
	protected void onDestroy() {
		unregistBroadcastReceiver();
		super.onDestroy();
		// Removes the overlay hint view that onCreate added to the window.
		getWindowManager().removeView(mDialogText);
	}

	/**
	 * Stores the tab in the field and in the "filterCmcc" preference, then marks the chosen tab
	 * with the title colour and underline.
	 */
	private void changeTabView(boolean isCrbtFriend) {
		this.isCrbtFriend = isCrbtFriend;
		sharedPreferences.saveBooleanSettings("filterCmcc", isCrbtFriend);
		if (isCrbtFriend) {
			crbtTv.setTextColor(Theme.colorDialogTitleText);
			crbtLine.setVisibility(View.VISIBLE);
			notCrbtTv.setTextColor(Color.BLACK);
			notCrbtLine.setVisibility(View.GONE);
		} else {
			notCrbtTv.setTextColor(Theme.colorDialogTitleText);
			notCrbtLine.setVisibility(View.VISIBLE);
			crbtTv.setTextColor(Color.BLACK);
			crbtLine.setVisibility(View.GONE);
		}
	}

	private void changeData() {
		// Does nothing until contacts are loaded. Otherwise it shows the current tab's set, sorted
		// into a new list, with an empty-list message when that set is empty.
		if (Constants.contactListAll != null
				&& !Constants.contactListAll.isEmpty()) {
			if (isCrbtFriend) {
				if (!Constants.contactCrbtList.isEmpty()) {
					layoutEmptyTip.setVisibility(View.GONE);
				} else {
					layoutEmptyTip.setVisibility(View.VISIBLE);
					contactEmptyTextView.setText("您的已开通彩铃好友列表为空");
				}
				adapter.changeData(sortByPY(Constants.contactCrbtList));
				contactEmptyTextView.setGravity(Gravity.CENTER_HORIZONTAL);
			} else {
				if (!Constants.notContactCrbtList.isEmpty()) {
					layoutEmptyTip.setVisibility(View.GONE);
				} else {
					layoutEmptyTip.setVisibility(View.VISIBLE);
					contactEmptyTextView.setText("您的未开通彩铃好友列表为空");
				}
				adapter.changeData(sortByPY(Constants.notContactCrbtList));
				contactEmptyTextView.setGravity(Gravity.CENTER_HORIZONTAL);
			}
		}
	}

	/**
	 * Set by onRefresh; the reply handler or an error callback clears it and completes the
	 * pull-to-refresh.
	 */
	private boolean isFresh;

	/**
	 * start is the contactListAll index where the next batch begins; end counts the contacts
	 * consumed so far.
	 */
	private int start;
	private int end;
	/**
	 * Becomes true when a pass finds no unqueried number, which stops the handler from chaining
	 * further batches.
	 */
	private boolean isQueryEnd;

	// ======================异步网络请求========================
	private void queryContactData(boolean first) {
		// While a query is running, a normal call is dropped, but a refresh cancels the running
		// task and goes on.
		if (queryTask != null) {
			if (queryTask.getStatus() != AsyncTask.Status.FINISHED) {
				if (!isFresh) {
					return;
				} else {
					queryTask.cancel(true);
				}
			}
		}
		if (first) {
			statuView.setViewState(1);
		}
		// A refresh empties the adapter and the status cache and rewinds the window, so every
		// number is queried again.
		if (isFresh) {
			if (Constants.contactQueried != null) {
				adapter.clear();
				start = 0;
				end = 0;
				Constants.contactQueried.clear();

			}
		}
		if (Constants.contactListAll.size() > 0) {

			ContactModel model;

			List<String> querySet = new ArrayList<String>();

			// 每次最多查询25个联系人
			for (int i = start; i < Constants.contactListAll.size(); i++) {

				model = Constants.contactListAll.get(i);
				if (model != null) {
					if (Constants.contactQueried == null) {
						Constants.contactQueried = new HashMap<String, ContactStatuModel>();
					}

					if (!Constants.contactQueried.containsKey(model
							.getPhoneNumber())) {
						querySet.add(model.getPhoneNumber());
					}

					end++;
					if ((end - start) == 25) {
						start = end;
						break;
					}
				}

			}
			// Sends the numbers as one comma-joined string with a trailing comma, for example
			// "a,b,".
			if (!querySet.isEmpty()) {// 还未查询到
				isQueryEnd = false;
				StringBuffer sb = new StringBuffer();
				Iterator<String> queryIterator = querySet.iterator();
				while (queryIterator.hasNext()) {
					String phoneNumber = queryIterator.next();
					sb.append(phoneNumber).append(",");
				}
				AspLog.d("test", sb.toString());
				queryTask = new QueryUserInfoAsyncTask(context, mHandler, false);
				queryTask.execute(sb.toString());
			} else {
				isQueryEnd = true;
			}
		} else {

			// With no contacts, the empty tip is shown and the refresh completed 250 ms later on
			// the handler.
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					layoutEmptyTip.setVisibility(View.VISIBLE);
					mListView.onRefreshComplete();
					statuView.setViewState(0);
				}
			}, 250);
		}

	}

	/**
	 * 根据号码获取ContactModel，来自所有通讯录，如果要查询已开通彩铃的，请重置此方法
	 * 
	 * @param phoneNum
	 * @return
	 */
	private ContactModel getContactModelByPhone(String phoneNum) {
		// Scans the whole list, so if several contacts share the number the last one wins. It
		// returns null when none match, and phoneNum must not be null.
		ContactModel model = null;
		if (Constants.contactListAll != null
				&& !Constants.contactListAll.isEmpty()) {
			for (int i = 0; i < Constants.contactListAll.size(); i++) {
				ContactModel contactModel = Constants.contactListAll.get(i);
				if (phoneNum.equals(contactModel.getPhoneNumber())) {
					model = contactModel;
				}
			}
		}
		return model;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		finish();
	}

	@Override
	public void viewOnClick(View contentView, View clickView, int listPosition,
			int operateViewType) {
		// Type 1 opens screen 37 with the contact and a from_friend_contact flag, logging a
		// tracking event on the open tab. Type 2 opens the same screen without the flag. Both
		// require a non-empty number.
		ContactModel model = adapter.getItem(listPosition);
		if (operateViewType == 1) {
			if (model != null) {
				if (model.getPhoneNumber() != null
						&& (!"".equals(model.getPhoneNumber()))) {
					Bundle bundle = new Bundle();
					bundle.putParcelable("intentKeyContactModel",
							model);
					bundle.putBoolean("from_friend_contact", true);
					ActivityManager.gotoActivity(
							context,
							37,
							bundle, 0, null);
					MiguRingUtils.writeActionLog(this,
							R.string.mobstat_view_friend_crbt,
							R.string.tab_name_charts);
					if (isCrbtFriend) {
						Track.onEvent(FriendContactActivity.this,
								Constants.MGR_DISCOVER_FRIENDRING_OPEN_TACRBT,
								"", "", "", "", "", "", "");
					}
				}
			}
		} else if (operateViewType == 2) {
			if (model != null) {
				if (model.getPhoneNumber() != null
						&& (!"".equals(model.getPhoneNumber()))) {
					Bundle bundle = new Bundle();
					bundle.putParcelable("intentKeyContactModel",
							model);
					ActivityManager.gotoActivity(
							this,
							37,
							bundle, 0, null);
					MiguRingUtils.writeActionLog(this,
							R.string.mobstat_view_friend_crbt,
							R.string.tab_name_charts);
				}
			}
		}
	}

	private List<ContactModel> sortByPY(Set<ContactModel> models) {
		// Copies the set into a new list and sorts it by the first character of getPy only. For
		// example, "li" sorts before "zhang" because 'l' - 'z' is negative. Names with the same
		// first letter keep their set order because the sort is stable.
		List<ContactModel> list = new ArrayList<ContactModel>();
		if (models != null && !models.isEmpty()) {
			if (models.size() < 2) {
				list.addAll(models);
			} else {
				list.addAll(models);
				Collections.sort(list, new Comparator<ContactModel>() {
					public int compare(ContactModel o1, ContactModel o2) {
						if (o1 == null || o2 == null) {
							return 0;
						} else {
							return o1.getPy().charAt(0) - o2.getPy().charAt(0);
						}
					}
				});
			}
		}
		return list;
	}

	@Override
	public void onRefresh() {
		// Marks a refresh, which makes queryContactData cancel any running task and requery from
		// the first contact.
		isFresh = true;
		layoutEmptyTip.setVisibility(View.GONE);
		statuView.setViewState(0);
		queryContactData(false);
	}

	@Override
	protected void doExceptionIO(int asytaskKey) {
		// A failed refresh keeps the list in state 0 if either set still holds contacts; otherwise
		// the footer goes to retryable state 6.
		if (isFresh) {
			isFresh = false;
			mListView.onRefreshComplete();
			if (isExistData()) {
				statuView.setViewState(0);
			} else {
				statuView.setViewState(6);
			}
			Toast.makeText(context, R.string.tip_net_io_exception,
					Toast.LENGTH_SHORT).show();
		} else {
			statuView.setViewState(6);
		}
	}

	@Override
	protected void doExceptionNet(int asytaskKey) {
		if (isFresh) {
			isFresh = false;
			mListView.onRefreshComplete();
			if (isExistData()) {
				statuView.setViewState(0);
			} else {
				statuView.setViewState(6);
			}
			Toast.makeText(context, R.string.tip_net_io_exception,
					Toast.LENGTH_SHORT).show();
		} else {
			statuView.setViewState(6);
		}
	}

	/**
	 * Reports whether either tab's set holds at least one contact.
	 */
	private boolean isExistData() {
		if (Constants.contactCrbtList != null
				&& !Constants.contactCrbtList.isEmpty()) {
			return true;
		}
		if (Constants.notContactCrbtList != null
				&& !Constants.notContactCrbtList.isEmpty()) {
			return true;
		}
		return false;
	}

	/**
	 * 记录当前是否为已开通彩铃好友tab
	 */
	private boolean isCrbtFriend = true;// 开通的

	/**
	 * Returns true only when the current tab's set has more than 10 contacts; for example, 11
	 * gives true and 10 gives false.
	 */
	private boolean canBeShow() {
		if ((isCrbtFriend && (Constants.contactCrbtList != null
				&& !Constants.contactCrbtList.isEmpty() && Constants.contactCrbtList
				.size() > 10))
				|| (!isCrbtFriend && Constants.notContactCrbtList != null
						&& !Constants.notContactCrbtList.isEmpty() && Constants.notContactCrbtList
						.size() > 10)) {
			return true;
		}

		return false;
	}

}
