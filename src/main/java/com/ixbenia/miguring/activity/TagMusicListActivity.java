/*
 * Shows the songs under one tag as a paged, pull-to-refresh list, and drives every action a user
 * can take on a row: preview or full-song playback, ordering a ringback tone, downloading an alert
 * tone, gifting and sharing. The tag arrives in the launch extras. Every async task started here
 * is given mHandler, and handleMessage dispatches its replies by message code to the result
 * handlers. Row buttons reach viewOnClick; tone details are loaded and cached per login state
 * before the order or gift flows continue. buttonClickType and progressDialogType record which
 * flow a pending reply or a dialog cancel belongs to. Ordering may hand off to a payment SDK, and
 * alert-tone downloads for one tone type first fetch a URL and then re-enter downloadAlertClick.
 */
package com.ixbenia.miguring.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Toast;

import com.zendarel.sdk.api.MiguSdk;
import com.zendarel.sdk.api.PayInfo;
import com.ixbenia.miguring.Constants;
import com.ixbenia.miguring.R;
import com.ixbenia.miguring.adapter.ListRingToneAdapter;
import com.ixbenia.miguring.asyncTask.GetDownloadUrlAsyncTask;
import com.ixbenia.miguring.asyncTask.OrderToneAsyncTask;
import com.ixbenia.miguring.asyncTask.SearchSongByTagIdAsyncTask;
import com.ixbenia.miguring.asyncTask.SendMsgToWXAsyncTask;
import com.ixbenia.miguring.asyncTask.ShowToneDetailAsyncTask;
import com.ixbenia.miguring.asyncTask.UserGetVerifyCodeAsyncTask;
import com.ixbenia.miguring.asyncTask.UserLoginAsyncTask;
import com.ixbenia.miguring.broadcastReceiver.TokenLoginReceiver;
import com.ixbenia.miguring.layoutholder.MediaItemOperateListener;
import com.ixbenia.miguring.layoutholder.RingToneItemHolder;
import com.ixbenia.miguring.model.ColorRingModel;
import com.ixbenia.miguring.model.ContactModel;
import com.ixbenia.miguring.model.TagModel;
import com.ixbenia.miguring.model.UserModel;
import com.ixbenia.miguring.model.UserProfile;
import com.ixbenia.miguring.token.TokenService;
import com.ixbenia.miguring.util.ActivityManager;
import com.ixbenia.miguring.util.MiguRingUtils;
import com.ixbenia.miguring.util.RegularExpression;
import com.ixbenia.miguring.util.ToneSettingTools;
import com.ixbenia.miguring.widget.ConfirmSendVerDialog;
import com.ixbenia.miguring.widget.ConfirmSendVerDialogOnClickListener;
import com.ixbenia.miguring.widget.FastLoginDialog;
import com.ixbenia.miguring.widget.FastLoginDialogOnClickListener;
import com.ixbenia.miguring.widget.ListViewAlertToneDialog;
import com.ixbenia.miguring.widget.ListViewCrbtDialog;
import com.ixbenia.miguring.widget.ListViewDialogOnClickListener;
import com.ixbenia.miguring.widget.LoadingStatuView;
import com.ixbenia.miguring.widget.MiguDialog;
import com.ixbenia.miguring.widget.PullToRefreshListView;
import com.ixbenia.miguring.widget.SharePickDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * 标签下歌曲列表
 * 
 */
