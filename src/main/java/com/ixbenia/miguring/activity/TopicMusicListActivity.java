/*
 * Shows a paged, pull-to-refresh list of tones for one chart or topic and handles everything done
 * from a row. ShowChartDetailAsyncTask loads pages: a scroll near the bottom appends the next page
 * (pullType 1), and a pull reloads from offset 0 (pullType 2). Every async result comes back as a
 * message into handleMessage, which routes it to a do*Bundle method. Tapping a row expands it,
 * then a delayed message plays it. Its operate buttons reach ordering, alert-tone download,
 * giving, sharing, voting and full-song play through viewOnClick, often after fetching tone detail
 * into caches kept per login state. mPsbDialogType records which progress dialog is up, so cancel
 * and network errors stop the matching task.
 */
package com.ixbenia.miguring.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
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
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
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
import com.ixbenia.miguring.activity.myring.DiyProduceActivityGroup;
import com.ixbenia.miguring.adapter.ListRingToneAdapter;
import com.ixbenia.miguring.asyncTask.GetDownloadUrlAsyncTask;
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
import com.ixbenia.miguring.layoutholder.MediaItemOperateListener;
import com.ixbenia.miguring.layoutholder.RingToneItemHolder;
import com.ixbenia.miguring.model.ColorRingModel;
import com.ixbenia.miguring.model.ContactModel;
import com.ixbenia.miguring.model.UserModel;
import com.ixbenia.miguring.model.UserProfile;
import com.ixbenia.miguring.token.TokenService;
import com.ixbenia.miguring.util.ActivityManager;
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
 * 专题从缓存表进行分页，支持下拉刷新。
 */
