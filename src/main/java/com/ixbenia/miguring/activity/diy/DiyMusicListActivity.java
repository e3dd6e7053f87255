/*
 * Shows one chart of DIY tones as a paged, pull-to-refresh list, with per-row playback, ordering,
 * alert-tone download, gifting, voting and sharing. onCreate reads the chart settings from the
 * intent extras and initView wires the adapter and listeners. startThreadToLoadData then launches
 * a ShowChartDetailAsyncTask whose result arrives in handleMessage as message 20;
 * doChartDetailMessageBundle appends it to mDataList and may cache it in the database. Row clicks
 * expand a row and schedule a delayed message 4 that starts playback; row buttons come back
 * through viewOnClick. Tone details are fetched on demand, cached in two maps keyed by login
 * state, and returned as message 22. Several static fields carry state across instances: chart
 * names, the last clicked row tags and doFullSongClick.
 */
package com.ixbenia.miguring.activity.diy;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zendarel.sdk.api.MiguSdk;
import com.zendarel.sdk.api.PayInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.belratix.mandroid.Track;
import com.ixbenia.miguring.Constants;
import com.ixbenia.miguring.R;
import com.ixbenia.miguring.activity.BasicActivity;
import com.ixbenia.miguring.activity.MyRingMainActivity;
import com.ixbenia.miguring.activity.ShakeActivity;
import com.ixbenia.miguring.activity.ShareSinaActivity;
import com.ixbenia.miguring.adapter.DiyMusicListAdapter;
import com.ixbenia.miguring.asyncTask.OrderToneAsyncTask;
import com.ixbenia.miguring.asyncTask.SaveDataToDbRunnable;
import com.ixbenia.miguring.asyncTask.SendMsgToWXAsyncTask;
import com.ixbenia.miguring.asyncTask.ShowChartDetailAsyncTask;
import com.ixbenia.miguring.asyncTask.ShowToneDetailAsyncTask;
import com.ixbenia.miguring.asyncTask.TongVotingAsyncTask;
import com.ixbenia.miguring.asyncTask.UserGetVerifyCodeAsyncTask;
import com.ixbenia.miguring.asyncTask.UserLoginAsyncTask;
import com.ixbenia.miguring.bitmap.util.ImageLoaderTools;
import com.ixbenia.miguring.broadcastReceiver.TokenLoginReceiver;
import com.ixbenia.miguring.db.ChartMainDBAdapter;
import com.ixbenia.miguring.layoutholder.DiyMusicListItemHolder;
import com.ixbenia.miguring.layoutholder.MediaItemOperateListener;
import com.ixbenia.miguring.model.ColorRingModel;
import com.ixbenia.miguring.model.ContactModel;
import com.ixbenia.miguring.model.DivChartDetail;
import com.ixbenia.miguring.model.UserModel;
import com.ixbenia.miguring.model.UserProfile;
import com.ixbenia.miguring.token.TokenService;
import com.ixbenia.miguring.util.ActivityManager;
import com.ixbenia.miguring.util.AspLog;
import com.ixbenia.miguring.util.MediaPlayerShake;
import com.ixbenia.miguring.util.MiguRingUtils;
import com.ixbenia.miguring.util.RegularExpression;
import com.ixbenia.miguring.util.ShakeListenerUtils;
import com.ixbenia.miguring.util.ToneSettingTools;
import com.ixbenia.miguring.util.UTF8toURL;
import com.ixbenia.miguring.widget.Animotion;
import com.ixbenia.miguring.widget.ConfirmSendVerDialog;
import com.ixbenia.miguring.widget.ConfirmSendVerDialogOnClickListener;
import com.ixbenia.miguring.widget.DiyZonePopupWindow;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The activity is itself the listener for list clicks, scrolling, pull refresh, row buttons, the
 * detail dialogs, token login, the share picker, the dialogs, fast login and the shake animation.
 * All async results come back through the base class handler into handleMessage.
 */