@SuppressLint("NewApi")
public class TagMusicListActivity extends BasicActivity implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener,
		PullToRefreshListView.OnRefreshListener, MediaItemOperateListener, ListViewDialogOnClickListener,
		TokenLoginReceiver.TokenLoginListener, SharePickDialog.SharePickClickListener,
		MiguDialog.ButtonOnClickListener,FastLoginDialogOnClickListener {
	// tag
	public static final String TAG_TAG_MUSIC_LIST_ACTIVITY = "com.ixbenia.miguring.activity.TagMusicListActivity";

	// 标签信息
	public static final String INTENT_KEY_TAG_MODEL = "TAG_MODEL";

	/**
	 * Set in onCreate to the parent activity when one exists, otherwise to this activity; it is
	 * the context for dialogs, toasts, tasks and navigation.
	 */
	private Context mContext; // 上下文

	private PullToRefreshListView musicListView; // 音乐列表
	private TagModel tagModel; // 标签信息

	private LoadingStatuView statuView; // 加载数据状态条

	private ArrayList<ColorRingModel> ringList; // 歌曲列表

	private ListRingToneAdapter adapter; // 适配器

	private ShowToneDetailAsyncTask detailAsyncTask; // 歌曲详情的异步任务
	private ListViewCrbtDialog crbtDialog;
	private ListViewAlertToneDialog alertToneDialog; // 彩铃、彩铃详情下拉对话框

	/**
	 * Adapter index of the expanded row, or -1 when none is open. It is one less than the ListView
	 * position. The detail, share and order flows act on this row, not on the tapped position.
	 */
	private int selectedPosition = -1; // 当前选中条目的行号
	/**
	 * Zero-based index of the last page loaded. The value -1 means nothing has loaded yet, and
	 * every request asks for page + 1.
	 */
	private int page; // 当前页编号
	/**
	 * Page count reported by the server. The starting value 9 lets the first request pass the page
	 * < pages - 1 check before any reply has arrived.
	 */
	private int pages; // 总页数

	/**
	 * Reset to -1 when a flow ends. doExceptionNet, doExceptionIO and onCancel read it to decide
	 * which dialog to dismiss and which task to stop.
	 */
	private int progressDialogType; // 进度条是否显示的状态，1：显示统一认证，2：显示歌曲详情，3：订购

	private MiguDialog openVipConfirmDialog; // 是否开通铃音盒会员的确认会员

	/**
	 * Both caches are keyed by the string MiguRingUtils.getDetailMapKeyForModel builds from the
	 * crbt, alert-tone and network-tone ids, and doToneDetailBundle creates them lazily.
	 */
	private Map<String, ColorRingModel> detailModelMap_NoLogin; // 未登录情况下存放歌曲详情的Map集合
	/**
	 * The login cache is only read while loginUserValidId matches the current user;
	 * getCacheColorRingModel clears it otherwise.
	 */
	private Map<String, ColorRingModel> detailModelMap_Login; // 登录情况下存放歌曲详情的Map集合
	/**
	 * currModel is the row last picked for a ringback order, and orderSDK and payCallback read it
	 * again later. downCurrModel holds the row whose download URL is being fetched until message
	 * 38 fills that URL in.
	 */
	private ColorRingModel currModel, downCurrModel; //当前音乐Model 
	private String loginUserValidId; // 登录用户的唯一识别码validId用于判断歌曲详情缓存是否可用
	private MiguDialog centerCrbtDialog;
	private TokenLoginReceiver tokenLoginReceiver;
	/**
	 * True from onRefresh until the page-0 reply or an error arrives. While it is set, list
	 * replies for any page other than 0 are dropped.
	 */
	private boolean isRefresh;//是否是刷新
	/**
	 * Decides inside orderCrbtClick whether the order task starts after the DIY membership check.
	 */
	private boolean isOrderCrbting;
	
	private ConfirmSendVerDialog sendVerDialog;// 发送短信对话框
	private FastLoginDialog loginDialog;
	private UserLoginAsyncTask loginAsyncTask;//登录异步请求
	private UserGetVerifyCodeAsyncTask veryCodeTask;//获取验证码异步请求
	private String phoneNumber;//手机号码
	private SendMsgToWXAsyncTask sendMsgToWXAsyncTask;//分享
	private SharePickDialog sharePickDialog;
	/**
	 * Also -1 when no flow is pending. doToneDetailBundle reads it to choose between the ringback
	 * dialog and the gift screen once a fetched detail arrives.
	 */
	private int buttonClickType;//按钮的点击类型0=彩铃；1=来电；2=赠送；
	private GetDownloadUrlAsyncTask downloadTask;//获取来电下载地址
	private OrderToneAsyncTask orderToneAsyncTask; //订购歌曲异步
	/**
	 * Price string passed in by the order dialog and placed in the PayInfo when the order goes to
	 * the payment SDK.
	 */
	private String currPrice="0";// 当前支付金额
	private SearchSongByTagIdAsyncTask songListAsyncTask;
	/**
	 * setRingTone, setSmsTone and setAlarmTone keep the last download choices, so the second pass
	 * after the URL fetch in message 38 applies the same settings.
	 */
	private boolean setRingTone;
	private boolean setSmsTone;
	private boolean setAlarmTone;
	/**
	 * Set on each order by orderCrbtClick. payCallback then downloads the alert tone unless the
	 * payment was cancelled.
	 */
	private boolean mIsAutoDownloadAlertTone = false; // 订购后是否自动下载来电铃声

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Prefers the parent activity as the context when there is one, falling back to this
		// activity.
		mContext = getParent();
		if (mContext == null)
			mContext = this;
		if (mContext == null)
			mContext = getApplicationContext();

		// Starts before page 0 with a provisional page count, so startThreadToLoadData(1) asks for
		// page 0: -1 < 9 - 1, and page + 1 = 0.
		page = -1;
		pages = 9;
		tag = TAG_TAG_MUSIC_LIST_ACTIVITY;

		setContentView(R.layout.music_list_activiy);

		setActivityTitleType(1);

		// The tag model and first menu name come from the launch extras; both stay null when the
		// extras are missing.
		if (getIntent() != null) {
			Bundle bundle = getIntent().getExtras();
			if (bundle != null) {
				tagModel = bundle.getParcelable(INTENT_KEY_TAG_MODEL); // 获得标签信息
				firstMenuName = bundle.getString("firstMenuName");
			}
		}

		// Without a tag, initView never runs and no load starts, so adapter, statuView and
		// musicListView stay null; only the tip and the back button appear.
		if (tagModel == null) {
			Toast.makeText(mContext, R.string.tog_music_list_tip, Toast.LENGTH_LONG).show();
		} else {
			secondMenuName = tagModel.getTagName();
			setTitleName(tagModel.getTagName());
			initView();
			startThreadToLoadData(1);
		}
		setShowBackButton(true);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Re-syncs each visible row's play controls with the player when the window regains focus,
		// but only after the list has been built.
		if (adapter != null) {
			updateListPlayState();
		}
	}

	/**
	 * Builds the list once. A LoadingStatuView footer acts both as the load-more button and as the
	 * status line. The adapter shares ringList, which doChartDetailMessageBundle fills.
	 */
	private void initView() {
		musicListView = (PullToRefreshListView) findViewById(R.id.lvMusicList);

		statuView = new LoadingStatuView(mContext);
		// State 0 is the idle footer. Loading only starts from 0 or from the failure states 3, 5
		// and 6, and state 1 marks a load in progress.
		statuView.setViewState(0);
		statuView.setOnClickListener(this);
		musicListView.addFooterView(statuView);

		// The adapter keeps this same list object, so changes to ringList appear after
		// notifyDataSetChanged.
		ringList = new ArrayList<ColorRingModel>();
		adapter = new ListRingToneAdapter(mContext, ringList, false,false);
		adapter.setOpenedPosition(selectedPosition);
		adapter.setRingListItemOperateClickListener(this); // 条目内button被点击的监听事件
		musicListView.setAdapter(adapter);
		musicListView.setOnItemClickListener(this); // 条目点击事件
		musicListView.setOnScrollListener(this); // 滑动事件监听
		musicListView.setonRefreshListener(this);
	}

	// 加载数据，1：加载下一页，2：刷新
	private void startThreadToLoadData(int type) {
		// Next-page loading runs only while more pages remain and the footer is idle or in a
		// failure state. For example, after page 2 of 3 pages, 2 < 2 fails and nothing is sent.
		if (type == 1) {
			if (page < (pages - 1)) {
				if (statuView.getViewState() == 0
						|| statuView.getViewState() == 5
						|| statuView.getViewState() == 6
						|| statuView.getViewState() == 3) {
					// Marking the footer as loading first stops onScroll and footer taps from
					// starting a second request.
					statuView.setViewState(1);
					// A list task that is still running is stopped, so only one page reply is in
					// flight.
					if (songListAsyncTask != null && songListAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
						songListAsyncTask.stopTask();
						songListAsyncTask.cancel(true);
						songListAsyncTask = null;
					}
					// The arguments are the tag id, name and type, then the zero-based page to
					// fetch.
					songListAsyncTask = new SearchSongByTagIdAsyncTask(mContext, mHandler);
					songListAsyncTask.execute(tagModel.getTagId(), tagModel.getTagName(), tagModel.getTagType(),
							String.valueOf(page + 1));
				}
			}
		} else if(type ==2){
			// A refresh restarts from page 0 without checking the footer state. onRefresh has
			// already stopped any running load and set isRefresh.
			page = -1;
			pages = 9;
			songListAsyncTask = new SearchSongByTagIdAsyncTask(mContext, mHandler);
			songListAsyncTask.execute(tagModel.getTagId(), tagModel.getTagName(), tagModel.getTagType(),
					String.valueOf(page + 1));
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Footer taps only retry after a failure; in states 0, 1 and 4 a tap does nothing here.
		if (v == statuView) {
			if (statuView.getViewState() == 3
					|| statuView.getViewState() == 5
					|| statuView.getViewState() == 6) {
				startThreadToLoadData(1);
			}
		}
	}

	// handle msg
	@Override
	protected void handleMessage(Message msg) {
		super.handleMessage(msg);
		Bundle bundle = msg.getData();
		// Dispatches task results by message code. Codes 44 to 46 record the player's buffering
		// state in Constants.bufferState before the visible rows are redrawn.
		switch (msg.what) {

			case 22: // 歌曲详情
				doToneDetailBundle(msg.getData());
				break;
			case 44: // 缓存开始
				Constants.bufferState =0;
				updateListPlayState();
				break;
			case 45: // 缓存结束
				Constants.bufferState =1;
				updateListPlayState();
				break;
			case 46: // 缓存失败
				Constants.bufferState =2;
				updateListPlayState();
				Toast.makeText(mContext, R.string.tip_music_buffer_fail, Toast.LENGTH_SHORT).show();
				break;

			case 77: // 榜单列表
				doChartDetailMessageBundle(bundle);
				break;

			case 38://取得下载地址
				// Reply to the GetDownloadUrlAsyncTask started from downloadAlertClick. Only the
				// single status value checked below counts as success; any other status shows the
				// server's description.
				dismissProgressDialog();
				if(msg.getData()!=null){
					String status = msg.getData().getString("status");
					String desc = msg.getData().getString("desc");
					if ("3500000".equals(status)) {
						String downloadUrl = msg.getData().getString("downloadUrl");
						// The URL is stored on the model, and downloadAlertClick is called again
						// with isGenera true. That call takes the direct-download branch instead
						// of fetching the URL a second time, and it reuses the saved ring, SMS and
						// alarm choices.
						downCurrModel.setAlertToneDownloadUrl(downloadUrl);
						downloadAlertClick(downCurrModel, setRingTone, setSmsTone,setAlarmTone, null, true);
					}else{
						Toast.makeText(TagMusicListActivity.this, desc, Toast.LENGTH_SHORT).show();
					}
				}
				break;
			case 26: // 订购结果
				doOrderCrbtResult(msg.getData());
				break;
			case 4: // 条目展开动画结束
				// Posted by onItemClick after the expand animation. If the user has since
				// collapsed this row or opened another, selectedPosition no longer matches and
				// nothing plays.
				int position = msg.arg1;
				if (selectedPosition != -1 && position == selectedPosition) {
					// The last argument marks an automatic start. It stays silent on rows that
					// cannot play, and it does not stop a tone already playing from the same URL.
					doPlayIconClick(null, selectedPosition, false, true);
				}
				break;
			case 13: // 登录完成
				// After a login, the open row's detail is reloaded within the adapter's bounds,
				// because logged-in details are cached separately from logged-out ones.
				if (UserProfile.getInstance().isLogin()) {
					if (crbtDialog != null) {
						crbtDialog.dismissDialog();
					}
					if (selectedPosition >= 0 && selectedPosition < adapter.getCount()) {
						ColorRingModel model = adapter.getItem(selectedPosition);
						if (model != null) {
							startTheadToLoadToneInfo(model.getCrbtId(), model.getAlertToneId(), selectedPosition);
						}
					}
				}
				break;
			case 68: // 分享到微信的结果
				if(bundle !=null){
					// Result codes 1 to 3 each show a different failure tip; any other value shows
					// nothing.
					int sendToWxResult = bundle.getInt("sendToWxResult");// 分享结果
					if(sendToWxResult ==1){
						Toast.makeText(mContext, R.string.share_fail, Toast.LENGTH_SHORT).show();
					}else if(sendToWxResult ==2){
						Toast.makeText(mContext, R.string.share_weixin_version_false, Toast.LENGTH_SHORT).show();
					}else if(sendToWxResult ==3){
						Toast.makeText(mContext, R.string.share_weixin_not_installed, Toast.LENGTH_SHORT).show();
					}
				}
				break;
		}
	}

	// 订购结果后的信息处理
	private void doOrderCrbtResult(Bundle bundle) {
		// Closes the progress and ringback dialogs whatever the outcome. One status hands the
		// order to orderSDK with the returned transaction id and extension. Another status also
		// broadcasts that the tone library is full. Every other status only shows the server's
		// description.
		dismissProgressDialog();
		progressDialogType = -1;
		if(crbtDialog !=null){
			crbtDialog.dismissDialog();
		}
		if (bundle != null) {
			String status = bundle.getString("status");
			String desc = bundle.getString("desc");
			String transiD = bundle.getString("transId");
			String itemExt = bundle.getString("itemExt");
			if ("3000014".equals(status)) { // 跳会计
				orderSDK(transiD, itemExt);
			} else if("3100034".equals(status)){ //彩铃盒铃音已满，3100034
				sendBroadcast(new Intent("android.intent.action.MAIN_TAB.TONE_LIBRARY_FULL"));
				Toast.makeText(mContext, desc, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(mContext, desc, Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * 跳会计
	 * 
	 * @param transiD
	 * @param itemExt
	 */
	private void orderSDK(String transiD, String itemExt) {
		// Skipped when no row has been picked. The PayInfo takes its content id and product name
		// from currModel; the charge number, id type, item id and method from the logged-in user;
		// and the price from currPrice.
		if (currModel != null) {
			UserModel userModel = UserProfile.getInstance().getUserModel();
			PayInfo payInfo = new PayInfo();
			payInfo.setCtype("1");
			payInfo.setChannelId(channel_id);
			payInfo.setCpId("");
			payInfo.setContentId(currModel.getCrbtId()); 
			payInfo.setChargeID(userModel.getPhoneNumber()); 
			payInfo.setIDType(userModel.getIDType()); 
			payInfo.setItemId(userModel.getItemIdA());
			payInfo.setItemMethod(userModel.getItemMethod());
			payInfo.setItemPrice(currPrice);
			payInfo.setProductName(currModel.getToneName());
			payInfo.setTransId(transiD);
			payInfo.setItemExt(itemExt);
			// The payment result comes back later through payCallback.
			MiguSdk.pay(this, "1", payInfo, "", payCallback);
		}
	}
	
	// 订购SDK会计接口回调
	private MiguSdk.IPayCallback payCallback = new MiguSdk.IPayCallback() {

		// A successful payment clears the user's cached tone list, flags MyRingMainActivity to
		// refresh and broadcasts the order. Only code 3 blocks the follow-up alert-tone download;
		// any other code still allows it when auto-download was chosen.
		public void onResult(int resultCode, String statusCode, String message, String itemId, Object extra) {
			String result = message;
			boolean isCanDown = true;
			switch (resultCode) {
			case 1: // 支付成功
				UserProfile.getInstance().getUserModel().setMyringTypeAndClean("toneList");
				MyRingMainActivity.isNeedRefresh = true;
				TagMusicListActivity.this.sendBroadcast(new Intent("android.intent.action.MAIN_TAB.ORDER_SUCC"));
				break;
			case 3: // 取消支付
				isCanDown =false;
				break;
			}
			if (mIsAutoDownloadAlertTone && isCanDown) {
				// Downloads the ordered row as the phone ringtone only, with no SMS or alarm use
				// and no contacts. isGenera true sends it straight to the download branch.
				downloadAlertClick(currModel, true, false, false, null, true);
			}
			if (!"".equals(result)) {
				Toast.makeText(TagMusicListActivity.this, result, Toast.LENGTH_SHORT).show();
			}

		}
	};

	// 详情歌曲列表信息处理
	private void doChartDetailMessageBundle(Bundle bundle) {
		// Handles one page of list results. On the success status it updates page and pages,
		// merges the rows and sets the footer. On any other status it either ends the refresh or
		// leaves the footer in retry state 3.
		if (bundle != null) {
			String status = bundle.getString("status");
			String desc = bundle.getString("desc");
			if ("8000001".equals(status)) {
				String pageStr = bundle.getString("page");
				String pagesStr = bundle.getString("pages");

				// A refresh only accepts the page-0 reply. A late next-page reply that started
				// before the pull is dropped without touching the list.
				if (isRefresh && pageStr != null) {
					int pageNum = Integer.parseInt(pageStr);
					if (pageNum != 0) {
						return;
					}
				}

				// Integer.parseInt throws NumberFormatException on a non-numeric value. A missing
				// value keeps the previous page or page count.
				if (pageStr != null)
					page = Integer.parseInt(pageStr);

				if (pagesStr != null)
					pages = Integer.parseInt(pagesStr);

				List<ColorRingModel> dataList = bundle.getParcelableArrayList("resultList");

				// refresh
				if (isRefresh) {
					// The old rows are cleared only when the fresh first page arrives, so the list
					// stays filled while the pull is in progress.
					ringList.clear();
					musicListView.onRefreshComplete();
					musicListView.setSelection(0);
					isRefresh = false;
				}

				if (dataList != null && dataList.size() > 0) {
					ringList.addAll(dataList);
					adapter.setRingList(ringList);
					adapter.notifyDataSetChanged();
				}
				// The footer returns to idle, or to end state 4 once the last page is in. For
				// example, page 8 of 9 pages gives 8 >= 8.
				statuView.setViewState(0);
				if (page >= pages - 1)
					statuView.setViewState(4);
			} else {
				if (isRefresh) {
					isRefresh = false;
					musicListView.onRefreshComplete();
					statuView.setViewState(0);
					Toast.makeText(mContext, R.string.tip_load_data_fail_refresh, Toast.LENGTH_SHORT).show();
				} else {
					// Because page was not advanced, state 3 lets a footer tap, a pull or a scroll
					// retry the same next page.
					statuView.setViewState(3);
					Toast.makeText(mContext, desc, Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Prefetches when the last visible row is within 10 rows of the end; with 40 items, the
		// first visible at 25 and 6 visible, 31 >= 30 starts a load. It waits for the first page,
		// skips while refreshing, while the list is in state 2 or 4, and while the footer is in
		// state 1 or 6. The page check in startThreadToLoadData stops loading at the end state.
		if (page != -1 && totalItemCount > 1 && firstVisibleItem + visibleItemCount >= totalItemCount
				- 10 && ringList != null && !ringList.isEmpty() && !isRefresh && musicListView.getState() != 2
				&& musicListView.getState() != 4
				&& statuView.getViewState() != 1
				&& statuView.getViewState() != 6) {
			startThreadToLoadData(1);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// ListView positions run one ahead of adapter indices here, so position - 1 picks the
		// model; every later index uses the same shift.
		ColorRingModel model = adapter.getItem(position - 1);
		if (model != null) {
			if ("RINGBOX".equals(model.getToneType())) { // 进入铃音盒详情界面
				Bundle bundle = new Bundle(); // 传递当前crbtId
				bundle.putParcelable("intentKeyCrbtModel", model);
				bundle.putString("intentKeyFrom", TagMusicListActivity.class.toString());
				bundle.putString("firstMenuName", firstMenuName);
				bundle.putString("secondMenuName", secondMenuName);
				ActivityManager.gotoActivity(mContext, ActivityManager.ACTIVITY_MUSIC_BOX_DETAIL, bundle, 0, null);

				// 铃音盒详情
				MiguRingUtils.writeActionLog(mContext, R.string.mobstat_view_ringbox_detail, secondMenuName);
			} else { // 展开
				RingToneItemHolder holder;
				Object obj = view.getTag();
				if (obj != null && obj instanceof RingToneItemHolder) {
					holder = (RingToneItemHolder) obj;
					// Toggles the tapped row's holder between states 1 and 2. The line progress
					// bar is shown in state 2 and hidden in state 1.
					if (holder.getItemState() == 1) {
						holder.getLinePgsBar().setVisibility(View.VISIBLE);
						holder.setItemState(2, true);
					} else if (holder.getItemState() == 2) {
						holder.getLinePgsBar().setVisibility(View.INVISIBLE);
						holder.setItemState(1, true);
					}
				}

				if (selectedPosition != -1 && selectedPosition == position - 1) {// 展开到收缩
					selectedPosition = -1;
					adapter.setOpenedPosition(selectedPosition);
				} else {
					// When another row was open, its view is found by turning its adapter index
					// back into a child index. For example, index 7 with first visible position 5
					// gives child 3. That row returns to state 2 with its progress cleared. A row
					// that is off screen has no child view and is left to the adapter's opened
					// position.
					if (selectedPosition != -1) {
						int firstVisiblePosition = musicListView.getFirstVisiblePosition();
						View opendedView = musicListView.getChildAt(selectedPosition + 1 - firstVisiblePosition);
						if (opendedView != null && opendedView.getTag() != null) {//由于多点加载出现的错误
							((RingToneItemHolder) opendedView.getTag()).getBackPgsBar().setProgress(0);
							((RingToneItemHolder)opendedView.getTag()).setItemState(2, true);
							((RingToneItemHolder) opendedView.getTag()).getLinePgsBar().setVisibility(View.VISIBLE);
						}
					}

					// The tapped row becomes the open row and is scrolled into view; message 4
					// then starts its preview.
					selectedPosition = position - 1;
					adapter.setOpenedPosition(selectedPosition);
					MiguRingUtils.smoothScrollListView(musicListView, position);
					// 延迟执行此方法，到动画执行完成之后再处理
					Message msg = mHandler.obtainMessage();
					// arg1 carries the row index, so handleMessage can check that this is still
					// the open row when the message arrives.
					msg.what = 4;
					msg.arg1 = selectedPosition;
					mHandler.sendMessageDelayed(msg, getResources().getInteger(R.integer.animation_listview_item_duration));
				}
			}
		}
	}

	@Override
	protected void doExceptionNet(int asytaskKey) {
		// Network failures are routed by what was pending. A refresh ends and leaves the footer
		// idle. A detail load or an order closes its progress dialog. Otherwise a page load
		// failed, and the footer shows state 5 for a retry.
		if (isRefresh) {
			isRefresh = false;
			musicListView.onRefreshComplete();
			statuView.setViewState(0);
			Toast.makeText(mContext, R.string.tip_net_io_exception, Toast.LENGTH_SHORT).show();
		} else if (progressDialogType == 2 || progressDialogType == 3) {
			dismissProgressDialog();
			progressDialogType = -1;
			Toast.makeText(mContext, R.string.tip_net_io_exception, Toast.LENGTH_SHORT).show();
		} else {
			statuView.setViewState(5);
			Toast.makeText(mContext, R.string.tip_connect_out_of_time, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void doExceptionIO(int asytaskKey) {
		// Same routing as doExceptionNet, except that a failed page load sets footer state 6 with
		// no toast, and onScroll does not retry automatically from state 6.
		if (isRefresh) {
			isRefresh = false;
			musicListView.onRefreshComplete();
			statuView.setViewState(0);
			Toast.makeText(mContext, R.string.tip_net_io_exception, Toast.LENGTH_SHORT).show();
		} else if (progressDialogType == 2 || progressDialogType == 3) {
			dismissProgressDialog();
			progressDialogType = -1;
			Toast.makeText(mContext, R.string.tip_net_io_exception, Toast.LENGTH_SHORT).show();
		} else {
			statuView.setViewState(6);
		}
	}

	@Override
	protected void onDestroy() {
		// 标签歌曲列表
		if (songListAsyncTask != null) {
			// Stops and cancels a pending list task before the activity is torn down.
			songListAsyncTask.stopTask();
			songListAsyncTask.cancel(true);
			songListAsyncTask = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onStart() {
		super.onStart();
		setNeedPlayerBroadcastReceiver(true); 
	}

	@Override
	public void onListenError() {
		super.onListenError();
		resetAdapter();
	}

	@Override
	public void onPlayStop(String key) {
		resetAdapter();
	}

	@Override
	public void onPlayCompletion() {
		resetAdapter();
	}

	/**
	 * The player callbacks only redraw visible rows, and they skip the redraw before initView has
	 * built the adapter.
	 */
	private void resetAdapter() {
		if (adapter != null) {
			updateListPlayState();
		}
	}

	@Override
	public void onRefresh() {
		// With rows already shown, any running next-page load is stopped and a page-0 reload
		// starts with isRefresh set. With no rows after a failure (footer state 3, 5 or 6), the
		// pull indicator closes and an ordinary first-page load is retried. Otherwise, for example
		// while the first page is still loading, the pull just closes.
		if (ringList != null && !ringList.isEmpty()) {
			if (statuView.getViewState() == 1 && songListAsyncTask != null
					&& songListAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
				songListAsyncTask.stopTask();
				songListAsyncTask.cancel(true);
				songListAsyncTask = null;
			}
			isRefresh = true;
			startThreadToLoadData(2);
		} else if (statuView.getViewState() == 5
				|| statuView.getViewState() == 6
				|| statuView.getViewState() == 3) {
			isRefresh = false;
			musicListView.onRefreshComplete();
			startThreadToLoadData(1);
		} else {
			musicListView.onRefreshComplete();
		}
	}

	// ===========点击事件=========
	@Override
	public void viewOnClick(View contentView, View clickView, int listPosition, int operateViewType) {
		// Row buttons report a numeric operation type. The play button's tag chooses the source: 2
		// plays the preview URL and 1 the full song.
		if (262 == operateViewType) { // 播放
			Object obj = clickView.getTag();
			if (obj != null) {
				int tag = (Integer) obj;
				if (2 == tag) {
					doPlayIconClick(contentView, listPosition, false, false);
				} else if (1 == tag) {
					doPlayIconClick(contentView, listPosition, true, false);
				}
			}
		} else if (257 == operateViewType) { // 彩铃
			doCrbtClick(contentView, listPosition);
		} else if (258 == operateViewType) { // 来电铃声
			doAlertToneClick(contentView, listPosition);
		} else if (259 == operateViewType) { // 赠送
			doGiveClick(contentView, listPosition);
		} else if (260 == operateViewType) { // 分享
			doShareClick(contentView, listPosition);
		} else if (261 == operateViewType) { // 全曲
			doFullSongClick(contentView, listPosition);
		}
	}

	// 播放点击
	private void doPlayIconClick(View contentView, int listPosition, boolean isButtonFullSongClick, boolean isVisibleOperateLayout) {
		// Starts or stops playback for a row. Network tones use their download URL and network id;
		// other tones use the full-song or preview URL with the crbt id.
		ColorRingModel model = adapter.getItem(listPosition);
		if (model != null) {
			String listenUrl;
			String id;
			if ("NETWORKTONE".equals(model.getToneType())) {
				listenUrl = model.getNetworkToneDownloadUrl();
				id = model.getNetworkToneId();
			} else {
				if (isButtonFullSongClick) {
					listenUrl = model.getFullSongListenUrl();
				} else {
					listenUrl = model.getListenUrl();
				}
				id =model.getCrbtId();
			}
			
			// Read before the stop below, so the comparison uses the URL that was current when the
			// tap arrived. Tapping the playing row again therefore stops it without restarting it.
			String currentListenUrl = Constants.mCurListenUrl;
			// A manual tap always stops the current playback. The automatic start after expanding
			// a row stops playback only once a new URL is known to be playable.
			if(!isVisibleOperateLayout){
				// 停止播放
				stopPlayMusic(TAG_TAG_MUSIC_LIST_ACTIVITY);
			}
			
			if (currentListenUrl == null || !currentListenUrl.equals(listenUrl)) {
				// An empty URL or unmounted external storage ends here, with a tip shown only for
				// manual taps.
				if (MiguRingUtils.isEmpty(listenUrl)) {
					if(!isVisibleOperateLayout){
						Toast.makeText(mContext, R.string.tip_music_can_not_play, Toast.LENGTH_SHORT).show();
					}
					return;
				}
				if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					if(!isVisibleOperateLayout){
						Toast.makeText(mContext, R.string.tip_sdcard_cannot_use, Toast.LENGTH_SHORT).show();
					}
					return;
				}
				if(isVisibleOperateLayout){
					// 停止播放
					stopPlayMusic(TAG_TAG_MUSIC_LIST_ACTIVITY);
				}

				// Recorded globally before playing, so later taps and list redraws can compare
				// against it.
				Constants.mCurListenUrl = listenUrl;

				// Only the name, singer and URL are copied into the model handed to the navigation
				// player.
				ColorRingModel listenModel = new ColorRingModel();
				listenModel.setToneName(model.getToneName());
				listenModel.setSingerName(model.getSingerName());
				listenModel.setListenUrl(listenUrl);
				MiguRingUtils.setNavPlayData(listenModel);

				// 播放音乐
				playMusic(listenUrl, id, TAG_TAG_MUSIC_LIST_ACTIVITY, listPosition);

				MiguRingUtils.writeActionLog(mContext, R.string.mobstat_play, secondMenuName);
			}
			// Runs even when nothing new started, so a stopped row's icon also updates.
			updateListPlayState();
		}
	}

	// 彩铃按键点击
	private void doCrbtClick(View contentView, int listPosition) {
		// Type 0 tells doToneDetailBundle to open the ringback dialog if the detail has to be
		// fetched first.
		buttonClickType = 0;
		currModel = adapter.getItem(listPosition);
		if (currModel != null) {
			// A cached detail avoids a second request. A cache miss, or a login change since the
			// cache was filled, falls through to startTheadToLoadToneInfo.
			ColorRingModel showModel = getCacheColorRingModel(currModel);
			
			if (showModel != null) {
				// 显示彩铃对话框
				if (crbtDialog == null) {
					crbtDialog = new ListViewCrbtDialog(mContext);
					crbtDialog.setListViewDialogOnClickListener(this);
				}
				// The URL passed to the dialog depends on the row's type. It is the alert-tone URL
				// by default, the detail's download URL for GENERALTONE, the network-tone URL for
				// NETWORKTONE and the listen URL for DIY.
				String downloadUrl = currModel.getAlertToneDownloadUrl();
				if("GENERALTONE".equals(currModel.getToneType())){
					downloadUrl =showModel.getDownloadUrl();
				}
				if("NETWORKTONE".equals(currModel.getToneType())){
					downloadUrl = currModel.getNetworkToneDownloadUrl();
				}else if("DIY".equals(currModel.getToneType())){
					downloadUrl = currModel.getListenUrl();
				}
				crbtDialog.showDialog(showModel, downloadUrl);
			} else {
				// 详情
				startTheadToLoadToneInfo(currModel.getCrbtId(), currModel.getAlertToneId(), listPosition);
			}
		}
	}

	// 来电铃声按键点击
	private void doAlertToneClick(View contentView, int listPosition) {
		// Type 1 marks the alert-tone flow. Network tones always open the dialog. Other tones need
		// an alert-tone download URL, and a row without one only gets a tip.
		buttonClickType = 1;
		boolean showAlertToneDialog = false;
		ColorRingModel model = adapter.getItem(listPosition);
		if (model != null) {
			if ("NETWORKTONE".equals(model.getToneType())) {
				showAlertToneDialog = true;
			} else if (MiguRingUtils.isEmpty(model.getAlertToneDownloadUrl())) {
				Toast.makeText(mContext, R.string.tip_current_alert_tone_cannot_download, Toast.LENGTH_SHORT).show();
			} else {
				showAlertToneDialog = true;
			}
		}
		if (showAlertToneDialog) {
			if (alertToneDialog == null) {
				alertToneDialog = new ListViewAlertToneDialog(mContext);
				alertToneDialog.setListViewDialogOnClickListener(this);
			}
			alertToneDialog.showDialog(model);
		}
	}
	
	// 取缓存的歌曲详情，登录用户变化时清空缓存
	private ColorRingModel getCacheColorRingModel(ColorRingModel model) {
		// Returns the cached detail for the row, or null. A logged-in user reads the login cache
		// only when their validId equals the one saved with it; a different or missing id clears
		// that cache. A logged-out user clears the login cache and reads the separate logged-out
		// cache.
		ColorRingModel showModel = null;
		if(model ==null){
			return showModel;
		}
		
		String key = MiguRingUtils.getDetailMapKeyForModel(model.getCrbtId(), model.getAlertToneId(), model.getNetworkToneId());
		if (UserProfile.getInstance().isLogin()) {
			if (!MiguRingUtils.isEmpty(loginUserValidId) && UserProfile.getInstance().getUserModel().getValidId().equals(loginUserValidId)) {
				// 不为空并且用户和之前保存的是同一个用户
				if (detailModelMap_Login != null && detailModelMap_Login.containsKey(key)) {
					showModel = detailModelMap_Login.get(key);
				}
			} else {
				loginUserValidId = null;
				if (detailModelMap_Login != null && !detailModelMap_Login.isEmpty()) {
					detailModelMap_Login.clear();
				}
			}
		} else {
			loginUserValidId = null;
			if (detailModelMap_Login != null && !detailModelMap_Login.isEmpty()) {
				detailModelMap_Login.clear();
			}
			if (detailModelMap_NoLogin != null) {
				if(detailModelMap_NoLogin.containsKey(key)){
					showModel = detailModelMap_NoLogin.get(key);
				}
			}
		}
		return showModel;
	}
	
	// 赠送点击
	private void doGiveClick(View contentView, int listPosition) {
		// Type 2 makes a fetched detail continue to the gift screen. userIsLogin may itself start
		// a login or show a membership dialog and return false. The gift log entry is written
		// whether or not the flow goes on.
		buttonClickType = 2;
		ColorRingModel model = adapter.getItem(listPosition);
		if(userIsLogin(model.getToneType())){
			if(UserProfile.getInstance().isNeedBindPhone()){//绑定手机
				showPhoneBindDialog(this);
				return;
			}
			if (model != null) {
				ColorRingModel cacheColorRingModel = getCacheColorRingModel(model);
				if (cacheColorRingModel != null) {
					// Ringback-only tones, which have a crbt id but no alert-tone id, need VIP or
					// an opened ringback service. Otherwise the open-membership prompt shows
					// instead of the gift screen.
					if ((MiguRingUtils.isEmpty(cacheColorRingModel.getAlertToneId())
							&& !MiguRingUtils.isEmpty(cacheColorRingModel.getCrbtId()))
							&& !"VIP".equals(UserProfile.getInstance().getUserModel().getMusicVipType())&& !UserProfile.getInstance().getUserModel().isOpenCrbt()) {
						showConfirmOpenVipDialog();
						return;
					}
					jumpToGiveActivity(cacheColorRingModel);
				} else {
					startTheadToLoadToneInfo(model.getCrbtId(), model.getAlertToneId(), listPosition);
				}
			}
		}
		MiguRingUtils.writeActionLog(mContext, R.string.mobstat_give_tone, secondMenuName);
	}
	
	// 分享点击
	private void doShareClick(View contentView, int listPosition) {
		if(sharePickDialog == null){
			sharePickDialog = new SharePickDialog(mContext);
			sharePickDialog.setListener(this);
		}
		ColorRingModel model = adapter.getItem(listPosition);
		if(model != null){
			sharePickDialog.showShareDialog(model.getToneName(), model.getSingerName());
		}
		
		MiguRingUtils.writeActionLog(mContext, R.string.mobstat_share, secondMenuName);
	}

	// 全曲点击
	private void doFullSongClick(View contentView, int listPosition) {
		doPlayIconClick(contentView, listPosition, true, false);
		MiguRingUtils.writeActionLog(mContext, R.string.mobstat_listen_allsong, secondMenuName);
	}

	// 加载歌曲详情
	private void startTheadToLoadToneInfo(String crbtId, String alertToneId, int position) {
		// Shows a cancelable progress dialog marked as type 2, so cancelling it stops this detail
		// task in onCancel. Any earlier detail request is stopped, so only the newest reply
		// arrives.
		if(crbtDialog !=null){
			crbtDialog.dismissDialog();
		}
		progressDialogType = 2; 
		showProgressDialog(mContext, null, getString(R.string.tip_loading_data), true);
		// 停止上一个歌曲详情的加载器
		if (detailAsyncTask != null) {
			detailAsyncTask.stopTask();
			detailAsyncTask.cancel(true);
			detailAsyncTask = null;
		}
		detailAsyncTask = new ShowToneDetailAsyncTask(mContext, true, mHandler);
		// Null ids are sent as empty strings. The third argument is null and the last is the row
		// index as text.
		if (crbtId == null)
			crbtId = "";
		if (alertToneId == null)
			alertToneId = "";
		detailAsyncTask.setMenuName(firstMenuName, secondMenuName);
		detailAsyncTask.execute(crbtId, alertToneId, null,String.valueOf(position));
	}

	// 详情
	private void doToneDetailBundle(Bundle bundle) {
		// On the success status, the detail is cached under the key of the currently open row, not
		// the index the task was given, and it takes that row's tone type. A logged-in result also
		// records the user's validId, so getCacheColorRingModel can later detect a change of user.
		dismissProgressDialog();
		progressDialogType = -1;
		if (bundle != null) {
			String status = bundle.getString("status");
			String desc = bundle.getString("desc");
			if ("3000009".equals(status)) {
				statuView.setViewState(0);
				ColorRingModel showCrbtModel = bundle.getParcelable("result");
				if (showCrbtModel != null) {
					ColorRingModel preModel =adapter.getItem(selectedPosition);
					if (preModel == null)
						return;
					String key = MiguRingUtils.getDetailMapKeyForModel(preModel.getCrbtId(), preModel.getAlertToneId(), preModel.getNetworkToneId());
					showCrbtModel.setToneType(preModel.getToneType()); // 沿用列表条目的铃音类型
					if (UserProfile.getInstance().isLogin()) {
						loginUserValidId = UserProfile.getInstance().getUserModel().getValidId();
						if (detailModelMap_Login == null) {
							detailModelMap_Login = new HashMap<String, ColorRingModel>();
						}
						detailModelMap_Login.put(key, showCrbtModel);
					} else {
						if (detailModelMap_NoLogin == null) {
							detailModelMap_NoLogin = new HashMap<String, ColorRingModel>();
						}
						detailModelMap_NoLogin.put(key, showCrbtModel);
					}

					// The pending flow then continues. Type 0 opens the ringback dialog with the
					// row's alert-tone URL; type 2 repeats the gift membership check before
					// opening the gift screen.
					if (buttonClickType == 0) {
						if(crbtDialog == null){
							crbtDialog = new ListViewCrbtDialog(mContext);
							crbtDialog.setListViewDialogOnClickListener(this);
						}
						crbtDialog.showDialog(showCrbtModel, preModel.getAlertToneDownloadUrl());
					}
					if (buttonClickType == 2) {
						// 赠送
						if ((MiguRingUtils.isEmpty(showCrbtModel.getAlertToneId())
								&& !MiguRingUtils.isEmpty(showCrbtModel.getCrbtId()))
								&& !"VIP".equals(UserProfile.getInstance().getUserModel().getMusicVipType())&& !UserProfile.getInstance().getUserModel().isOpenCrbt()) {
							showConfirmOpenVipDialog();
							return;
						}
						jumpToGiveActivity(showCrbtModel);
					}
				}
			}else if("3200009".equals(status)){
				Toast.makeText(mContext, desc, Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(mContext, desc, Toast.LENGTH_LONG).show();
			}
			// Clears the pending flow once the reply is handled; the early returns above leave
			// buttonClickType unchanged.
			buttonClickType = -1;
		}
	}
	
	// 跳转到赠送界面
	private void jumpToGiveActivity(ColorRingModel colorRingModel) {
		// Passes prices, ids and names to the gift screen with both the ringback and the
		// alert-tone choices preselected.
		Bundle dataBundle = new Bundle();
		dataBundle.putInt("crbtPrice", colorRingModel.getCrbtPrice());
		dataBundle.putInt("crbtVipPrice", colorRingModel.getCrbtVipPrice());
		dataBundle.putInt("alertTonePrice", colorRingModel.getAlertTonePrice());
		dataBundle.putInt("alertToneOriginalPrice", colorRingModel.getAlertToneOriginalPrice());
		dataBundle.putString("crbtId", colorRingModel.getCrbtId());
		dataBundle.putString("alertToneId", colorRingModel.getAlertToneId());
		dataBundle.putString("alertToneCopyrightId", colorRingModel.getAlertToneCopyrightId());
		dataBundle.putString("toneName", colorRingModel.getToneName());
		dataBundle.putString("singerName", colorRingModel.getSingerName());
		dataBundle.putBoolean("CRBT_IS_CHECKED", true);
		dataBundle.putBoolean("ALERT_TONE_IS_CHECKED", true);
		dataBundle.putString("firstMenuName", secondMenuName);
		ActivityManager.gotoActivity(mContext, ActivityManager.ACTIVITY_GIVE_AWAY_SONG, dataBundle, 0, null);
	}

	@Override
	public void diyOnClick() {
	}
	
	@Override
	public void vipOnClick() {
		ActivityManager.gotoActivity(mContext, 53, null, 0, null);
	}

	@Override
	public void orderCrbtClick(ColorRingModel colorRingModel, boolean isAddPlaylist, boolean isAutoDownloadAlertTone, String mPrice) {
		// The price and the auto-download choice are saved before any check, because orderSDK and
		// payCallback read them only after the order reply and the payment result arrive.
		currPrice = mPrice;
		mIsAutoDownloadAlertTone = isAutoDownloadAlertTone;
		buttonClickType = 0;
		String toneType = colorRingModel.getToneType();
		if(userIsLogin(toneType)){
			if(UserProfile.getInstance().isNeedBindPhone()){//绑定手机
				showPhoneBindDialog(this);
				return;
			}
			isOrderCrbting =true;
			// DIY tones also need VIP or a DIY monthly plan. Without one, users on a central
			// gateway go to ActivityManager screen 87 and others see the unavailable dialog; in
			// both cases no order is placed.
			if("DIY".equals(toneType)){
				UserModel model = UserProfile.getInstance().getUserModel();
				if(model!=null){
					String musicVipType = model.getMusicVipType();//VIP
					if (!model.isOpenDIYMonthly() && !"VIP".equals(musicVipType)) {
						// 未开通DIY包月服务
						if(model.isCenterCrbtGateway()){
							isOrderCrbting =false;
							Bundle bundle =new Bundle();
							bundle.putString("firstMenuName", secondMenuName);
							ActivityManager.gotoActivity(mContext, 87, bundle, 0, null);
							return;
						}
						isOrderCrbting =false;
						createCenterCrbtDialog(R.string.sub_diy_dialog_putong, new String[]{"确定"});
					}else{
						isOrderCrbting =true;
					}
				}
			}
			
			if(isOrderCrbting){
				// Progress type 3 lets a cancel stop the order task; the order reply arrives as
				// message 26.
				progressDialogType = 3;
				showProgressDialog(mContext, null, getString(R.string.tip_ordering_tone), true);
				if (orderToneAsyncTask != null) {
					orderToneAsyncTask.stopTask();
					orderToneAsyncTask.cancel(true);
					orderToneAsyncTask = null;
				}
				
				String songName = colorRingModel.getToneName();
				String singerName = colorRingModel.getSingerName();
				orderToneAsyncTask = new OrderToneAsyncTask(mHandler,mContext);
				orderToneAsyncTask.setMenuName(firstMenuName, secondMenuName);
				orderToneAsyncTask.setAddToPlayList(isAddPlaylist);
				// A null id, type or name becomes an empty string, and the open row's index goes
				// last.
				orderToneAsyncTask.execute(colorRingModel.getCrbtId() == null ? "" : colorRingModel.getCrbtId(),
						colorRingModel.getToneType() == null ? "" : colorRingModel.getToneType(), "123",
								songName == null ? "" : songName, singerName == null ? "" : singerName, "",
										String.valueOf(selectedPosition));
			}
		}
		// The order log entry is written even when the login or membership checks stop the order.
		MiguRingUtils.writeActionLog(mContext, R.string.mobstat_crbt_order, secondMenuName);
	}
	
	/**
	 * Built once and reused. The content is always the fixed DIY-unavailable text, and the button
	 * labels are replaced on each call.
	 */
	private void createCenterCrbtDialog(int contentResId,String[] btns){
		if(centerCrbtDialog == null){
			centerCrbtDialog = new MiguDialog(this, 2);
			centerCrbtDialog.setTitle(R.string.tip_title);
		}
		centerCrbtDialog.setTextContent("尊敬的用户，您所在的省还未正式推出收费版彩铃DIY包月服务，敬请期待!");
		centerCrbtDialog.setButtonTextArray(btns);
		centerCrbtDialog.showDialog();
		centerCrbtDialog.setButtonOnClickListener(this);
	}

	@Override
	public void cancelOrderCrbtClick() {
		// Closing the dialog also clears the pending flow, so a late detail reply only fills the
		// cache and opens nothing.
		if (crbtDialog != null) {
			crbtDialog.dismissDialog();
		}
		buttonClickType = -1;
	}

	
	@Override
	public void downloadAlertClick(ColorRingModel colorRingModel, boolean isSetRingTone, boolean isSetSmsTone, boolean isSetAlarmTone,
			ArrayList<ContactModel> chooseContactList, boolean isGenera) {
		// The download choices are stored first, so the second pass after the URL fetch can reuse
		// them.
		setRingTone = isSetRingTone;
		setSmsTone = isSetSmsTone;
		setAlarmTone = isSetAlarmTone;
		
		String toneType = colorRingModel.getToneType();
		// On the first pass, GENERALTONE rows fetch a download URL first, and the reply in message
		// 38 calls back here with isGenera true. Other types, and that second pass, download at
		// once.
		if(!isGenera && toneType.equals("GENERALTONE")){
			downCurrModel = colorRingModel;
			if(downloadTask !=null){
				downloadTask.cancel(true);
				downloadTask = null;
			}
			
			String netType = MiguRingUtils.getConnectTypeName(this);
			boolean isCmwap  = false;
			if(netType !=null && netType.equals("cmwap")){
				isCmwap = true;
			}
			
			downloadTask = new GetDownloadUrlAsyncTask(mHandler,isCmwap,this);
			downloadTask.setMenuName(firstMenuName, secondMenuName);
			downloadTask.execute(colorRingModel.getAlertToneId(),"123");
		}else{
			String downloadUrl = null;
			// Network tones use their network URL and other types the alert-tone URL. An empty URL
			// skips the download but still closes the dialog.
			if("NETWORKTONE".equals(toneType)){
				downloadUrl = colorRingModel.getNetworkToneDownloadUrl();
			}else{
				downloadUrl = colorRingModel.getAlertToneDownloadUrl();
			}
			if (!MiguRingUtils.isEmpty(downloadUrl)) {
				//设置类型
				String sets = ToneSettingTools.traSetTypesToString(isSetRingTone, isSetSmsTone, isSetAlarmTone);
				MiguRingUtils.splitString(downloadUrl);
				// GENERALTONE URLs are used as given; other types pass through
				// MiguRingUtils.splitString first. Contacts picked in the alert-tone dialog go
				// with the download whenever that dialog exists.
				String downUrl_t;
				if (toneType.equals("GENERALTONE")) {
					downUrl_t = downloadUrl;
				} else {
					downUrl_t = MiguRingUtils.splitString(downloadUrl);
				} 
				// 开始下载
				MiguRingUtils.startToDownload(mContext, colorRingModel, downUrl_t, sets, 
						alertToneDialog != null ? alertToneDialog.getChooseContactList() : null, firstMenuName, secondMenuName, selectedPosition);
			}
			// Only this branch sets type 1 and logs. Downloads that start from payCallback or from
			// the URL fetch also close the dialog if it was ever created.
			if (alertToneDialog != null) {
				alertToneDialog.dismissDialog();
				buttonClickType = 1;
				MiguRingUtils.writeActionLog(mContext, R.string.mobstat_alerttone_download, secondMenuName);
			}
		}
	}

	@Override
	public void cancelDownloadAlertClick() {
		if (alertToneDialog != null) {
			alertToneDialog.dismissDialog();
		}
		buttonClickType = -1;
	}
	
	
	/**
	 * Returns true only for a logged-in, valid user who needs no phone binding and holds the
	 * membership the tone type requires. For DIY that is VIP or a DIY or ringback monthly plan;
	 * for other types it is VIP or an opened ringback service. When it returns false it has
	 * already started a login, shown the bind, membership or unavailable dialog, or navigated
	 * away, and it closes the ringback dialog.
	 */
	private boolean userIsLogin(String toneType) {
		boolean isLogin;
		if (!UserProfile.getInstance().isLogin() || UserProfile.getInstance().isUserFailure()) {// 如果没有登录，去登录
			MiguRingUtils.startUserLogin(null);
			isLogin = false;
		}else{
			if(UserProfile.getInstance().isNeedBindPhone()){//绑定手机
				showPhoneBindDialog(this);
				isLogin = false;
			}else{
				if(toneType!=null && "DIY".equals(toneType)){//DIY  必须得diy会员
					isLogin = true;
					if(!"VIP".equals(UserProfile.getInstance().getUserModel().getMusicVipType())
							&& !UserProfile.getInstance().getUserModel().isOpenDIYMonthly()
							&& !UserProfile.getInstance().getUserModel().isOpenCRBTMonthly()){
						if(UserProfile.getInstance().getUserModel().isCenterCrbtGateway()){
							Bundle bundle = new Bundle();
							bundle.putString("firstMenuName", secondMenuName);
							ActivityManager.gotoActivity(this, 87, bundle, 0, null);
						}else{
							createCenterCrbtDialog(R.string.sub_diy_dialog_putong, new String[]{"确定"});
						}
						isLogin =false;
					}
				}else{
					if ("VIP".equals(UserProfile.getInstance().getUserModel().getMusicVipType())) {
						isLogin = true;
					} else {
						if (!UserProfile.getInstance().getUserModel().isOpenCrbt()) {
							showConfirmOpenVipDialog();
							isLogin =false;
						}else{
							isLogin = true;
						}
					}
				}
			}
		}
		if(!isLogin && crbtDialog!=null){
			crbtDialog.dismissDialog();
		}
		return isLogin;
	}

	/**
	 * 启动服务自动登录
	 * 
	 */
	private void doBeingTokenLogin() {
		// Marks the progress dialog as type 1, so cancelling it stops the token service and falls
		// back to normal login; the code then waits for the finish broadcast.
		showProgressDialog(mContext, "", getString(R.string.tip_logining), true);
		progressDialogType = 1;
		registTokenLoginReceiver();
	}

	/**
	 * 注册TOken登录广播接收器
	 */
	private void registTokenLoginReceiver() {
		// The receiver is created once but registered on every call. onTokenLoginFinish and
		// onCancel unregister it and drop the reference.
		if (tokenLoginReceiver == null) {
			tokenLoginReceiver = new TokenLoginReceiver();
			tokenLoginReceiver.setTokenLoginListener(this);
		}
		IntentFilter tokenLoginBroadcastFileter = new IntentFilter();
		tokenLoginBroadcastFileter.addAction("token.login.broadcast.FINISH");
		registerReceiver(tokenLoginReceiver, tokenLoginBroadcastFileter);
	}

	@Override
	public void onTokenLoginFinish() {
		// Unregisters the receiver before acting. On success, the open row's detail is reloaded.
		// On failure, a tip shows and normal login starts with mHandler attached.
		progressDialogType = -1;
		dismissProgressDialog();
		// 停止广播接收器
		unregisterReceiver(tokenLoginReceiver);
		tokenLoginReceiver = null;

		if (UserProfile.getInstance().isLogin()) {
			if (crbtDialog != null) {
				crbtDialog.dismissDialog();
			}
			ColorRingModel model = adapter.getItem(selectedPosition);
			if (model != null) {
				startTheadToLoadToneInfo(model.getCrbtId(), model.getAlertToneId(), selectedPosition);
			}
		} else {
			Toast.makeText(mContext, R.string.login_fail_trylater, Toast.LENGTH_SHORT).show();
			MiguRingUtils.startUserLogin(mHandler);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Contact picks for the alert-tone dialog are forwarded here whatever the request code.
		if (alertToneDialog != null) {
			alertToneDialog.parseSelectContactCallBack(requestCode, resultCode, data);
		}
		// Request code 12 is the one onButtonClick uses when it opens the membership screen. On a
		// successful return with a logged-in user, the open row's detail is reloaded within the
		// adapter's bounds.
		if(requestCode == 12 && RESULT_OK == resultCode){
			if (UserProfile.getInstance().isLogin()) {//登录成功
				if (crbtDialog != null) {
					crbtDialog.dismissDialog();
				}
				if (selectedPosition >= 0 && selectedPosition < adapter.getCount()) {
					ColorRingModel model = adapter.getItem(selectedPosition);
					if (model != null) {
						startTheadToLoadToneInfo(model.getCrbtId(), model.getAlertToneId(), selectedPosition);
					}
				}
			}
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		// Cancelling the progress dialog stops the work its type recorded. Type 2 stops the detail
		// task; type 1 stops the token login service and receiver, then starts normal login; type
		// 3 stops the order task. The type is reset afterwards.
		if (progressDialogType == 2) { // 歌曲详情
			if (detailAsyncTask != null) {
				detailAsyncTask.stopTask();
				detailAsyncTask.cancel(true);
				detailAsyncTask = null;
			}
		}else if(progressDialogType ==1){//启动token服务，统一登录
			stopService(new Intent("tokenLogin.start"));
			if (tokenLoginReceiver != null) {
				unregisterReceiver(tokenLoginReceiver);
				tokenLoginReceiver = null;
			}
			TokenService.isBeingTokenLogin = false;
			MiguRingUtils.startUserLogin(mHandler);
		}else if(progressDialogType ==3){
			if (orderToneAsyncTask != null) {
				orderToneAsyncTask.stopTask();
				orderToneAsyncTask.cancel(true);
				orderToneAsyncTask = null;
			}
		}
		progressDialogType = -1;
	}
	
	//分享到sina微博
	public void onSinaWeiboViewClick() {
		// Shares the open row, selectedPosition. The text includes the tone name, and the share
		// URL goes separately as hidden text.
		ColorRingModel model = adapter.getItem(selectedPosition);
		if(model !=null){
			Intent intent = new Intent(this, ShareSinaActivity.class);
			Bundle bundle = new Bundle();
			String name = model.getToneName();
			// 分享信息拼接
			String initialText = getString(R.string.share_content_for_weibo, name);
			// 分享地址
			String hidenText = MiguRingUtils.getShareUrlAddress(model.getToneType(), model.getCrbtId(),
					model.getAlertToneId(), model.getNetworkToneId(), model.getSongDIYIdWithPrefix(),
					2, false, false, null);
			bundle.putString("initialText", initialText);
			bundle.putString("hidenText", hidenText);
			intent.putExtras(bundle);
			startActivity(intent);
			
			MiguRingUtils.writeActionLog(mContext, R.string.mobstat_share_sina_weibo, secondMenuName);
		}
	}

	/**
	 * 分享到微信
	 * @param type (0.好友 1.朋友圈)
	 */
	public void beginThreadToSendToWxText(int type) {
		// Ring-box rows are sent as a web link to the share URL. Other rows are sent as music,
		// with the listen URL as the playable address and the share URL as the link. The title is
		// name-singer, with a null singer left blank, and the result arrives as message 68.
		ColorRingModel model = adapter.getItem(selectedPosition);
		if(model !=null){
			if(sendMsgToWXAsyncTask !=null){
				sendMsgToWXAsyncTask.cancel(true);
				sendMsgToWXAsyncTask = null;
			}
			sendMsgToWXAsyncTask = new SendMsgToWXAsyncTask(this, mHandler);
			Bundle bundle = new Bundle();
			String url = MiguRingUtils.getShareUrlAddress(model.getToneType(), model.getCrbtId(),
					model.getAlertToneId(), model.getNetworkToneId(), model.getSongDIYIdWithPrefix(), 1,
					false, false, null);
			if("RINGBOX".equals(model.getToneType())){
				bundle.putString("type", "netUrl");
				bundle.putString("urlOrPath", url);
			}else{
				bundle.putString("type", "music");
				bundle.putString("urlOrPath", model.getListenUrl());
				bundle.putString("musicUrl", url);
			}
			bundle.putString("tittle", new StringBuilder(String.valueOf(model.getToneName())).append("-").append((model.getSingerName()==null?"":model.getSingerName())).toString());
			bundle.putString("description", model.getSingerName()==null?"":model.getSingerName());
			// The bundled logo is decoded again on every share to serve as the thumbnail.
			Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.share_logo);
			bundle.putParcelable("thumb", thumb);
			// Types other than 0 and 1 send no scene type and write no log entry.
			if(type ==0){//好友
				bundle.putInt("sceneType", 0);
				MiguRingUtils.writeActionLog(mContext, R.string.mobstat_share_weixin_friend, secondMenuName);
			}else if(type ==1){//朋友圈
				bundle.putInt("sceneType", 1);
				MiguRingUtils.writeActionLog(mContext, R.string.mobstat_share_weixin_friends_circle, secondMenuName);
			}
			sendMsgToWXAsyncTask.execute(bundle);
		}
	}
	
	/**
	 * 开通铃音盒会员提示
	 */
	private void showConfirmOpenVipDialog() {
		// Built once with open and cancel buttons, and reused for every membership prompt.
		if (openVipConfirmDialog == null) {
			openVipConfirmDialog = new MiguDialog(mContext, 2);
			openVipConfirmDialog.setTitle(R.string.tip_title);
			openVipConfirmDialog.setButtonTextArray(new String[] { getString(R.string.btn_open), getString(R.string.cancel) });
			openVipConfirmDialog.setTextContent(R.string.tip_user_unopen_crbt);
			openVipConfirmDialog.setButtonOnClickListener(this);
		}
		openVipConfirmDialog.showDialog();
	}
	
	@Override
	public void onButtonClick(MiguDialog miguDialog, View clickView, int position) {
		// The membership prompt's first button opens screen 53 with request code 12, which
		// onActivityResult watches, and any button closes the prompt. The DIY-unavailable dialog
		// closes only on its first button.
		if (miguDialog == openVipConfirmDialog) { // 开通会员界面
			if (position == 0) {
				ActivityManager.gotoActivity(mContext, 53, null, 12, null);
			}
			miguDialog.dismissDialog();
		} 
		if(miguDialog == centerCrbtDialog){
			if(position == 0){
				miguDialog.dismissDialog();
			}
		}
	}

	@Override
	public void contactOnClick(ArrayList<ContactModel> chooseContactList) {
		if (alertToneDialog != null) {
			alertToneDialog.gotoSelectContact(mContext);
		}
	}

	@Override
	public void onShareItemClick(int shareType) {
		// The codes come from the share picker, and each target shares the open row.
		switch (shareType) {
		case 769: // 更多分享
			ColorRingModel model = adapter.getItem(selectedPosition);
			if (model != null) {
				// The third share-URL variant goes to MiguRingUtils.extraShare together with the
				// tone name and singer.
				String shareUrl = MiguRingUtils.getShareUrlAddress(model.getToneType(), model.getCrbtId(), model.getAlertToneId(),
						model.getNetworkToneId(), model.getSongDIYIdWithPrefix(), 3, false, false, null);
				MiguRingUtils.extraShare(mContext, model.getToneName(), model.getSingerName(), shareUrl);
			} 
			break;
		case 770: // 新浪微博
			onSinaWeiboViewClick();
			break;
		case 771: // 微信好友
			beginThreadToSendToWxText(0);
			break;
		case 772: // 微信朋友圈
			beginThreadToSendToWxText(1);
			break;
		}
	}

	@Override
	public void crbtMonthlyOnClick() {
		// Opens the introduce screen with type 3 in its non-VIP form.
		Bundle data = new Bundle();
		data.putInt("BUNDLE_KEY_introduce_type", 3);
		data.putBoolean("BUNDLE_KEY_introduce_for_vip", false);
		ActivityManager.gotoActivity(this, ActivityManager.ACTIVITY_SCENE_CRBT_INTRODUCE_ACTICITY, data, 0, null);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// When the activity resumes with the ringback dialog still showing, that dialog's
		// monthly-plan information is refreshed.
		if (crbtDialog != null && crbtDialog.isShow()) {
			// 更新包月信息
			crbtDialog.updateCrbtMonthly();
		}
	}
	
	private void updateListPlayState() {
		// Walks only the attached children, from index 0 to the last minus the first visible
		// position; for example, positions 4 to 9 give children 0 to 5. Rows whose tag is a
		// RingToneItemHolder and that are not ring boxes get their play controls updated by
		// MiguRingUtils.handleListen.
		int first = musicListView.getFirstVisiblePosition();
		int end = musicListView.getLastVisiblePosition();
		for (int i = 0; i <= end - first; i++) {
			View childView = musicListView.getChildAt(i);
			if (childView != null) {
				Object tag = childView.getTag();
				if (tag != null) {
					if (tag instanceof RingToneItemHolder) {
						RingToneItemHolder holder = (RingToneItemHolder) tag;
						if (!"RINGBOX".equals(holder.getToneType())) {
							MiguRingUtils.handleListen(mContext, holder, holder.getListenUrl(),
									holder.getFullListenUrl(),null,holder.isDiyTone());
						}
					}
				}
			}
		}
	}
	
	//切换快速登录
	@Override
	public void switchFastLogin() {
	    MiguRingUtils.startUserLogin(null);
	}
	
	//点击接收验证码
	@Override
	public void clickReceiveVerificationCode(String mPhone) {
		// The number is kept for getVeryCode. An empty or malformed number gets a tip and no
		// dialog. The confirm dialog is created once with the first number, and showDialog passes
		// the current number each time.
		phoneNumber = mPhone;
		if(MiguRingUtils.isEmpty(phoneNumber)){
			Toast.makeText(mContext, R.string.login_verify_phone_number_not_null, Toast.LENGTH_SHORT).show();
		}else if(!RegularExpression.isMobile(phoneNumber)){
			Toast.makeText(mContext, R.string.login_verify_phone_number_format_fail, Toast.LENGTH_SHORT).show();
		}else{
			if(sendVerDialog == null){
				sendVerDialog = new ConfirmSendVerDialog(mContext, phoneNumber);
				sendVerDialog.setConfirmSendVerDialogOnClickListener(new ConfirmSendVerDialogOnClickListener() {
					@Override
					public void buttonConfirmSendVerClick() {
						// 发送验证码
						getVeryCode();
						// Confirming sends the code request, closes this dialog and calls the
						// login dialog's showLastTime when one exists.
						sendVerDialog.dismissDialog();
						if (loginDialog != null) {
							loginDialog.showLastTime();
						}
					}

					@Override
					public void buttonCancelSendVerClick() {
						sendVerDialog.dismissDialog();
					}
				});
			}
			sendVerDialog.showDialog(phoneNumber);
		}
	}
	
	//开始登录
	@Override
	public void fastLogin(String phone, String verycode) {
		// Both fields must be non-empty. An earlier login task is cancelled before the new one
		// runs with the phone, the code and the SMS login label.
		if(MiguRingUtils.isEmpty(phone)){
			Toast.makeText(mContext, R.string.login_verify_phone_number_not_null, Toast.LENGTH_SHORT).show();
		}else if(MiguRingUtils.isEmpty(verycode)){
			Toast.makeText(mContext, R.string.login_verify_verycode_not_null, Toast.LENGTH_SHORT).show();
		}else{
			showProgressDialog(mContext, "", getResources().getString(R.string.tip_logining), true);
			if (loginAsyncTask != null) {
				loginAsyncTask.cancel(true);
				loginAsyncTask = null;
			}
			loginAsyncTask = new UserLoginAsyncTask(this,mHandler);
			loginAsyncTask.setParams(phone,null,"短信登录",verycode);
			loginAsyncTask.execute();
		}
	}
	
	// 验证码
	private void getVeryCode() {
		// Uses the number stored by clickReceiveVerificationCode, and cancels any previous request
		// first.
		if (veryCodeTask != null) {
			veryCodeTask.cancel(true);
			veryCodeTask = null;
		}
		veryCodeTask = new UserGetVerifyCodeAsyncTask(this, mHandler);
		veryCodeTask.execute(phoneNumber, "verifyCodeLogin");
	}
	
	@SuppressWarnings("unused")
	private void handleLogin(Bundle bundle) {
		// Success is a single status value. It closes the login and code dialogs, clears the
		// user-failure flag and sets RESULT_OK for the caller. Any other status shows the server's
		// text, or a generic tip when that text is empty.
		dismissProgressDialog();
		String status = bundle.getString("status");
		String desc = bundle.getString("desc");
		if (status != null && status.equals("1920000")) {
			// 登录成功之后，取消未登录的标志（保险起见）
			if(loginDialog !=null){
				loginDialog.dismissDialog();
			}
			UserProfile.getInstance().setUserFailure(false);
			this.setResult(RESULT_OK);
			Toast.makeText(this, desc, Toast.LENGTH_LONG).show();
			sendVerDialog.dismissDialog();
		} else {
			if (!MiguRingUtils.isEmpty(desc)) {
				Toast.makeText(this, desc, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, R.string.login_fail_trylater, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