public class TopicMusicListActivity extends BasicActivity implements
		AdapterView.OnItemClickListener, AbsListView.OnScrollListener,
		PullToRefreshListView.OnRefreshListener,
		MediaItemOperateListener, ListViewDialogOnClickListener,
		TokenLoginReceiver.TokenLoginListener, SharePickDialog.SharePickClickListener,
		MiguDialog.ButtonOnClickListener, FastLoginDialogOnClickListener, Animotion {
	/**
	 * Task that fetches a download URL for GENERALTONE alert tones; replaced on each
	 * downloadAlertClick, and its answer arrives as message 38.
	 */
	private GetDownloadUrlAsyncTask downloadTask;
	/**
	 * Owner tag passed to playMusic and stopPlayMusic so playback started here is attributed to
	 * this screen.
	 */
	public static final String TAG_TOPIC_MUSIC_LIST_ACTIVITY = "TopicMusicListActivity";
	private ImageView advertImageView;
	/**
	 * Comes from the "needUseDataCache" extra (default true); passed to the page task and also
	 * gates writing fetched pages to the database.
	 */
	private boolean needUseDataCache = true;
	private PullToRefreshListView mListView;
	private LoadingStatuView mStatuView;
	private ListRingToneAdapter mAdapter;
	private ShowChartDetailAsyncTask mChartDetailTask;
	/**
	 * Backing list shared by reference with mAdapter; pages are appended to it and it is cleared
	 * only when a refresh returns rows.
	 */
	private ArrayList<ColorRingModel> mDataList;

	private Context mContext;
	private String mChartName, mChartContentType;
	private String aliasName;
	/**
	 * Static, so it is shared by every instance; when true and "needLoadData" is false, onCreate
	 * loads nothing and waits for startDataThread.
	 */
	public static boolean isTopListItem = false;
	/**
	 * Static validId of the user seen at the first load, or empty when logged out; isNeedRefresh
	 * compares against it to detect a login change.
	 */
	public static String mLastValidId = "";

	/**
	 * Adapter index (headers excluded) of the opened row, -1 when none; order, tone-detail, share
	 * and login follow-ups all act on this row.
	 */
	private int mExpandPosition = -1;
	private DiyZonePopupWindow mPopWindow;

	/**
	 * Chart detail version from the extras (default -1), sent with every page request and database
	 * save; updateData replaces it.
	 */
	private int mDetailVersion;
	private View mHeaderView;
	private ImageView ivTopic;
	private TextView tvTopicDesc, btnTuwen;
	/**
	 * Last description and image URL applied to the header; starting empty means the first
	 * non-empty value from the server triggers an update.
	 */
	private String mChartDesc = "", mChartImgUrl = "";

	private ListViewCrbtDialog mDialogCrbt;
	private ListViewAlertToneDialog mDialogAlert;
	private SharePickDialog mDialogSharePick;
	private MiguDialog mDialogVipTip;
	/**
	 * Content type from the "chartContentType" extra, defaulting to "OTHER"; it sets the adapter
	 * flag, the DIY mode of the order dialog, the advert and whether pages are cached.
	 */
	private String mContentType;
	public static final String DIYTYPE = "TopicMusic";
	Bundle bundle;
	/**
	 * Set once the last page is known; pullType 1 loads and onScroll stop while it is true, and a
	 * refresh with rows resets it.
	 */
	private boolean isEnd;
	public static final String PLAYGAMETONG = " gametong";
	public static final String ENTRY = " entry";
	/**
	 * Both flags are set from outside through the setters; onPlayStop runs updateListItemState
	 * only when isSegmentItem is true and isCurrentSelected is false.
	 */
	private boolean isSegmentItem = false;
	private boolean isCurrentSelected = true;
	/**
	 * Set by onItemClick from the row holder's state change: 0 when it went from 1 to 2, 1 when it
	 * went from 2 to 1; a value of 1 stops a tap on the opened row from collapsing it.
	 */
	private int OPERATION;
	private boolean mInitData = false;
	/**
	 * Makes startThreadToLoadData record mLastValidId only on the first load of this instance.
	 */
	private boolean hadInitValidId = false;
	/**
	 * Static, shared across instances: botag is the holder of the last clicked row, boTager the
	 * one before, and boTTager the one before that; updateListItemPlayState resets these older
	 * rows.
	 */
	private static Object boTager;// 两个操作
	private static Object botag;
	private static Object  boTTager;// 多个操作
	private OrderToneAsyncTask mOrderToneTask;
	/**
	 * Which progress dialog is showing: 1 token login, 2 tone detail, 3 ordering, -1 none;
	 * onCancel and the doException methods use it to stop the right task.
	 */
	private int mPsbDialogType;
	private ShowToneDetailAsyncTask mToneDetailTask;
	/**
	 * True while a pull-to-refresh request is pending; it makes a result replace the list instead
	 * of appending, and makes errors end the refresh animation.
	 */
	private boolean isRefresh;// 刷新
	private TokenLoginReceiver mTokenReceiver;
	private MiguDialog centerCrbtDialog;
	private TextView diyButton;
	private TextView playButton;
	private TextView RingkingButton;
	public static final String RINGKING = "ringking";
	private boolean isTopicActivityType = false;
	private boolean isActivityShare = false;
	private boolean isShareActivity = false;
	private Button titbutton;
	private ColorRingModel currModel;
	/**
	 * Price string from the order dialog, copied into the PayInfo built by orderSDK.
	 */
	private String currPrice = "0";
	private boolean isOrderCrbting;
	// 下载相关
	private boolean setAlarmTone;
	/**
	 * These ring, SMS and alarm flags and downCurrModel are kept while the download URL is
	 * fetched, so message 38 can resume downloadAlertClick with the same choices.
	 */
	private boolean setRingTone;
	private boolean setSmsTone;
	private ColorRingModel downCurrModel;
	// 下载相关完
	private UserGetVerifyCodeAsyncTask veryCodeTask;// 获取验证码任务
	private UserLoginAsyncTask loginAsyncTask;// 登录任务
	private String phoneNumber;// 手机号码
	private FastLoginDialog loginDialog;// 登录dialaog
	private ConfirmSendVerDialog sendVerDialog;
	/**
	 * Set by orderCrbtClick; after payment payCallback downloads currModel's alert tone unless the
	 * result code was 3.
	 */
	private boolean mIsAutoDownloadAlertTone = false;
	private MediaPlayer mediaPlayer;
	private SensorManager mSensorManager;
	private ShakeListenerUtils shakeUtils;
	private LinearLayout contentLayoutView;
	/**
	 * Tone detail caches keyed by getDetailMapKeyForModel; the login map is trusted only while
	 * mLoginValidId equals the current user's validId.
	 */
	private Map<String, ColorRingModel> mDetailMap_login;
	private Map<String, ColorRingModel> mDetailMap_unlogin;
	private String mLoginValidId;
	private SendMsgToWXAsyncTask mSendWxMsgTask;
	/**
	 * Called by the pay SDK when orderSDK finishes. Every non-empty result message is shown as a
	 * toast.
	 */
	private MiguSdk.IPayCallback payCallback = new MiguSdk.IPayCallback() {

		@Override
		public void onResult(int resultCode, String resultCodeMsg,
				String resultMsg, String itemId, Object ogj) {
			String result = resultMsg;
			boolean isCanDown = true;
			// Code 1 marks the user's tone list for reload and broadcasts an order success; code 3
			// suppresses the automatic alert-tone download; other codes still allow it.
			switch (resultCode) {
			case 1:
				UserProfile.getInstance().getUserModel()
						.setMyringTypeAndClean("toneList");
				MyRingMainActivity.isNeedRefresh = true;
				sendBroadcast(new Intent("android.intent.action.MAIN_TAB.ORDER_SUCC"));
				break;
			case 3:
				isCanDown = false;
				break;
			default:
				break;
			}
			// Passes isGenera true, so downloadAlertClick uses currModel's stored URL directly
			// instead of fetching one.
			if (mIsAutoDownloadAlertTone && isCanDown) {
				downloadAlertClick(currModel, true, false, false, null, true);
			}

			if (!"".equals(result)) {
				Toast.makeText(TopicMusicListActivity.this, result,
						Toast.LENGTH_SHORT).show();
			}
		}
	};
	public static String CHARTNAME = "ChartName";

	/**
	 * Static play flag: viewOnClick sets it to 0 for the full-song button, and a preview play in
	 * doPlayIconClick sets it back to 1; while it is 0, updateListItemPlayState leaves boTager's
	 * row alone.
	 */
	public static int doFullSongClick = 1;
	/**
	 * Static chart names; MCHARTNAME is cleared in onPause and restored from chart in onResume, so
	 * it tracks the chart on screen.
	 */
	public static String MCHARTNAME;
	public static String chart;
	TongVotingAsyncTask tongVoteAsynTask;
	/**
	 * Row index of the last vote, read by RefreshListView when the vote succeeds.
	 */
	private int listPosition;
	/**
	 * Reset to -1 once a detail result or a dialog cancel has been handled; doToneDetailBundle
	 * reads it to decide which dialog follows a detail load.
	 */
	private int mLoginBtnType;// 0为彩铃 1为振铃, 2为赠送
	/**
	 * Built in onResume, and only for the shake screen.
	 */
	MediaPlayerShake mps;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the activity runs inside a parent activity, the parent is used as context for
		// views, dialogs and tasks; otherwise the activity itself is.
		mContext = this.getParent();
		if (mContext == null) {
			mContext = this;
		}
		if (mContext == null) {
			mContext = this.getApplicationContext();
		}

		tag = "TopicMusicListActivity";
		// Set to empty before the extras are read, and an empty or null alias is normalized again
		// below, so aliasName is never null after this method.
		aliasName = "";

		bundle = this.getIntent().getExtras();
		if (bundle != null) {
			mChartName = bundle.getString("chartName");
			aliasName = bundle.getString("aliasName");
			if (TextUtils.isEmpty(aliasName)) {
				aliasName = "";
			}
			isActivityShare = bundle.getBoolean("isactivityshare");
			mChartContentType = bundle.getString("type");

			if ("topicActivity".equals(mChartContentType)) {
				isTopicActivityType = true;
			} else {
				isTopicActivityType = false;
			}
			// The version defaults to -1 and needLoadData to false, so a top-list item without
			// that flag waits for startDataThread.
			mDetailVersion = bundle.getInt("chartDetailVersion", -1);
			firstMenuName = bundle.getString("firstMenuName");
			isTopListItem = bundle.getBoolean("isTopListItem", false);
			needUseDataCache = bundle.getBoolean("needUseDataCache", true);
			mInitData = bundle.getBoolean("needLoadData", false);

			mContentType = bundle.getString("chartContentType");
			if (MiguRingUtils.isEmpty(mContentType)) {
				mContentType = "OTHER";
			}
		}
		
		MCHARTNAME = mChartName;
		chart = mChartName;

		// 厅柜的名字
		secondMenuName = mChartName;
		setContentView(R.layout.music_list_activiy);
		contentLayoutView = (LinearLayout) findViewById(R.id.contentLayoutView);
		// Topic-activity charts show the DIY/play/ranking bar and title style 2 with a share icon;
		// tapping the title option button then shares the whole chart in onClick.
		if (mChartContentType.equals("topicActivity")) {
			LinearLayout dd = (LinearLayout) findViewById(R.id.topic_play);
			dd.setVisibility(View.VISIBLE);
			setActivityTitleType(2);
			getBtnTitleOptionMenu().setBackgroundResource(R.drawable.shared);
		} else {
			setActivityTitleType(1);

		}
		// CHARTNAME is static and is also the bundle key used in toPlay, so from here on those
		// bundles are keyed by this content type.
		CHARTNAME = mChartContentType;
		setTitleName(MiguRingUtils.isEmpty(aliasName) ? mChartName : aliasName);
		setShowBackButton(true);
		initView();
    toPlay();
		// Top-list items defer their first load to startDataThread, which the host calls later,
		// unless the caller asked for data at once.
		if (!isTopListItem || mInitData) {
			startDataThread();
		}
		Button backBtn = (Button) this
				.findViewById(R.id.btnActivityTitleBack);
		if (backBtn != null) {
			backBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});
		}

		// The advert image is appended to the content layout only once and stays hidden until
		// showcrbtOrdiyAdvert decides to show it; its clicks go to onClick.
		if (advertImageView == null) {
			advertImageView = new ImageView(mContext);
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			advertImageView.setLayoutParams(params);
			advertImageView.setVisibility(View.GONE);
			advertImageView.setOnClickListener(this);
			contentLayoutView.addView(advertImageView);
		}
		showcrbtOrdiyAdvert();
	}

	@Override
	public void playAnimotion() {

		Intent intent = new Intent(TopicMusicListActivity.this,
				ShakeActivity.class);
		intent.putExtra("media", 1);
		startActivity(intent);
		overridePendingTransition(R.anim.shake_hui, R.anim.shake_rotate);
		TopicMusicListActivity.this.finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MCHARTNAME = "";
		// Only the shake screen registers the sensor listener in onResume, so only it unregisters
		// here; the same secondMenuName check guards both.
		if (secondMenuName.equals(getApplication().getResources().getString(
				R.string.mobstat_appshake))) {
			mSensorManager.unregisterListener(shakeUtils);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// Playback can change while another window has focus, so both the visible rows and the
		// remembered clicked rows are re-synced when focus changes.
		updateListPlayState();
		updateListItemPlayState();
	}

	@Override
	public void onBackBtnClick(View v) {
		finish();
	}

	private void initView() {

		mListView = (PullToRefreshListView) this
				.findViewById(R.id.lvMusicList);

		mStatuView = new LoadingStatuView(mContext);
		mStatuView.setViewState(1);
		mStatuView.setOnClickListener(this);

		if ("topic".equals(mChartContentType) || "topicActivity".equals(mChartContentType)) {
			View layoutTopicHeader = LayoutInflater.from(mContext).inflate(
					R.layout.topic_header_view_layout, null);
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

		mDataList = new ArrayList<ColorRingModel>();
		// The last adapter argument is true for any content type other than "OTHER"; the adapter
		// holds mDataList itself, so appending and then notifying updates the list.
		mAdapter = new ListRingToneAdapter(mContext, mDataList, false,
				!"OTHER".equals(mContentType));
		mAdapter.setOpenedPosition(mExpandPosition);
		mAdapter.setRingListItemOperateClickListener(this);
		mAdapter.setChartContentType(mContentType);
		mListView.setAdapter(mAdapter);

		mListView.setOnItemClickListener(this);
		mListView.setOnScrollListener(this);
		mListView.setonRefreshListener(this);
	}

  /**
   * Wires the topic-activity bar, which is visible only for "topicActivity" charts.
   */
  private void toPlay() {
    titbutton = (Button) findViewById(R.id.btnActivityTitleOption);
		diyButton = (TextView) findViewById(R.id.diyoneId);
		playButton = (TextView) findViewById(R.id.diyTwoId);
		RingkingButton = (TextView) findViewById(R.id.diythreeId);
		LinearLayout topicLinearLayout = (LinearLayout) findViewById(R.id.topic_play);
		if (mChartContentType.equals("topicActivity")) {
			topicLinearLayout.setVisibility(View.VISIBLE);
			diyButton.setVisibility(View.VISIBLE);
			playButton.setVisibility(View.VISIBLE);
			RingkingButton.setVisibility(View.VISIBLE);
		}
		// This one listener is also handed to DiyZonePopupWindow, so the popup's buttons call back
		// here. Each call shows the popup, then the switch on the view id handles the upload,
		// record, edit and cancel buttons; the bar button itself falls through to default.
		diyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 弹窗的按钮也回调到这个监听
				if (mPopWindow == null) {
					mPopWindow = new DiyZonePopupWindow(TopicMusicListActivity.this,
							this, DIYTYPE);
				}
				mPopWindow.showAtLocation((View) findViewById(R.id.lvMusicList), 81, 0, 0);
				if (v == diyButton) {
					Track.onEvent(mContext, Constants.MGR_TOPICACTIVITY_MYMATCH, "", "", "", "", "", "", "");
				}
				switch (v.getId()) {
				case R.id.btnCancel:
					MiguRingUtils.writeActionLog(TopicMusicListActivity.this,
							R.string.mobstat_maintab_diy_cancel, "");
					mPopWindow.dismiss();
					Track.onEvent(mContext, Constants.MGR_TOPICACTIVITY_MYMATCH_CANCEL, "", "", "", "", "", "", "");
					break;
				case R.id.btnUpload:
					MiguRingUtils.writeActionLog(TopicMusicListActivity.this,
							R.string.mobstat_maintab_diy_edit, "");
					Bundle bundle = new Bundle();
					bundle.putString(CHARTNAME, "");
					Intent intent = new Intent(TopicMusicListActivity.this,
							DiyProduceActivityGroup.class);
					TopicMusicListActivity.this.startActivity(intent);
			    Track.onEvent(TopicMusicListActivity.this, Constants.MGR_MAIN_MY_DIYWORKS, "", "", "", "", "", "", "");
					MiguRingUtils.writeActionLog(mContext,
							R.string.mobstat_user_upload,
							R.string.tab_name_user_tone);			
					mPopWindow.dismiss();
					// These global source and entry markers are set after each DIY path is
					// started, so the target screens can read where the tone came from.
					Constants.MUSIC_SOURCE = Constants.MUSIC_UPLOAD;
					Constants.MUSIC_ENTRA = Constants.MUSIC_ACTIVITY;
					break;

				case R.id.btnRecord:
					Bundle recordBundle = new Bundle();
					recordBundle.putString(CHARTNAME, mChartName);
					MiguRingUtils.writeActionLog(TopicMusicListActivity.this,
							R.string.mobstat_maintab_diy_record, "");
					ActivityManager
							.gotoActivity(TopicMusicListActivity.this,
									69,
									recordBundle, 0, null);
					mPopWindow.dismiss();
					Constants.MUSIC_SOURCE = Constants.MUSIC_RECORDING;
					Constants.MUSIC_ENTRA = Constants.MUSIC_ACTIVITY;
					Track.onEvent(mContext, Constants.MGR_TOPICACTIVITY_MYMATCH_RECO, "", "", "", "", "", "", "");

					break;

				case R.id.btnEditTone:
					Bundle bundle2 = new Bundle();
					bundle2.putInt("intent_key_ring_type", 4);
					bundle2.putInt("intent_upload_source_activity", 1);
					bundle2.putString(CHARTNAME, mChartName);
					ActivityManager.gotoActivity(TopicMusicListActivity.this,
							103, bundle2, 125, null);
					mPopWindow.dismiss();
					Constants.MUSIC_SOURCE = Constants.MUSIC_CLIP;
					Constants.MUSIC_ENTRA = Constants.MUSIC_ACTIVITY;
					Track.onEvent(mContext, Constants.MGR_TOPICACTIVITY_MYMATCH_DAREN, "", "", "", "", "", "", "");
					break;
				default:
					break;
				}

			}
		});
		// Opens another instance of this activity on the same chart, copying the original extras.
		// The alias is set to the charts tab name, which makes that instance use the "0" uncached
		// page request and turns off its scroll paging.
		RingkingButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Bundle bundle2 = new Bundle(bundle);
				bundle2.putBoolean("isactivityshare", true);
				bundle2.putString("firstMenuName",
						bundle.getString("aliasName"));
				bundle2.putString("chartName", mChartName);
				bundle2.putString("aliasName",
						getResources().getString(R.string.tab_name_charts));
				bundle2.putString("type", "top");
				ActivityManager.gotoActivity(TopicMusicListActivity.this, ActivityManager.ACTIVITY_TOPIC_MUSIC_LIST,
						bundle2, 0, null);
				MiguRingUtils.writeActionLog(TopicMusicListActivity.this,
						R.string.toplay_ringking, null);
				Track.onEvent(mContext, Constants.MGR_TOPICACTIVITY_CHARTS, "", "", "", "", "", "", "");
			}
		});


		playButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Entering the contest needs a login and a bound phone; handelLogin has already
				// started the login flow when it returns false.
				if (handelLogin(TopicMusicListActivity.this)) {
					if (UserProfile.getInstance().isNeedBindPhone()) {
						showPhoneBindDialog(TopicMusicListActivity.this);
					} else {
						Bundle bundle = new Bundle();
						bundle.putString(CHARTNAME, mChartName);
						ActivityManager.gotoActivity(
								TopicMusicListActivity.this,
								113,
								bundle, 0, null);
						MiguRingUtils.writeActionLog(TopicMusicListActivity.this,
								R.string.toplay_entry, null);
						Track.onEvent(mContext, Constants.MGR_TOPICACTIVITY_MATCHLIST, "", "", "", "", "", "", "");
					}
				}

			}
		});

	}

	public void showcrbtOrdiyAdvert() {

		UserModel userModel = UserProfile.getInstance().getUserModel();
		if (("charts".equals(mChartContentType)
				|| "networkToneCharts".equals(mChartContentType)
				|| "topic".equals(mChartContentType))
				&& (aliasName == null || !aliasName.equals("铃音盒"))
				&& UserProfile.getInstance().isLogin() && mContentType != null) {
			if ((mContentType.equals("OTHER") || mContentType.equals("DIY"))
					&& (userModel != null && !userModel.isOpenCRBTMonthly())) {
				Drawable drawable = getResources().getDrawable(
						R.drawable.advert_crbt_btn_selector);
				advertImageView.setImageDrawable(drawable);
				advertImageView.setVisibility(View.VISIBLE);
			} else if (userModel != null && userModel.isOpenCRBTMonthly()) {
				advertImageView.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Returns true when logged in; otherwise starts the login screen and returns false, and
	 * callers must stop.
	 */
	public static boolean handelLogin(Context context) {

		if (!UserProfile.getInstance().isLogin()) {
			MiguRingUtils.startUserLogin(null);
			return false;
		}
		return true;
	}

	/**
	 * Starts one page request. pullType 1 appends from offset mDataList.size() and updates the
	 * footer; pullType 2 reloads from offset 0 for a refresh. The result comes back as message 20.
	 */
	private void startThreadToLoadData(String chartName, int pullType) {
		// Only the first load records the current user's validId in the static mLastValidId, as
		// the baseline for refreshListitem.
		if (!hadInitValidId) {
			String userValidId = null;
			if (UserProfile.getInstance().isLogin()) {
				userValidId = UserProfile.getInstance().getUserModel()
						.getValidId();
			}
			userValidId = (userValidId == null) ? "" : userValidId;
			mLastValidId = userValidId;
			hadInitValidId = true;
		}
		if (pullType == 1) {
			int statuViewState = mStatuView.getViewState();
			// A page load goes ahead only before the first start, or when the footer is idle (0)
			// or shows a failure (3, 5, 6). While state 1 marks a request in flight, a second
			// scroll event returns here, and end state 4 also blocks.
			if (!hasStartDataThread || statuViewState == 0
					|| statuViewState == 5
					|| statuViewState == 6
					|| statuViewState == 3) {
				// DO NOTHING
			} else {
				return;
			}
			if (isEnd) {
				return;
			}

			mStatuView.setViewState(1);

			// A still-running page task is stopped before the new one, so two pages cannot be
			// appended out of order.
			if (mChartDetailTask != null
					&& mChartDetailTask.getStatus() == AsyncTask.Status.RUNNING) {
				mChartDetailTask.stopTask();
				mChartDetailTask.cancel(true);
				mChartDetailTask = null;
			}

			// The alias chooses the request: no alias or any other alias uses the cache setting;
			// the charts tab alias forces an uncached request with "0"; the casual alias forces an
			// uncached request with an empty argument.
			if (MiguRingUtils.isEmpty(aliasName)) {
				mChartDetailTask = new ShowChartDetailAsyncTask(mContext,
						mHandler, mChartName, needUseDataCache);
			} else if (aliasName.equals(getResources().getString(
					R.string.tab_name_charts))) {
				mChartDetailTask = new ShowChartDetailAsyncTask(mContext,
						mHandler, mChartName, false, "0");

			} else if (aliasName.equals(getResources().getString(
					R.string.mobstat_casual))) {
				mChartDetailTask = new ShowChartDetailAsyncTask(mContext,
						mHandler, mChartName, false, "");
			} else {
				mChartDetailTask = new ShowChartDetailAsyncTask(mContext,
						mHandler, mChartName, needUseDataCache);
			}
			mChartDetailTask.setChartContentType(mContentType);
			// Arguments are offset, version and pullType; with 40 rows loaded, the next request
			// starts at 40.
			mChartDetailTask.execute(mDataList.size(), mDetailVersion,
					1);
		} else if (pullType == 2) {
			if (aliasName != null
					&& aliasName
							.equals(getResources().getString(R.string.tab_name_charts))) {
				// 缓存
				  mChartDetailTask = new ShowChartDetailAsyncTask(mContext,
				  mHandler, mChartName, needUseDataCache, "0");


			} else if (aliasName.equals(getResources().getString(
					R.string.mobstat_casual))) {
				mChartDetailTask = new ShowChartDetailAsyncTask(mContext,
						mHandler, mChartName, false, "");
			} else {
				mChartDetailTask = new ShowChartDetailAsyncTask(mContext,
						mHandler, chartName, needUseDataCache);
			}
			mChartDetailTask.setChartContentType(mContentType);
			mChartDetailTask.execute(0, mDetailVersion, 2);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == mStatuView) {

			int statuViewState = mStatuView.getViewState();
			if (statuViewState == 3
					|| statuViewState == 5
					|| statuViewState == 6) {
				startThreadToLoadData(mChartName, 1);
			}
		}

		if (v == titbutton) {
			isShareActivity = true;
			if (mDialogSharePick == null) {
				mDialogSharePick = new SharePickDialog(mContext);
				mDialogSharePick.setListener(this);
			}
			String aliasName = bundle.getString("aliasName");
			String s = MiguRingUtils.isEmpty(aliasName) ? mChartName
					: aliasName;
			mDialogSharePick.showShareDialog(s, null);
			MiguRingUtils
					.writeActionLog(mContext, R.string.mobstat_share,
							R.string.mobstat_topic_detail);
		}

		if (v == advertImageView) {
			if (mContentType.equals("OTHER")
					|| mContentType.equals("DIY")) {
				ActivityManager.gotoActivity(this, 112, null, 0, null);
			}
		}
	}

	@Override
	protected void handleMessage(Message msg) {
		super.handleMessage(msg);
		Bundle bundle = msg.getData();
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
		case 26:
			doOrderCrbtResult(msg.getData());
			break;
		case 68:
			if (bundle != null) {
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
		case 4:
			// Message 4 is the delayed play posted by onItemClick, and arg1 holds the row opened
			// at posting time. If the user opened row 3 and then row 5 before the delay ran out,
			// the message for row 3 is dropped here.
			if (msg.arg1 != mExpandPosition) {
				break;
			}
			if (mExpandPosition != -1 && msg.arg1 == mExpandPosition) {
				// isVisibleOperateLayout true keeps the auto-play quiet: no toasts on failure, and
				// the current tone is not stopped when it is already the same one.
				doPlayIconClick(null, mExpandPosition,
						false, true);
			}
			break;
		case 13: {
			handleLogin(msg.getData());
		}
			break;

		case 38:
			if(msg.getData()!=null){
				String status=msg.getData().getString("status");
				String desc=msg.getData().getString("desc");
				// A download URL came back: it is stored on the saved model, and
				// downloadAlertClick runs again with isGenera true, so the direct-download branch
				// runs instead of another fetch.
				if("3500000".equals(status)){
					String downloadUrl=msg.getData().getString("downloadUrl");
					downCurrModel.setAlertToneDownloadUrl(downloadUrl);
					downloadAlertClick(downCurrModel, setRingTone, setSmsTone,
							setAlarmTone, null,true);
				}else{
					dismissProgressDialog();
					Toast.makeText(TopicMusicListActivity.this, desc,Toast.LENGTH_SHORT).show();
				}
			}else{
				dismissProgressDialog();
			}
			break;
		case 89:
			dismissProgressDialog();
			doTongVoteResponse(bundle);
			break;
		default:
			break;
		}
	}

	private void doOrderCrbtResult(Bundle bundle) {
		// Closes the progress and order dialogs first. Status "3000014" carries transId and
		// itemExt on to payment through orderSDK; "3100034" also broadcasts TONE_LIBRARY_FULL; any
		// other status only shows its description.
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

	// 鉴权成功 通过sdk进行订购
	private void orderSDK(String transiD, String itemExt) {
		// Builds the pay request from currModel, which doCrbtClick set, and the logged-in user's
		// fields; nothing happens when no model is selected. The outcome arrives in payCallback.
		if (currModel != null) {
			UserModel userModel = UserProfile.getInstance().getUserModel();
			PayInfo payInfo = new PayInfo();
			payInfo.setCtype("1");
			payInfo.setChannelId(channel_id);
			payInfo.setCpId("");
			payInfo.setContentId(currModel.getCrbtId());// 内容id
			payInfo.setChargeID(userModel.getPhoneNumber());// 手机号码
			payInfo.setIDType(userModel.getIDType());
			payInfo.setItemId(userModel.getItemIdA());
			payInfo.setItemMethod(userModel.getItemMethod());
			payInfo.setItemPrice(currPrice); // 价格
			payInfo.setProductName(currModel.getToneName());// 产品名称

			payInfo.setTransId(transiD);
			payInfo.setItemExt(itemExt);
			payInfo.setCookie("");

			MiguSdk.pay(this, "1", payInfo, "",
					payCallback);
		}
	}

	private void doChartDetailMessageBundle(Bundle bundle) {
		// Applies one page result (message 20). Status "2000001" is success; any other status
		// counts as a failure.
		if (bundle == null) {
			return;
		}

		String status = bundle.getString("status");
		boolean isFromDb = bundle.getBoolean("isFromDb", false);

		if ("2000001".equals(status)) {
			String chartDesc = bundle.getString("chartDesc");
			String chartImageUrl = bundle.getString("imgUrl");
			List<ColorRingModel> dataList = bundle
					.getParcelableArrayList("resultList");
			// A refresh replaces the list only when it returned rows, so an empty refresh keeps
			// the old ones; the end markers are reset with it.
			if (isRefresh) {
				if (dataList != null && !dataList.isEmpty()) {
					mDataList.clear();
					refrenceCount = 0;
					isEnd = false;
				}
				mListView.onRefreshComplete();
				mListView.setSelection(0);
			}
			/* -----------------更新标题信息 */
			if (mDataList == null || mDataList.isEmpty()) {
				doUpdateChartInfo(chartDesc, chartImageUrl);
			}
			/* -----------------更新列表信息 */
			if (dataList != null && dataList.size() > 0) {
				mDataList.addAll(dataList);
				mAdapter.setRingList(mDataList);
				mAdapter.notifyDataSetChanged();
			}
			mStatuView.setViewState(0);
			// Pages served from the database carry their own end flag; pages from the network
			// infer the end from their size.
			if (isFromDb) {
				isEnd = bundle.getBoolean("isEnd", false);
				if (isEnd) {
					mStatuView.setViewState(4);
				}
			} else {
				// The first network page sets refrenceCount to its size, and a later page that is
				// smaller or empty marks the end. With a first page of 20 rows, a later page of 7
				// sets footer state 4 and isEnd. An empty first page leaves refrenceCount at 0 and
				// does not mark the end.
				if (refrenceCount == 0 && dataList != null) {
					refrenceCount = dataList.size();
				} else if ((dataList == null || dataList.size() < refrenceCount)
						|| dataList.size() == 0) {
					mStatuView.setViewState(4);
					isEnd = true;
				}
				// Network pages of cacheable content are written to the database on a new thread.
				// needDeleteData is true only for a refresh that returned rows, so the saver
				// replaces the chart's stored rows instead of appending to them.
				if (       !"DIYTIME".equals(mContentType)
						&& !"DIY".equals(mContentType)
						&& needUseDataCache
						&& !isFromDb) {
					boolean needDeleteData = false;
					if (isRefresh && dataList != null && !dataList.isEmpty()) {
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
			// On failure, a refresh keeps the current rows and just shows a toast; a page load
			// sets footer state 3, so the next tap on it retries.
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

	/**
	 * 更新专题描述和图片
	 * 
	 * @param chartDesc
	 * @param chartImgUrl
	 */
	private void doUpdateChartInfo(String chartDesc, String chartImgUrl) {
		// Runs only for topic charts. It normalizes nulls to empty, compares the values with the
		// last ones applied, saves changed fields through ChartMainDBAdapter, and redraws only the
		// changed parts of the header.
		if (!("topic".equals(mChartContentType) || "topicActivity".equals(mChartContentType))) {
			return;
		}
		chartDesc = (chartDesc == null) ? "" : chartDesc;
		chartImgUrl = (chartImgUrl == null) ? "" : chartImgUrl;

		boolean needUpdateDesc = false;
		boolean needUpdateImgUrl = false;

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
				chartMainDBAdapter
						.updateChartImageUrl(mChartName, mChartImgUrl);
			}

			updateHeaderLayout(needUpdateDesc, needUpdateImgUrl);
		}
	}

	private void updateHeaderLayout(boolean needUpateDesc,
			boolean needUpdateImageUrl) {
		// 如果图片和文字都为空，则不显示头部
		if (MiguRingUtils.isEmpty(mChartImgUrl)
				&& MiguRingUtils.isEmpty(mChartDesc)) {
			mHeaderView.setVisibility(View.GONE);
		} else {
			mHeaderView.setVisibility(View.VISIBLE);
			if (MiguRingUtils.isEmpty(mChartDesc)) {
				tvTopicDesc.setVisibility(View.GONE);
			} else {
				if (needUpateDesc) {
					tvTopicDesc.setVisibility(View.VISIBLE);
					btnTuwen.setVisibility(View.GONE);
					// Descriptions of 112 characters or more are clamped to four lines with an
					// ellipsis, and the toggle button is shown.
					if (mChartDesc.length() >= 112) {
						btnTuwen.setVisibility(View.VISIBLE);
						tvTopicDesc.setLines(4);
						tvTopicDesc.setEllipsize(TextUtils.TruncateAt.END);
						btnTuwen.setOnClickListener(new View.OnClickListener() {

							// Per-listener state: true means the text is collapsed. The first tap
							// removes the ellipsis and calls setSingleLine(false) to release the
							// line limit; the next tap restores four lines and the expand label.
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
									tvTopicDesc
											.setEllipsize(TextUtils.TruncateAt.END);
									tvTopicDesc.setLines(4);
								}
							}
						});

					}
					Pattern p = Pattern.compile("<a href=\"(.*?)\">");
					// The matcher reads the text as it was before the loop, so replacing into
					// mChartDesc does not disturb the scan; replace() rewrites every copy of the
					// same href at once.
					Matcher m = p.matcher(mChartDesc);
					if (UserProfile.getInstance().isLogin()) {
						String phone = UserProfile.getInstance().getUserModel()
								.getPhoneNumber();
						while (m.find()) {
							String http = m.group(1);
							String temp;
							if (http.endsWith("\\")) {
								temp = http.substring(0, http.length() - 1);
							} else {
								temp = http;
							}
							if (temp.contains("?")) {
								temp += "&phoneNumber=" + phone + "\"";
							} else {
								temp += "?phoneNumber=" + phone + "\"";
							}
							if (!temp.startsWith("http://")
									&& !temp.startsWith("https://")) {
								temp = "http://" + temp;
							}
							mChartDesc = mChartDesc.replace(http, temp);
						}
					} else {
						while (m.find()) {
							String http = m.group(1);
							String temp;
							if (http.endsWith("\\")) {
								temp = http.substring(0, http.length() - 1);
							} else {
								temp = http;
							}
							if (!temp.startsWith("http://")
									&& !temp.startsWith("https://")) {
								temp = "http://" + temp;
							}
							mChartDesc = mChartDesc.replace(http, temp);
						}
					}
					tvTopicDesc
							.setText(Html
									.fromHtml(mChartDesc
											+ "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;"));
					// LinkMovementMethod lets the rewritten anchors respond to taps; fromHtml
					// alone only styles them.
					tvTopicDesc.setMovementMethod(LinkMovementMethod
							.getInstance());

				}
			}

			if (MiguRingUtils.isEmpty(mChartImgUrl)) {
				ivTopic.setVisibility(View.GONE);
			} else {
				if (needUpdateImageUrl) {
					ivTopic.setVisibility(View.VISIBLE);
					// The image is cached in memory and on disk, cleared before loading, shown
					// with a placeholder, and faded in over 1000 ms.
					DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()
							.cacheInMemory(true).cacheOnDisk(true)
							.resetViewBeforeLoading(true)
							.displayer(new FadeInBitmapDisplayer(1000))
							.showImageOnLoading(R.drawable.detail_default_pic)
							.build();
					ImageLoaderTools.displayImage(mChartImgUrl, ivTopic,
							displayImageOptions, mContext);
				}
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	/**
	 * Size of the first network page, the baseline that later pages are compared with to detect
	 * the end; a refresh with rows resets it to 0.
	 */
	private int refrenceCount;

	@Override
	public void onScroll(final AbsListView view, final int firstItem,
			final int itemCount, final int totalCount) {
		// 一屏显示的条目数 + 第一个条目位置 = 最下边条目位置,当滑到剩余10个条目时,开启加载数据线程
		if (totalCount > 1
				&& (firstItem + itemCount >= (totalCount - 10))
				&& (mDataList != null && !mDataList.isEmpty() && !isEnd && !this
						.getResources().getString(R.string.tab_name_charts)
						.equals(bundle.getString("aliasName")))
				&& !this
						.getResources()
						.getString(R.string.mobstat_casual)
						.equals(bundle.getString("aliasName"))
				&& mListView.getState() != 2
				&& mListView.getState() != 4
				&& mStatuView.getViewState() != 1
				&& mStatuView.getViewState() != 6) {
			startThreadToLoadData(mChartName, 1);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// botag判断是否在同一屏单个操作

		if (boTager != null) {
			boTTager = boTager;
		}
		if (botag != null) {
			boTager = botag;
		}
		botag = view.getTag();

		// Taps on header views are ignored, and adapter indexes are list positions minus the
		// header count.
		if (position >= mListView.getHeaderViewsCount()) {// mListView.getHeaderViewsCount())是减去header个数
			ColorRingModel model = mAdapter.getItem(position
					- mListView.getHeaderViewsCount());

			if (model != null) {
				// Ring-box rows open their own detail screen instead of expanding.
				if ("RINGBOX".equals(model
						.getToneType())) {
					Bundle bundle = new Bundle();
					bundle.putParcelable("intentKeyCrbtModel", model);
					bundle.putString("intentKeyFrom",
							TopicMusicListActivity.class.toString());
					bundle.putString("firstMenuName", firstMenuName);
					bundle.putString("secondMenuName", secondMenuName);
					ActivityManager.gotoActivity(mContext, ActivityManager.ACTIVITY_MUSIC_BOX_DETAIL, bundle, 0, null);
					
					MiguRingUtils.writeActionLog(mContext,
							R.string.mobstat_view_ringbox_detail, mChartName);
				} else {
					Object obj = view.getTag();
					if (obj != null && obj instanceof RingToneItemHolder) {
						RingToneItemHolder holder = (RingToneItemHolder) obj;
						// The holder flips between states 1 and 2 together with its line progress
						// bar, and OPERATION records which way it went for the collapse test
						// below.
						if (holder.getItemState() == 1) {
							holder.setItemState(2,
									true);
							holder.getLinePgsBar().setVisibility(View.VISIBLE);
							OPERATION = 0;
						} else if (holder.getItemState() == 2) {
							holder.setItemState(1,
									true);
							holder.getLinePgsBar()
									.setVisibility(View.INVISIBLE);
							OPERATION = 1;
						}

					}
					// Tapping the opened row collapses it unless the holder just went from state 2
					// to 1, in which case it is opened and played again.
					if (mExpandPosition != -1
							&& mExpandPosition == position
									- mListView.getHeaderViewsCount()
							&& OPERATION != 1) {
						mExpandPosition = -1;
						mAdapter.setOpenedPosition(-1);
					} else {
						// 清理已经打开的条目
						if (mExpandPosition != -1) {
							// Resets the previously opened row if it is on screen; its child index
							// is its list position minus the first visible position. For example,
							// opened row 7, one header and first visible 5 give child 3.
							int firstVisiblePosition = parent
									.getFirstVisiblePosition();
							View opendedView = parent
									.getChildAt(mExpandPosition
											+ mListView.getHeaderViewsCount()
											- firstVisiblePosition);
							if (opendedView != null
									&& opendedView.getTag() != null) {
								((RingToneItemHolder) opendedView.getTag())
										.getBackPgsBar().setProgress(0);
								((RingToneItemHolder) opendedView.getTag())
										.getLinePgsBar()
										.setVisibility(View.VISIBLE);
							}
						}
						mExpandPosition = position
								- mListView.getHeaderViewsCount();
						mAdapter.setOpenedPosition(mExpandPosition);

						MiguRingUtils.smoothScrollListView(mListView, position);

						// Playback is posted with the item animation's duration as delay, so it
						// starts after the row has expanded; handleMessage case 4 checks the row
						// is still the opened one.
						Message msg = mHandler.obtainMessage();
						msg.what = 4;
						msg.arg1 = mExpandPosition;
						mHandler.sendMessageDelayed(
								msg,
								getResources()
										.getInteger(
												R.integer.animation_listview_item_duration));
					}
				}
			}
		}
	}

	/** 更新条目播放状态 */
	private void updateListPlayState() {
		// Walks every visible child (end - first + 1 of them) and lets handleListen set each tone
		// row's icon to match the current playback; ring-box rows are skipped.
		int first = mListView.getFirstVisiblePosition();
		int end = mListView.getLastVisiblePosition();
		for (int i = 0; i <= end - first; i++) {
			View contentView = mListView.getChildAt(i);
			if (contentView != null) {
				Object tag = contentView.getTag();
				if (tag != null && tag instanceof RingToneItemHolder) {
					RingToneItemHolder holder = (RingToneItemHolder) tag;
					if (!"RINGBOX".equals(holder
							.getToneType())) {
						MiguRingUtils.handleListen(mContext, holder,
								holder.getListenUrl(),
								holder.getFullListenUrl(), null,
								holder.isDiyTone());
					}
				}
			}
		}

	}

	public void updateListItemPlayState() {
		// The last clicked row is re-synced. The rows clicked two and three taps ago go back to
		// state 2 when some other URL is now playing, and the older row is also re-synced and
		// marks the selection as no longer current.
		if (botag != null && botag instanceof RingToneItemHolder) {
			RingToneItemHolder holder = (RingToneItemHolder) botag;
			if (!"RINGBOX".equals(holder
					.getToneType())) {
				MiguRingUtils.handleListen(mContext, holder,
						holder.getListenUrl(), holder.getFullListenUrl(), null,
						holder.isDiyTone());
			}
		}
		if (boTTager != null && boTTager instanceof RingToneItemHolder) {
			RingToneItemHolder holder = (RingToneItemHolder) boTTager;
			if (!"RINGBOX".equals(holder.getToneType())
					&& !MiguRingUtils.isEmpty(Constants.mCurListenUrl)
					&& !Constants.mCurListenUrl.equals(holder.getListenUrl())) {
				holder.setItemState(2, false);
			}
		}
		if (boTager != null && boTager instanceof RingToneItemHolder&&doFullSongClick!=0) {
			RingToneItemHolder holder = (RingToneItemHolder) boTager;
			if (!"RINGBOX".equals(holder
					.getToneType()) ) {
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

	@Override
	protected void doExceptionNet(int asytaskKey) {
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
				if (secondMenuName
						.equals(getApplication()
								.getResources()
								.getString(
										R.string.mobstat_appshake))) {
					mStatuView.setViewState(8);
				} else {
					mStatuView.setViewState(5);
				}
			}
		}

	}

	@Override
	protected void doExceptionIO(int asytaskKey) {
		// Same handling as doExceptionNet, except that a page load failure sets footer state 6
		// instead of 5.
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
				if (secondMenuName
						.equals(getApplication()
								.getResources()
								.getString(
										R.string.mobstat_appshake))) {
					mStatuView.setViewState(8);
				} else {
					mStatuView.setViewState(6);
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Stops any outstanding page task and reports RESULT_OK to a caller that started this
		// screen for a result.
		if (mChartDetailTask != null) {
			mChartDetailTask.stopTask();
			mChartDetailTask.cancel(true);
			mChartDetailTask = null;
		}
		this.setResult(Activity.RESULT_OK);
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Player broadcasts are needed only while the screen is visible; onStart turns them back
		// on. The fast-login dialog is closed too.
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
		// A share started from a row must not reuse the whole-chart flag set by the title button.
		// The static chart names are restored here because onPause cleared MCHARTNAME.
		isShareActivity = false;
		CHARTNAME = mChartContentType;
		MCHARTNAME = chart;
		
    resetAdapter();
		// An order dialog still showing may be stale after another screen opened monthly service,
		// so its monthly state is reloaded.
		if (mDialogCrbt != null && mDialogCrbt.isShow()) {
			mDialogCrbt.updateCrbtMonthly();
		}
		// The shake screen builds a new player, sensor manager and shake listener on every resume,
		// which pairs with the unregister in onPause.
		if(getApplication().getResources().getString(
				R.string.mobstat_appshake).equals(secondMenuName)){
			mediaPlayer = new MediaPlayer();
			// 声明SensorManager
			mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
			shakeUtils = new ShakeListenerUtils(this, mChartName,this);
			mps = new MediaPlayerShake(getAssets(), mediaPlayer,
					mSensorManager, shakeUtils);

		}
		showcrbtOrdiyAdvert();
	}

	@Override
	public void onListenError() {
		super.onListenError();
		resetAdapter();
	}

	@Override
	public void onPlayStop(String listenUrl) {
		// 需要更新adapter状态
		resetAdapter();
		// When playback stops, the opened row is reset only if it is a segment item that is no
		// longer the current selection.
		if (isSegmentItem && !isCurrentSelected) {
			updateListItemState();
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

	@Override
	public void onRefresh() {
		if (mDataList != null && !mDataList.isEmpty()) {
			if (mStatuView.getViewState() == 1
					&& mChartDetailTask != null) {
				mChartDetailTask.stopTask();
				mChartDetailTask.cancel(true);
				mChartDetailTask = null;
			}

			isRefresh = true;
			startThreadToLoadData(mChartName, 2);
		} else {
			if (mStatuView.getViewState() == 5
					|| mStatuView.getViewState() == 6
					|| mStatuView.getViewState() == 3) {
				isRefresh = false;
				mListView.onRefreshComplete();
				startThreadToLoadData(mChartName, 1);
			} else {
				mListView.onRefreshComplete();
			}
		}
	}

	@Override
	public void viewOnClick(View contentView, View clickView, int listPosition,
			int operateViewType) {
		if (botag != null) {
			boTager = botag;
		}
		botag = contentView.getTag();

		if (262 == operateViewType) {
			Object obj = clickView.getTag();
			if (obj != null) {
				int tag = (Integer) obj;
				if (2 == tag) {
					doPlayIconClick( contentView,listPosition,
							false, false);

				} else if (1 == tag) {
					doPlayIconClick(contentView, listPosition,
							true, false);
				}
			}

		} else if (257 == operateViewType) {
			doCrbtClick(contentView, listPosition);

		} else if (258 == operateViewType) {
			doAlertToneClick(contentView, listPosition);

		} else if (259 == operateViewType) {
			doGiveClick(contentView, listPosition);

		} else if (260 == operateViewType) {
			isShareActivity = false;
			doShareClick(contentView, listPosition);
		} else if (280 == operateViewType) {
			showProgressDialog(this, "",
					getResources().getString(R.string.sub_diy_tip_vote), false);
			doTongVoteClick(contentView, listPosition);
		} else if (261 == operateViewType) {
			// Clearing the static flag before a full-song play keeps updateListItemPlayState from
			// resetting the previous row.
			doFullSongClick=0;
			doFullSongClick(contentView, listPosition);
		}

	}

	private void doPlayIconClick(View contentView, int listPosition,
			boolean isButtonFullSongClick, boolean isVisibleOperateLayout) {

		ColorRingModel model = mAdapter.getItem(listPosition);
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
					doFullSongClick=1;
				}
				id = model.getCrbtId();
			}

			String currentListenUrl = Constants.mCurListenUrl;
			if (!isVisibleOperateLayout) {
				stopPlayMusic(TAG_TOPIC_MUSIC_LIST_ACTIVITY);
			}
			// 没有播放过
			if (currentListenUrl == null
					|| (!currentListenUrl.equals(listenUrl) && !(MiguRingUtils
							.splitString(currentListenUrl).equals(MiguRingUtils
							.splitString(listenUrl)) && MiguRingUtils
							.splitString(currentListenUrl).equals(
									MiguRingUtils.splitString(listenUrl))))) {
				// An empty URL or unmounted external storage aborts; toasts are shown only for
				// user clicks, not for the delayed auto-play.
				if (MiguRingUtils.isEmpty(listenUrl)) {
					if (!isVisibleOperateLayout) {
						Toast.makeText(mContext,
								R.string.tip_music_can_not_play,
								Toast.LENGTH_SHORT).show();
					}
					return;
				}

				if (!Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					if (!isVisibleOperateLayout) {
						Toast.makeText(mContext,
								R.string.tip_sdcard_cannot_use,
								Toast.LENGTH_SHORT).show();
					}
					return;
				}
				if (isVisibleOperateLayout) {
					stopPlayMusic(TAG_TOPIC_MUSIC_LIST_ACTIVITY);
				}
				// The current URL is stored before playMusic, because the icon re-sync compares
				// holder URLs against it.
				Constants.mCurListenUrl = listenUrl;
				ColorRingModel listenModel = new ColorRingModel();
				listenModel.setToneName(model.getToneName());
				listenModel.setSingerName(model.getSingerName());
				listenModel.setListenUrl(listenUrl);
				// 加入到导航栏要播放的条目
				MiguRingUtils.setNavPlayData(listenModel);

				playMusic(listenUrl, id, TAG_TOPIC_MUSIC_LIST_ACTIVITY,
						listPosition);

				MiguRingUtils.writeActionLog(mContext, R.string.mobstat_play,
						R.string.mobstat_topic_detail);
			}
			resetAdapter();
		}
	}

	private void doCrbtClick(View contentView, int listPosition) {
		// Uses the cached tone detail when there is one; otherwise it loads the detail, and
		// doToneDetailBundle opens the same dialog because mLoginBtnType is 0. The dialog's
		// download URL is the alert-tone URL, the detail's download URL for general tones, the
		// network URL for network tones, or the listen URL for DIY tones.
		mLoginBtnType = 0;
		currModel = mAdapter.getItem(listPosition);
		if (currModel != null) {
			ColorRingModel showModel = getCacheColorRingModel(currModel);
			if (showModel != null) {
				if (mDialogCrbt == null) {
					mDialogCrbt = new ListViewCrbtDialog(mContext);
					mDialogCrbt.setChartContentType(mContentType);
					mDialogCrbt.setListViewDialogOnClickListener(this);
				}
				if (mContentType.equals("DIY")) {
					mDialogCrbt.setDiy(true);
				} else {
					mDialogCrbt.setDiy(false);
				}
				String downloadUrl = currModel.getAlertToneDownloadUrl();
				if ("GENERALTONE".equals(currModel.getToneType())) {
					downloadUrl = showModel.getDownloadUrl();
				}
				if ("NETWORKTONE".equals(currModel.getToneType())) {
					downloadUrl = currModel.getNetworkToneDownloadUrl();
				} else if ("DIY".equals(currModel.getToneType())) {
					downloadUrl = currModel.getListenUrl();
				}
				mDialogCrbt.showDialog(showModel, downloadUrl);
			} else {
				startTheadToLoadToneInfo(currModel.getCrbtId(),
						currModel.getAlertToneId(), listPosition);
			}
		}
	}

	private void doAlertToneClick(View contentView, int listPosition) {
		// Needs no detail load. Network and DIY tones always open the dialog; other tones need an
		// alert-tone download URL, or only a toast is shown.
		mLoginBtnType = 1;
		boolean showAlertToneDialog = false;
		ColorRingModel model = mAdapter.getItem(listPosition);
		if (model != null) {
			String toneType = model.getToneType();
			if ("NETWORKTONE".equals(toneType)
					|| "DIY".equals(toneType)) {
				showAlertToneDialog = true;
			} else {
				if (MiguRingUtils.isEmpty(model.getAlertToneDownloadUrl())) {
					Toast.makeText(mContext,
							R.string.tip_current_alert_tone_cannot_download,
							Toast.LENGTH_SHORT).show();
				} else {
					showAlertToneDialog = true;
				}
			}
		}
		if (showAlertToneDialog) {
			if (mDialogAlert == null) {
				mDialogAlert = new ListViewAlertToneDialog(mContext);
				mDialogAlert.setListViewDialogOnClickListener(this);
			}
			mDialogAlert.showDialog(model);
		}
	}

	private ColorRingModel getCacheColorRingModel(ColorRingModel model) {
		// Returns cached detail for the model's id key, or null to force a reload. The login cache
		// holds only while the current validId equals mLoginValidId: detail cached for user A is
		// dropped as soon as user B is logged in. Logging out clears the login cache and uses the
		// logged-out map.
		if (model == null) {
			return null;
		}
		ColorRingModel showModel = null;
		String key = MiguRingUtils.getDetailMapKeyForModel(model.getCrbtId(),
				model.getAlertToneId(), model.getNetworkToneId());

		if (UserProfile.getInstance().isLogin()) {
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
					showModel = mDetailMap_login.get(key);
				}
			}
		} else {
			mLoginValidId = null;
			if (mDetailMap_login != null && !mDetailMap_login.isEmpty()) {
				mDetailMap_login.clear();
			}
			if (mDetailMap_unlogin != null
					&& mDetailMap_unlogin.containsKey(key)) {
				showModel = mDetailMap_unlogin.get(key);
			}
		}
		return showModel;
	}

	private void doGiveClick(View contentView, int listPosition) {
		// Needs a login with ordering rights and a bound phone. A tone with a CRBT id but no
		// alert-tone id asks a user who is neither VIP nor CRBT-enabled to open VIP first. The
		// action is logged even when it is refused.
		mLoginBtnType = 2;
		if (isLoginOrOpenCrbt(null)) {
			if (UserProfile.getInstance().isNeedBindPhone()) {
				showPhoneBindDialog(this);
				return;
			}
			ColorRingModel model = mAdapter.getItem(listPosition);
			if (model != null) {
				ColorRingModel showModel = getCacheColorRingModel(model);
				if (showModel != null) {
					if (MiguRingUtils.isEmpty(showModel.getAlertToneId())
							&& !MiguRingUtils.isEmpty(showModel.getCrbtId())
							&& !"VIP".equals(UserProfile.getInstance().getUserModel()
									.getMusicVipType())
							&& !UserProfile.getInstance().getUserModel()
									.isOpenCrbt()) {
						showConfirmOpenVipDialog(false);
						return;
					}
					jumpToGiveActivity(showModel);
				} else {
					startTheadToLoadToneInfo(model.getCrbtId(),
							model.getAlertToneId(), listPosition);
				}
			}
		}
		MiguRingUtils.writeActionLog(mContext, R.string.mobstat_give_tone,
				R.string.mobstat_topic_detail);
	}

	// 铜投票
	private void doTongVoteClick(View contentView, int listPosition) {
		// Replaces any running vote task and remembers the row for RefreshListView; viewOnClick
		// already showed the progress dialog, and the result returns as message 89.
		if (tongVoteAsynTask != null) {
			tongVoteAsynTask.stopTask();
			tongVoteAsynTask.cancel(true);
			tongVoteAsynTask = null;
		}
		ColorRingModel model = mAdapter.getItem(listPosition);
		this.listPosition = listPosition;
		tongVoteAsynTask = new TongVotingAsyncTask(TopicMusicListActivity.this,
				mHandler, model.getSongDIYIdWithPrefix(), mChartName);
		tongVoteAsynTask.execute(model.getSongDIYIdWithPrefix());
		MiguRingUtils
				.writeActionLog(TopicMusicListActivity.this,
						R.string.mobstat_playtone_ranking,
						R.string.mobstat_upload_manager);

	}

	// 投票界面返回结果
	private void doTongVoteResponse(Bundle bundle) {
		// Status "9110121" means the vote counted: its description is shown and the row's count is
		// raised; any other status shows the fixed refusal text.
		if (bundle != null) {
			String deleteStatus = bundle.getString("status");
			String deleteDesc = bundle.getString("desc");
			if ("9110121".equals(deleteStatus)) {
				Toast.makeText(this, deleteDesc, Toast.LENGTH_SHORT).show();
				RefreshListView();
			} else {
				Toast.makeText(this, "投票不成功，你已经投了票", Toast.LENGTH_SHORT).show();
			}
		}

	}

	public void RefreshListView() {
		// Raises the voted row's count in place by parsing it as an integer, so "12" becomes "13",
		// then redraws the list.
		int i = Integer.valueOf(mDataList.get(listPosition).getTongVotes());
		i++;
		mDataList.get(listPosition).setTongVotes(i + "");
		mAdapter.setRingList(mDataList);
		mAdapter.notifyDataSetChanged();
		mDataList.get(listPosition).getTongVotes();
	}

	private void doShareClick(View contentView, int listPosition) {
		if (mDialogSharePick == null) {
			mDialogSharePick = new SharePickDialog(mContext);
			mDialogSharePick.setListener(this);
		}
		ColorRingModel model = mAdapter.getItem(listPosition);
		if (model != null) {
			mDialogSharePick.showShareDialog(model.getToneName(),
					model.getSingerName());
		}
		MiguRingUtils
				.writeActionLog(mContext, R.string.mobstat_share,
						R.string.mobstat_topic_detail);
	}
	private void doFullSongClick(View contentView, int listPosition){
		doPlayIconClick(contentView, listPosition,true,false);
		MiguRingUtils.writeActionLog(mContext,
				 R.string.mobstat_listen_allsong, R.string.mobstat_topic_detail);
		
	}

	private void startTheadToLoadToneInfo(String crbtId, String alertToneId,
			int position) {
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
		crbtId = (crbtId == null) ? "" : crbtId;
		alertToneId = (alertToneId == null) ? "" : alertToneId;
		mToneDetailTask.setMenuName(firstMenuName, secondMenuName);
		mToneDetailTask
				.execute(crbtId, alertToneId, null, String.valueOf(position));
	}

	private void doToneDetailBundle(Bundle bundle) {
		// Applies a tone-detail result (message 22). On status "3000009" the detail is cached
		// under the key of the opened row, which may differ from the position passed when loading,
		// and gets that row's tone type. Then the dialog chosen by mLoginBtnType opens. The early
		// returns skip the reset of mLoginBtnType at the end.
		dismissProgressDialog();
		mPsbDialogType = -1;
		if (bundle != null) {
			String status = bundle.getString("status");
			String desc = bundle.getString("desc");
			ColorRingModel showCrbtModel;
			ColorRingModel preModel;
			if ("3000009".equals(status)) {
				mStatuView.setViewState(0);
				showCrbtModel = bundle.getParcelable("result");
				if (showCrbtModel != null) {
					int currentPosition = mExpandPosition;
					 preModel = mAdapter.getItem(currentPosition);
					if (preModel == null) {
						return;
					}
					String key = MiguRingUtils.getDetailMapKeyForModel(
							preModel.getCrbtId(),
							preModel.getAlertToneId(),
							preModel.getNetworkToneId());
					showCrbtModel.setToneType(preModel.getToneType());
					if (UserProfile.getInstance().isLogin()) {
						mLoginValidId = UserProfile.getInstance()
								.getUserModel().getValidId();
						if (mDetailMap_login == null) {
							mDetailMap_login = new HashMap<String, ColorRingModel>();
						}
						mDetailMap_login.put(key, showCrbtModel);
					} else {
						if (mDetailMap_unlogin == null) {
							mDetailMap_unlogin = new HashMap<String, ColorRingModel>();
						}
						mDetailMap_unlogin.put(key, showCrbtModel);
					}
					if (mLoginBtnType == 0) {
						if (mDialogCrbt == null) {
							mDialogCrbt = new ListViewCrbtDialog(mContext);
							mDialogCrbt.setChartContentType(mContentType);
							mDialogCrbt.setListViewDialogOnClickListener(this);
						}
						if (mContentType.equals("DIY")) {
							mDialogCrbt.setDiy(true);
						} else {
							mDialogCrbt.setDiy(false);
						}
						String downloadUrl = preModel
								.getAlertToneDownloadUrl();
						if ("DIY".equals(preModel.getToneType())) {
							downloadUrl = preModel.getListenUrl();
						}
						mDialogCrbt.showDialog(showCrbtModel, downloadUrl);
					} else if (mLoginBtnType == 1) {
						if (mDialogAlert == null) {
							mDialogAlert = new ListViewAlertToneDialog(mContext);
							mDialogAlert.setListViewDialogOnClickListener(this);
						}
						mDialogAlert.showDialog(showCrbtModel);
					} else if (mLoginBtnType == 2) {
						if (MiguRingUtils.isEmpty(showCrbtModel
								.getAlertToneId())
								&& !MiguRingUtils.isEmpty(showCrbtModel
										.getCrbtId())
								&& !"VIP".equals(UserProfile.getInstance().getUserModel()
										.getMusicVipType())
								&& !UserProfile.getInstance().getUserModel()
										.isOpenCrbt()) {
							showConfirmOpenVipDialog(false);
							return;
						}
						jumpToGiveActivity(showCrbtModel);
					}
				}
			} else {
				Toast.makeText(mContext, desc, Toast.LENGTH_LONG).show();
			}

			mLoginBtnType = -1;
		}
	}

	private void jumpToGiveActivity(ColorRingModel colorRingModel) {
		// Hands prices and ids to the giving screen with both the CRBT and alert-tone boxes
		// already checked.
		Bundle dataBundle = new Bundle();
		dataBundle.putInt("crbtPrice", colorRingModel.getCrbtPrice());
		dataBundle.putInt("crbtVipPrice", colorRingModel.getCrbtVipPrice());
		dataBundle.putInt("alertTonePrice", colorRingModel.getAlertTonePrice());
		dataBundle.putInt("alertToneOriginalPrice",
				colorRingModel.getAlertToneOriginalPrice());
		dataBundle.putString("crbtId", colorRingModel.getCrbtId());
		dataBundle.putString("alertToneId", colorRingModel.getAlertToneId());
		dataBundle.putString("alertToneCopyrightId",
				colorRingModel.getAlertToneCopyrightId());
		dataBundle.putString("toneName", colorRingModel.getToneName());
		dataBundle.putString("singerName", colorRingModel.getSingerName());
		dataBundle.putBoolean("CRBT_IS_CHECKED", true);
		dataBundle.putBoolean("ALERT_TONE_IS_CHECKED", true);
		ActivityManager.gotoActivity(mContext, ActivityManager.ACTIVITY_GIVE_AWAY_SONG, dataBundle, 0, null);
	}

	@Override
	public void vipOnClick() {
		ActivityManager.gotoActivity(mContext, 53, null, 0, null);
	}

	@Override
	public void orderCrbtClick(ColorRingModel toneModel,
			boolean isAddPlaylist, boolean isAutoDownloadAlertTone, String mPrice) {

		mLoginBtnType = 0;
		currPrice = mPrice;
		mIsAutoDownloadAlertTone = isAutoDownloadAlertTone;
		String toneType = toneModel.getToneType();
		if (isLoginOrOpenCrbt(toneType)) {
			if (UserProfile.getInstance().isNeedBindPhone()) {
				showPhoneBindDialog(this);
				return;
			}
			mPsbDialogType = 3;
			showProgressDialog(mContext, null, getString(R.string.tip_ordering_tone),
					true);
			if (mOrderToneTask != null) {
				mOrderToneTask.stopTask();
				mOrderToneTask.cancel(true);
				mOrderToneTask = null;
			}

			String songName = toneModel.getToneName();
			String singerName = toneModel.getSingerName();

			mOrderToneTask = new OrderToneAsyncTask(mHandler, mContext);
			mOrderToneTask.setMenuName(firstMenuName, secondMenuName);
			mOrderToneTask.setAddToPlayList(isAddPlaylist);

			mOrderToneTask.execute(
					(toneModel.getCrbtId() == null) ? "" : toneModel.getCrbtId(),
					(toneType == null) ? "" : toneType, "123",
					(songName == null) ? "" : songName,
					(singerName == null) ? "" : singerName, "",
					String.valueOf(mExpandPosition));
		}

		MiguRingUtils
				.writeActionLog(mContext, R.string.mobstat_crbt_order,
						R.string.mobstat_topic_detail);
	}

	private void createCenterCrbtDialog(int contentResId, String[] btns) {

		if (centerCrbtDialog == null) {
			centerCrbtDialog = new MiguDialog(mContext, 2);
			centerCrbtDialog.setTitle(R.string.tip_title);
		}
		centerCrbtDialog
				.setTextContent("尊敬的用户，您所在的省还未正式推出收费版彩铃DIY包月服务，敬请期待!");
		centerCrbtDialog.setButtonTextArray(btns);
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
	public void downloadAlertClick(ColorRingModel crbtModel, boolean isSetRingTone,
			boolean isSetSmsTone, boolean isSetAlarmTone,
			ArrayList<ContactModel> chooseContactList, boolean isGenera) {

		setRingTone = isSetRingTone;
		setSmsTone = isSetSmsTone;
		setAlarmTone = isSetAlarmTone;
		String toneType = crbtModel.getToneType();
		if (!isGenera && toneType.equals("GENERALTONE")) {

			downCurrModel = crbtModel;
			showProgressDialog(mContext, null,
					getString(R.string.tip_ordering_tone),true);
			if (downloadTask != null) {
				downloadTask.cancel(true);
				downloadTask = null;
			}
			String netType = MiguRingUtils.getConnectTypeName(this);
			boolean isCmwap = false;
			if (netType != null && netType.equals("cmwap")) {
				isCmwap = true;
			}
			downloadTask = new GetDownloadUrlAsyncTask(mHandler, isCmwap, this);
			downloadTask.setMenuName(firstMenuName, secondMenuName);
			downloadTask.execute(crbtModel.getAlertToneId(), "123");
		} else {
			String downUrl = crbtModel.getAlertToneDownloadUrl();

			if (MiguRingUtils.isEmpty(downUrl)) {
				if ("NETWORKTONE".equals(toneType)) {
					downUrl = crbtModel.getNetworkToneDownloadUrl();
				} else
					if ("DIY".equals(toneType)) {
						downUrl = crbtModel.getListenUrl();
				}
			}
			if (!MiguRingUtils.isEmpty(downUrl)) {
				String sets = ToneSettingTools
						.traSetTypesToString(isSetRingTone, isSetSmsTone,
								isSetAlarmTone);

				MiguRingUtils.splitString(downUrl);
				String downUrl_t;
				if (toneType.equals("GENERALTONE")) {
					downUrl_t = downUrl;
				} else {
					downUrl_t = MiguRingUtils.splitString(downUrl);
				}
				MiguRingUtils.startToDownload(mContext, crbtModel,
						downUrl_t, sets,
						mDialogAlert != null ? mDialogAlert
								.getChooseContactList() : null,firstMenuName, secondMenuName,
						mExpandPosition);
				// The alert dialog is closed, and the action logged, only when that dialog exists;
				// a download started from payCallback can run without it.
				if (mDialogAlert != null) {
					mDialogAlert.dismissDialog();
					dismissProgressDialog();
					mLoginBtnType = 1;
					MiguRingUtils.writeActionLog(mContext,
							R.string.mobstat_alerttone_download,
							R.string.mobstat_topic_detail);
				}
			}

		}
	}

	@Override
	public void cancelDownloadAlertClick() {
		if (mDialogAlert != null) {
			mDialogAlert.dismissDialog();
		}
		mLoginBtnType = -1;
	}

	private boolean isLoginOrOpenCrbt(String toneType) {

		if ((UserProfile.getInstance().isLogin())
				&& !UserProfile.getInstance().isUserFailure()) {// 用户不为失败时
			if (UserProfile.getInstance().isNeedBindPhone()) {
				showPhoneBindDialog(this);
				return false;
			}
			if (mChartName.equals("限时免费")) {
				if ("VIP".equals(UserProfile.getInstance().getUserModel()
						.getMusicVipType())) {
					return true;
				} else if (!UserProfile.getInstance().getUserModel()
						.isOpenCrbt()) {
					showConfirmOpenVipDialog(false);
					return false;
				}
				return true;
			} else if (toneType != null && "DIY".equals(toneType)) {
				if (!"VIP".equals(UserProfile.getInstance().getUserModel()
						.getMusicVipType()) && !UserProfile.getInstance().getUserModel()
                .isOpenDIYMonthly() && !UserProfile.getInstance().getUserModel()
                .isOpenCRBTMonthly()) {
					if (UserProfile.getInstance().getUserModel().isCenterCrbtGateway()) {
						Bundle bundle = new Bundle();
						bundle.putString("firstMenuName",
								this.secondMenuName);
						ActivityManager.gotoActivity(this,
								87,
								bundle, 0, null);
					} else {
						createCenterCrbtDialog(
								R.string.sub_diy_dialog_putong,
								new String[] { "确定" });
					}
					return false;
				} else {
					return true;
				}
			} else {
				if ("VIP".equals(UserProfile.getInstance().getUserModel()
						.getMusicVipType())) {
					return true;
				} else if (!UserProfile.getInstance().getUserModel()
						.isOpenCrbt()) {
					showConfirmOpenVipDialog(false);
					return false;
				} else {
					return true;
				}
			}
		} else {
			MiguRingUtils.startUserLogin(null);
			return false;
		}
	}

	// 后台登陆
	private void doBeingTokenLogin() {
		// Shows a type 1 progress dialog and waits for the token-login broadcast; the receiver
		// registered here is unregistered in onTokenLoginFinish or onCancel.
		showProgressDialog(mContext, "", getString(R.string.tip_logining),
				true);
		mPsbDialogType = 1;
		registTokenLoginReceiver();
	}

	// 注册token广播
	private void registTokenLoginReceiver() {
		if (mTokenReceiver == null) {
			mTokenReceiver = new TokenLoginReceiver();
			mTokenReceiver.setTokenLoginListener(this);
		}
		IntentFilter tokenLoginBroadcastFileter = new IntentFilter();
		tokenLoginBroadcastFileter
				.addAction("token.login.broadcast.FINISH");
		registerReceiver(mTokenReceiver, tokenLoginBroadcastFileter);
	}

	@Override
	public void onTokenLoginFinish() {
		mPsbDialogType = -1;
		dismissProgressDialog();
		unregisterReceiver(mTokenReceiver);
		mTokenReceiver = null;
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
		if (mDialogAlert != null) {
			mDialogAlert.parseSelectContactCallBack(requestCode, resultCode,
					data);
		}
		if (requestCode == 12
				&& resultCode == Activity.RESULT_OK) {
			if (UserProfile.getInstance().isLogin()) {
				if (mDialogCrbt != null) {
					mDialogCrbt.dismissDialog();
				}
				if (mExpandPosition >= 0 && mExpandPosition < mAdapter.getCount()) {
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

	public void onSinaWeiboViewClick() {

		ColorRingModel model = mAdapter.getItem(mExpandPosition);
		if (model != null) {
			if (isTopicActivityType) {
				Intent intent = new Intent(TopicMusicListActivity.this,
						ShareSinaActivity.class);
				Bundle bundle = new Bundle();
				String toneName = model.getToneName();
				String chartName;
				if (MiguRingUtils.isEmpty(mChartName)) {
					chartName = aliasName;
				} else {
					chartName = mChartName;
				}

				String initialText = getString(
						R.string.share_content_for_weibo, toneName);
				String hidenText = "";

				if (isShareActivity) {
					hidenText = MiguRingUtils.getShareUrlAddress(null, null,
							null, null, null, 2, true, false, chartName);
					initialText = getString(
							R.string.share_content_for_weibo_activity,
							chartName);
				} else {
					hidenText = MiguRingUtils.getShareUrlAddress(
							model.getToneType(), model.getCrbtId(),
							model.getAlertToneId(),
							model.getNetworkToneId(),
							model.getSongDIYIdWithPrefix(), 2, true,
							true, chartName);
				}
				String resultString = UTF8toURL.toUtf8String(hidenText);
				bundle.putString("initialText", initialText);
				bundle.putString("hidenText", resultString);
				intent.putExtras(bundle);
				startActivity(intent);
			} else {
				Intent intent = new Intent(TopicMusicListActivity.this,
						ShareSinaActivity.class);
				Bundle bundle = new Bundle();
				String toneName = model.getToneName();
				String initialText = getString(
						R.string.share_content_for_weibo, toneName);
				String hidenText = "";
				String chartName;
				if (MiguRingUtils.isEmpty(mChartName)) {
					chartName = aliasName;
				} else {
					chartName = mChartName;
				}
				if (isActivityShare) {
					hidenText = MiguRingUtils.getShareUrlAddress(
							model.getToneType(), model.getCrbtId(),
							model.getAlertToneId(),
							model.getNetworkToneId(),
							model.getSongDIYIdWithPrefix(), 2, true,
							true, chartName);
				} else {
					hidenText = MiguRingUtils.getShareUrlAddress(
							model.getToneType(), model.getCrbtId(),
							model.getAlertToneId(),
							model.getNetworkToneId(),
							model.getSongDIYIdWithPrefix(), 2, false,
							false, null);
				}
				String resultString = UTF8toURL.toUtf8String(hidenText);
				bundle.putString("initialText", initialText);
				bundle.putString("hidenText", resultString);
				intent.putExtras(bundle);
				startActivity(intent);
			}
			MiguRingUtils.writeActionLog(mContext,
					R.string.mobstat_share_sina_weibo,
					R.string.mobstat_topic_detail);
		} else {// model==null
			Intent intent = new Intent(TopicMusicListActivity.this,
					ShareSinaActivity.class);
			Bundle bundle = new Bundle();
			String aliasName;
			if (MiguRingUtils.isEmpty(mChartName)) {
				aliasName = this.aliasName;
			} else {
				aliasName = mChartName;
			}

			String initialText = getString(R.string.share_content_for_weibo_activity, aliasName);
			String resultString = UTF8toURL.toUtf8String(MiguRingUtils
					.getShareUrlAddress(null, null, null, null, null,
							2, true, false, aliasName));
			bundle.putString("initialText", initialText);
			bundle.putString("hidenText", resultString);
			intent.putExtras(bundle);
			startActivity(intent);
		}

	}

	// 传文本
	public void beginThreadToSendToWxText(int sceneType) {
		// Shares to the chat app, with scene 0 or 1 coming from onShareItemClick. With no row
		// open, only topic activities share the chart link. With a row, chart shares and ring
		// boxes go as a web page, and other tones go as music with the listen URL and page link,
		// titled tone-singer.
		ColorRingModel model = mAdapter.getItem(mExpandPosition);

		if (model == null) {
			if (isTopicActivityType) {
				if (mSendWxMsgTask != null) {
					mSendWxMsgTask.cancel(true);
					mSendWxMsgTask = null;
				}
				mSendWxMsgTask = new SendMsgToWXAsyncTask(
						TopicMusicListActivity.this, mHandler);
				Bundle bundle = new Bundle();
				String url = null;
				String chartName;
				if (MiguRingUtils.isEmpty(mChartName)) {
					chartName = aliasName;
				} else {
					chartName = mChartName;
				}
				if (isTopicActivityType) {
					url = MiguRingUtils.getShareUrlAddress(null, null, null,
							null, null, 771, true, false,
							chartName);
				}

				bundle.putString("type", "netUrl");
				bundle.putString("urlOrPath", url);
				bundle.putString("tittle", chartName);
				Bitmap thumb = BitmapFactory.decodeResource(getResources(),
						R.drawable.share_logo);
				bundle.putParcelable("thumb", thumb);
				if (sceneType == 0) {
					bundle.putInt("sceneType", 0);
					MiguRingUtils
							.writeActionLog(mContext,
									R.string.mobstat_share_weixin_friend,
									R.string.mobstat_topic_detail);
				} else if (sceneType == 1) {
					bundle.putInt("sceneType", 1);
					MiguRingUtils
							.writeActionLog(
									mContext,
									R.string.mobstat_share_weixin_friends_circle,
									R.string.mobstat_topic_detail);
				}
				mSendWxMsgTask.execute(bundle);

			}
		} else {
			if (mSendWxMsgTask != null) {
				mSendWxMsgTask.cancel(true);
				mSendWxMsgTask = null;
			}
			mSendWxMsgTask = new SendMsgToWXAsyncTask(
					TopicMusicListActivity.this, mHandler);
			Bundle bundle = new Bundle();
			String url = null;
			String chartName;
			if (MiguRingUtils.isEmpty(mChartName)) {
				chartName = aliasName;
			} else {
				chartName = mChartName;
			}

			if (isTopicActivityType) {
				if (isShareActivity) {
					url = MiguRingUtils.getShareUrlAddress(null, null, null,
							null, null, 1, true, false, chartName);
				} else {
					url = MiguRingUtils.getShareUrlAddress(model.getToneType(),
							model.getCrbtId(), model.getAlertToneId(),
							model.getNetworkToneId(),
							model.getSongDIYIdWithPrefix(), 1, true,
							true, chartName);
				}
			} else if (isActivityShare) {
				url = MiguRingUtils.getShareUrlAddress(model.getToneType(),
						model.getCrbtId(), model.getAlertToneId(),
						model.getNetworkToneId(),
						model.getSongDIYIdWithPrefix(), 1, true, true,
						chartName);
				bundle.putString("tittle", chartName);

			} else {
				url = MiguRingUtils.getShareUrlAddress(model.getToneType(),
						model.getCrbtId(), model.getAlertToneId(),
						model.getNetworkToneId(),
						model.getSongDIYIdWithPrefix(), 1, false,
						false, null);
			}
			if (isShareActivity) {
				bundle.putString("type", "netUrl");
				bundle.putString("urlOrPath", url);
				bundle.putString("tittle", chartName);
			} else if ("RINGBOX".equals(model
					.getToneType())) {
				bundle.putString("type", "netUrl");
				bundle.putString("urlOrPath", url);
				bundle.putString(
						"tittle",
						model.getToneName()
								+ "-"
								+ (model.getSingerName() == null ? ""
										: model.getSingerName()));
			} else {
				bundle.putString("type", "music");
				bundle.putString("urlOrPath", model.getListenUrl());
				bundle.putString("musicUrl", url);
				bundle.putString(
						"tittle",
						model.getToneName()
								+ "-"
								+ (model.getSingerName() == null ? ""
										: model.getSingerName()));
			}
			Bitmap thumb = BitmapFactory.decodeResource(getResources(),
					R.drawable.share_logo);
			bundle.putParcelable("thumb", thumb);
			if (sceneType == 0) {
				bundle.putInt("sceneType", 0);
				MiguRingUtils.writeActionLog(mContext,
						R.string.mobstat_share_weixin_friend,
						R.string.mobstat_topic_detail);
			} else if (sceneType == 1) {
				bundle.putInt("sceneType", 1);
				MiguRingUtils
						.writeActionLog(mContext,
								R.string.mobstat_share_weixin_friends_circle,
								R.string.mobstat_topic_detail);
			}
			mSendWxMsgTask.execute(bundle);

		}

	}

	public void updateData(int newChartDetailVersion) {
		// A new version scrolls above the headers and starts a list refresh; the stored version is
		// used by every later request and save.
		if(newChartDetailVersion!=mDetailVersion){
			int headerCount = mListView.getHeaderViewsCount();
			mListView.setSelection(0 - headerCount);
			mListView.setListViewRefresh();
			mDetailVersion = newChartDetailVersion;
		}
	}
	/**
	 * 当前用户是否开通vip dialog
	 * 
	 * @param orderDiy
	 *            true为订购DIY包
	 */

	private void showConfirmOpenVipDialog(boolean orderDiy) {
		// The dialog is created once with open and cancel buttons, and only its text changes. Its
		// first button opens screen 53 with code 12, which onActivityResult handles.
		if (mDialogVipTip == null) {
			mDialogVipTip = new MiguDialog(mContext, 2);
			mDialogVipTip.setTitle(R.string.tip_title);
			mDialogVipTip.setButtonTextArray(new String[] {
					getString(R.string.btn_open), getString(R.string.cancel) });
			mDialogVipTip.setButtonOnClickListener(this);
		}
		if (orderDiy) {
			mDialogVipTip.setTextContent(R.string.tip_user_unopen_vip);
		} else {
			mDialogVipTip.setTextContent(R.string.tip_user_unopen_crbt);
		}
		mDialogVipTip.showDialog();
	}

	@Override
	public void onButtonClick(MiguDialog miguDialog, View clickView,
			int position) {
		// Dialogs are told apart by identity: the VIP dialog opens the VIP screen on button 0 and
		// always closes, while the notice dialog closes only on button 0.
		if (miguDialog == mDialogVipTip) {
			if (position == 0) {
				// 开通VIP
				ActivityManager.gotoActivity(mContext, 53, null, 12, null);
			}
			miguDialog.dismissDialog();
		}

		if (miguDialog == centerCrbtDialog) {
			if (position == 0) {
				miguDialog.dismissDialog();
			}

		}
	}

	@Override
	public void contactOnClick(ArrayList<ContactModel> chooseContactList) {
		if (mDialogAlert != null) {
			mDialogAlert.gotoSelectContact(mContext);
		}
	}

	@Override
	public void onShareItemClick(int shareType) {
		// Codes 769 to 772 are the share picker's targets: 769 uses the generic share routes, 770
		// the share activity, 771 and 772 scenes 0 and 1 of the chat share.
		switch (shareType) {
		case 769:
			ColorRingModel model = mAdapter.getItem(mExpandPosition);

			String chartName;

			if (MiguRingUtils.isEmpty(mChartName)) {
				chartName = aliasName;
			} else {
				chartName = mChartName;
			}
			if (model != null) {
				if (isTopicActivityType) {
					if (isShareActivity) {
						String resultString = UTF8toURL.toUtf8String(MiguRingUtils
								.getShareUrlAddress(null, null, null, null,
								null, 3, true,false,chartName));
						MiguRingUtils.extraShareActivity(mContext,chartName,null,resultString);
					} else {
						String resultString = UTF8toURL.toUtf8String(MiguRingUtils
								.getShareUrlAddress(model.getToneType(),
										model.getCrbtId(),
										model.getAlertToneId(),
										model.getNetworkToneId(),
										model.getSongDIYIdWithPrefix(), 3,true,true,chartName));
						MiguRingUtils.extraShare(mContext,
								model.getToneName(), model.getSingerName(),
								resultString);
					}
				} else {
					if (isActivityShare) {
						String resultString = UTF8toURL.toUtf8String(MiguRingUtils
								.getShareUrlAddress(model.getToneType(),
										model.getCrbtId(),
										model.getAlertToneId(),
										model.getNetworkToneId(),
										model.getSongDIYIdWithPrefix(), 3,true,true,chartName));
						MiguRingUtils.extraShare(mContext,
								model.getToneName(), model.getSingerName(),
								resultString);
					} else {
						String shareUrl = MiguRingUtils.getShareUrlAddress(
								model.getToneType(), model.getCrbtId(),
								model.getAlertToneId(),
								model.getNetworkToneId(),
								model.getSongDIYIdWithPrefix(), 3,false,false,null);
						MiguRingUtils.extraShare(mContext,
								model.getToneName(), model.getSingerName(),
								shareUrl);
					}

				}
			} else {
				// 活动
				String resultString = UTF8toURL.toUtf8String(MiguRingUtils
						.getShareUrlAddress(null, null, null, null, null,
								3, true, false,chartName));
				MiguRingUtils
						.extraShare(mContext,chartName,null, resultString);

			}
			break;

		case 770:
			onSinaWeiboViewClick();
			break;
		case 771:
			beginThreadToSendToWxText(0);
			break;
		case 772:
			beginThreadToSendToWxText(1);
			break;
		default:
			break;
		}
	}

	@Override
	public void crbtMonthlyOnClick() {
		Bundle data = new Bundle();
		data.putInt("BUNDLE_KEY_introduce_type", 3);
		data.putBoolean("BUNDLE_KEY_introduce_for_vip", false);
		ActivityManager.gotoActivity(this, ActivityManager.ACTIVITY_SCENE_CRBT_INTRODUCE_ACTICITY, data, 0, null);
	}

	@Override
	public void startDataThread() {
		if(!hasStartDataThread){
			startThreadToLoadData(mChartName, 1);
			hasStartDataThread = true;
		}
	}

	public void refreshListitem() {
		// Reloads the list only for the free top-list chart, and only when the login identity has
		// changed since the first load.
		if(hadInitValidId && isNeedRefresh()&&mChartName.equals(getResources().getString(R.string.top_list_freee))){
			isRefresh = true;
			startThreadToLoadData(mChartName, 2);
		}
	}

	private boolean isNeedRefresh() {
		// Returns false when the stored and current ids are both empty or equal; otherwise it
		// stores the new id and returns true. For example, stored "" and logged-in "A" returns
		// true, and the next call returns false.
		String userValidId = null;
		if (UserProfile.getInstance().isLogin()) {
			userValidId = UserProfile.getInstance().getUserModel().getValidId();
		}
		if ((MiguRingUtils.isEmpty(mLastValidId) && MiguRingUtils
				.isEmpty(userValidId))
				|| (!MiguRingUtils.isEmpty(mLastValidId) && mLastValidId
						.equals(userValidId))) {
			return false;
		} else {
			mLastValidId = userValidId;
		}
		return true;
	}

	public void setIsSegmentItem(boolean isSegmentItem) {
		this.isSegmentItem = isSegmentItem;
	}

	public void setIsCurrentSelected(boolean isCurrentSelected) {
		this.isCurrentSelected = isCurrentSelected;
	}

	private void updateListItemState() {
		// Closes the opened row once another URL is playing, and forgets it when it has scrolled
		// off screen. Its child index is mExpandPosition - first + header count.
		if (mExpandPosition != -1) {
			int first = mListView.getFirstVisiblePosition();
			int end = mListView.getLastVisiblePosition();
			if (mExpandPosition >= first && mExpandPosition <= end) {
				View contentView = mListView.getChildAt(mExpandPosition - first
						+ mListView.getHeaderViewsCount());
				if (contentView != null) {
					Object tag = contentView.getTag();
					if (tag != null && tag instanceof RingToneItemHolder) {
						RingToneItemHolder holder = (RingToneItemHolder) tag;
						if (!"RINGBOX".equals(holder
								.getToneType())
								&& !MiguRingUtils
										.isEmpty(Constants.mCurListenUrl)
								&& !Constants.mCurListenUrl.equals(holder
										.getListenUrl())) {
							holder.setItemState(2,
									false);
							holder.getLinePgsBar().setVisibility(View.VISIBLE);
							isSegmentItem = false;
							isCurrentSelected = false;

							mExpandPosition = -1;
						}
					}
				}
			} else {
				mExpandPosition = -1;
			}
		}
	}

	/** 点击发起DIY曲包 */

	@Override
	public void diyOnClick() {
		// Starts DIY package creation on screen 87, passing this chart as the first menu name.
		Bundle bundle = new Bundle();
		bundle.putString("firstMenuName", secondMenuName);
		ActivityManager.gotoActivity(mContext,
				87, bundle, 0, null);
	}

	private void handleLogin(Bundle bundle) {
		// Status "1920000" means the SMS login worked: the dialogs are closed, the user's failure
		// flag is cleared and RESULT_OK is set. Any other status shows its description or a
		// generic retry message.
		dismissProgressDialog();
		String status = bundle.getString("status");
		String desc = bundle.getString("desc");
		if (status != null && status.equals("1920000")) {
			if (loginDialog != null) {
				loginDialog.dismissDialog();
			}
			UserProfile.getInstance().setUserFailure(false);
			this.setResult(Activity.RESULT_OK);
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
		MiguRingUtils.startUserLogin(null);
	}

	@Override
	public void clickReceiveVerificationCode(String mPhone) {
		phoneNumber = mPhone;
		if (MiguRingUtils.isEmpty(phoneNumber)) {
			Toast.makeText(mContext, R.string.login_verify_phone_number_not_null,
					Toast.LENGTH_SHORT).show();
		} else if (!RegularExpression.isMobile(phoneNumber)) {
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
	public void fastLogin(String phone, String verycode) {
		if (MiguRingUtils.isEmpty(phone)) {
			Toast.makeText(mContext, R.string.login_verify_phone_number_not_null,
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
			loginAsyncTask = new UserLoginAsyncTask(TopicMusicListActivity.this,
					mHandler);
			loginAsyncTask
					.setParams(phone, null, "短信登录", verycode);

			loginAsyncTask.execute();
		}

	}

	private void getVeryCode() {
		// Replaces any running request; the code is sent to the number saved by
		// clickReceiveVerificationCode.
		if (veryCodeTask != null) {
			veryCodeTask.cancel(true);
			veryCodeTask = null;
		}
		veryCodeTask = new UserGetVerifyCodeAsyncTask(
				TopicMusicListActivity.this, mHandler);
		veryCodeTask.execute(phoneNumber, "verifyCodeLogin");
	}
	@Override
	public void onBackPressed() {
		// Screens reached through the casual alias return to the shake screen before closing.
		if (aliasName.equals(getResources().getString(R.string.mobstat_casual))) {
			ActivityManager.gotoActivity(TopicMusicListActivity.this, ActivityManager.ACTIVITY_SHAKE,
					null, 0, null);
		}
		super.onBackPressed();// 关闭当前窗口
	}
}