public class DiyMusicListActivity extends BasicActivity implements
		AdapterView.OnItemClickListener, AbsListView.OnScrollListener,
		PullToRefreshListView.OnRefreshListener, MediaItemOperateListener,
		ListViewDialogOnClickListener,
		TokenLoginReceiver.TokenLoginListener,
		SharePickDialog.SharePickClickListener, MiguDialog.ButtonOnClickListener,
		FastLoginDialogOnClickListener, Animotion {
    public static String TAG = "DiyMusicListActivity";
    /**
     * Despite its initial value, onCreate and onResume both overwrite this public static with
     * mChartContentType, so other code reading it sees the content type of the most recently
     * created or resumed instance.
     */
    public static String CHARTNAME = "ChartName";
	private Context mContext;

	private Button titbutton;

	/**
	 * doToneDetailBundle reads this to decide what to do with a freshly loaded detail: 0 opens the
	 * tone dialog and 2 goes to the give screen. It is then reset to -1, so a late result cannot
	 * act twice.
	 */
	private int mLoginBtnType;// -1:无意义; 0:点击“彩铃”图标; 1:点击铃声提示音图标; 2:点击赠送图标

	public static final String RINGKING = "ringking";
	public static final String DIYTYPE = "TopicMusic";

	public static final String ENTRY = " entry";
	public static final String PLAYGAMETONG = " gametong";

	/**
	 * These three statics hold the view tags of recently clicked rows, newest first: botag, then
	 * boTager, then boTTager. onItemClick shifts all three along before storing the new tag, while
	 * viewOnClick shifts only one step. updateListItemPlayState uses them to reset rows that are
	 * no longer playing. Because they are static, the values outlive one activity instance.
	 */
	private static Object boTTager;
	private static Object boTager;
	private static Object botag;

	private String mChartName;
	private String mContentType;

	/**
	 * The same value is passed into every ShowChartDetailAsyncTask. It is also checked again
	 * before SaveDataToDbRunnable is started, so turning it off both skips the cache read path and
	 * stops writes.
	 */
	private boolean needUseDataCache = true;// 此属性决定向服务器请求数据时,是否需要将数据存入数据库

    public static final String TAG_TOPIC_MUSIC_LIST_ACTIVITY = "DiyMusicListActivity";
	/**
	 * This is an adapter index, so the list header count has already been subtracted, and -1 means
	 * no row is open. Detail loading, ordering and all share callbacks read the row at this index,
	 * not the row whose button was pressed.
	 */
	private int mExpandPosition = -1;

	private PullToRefreshListView mListView;
	private LoadingStatuView mStatuView;

	private DiyMusicListAdapter mAdapter;
	/**
	 * This list is handed to the adapter and only ever appended to or cleared here. Its size is
	 * the start index of the next page request.
	 */
	private ArrayList<ColorRingModel> mDataList;

	private ShowChartDetailAsyncTask mChartDetailTask;
	private ShowToneDetailAsyncTask mToneDetailTask;
	private OrderToneAsyncTask mOrderToneTask;
	private SendMsgToWXAsyncTask mSendWxMsgTask;

	// 保存的是彩铃的详情
	private Map<String, ColorRingModel> mDetailMap_login;

	// 保存的是彩铃的详情
	private Map<String, ColorRingModel> mDetailMap_unlogin;

	/**
	 * This is set from the user's validId whenever a detail lands in mDetailMap_login.
	 * getCacheColorRingModel clears that map when the current validId no longer matches.
	 */
	private String mLoginValidId;// 存放登录时对应的validId的值（防止用户切换账号后,还是使用上一个用户的彩铃详情）

	/**
	 * doExceptionNet, doExceptionIO and onCancel read this to know which task the visible progress
	 * dialog belongs to. Every handler that closes the dialog sets it back to -1.
	 */
	private int mPsbDialogType;// 1:初始化Token登录; 2:初始化彩铃详情对话框; 3:彩铃订购

	
	private MiguDialog mDialogVipTip;
	// 彩铃和铃声tip对话框
	private ListViewCrbtDialog mDialogCrbt;
	private ListViewAlertToneDialog mDialogAlert;

    private ConfirmSendVerDialog sendVerDialog;
    private String phoneNumber;
	TongVotingAsyncTask tongVoteAsynTask;
	/**
	 * This is the row index remembered by doTongVoteClick. RefreshListView increments the vote
	 * count of that row once the vote response (message 89) reports success.
	 */
	private int listPosition;

	private UserGetVerifyCodeAsyncTask veryCodeTask;// 获取验证码的异步线程
	private UserLoginAsyncTask loginAsyncTask;

	private SharePickDialog mDialogSharePick;
	private DiyZonePopupWindow mPopWindow;

	/**
	 * This holds the size of the first page that came from the network. A later network page
	 * shorter than it marks the end. For example, with a first page of 20, a later page of 12 sets
	 * isEnd and footer state 4.
	 */
	private int refrenceCount;
	/**
	 * When isEnd is true, startThreadToLoadData(…, 1) returns at once and onScroll stops
	 * prefetching. It is cleared only by a successful pull refresh.
	 */
	private boolean isEnd;
	/**
	 * isRefresh is true while a pull-to-refresh reload (load type 2) is in flight. It makes the
	 * result handler clear the old rows and makes the failure handlers keep the list and only
	 * close the refresh header.
	 */
	private boolean isRefresh;
	private boolean isOrderCrbting;

	/**
	 * Both fields start as empty strings, and doUpdateChartInfo turns null into "" before
	 * comparing. So the header is rebuilt only when a response brings a value different from the
	 * last one shown.
	 */
	private String mChartDesc = "";
	private String mChartImgUrl = "";

	/**
	 * This defaults to -1 when the extra is missing and is sent with every chart request.
	 * updateData replaces it and triggers a refresh when a different version is announced.
	 */
	private int mDetailVersion;

	/**
	 * onPlayStop calls updateListItemState only when isSegmentItem is true and isCurrentSelected
	 * is false. Both are set through the public setters, and updateListItemState clears them
	 * again.
	 */
	private boolean isSegmentItem = false;
	private boolean isCurrentSelected = true;
	private boolean mInitData = false;

	/**
	 * This guards the one-time copy of the current validId into mLastValidId on the first load.
	 * refreshListitem refuses to run until that copy has happened.
	 */
	private boolean hadInitValidId = false;

	/** 用来记录Detail请求时是否为明星活动 **/
	private boolean isTopicActivityType = false;
	private String mChartContentType;
	/**
	 * onItemClick sets this to 0 when a row goes from item state 1 to 2, and to 1 when it goes
	 * from 2 to 1. A value of 1 keeps a re-clicked row expanded instead of collapsing it. If the
	 * clicked view has no holder tag, the previous value is kept.
	 */
	private int OPERATION;
	private String aliasName;
	public static String chart;
	Bundle bundle;
	/**
	 * This price arrives as text from the tone dialog through orderCrbtClick. orderSDK copies it
	 * unchanged into PayInfo.setItemPrice.
	 */
	private String currPrice = "0";
 
	/**
	 * The title share button sets this to true, while row share clicks and onResume set it back to
	 * false. When true, the share callbacks build chart-level links instead of links for the
	 * expanded row.
	 */
	private boolean isShareActivity = false;// 区分share按钮

	/** 用来记录是否是从发现的明星活动的列表点进来的 **/
	private boolean isActivityShare = false;
	private SensorManager mSensorManager;
	MediaPlayerShake mps;
	private ShakeListenerUtils shakeUtils;
	private MediaPlayer mediaPlayer;
	/**
	 * isTopListItem comes from the extras. When it is true, onCreate skips the initial load unless
	 * needLoadData was also passed.
	 */
	public static boolean isTopListItem = false;
	/**
	 * onPause clears this and onResume restores it from chart. While the activity is in the
	 * foreground it therefore holds this instance's chart name.
	 */
	public static String MCHARTNAME;

	/**
	 * The shake listener built in onResume receives this activity as its Animotion callback. This
	 * method replaces the activity with ShakeActivity, passing media=1, using the shake
	 * transition. Calling finish means back navigation does not return to this list.
	 */
	@Override
	public void playAnimotion() {
		Intent intent = new Intent(this, ShakeActivity.class);
		intent.putExtra("media", 0x1);
		startActivity(intent);
		overridePendingTransition(R.anim.shake_hui, R.anim.shake_rotate);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the list is hosted inside a parent activity, dialogs and toasts use the parent as
		// their context. Otherwise they fall back to this activity.
		mContext = getParent();
		if (mContext == null) {
			mContext = this;
		}
		if (mContext == null) {
			mContext = getApplicationContext();
		}
		tag = TAG_TOPIC_MUSIC_LIST_ACTIVITY;
		aliasName = null;
		// 初始化变量
		bundle = getIntent().getExtras();
		// Every chart setting comes from the extras, so the fields keep their declared defaults
		// when the intent carries none.
		if (bundle != null) {
			mChartName = bundle.getString("chartName");
			aliasName = bundle.getString("aliasName");
			isActivityShare = bundle.getBoolean("isactivityshare");
			mChartContentType = bundle.getString("type");
			// Only the "diyActivity" type counts as a topic activity here. That flag picks the
			// activity-style branches in the share callbacks.
			if ("diyActivity".equals(mChartContentType)) {
				isTopicActivityType = true;
			} else {
				isTopicActivityType = false;
			}
			mDetailVersion = bundle.getInt("chartDetailVersion", -1);
			firstMenuName = bundle.getString("firstMenuName");
			isTopListItem = bundle.getBoolean("isTopListItem", false);
			needUseDataCache = bundle.getBoolean("needUseDataCache", true);
			// needLoadData forces an initial load even for top-list items; see the condition just
			// before startDataThread below.
			mInitData = bundle.getBoolean("needLoadData", false);
			mContentType = bundle.getString("chartContentType");
			// An empty content type becomes "OTHER". initView uses that value to turn off the
			// give-crbt option in the adapter.
			if (MiguRingUtils.isEmpty(mContentType)) {
				mContentType = "OTHER";
			}
		}
		// The chart name is mirrored into two statics and into the base class secondMenuName.
		// secondMenuName is also used as the statistics menu name and is compared against the
		// shake string in several places.
		MCHARTNAME = mChartName;
		chart = mChartName;
		secondMenuName = mChartName;
		setContentView(R.layout.diy_musiclist_layout);
		// For "diyActivity" charts, the topic_play panel is shown and the title option button
		// becomes a share icon. onClick matches that button as titbutton and opens the chart share
		// dialog.
		if (mChartContentType.equals("diyActivity")) {
			LinearLayout dd = (LinearLayout) findViewById(R.id.topic_play);
			dd.setVisibility(View.VISIBLE);
			setActivityTitleType(2);
			getBtnTitleOptionMenu().setBackgroundResource(R.drawable.shared);
		} else {
			setActivityTitleType(1);
		}
		CHARTNAME = mChartContentType;
		// The title shows the alias when one was passed, and the chart name otherwise.
		setTitleName(MiguRingUtils.isEmpty(aliasName) ? mChartName : aliasName);
		setShowBackButton(true);
		initView();
		toPlay();
		// When the initial load is skipped here, nothing loads until startDataThread is called on
		// this instance.
		if (!isTopListItem || mInitData) {
			startDataThread();
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		// The shake listener is unregistered under the same secondMenuName test that onResume uses
		// to build the sensor objects.
		MCHARTNAME = "";
		if (secondMenuName.equals(getApplication().getResources().getString(
				R.string.mobstat_appshake))) {
			mSensorManager.unregisterListener(shakeUtils);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Playback may have started, stopped or failed while the window was unfocused, so every
		// visible row icon is synced again.
		updateListPlayState();
		updateListItemPlayState();
	}

	@Override
	public void onBackBtnClick(View v) {
		finish();
	}

	/**
	 * initView adds a topic header only for the three topic-like content types, and keeps it
	 * hidden until updateHeaderLayout has a description or image. The status view is added as the
	 * list footer. Its state drives paging and retry.
	 */
	private void initView() {
		mListView = (PullToRefreshListView) findViewById(R.id.lvMusicList);
		mStatuView = new LoadingStatuView(mContext);
		// The footer starts in state 1, the same state startThreadToLoadData sets while a page is
		// loading.
		mStatuView.setViewState(1);
		if ("diyActivity".equals(mChartContentType)
				|| "topic".equals(mChartContentType)
				|| "topicActivity".equals(mChartContentType)) {
			final View layoutTopicHeader = LayoutInflater.from(mContext)
					.inflate(R.layout.topic_header_view_layout, null);

			mHeaderView = layoutTopicHeader
					.findViewById(R.id.layoutTopicContentll);
			ivTopic = (ImageView) layoutTopicHeader
					.findViewById(R.id.ivTopicImage);
			tvTopicDesc = (TextView) layoutTopicHeader
					.findViewById(R.id.tvTopicChartDesc);
			btnTuwen = (TextView) layoutTopicHeader
					.findViewById(R.id.tvdomnChartDesc);

			mListView.addHeaderView(layoutTopicHeader);
			mHeaderView.setVisibility(View.GONE);
		}
		mListView.addFooterView(mStatuView);

		// 初始化适配器
		mDataList = new ArrayList<ColorRingModel>();
		// Only the "OTHER" content type, which is also the fallback for an empty extra, hides the
		// give-crbt option.
		boolean isSupporCmpGiveCrbt = true;
		if ("OTHER".equals(mContentType)) {
			isSupporCmpGiveCrbt = false;
		}
		mAdapter = new DiyMusicListAdapter(mContext, mDataList, false, isSupporCmpGiveCrbt);
		// No row is expanded at first, because mExpandPosition starts at -1.
		mAdapter.setOpenedPosition(mExpandPosition);
		mAdapter.setRingListItemOperateClickListener(this);
		mAdapter.setChartContentType(mContentType);

		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		mListView.setOnScrollListener(this);
		mListView.setonRefreshListener(this);
	}

	/**
	 * titbutton must be looked up here because onClick compares clicked views against it.
	 */
	private void toPlay() {
		titbutton = (Button) findViewById(R.id.btnActivityTitleOption);

		LinearLayout topicActivityLinearLayout = (LinearLayout) findViewById(R.id.topic_play);
		if (mChartContentType.equals("diyActivity")) {
			topicActivityLinearLayout.setVisibility(View.VISIBLE);

		}
	}

	/**
	 * handelLogin returns true when a user is logged in. Otherwise it starts the login flow and
	 * returns false. The context argument is not used.
	 */
	public static boolean handelLogin(Context context) {
		boolean isLogin = true;
		if (UserProfile.getInstance().isLogin()) {
			isLogin = true;
		} else {
			MiguRingUtils.startUserLogin(null);
			isLogin = false;
		}
		return isLogin;
	}

	/**
	 * 发起线程请求数据
	 */
	private void startThreadToLoadData(String chartName, int loadType) {
		// On the first load, the current validId is recorded into the static mLastValidId, with ""
		// when logged out. isNeedRefresh can later compare against it to detect an account switch.
		if (!hadInitValidId) {
			String currValidId = null;
			if (UserProfile.getInstance().isLogin()) {
				currValidId = UserProfile.getInstance().getUserModel()
						.getValidId();
			}
			if (currValidId == null) {
				currValidId = "";
			}

			mLastValidId = currValidId;
			hadInitValidId = true;
		}

		// Load type 1 appends the next page starting at mDataList.size(). Load type 2, used by
		// refresh, re-requests from index 0.
		if (loadType == 1) {
			int startIndex = 0;
			int statuViewState = mStatuView.getViewState();
			// After the first load, a new page may only start from footer states 0, 3, 5 or 6.
			// This blocks a second request while state 1 (loading) is set, and after state 4 or 8
			// is reached.
			if (hasStartDataThread
					&& statuViewState != 0
					&& statuViewState != 5
					&& statuViewState != 6
					&& statuViewState != 3) {
				return;
			}

			if (isEnd) {
				return;
			}

			// The start index is the number of rows already held. For example, with 40 rows
			// loaded, the next request asks for items from index 40.
			startIndex = mDataList.size();
			mStatuView.setViewState(1);

			// A still-running page task is stopped first, so two responses cannot both append
			// rows.
			if (mChartDetailTask != null
					&& mChartDetailTask.getStatus() == AsyncTask.Status.RUNNING) {
				mChartDetailTask.stopTask();
				mChartDetailTask.cancel(true);
				mChartDetailTask = null;
			}
			// The task constructor is picked by alias. An empty alias or an unrecognised one uses
			// the cache flag. The charts-tab alias passes false plus "0", and the shake alias
			// passes false plus "".
			if (MiguRingUtils.isEmpty(aliasName)) {
				mChartDetailTask = new ShowChartDetailAsyncTask(mContext,
						mHandler, mChartName, needUseDataCache);
			} else if (aliasName.equals(this.getResources().getString(
					R.string.tab_name_charts))) {
				mChartDetailTask = new ShowChartDetailAsyncTask(mContext,
						mHandler, mChartName, false, "0");
			} else if (aliasName.equals(getResources().getString(
					R.string.mobstat_appshake))) {
				mChartDetailTask = new ShowChartDetailAsyncTask(mContext,
						mHandler, mChartName, false, "");
			} else {
				mChartDetailTask = new ShowChartDetailAsyncTask(mContext,
						mHandler, mChartName, needUseDataCache);
			}
			mChartDetailTask.setChartContentType(mContentType);
			// The task receives start index, version and load type, and posts its result to
			// mHandler as message 20.
			mChartDetailTask.execute(startIndex, mDetailVersion, loadType);

		} else if (loadType == 2) {
			if (aliasName != null
					&& aliasName.equals(getResources().getString(
							R.string.tab_name_charts))) {
				mChartDetailTask = new ShowChartDetailAsyncTask(mContext,
						mHandler, mChartName, needUseDataCache, "0");
			} else if (aliasName != null
					&& aliasName.equals(getResources().getString(
							R.string.mobstat_appshake))) {
				mChartDetailTask = new ShowChartDetailAsyncTask(mContext,
						mHandler, mChartName, false, "");
			} else {
				mChartDetailTask = new ShowChartDetailAsyncTask(mContext,
						mHandler, chartName, needUseDataCache);
			}
			mChartDetailTask.setChartContentType(mContentType);
			mChartDetailTask.execute(0, mDetailVersion, loadType);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		// The footer only retries from states 3, 5 and 6, which are set by the failure paths in
		// doChartDetailMessageBundle, doExceptionNet and doExceptionIO.
		if (v == mStatuView) {
			int statuViewState = mStatuView.getViewState();
			if (statuViewState == 3
					|| statuViewState == 5
					|| statuViewState == 6) {
				startThreadToLoadData(mChartName, 1);
			}
		}

		// The title button shares the whole chart. isShareActivity set to true makes the share
		// callbacks build chart-level links even if a row is expanded.
		if (v == titbutton) {
			isShareActivity = true;
			if (mDialogSharePick == null) {
				mDialogSharePick = new SharePickDialog(mContext);
				mDialogSharePick.setListener(this);
			}
			// The alias is read again from the stored extras bundle. A missing alias falls back to
			// the chart name as the dialog title.
			String aliasName = bundle.getString("aliasName");
			String name = MiguRingUtils.isEmpty(aliasName) ? mChartName
					: aliasName;
			mDialogSharePick.showShareDialog(name, null);
			MiguRingUtils.writeActionLog(mContext, R.string.mobstat_share,
					R.string.mobstat_topic_detail);
		}
	}

	@Override
	protected void handleMessage(android.os.Message msg) {
		super.handleMessage(msg);

		Bundle bundle = msg.getData();
		// Async tasks and the player report here by message code. Codes 20 and 22 are chart and
		// tone details. Codes 44 to 46 are buffer states 0 to 2. 68 is the send-to-WX result, 13
		// is login, 26 is ordering, 89 is voting, and 4 is the delayed autoplay scheduled by
		// onItemClick.
		switch (msg.what) {
		case 20:
			doChartDetailMessageBundle(bundle);
			break;
		case 22:
			doToneDetailBundle(msg.getData());
			break;
		case 44:
			Constants.bufferState = 0;
			updateListPlayState();
			updateListItemPlayState();
			break;
		case 45:
			Constants.bufferState = 1;
			updateListPlayState();
			updateListItemPlayState();

			break;
		case 46:
			Constants.bufferState = 2;
			updateListPlayState();
			updateListItemPlayState();
			Toast.makeText(mContext, R.string.tip_music_buffer_fail,
					Toast.LENGTH_SHORT).show();
			break;
		case 68:
			if (bundle != null) {
				// sendToWxResult values 1, 2 and 3 each get their own toast. Any other value shows
				// nothing.
				int sendToWxResult = bundle.getInt("sendToWxResult");
				if (sendToWxResult == 1) {
					Toast.makeText(mContext, R.string.share_fail,
							Toast.LENGTH_SHORT).show();
				} else if (sendToWxResult == 2) {
					Toast.makeText(mContext,
							R.string.share_weixin_version_false,
							Toast.LENGTH_SHORT).show();
				} else if (sendToWxResult == 3) {
					Toast.makeText(mContext,
							R.string.share_weixin_not_installed,
							Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case 13:
			handleLogin(msg.getData());
			break;
		case 26:
			doOrderCrbtResult(msg.getData());
			break;
		case 89:

			doTongVoteResponse(bundle);

			break;

		case 4: {
			// Playback starts only if the row that scheduled this message is still the expanded
			// one. For example, if row 3 was expanded and the user opened row 5 within the delay,
			// arg1 is 3 and does not match, so nothing plays. The final argument true suppresses
			// toasts for this automatic start.
			int tagPlayGame = msg.arg1;
			if (mExpandPosition != -1
					&& tagPlayGame == mExpandPosition) {
				doPlayIconClick(null, mExpandPosition, false, true);
			}
			break;
		}
		default:
			break;
		}
	}

	private void doOrderCrbtResult(Bundle bundle) {
		// The progress dialog and the tone dialog are closed before the status is read, so every
		// outcome leaves them dismissed.
		dismissProgressDialog();
		mPsbDialogType = -1;

		if (mDialogCrbt != null) {
			mDialogCrbt.dismissDialog();
		}

		if (bundle != null) {
			String status = bundle.getString("status");
			String desc = bundle.getString("desc");
			String transiD = bundle.getString("transId");
			String itemExt = bundle.getString("itemExt");
			// Status "3000014" continues into SDK payment using the returned transId and itemExt.
			// "3100034" shows the description and sends the TONE_LIBRARY_FULL broadcast. Anything
			// else only shows the description.
			if ("3000014".equals(status)) {
				orderSDK(transiD, itemExt);

			} else if ("3100034".equals(status)) {
				Toast.makeText(mContext, desc, Toast.LENGTH_SHORT).show();
				sendBroadcast(new Intent("android.intent.action.MAIN_TAB.TONE_LIBRARY_FULL"));
			} else {
				Toast.makeText(mContext, desc, Toast.LENGTH_SHORT).show();
			}
		}
	}

	// miguplayer 购买
	private void orderSDK(String transiD, String itemExt) {
		// orderSDK relies on currModel, set by doCrbtClick, and does nothing when it is null. The
		// charge id, id type, item id and method come from the logged-in user's model, and the
		// price from currPrice. The payment result arrives in payCallback.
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
			MiguSdk.pay(this, "1", payInfo, "", payCallback);
		}
	}

	/**
	 * 处理彩铃详情信息
	 * 
	 * @param bundle
	 */
	private void doChartDetailMessageBundle(Bundle bundle) {
		if (bundle != null) {
			String status = bundle.getString("status");
			boolean isFromDb = bundle.getBoolean("isFromDb", false);
			// Only status "2000001" is treated as success. Any other status goes to the failure
			// branch further down.
			if ("2000001".equals(status)) {
				String chartDesc = bundle.getString("chartDesc");
				String chartImageUrl = bundle.getString("imgUrl");

				List<ColorRingModel> dataList = bundle
						.getParcelableArrayList("resultList");

				// On a refresh, the old rows are dropped only when the new page is non-empty, so
				// an empty refresh keeps what the user already sees. Paging counters restart
				// because the list starts over from index 0.
				if (isRefresh) {
					if (dataList != null && !dataList.isEmpty()) {
						// 当下拉刷新获取数据成功后,才将原有数据清除
						mDataList.clear();

						refrenceCount = 0;
						isEnd = false;

					}

					mListView.onRefreshComplete();
					mListView.setSelection(0);
				}

				// 从数据库获取数据成功的时候，此时mDataList中的数据为空
				if (mDataList == null || mDataList.isEmpty()) {
					doUpdateChartInfo(chartDesc, chartImageUrl);
				}

				if (dataList != null && dataList.size() > 0) {
					mDataList.addAll(dataList);

					mAdapter.setRingList(mDataList);
					mAdapter.notifyDataSetChanged();
				}

				// The footer returns to state 0 before the end check, which may then raise it to
				// 4.
				mStatuView.setViewState(0);

				// A page read from the database carries its own isEnd flag. A network page derives
				// the end from its size compared with refrenceCount.
				if (isFromDb) {
					isEnd = bundle.getBoolean("isEnd", false);
					if (isEnd) {
						mStatuView.setViewState(4);
					}
				} else {
					// The first network page fixes refrenceCount. An empty first page leaves it at
					// 0, so the next page is again treated as a first page. A null page always
					// ends paging.
					if (refrenceCount == 0 && dataList != null) {
						refrenceCount = dataList.size();
					} else if (dataList == null
							|| dataList.size() < refrenceCount) {
						mStatuView.setViewState(4);
						isEnd = true;
					}

					// 1. 非默认加载的数据(isFromDb = true)都不需要存储进数据库
					// 2. ChartContentType为 "DIY" 或 "DIYTIME"的不需要存储进数据库
					if (!"DIYTIME".equals(mContentType)
							&& !"DIY".equals(mContentType)
							&& needUseDataCache && !isFromDb) {
						// 根据isRefresh、dataList判断此次加载的数据是否是下拉刷新时并且加载数据成功的
						// dataList为空的时候，既不是刷新按钮事件，也不是滑动事件，不需要删除数据库
						boolean needDeleteData = false;
						if (isRefresh && dataList != null
								&& !dataList.isEmpty()) {
							isRefresh = false;
							needDeleteData = true;
						}
						SaveDataToDbRunnable run = new SaveDataToDbRunnable(
								mContext, mChartName, mDetailVersion,
								needDeleteData, isEnd, dataList);
						Thread thread = new Thread(run);
						thread.start();
					} else {
						isRefresh = false;
					}
				}
			} else {
				// A failed refresh keeps the existing rows, closes the header and shows a toast. A
				// failed page load sets footer state 3, which onClick and onRefresh treat as
				// retryable.
				if (isRefresh) {
					isRefresh = false;

					mListView.onRefreshComplete();
					mStatuView.setViewState(0);
					Toast.makeText(mContext, R.string.tip_load_data_fail_refresh,
							Toast.LENGTH_SHORT).show();
				} else {
					mStatuView.setViewState(3);
				}
			}

		}
	}

	/**
	 * 更新活动内容称呼简介及图片
	 * 
	 * @param chartDesc
	 * @param chartImgUrl
	 */
	private void doUpdateChartInfo(String chartDesc, String chartImgUrl) {
		// Only topic-like charts have a header. A changed description or image URL is stored
		// through ChartMainDBAdapter under mChartName before the header is redrawn. The two flags
		// tell updateHeaderLayout which part actually changed.
		if ("topic".equals(mChartContentType)
				|| "topicActivity".equals(mChartContentType)
				|| "diyActivity".equals(mChartContentType)) {

			boolean needUpdateDesc = false;
			boolean needUpdateImgUrl = false;

			chartDesc = (chartDesc == null ? "" : chartDesc);
			chartImgUrl = (chartImgUrl == null ? "" : chartImgUrl);

			if (!chartDesc.equals(mChartDesc)) {
				mChartDesc = chartDesc;
				needUpdateDesc = true;
			}
			if (!chartImgUrl.equals(mChartImgUrl)) {
				mChartImgUrl = chartImgUrl;
				needUpdateImgUrl = true;
			}

			if (needUpdateDesc || needUpdateImgUrl) {
				ChartMainDBAdapter chartMainDBAdapter = new ChartMainDBAdapter(
						mContext);
				chartMainDBAdapter.open();
				if (needUpdateDesc) {
					chartMainDBAdapter.updateChartDesc(mChartName, mChartDesc);
				}
				if (needUpdateImgUrl) {
					chartMainDBAdapter.updateChartImageUrl(mChartName,
							mChartImgUrl);
				}
				updateHeaderLayout(needUpdateDesc, needUpdateImgUrl);
			}
		}
	}

	/** 更新明星活动简介及图片 **/
	private void updateHeaderLayout(boolean needUpateDesc,
			boolean needUpdateImageUrl) {
		// The header is hidden when both description and image are empty. A part that did not
		// change keeps what it already shows.
		if (MiguRingUtils.isEmpty(mChartImgUrl)
				&& MiguRingUtils.isEmpty(mChartDesc)) {
			mHeaderView.setVisibility(View.GONE);
		} else {
			mHeaderView.setVisibility(View.VISIBLE);
			// 明星简介
			if (MiguRingUtils.isEmpty(mChartDesc)) {
				tvTopicDesc.setVisibility(View.GONE);
			} else if (needUpateDesc) {
				tvTopicDesc.setVisibility(View.VISIBLE);
				btnTuwen.setVisibility(View.GONE);
				// A description of 112 characters or more starts clipped to four lines with an
				// ellipsis, and btnTuwen is shown as a toggle. For example, a 150-character
				// description gets the toggle. The toggle's own flag starts true: the first click
				// removes the ellipsis and allows multiple lines, and the second click restores
				// four clipped lines.
				if (mChartDesc.length() >= 112) {
					btnTuwen.setVisibility(View.VISIBLE);
					tvTopicDesc.setLines(4);
					tvTopicDesc.setEllipsize(TextUtils.TruncateAt.END);
					btnTuwen.setOnClickListener(new View.OnClickListener() {
						boolean flag = true;

						@Override
						public void onClick(View v) {
							if (flag) {
								flag = false;
								tvTopicDesc.setEllipsize(null);
								btnTuwen.setText("收回详情");
								tvTopicDesc.setSingleLine(flag);
							} else {
								flag = true;
								btnTuwen.setText(getResources().getString(
										R.string.zhankaixiangq));
								tvTopicDesc.setEllipsize(TextUtils.TruncateAt.END);
								tvTopicDesc.setLines(4);
							}
						}
					});
				}
				Pattern p = Pattern.compile("<a href=\"(.*?)\">");
				Matcher m = p.matcher(mChartDesc);

				if (UserProfile.getInstance().isLogin()) {
					String phone = UserProfile.getInstance().getUserModel()
							.getPhoneNumber();
					String temp = "";
					while (m.find()) {
						String http = m.group(1);// 过滤掉 <a href=" >标签
						if (http.endsWith("\\")) {
							// 去掉href.之前http://帮个结尾的斜杠，要不android webview打开链接的时候会报错，但其它设备打开不报错
							temp = http.substring(0, http.length() - 1);
						} else {
							temp = http;
						}
						if (temp.contains("?")) {
							temp += "&phoneNumber=" + phone + "\"";
						} else {
							temp += "?phoneNumber=" + phone + "\"";
						}
						if (!(temp.startsWith("http://") || temp
								.startsWith("https://"))) {
							temp = "http://" + temp;// 处理域名前没有http://
													// 的问题
						}
						mChartDesc = mChartDesc.replace(http, temp);
					}
				} else {
					String temp = "";
					while (m.find()) {
						String http = m.group(1);// 过滤掉 <a href=" />标签
						if (http.endsWith("\\")) {
							temp = http.substring(0, http.length() - 1);// 去掉href.之前http://帮个结尾的斜杠，要不android
																		// webview打开链接的时候会报错，但其它设备打开不报错
						} else {
							temp = http;
						}

						if (!(temp.startsWith("http://") || temp
								.startsWith("https://"))) {
							temp = "http://" + temp;// 处理域名前没有http://
													// 的问题
						}
						mChartDesc = mChartDesc.replace(http, temp);
					}
				}
				tvTopicDesc.setText(Html.fromHtml(mChartDesc
						+ "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;"));// 处理Html标签为空去掉的问题,
																										// 只能在后面加空格。。。。。。。
				tvTopicDesc.setMovementMethod(LinkMovementMethod.getInstance());
			}
			// 图片
			if (MiguRingUtils.isEmpty(mChartImgUrl)) {
				ivTopic.setVisibility(View.GONE);
			} else if (needUpdateImageUrl) {
				ivTopic.setVisibility(View.VISIBLE);
				// The image is cached in memory and on disk, cleared before loading, faded in over
				// 1000 ms, and shows detail_default_pic while it loads.
				DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
						.cacheInMemory(true).cacheOnDisk(true)
						.resetViewBeforeLoading(true)
						.displayer(new FadeInBitmapDisplayer(1000))
						.showImageOnLoading(R.drawable.detail_default_pic)
						.build();
				ImageLoaderTools.displayImage(mChartImgUrl, ivTopic,
						defaultOptions, mContext);
			}
		}
	}

	private void doToneDetailBundle(Bundle bundle) {
		// The progress dialog type is reset before the result is read, so a cancel arriving later
		// no longer targets the finished task.
		dismissProgressDialog();
		mPsbDialogType = -1;

		if (bundle != null) {
			String status = bundle.getString("status");
			String desc = bundle.getString("desc");

			// On status "3000009", the detail is tied to the row at mExpandPosition, not to the
			// position sent with the request. If that row is missing, the method returns before
			// mLoginBtnType is reset.
			if ("3000009".equals(status)) {
				mStatuView.setViewState(0);

				ColorRingModel crbt = bundle.getParcelable("result");
				if (crbt != null) {
					ColorRingModel model = mAdapter.getItem(mExpandPosition);
					if (model == null) {
						return;
					}

					// The cache key is built from the row's crbt, alert-tone and network-tone ids.
					// getCacheColorRingModel builds the same key, so later clicks on the row reuse
					// this detail. The row's tone type is copied onto the detail because the
					// dialog and the download path branch on it.
					String key = MiguRingUtils.getDetailMapKeyForModel(
							model.getCrbtId(), model.getAlertToneId(),
							model.getNetworkToneId());

					// 将DIY的信息保存起来,便每次要显示详情的时候,直接读取出来
					crbt.setToneType(model.getToneType());

					// 保存数据
					if (UserProfile.getInstance().isLogin()) {
						mLoginValidId = UserProfile.getInstance()
								.getUserModel().getValidId();
						if (mDetailMap_login == null) {
							mDetailMap_login = new HashMap<String, ColorRingModel>();
						}
						mDetailMap_login.put(key, crbt);
					} else {
						if (mDetailMap_unlogin == null) {
							mDetailMap_unlogin = new HashMap<String, ColorRingModel>();
						}
						mDetailMap_unlogin.put(key, crbt);
					}

					// 显示详情
					if (mLoginBtnType == 0) {
						if (mDialogCrbt == null) {
							mDialogCrbt = new ListViewCrbtDialog(mContext);
							mDialogCrbt.setChartContentType(mContentType);
							mDialogCrbt.setListViewDialogOnClickListener(this);
						}

						mDialogCrbt.setDiy(true);
						// For DIY tones, the dialog receives the listen URL in place of the
						// alert-tone download URL. doCrbtClick applies the same rule on a cache
						// hit.
						String downloadUrl = model.getAlertToneDownloadUrl();
						if ("DIY".equals(model
								.getToneType())) {
							downloadUrl = model.getListenUrl();
						}
						mDialogCrbt.showDialog(crbt, downloadUrl);
					} else if (mLoginBtnType == 2) {
						// A tone with a crbt but no alert tone can be given only by a VIP user or
						// one with crbt opened. Otherwise the open-crbt prompt is shown.
						// doGiveClick applies the same rule on a cache hit.
						if (MiguRingUtils.isEmpty(crbt.getAlertToneId())
								&& !MiguRingUtils.isEmpty(crbt.getCrbtId())
								&& !"VIP"
										.equals(UserProfile.getInstance()
												.getUserModel()
												.getMusicVipType())
								&& !UserProfile.getInstance().getUserModel()
										.isOpenCrbt()) {
							showConfirmOpenVipDialog(false);
							return;
						}

						jumpToGiveActivity(crbt);
					}
				}
			} else {
				Toast.makeText(mContext, desc, 1).show();
			}

			mLoginBtnType = -1;
		}
	}

	private void jumpToGiveActivity(ColorRingModel crbt) {
		// The give screen receives prices, ids and names as extras. Both the crbt and alert-tone
		// checkboxes start checked.
		Bundle bundle = new Bundle();
		bundle.putInt("crbtPrice", crbt.getCrbtPrice());
		bundle.putInt("crbtVipPrice", crbt.getCrbtVipPrice());
		bundle.putInt("alertTonePrice", crbt.getAlertTonePrice());
		bundle.putInt("alertToneOriginalPrice",
				crbt.getAlertToneOriginalPrice());
		bundle.putString("crbtId", crbt.getCrbtId());
		bundle.putString("alertToneId", crbt.getAlertToneId());
		bundle.putString("alertToneCopyrightId",
				crbt.getAlertToneCopyrightId());

		bundle.putString("toneName", crbt.getToneName());
		bundle.putString("singerName", crbt.getSingerName());
		bundle.putBoolean("CRBT_IS_CHECKED", true);
		bundle.putBoolean("ALERT_TONE_IS_CHECKED", true);
		ActivityManager.gotoActivity(mContext, ActivityManager.ACTIVITY_GIVE_AWAY_SONG,
				bundle, 0, null);
	}

	// =====================================================================================
	// BaseActivity抽象函数
	// =====================================================================================
	@Override
	protected void doExceptionNet(int asytaskKey) {
		// The network-failure path mirrors the page-failure rules. A refresh keeps its rows. A
		// detail or order wait (dialog type 2 or 3) is dismissed with a toast. Otherwise the
		// footer gets state 8 on the shake chart and 5 elsewhere. The task key is not consulted.
		if (isRefresh) {
			isRefresh = false;
			mListView.onRefreshComplete();
			mStatuView.setViewState(0);

			Toast.makeText(mContext, R.string.tip_net_io_exception,
					Toast.LENGTH_SHORT).show();
		} else {
			if (mPsbDialogType == 2 || mPsbDialogType == 3) {
				dismissProgressDialog();
				mPsbDialogType = -1;

				Toast.makeText(mContext, R.string.tip_net_io_exception,
						Toast.LENGTH_SHORT).show();
			} else {
				if (secondMenuName.equals(getApplication().getResources()
						.getString(R.string.mobstat_appshake))) {
					mStatuView
							.setViewState(8);
				} else {
					mStatuView
							.setViewState(5);
				}
			}
		}
	}

	@Override
	protected void doExceptionIO(int asytaskKey) {
		// This IO-failure path is identical to doExceptionNet, except that the footer state is 6
		// instead of 5. Both 5 and 6 can be retried from the footer or by pulling.
		if (isRefresh) {
			isRefresh = false;

			mListView.onRefreshComplete();
			mStatuView.setViewState(0);

			Toast.makeText(mContext, R.string.tip_net_io_exception,
					Toast.LENGTH_SHORT).show();
		} else {
			if (mPsbDialogType == 2 || mPsbDialogType == 3) {
				dismissProgressDialog();
				mPsbDialogType = -1;

				Toast.makeText(mContext, R.string.tip_net_io_exception,
						Toast.LENGTH_SHORT).show();
			} else {
				if (secondMenuName.equals(getApplication().getResources()
						.getString(R.string.mobstat_appshake))) {
					mStatuView
							.setViewState(8);
				} else {
					mStatuView
							.setViewState(6);
				}
			}
		}
	}

	// =====================================================================================
	// 系统调用
	// =====================================================================================
	@Override
	protected void onDestroy() {
		// 将后台异步线程停止
		if (mChartDetailTask != null) {
			// The page task is stopped so it cannot post results after destruction. setResult(-1)
			// reports Activity.RESULT_OK to a caller that started this screen for a result.
			mChartDetailTask.stopTask();
			mChartDetailTask.cancel(true);
			mChartDetailTask = null;
		}

		setResult(-1);
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The player broadcast receiver is active only between onStart and onStop. The fast-login
		// dialog is closed so it does not stay attached while the activity is stopped.
		setNeedPlayerBroadcastReceiver(false);
		if (loginDialog != null) {
			loginDialog.dismissDialog();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		setNeedPlayerBroadcastReceiver(true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		isShareActivity = false;

		// Another instance may have overwritten the shared statics while this one was in the
		// background, so they are restored here. Row icons are also resynced with the player.
		CHARTNAME = mChartContentType;
		MCHARTNAME = chart;
		resetAdapter();

		if (mDialogCrbt != null && mDialogCrbt.isShow()) {
			// A tone dialog that stayed open across the pause refreshes its monthly-subscription
			// state.
			mDialogCrbt.updateCrbtMonthly();
		}
		// On the shake chart, a fresh MediaPlayer, sensor manager and shake listener are built on
		// every resume. This activity is passed as the animation callback, and onPause unregisters
		// the listener.
		if (secondMenuName.equals(getApplication().getResources().getString(
				R.string.mobstat_appshake))) {
			mediaPlayer = new MediaPlayer();
			mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
			shakeUtils = new ShakeListenerUtils(DiyMusicListActivity.this,
					mChartName, this);
			mps = new MediaPlayerShake(this.getAssets(), mediaPlayer,
					mSensorManager, shakeUtils);
		}
	}

	// =====================================================================================
	// 播放回调接口(Player结束 && Adapter刷新)
	// =====================================================================================
	@Override
	public void onPlayStop(String identification) {
		// Row icons are resynced when playback stops. A segment item that is not currently
		// selected additionally has its expanded row reset.
		resetAdapter();
		if (this.isSegmentItem && !this.isCurrentSelected) {
			this.updateListItemState();
		}
	}

	@Override
	public void onPlayCompletion() {
		resetAdapter();
	}

	private void resetAdapter() {
		updateListPlayState();
		updateListItemPlayState();
	}

	/**
	 * 注册下拉刷新时间后的接口回调函数
	 */
	@Override
	public void onRefresh() {
		// With no rows, pulling down only retries after a failure (states 3, 5 or 6). It does so
		// as a normal first-page load with isRefresh false; otherwise the header simply closes.
		// With rows present, an in-flight page load (state 1) is stopped first, then the whole
		// chart is reloaded.
		if (mDataList == null || mDataList.isEmpty()) {
			if (mStatuView.getViewState() == 5
					|| mStatuView.getViewState() == 6
					|| mStatuView.getViewState() == 3) {
				isRefresh = false;

				mListView.onRefreshComplete();
				startThreadToLoadData(mChartName, 1);
			} else {
				mListView.onRefreshComplete();
			}
		} else {
			if (mStatuView.getViewState() == 1
					&& mChartDetailTask != null) {
				mChartDetailTask.stopTask();
				mChartDetailTask.cancel(true);
				mChartDetailTask = null;
			}

			// 向服务器请求数据的时候,需要避免不必要的导致mStatuView做变化的情况
			// 因为有可能在上拉刷新的时候,下拉刷新会显示相应的数据的请求
			isRefresh = true;
			startThreadToLoadData(mChartName, 2);
		}
	}

	// =====================================================================================
	// ListView OnItemClick回调函数
	// =====================================================================================
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The clicked row's tag enters the static history before the header check, so even header
		// clicks shift the history.
		if (boTager != null) {
			boTTager = boTager;
		}
		if (botag != null) {
			boTager = botag;
		}

		botag = view.getTag();
		if (position < mListView.getHeaderViewsCount()) {
			return;
		}

		// 获取相应的item
		ColorRingModel crbt = mAdapter.getItem(position
				- mListView.getHeaderViewsCount());
		if (crbt == null) {
			return;
		}

		// RINGBOX rows do not expand. They open activity 10 with the tone model and menu names,
		// and the click is logged.
		if ("RINGBOX".equals(crbt.getToneType())) {
			Bundle bundle = new Bundle();
			bundle.putParcelable("intentKeyCrbtModel", crbt);
			bundle.putString("intentKeyFrom",
					DIYActivityMusicListActivity.class.toString());
			bundle.putString("firstMenuName", firstMenuName);
			bundle.putString("secondMenuName", secondMenuName);
			ActivityManager.gotoActivity(mContext,
					10, bundle, 0,
					null);

			MiguRingUtils.writeActionLog(mContext,
					R.string.mobstat_view_ringbox_detail, mChartName);
			return;
		}

		Object tag = view.getTag();
		if (tag != null && tag instanceof DiyMusicListItemHolder) {
			DiyMusicListItemHolder holder = (DiyMusicListItemHolder) tag;
			// The row's holder is toggled between item states 1 and 2, and OPERATION records the
			// direction for the collapse test below.
			if (holder.getItemState() == 1) {
				holder.setItemState(2, true);
				holder.getLinePgsBar().setVisibility(View.VISIBLE);
				OPERATION = 0;
			} else if (holder.getItemState() == 2) {
				holder.setItemState(1, true);
				holder.getLinePgsBar().setVisibility(View.INVISIBLE);

				OPERATION = 1;
			}
		}

		// 解决当点击同一个item多次不伸出详情布局
		if (mExpandPosition != -1
				&& (mExpandPosition == position - mListView.getHeaderViewsCount())
				&& OPERATION != 1) {
			mExpandPosition = -1;
			mAdapter.setOpenedPosition(-1);
		} else {
			if (mExpandPosition != -1) {
				// If the previously expanded row is on screen, its progress is reset. The child
				// index is adapter index plus header count minus the first visible position. For
				// example, with row 5 open, one header and first visible 2, the child index is 4.
				int firstVisibleIndex = parent.getFirstVisiblePosition();
				View view1 = parent.getChildAt(mExpandPosition
						+ mListView.getHeaderViewsCount() - firstVisibleIndex);
				if (view1 != null && view1.getTag() != null) {
					((DiyMusicListItemHolder) view1.getTag())
							.getBackPgsBar().setProgress(0);
					((DiyMusicListItemHolder) view1.getTag())
							.getLinePgsBar().setVisibility(View.VISIBLE);
				}
			}
			mExpandPosition = position - mListView.getHeaderViewsCount();
			mAdapter.setOpenedPosition(mExpandPosition);

			// 选中后台布局到头部
			MiguRingUtils.smoothScrollListView(mListView, position);
			android.os.Message msg = mHandler.obtainMessage();
			msg.what = 4;
			msg.arg1 = mExpandPosition;
			mHandler.sendMessageDelayed(msg, getResources().getInteger(
					R.integer.animation_listview_item_duration));
		}
	}

	// =====================================================================================
	// 处理ListView的PlayState状态
	// =====================================================================================
	/**
	 * 更新List所有Item的播放状态
	 */
	private void updateListPlayState() {
		// Every visible child with a row holder, except RINGBOX rows, is passed to
		// MiguRingUtils.handleListen with its preview and full-song URLs. The header and footer
		// children are skipped by the instanceof test.
		int firstIndex = mListView.getFirstVisiblePosition();
		int lastIndex = mListView.getLastVisiblePosition();
		for (int i = 0; i <= lastIndex - firstIndex; ++i) {
			View currView = mListView.getChildAt(i);
			if (currView == null) {
				continue;
			}

			Object tag = currView.getTag();
			if (tag != null && tag instanceof DiyMusicListItemHolder) {
				DiyMusicListItemHolder holder = (DiyMusicListItemHolder) tag;

				if ("RINGBOX".equals(holder.getToneType())) {
					continue;
				}

				MiguRingUtils.handleListen(mContext, holder,
						holder.getListenUrl(), holder.getFullListenUrl(), null,
						holder.isDiyTone());
			}
		}
	}

	public void updateListItemPlayState() {
		// The newest clicked row is always resynced. The oldest one is forced back to item state 2
		// when a different URL is now playing.
		if (botag != null && botag instanceof DiyMusicListItemHolder) {
			DiyMusicListItemHolder holders = (DiyMusicListItemHolder) botag;
			if (!"RINGBOX".equals(holders.getToneType())) {
				MiguRingUtils
						.handleListen(mContext, holders, holders.getListenUrl(),
								holders.getFullListenUrl(), null,
								holders.isDiyTone());
			}
		}

		if (boTTager != null && boTTager instanceof DiyMusicListItemHolder) {
			DiyMusicListItemHolder holder = (DiyMusicListItemHolder) boTTager;
			if (!"RINGBOX".equals(holder.getToneType())
					&& !MiguRingUtils.isEmpty(Constants.mCurListenUrl)
					&& !Constants.mCurListenUrl.equals(holder.getListenUrl())) {
				holder.setItemState(2, false);
			}
		}

		if (boTager != null && boTager instanceof DiyMusicListItemHolder) {
			// The middle row is reset only while doFullSongClick is not 0, i.e. after a preview
			// play rather than the full-song button. That reset also clears isCurrentSelected.
			if (DiyMusicListActivity.doFullSongClick != 0) {
				DiyMusicListItemHolder holder = (DiyMusicListItemHolder) boTager;
				if (!"RINGBOX".equals(holder.getToneType())) {
					if (!MiguRingUtils.isEmpty(Constants.mCurListenUrl)
							&& !Constants.mCurListenUrl.equals(holder
									.getListenUrl())) {
						holder.setItemState(2, false);
						MiguRingUtils.handleListen(mContext, holder,
								holder.getListenUrl(), holder.getFullListenUrl(),
								null, holder.isDiyTone());
					}
					holder.getLinePgsBar().setVisibility(View.VISIBLE);
					isCurrentSelected = false;
				}
			}
		}
	}

	// =====================================================================================
	// ListView滑动监听函数
	// =====================================================================================
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		// 此处用TotalItemCount来判断是否有更新过数据
		if (totalItemCount > 1
				&& (firstVisibleItem + visibleItemCount) >= (totalItemCount - 10)
				&& mDataList != null
				&& !mDataList.isEmpty()
				&& !isEnd) {
			AspLog.i("onScroll", "onScroll");
			// 避免向服务器请求了不必要的数据,导致有不需要的效果在里面显示
			if (bundle.getString("aliasName") != null
					&& mListView.getState() != 2
					&& mListView.getState() != 4
					&& mStatuView.getViewState() != 1) {
				startThreadToLoadData(mChartName, 1);
			}
		}
	}

	// =====================================================================================
	// ListView OnItemClick回调函数
	// =====================================================================================
	@Override
	public void viewOnClick(View crbtItemView, View item, int position,
			int VIEW_TYPE) {
		// Only one step of the tag history shifts here. Positions from the adapter are used
		// unchanged, with no header offset subtracted.
		if (botag != null) {
			boTager = botag;
		}
		botag = crbtItemView.getTag();

		// 262 is the play icon, whose Integer tag picks preview (2) or full song (1). Codes 257 to
		// 261 and 280 map to crbt, alert tone, give, share, full song and vote. Code 5 is the user
		// avatar.
		if (262 == VIEW_TYPE) {
			Object tag = item.getTag();
			if (tag != null) {
				int playIconTag = (Integer) tag;

				if (2 == playIconTag) {
					doPlayIconClick(crbtItemView, position, false, false);
				} else if (1 == playIconTag) {
					doPlayIconClick(crbtItemView, position, true, false);
				}
			}
		} else if (257 == VIEW_TYPE) {

			doCrbtClick(crbtItemView, position);
		} else if (258 == VIEW_TYPE) {
			doAlertToneClick(crbtItemView, position);
		} else if (259 == VIEW_TYPE) {
			doGiveClick(crbtItemView, position);
		} else if (260 == VIEW_TYPE) {
			isShareActivity = false;
			doShareClick(crbtItemView, position);
		} else if (280 == VIEW_TYPE) {

			doTongVoteClick(crbtItemView, position);
		} else if (261 == VIEW_TYPE) {
			// The full-song button sets the shared flag to 0 before playing, which stops
			// updateListItemPlayState from resetting the middle row of the history.
			DiyMusicListActivity.doFullSongClick = 0;
			doFullSongClick(crbtItemView, position);
		} else if (5 == VIEW_TYPE) {

			doClickModel(position);

		}

	}

	// 点击头像跳转到用户主页
	private void doClickModel(int position) {
		// The row's user name, image, id and file size are copied into a DivChartDetail for
		// activity 101. No row fields beyond these are passed.
		ColorRingModel model = mAdapter.getItem(position);
		DivChartDetail bundleModel = new DivChartDetail();
		bundleModel.setLoginName(model.getUserName());
		bundleModel.setUserImgUrl(model.getUserImg());
		bundleModel.setUserId(model.getUserId());
		bundleModel.setFileSize(model.getFileSize());
		Bundle bundle = new Bundle();
		bundle.putParcelable("diy_userinfo_ui", bundleModel);
		ActivityManager.gotoActivity(DiyMusicListActivity.this,
				101, bundle, 0, null);
		MiguRingUtils.writeActionLog(DiyMusicListActivity.this,
				R.string.diy_activity_shequ, TAG);

	}

	// ===============================================================
	// 点击彩铃回调
	// ===============================================================

	private void doPlayIconClick(View item, int position,
			boolean isButtonFullSongClick, boolean isVisibleOperateLayout) {
		// A network tone plays its download URL under the network-tone id. Other tones play either
		// the full-song URL or the preview URL under the crbt id, and a preview play sets
		// doFullSongClick back to 1.
		ColorRingModel crbt = mAdapter.getItem(position);
		if (crbt == null) {
			return;
		}

		// 综合判断确定播放播放的Url
		String listenUrl = null;
		String objectIdentification = null;

		if ("NETWORKTONE".equals(crbt.getToneType())) {
			listenUrl = crbt.getNetworkToneDownloadUrl();

			objectIdentification = crbt.getNetworkToneId();
		} else {
			if (isButtonFullSongClick) {
				listenUrl = crbt.getFullSongListenUrl();
			} else {
				listenUrl = crbt.getListenUrl();

				DiyMusicListActivity.doFullSongClick = 1;
			}

			objectIdentification = crbt.getCrbtId();
		}

		String currListenUrl = Constants.mCurListenUrl;
		// A user click stops current playback at once. An automatic start (isVisibleOperateLayout)
		// stops only after a new URL passes the checks below.
		if (!isVisibleOperateLayout) {
			stopPlayMusic(TAG_TOPIC_MUSIC_LIST_ACTIVITY);
		}

		// 处理播放和暂停的问题
		if (currListenUrl == null
				|| !currListenUrl.equals(listenUrl)
				&& !MiguRingUtils.splitString(currListenUrl).equals(
						MiguRingUtils.splitString(listenUrl))) {

			if (MiguRingUtils.isEmpty(listenUrl)) {
				if (!isVisibleOperateLayout) {
					Toast.makeText(mContext, R.string.tip_music_can_not_play,
							Toast.LENGTH_SHORT).show();
				}
				return;
			}

			// =====================================================
			// 处理 "没有SDCard" 播放
			// =====================================================
			String sdCardState = Environment.getExternalStorageState();
			if (!sdCardState.equals(Environment.MEDIA_MOUNTED)) {
				if (!isVisibleOperateLayout) {
					Toast.makeText(mContext, R.string.tip_sdcard_cannot_use,
							Toast.LENGTH_SHORT).show();
				}
				return;
			}

			// =========================================
			// 处理试听Over，将值赋值给全局变量 并将Ring缓存
			// =========================================
			if (isVisibleOperateLayout) {
				stopPlayMusic(TAG_TOPIC_MUSIC_LIST_ACTIVITY);
			}
			// The URL is published as the shared current-listen URL before playMusic. The
			// row-state code compares every row against that value.
			Constants.mCurListenUrl = listenUrl;

			ColorRingModel endModel = new ColorRingModel();
			endModel.setToneName(crbt.getToneName());
			endModel.setSingerName(crbt.getSingerName());
			endModel.setListenUrl(listenUrl);
			MiguRingUtils.setNavPlayData(endModel);

			playMusic(listenUrl, objectIdentification,
					TAG_TOPIC_MUSIC_LIST_ACTIVITY, position);
			MiguRingUtils.writeActionLog(mContext,
					R.string.mobstat_play, R.string.mobstat_topic_detail);
		}

		// Icons are resynced even when nothing new started, so a stop or pause shows immediately.
		resetAdapter();
	}

	// ===============================================================
	// 点击翻转层彩铃图标的回调
	// ===============================================================
	private ColorRingModel currModel;

	/**
	 * currModel is kept in a field because orderSDK and payCallback later read it. A cached detail
	 * opens the dialog at once; otherwise the detail loads and doToneDetailBundle opens the
	 * dialog, since mLoginBtnType is 0.
	 */
	private void doCrbtClick(View item, int position) {
		mLoginBtnType = 0;

		currModel = mAdapter.getItem(position);
		if (currModel == null) {
			return;
		}

		// ==========================================================================
		// 到Map中取得相应的信息，如果得到了，就直接显示,否则需要向服务器请求,异步线程加载彩铃/铃声详情对话框
		// ==========================================================================
		ColorRingModel crbt = getCacheColorRingModel(currModel);

		if (crbt != null) {
			if (mDialogCrbt == null) {
				mDialogCrbt = new ListViewCrbtDialog(mContext);
				mDialogCrbt.setChartContentType(mContentType);
				mDialogCrbt.setListViewDialogOnClickListener(this);
			}

			mDialogCrbt.setDiy(true);
			String downloadUrl = currModel.getAlertToneDownloadUrl();
			if ("DIY".equals(currModel.getToneType())) {
				downloadUrl = currModel.getListenUrl();
			}
			mDialogCrbt.showDialog(crbt, downloadUrl);
		} else {
			startTheadToLoadToneInfo(currModel.getCrbtId(),
					currModel.getAlertToneId(), position);
		}
	}

	private ColorRingModel getCacheColorRingModel(ColorRingModel crbt) {
		ColorRingModel model = null;

		if (crbt == null) {
			return model;
		}

		// The lookup key matches the one built in doToneDetailBundle. A null model returns null.
		String key = MiguRingUtils.getDetailMapKeyForModel(crbt.getCrbtId(),
				crbt.getAlertToneId(), crbt.getNetworkToneId());

		if (UserProfile.getInstance().isLogin()) {
			// When logged in, the cache is used only if the stored validId is present and still
			// equals the current one. For example, after user A has cached details and user B logs
			// in, the ids differ, so the login map is cleared and the detail is fetched again.
			if (MiguRingUtils.isEmpty(mLoginValidId)
					|| !UserProfile.getInstance().getUserModel().getValidId()
							.equals(mLoginValidId)) {
				mLoginValidId = null;
				if (mDetailMap_login != null && !mDetailMap_login.isEmpty()) {
					mDetailMap_login.clear();
				}
			} else {
				if (mDetailMap_login != null
						&& mDetailMap_login.containsKey(key)) {
					model = mDetailMap_login.get(key);
				}
			}
		} else {
			// When logged out, any details cached for a previous account are dropped and only the
			// logged-out map is searched.
			mLoginValidId = null;
			if (mDetailMap_login != null && !mDetailMap_login.isEmpty()) {
				mDetailMap_login.clear();
			}

			if (mDetailMap_unlogin != null
					&& mDetailMap_unlogin.containsKey(key)) {
				model = mDetailMap_unlogin.get(key);
			}
		}

		return model;
	}

	// ===============================================================
	// 点击翻转层铃声提示图标的回调
	// ===============================================================
	private void doAlertToneClick(View item, int position) {
		// Network and DIY tones always open the alert-tone dialog. Other tones need an alert-tone
		// download URL, otherwise a toast explains that it cannot be downloaded. A missing row
		// opens nothing.
		mLoginBtnType = 1;

		boolean isNeedShowDialog = false;

		ColorRingModel crbt = mAdapter.getItem(position);
		if (crbt != null) {
			String toneType = crbt.getToneType();
			if ("NETWORKTONE".equals(toneType) || "DIY".equals(toneType)) {
				isNeedShowDialog = true;
			} else {
				if (MiguRingUtils.isEmpty(crbt.getAlertToneDownloadUrl())) {
					Toast.makeText(mContext,
							R.string.tip_current_alert_tone_cannot_download,
							Toast.LENGTH_SHORT).show();
				} else {
					isNeedShowDialog = true;
				}
			}
		}

		if (isNeedShowDialog) {
			if (mDialogAlert == null) {
				mDialogAlert = new ListViewAlertToneDialog(mContext);
				mDialogAlert.setListViewDialogOnClickListener(this);
			}

			mDialogAlert.showDialog(crbt);
		}
	}

	// ===============================================================
	// 点击翻转层赠送图标的回调
	// ===============================================================
	private void doGiveClick(View item, int position) {
		// Giving requires a logged-in user who passes the generic open-crbt check, since the tone
		// type passed is null. A cached detail goes straight to the give screen; otherwise it
		// loads with mLoginBtnType 2. The click is logged either way.
		mLoginBtnType = 2;

		// 保证必须登录有效
		if (isLoginOrOpenCrbt(null)) {
			if (UserProfile.getInstance().isNeedBindPhone()) {
				showPhoneBindDialog(DiyMusicListActivity.this);
				return;
			}
			ColorRingModel crbt = mAdapter.getItem(position);
			if (crbt != null) {
				// ==========================================================================
				// 到Map中取得相应的信息，如果得到了，就直接显示,否则需要向服务器请求,异步线程加载彩铃/铃声详情对话框
				// ==========================================================================
				ColorRingModel showModel = getCacheColorRingModel(crbt);
				if (showModel != null) {
					// 如果没有铃声提示音，并且有彩铃不是VIP，而且没有开通的不能赠送
					if (MiguRingUtils.isEmpty(showModel.getAlertToneId())
							&& !MiguRingUtils.isEmpty(showModel.getCrbtId())
							&& !"VIP".equals(UserProfile.getInstance().getUserModel()
									.getMusicVipType())
							&& !UserProfile.getInstance().getUserModel().isOpenCrbt()) {
						showConfirmOpenVipDialog(false);
						return;
					}
					jumpToGiveActivity(showModel);
				} else {
					startTheadToLoadToneInfo(crbt.getCrbtId(), crbt.getAlertToneId(),
							position);
				}
			}
		}

		MiguRingUtils.writeActionLog(mContext, R.string.mobstat_give_tone,
				R.string.mobstat_topic_detail);
	}

	private void doTongVoteClick(View item, int position) {

		// Only one vote request runs at a time. The prefixed DIY id is sent, and the result comes
		// back as message 89.
		if (tongVoteAsynTask != null) {
			tongVoteAsynTask.stopTask();
			tongVoteAsynTask.cancel(true);
			tongVoteAsynTask = null;
		}

		ColorRingModel crbt = mAdapter.getItem(position);

		listPosition = position;

		tongVoteAsynTask = new TongVotingAsyncTask(this, mHandler,
				crbt.getSongDIYIdWithPrefix(), mChartName);
		tongVoteAsynTask.execute(crbt.getSongDIYIdWithPrefix());

		MiguRingUtils.writeActionLog(this, R.string.mobstat_playtone_ranking,
				R.string.mobstat_upload_manager);

	}

	private void doTongVoteResponse(Bundle bundle) {
		if (bundle != null) {
			String status = bundle.getString("status");
			String desc = bundle.getString("desc");

			// Only status "9110121" counts as a successful vote and bumps the local count. Any
			// other status shows a fixed message.
			if ("9110121".equals(status)) {

				Toast.makeText(this, desc, 0).show();

				RefreshListView();
			} else {
				Toast.makeText(this, "投票不成功，你已经投了票", 0).show();
			}
		}

	}

	public void RefreshListView() {
		{
			// The vote count is stored as text, so it is parsed, incremented and written back. For
			// example, "41" becomes "42". The list redraws without reloading from the server.
			int currentVote = Integer.valueOf(mDataList.get(listPosition)
					.getTongVotes());
			currentVote++;
			mDataList.get(listPosition).setTongVotes(currentVote + "");
			mAdapter.setRingList(mDataList);
			mAdapter.notifyDataSetChanged();
			mDataList.get(listPosition).getTongVotes();
		}

	}

	// =============================================================== 点击分享图标的回调
	private void doShareClick(View item, int position) {
		// 弹出分享按钮盒子框
		if (mDialogSharePick == null) {
			// The picker shows the clicked row's tone and singer, but the chosen channel is
			// handled in onShareItemClick, which reads the row at mExpandPosition.
			mDialogSharePick = new SharePickDialog(mContext);
			mDialogSharePick.setListener(this);
		}
		ColorRingModel crbt = mAdapter.getItem(position);
		if (crbt != null) {
			// 界面显示分享的歌名和歌手信息
			mDialogSharePick.showShareDialog(crbt.getToneName(),
					crbt.getSingerName());
		}

		MiguRingUtils.writeActionLog(mContext, R.string.mobstat_share,
				R.string.mobstat_topic_detail);
	}

	/**
	 * miguplayer点击全曲播放
	 * 
	 * @param item
	 * @param position
	 */
	private void doFullSongClick(View item, int position) {
		// The full-song button reuses the play path with the full-song URL, and logs its own
		// statistic.
		doPlayIconClick(item, position, true, false);
		MiguRingUtils.writeActionLog(mContext, R.string.mobstat_listen_allsong,
				R.string.mobstat_topic_detail);
	}

	/**
	 * 通过异步线程加载ToneDetail详情。
	 * 
	 * @param crbtId
	 */
	private void startTheadToLoadToneInfo(String crbtId, String alertToneId,
			int position) {

		// The tone dialog is closed and a cancellable progress dialog of type 2 is shown, so
		// onCancel can stop this task. Null ids are sent as "". The position is sent as text, and
		// the result arrives as message 22.
		if (mDialogCrbt != null) {
			mDialogCrbt.dismissDialog();
		}
		mPsbDialogType = 2;
		showProgressDialog(mContext, null, getString(R.string.tip_loading_data),
				true);

		if (mToneDetailTask != null) {
			mToneDetailTask.stopTask();
			mToneDetailTask.cancel(true);
			mToneDetailTask = null;
		}

		mToneDetailTask = new ShowToneDetailAsyncTask(mContext, true, mHandler);

		crbtId = (crbtId == null ? "" : crbtId);
		alertToneId = (alertToneId == null ? "" : alertToneId);
		mToneDetailTask.setMenuName(firstMenuName, secondMenuName);
		mToneDetailTask.execute(crbtId, alertToneId, null,
				String.valueOf(position));
	}

	// =====================================================================================
	// 详情页关于彩铃 && 铃声提示音的回调接口
	// =====================================================================================
	@Override
	public void vipOnClick() {
		// The VIP button opens activity 53 without asking for a result; compare onButtonClick,
		// which uses request code 12.
		ActivityManager
				.gotoActivity(mContext, 53, null, 0, null);
	}

	@Override
	public void orderCrbtClick(ColorRingModel crbt, boolean isAddPlaylist,
			boolean isAutoDownloadAlertTone, String mPrice) {

		// The price and auto-download choice are stored for payCallback before any check, because
		// the payment result arrives later.
		currPrice = mPrice;
		this.isAutoDownloadAlertTone = isAutoDownloadAlertTone;
		mLoginBtnType = 0;
		String toneType = crbt.getToneType();
		if (isLoginOrOpenCrbt(toneType)) {
			if (UserProfile.getInstance().isNeedBindPhone()) {
				showPhoneBindDialog(DiyMusicListActivity.this);
				return;
			}
			// Dialog type 3 lets onCancel stop this order task. The task receives the crbt id,
			// tone type, "123", song and singer, "" and the expanded row index, with nulls sent as
			// "". Its result comes back as message 26.
			mPsbDialogType = 3;
			showProgressDialog(mContext, null,
					getString(R.string.tip_ordering_tone), true);

			if (mOrderToneTask != null) {
				mOrderToneTask.stopTask();
				mOrderToneTask.cancel(true);
				mOrderToneTask = null;
			}

			String songName = crbt.getToneName();
			String singerName = crbt.getSingerName();

			mOrderToneTask = new OrderToneAsyncTask(mHandler, mContext);
			mOrderToneTask.setMenuName(firstMenuName, secondMenuName);
			mOrderToneTask.setAddToPlayList(isAddPlaylist);
			mOrderToneTask
					.execute(crbt.getCrbtId() == null ? "" : crbt
							.getCrbtId(),
							toneType == null ? "" : toneType, "123",
							songName == null ? "" : songName,
							singerName == null ? "" : singerName, "",
							String.valueOf(mExpandPosition));
		}

		MiguRingUtils.writeActionLog(mContext, R.string.mobstat_crbt_order,
				R.string.mobstat_topic_detail);

	}

	private MiguDialog centerCrbtDialog;

	/**
	 * A single dialog is reused. Its text is fixed here, so the string id argument does not change
	 * what is shown. The listener is attached on every call.
	 */
	private void createCenterCrbtDialog(int strId, String[] btnText) {
		if (centerCrbtDialog == null) {
			centerCrbtDialog = new MiguDialog(mContext, 2);
			centerCrbtDialog.setTitle(R.string.tip_title);
		}
		centerCrbtDialog
				.setTextContent("尊敬的用户，您所在的省还未正式推出收费版彩铃DIY包月服务，敬请期待!");
		centerCrbtDialog.setButtonTextArray(btnText);
		centerCrbtDialog.showDialog();
		centerCrbtDialog.setButtonOnClickListener(this);
	}

	@Override
	public void cancelOrderCrbtClick() {
		if (mDialogCrbt != null) {
			mDialogCrbt.dismissDialog();
		}

		mLoginBtnType = -1;
	}

	@Override
	public void downloadAlertClick(ColorRingModel tone, boolean isSet2Ring,
			boolean isSet2Sms, boolean isSet2Alarm,
			ArrayList<ContactModel> contactList, boolean isAutoDownloadAlertTone) {

		// ==========================================================
		// 开始进入设置下载路径
		// ==========================================================
		String downloadUrl = tone.getAlertToneDownloadUrl();

		String toneType = tone.getToneType();
		if (MiguRingUtils.isEmpty(downloadUrl)) {
			if ("NETWORKTONE".equals(toneType)) {
				downloadUrl = tone.getNetworkToneDownloadUrl();
			} else if ("DIY".equals(toneType)) {
				downloadUrl = tone.getListenUrl();
			}
		}

		if (!MiguRingUtils.isEmpty(downloadUrl)) {
			// The three set-as flags become a setter-type string and the URL is passed through
			// splitString. Contacts come from the alert dialog when it exists. payCallback calls
			// this method with only the ring flag and no contacts.
			String setterTypeStr = ToneSettingTools.traSetTypesToString(
					isSet2Ring, isSet2Sms, isSet2Alarm);
			String finalDownloadUrl = MiguRingUtils.splitString(downloadUrl);
			MiguRingUtils.startToDownload(mContext, tone, finalDownloadUrl,
					setterTypeStr,
					mDialogAlert != null ? mDialogAlert.getChooseContactList()
							: null, firstMenuName, secondMenuName,
					mExpandPosition);

			if (mDialogAlert != null) {
				mDialogAlert.dismissDialog();
				mLoginBtnType = 1;
				MiguRingUtils.writeActionLog(mContext,
						R.string.mobstat_alerttone_download,
						R.string.mobstat_topic_detail);
			}
		}
	}

	@Override
	public void cancelDownloadAlertClick() {
		// Cancelling resets mLoginBtnType so a later detail result is not acted on.
		if (mDialogAlert != null) {
			mDialogAlert.dismissDialog();
		}

		mLoginBtnType = -1;
	}

	// =====================================================================================
	// 是否登录 && 能否开启彩铃
	// =====================================================================================
	private boolean isLoginOrOpenCrbt(String toneType) {
		// Checks run in order: logged in and not failed, phone bound, then the tone rules. For the
		// chart named by the literal in the third branch, and for non-DIY tones, a VIP passes and
		// a non-VIP passes only with crbt opened. For DIY tones, VIP, DIY monthly or CRBT monthly
		// passes; otherwise the gateway flag opens activity 87 or the center-crbt notice.
		boolean isOk = true;

		if (!UserProfile.getInstance().isLogin()
				|| UserProfile.getInstance().isUserFailure()) {

			MiguRingUtils.startUserLogin(null);
			isOk = false;
		} else {
			if (UserProfile.getInstance().isNeedBindPhone()) {
				showPhoneBindDialog(DiyMusicListActivity.this);
				isOk = false;
			} else if (mChartName.equals("限时免费")) {
				if ("VIP".equals(UserProfile.getInstance().getUserModel()
						.getMusicVipType())) {
					isOk = true;
				} else if (!UserProfile.getInstance().getUserModel()
						.isOpenCrbt()) {
					showConfirmOpenVipDialog(false);
					isOk = false;
				}
			} else if (toneType != null && "DIY".equals(toneType)) {
				if ("VIP".equals(UserProfile.getInstance().getUserModel()
						.getMusicVipType())
						|| UserProfile.getInstance().getUserModel()
								.isOpenDIYMonthly()
						|| UserProfile.getInstance().getUserModel()
								.isOpenCRBTMonthly()) {
					isOk = true;
				} else {
					if (UserProfile.getInstance().getUserModel()
							.isCenterCrbtGateway()) {
						Bundle bundle = new Bundle();
						bundle.putString("firstMenuName", secondMenuName);
						ActivityManager.gotoActivity(DiyMusicListActivity.this,
								87, bundle,
								0, null);
					} else {
						createCenterCrbtDialog(
								R.string.sub_diy_dialog_putong,
								new String[] { "确定" });
					}
					isOk = false;
				}
			} else {
				if ("VIP".equals(UserProfile.getInstance().getUserModel()
						.getMusicVipType())) {
					isOk = true;
				} else if (!UserProfile.getInstance().getUserModel()
						.isOpenCrbt()) {
					showConfirmOpenVipDialog(false);
					isOk = false;
				}
			}
		}

		// Any refusal also closes the tone dialog, so the user sees only the prompt that explains
		// it.
		if (!isOk && mDialogCrbt != null) {
			mDialogCrbt.dismissDialog();
		}

		return isOk;
	}

	// =====================================================================================
	// 初始化Token登录
	// =====================================================================================
	private void doBeingTokenLogin() {
		// Dialog type 1 tells onCancel to stop the token service and unregister the receiver.
		showProgressDialog(mContext, "", getString(R.string.tip_logining), true);

		mPsbDialogType = 1;
		registTokenLoginReceiver();
	}

	private TokenLoginReceiver mTokenReceiver;

	/**
	 * The receiver is created once and re-registered for the finish broadcast. onTokenLoginFinish
	 * and onCancel unregister it and null it out.
	 */
	private void registTokenLoginReceiver() {
		if (mTokenReceiver == null) {
			mTokenReceiver = new TokenLoginReceiver();
			mTokenReceiver.setTokenLoginListener(this);
		}

		IntentFilter tokenLoginBroadcastFileter = new IntentFilter();
		tokenLoginBroadcastFileter.addAction("token.login.broadcast.FINISH");
		registerReceiver(mTokenReceiver, tokenLoginBroadcastFileter);
	}

	@Override
	public void onTokenLoginFinish() {
		mPsbDialogType = -1;

		dismissProgressDialog();
		unregisterReceiver(mTokenReceiver);
		mTokenReceiver = null;

		// After a successful token login, the expanded row's detail is reloaded so the dialog
		// reflects the logged-in user. A failed login shows a toast and starts the normal login.
		if (UserProfile.getInstance().isLogin()) {
			if (mDialogCrbt != null) {
				mDialogCrbt.dismissDialog();
			}

			ColorRingModel model = mAdapter.getItem(mExpandPosition);
			if (model != null) {
				startTheadToLoadToneInfo(model.getCrbtId(),
						model.getAlertToneId(), mExpandPosition);
			}
		} else {
			Toast.makeText(mContext, R.string.login_fail_trylater,
					Toast.LENGTH_SHORT).show();
			MiguRingUtils.startUserLogin(null);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// ===========================================
		// 判断显示联系人的回调信息
		// ===========================================
		if (mDialogAlert != null) {
			// The alert dialog always gets the chance to parse a contact-picker result, whatever
			// the request code.
			mDialogAlert.parseSelectContactCallBack(requestCode, resultCode,
					data);
		}

		// ===========================================
		// 同意登录
		// ===========================================
		if (requestCode == 12) {
			// Request code 12 is the one onButtonClick uses when opening activity 53. A successful
			// return while logged in reloads the expanded row's detail, after checking that the
			// row index is still within the adapter.
			if (resultCode == RESULT_OK && UserProfile.getInstance().isLogin()) {
				if (mDialogCrbt != null) {
					mDialogCrbt.dismissDialog();
				}

				if (mExpandPosition >= 0
						&& mExpandPosition < mAdapter.getCount()) {
					ColorRingModel model = mAdapter.getItem(mExpandPosition);
					if (model != null) {
						startTheadToLoadToneInfo(model.getCrbtId(),
								model.getAlertToneId(), mExpandPosition);
					}
				}
			}
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);

		// The task stopped depends on what the progress dialog was waiting for. Type 2 stops the
		// detail load, type 1 ends the token login and starts the normal login, and type 3 stops
		// the order.
		if (2 == mPsbDialogType) {
			if (mToneDetailTask != null) {
				mToneDetailTask.stopTask();
				mToneDetailTask.cancel(true);
				mToneDetailTask = null;
			}

		} else if (1 == mPsbDialogType) {
			stopService(new Intent("tokenLogin.start"));
			if (mTokenReceiver != null) {
				unregisterReceiver(mTokenReceiver);
				mTokenReceiver = null;
			}

			TokenService.isBeingTokenLogin = false;
			MiguRingUtils.startUserLogin(null);
		} else if (3 == mPsbDialogType) {
			if (mOrderToneTask != null) {
				mOrderToneTask.stopTask();
				mOrderToneTask.cancel(true);
				mOrderToneTask = null;
			}
		}

		mPsbDialogType = -1;
	}

	// =====================================================================================
	// 分享回调接口
	// =====================================================================================
	public void onSinaWeiboViewClick() {
		// With an expanded row on a topic-activity chart, the link is chart-level when
		// isShareActivity is set and row-level otherwise. Other charts build a row link whose
		// flags depend on isActivityShare. With no expanded row, a chart-level link is shared. The
		// channel argument is always 2, and the hidden text is encoded with UTF8toURL.
		ColorRingModel model = mAdapter.getItem(mExpandPosition);
		if (model != null) {
			if (isTopicActivityType) {
				Intent intent = new Intent(this, ShareSinaActivity.class);
				Bundle params = new Bundle();

				String toneName = model.getToneName();
				String activityName = MiguRingUtils.isEmpty(mChartName) ? aliasName
						: mChartName;
				String iniText = getString(R.string.share_content_for_weibo,
						toneName);
				String hideText = null;
				if (isShareActivity) {
					hideText = MiguRingUtils.getShareUrlAddress(null, null,
							null, null, null,
							2, true, false,
							activityName);
					iniText = getString(R.string.share_content_for_weibo_activity,
							activityName);
				} else {
					hideText = MiguRingUtils.getShareUrlAddress(
							model.getToneType(), model.getCrbtId(),
							model.getAlertToneId(), model.getNetworkToneId(),
							model.getSongDIYIdWithPrefix(),
							2, true, true,
							activityName);
				}

				String data = UTF8toURL.toUtf8String(hideText);

				params.putString("initialText", iniText);
				params.putString("hidenText", data);

				intent.putExtras(params);
				startActivity(intent);
			} else {
				Intent intent = new Intent(this, ShareSinaActivity.class);
				Bundle params = new Bundle();
				String toneName = model.getToneName();

				String iniText = getString(R.string.share_content_for_weibo,
						toneName);
				String activityName = MiguRingUtils.isEmpty(mChartName) ? aliasName
						: mChartName;
				String hideText = null;
				if (isActivityShare) {
					hideText = MiguRingUtils.getShareUrlAddress(
							model.getToneType(), model.getCrbtId(),
							model.getAlertToneId(), model.getNetworkToneId(),
							model.getSongDIYIdWithPrefix(),
							2, true, true,
							activityName);
				} else {
					hideText = MiguRingUtils.getShareUrlAddress(
							model.getToneType(), model.getCrbtId(),
							model.getAlertToneId(), model.getNetworkToneId(),
							model.getSongDIYIdWithPrefix(),
							2, false, false,
							null);
				}
				String data = UTF8toURL.toUtf8String(hideText);

				params.putString("initialText", iniText);
				params.putString("hidenText", data);

				intent.putExtras(params);
				startActivity(intent);
			}

			MiguRingUtils.writeActionLog(mContext,
					R.string.mobstat_share_sina_weibo,
					R.string.mobstat_topic_detail);
		} else {
			Intent intent = new Intent(this, ShareSinaActivity.class);
			Bundle params = new Bundle();
			String iniText = getString(R.string.share_content_for_weibo_activity,
					MiguRingUtils.isEmpty(mChartName) ? aliasName : mChartName);
			String data = UTF8toURL
					.toUtf8String(MiguRingUtils.getShareUrlAddress(
							null,
							null,
							null,
							null,
							null,
							2,
							true,
							false,
							MiguRingUtils.isEmpty(mChartName) ? aliasName
									: mChartName));

			params.putString("initialText", iniText);
			params.putString("hidenText", data);

			intent.putExtras(params);
			startActivity(intent);

		}

	}

	public void beginThreadToSendToWxText(final int sceneType) {
		// With no expanded row, only topic-activity charts share anything: a chart link with
		// channel argument 771. The previous send task is cancelled first, and the result returns
		// as message 68.
		ColorRingModel model = mAdapter.getItem(mExpandPosition);
		if (model == null) {
			if (isTopicActivityType) {
				if (mSendWxMsgTask != null) {
					mSendWxMsgTask.cancel(true);
					mSendWxMsgTask = null;
				}
				mSendWxMsgTask = new SendMsgToWXAsyncTask(this, mHandler);
				Bundle params = new Bundle();

				String url = null;
				String activityName = MiguRingUtils.isEmpty(mChartName) ? aliasName
						: mChartName;
				if (isTopicActivityType) {
					url = MiguRingUtils.getShareUrlAddress(null, null, null,
							null, null, 771, true,
							false, activityName);
				}
				params.putString("type", "netUrl");
				params.putString("urlOrPath", url);
				params.putString("tittle", activityName);

				Bitmap thumb = BitmapFactory.decodeResource(getResources(),
						R.drawable.share_logo);
				params.putParcelable("thumb", thumb);
				// sceneType 0 and 1 come from share codes 771 and 772 in onShareItemClick. Other
				// values leave the scene unset, with no log entry.
				if (sceneType == 0) {
					params.putInt("sceneType", 0);
					MiguRingUtils.writeActionLog(mContext,
							R.string.mobstat_share_weixin_friend,
							R.string.mobstat_topic_detail);
				} else if (sceneType == 1) {
					params.putInt("sceneType", 1);
					MiguRingUtils.writeActionLog(mContext,
							R.string.mobstat_share_weixin_friends_circle,
							R.string.mobstat_topic_detail);
				}
				mSendWxMsgTask.execute(params);
			}

		} else {
			if (mSendWxMsgTask != null) {
				mSendWxMsgTask.cancel(true);
				mSendWxMsgTask = null;
			}

			mSendWxMsgTask = new SendMsgToWXAsyncTask(this, mHandler);

			Bundle params = new Bundle();

			String url;
			String activityName = MiguRingUtils.isEmpty(mChartName) ? aliasName
					: mChartName;
			// Row shares use channel argument 1. Topic activities follow isShareActivity, activity
			// shares add the chart title, and plain charts use row-only flags.
			if (isTopicActivityType) {
				if (isShareActivity) {
					url = MiguRingUtils.getShareUrlAddress(null, null, null,
							null, null, 1, true,
							false, activityName);
				} else {
					url = MiguRingUtils.getShareUrlAddress(
							model.getToneType(), model.getCrbtId(),
							model.getAlertToneId(), model.getNetworkToneId(),
							model.getSongDIYIdWithPrefix(),
							1, true, true,
							activityName);
				}
			} else if (isActivityShare) {
				url = MiguRingUtils.getShareUrlAddress(model.getToneType(),
						model.getCrbtId(), model.getAlertToneId(),
						model.getNetworkToneId(),
						model.getSongDIYIdWithPrefix(),
						1, true, true,
						activityName);
				params.putString("tittle", activityName);
			} else {
				url = MiguRingUtils.getShareUrlAddress(model.getToneType(),
						model.getCrbtId(), model.getAlertToneId(),
						model.getNetworkToneId(),
						model.getSongDIYIdWithPrefix(),
						1, false, false, null);
			}

			// Chart shares and RINGBOX rows send a web link. Other rows send a music message whose
			// urlOrPath is the listen URL and whose musicUrl is the share link. Row titles take
			// the form "tone-singer", with "" for a missing singer.
			if (isShareActivity) {
				params.putString("type", "netUrl");
				params.putString("urlOrPath", url);
				params.putString("tittle", activityName);

			} else if ("RINGBOX".equals(model.getToneType())) {
				params.putString("type", "netUrl");
				params.putString("urlOrPath", url);
				params.putString(
						"tittle",
						model.getToneName()
								+ "-"
								+ ((model.getSingerName() == null) ? ""
										: model.getSingerName()));
			} else {
				params.putString("type", "music");
				params.putString("urlOrPath", model.getListenUrl());
				params.putString("musicUrl", url);
				params.putString(
						"tittle",
						model.getToneName()
								+ "-"
								+ ((model.getSingerName() == null) ? ""
										: model.getSingerName()));
			}
			Bitmap thumb = BitmapFactory.decodeResource(getResources(),
					R.drawable.share_logo);
			params.putParcelable("thumb", thumb);

			if (sceneType == 0) {
				params.putInt("sceneType", 0);
				MiguRingUtils.writeActionLog(mContext,
						R.string.mobstat_share_weixin_friend,
						R.string.mobstat_topic_detail);
			} else if (sceneType == 1) {
				params.putInt("sceneType", 1);
				MiguRingUtils.writeActionLog(mContext,
						R.string.mobstat_share_weixin_friends_circle,
						R.string.mobstat_topic_detail);
			}
			mSendWxMsgTask.execute(params);
		}

	}

	/**
	 * @param newChartDetailVersion
	 */
	public void updateData(int newChartDetailVersion) {
		// A changed version scrolls to the top and puts the list into refresh before storing the
		// new version. An unchanged version does nothing.
		if (newChartDetailVersion != mDetailVersion) {
			// 避免自动进行刷新的时候,在ListView的头部进行提示
			int headerCount = mListView.getHeaderViewsCount();
			mListView.setSelection(0 - headerCount);

			mListView.setListViewRefresh();
			mDetailVersion = newChartDetailVersion;
		}
	}

	// =====================================================================================
	// 是否订购Vip
	// =====================================================================================
	private void showConfirmOpenVipDialog(boolean isOrderPackage) {
		// The dialog is built once, with open and cancel buttons. The flag only picks the message,
		// and every call in this class passes false.
		if (mDialogVipTip == null) {
			mDialogVipTip = new MiguDialog(mContext, 2);
			mDialogVipTip.setTitle(R.string.tip_title);
			mDialogVipTip.setButtonTextArray(new String[] {
					getString(R.string.btn_open), getString(R.string.cancel) });
			mDialogVipTip.setButtonOnClickListener(this);
		}

		if (isOrderPackage) {
			mDialogVipTip.setTextContent(R.string.tip_user_unopen_vip);
		} else {
			mDialogVipTip.setTextContent(R.string.tip_user_unopen_crbt);
		}
		mDialogVipTip.showDialog();
	}

	// =====================================================================================
	// MiguDialog的回调函数
	// =====================================================================================
	@Override
	public void onButtonClick(MiguDialog dialog, View item, int position) {
		// Pressing open goes to activity 53 with request code 12, so onActivityResult reloads the
		// detail afterwards. The VIP dialog closes on either button, while the center-crbt notice
		// closes only on button 0.
		if (dialog == mDialogVipTip) {
			if (position == 0) {
				ActivityManager.gotoActivity(mContext,
						53, null, 12,
						null);
			}
			dialog.dismissDialog();
		}

		// 这边是处理，没有开通包月服务，提示请期待框
		if (dialog == centerCrbtDialog) {
			// 确定按钮处理逻辑
			if (position == 0) {

				dialog.dismissDialog();
			}

		}

	}

	// =====================================================================================
	// 联系人选择回调函数
	// =====================================================================================
	@Override
	public void contactOnClick(ArrayList<ContactModel> contactList) {
		// The contact picker is opened through the alert dialog, which later parses the result in
		// onActivityResult. The list argument is not used.
		if (mDialogAlert != null) {
			mDialogAlert.gotoSelectContact(mContext);
		}
	}

	@Override
	public void onShareItemClick(int shareType) {
		ColorRingModel model;
		// 771 and 772 send to WX as scene 0 and 1, 770 goes to ShareSinaActivity, and 769 is the
		// generic share below.
		switch (shareType) {
		case 771:
			beginThreadToSendToWxText(0);
			break;
		case 772:
			beginThreadToSendToWxText(1);
			break;
		case 770:

			onSinaWeiboViewClick();
			break;
		case 769: {

			model = mAdapter.getItem(mExpandPosition);

			String activityName = MiguRingUtils.isEmpty(mChartName) ? aliasName
					: mChartName;
			// The generic share uses channel argument 3. Topic activities share either the chart
			// through extraShareActivity or the row through extraShare. For non-activity rows the
			// link is passed without UTF8toURL encoding. With no expanded row, the chart is shared
			// under its display name.
			if (model != null) {
				if (isTopicActivityType) {
					if (isShareActivity) {
						String url = null;
						url = MiguRingUtils.getShareUrlAddress(null, null,
								null, null, null,
								3, true, false,
								activityName);
						String data = UTF8toURL.toUtf8String(url);
						MiguRingUtils.extraShareActivity(mContext,
								activityName, null, data);
					} else {
						String url = null;
						url = MiguRingUtils.getShareUrlAddress(
								model.getToneType(), model.getCrbtId(),
								model.getAlertToneId(),
								model.getNetworkToneId(),
								model.getSongDIYIdWithPrefix(),
								3, true, true,
								activityName);
						String data = UTF8toURL.toUtf8String(url);
						MiguRingUtils.extraShare(mContext,
								model.getToneName(), model.getSingerName(),
								data);
					}

				} else {
					if (isActivityShare) {

						String url = MiguRingUtils.getShareUrlAddress(
								model.getToneType(), model.getCrbtId(),
								model.getAlertToneId(),
								model.getNetworkToneId(),
								model.getSongDIYIdWithPrefix(),
								3, true, true,
								activityName);
						String data = UTF8toURL.toUtf8String(url);

						MiguRingUtils.extraShare(mContext,
								model.getToneName(), model.getSingerName(),
								data);
					} else {
						String url = MiguRingUtils.getShareUrlAddress(
								model.getToneType(), model.getCrbtId(),
								model.getAlertToneId(),
								model.getNetworkToneId(),
								model.getSongDIYIdWithPrefix(),
								3, false, false,
								null);
						MiguRingUtils.extraShare(mContext,
								model.getToneName(), model.getSingerName(),
								url);

					}
				}
			} else {

				String url = MiguRingUtils.getShareUrlAddress(null, null, null,
						null, null, 3, true, false,
						activityName);
				String data = UTF8toURL.toUtf8String(url);
				MiguRingUtils.extraShare(mContext, activityName, null, data);

			}

			break;
		}
		default:
			break;
		}
	}

	@Override
	public void crbtMonthlyOnClick() {
		// Opens activity 87 with this chart as the menu name, and records the event both in the
		// action log and through Track.
		Bundle bundle = new Bundle();
		bundle.putString("firstMenuName", secondMenuName);
		ActivityManager.gotoActivity(DiyMusicListActivity.this,
				87, bundle, 0,
				null);
		MiguRingUtils.writeActionLog(DiyMusicListActivity.this,
				R.string.mobstat_diyMonth, R.string.tab_name_more_info);
		Track.onEvent(DiyMusicListActivity.this, Constants.MGR_MAIN_MY_DIYMONTH, "",
				"", "", "", "", "", "");
	}

	/**
	 * These header views exist only when initView inflated the topic header. updateHeaderLayout
	 * uses them.
	 */
	private ImageView ivTopic;
	private TextView tvTopicDesc;
	private View mHeaderView;

	private TextView btnTuwen;

	/**
	 * The base class flag makes the first-page load start at most once per instance, whether
	 * onCreate or an outside caller gets there first.
	 */
	@Override
	public void startDataThread() {
		if (!hasStartDataThread) {
			startThreadToLoadData(mChartName, 1);
			hasStartDataThread = true;
		}

	}

	/**
	 * This static is shared by all instances. startThreadToLoadData seeds it once, and
	 * isNeedRefresh advances it when the account changes.
	 */
	public static String mLastValidId = "";

	/**
	 * Only the chart named by top_list_freee reloads on an account switch, and only after its
	 * first load has recorded a validId. It reloads as a pull refresh, so the old rows are
	 * replaced.
	 */
	public void refreshListitem() {
		if (hadInitValidId && isNeedRefresh()
				&& mChartName.equals(getResources().getString(R.string.top_list_freee))) {
			isRefresh = true;
			startThreadToLoadData(mChartName, 2);
		}
	}

	private boolean isNeedRefresh() {
		// This returns false when both ids are empty or when they match. Otherwise it stores the
		// new id and returns true. For example, "" to "A" gives true and stores "A", "A" to "A"
		// gives false, and "A" to logged out gives true and stores null.
		String currValidId = null;
		if (UserProfile.getInstance().isLogin()) {
			currValidId = UserProfile.getInstance().getUserModel().getValidId();
		}
		if ((MiguRingUtils.isEmpty(mLastValidId) && MiguRingUtils.isEmpty(currValidId))
				|| (!MiguRingUtils.isEmpty(mLastValidId) && mLastValidId.equals(currValidId))) {
			return false;
		}
		mLastValidId = currValidId;
		return true;
	}

	/**
	 * Used together with setIsCurrentSelected to decide whether onPlayStop resets the expanded
	 * row.
	 */
	public void setIsSegmentItem(boolean isSegmentItem) {
		this.isSegmentItem = isSegmentItem;
	}

	public void setIsCurrentSelected(boolean isCurrentSelected) {
		this.isCurrentSelected = isCurrentSelected;
	}

	/**
	 * 滑动到其他分块后，重置当前播放列表项状态
	 */

	private void updateListItemState() {
		// If the expanded row is visible and a different URL is now playing, the row is reset to
		// item state 2, its progress bar is shown, and the expansion and both segment flags are
		// cleared. If it is off screen, only the expansion is cleared. The visible range is
		// compared without the header offset, which is added only when picking the child.
		if (mExpandPosition == -1) {
			return;
		}
		int firstIndex = mListView.getFirstVisiblePosition();
		int lastIndex = mListView.getLastVisiblePosition();
		if ((mExpandPosition >= firstIndex && mExpandPosition <= lastIndex)) {
			View currView = mListView.getChildAt(mExpandPosition - firstIndex
					+ mListView.getHeaderViewsCount());
			if (currView == null) {
				return;
			}
			Object tag = currView.getTag();
			if (tag != null && tag instanceof DiyMusicListItemHolder) {
				DiyMusicListItemHolder holder = (DiyMusicListItemHolder) tag;
				if ("RINGBOX".equals(holder.getToneType())) {
					return;
				}
				if (!MiguRingUtils.isEmpty(Constants.mCurListenUrl)
						&& !Constants.mCurListenUrl.equals(holder.getListenUrl())) {
					holder.setItemState(2, false);
					holder.getLinePgsBar().setVisibility(View.VISIBLE);
					isSegmentItem = false;
					isCurrentSelected = false;
					mExpandPosition = -1;

				}
			}
		} else {
			mExpandPosition = -1;
		}
	}

    @Override
	public void diyOnClick() {
		// Opens activity 87, the same target as crbtMonthlyOnClick, but without logging.
		Bundle bundle = new Bundle();
		bundle.putString("firstMenuName", secondMenuName);
		ActivityManager.gotoActivity(mContext,
				87, bundle, 0,
				null);

	}

	private FastLoginDialog loginDialog;

	private void handleLogin(Bundle bundle) {
		// This is message 13 from UserLoginAsyncTask. Status "1920000" clears the user-failure
		// flag, sets RESULT_OK and closes the verification dialog. Any other status shows the
		// description, or a generic failure when it is empty.
		dismissProgressDialog();
		String status = bundle.getString("status");
		String desc = bundle.getString("desc");
		if (status != null && status.equals("1920000")) {
			if (loginDialog != null) {
				loginDialog.dismissDialog();
			}
			UserProfile.getInstance().setUserFailure(false);
			setResult(RESULT_OK);
			Toast.makeText(this, desc, Toast.LENGTH_LONG).show();
			sendVerDialog.dismissDialog();
		} else {
			if (!MiguRingUtils.isEmpty(desc)) {
				Toast.makeText(this, desc, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, R.string.login_fail_trylater,
						Toast.LENGTH_SHORT).show();
			}
		}

	}

    @Override
	public void switchFastLogin() {
		// 切换登录方式
		MiguRingUtils.startUserLogin(null);
	}

    /**
     * The number is validated before any request. The confirm dialog is built once with the first
     * valid number and reshown with the current one. Confirming calls getVeryCode, which reads the
     * phoneNumber field.
     */
    @Override
	public void clickReceiveVerificationCode(String mPhone) {
		phoneNumber = mPhone;
		if (MiguRingUtils.isEmpty(phoneNumber)) {
			Toast.makeText(mContext,
					R.string.login_verify_phone_number_not_null,
					Toast.LENGTH_SHORT).show();
			return;
		}
		if (!RegularExpression.isMobile(phoneNumber)) {
			Toast.makeText(mContext,
					R.string.login_verify_phone_number_format_fail,
					Toast.LENGTH_SHORT).show();
		} else {
			if (sendVerDialog == null) {
				sendVerDialog = new ConfirmSendVerDialog(mContext, phoneNumber);
				sendVerDialog
						.setConfirmSendVerDialogOnClickListener(new ConfirmSendVerDialogOnClickListener() {

							@Override
							public void buttonConfirmSendVerClick() {
								getVeryCode();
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

    @Override
	public void fastLogin(String mPhone, String verycode) {
		// 登入
		if (MiguRingUtils.isEmpty(mPhone)) {
			Toast.makeText(mContext,
					R.string.login_verify_phone_number_not_null,
					Toast.LENGTH_SHORT).show();
		} else if (MiguRingUtils.isEmpty(verycode)) {
			Toast.makeText(mContext, R.string.login_verify_verycode_not_null,
					Toast.LENGTH_SHORT).show();
		} else {
			showProgressDialog(mContext, "", getResources()
					.getString(R.string.tip_logining), true);
			if (loginAsyncTask != null) {
				loginAsyncTask.cancel(true);
				loginAsyncTask = null;
			}
			loginAsyncTask = new UserLoginAsyncTask(this, mHandler);
			loginAsyncTask.setParams(
					mPhone,
					null,
					"短信登录",
					verycode);
			loginAsyncTask.execute();
		}

	}

	private void getVeryCode() {
		// The previous request is cancelled before a new one is sent for phoneNumber with the
		// "verifyCodeLogin" type.
		if (veryCodeTask != null) {
			veryCodeTask.cancel(true);
			veryCodeTask = null;
		}

		veryCodeTask = new UserGetVerifyCodeAsyncTask(this, mHandler);
		veryCodeTask.execute(new String[] {phoneNumber,
				"verifyCodeLogin"});
	}

	/**
	 * This shared flag is 1 by default and after any preview play, and 0 right after the full-song
	 * button. updateListItemPlayState resets the middle row of the tag history only while it is
	 * not 0.
	 */
	public static int doFullSongClick = 1;

	/**
	 * resultCode 1 counts as success: it marks the user's tone list for reload, flags
	 * MyRingMainActivity and broadcasts ORDER_SUCC. 3 is treated as failure, and any other code
	 * counts as success for the auto-download. On success with auto-download chosen, currModel is
	 * downloaded and set as the ringtone only. The SDK message is shown unless it is empty.
	 */
	private MiguSdk.IPayCallback payCallback = new MiguSdk.IPayCallback() {
		@Override
		public void onResult(int resultCode, String statusCode,
				String message, String itemId, Object obj) {

			boolean isOrderSucceed = true;
			String orderResultText = message;
			switch (resultCode) {

			case 1:
				UserProfile.getInstance().getUserModel()
						.setMyringTypeAndClean("toneList");
				MyRingMainActivity.isNeedRefresh = true;
				sendBroadcast(new Intent(
						"android.intent.action.MAIN_TAB.ORDER_SUCC"));
				break;
			case 3:
				isOrderSucceed = false;
				break;
			default:
				break;
			}
			if (isAutoDownloadAlertTone && isOrderSucceed) {
				downloadAlertClick(currModel, true, false, false, null, true);
			}
			if (!"".equals(orderResultText)) {
				Toast.makeText(DiyMusicListActivity.this, orderResultText,
						Toast.LENGTH_SHORT).show();
			}

		}
	};

	/**
	 * Set by orderCrbtClick and read only by payCallback after the SDK payment returns.
	 */
	private boolean isAutoDownloadAlertTone = false;
}
