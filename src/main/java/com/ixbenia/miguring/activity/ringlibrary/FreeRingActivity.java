/*
 * Shows one ring-tone chart as a pull-to-refresh list and handles every action a user can take on
 * its rows. onCreate reads the chart name, alias and content types from the intent extras, builds
 * the list and footer status view, then starts the first page load. FreeRingAsyncTask results come
 * back through handleMessage as message 20 and are appended to mDataList; cache writes run on a
 * background thread. Row taps expand an item and schedule playback, and row buttons open the
 * order, alert-tone, gift, share and vote flows. mLoginBtnType and mPsbDialogType record which
 * flow is pending, so later async results and dialog cancels can be routed to it.
 */
package com.ixbenia.miguring.activity.ringlibrary;

import android.annotation.SuppressLint;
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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afinal.simplecache.ACache;
import com.zendarel.sdk.api.MiguSdk;
import com.zendarel.sdk.api.PayInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.ixbenia.miguring.Constants;
import com.ixbenia.miguring.R;
import com.ixbenia.miguring.activity.BasicActivity;
import com.ixbenia.miguring.activity.MyRingMainActivity;
import com.ixbenia.miguring.activity.ShakeActivity;
import com.ixbenia.miguring.activity.ShareSinaActivity;
import com.ixbenia.miguring.adapter.ListRingToneAdapter;
import com.ixbenia.miguring.asyncTask.FreeRingAsyncTask;
import com.ixbenia.miguring.asyncTask.GetDownloadUrlAsyncTask;
import com.ixbenia.miguring.asyncTask.OrderToneAsyncTask;
import com.ixbenia.miguring.asyncTask.SaveDataToDbRunnable;
import com.ixbenia.miguring.asyncTask.SendMsgToWXAsyncTask;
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
import com.ixbenia.miguring.util.MessageCenter;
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

public class FreeRingActivity extends BasicActivity implements AdapterView.OnItemClickListener,
														AbsListView.OnScrollListener, PullToRefreshListView.OnRefreshListener, MediaItemOperateListener,
														ListViewDialogOnClickListener, TokenLoginReceiver.TokenLoginListener,SharePickDialog.SharePickClickListener,
														MiguDialog.ButtonOnClickListener,FastLoginDialogOnClickListener,Animotion{
	public static final String RINGKING = "ringking";
	/**
	 * Used in two ways: as a bundle key in the toPlay handlers, and as a shared value that
	 * onCreate and onResume overwrite with this screen's mChartContentType.
	 */
	public static String CHARTNAME = "ChartName";
	/**
	 * Holds this chart's name only while the screen is in front: onCreate and onResume set it, and
	 * onPause clears it to "".
	 */
	public static String MCHARTNAME ;
	/**
	 * The list, adapter and expanded position are static so that the static helpers
	 * updateListPlayState and tabChangeResetState can reach them. They always refer to the views
	 * of the most recently created instance.
	 */
	private static PullToRefreshListView mListView;
	private static ListRingToneAdapter mAdapter;
	/**
	 * Data index of the expanded row, with header views excluded, or -1 when no row is open.
	 * Because it is static, a new instance starts with it and hands it to the adapter in initView.
	 */
	private static int mExpandPosition = -1;
	/**
	 * Valid id of the logged-in user at the time of the first load, or "" when logged out.
	 * isNeedRefresh compares the current user against it.
	 */
	public static String mLastValidId = "";
	/**
	 * Chart detail version from the extras, -1 when absent. It is passed to every
	 * FreeRingAsyncTask and SaveDataToDbRunnable; updateData replaces it.
	 */
	private int mDetailVersion;
	private String mChartName;
	private ArrayList<ColorRingModel> mDataList;
	/**
	 * True while a pull-to-refresh load is pending. Only in that state does a successful result
	 * replace the rows instead of appending to them.
	 */
	private boolean isRefresh;
	private LoadingStatuView mStatuView;
	/**
	 * Marks the last page. It is set from the db result's isEnd flag, or when a network page is
	 * shorter than refrenceCount, and it stops further load-more calls.
	 */
	private boolean isEnd;
	private FreeRingAsyncTask mChartDetailTask;
	/**
	 * Size of the first network page after a reset. A later page with fewer rows ends paging: a
	 * first page of 20 followed by a page of 12 sets isEnd.
	 */
	private int refrenceCount;
	private static Context mContext;
	/**
	 * When false, the default FreeRingAsyncTask constructor is told not to use cached data, and
	 * doChartDetailMessageBundle skips the db save.
	 */
	private boolean needUseDataCache = true;
	public static final String TAG_TOPIC_MUSIC_LIST_ACTIVITY = "TopicMusicListActivity";
	private boolean isOrderCrbting;
	private ShowToneDetailAsyncTask mToneDetailTask;
	private TokenLoginReceiver mTokenReceiver;
	private ListViewCrbtDialog mDialogCrbt;
	private ListViewAlertToneDialog mDialogAlert;
	/**
	 * Which row action is waiting for tone details: 0 colour-ring order, 1 alert tone, 2 give, -1
	 * none. doToneDetailBundle reads it to decide which dialog to open once the details arrive.
	 */
	private int mLoginBtnType;
	/**
	 * Valid id of the user for whom mDetailMap_login was filled. If the current user differs,
	 * getCacheColorRingModel clears that map.
	 */
	private String mLoginValidId;
	private MiguDialog mDialogVipTip,centerCrbtDialog;
	private SharePickDialog mDialogSharePick;
	private boolean setRingTone, setSmsTone, setAlarmTone;
	private GetDownloadUrlAsyncTask downloadTask;
	private OrderToneAsyncTask mOrderToneTask;
	private SendMsgToWXAsyncTask mSendWxMsgTask;
	/**
	 * Tone-detail caches keyed by MiguRingUtils.getDetailMapKeyForModel, one for logged-in and one
	 * for logged-out use. They let a repeat tap skip the ShowToneDetailAsyncTask round trip.
	 */
	private Map<String, ColorRingModel> mDetailMap_login, mDetailMap_unlogin;
	/**
	 * currModel is the row picked for ordering, which orderSDK and payCallback read. downCurrModel
	 * is the row whose download URL is being fetched, completed by message 38.
	 */
	private ColorRingModel currModel, downCurrModel;
	public static final String DIYTYPE = "TopicMusic";
	/**
	 * Kind of progress dialog on screen: 1 token login, 2 tone detail, 3 order, -1 none. onCancel
	 * and the network/IO error handlers use it to cancel the right task.
	 */
	private int mPsbDialogType;
	private boolean mInitData = false;
	/**
	 * Ensures startThreadToLoadData records mLastValidId once, on the first load only.
	 */
	private boolean hadInitValidId = false;
	public static final String ENTRY=" entry",PLAYGAMETONG=" gametong"; 
	private boolean isTopicActivityType = false;
	private String mContentType;
	private boolean isActivityShare = false;
	private boolean isShareActivity = false;
	private String mChartContentType;
	private TextView diyButton;
	private TextView playButton;
	private TextView RingkingButton;
	private DiyZonePopupWindow mPopWindow;
	private Button titbutton;
	/**
	 * Counts IO failures in doExceptionIO. The automatic cached reload happens only while it is
	 * still 1.
	 */
	private int isfirst=1;
	private String aliasName;
	Bundle bundle;
	private UserGetVerifyCodeAsyncTask veryCodeTask;
	private FastLoginDialog loginDialog;
	private ConfirmSendVerDialog sendVerDialog;
	private String phoneNumber;
	private UserLoginAsyncTask loginAsyncTask;
	public static String chart;
	private ShakeListenerUtils shakeUtils;
	MediaPlayerShake mps;
	private SensorManager mSensorManager;
	private MediaPlayer mediaPlayer;
	/**
	 * Tags of recently clicked rows: botag is the newest, boTager the one before, boTTager the one
	 * before that. onItemClick shifts all three down; viewOnClick only moves botag into boTager.
	 */
	private  static Object botag,boTager,boTTager;  
	TongVotingAsyncTask tongVoteAsynTask;
	/**
	 * Row index of the pending tong vote, kept so RefreshListView can bump that row's count when
	 * message 89 succeeds.
	 */
	private int listPosition;
	/**
	 * Set by onItemClick: 0 when a tap moves the holder from state 1 to 2, and 1 for 2 to 1. While
	 * it is 1, a tap on the already-expanded row does not collapse it.
	 */
	private int OPERATION;
	/**
	 * mContext prefers the parent activity, so dialogs and tasks attach to the host when this
	 * screen is embedded. It falls back to this activity otherwise.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this.getParent();
		if (mContext == null) {
			mContext = this;
		}
		if (mContext == null) {
			mContext = getApplicationContext();
		}
		tag = TAG_TOPIC_MUSIC_LIST_ACTIVITY;
		aliasName = null;
		// The extras bundle is kept in a field because the RingkingButton and titbutton handlers
		// read it again later.
		bundle = getIntent().getExtras();
		if (bundle != null) {
			mChartName = bundle.getString("chartName");
			aliasName = bundle.getString("aliasName");
			isActivityShare=bundle.getBoolean("isactivityshare");
			mChartContentType = bundle.getString("type");
			if ("topicActivity".equals(mChartContentType)) {
				isTopicActivityType = true;
			} else {
				isTopicActivityType = false;
			}
			mDetailVersion = bundle.getInt("chartDetailVersion", -1);
			firstMenuName = bundle.getString("firstMenuName");
			isTopListItem = bundle.getBoolean("isTopListItem", false);
			needUseDataCache = bundle.getBoolean("needUseDataCache", true);
			mInitData = bundle.getBoolean("needLoadData", false);
			mContentType=bundle.getString("chartContentType");
			// A missing chart content type becomes "OTHER", which makes initView build a non-DIY
			// adapter.
			if(MiguRingUtils.isEmpty(mContentType)){
				mContentType="OTHER";
			}
		}
		// The chart name is copied into static and inherited fields before the layout is built.
		// secondMenuName is later passed to task menu names and used by the shake checks in
		// onPause and onResume.
		MCHARTNAME=mChartName;
		chart=mChartName;
		secondMenuName=mChartName;
		setContentView(R.layout.music_list_activiy);
		// A "topicActivity" chart shows the topic_play button bar and title type 2 with a share
		// icon; titbutton clicks are handled in onClick. Every other type uses title type 3.
		if(mChartContentType.equals("topicActivity")){
			LinearLayout dd=(LinearLayout) findViewById(R.id.topic_play);
			dd.setVisibility(View.VISIBLE);
			setActivityTitleType(2); 
			getBtnTitleOptionMenu().setBackgroundResource(R.drawable.shared);
		}else{
			setActivityTitleType(3);
		}
		CHARTNAME=mChartContentType;
		setTitleName(MiguRingUtils.isEmpty(aliasName) ? mChartName:aliasName);
		setShowBackButton(true);
		// initView must run before startDataThread, because the first load reads mStatuView,
		// mDataList and the adapter that initView creates.
		initView();
		toPlay();
		startDataThread();
	}

	/**
	 * Invoked through the Animotion interface; onResume hands this activity to ShakeListenerUtils
	 * as that listener. It opens ShakeActivity with media=1 and finishes, so this chart does not
	 * stay on the back stack.
	 */
	@Override
	public void playAnimotion() {
		Intent intent = new Intent(this, ShakeActivity.class);
		intent.putExtra("media", 1);
		startActivity(intent);  
		overridePendingTransition(R.anim.shake_hui,R.anim.shake_rotate);
		finish();
	}
	
	/**
	 * Re-syncs the play icons whenever focus returns, for example after a dialog closes, because
	 * playback may have changed in the meantime.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		updateListPlayState();
		updateListItemPlayState();
	}
	
	@Override
	public void onBackBtnClick(View v) {
		finish();
	}
	/**初始化布局*/
	private void initView() {
		// The footer status view starts in state 1, the state this class sets while a load is
		// running. It is also clickable, and onClick uses that to retry after a failure.
		mListView = (PullToRefreshListView) findViewById(R.id.lvMusicList);
		mStatuView = new LoadingStatuView(mContext);
		mStatuView.setOnClickListener(this);
		mStatuView.setViewState(1);
		// Only "topic" and "topicActivity" charts get the description/image header. It stays
		// hidden until doUpdateChartInfo has a description or image to show.
		if ("topic".equals(mChartContentType) || "topicActivity".equals(mChartContentType)) {
			View layoutTopicHeader = LayoutInflater.from(mContext).inflate(R.layout.topic_header_view_layout,null);
			mHeaderView = layoutTopicHeader.findViewById(R.id.layoutTopicContentll);
			ivTopic = (ImageView) layoutTopicHeader.findViewById(R.id.ivTopicImage);
			tvTopicDesc = (TextView) layoutTopicHeader.findViewById(R.id.tvTopicChartDesc);
			btnTuwen=(TextView) layoutTopicHeader.findViewById(R.id.tvdomnChartDesc);
			mListView.addHeaderView(layoutTopicHeader);
			mHeaderView.setVisibility(View.GONE);
		}
		mListView.addFooterView(mStatuView);
		mDataList = new ArrayList<ColorRingModel>();
		// Every content type except "OTHER" is treated as a DIY chart by the adapter.
		boolean isDiyCharts=true;
		if("OTHER".equals(mContentType)){
			isDiyCharts=false;
		}
		mAdapter = new ListRingToneAdapter(mContext, mDataList, false,isDiyCharts);
		// Restores the static expanded position, so an open row stays open across instances.
		mAdapter.setOpenedPosition(mExpandPosition);
		mAdapter.setRingListItemOperateClickListener(this);
		mAdapter.setChartContentType(mContentType);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		mListView.setOnScrollListener(this);
		mListView.setonRefreshListener(this);
	}
	/**三个button的相应事件处理*/
	private void toPlay(){
		// Wires the title share button and the three topic buttons. The buttons are made visible
		// only for "topicActivity" charts.
		titbutton=(Button)findViewById(R.id.btnActivityTitleOption);
		diyButton=(TextView)findViewById(R.id.diyoneId);
		playButton=(TextView)findViewById(R.id.diyTwoId);
		RingkingButton=(TextView) findViewById(R.id.diythreeId);
		LinearLayout topicActivityLinearLayout=(LinearLayout)findViewById(R.id.topic_play);
		if(mChartContentType.equals("topicActivity")){
			topicActivityLinearLayout.setVisibility(View.VISIBLE);
			diyButton.setVisibility(View.VISIBLE);
			playButton.setVisibility(View.VISIBLE);
			RingkingButton.setVisibility(View.VISIBLE);
		}
		// The popup is created with this same listener, so the popup's button ids come back here
		// and pick a case. A click on diyButton itself shows the popup and falls to default.
		diyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mPopWindow == null){
					mPopWindow = new DiyZonePopupWindow(FreeRingActivity.this, this, DIYTYPE);
				}
				mPopWindow.showAtLocation((View) findViewById(R.id.lvMusicList), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				switch (v.getId()) {
				case R.id.btnUpload:
					{
						//上传铃声
						MiguRingUtils.writeActionLog(FreeRingActivity.this, R.string.mobstat_maintab_diy_edit, "");
						Bundle bundle = new Bundle();
						// Each popup choice opens its editor with request code 125 and this
						// chart's name, then records the source in Constants.MUSIC_SOURCE: upload,
						// clip or recording.
						bundle.putInt("intent_key_ring_type", 7);
						bundle.putString(PLAYGAMETONG,"");
						bundle.putString(CHARTNAME, mChartName);
						ActivityManager.gotoActivity(FreeRingActivity.this, ActivityManager.ACTIVITY_SET_ALERT_TONE, bundle,
								125, null);
						mPopWindow.dismiss();
						Constants.MUSIC_SOURCE=Constants.MUSIC_UPLOAD;
					}
					break;
				case R.id.btnEditTone:
					{
						//制作铃声
						MiguRingUtils.writeActionLog(FreeRingActivity.this, R.string.mobstat_maintab_diy_uploadring, "");
						Bundle bundle = new Bundle();
						bundle.putInt("intent_key_ring_type", 4);
						bundle.putInt("intent_upload_source_activity", 1);
						bundle.putString(CHARTNAME, mChartName);
						ActivityManager.gotoActivity(FreeRingActivity.this, ActivityManager.ACTIVITY_SET_ALERT_TONE, bundle,
								125, null);
						mPopWindow.dismiss();
						Constants.MUSIC_SOURCE=Constants.MUSIC_CLIP;
					}
					break;
				case R.id.btnRecord:
					{
						//唱歌
						Bundle bundle=new Bundle();
						bundle.putString(CHARTNAME, mChartName);
						MiguRingUtils.writeActionLog(FreeRingActivity.this, R.string.mobstat_maintab_diy_record, "");
						ActivityManager.gotoActivity(FreeRingActivity.this, ActivityManager.ACTIVITY_RECORD,
								bundle,0, null);
						mPopWindow.dismiss();
						Constants.MUSIC_SOURCE=Constants.MUSIC_RECORDING;
					}
					break;
				case R.id.btnCancel:
					{
						MiguRingUtils.writeActionLog(FreeRingActivity.this, R.string.mobstat_maintab_diy_cancel, "");
						mPopWindow.dismiss();
					}
					break;
				default:
					break;
				}
			}
		});
		RingkingButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// topbundle is the same object as the activity's extras bundle, not a copy. These
				// puts therefore also change what onClick later reads as aliasName when sharing.
				Bundle topbundle=bundle;
				topbundle.putBoolean("isactivityshare", true);
				topbundle.putString("firstMenuName",bundle.getString("aliasName"));
				topbundle.putString("chartName",mChartName);
				topbundle.putString("aliasName", getResources().getString(R.string.tab_name_charts));
				topbundle.putString("type", "top");
				ActivityManager.gotoActivity(FreeRingActivity.this,ActivityManager.ACTIVITY_TOPIC_MUSIC_LIST, topbundle, 0, null);
				MiguRingUtils.writeActionLog(FreeRingActivity.this,R.string.toplay_ringking, null);
			}
		});
		playButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			// If handelLogin returns false, a login has been started and nothing else happens, so
			// the user has to tap again after logging in.
			if(handelLogin(FreeRingActivity.this)){
					Bundle bundle = new Bundle();
					bundle.putString(CHARTNAME, mChartName);                            
					ActivityManager.gotoActivity(FreeRingActivity.this, ActivityManager.ACTIVITY_UPLOAD_MANAGER, bundle,
							0, null);	
					MiguRingUtils.writeActionLog(FreeRingActivity.this, R.string.toplay_entry, null);
				}
			}
		});  
	}public static boolean handelLogin(Context context){
		// Reports whether a user is logged in. When none is, it starts the login flow as a side
		// effect and returns false.
		boolean islogin=false;
		if (UserProfile.getInstance().isLogin()) {
			islogin=true;
		}else{ 
			MiguRingUtils.startUserLogin(null);
		}
		return islogin;
	}
	/**
	 * 获取数据线程
	 * @param chartName 排行榜名称
	 * @param datasource 加载方式：1 加载更多，2 下拉刷新
	 * */
	private void startThreadToLoadData(String chartName, int datasource) {
		// The logged-in user's valid id is recorded once, with "" for a logged-out user, so
		// refreshListitem can later tell whether the login changed.
		if (!hadInitValidId) {
			String userValidId = null;
			if (UserProfile.getInstance().isLogin()) {
				userValidId = UserProfile.getInstance().getUserModel().getValidId();
			}
			if (userValidId == null) {
				userValidId = "";
			}
			mLastValidId = userValidId;
			hadInitValidId = true;
		}
		// Load-more runs when no data thread has started yet, or when the footer is in a settled
		// state: 0 after success, 3 after a failed status, 5 after a network error, 6 after an IO
		// error. Skipping state 1 keeps two pages from loading at once.
		if (datasource == 1) {
			int statuViewState = mStatuView.getViewState();
			if (!hasStartDataThread || statuViewState == 0
					|| statuViewState == 5
					|| statuViewState == 6
					|| statuViewState == 3) {
				if (!isEnd) {
					mStatuView.setViewState(1);
					// A task that is still running is stopped and cancelled before the new one
					// starts, so it cannot append a duplicate page.
					if (mChartDetailTask != null && mChartDetailTask.getStatus() == AsyncTask.Status.RUNNING) {
						mChartDetailTask.stopTask();
						mChartDetailTask.cancel(true);
						mChartDetailTask = null;
					}
					// The constructor depends on the alias. With no alias, caching follows
					// needUseDataCache. With the charts-tab alias or the appshake alias, caching
					// is off and an extra argument of "0" or "" is passed. Any other alias uses
					// the default constructor.
					if(MiguRingUtils.isEmpty(aliasName)){
						mChartDetailTask = new FreeRingAsyncTask(mContext, mHandler,mChartName, needUseDataCache);
					}else{
						if(aliasName.equals(getResources().getString(R.string.tab_name_charts))){
							mChartDetailTask = new FreeRingAsyncTask(mContext, mHandler,mChartName, false,"0");
						}else if(aliasName.equals(getResources().getString(R.string.mobstat_appshake))){
							mChartDetailTask = new FreeRingAsyncTask(mContext, mHandler,mChartName, false,"");
						}else{
							mChartDetailTask = new FreeRingAsyncTask(mContext, mHandler,mChartName, needUseDataCache);
						}
					}
					mChartDetailTask.setChartContentType(mContentType);
					// The first argument is the current row count, so with 40 rows loaded the task
					// is asked for rows from 40. The last argument 1 marks a load-more.
					mChartDetailTask.execute(mDataList.size(), mDetailVersion, 1);
				}
			}
		} else if (datasource == 2) {
			if(aliasName!=null&&aliasName.equals(getResources().getString(R.string.tab_name_charts))){
				mChartDetailTask = new FreeRingAsyncTask(mContext, mHandler,mChartName, needUseDataCache,"0");
			}else if(aliasName!=null&&aliasName.equals(getResources().getString(R.string.mobstat_appshake))){
				mChartDetailTask = new FreeRingAsyncTask(mContext, mHandler,mChartName, false,"");
			}else {
				mChartDetailTask = new FreeRingAsyncTask(mContext, mHandler,chartName, needUseDataCache);
			}
			mChartDetailTask.setChartContentType(mContentType);
			mChartDetailTask.execute(0, mDetailVersion, 2);
		}
	}
	
	/**
	 * A tap on the footer retries loading only in states 3, 5 and 6. A tap on titbutton sets
	 * isShareActivity, so the share handlers build a chart-level link instead of a row link.
	 */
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
			// Reads the alias from the shared extras bundle, which the RingkingButton handler may
			// already have overwritten.
			String aliasName=bundle.getString("aliasName");
			String s=MiguRingUtils.isEmpty(aliasName) ? mChartName:aliasName;
			mDialogSharePick.showShareDialog(s, null);
			MiguRingUtils.writeActionLog(mContext,R.string.mobstat_share, R.string.mobstat_topic_detail);
		}
	}
	
	/**
	 * Routes async results by message code: 4 is the delayed play after a row expands, 13 login,
	 * 20 chart page, 22 tone detail, 26 order, 38 download URL, 68 WX share result, 44–46
	 * buffering state, 89 tong vote.
	 */
	@Override
	protected void handleMessage(Message msg) {
		super.handleMessage(msg);
		Bundle bundle = msg.getData();
		switch (msg.what) {
		case 4:
			{
				int position = msg.arg1;
				// Message 4 is posted by onItemClick after the expand animation. Playback starts
				// only if that same row is still the expanded one.
				if (mExpandPosition != -1 && position == mExpandPosition) {
					doPlayIconClick(null, mExpandPosition, false, true);
				}
			}
			break;
		case 13:
			handleLogin(msg.getData());
			break;
		case 20:
			doChartDetailMessageBundle(bundle);
			break;
		case 22:
			doToneDetailBundle(msg.getData());
			break;
		case 26:
			doOrderCrbtResult(msg.getData());
			break;
		case 38:
			dismissProgressDialog();
			if (msg.getData() != null) {
				String status = msg.getData().getString("status");
				String desc = msg.getData().getString("desc");
				// On status "3500000" the fetched URL is stored on downCurrModel, and
				// downloadAlertClick is re-entered with isGenera=true. That sends it down the
				// direct-download branch instead of fetching the URL again.
				if ("3500000".equals(status)) {
					String downloadUrl = msg.getData().getString("downloadUrl");
					downCurrModel.setAlertToneDownloadUrl(downloadUrl);
					downloadAlertClick(downCurrModel, setRingTone, setSmsTone, setAlarmTone, null, true);
				}
				else {
					Toast.makeText(this, desc, Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case 68:
			if(bundle != null){
				// Only states 1, 2 and 3 show a toast; any other value from the WX task shows
				// nothing.
				int state = bundle.getInt("sendToWxResult");
				if(state == 1){
					Toast.makeText(mContext, R.string.share_fail, Toast.LENGTH_SHORT).show();
				}
				else if(state == 2){
					Toast.makeText(mContext, R.string.share_weixin_version_false, Toast.LENGTH_SHORT).show();
				}
				else if(state == 3){
					Toast.makeText(mContext, R.string.share_weixin_not_installed, Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case 44:
			// Messages 44, 45 and 46 set Constants.bufferState to 0, 1 and 2 in turn, then redraw
			// the icons. Message 46 also shows a buffering-failed toast.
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
			Toast.makeText(mContext, R.string.tip_music_buffer_fail, Toast.LENGTH_SHORT).show();
			break;
		case 89:
			doTongVoteResponse(bundle);
			break;
		default:
			break;
		}
	}
	/**写对钤声是否成功的处理方法*/
	private void doOrderCrbtResult(Bundle bundle) {
		// Always closes the progress and order dialogs first. Status "3000014" then starts payment
		// with the returned transId and itemExt, and "3100034" broadcasts TONE_LIBRARY_FULL. Other
		// statuses do nothing more.
		dismissProgressDialog();
		mPsbDialogType = -1;
		if (mDialogCrbt != null) {
			mDialogCrbt.dismissDialog();
		}
		if (bundle != null) {	
			String status = bundle.getString("status");
			bundle.getString("desc");
			String transiD = bundle.getString("transId");
			String itemExt = bundle.getString("itemExt");
			if ("3000014".equals(status)) {
				orderSDK(transiD, itemExt);
			} else if ("3100034".equals(status)) {
				sendBroadcast(new Intent("android.intent.action.MAIN_TAB.TONE_LIBRARY_FULL"));
			} 
		}
	}
	
	 /**
	  * Payment result handler. Code 1 marks the user's tone list for reload, flags
	  * MyRingMainActivity for refresh and broadcasts ORDER_SUCC. Code 3 blocks the automatic
	  * alert-tone download. Every other code still lets that download run when orderCrbtClick
	  * asked for it.
	  */
	 private MiguSdk.IPayCallback payCallback = new MiguSdk.IPayCallback() {
	    	
			@Override
			public void onResult(int payResultCode, String transactionId, String info, String payChannel, Object obj) {
					String result = info;
			   		boolean isCanDwon = true;
					switch (payResultCode) {
					case 1: // 成功
					    UserProfile.getInstance().getUserModel().setMyringTypeAndClean("toneList");
					    MyRingMainActivity.isNeedRefresh = true;
						sendBroadcast(new Intent("android.intent.action.MAIN_TAB.ORDER_SUCC"));
						 break;
					case 3: // 取消
						isCanDwon = false;
						break;

					default:
						break;
					}

					if (mIsAutoDownloadAlertTone && isCanDwon) {
						downloadAlertClick(currModel, true, false, false, null, true);
					}
					
					if(!"".equals(result))
					  Toast.makeText(FreeRingActivity.this, result, Toast.LENGTH_SHORT).show();
				}

			};
	/**
	 * Price string supplied by ListViewCrbtDialog through orderCrbtClick. It is sent to the
	 * payment SDK as the item price.
	 */
	private String currPrice = "0";
	/**调用咪咕SDK支付订购的彩铃*/
	private void orderSDK(String transiD, String itemExt) {		
		// Builds a PayInfo from currModel and the logged-in user's phone, id type and item fields,
		// then calls MiguSdk.pay with the parent activity as host. Nothing happens when currModel
		// is null.
		if(currModel != null){
			UserModel um = UserProfile.getInstance().getUserModel();
			PayInfo payInfo = new PayInfo();
			payInfo.setCtype("1");
			payInfo.setChannelId(channel_id);
			payInfo.setCpId("");
			payInfo.setContentId(currModel.getCrbtId());
			payInfo.setChargeID(um.getPhoneNumber());
			payInfo.setIDType(um.getIDType());
			payInfo.setItemId(um.getItemIdA());
			payInfo.setItemMethod(um.getItemMethod());
			payInfo.setItemPrice(currPrice);
			payInfo.setProductName(currModel.getToneName());
			payInfo.setTransId(transiD);
			payInfo.setItemExt(itemExt);
			payInfo.setCookie("");
			MiguSdk.pay(getParent(), "1", payInfo, "", payCallback);
		}
	}
	/**
	 * Handles each chart page result, from the network or the db. It merges the rows into
	 * mDataList, updates the footer state and end flag, and schedules the cache write.
	 */
	@SuppressLint("NewApi")
	private void doChartDetailMessageBundle(Bundle bundle) {
		if (bundle != null) {
			String status = bundle.getString("status");
			String desc = bundle.getString("desc");
			String chartname=bundle.getString("chartName");
			// The server may return a different chart name. If so, it is cached, announced through
			// MessageCenter with the old and new names, and adopted, so later loads and db writes
			// use the new name.
			if(!MiguRingUtils.isEmpty(chartname)&&!mChartName.equals(chartname)){
				ACache.get(mContext).put("FreeRingActivity_charName", chartname);
				Bundle chartNameBundle=new Bundle();
				chartNameBundle.putString("oldviewNames", mChartName);
				chartNameBundle.putString("newviewNames", chartname);
				MessageCenter.getInstance().sendMessage(3433286, chartNameBundle);
				mChartName = chartname;
			}
			boolean isFromDb = bundle.getBoolean("isFromDb", false);
			// Status "2000001" takes the branch that merges rows; any other status is handled as a
			// failed load below.
			if ("2000001".equals(status)) {
				String chartDesc = bundle.getString("chartDesc");
				String chartImageUrl = bundle.getString("imgUrl");
				List<ColorRingModel> dataList = bundle.getParcelableArrayList("resultList");
				// A refresh replaces the list only when it returned rows, so an empty refresh
				// keeps the old rows. The refresh indicator always closes and the list jumps to
				// the top.
				if (isRefresh) {
					if (dataList != null && !dataList.isEmpty()) {
						mDataList.clear();
						refrenceCount = 0;
						isEnd = false;
					}
					mListView.onRefreshComplete();
					mListView.setSelection(0);
				}
				// Header info is refreshed only when the list is empty, that is on the first page
				// or after a refresh has cleared the rows.
				if (mDataList == null || mDataList.isEmpty()) {
					doUpdateChartInfo(chartDesc, chartImageUrl);
				}
				if (dataList != null && dataList.size() > 0) {
					mDataList.addAll(dataList);
					mAdapter.setRingList(mDataList);
					mAdapter.notifyDataSetChanged();
				}
				mStatuView.setViewState(0);
				// Db pages carry their own isEnd flag. Network pages use refrenceCount instead:
				// the first page sets it, and any later page that is null or shorter sets footer
				// state 4 and ends paging.
				if (isFromDb) {
					isEnd = bundle.getBoolean("isEnd", false);
					if (isEnd) {
						mStatuView.setViewState(4);
					}
				} else {
					if (refrenceCount == 0 && dataList != null) {
						refrenceCount = dataList.size();
					} else if( dataList == null || dataList.size() < refrenceCount) {
						mStatuView.setViewState(4);
						isEnd = true;
					}
					// Non-DIY charts with caching on are saved to the db on a new thread. After a
					// non-empty refresh, needDeleteData tells the runnable to replace the stored
					// rows; isRefresh is cleared here or in the else branch.
					if(!"DIYTIME".equals(mContentType) && !"DIY".equals(mContentType) && needUseDataCache && !isFromDb){
						boolean needDeleteData = false;
						if (isRefresh && dataList != null && !dataList.isEmpty()) {
							isRefresh = false;
							needDeleteData = true;
						}
						SaveDataToDbRunnable run = new SaveDataToDbRunnable(mContext, mChartName, mDetailVersion,needDeleteData, isEnd, dataList);
						Thread thread = new Thread(run);
						thread.start();
					} else {
						isRefresh = false;
					}
				}
			} else {
				// A failed refresh restores the list and shows desc, or a generic message when
				// desc is empty. A failed load-more sets state 3 and re-runs the same page with
				// setShowChartDetailCache(true).
				if (isRefresh) {
					isRefresh = false;
					mListView.onRefreshComplete();
					mStatuView.setViewState(0);
					if(desc != null && !desc.isEmpty())
						Toast.makeText(mContext, desc, Toast.LENGTH_SHORT).show();
					else
						Toast.makeText(mContext, R.string.tip_load_data_fail_refresh, Toast.LENGTH_SHORT).show();
				} else {
					mStatuView.setViewState(3);
					mChartDetailTask = new FreeRingAsyncTask(mContext, mHandler,mChartName, needUseDataCache);
					mChartDetailTask.setChartContentType(mContentType);
					mChartDetailTask.setShowChartDetailCache(true);
					mChartDetailTask.execute(mDataList.size(), mDetailVersion, 1);	
				}
			}
		}
	}
	
	/**
	 * Header views for topic charts, plus the description and image URL last shown, which
	 * doUpdateChartInfo compares against.
	 */
	private View mHeaderView;
	private TextView tvTopicDesc;
	private TextView btnTuwen;
	private ImageView ivTopic;
	private String mChartDesc = "";
	private String mChartImgUrl = "";
	
	/**
	 * Nulls become "" so the equality checks work. Only values that differ from the last shown
	 * ones are written to ChartMainDBAdapter and redrawn. For example, a new image with the same
	 * description updates only the image URL and image view.
	 */
	private void doUpdateChartInfo(String chartDesc, String chartImgUrl) {
		if ("topic".equals(mChartContentType) || "topicActivity".equals(mChartContentType)) {
			if (chartDesc == null) {
				chartDesc = "";
			}
			if (chartImgUrl == null) {
				chartImgUrl = "";
			}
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
				ChartMainDBAdapter chartMainDBAdapter = new ChartMainDBAdapter(mContext);
				chartMainDBAdapter.open();
				if (needUpdateDesc) {
					chartMainDBAdapter.updateChartDesc(mChartName, mChartDesc);
				}
				if (needUpdateImgUrl) {
					chartMainDBAdapter.updateChartImageUrl(mChartName, mChartImgUrl);
				}
				updateHeaderLayout(needUpdateDesc, needUpdateImgUrl);
			}
		}
	}
	
	/**
	 * The header is hidden when both description and image are empty; otherwise each part is
	 * shown, hidden or redrawn on its own according to the two flags.
	 */
	private void updateHeaderLayout(boolean needUpateDesc, boolean needUpdateImageUrl) {
		if (MiguRingUtils.isEmpty(mChartImgUrl) && MiguRingUtils.isEmpty(mChartDesc)) {
			mHeaderView.setVisibility(View.GONE);
		} else {
			mHeaderView.setVisibility(View.VISIBLE);
			if (MiguRingUtils.isEmpty(mChartDesc)) {
				tvTopicDesc.setVisibility(View.GONE);
			} else if (needUpateDesc) {
				tvTopicDesc.setVisibility(View.VISIBLE);
				btnTuwen.setVisibility(View.GONE);
				// Descriptions of 112 characters or more are clipped to four lines with an
				// ellipsis, and a toggle is shown. Its flag starts true: the first tap expands the
				// text, the next restores four lines.
				if(mChartDesc.length() >= 112){
					btnTuwen.setVisibility(View.VISIBLE);
					tvTopicDesc.setLines(4);
					tvTopicDesc.setEllipsize(TextUtils.TruncateAt.END);
					btnTuwen.setOnClickListener(new View.OnClickListener() {
						boolean flag=true;
						@Override
						public void onClick(View v) {
						if(flag){
							flag=false;
							tvTopicDesc.setEllipsize(null);
							btnTuwen.setText("收回详情");
							tvTopicDesc.setSingleLine(flag);
							}else{
							flag=true;
							btnTuwen.setText(getResources().getString(R.string.zhankaixiangq));
							tvTopicDesc.setEllipsize(TextUtils.TruncateAt.END);
							tvTopicDesc.setLines(4);
							}
						}
					});
				}
				/** 匹配A标签中href属性的 */
				Pattern p = Pattern.compile("<a href=\"(.*?)\">");
				// The matcher keeps the original text, so replacing parts of mChartDesc inside the
				// loop does not disturb matching. Each replace swaps every occurrence of that
				// href.
				Matcher m = p.matcher(mChartDesc);
				if (UserProfile.getInstance().isLogin()) {
					String phone = UserProfile.getInstance().getUserModel().getPhoneNumber();
					while (m.find()) {
						String http = m.group(1);
						String temp;
						if(http.endsWith("\\")){
							temp = http.substring(0, http.length()-1);

						}else{
							temp = http;
						}

						if(temp.contains("?")){
								temp = temp+"&phoneNumber="+phone+"\"";
						}else{
								temp = temp+"?phoneNumber="+phone+"\"";
						}
						if(!temp.startsWith("http://")&&!temp.startsWith("https://")){
							temp="http://"+ temp;
						}
						mChartDesc = mChartDesc.replace(http,temp);

					}
				} else {
					while (m.find()) {
						String http = m.group(1);
						String temp;
						if(http.endsWith("\\")){
							temp = http.substring(0, http.length()-1);

						}else{
							temp = http;
						}
						if(!temp.startsWith("http://")&&!temp.startsWith("https://")){
							temp="http://"+ temp;
						}
						mChartDesc = mChartDesc.replace(http,temp);
					}
				}
				// Html.fromHtml turns the rewritten anchors into spans, and LinkMovementMethod
				// makes them tappable. The trailing non-breaking spaces are appended after the
				// text.
				tvTopicDesc.setText(Html.fromHtml(mChartDesc+"&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;"));
				tvTopicDesc.setMovementMethod(LinkMovementMethod.getInstance());
			}
			if (MiguRingUtils.isEmpty(mChartImgUrl)) {
				ivTopic.setVisibility(View.GONE);
			} else if (needUpdateImageUrl) {
				ivTopic.setVisibility(View.VISIBLE);
				// The topic image is cached in memory and on disk, cleared before loading, shows
				// detail_default_pic while loading and fades in over 1000 ms.
				DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).resetViewBeforeLoading(true)
												.displayer(new FadeInBitmapDisplayer(1000)).showImageOnLoading(R.drawable.detail_default_pic).build();
				ImageLoaderTools.displayImage(mChartImgUrl, ivTopic, defaultOptions, mContext);
			}
		}
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/**
	 * Loads the next page once the last visible item is within 10 of the end. With 50 items, first
	 * 30 and 10 visible, 40 >= 40 triggers it. A non-empty list is required, so the first page
	 * always comes from startDataThread.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (totalItemCount > 1
				&& firstVisibleItem + visibleItemCount >= totalItemCount - 10) {
			// No load while paging has ended, while the pull list is in state 2 or 4, or while the
			// footer shows 1 (loading) or 6.
			if (mDataList != null && !mDataList.isEmpty()
					&& !isEnd && mListView.getState() != 2
					&& mListView.getState() != 4
					&& mStatuView.getViewState() != 1
					&& mStatuView.getViewState() != 6) {
				startThreadToLoadData(mChartName, 1);
			}
		}
	}
	
	/**
	 * Converts the list position to a data index by subtracting the header count. RINGBOX rows
	 * open the box detail page; any other row toggles expansion and schedules playback.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(boTager!=null){
			boTTager=boTager;
		}
		if(botag!=null){
			boTager=botag;
		}
		
		botag=view.getTag();
		if (position >= mListView.getHeaderViewsCount()) {
			ColorRingModel model = mAdapter.getItem(position - mListView.getHeaderViewsCount());
			if (model != null) {
				if ("RINGBOX".equals(model.getToneType())) {
					Bundle bundle = new Bundle();
					bundle.putParcelable("intentKeyCrbtModel", model);
					bundle.putString("intentKeyFrom",FreeRingActivity.class.toString());
					bundle.putString("firstMenuName", firstMenuName);
					bundle.putString("secondMenuName", secondMenuName);
					ActivityManager.gotoActivity(mContext, ActivityManager.ACTIVITY_MUSIC_BOX_DETAIL, bundle,0, null);
					MiguRingUtils.writeActionLog(mContext, R.string.mobstat_view_ringbox_detail, mChartName);
				}else{					
					Object obj=view.getTag();
					if(obj!=null&&obj instanceof RingToneItemHolder){
						RingToneItemHolder holder=(RingToneItemHolder)obj;
						// Flips the holder between item states 1 and 2 and toggles the progress
						// bars. OPERATION records the direction for the collapse check below.
						if(holder.getItemState()==1){
							holder.setItemState(2, true);
							holder.getLinePgsBar().setVisibility(View.VISIBLE);
							OPERATION 	= 0;
						}else if(holder.getItemState()==2){
							holder.setItemState(1, true);
							holder.getLinePgsBar().setVisibility(View.INVISIBLE);
							holder.getBackPgsBar().setVisibility(View.VISIBLE);
							OPERATION 	= 1;
						}
					}
					// A tap on the already-expanded row collapses it, unless OPERATION is 1.
					if (mExpandPosition != -1 && mExpandPosition == position - mListView.getHeaderViewsCount() && OPERATION != 1) {
						mExpandPosition = -1;
						mAdapter.setOpenedPosition(-1);
					} else {
						if (mExpandPosition != -1) {
							int firstVisiblePosition = parent.getFirstVisiblePosition();
							// Child index = data index + header count − first visible position.
							// For example, expanded row 5 with one header and first visible 3
							// gives child 3. The result is null when that row is off screen.
							View opendedView = parent.getChildAt(mExpandPosition + mListView.getHeaderViewsCount() - firstVisiblePosition);
							if (opendedView != null&&opendedView.getTag() != null) {
								((RingToneItemHolder) opendedView.getTag()).getBackPgsBar().setProgress(0);
								((RingToneItemHolder) opendedView.getTag()).getLinePgsBar().setVisibility(View.VISIBLE);
							}
						}
						mExpandPosition = position - mListView.getHeaderViewsCount();
						mAdapter.setOpenedPosition(mExpandPosition);
						MiguRingUtils.smoothScrollListView(mListView, position);
						// Playback waits for the expand animation: message 4 is sent after
						// animation_listview_item_duration and checked against mExpandPosition
						// when it arrives.
						Message msg = mHandler.obtainMessage();
						msg.what = 4;
						msg.arg1 = mExpandPosition;
						mHandler.sendMessageDelayed(msg,getResources().getInteger(R.integer.animation_listview_item_duration));
					}
				}
			}
		}
	}
	/**
	 * Walks every visible child, whose count is last minus first plus one, and lets
	 * MiguRingUtils.handleListen re-sync each non-RINGBOX holder with the current playback.
	 */
	private static void updateListPlayState() {
		int first = mListView.getFirstVisiblePosition();
		int end = mListView.getLastVisiblePosition();
		for (int i = 0; i <= end - first; i++) {
			View childView = mListView.getChildAt(i);
			if (childView != null) {
				Object tag = childView.getTag();
				if (tag != null && tag instanceof RingToneItemHolder) {
					RingToneItemHolder holder = (RingToneItemHolder) tag;
					if (!"RINGBOX".equals(holder.getToneType())) {
						MiguRingUtils.handleListen(mContext, holder, holder.getListenUrl(), holder.getFullListenUrl(), null, holder.isDiyTone());
					}
				}
			}
		}
	}
	/**
	 * Re-syncs the newest clicked row. The oldest row returns to state 2 if a different URL is
	 * playing. The previous row is reset only while doFullSongClick is not 0, and in that case
	 * isCurrentSelected is cleared.
	 */
	public void updateListItemPlayState(){
		if(botag!=null&&botag instanceof RingToneItemHolder){
			RingToneItemHolder holder=(RingToneItemHolder)botag;
			if (!"RINGBOX".equals(holder.getToneType())) {
				MiguRingUtils.handleListen(mContext, holder, holder.getListenUrl(), holder.getFullListenUrl(), null, holder.isDiyTone());
			}
		}
		if(boTTager!=null&&boTTager instanceof RingToneItemHolder){
			RingToneItemHolder holder=(RingToneItemHolder)boTTager;
			if (!"RINGBOX".equals(holder.getToneType()) && !MiguRingUtils.isEmpty(Constants.mCurListenUrl)
					&& !Constants.mCurListenUrl.equals(holder.getListenUrl())){
				holder.setItemState(2, false);
			}
		}
		if(boTager!=null&&boTager instanceof RingToneItemHolder&&doFullSongClick!=0){
			RingToneItemHolder holder=(RingToneItemHolder)boTager;
			if (!"RINGBOX".equals(holder.getToneType())) {
				if(!MiguRingUtils.isEmpty(Constants.mCurListenUrl)
						&& !Constants.mCurListenUrl.equals(holder.getListenUrl())){
					holder.setItemState(2, false);
					MiguRingUtils.handleListen(mContext, holder, holder.getListenUrl(), holder.getFullListenUrl(), null, holder.isDiyTone());
				}
				holder.getLinePgsBar().setVisibility(View.VISIBLE);
				isCurrentSelected=false;
			}
		}
	}
	/**
	 * A refresh failure just ends the refresh. Failures during the detail or order dialogs (types
	 * 2 and 3) close them. Any other failure sets footer state 8 for the appshake chart and 5
	 * otherwise.
	 */
	@Override
	protected void doExceptionNet(int asytaskKey) {
		if (isRefresh) {
			isRefresh = false;
			mListView.onRefreshComplete();
			mStatuView.setViewState(0);
			Toast.makeText(mContext, R.string.tip_net_io_exception, Toast.LENGTH_SHORT).show();
		} else if (mPsbDialogType == 2 || mPsbDialogType == 3) {
			dismissProgressDialog();
			mPsbDialogType = -1;
			Toast.makeText(mContext, R.string.tip_net_io_exception, Toast.LENGTH_SHORT).show();
		} else {
			if(secondMenuName.equals(getApplication().getResources().getString(R.string.mobstat_appshake))){
				mStatuView.setViewState(8);
			}else {
				mStatuView.setViewState(5);
			}
			Toast.makeText(mContext, R.string.tip_connect_out_of_time, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Same routing as doExceptionNet, except that the first IO failure of a plain load re-runs the
	 * page with setShowChartDetailCache(true). Later failures only set footer state 6.
	 */
	@Override
	protected void doExceptionIO(int asytaskKey) {
		if (isRefresh) {
			isRefresh = false;
			mListView.onRefreshComplete();
			mStatuView.setViewState(0);
			Toast.makeText(mContext, R.string.tip_net_io_exception, Toast.LENGTH_SHORT).show();
		} else if (mPsbDialogType == 2 || mPsbDialogType == 3) {
			dismissProgressDialog();
			mPsbDialogType = -1;
			Toast.makeText(mContext, R.string.tip_net_io_exception, Toast.LENGTH_SHORT).show();
		} else {
			if(secondMenuName.equals(getApplication().getResources().getString(R.string.mobstat_appshake))){
				mStatuView.setViewState(8);
			}else if(isfirst==1) {
				isfirst++;
				mStatuView.setViewState(6);
				mChartDetailTask = new FreeRingAsyncTask(mContext, mHandler,mChartName, needUseDataCache);
				mChartDetailTask.setChartContentType(mContentType);
				mChartDetailTask.setShowChartDetailCache(true);
				mChartDetailTask.execute(mDataList.size(), mDetailVersion, 1);
				Toast.makeText(mContext, R.string.tip_connect_out_of_time, Toast.LENGTH_SHORT).show();
			}else{
				mStatuView.setViewState(6);		
			}
		}
	}
	/**
	 * Static so other screens can call it on a tab change. It resets all three remembered holders
	 * to state 2 with the play icon, then collapses the expanded row.
	 */
	public static void tabChangeResetState(){
		updateListPlayState();
		
		if(boTager!=null&&boTager instanceof RingToneItemHolder){
			RingToneItemHolder holder=(RingToneItemHolder)boTager;
			if(holder!=null){
				holder.setItemState(2, false);
				holder.getIvPlayIcon().setImageResource(R.drawable.icon_play);
				holder.getLinePgsBar().setVisibility(View.VISIBLE);
			}
		}
		if(botag!=null&&botag instanceof RingToneItemHolder){
			RingToneItemHolder holder=(RingToneItemHolder)botag;
			if(holder!=null){
				holder.setItemState(2, false);
				holder.getIvPlayIcon().setImageResource(R.drawable.icon_play);
				holder.getLinePgsBar().setVisibility(View.VISIBLE);
			}
		}
		
		
		if(boTTager!=null&&boTTager instanceof RingToneItemHolder){
			RingToneItemHolder holder=(RingToneItemHolder)boTTager;
			if(holder!=null){
				holder.setItemState(2, false);
				holder.getIvPlayIcon().setImageResource(R.drawable.icon_play);
				holder.getLinePgsBar().setVisibility(View.VISIBLE);
			}
		}
		mExpandPosition=-1;
		mAdapter.setOpenedPosition(-1);
	}
	/**
	 * Stops the chart load so its result is not delivered after destroy, and reports RESULT_OK to
	 * the caller.
	 */
	@Override
 	protected void onDestroy() {
 		if (mChartDetailTask != null) {
 			mChartDetailTask.stopTask();
 			mChartDetailTask.cancel(true);
 			mChartDetailTask = null;
 		}
 		setResult(RESULT_OK);
 		super.onDestroy();
 	}
	
	/**
	 * Turns off the player broadcast receiver while the screen is hidden and closes any open
	 * fast-login dialog.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		setNeedPlayerBroadcastReceiver(false);
		if(loginDialog != null){
			loginDialog.dismissDialog();
		}
		
	}
	@Override
	protected void onStart() {
		super.onStart();
		setNeedPlayerBroadcastReceiver(true);
	}
	/**
	 * Clears MCHARTNAME so it is set only while this screen is in front. For the appshake chart it
	 * also unregisters the shake listener that onResume created.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		MCHARTNAME="";
		if(secondMenuName.equals(getApplication().getResources().getString(R.string.mobstat_appshake))){
			mSensorManager.unregisterListener(shakeUtils);
		}
	}
	/**
	 * Reassigns CHARTNAME and MCHARTNAME, which onPause and other instances change, and redraws
	 * the play states. For the appshake chart it builds a new MediaPlayer, ShakeListenerUtils and
	 * MediaPlayerShake on every resume.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		setNeedPlayerBroadcastReceiver(true);
		isShareActivity = false;
		CHARTNAME=mChartContentType;
		MCHARTNAME=chart;
		resetAdapter();
		if(mDialogCrbt != null && mDialogCrbt.isShow()){
			mDialogCrbt.updateCrbtMonthly();
		}
		if(secondMenuName.equals(getApplication().getResources().getString(R.string.mobstat_appshake))){
			mediaPlayer = new MediaPlayer();
			mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
			shakeUtils = new ShakeListenerUtils(this, mChartName, this);
			mps = new MediaPlayerShake(getAssets(), mediaPlayer, mSensorManager, shakeUtils);
		}
	}
	@Override
	public void onListenError() {
		super.onListenError();
		resetAdapter();
	}
	/**
	 * isSegmentItem and isCurrentSelected are set through their setters. When both allow it,
	 * onPlayStop collapses the expanded row through updateListItemState.
	 */
	private boolean isSegmentItem = false;
	private static boolean isCurrentSelected = true;
	@Override
	public void onPlayStop(String listenUrl) {
		resetAdapter();
		if(isSegmentItem && !isCurrentSelected){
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
	
	/**
	 * With an empty list, a pull after a failure (states 3, 5 and 6) becomes a normal first-page
	 * load; otherwise it just closes. With rows present, a running load-more is cancelled so its
	 * page cannot append to a list the refresh is about to clear.
	 */
	@Override
	public void onRefresh() {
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
			if (mStatuView.getViewState() == 1 &&
						mChartDetailTask != null) {
				mChartDetailTask.stopTask();
				mChartDetailTask.cancel(true);
				mChartDetailTask = null;
			}
			isRefresh = true;
			startThreadToLoadData(mChartName, 2);
		}
	}
	
	/**
	 * Dispatches row buttons by operateViewType: 262 play, 257 colour ring, 258 alert tone, 259
	 * give, 260 share, 280 tong vote, 261 full song. Each click first shifts the clicked-row tags.
	 */
	@Override
	public void viewOnClick(View contentView, View clickView, int listPosition,int operateViewType) {
		if(botag!=null){
			boTager=botag;
		}
		botag=contentView.getTag();
		if (262 == operateViewType) {
			Object obj = clickView.getTag();
			if (obj != null) {
				// The play view's tag must be an Integer: 2 plays the segment and 1 plays the full
				// song.
				int tag = (Integer) obj;
				if (2 == tag) {
					doPlayIconClick(contentView, listPosition, false,false);
				} else if (1 == tag) {
					doPlayIconClick(contentView, listPosition, true,false);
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
			doTongVoteClick(contentView, listPosition);
		}
		else if (261 == operateViewType) {
			// doFullSongClick is set to 0 before a full-song play. updateListItemPlayState reads
			// it to skip resetting the previous row.
			doFullSongClick=0;
			doFullSongClick(contentView, listPosition);
		}
	}
	
	/**
	 * Reset to 1 whenever a segment is played and set to 0 by a full-song click.
	 */
	public static int doFullSongClick=1;
	/**
	 * isVisibleOperateLayout is true only for the delayed message 4. In that case the old tone is
	 * stopped after the checks pass and no toasts appear; a user click stops the old tone at once.
	 * If the URL matches the one playing, nothing restarts, so tapping a playing tone's icon stops
	 * it.
	 */
	private void doPlayIconClick(View contentView, int listPosition,boolean isButtonFullSongClick,boolean isVisibleOperateLayout) {
		ColorRingModel model = mAdapter.getItem(listPosition);
		if (model != null) {
			String listenUrl;
			final String id;	
			// Network tones play their download URL and use the network tone id. Other types play
			// the full-song or segment URL and use the colour-ring id.
			if("NETWORKTONE".equals(model.getToneType())){
				listenUrl = model.getNetworkToneDownloadUrl();
				id = model.getNetworkToneId();
			}else{
				if (isButtonFullSongClick) {
					listenUrl = model.getFullSongListenUrl();
				} else {
					listenUrl = model.getListenUrl();
					doFullSongClick=1;
				}
				id = model.getCrbtId();
			}
			
			String currentListenUrl = Constants.mCurListenUrl;
			if(!isVisibleOperateLayout){
				stopPlayMusic(TAG_TOPIC_MUSIC_LIST_ACTIVITY);
			}
			if (currentListenUrl == null || (!currentListenUrl.equals(listenUrl) && 
					!(MiguRingUtils.splitString(currentListenUrl).equals(MiguRingUtils.splitString(listenUrl)) && MiguRingUtils.splitString(currentListenUrl).equals(MiguRingUtils.splitString(listenUrl))))) {
				if(MiguRingUtils.isEmpty(listenUrl)){
					if(!isVisibleOperateLayout){
						Toast.makeText(mContext, R.string.tip_music_can_not_play, Toast.LENGTH_SHORT).show();
					}
					return;
				}
				// Playback needs mounted external storage; otherwise the method returns before
				// setting the current URL.
				if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
					if(!isVisibleOperateLayout){
						Toast.makeText(mContext, R.string.tip_sdcard_cannot_use,Toast.LENGTH_SHORT).show();
					}
					return;
				}
				if(isVisibleOperateLayout){
					stopPlayMusic(TAG_TOPIC_MUSIC_LIST_ACTIVITY);
				}
				Constants.mCurListenUrl = listenUrl;
				// The navigation player only gets name, singer and URL, copied into a new model
				// rather than the list row.
				ColorRingModel listenModel = new ColorRingModel();
				listenModel.setToneName(model.getToneName());
				listenModel.setSingerName(model.getSingerName());
				listenModel.setListenUrl(listenUrl);
				MiguRingUtils.setNavPlayData(listenModel);
				playMusic(listenUrl, id, TAG_TOPIC_MUSIC_LIST_ACTIVITY, listPosition);
				MiguRingUtils.writeActionLog(mContext,R.string.mobstat_play,R.string.mobstat_topic_detail);
			}
			resetAdapter();
		}
	}
	/**
	 * Uses the cached detail when there is one and shows the order dialog. The dialog's download
	 * URL depends on the tone type: detail URL for GENERALTONE, network URL for NETWORKTONE,
	 * listen URL for DIY. Without a cache entry it fetches the detail, and doToneDetailBundle
	 * opens the dialog.
	 */
	private void doCrbtClick(View contentView, int listPosition) {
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
				String downloadUrl = currModel.getAlertToneDownloadUrl();
				if("GENERALTONE".equals(currModel.getToneType())){
					downloadUrl = showModel.getDownloadUrl();
				}else if("NETWORKTONE".equals(currModel.getToneType())){
					downloadUrl = currModel.getNetworkToneDownloadUrl();
				}else if("DIY".equals(currModel.getToneType())){
					downloadUrl = currModel.getListenUrl();
				}
				mDialogCrbt.showDialog(showModel,downloadUrl);
			} else {
				// doToneDetailBundle stores and shows the result for the row at mExpandPosition,
				// so this path expects the tapped row to be the expanded one.
				startTheadToLoadToneInfo(currModel.getCrbtId(), currModel.getAlertToneId(), listPosition);
			}
		}
	}
	/**
	 * Network and DIY tones always open the alert-tone dialog. Other types need an alert-tone
	 * download URL, otherwise a toast explains that the download is unavailable.
	 */
	private void doAlertToneClick(View contentView, int listPosition) {
		mLoginBtnType = 1;
		boolean showAlertToneDialog = false;
		ColorRingModel model = mAdapter.getItem(listPosition);
		if (model != null) {
			String toneType = model.getToneType();
			if("NETWORKTONE".equals(toneType) || "DIY".equals(toneType)){
				showAlertToneDialog = true;
			}else if (!MiguRingUtils.isEmpty(model.getAlertToneDownloadUrl())) {
				showAlertToneDialog = true;
			} else {
				Toast.makeText(mContext, R.string.tip_current_alert_tone_cannot_download, Toast.LENGTH_SHORT).show();
			}
		}
		if(showAlertToneDialog){
			if (mDialogAlert == null) {
				mDialogAlert = new ListViewAlertToneDialog(mContext);
				mDialogAlert.setListViewDialogOnClickListener(this);
			}
			mDialogAlert.showDialog(model);
		}
	}
	
	/**
	 * The login cache is only used while the same valid id is logged in. A different user or a
	 * logout clears it and resets mLoginValidId, so the next tap fetches fresh details. The
	 * logged-out cache is never cleared here.
	 */
	private ColorRingModel getCacheColorRingModel(ColorRingModel model) {
		if (model == null) {
			return null;
		}
		ColorRingModel showModel = null;
		String key = MiguRingUtils.getDetailMapKeyForModel(model.getCrbtId(), model.getAlertToneId(), model.getNetworkToneId());
		if (UserProfile.getInstance().isLogin()) {
			if (!MiguRingUtils.isEmpty(mLoginValidId) && UserProfile.getInstance().getUserModel().getValidId().equals(mLoginValidId)) {
				if (mDetailMap_login != null && mDetailMap_login.containsKey(key)) {
					showModel = mDetailMap_login.get(key);
				}
			} else {
				mLoginValidId = null;
				if (mDetailMap_login != null && !mDetailMap_login.isEmpty()) {
					mDetailMap_login.clear();
				}
			}
		} else {
			mLoginValidId = null;
			if (mDetailMap_login != null && !mDetailMap_login.isEmpty()) {
				mDetailMap_login.clear();
			}
			if (mDetailMap_unlogin != null && mDetailMap_unlogin.containsKey(key)) {
				showModel = mDetailMap_unlogin.get(key);
			}
		}
		return showModel;
	}
	
	/**
	 * After the login gate and phone binding, a tone that has a colour-ring id but no alert-tone
	 * id needs VIP or an open colour-ring service. Otherwise the VIP prompt appears. The action
	 * log is written whether or not the gate passes.
	 */
	private void doGiveClick(View contentView, int listPosition) {
		mLoginBtnType = 2;
		if (isLoginOrOpenCrbt(null)) {
			if(UserProfile.getInstance().isNeedBindPhone()){
				showPhoneBindDialog(this);
				return;
			}
			ColorRingModel model = mAdapter.getItem(listPosition);
			if(model != null){
				ColorRingModel showModel = getCacheColorRingModel(model);
				if (showModel != null) {
					if(MiguRingUtils.isEmpty(showModel.getAlertToneId()) && !MiguRingUtils.isEmpty(showModel.getCrbtId()) 
							&& !"VIP".equals(UserProfile.getInstance().getUserModel().getMusicVipType()) && !UserProfile.getInstance().getUserModel().isOpenCrbt()){
						showConfirmOpenVipDialog(false);
						return;
					}
					jumpToGiveActivity(showModel);
				} else {
					startTheadToLoadToneInfo(model.getCrbtId(), model.getAlertToneId(), listPosition);
				}
			}
		}
		MiguRingUtils.writeActionLog(mContext, R.string.mobstat_give_tone, R.string.mobstat_topic_detail);
	}

	/* 跳转到赠送的页面  */
	private void jumpToGiveActivity(ColorRingModel colorRingModel) {
		// Passes prices, ids, name and singer from the detail model to the give-away screen.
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
		// 默认都是选中的状态
		dataBundle.putBoolean("CRBT_IS_CHECKED", true);
		dataBundle.putBoolean("ALERT_TONE_IS_CHECKED", true);
		ActivityManager.gotoActivity(mContext, ActivityManager.ACTIVITY_GIVE_AWAY_SONG, dataBundle,0, null);

	}
	/* 合唱投票接口 */
	private void doTongVoteClick(View contentView, int listPosition) {
		// Cancels any earlier vote task and remembers the row, so the success message 89 can
		// update that row's count.
		if (tongVoteAsynTask != null) {
			tongVoteAsynTask.stopTask();
			tongVoteAsynTask.cancel(true);
			tongVoteAsynTask = null;
			}
		ColorRingModel model = mAdapter.getItem(listPosition);
		this.listPosition=listPosition;
		tongVoteAsynTask = new TongVotingAsyncTask(this,mHandler,model.getSongDIYIdWithPrefix(),mChartName);
		tongVoteAsynTask.execute(model.getSongDIYIdWithPrefix());
		MiguRingUtils.writeActionLog(this, R.string.mobstat_playtone_ranking,R.string.mobstat_upload_manager); }	
	/* 合唱投票成功后展示数据 */
	private void doTongVoteResponse(Bundle bundle) {
		// Status "9110121" shows the server text and adds one to the row's vote count. Any other
		// status shows a fixed already-voted message.
		if(bundle!=null){
			String deleteStatus=bundle.getString("status");
			String deleteDesc=bundle.getString("desc");
			if("9110121".equals(deleteStatus)){
				Toast.makeText(this, deleteDesc, Toast.LENGTH_SHORT).show(); 			
				RefreshListView();
			}else {
				Toast.makeText(this,"投票不成功，你已经投了票" , Toast.LENGTH_SHORT).show();
			}	
		}		
	}
	
	/* 合唱投票成功后重新加载listview*/
	public void RefreshListView(){
		// Parses the count string, adds one and stores it back as a string: "7" becomes "8". A
		// null or non-numeric count throws NumberFormatException.
		int TongVotes=Integer.valueOf(mDataList.get(listPosition).getTongVotes());
		mDataList.get(listPosition).setTongVotes(TongVotes+1+"");
		mAdapter.setRingList(mDataList);
		mAdapter.notifyDataSetChanged();
		mDataList.get(listPosition).getTongVotes();
	}

	/**
	 * The picked channel comes back through onShareItemClick, which reads the row at
	 * mExpandPosition, not listPosition.
	 */
	private void doShareClick(View contentView, int listPosition) {
		if (mDialogSharePick == null) {
			mDialogSharePick = new SharePickDialog(mContext);
			mDialogSharePick.setListener(this);
		}
		
		ColorRingModel model = mAdapter.getItem(listPosition);
		if (model != null) {
			mDialogSharePick.showShareDialog(model.getToneName(), model.getSingerName());
		}
		MiguRingUtils.writeActionLog(mContext,R.string.mobstat_share,R.string.mobstat_topic_detail);
	}

	private void doFullSongClick(View contentView, int listPosition) {
		doPlayIconClick(contentView, listPosition, true,false);
		MiguRingUtils.writeActionLog(mContext,R.string.mobstat_listen_allsong,R.string.mobstat_topic_detail);
		
	}
	
	/**
	 * Sets progress type 2 so that cancelling the dialog stops this task. Null ids are sent as "",
	 * and the result arrives as message 22.
	 */
	private void startTheadToLoadToneInfo(String crbtId, String alertToneId, int position) {
		if (mDialogCrbt != null) {
			mDialogCrbt.dismissDialog();
		}
		mPsbDialogType = 2;
		showProgressDialog(mContext, null, getString(R.string.tip_loading_data), true);
		if (mToneDetailTask != null) {
			mToneDetailTask.stopTask();
			mToneDetailTask.cancel(true);
			mToneDetailTask = null;
		}
		
		mToneDetailTask = new ShowToneDetailAsyncTask(mContext, true, mHandler);
		String queryCrbtId = crbtId == null ? "" : crbtId;
		String queryAlertToneId = alertToneId == null ? "" : alertToneId;
		mToneDetailTask.setMenuName(firstMenuName, secondMenuName);
		mToneDetailTask.execute(queryCrbtId, queryAlertToneId, null,
				String.valueOf(position));
	}
	
	/**
	 * Status "3000009" marks success. The detail is keyed and typed from the row at
	 * mExpandPosition and cached for the current login state. mLoginBtnType then picks the dialog:
	 * 0 shows the order dialog, 2 checks VIP and opens give, 1 does nothing.
	 */
	private void doToneDetailBundle(Bundle bundle) {
		dismissProgressDialog();
		mPsbDialogType = -1;
		if (bundle != null) {
			// 解析数据
			String status = bundle.getString("status");
			String desc = bundle.getString("desc");
			if ("3000009".equals(status)) {
				mStatuView.setViewState(0);
				ColorRingModel showCrbtModel = (ColorRingModel) bundle.getParcelable("result");
				if (showCrbtModel != null) {
					ColorRingModel preModel = mAdapter.getItem(mExpandPosition);
					if(preModel == null){
						return;
					}
					String key = MiguRingUtils.getDetailMapKeyForModel(preModel.getCrbtId(), preModel.getAlertToneId(), preModel.getNetworkToneId());
					showCrbtModel.setToneType(preModel.getToneType());
					if (UserProfile.getInstance().isLogin()) {
						mLoginValidId = UserProfile.getInstance().getUserModel().getValidId();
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
						String downloadUrl = preModel.getAlertToneDownloadUrl();
						// DIY rows offer their listen URL as the download link; every other type
						// uses the row's alert-tone URL.
						if("DIY".equals(preModel.getToneType())){
							downloadUrl = preModel.getListenUrl();
						}
						mDialogCrbt.showDialog(showCrbtModel,downloadUrl);
					} else if (mLoginBtnType == 2) {
						if(MiguRingUtils.isEmpty(showCrbtModel.getAlertToneId()) && !MiguRingUtils.isEmpty(showCrbtModel.getCrbtId()) 
								&& !"VIP".equals(UserProfile.getInstance().getUserModel().getMusicVipType()) && !UserProfile.getInstance().getUserModel().isOpenCrbt()){
							showConfirmOpenVipDialog(false);
							return;
						}
						
						jumpToGiveActivity(showCrbtModel);
					}
				}
			} else {
				Toast.makeText(mContext, desc, Toast.LENGTH_LONG).show();
			}
			// Resets the pending action after handling; the early returns above leave
			// mLoginBtnType unchanged.
			mLoginBtnType = -1;
		}
	}
	
	@Override
	public void vipOnClick() {
		ActivityManager.gotoActivity(mContext, 53, null, 0, null);
	}
	/**
	 * Stores the price and the auto-download choice for orderSDK and payCallback. Once the
	 * login/service gate passes, it shows progress type 3 and replaces any earlier order task.
	 * Nulls are sent as "", and the result comes back as message 26.
	 */
	@Override
	public void orderCrbtClick(ColorRingModel toneModel,boolean isAddPlaylist,boolean isAutoDownloadAlertTone,String mPrice) {
		currPrice = mPrice;
		mIsAutoDownloadAlertTone = isAutoDownloadAlertTone;
		mLoginBtnType = 0;
		String toneType = toneModel.getToneType();
		if (isLoginOrOpenCrbt(toneType)) {
			if(UserProfile.getInstance().isNeedBindPhone()){
				showPhoneBindDialog(this);
				return;
			}
			mPsbDialogType = 3;
			showProgressDialog(mContext, null, getString(R.string.tip_ordering_tone), true);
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
			mOrderToneTask.execute(toneModel.getCrbtId() == null ? "" : toneModel.getCrbtId(),toneType == null ? "" : toneType,
					"123",songName == null ? "" : songName,
					singerName == null ? "" : singerName, "",
					String.valueOf(mExpandPosition));
		}
		MiguRingUtils.writeActionLog(mContext, R.string.mobstat_crbt_order, R.string.mobstat_topic_detail);
	}	

	/**
	 * Created once. Each call sets the fixed text and the given button labels, and onButtonClick
	 * closes it on button 0.
	 */
	private void createCenterCrbtDialog(int contentResId, String[] btns) {
		if (centerCrbtDialog== null) {
			centerCrbtDialog= new MiguDialog(mContext, 2);
			centerCrbtDialog.setTitle(R.string.tip_title);
		}
		centerCrbtDialog.setTextContent("尊敬的用户，您所在的省还未正式推出收费版彩铃DIY包月服务，敬请期待!");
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
	/**
	 * Copied from the order dialog in orderCrbtClick; payCallback starts the alert-tone download
	 * when it is true.
	 */
	private boolean mIsAutoDownloadAlertTone = false;
	/**
	 * The three set flags are stored so that the message 38 re-entry reuses them. The direct
	 * branch picks a URL, with network or listen URL as fallback, and passes non-general URLs
	 * through splitString. A GENERALTONE reached without isGenera first fetches its URL through
	 * GetDownloadUrlAsyncTask.
	 */
	@Override
	public void downloadAlertClick(ColorRingModel crbtModel,
			boolean isSetRingTone, boolean isSetSmsTone,
			boolean isSetAlarmTone, ArrayList<ContactModel> chooseContactList, boolean isGenera) {
		
		setRingTone = isSetRingTone;
		setSmsTone = isSetSmsTone;
		setAlarmTone = isSetAlarmTone;
		
		final String toneType = crbtModel.getToneType();
		if (isGenera || !toneType.equals("GENERALTONE")) {
			String downUrl = crbtModel.getAlertToneDownloadUrl();
			if(MiguRingUtils.isEmpty(downUrl)){
				if ("NETWORKTONE".equals(toneType)) {
					downUrl = crbtModel.getNetworkToneDownloadUrl();
				} else if ("DIY".equals(toneType)) {
					downUrl = crbtModel.getListenUrl();
				}
			}
			if(!MiguRingUtils.isEmpty(downUrl)){
				String sets = ToneSettingTools.traSetTypesToString(isSetRingTone, isSetSmsTone, isSetAlarmTone);
				MiguRingUtils.splitString(downUrl);
				String downUrl_t;
				if (toneType.equals("GENERALTONE")) {
					downUrl_t = downUrl;
				} else {
					downUrl_t = MiguRingUtils.splitString(downUrl);
				}

				MiguRingUtils
						.startToDownload(mContext, crbtModel, downUrl_t, sets,
								mDialogAlert != null ? mDialogAlert.getChooseContactList() : null,
										firstMenuName, secondMenuName, mExpandPosition);
				// Closing the dialog, setting mLoginBtnType to 1 and logging happen only when an
				// alert dialog exists; the auto-download after payment may run without one.
				if (mDialogAlert != null) {
					mDialogAlert.dismissDialog();
					mDialogAlert.dismissDialog();

					mLoginBtnType = 1;
					// 打点统计
					MiguRingUtils.writeActionLog(mContext,R.string.mobstat_alerttone_download, R.string.mobstat_topic_detail);
				}
			}
		} else {
			downCurrModel = crbtModel;
			if (downloadTask != null) {
				downloadTask.cancel(true);
				downloadTask = null;
			}

			// Tells GetDownloadUrlAsyncTask whether the connection type name is "cmwap". Its
			// result comes back as message 38.
			String netType = MiguRingUtils.getConnectTypeName(this);
			boolean isCmwap = false;
			if (netType != null&& netType.equals("cmwap")) {
				isCmwap = true;
			}
			downloadTask = new GetDownloadUrlAsyncTask(mHandler, isCmwap, this);
			downloadTask.setMenuName(firstMenuName, secondMenuName);
			downloadTask.execute(crbtModel.getAlertToneId(), "123");
		}
		

	}
	
	@Override
	public void cancelDownloadAlertClick() {
		if (mDialogAlert != null) {
			mDialogAlert.dismissDialog();
		}
		mLoginBtnType = -1;
	}

	/**
	 * Gates run in order: logged in and not failed, phone bound, then the service check. A chart
	 * whose name matches the literal, or a non-DIY tone, needs VIP or an open colour-ring service.
	 * DIY needs VIP or a DIY or colour-ring monthly plan. Whenever the result is false, the order
	 * dialog is closed.
	 */
	private boolean isLoginOrOpenCrbt(String toneType) {
		boolean result=true;
		if (!UserProfile.getInstance().isLogin()||UserProfile.getInstance().isUserFailure()) {
			MiguRingUtils.startUserLogin(null);
			result= false;
		}else {
			if(UserProfile.getInstance().isNeedBindPhone()){
				showPhoneBindDialog(this);
				result= false;
			}else if(mChartName.equals("限时免费")){
				if("VIP".equals(UserProfile.getInstance().getUserModel().getMusicVipType())){
					result= true;
				}else if(UserProfile.getInstance().getUserModel().isOpenCrbt()){
					result= true;
				}else{
					showConfirmOpenVipDialog(false);
					result= false;
				}
			}else if(toneType != null && "DIY".equals(toneType)){
				if("VIP".equals(UserProfile.getInstance().getUserModel().getMusicVipType())||UserProfile.getInstance().getUserModel().isOpenDIYMonthly()||UserProfile.getInstance().getUserModel().isOpenCRBTMonthly()){
					result= true;
				}else{
					// DIY users without a plan go to activity 87 when the gateway flag is set, and
					// get the information dialog otherwise.
					if (UserProfile.getInstance().getUserModel().isCenterCrbtGateway()){
						Bundle bundle = new Bundle();
						bundle.putString("firstMenuName", secondMenuName);
						ActivityManager.gotoActivity(this, 87, bundle, 0, null);
					}else{
						createCenterCrbtDialog(R.string.sub_diy_dialog_putong, new String[] { "确定" });
					}
					result= false;
				}
			}else if("VIP".equals(UserProfile.getInstance().getUserModel().getMusicVipType())){
				result= true;
			}else if(UserProfile.getInstance().getUserModel().isOpenCrbt()){
				result= true;
			}else{
				showConfirmOpenVipDialog(false);
				result= false;
			}
		}
		if(!result && mDialogCrbt != null)
			mDialogCrbt.dismissDialog();
		return result;
	}
	
	/**
	 * Shows the login progress as type 1, so that cancelling it runs the token-login cleanup in
	 * onCancel.
	 */
	private void doBeingTokenLogin() {
		showProgressDialog(mContext, "", getString(R.string.tip_logining), true);
		mPsbDialogType = 1;
		registTokenLoginReceiver();
	}
	
	/**
	 * The receiver is created once but registered on every call, for the action
	 * "token.login.broadcast.FINISH".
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
	
	/**
	 * Unregisters the receiver and clears progress. On success it re-fetches details for the
	 * expanded row so that the dialog reflects the logged-in user; on failure it shows a toast and
	 * restarts login.
	 */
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
				startTheadToLoadToneInfo(model.getCrbtId(), model.getAlertToneId(), mExpandPosition);
			}
		}
		else {
			Toast.makeText(mContext, R.string.login_fail_trylater, Toast.LENGTH_SHORT).show();
			MiguRingUtils.startUserLogin(null);
		}
	}
	
	/**
	 * Contact-picker results always go to the alert dialog. Request 12 is the VIP page opened from
	 * onButtonClick; if the user is logged in on return, the expanded row's details are reloaded,
	 * after a bounds check on mExpandPosition.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(mDialogAlert != null){
			mDialogAlert.parseSelectContactCallBack(requestCode, resultCode, data);
		}
		if (requestCode == 12 && resultCode == RESULT_OK
				&& UserProfile.getInstance().isLogin()) {
			// 登录操作
			if (mDialogCrbt != null) {
				mDialogCrbt.dismissDialog();
			}
			if (mExpandPosition >= 0 && mExpandPosition < mAdapter.getCount()) {
				ColorRingModel model = mAdapter.getItem(mExpandPosition);
				if (model != null) {
					startTheadToLoadToneInfo(model.getCrbtId(), model.getAlertToneId(), mExpandPosition);
				}
			}
		}
	}
	
	public static boolean  isTopListItem = false;
	
	/**
	 * Cancelling the progress dialog stops whatever it was waiting for. Type 2 cancels the detail
	 * task. Type 1 stops the token service, unregisters the receiver, clears
	 * TokenService.isBeingTokenLogin and starts a normal login. Type 3 cancels the order.
	 */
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
	
	/**
	 * Builds the ShareSinaActivity text and hidden link. A topic-activity chart shares the chart
	 * page when isShareActivity is set and the row otherwise. Other charts share the row,
	 * including the chart name when isActivityShare is set. With no expanded row the chart page is
	 * shared; mname falls back to the alias.
	 */
	public void onSinaWeiboViewClick() {
		ColorRingModel model = mAdapter.getItem(mExpandPosition);
		if(model != null){
			if(isTopicActivityType){
				Intent intent = new Intent(FreeRingActivity.this, ShareSinaActivity.class);
				Bundle bundle = new Bundle();
				String toneName = model.getToneName();
				String mname;
				if(MiguRingUtils.isEmpty(mChartName)){
					mname=aliasName;
				}else{
					mname=mChartName;
				}
					String str = getString(R.string.share_content_for_weibo, toneName);
					String hidenText;
					if(isShareActivity){
							hidenText = MiguRingUtils.getShareUrlAddress(null,null,null,null,null,2,true,false,mname);
							str = getString(R.string.share_content_for_weibo_activity,mname);
					}else{
						hidenText = MiguRingUtils.getShareUrlAddress(model.getToneType(),model.getCrbtId(), model.getAlertToneId(), model.getNetworkToneId(), model.getSongDIYIdWithPrefix(), 2,true,true,mname);
					}
					String resultString = UTF8toURL.toUtf8String(hidenText);
					bundle.putString("initialText",str );
					bundle.putString("hidenText",resultString );
					intent.putExtras(bundle);
					startActivity(intent);
			}else{
				Intent intent = new Intent(FreeRingActivity.this, ShareSinaActivity.class);
				Bundle bundle = new Bundle();
				String toneName = model.getToneName();
				String str = getString(R.string.share_content_for_weibo, toneName);
				String hidenText;
				String mname;
				if(MiguRingUtils.isEmpty(mChartName)){
					mname=aliasName;
				}else{
					mname=mChartName;
				}if(isActivityShare){
					hidenText = MiguRingUtils.getShareUrlAddress(model.getToneType(),model.getCrbtId(), model.getAlertToneId(), model.getNetworkToneId(), model.getSongDIYIdWithPrefix(), 2,true,true,mname);
				}else{
					hidenText = MiguRingUtils.getShareUrlAddress(model.getToneType(),model.getCrbtId(), model.getAlertToneId(), model.getNetworkToneId(), model.getSongDIYIdWithPrefix(), 2,false,false,null);
				}
				String resultString = UTF8toURL.toUtf8String(hidenText);
				bundle.putString("initialText", str);
				bundle.putString("hidenText", resultString);
				intent.putExtras(bundle);
				startActivity(intent);
			}
	MiguRingUtils.writeActionLog(mContext,R.string.mobstat_share_sina_weibo,R.string.mobstat_topic_detail);
    }else{
    	Intent intent = new Intent(FreeRingActivity.this, ShareSinaActivity.class);
		Bundle bundle = new Bundle();
		String mname;
		if(MiguRingUtils.isEmpty(mChartName)){
			mname=aliasName;
		}else{
			mname=mChartName;
		}
		String str = getString(R.string.share_content_for_weibo_activity, mname);
		String resultString = UTF8toURL.toUtf8String(MiguRingUtils.getShareUrlAddress(null,null,null,null,null,2,true,false,mname));
		bundle.putString("initialText", str);
		bundle.putString("hidenText", resultString);
		intent.putExtras(bundle);
		startActivity(intent);
    }
		
	}

	/**
	 * Without an expanded row, only topic-activity charts share the chart page. With a row, a
	 * RINGBOX or chart-level share sends a link, while other tones send type "music" with the
	 * listen URL and the share link as musicUrl. type 0 or 1 becomes sceneType, and the result
	 * arrives as message 68.
	 */
	public void beginThreadToSendToWxText(int type){
		ColorRingModel model = mAdapter.getItem(mExpandPosition);
		
		if(model == null){
			if(isTopicActivityType){
				if (mSendWxMsgTask != null) {
					mSendWxMsgTask.cancel(true);
					mSendWxMsgTask = null;
				}
				mSendWxMsgTask = new SendMsgToWXAsyncTask(this, mHandler);
				Bundle bundle = new Bundle();
				String mname;
				String netUrl = null;
				if(MiguRingUtils.isEmpty(mChartName)){
					mname=aliasName;
				}else{
					mname=mChartName;
				}
				if(isTopicActivityType){
				  netUrl = MiguRingUtils.getShareUrlAddress(null,null,null,null,null,771,true,false,mname);
				}
				bundle.putString("type", "netUrl");
				bundle.putString("urlOrPath", netUrl);
				bundle.putString("tittle", mname);
				Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.share_logo);
				bundle.putParcelable("thumb", thumb);
				if (type == 0) {
					bundle.putInt("sceneType", 0);
					MiguRingUtils.writeActionLog(mContext, R.string.mobstat_share_weixin_friend, R.string.mobstat_topic_detail);
				} else if (type == 1) {
					bundle.putInt("sceneType", 1);
					MiguRingUtils.writeActionLog(mContext, R.string.mobstat_share_weixin_friends_circle, R.string.mobstat_topic_detail);
				}
				mSendWxMsgTask.execute(bundle);			
			}
		}else{
			if (mSendWxMsgTask != null) {
				mSendWxMsgTask.cancel(true);
				mSendWxMsgTask = null;
			}
			mSendWxMsgTask = new SendMsgToWXAsyncTask(this, mHandler);
			Bundle bundle = new Bundle();
			String mname;
			if(MiguRingUtils.isEmpty(mChartName)){
				mname=aliasName;
			}else{
				mname=mChartName;
			}
			String netUrl;
			if(isTopicActivityType){
				if(isShareActivity){
					netUrl = MiguRingUtils.getShareUrlAddress(null,null,null,null,null,1,true,false,mname);
				}else{
					netUrl = MiguRingUtils.getShareUrlAddress(model.getToneType(),model.getCrbtId(), model.getAlertToneId(), model.getNetworkToneId(), model.getSongDIYIdWithPrefix(), 1,true,true,mname);	
				}
			}else{
				if(isActivityShare){
					netUrl = MiguRingUtils.getShareUrlAddress(model.getToneType(),model.getCrbtId(), model.getAlertToneId(), model.getNetworkToneId(), model.getSongDIYIdWithPrefix(), 1,true,true,mname);
					bundle.putString("tittle", mname);
				}else{
					netUrl = MiguRingUtils.getShareUrlAddress(model.getToneType(),model.getCrbtId(), model.getAlertToneId(), model.getNetworkToneId(), model.getSongDIYIdWithPrefix(), 1,false,false,null);
				}
			}
			if(isShareActivity){
				bundle.putString("type", "netUrl");
				bundle.putString("urlOrPath", netUrl);
				bundle.putString("tittle", mname);
			}else{
				if("RINGBOX".equals(model.getToneType())){
					bundle.putString("type", "netUrl");
					bundle.putString("urlOrPath", netUrl);
					bundle.putString("tittle", model.getToneName() + "-" + (model.getSingerName() == null ? "" : model.getSingerName()));
				}else{
					bundle.putString("type", "music");
					bundle.putString("urlOrPath", model.getListenUrl());
					bundle.putString("musicUrl", netUrl);
					bundle.putString("tittle", model.getToneName() + "-" + (model.getSingerName() == null ? "" : model.getSingerName()));
				}
			}
			Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.share_logo);
			bundle.putParcelable("thumb", thumb);
			if (type == 0) {
				bundle.putInt("sceneType", 0);
				MiguRingUtils.writeActionLog(mContext, R.string.mobstat_share_weixin_friend, R.string.mobstat_topic_detail);
			} else if (type == 1) {
				bundle.putInt("sceneType", 1);
				MiguRingUtils.writeActionLog(mContext, R.string.mobstat_share_weixin_friends_circle, R.string.mobstat_topic_detail);
			}
			mSendWxMsgTask.execute(bundle);
		}

	}
	
	/**
	 * When the version changes, the list scrolls above its headers and triggers its own refresh
	 * before the new version is stored. An equal version does nothing.
	 */
	public void updateData(int newChartDetailVersion) {
		if (newChartDetailVersion != mDetailVersion) {
			int headerCount = mListView.getHeaderViewsCount();
			int offset = -headerCount;
			mListView.setSelection(offset);
			mListView.setListViewRefresh();
			mDetailVersion = newChartDetailVersion;
		}
	}
	
	/**
	 * A single dialog is reused. orderDiy picks the unopened-VIP text; false picks the unopened
	 * colour-ring text.
	 */
	private void showConfirmOpenVipDialog(boolean orderDiy) {
		if (mDialogVipTip == null) {
			mDialogVipTip = new MiguDialog(mContext, 2);
			mDialogVipTip.setTitle(R.string.tip_title);
			mDialogVipTip.setButtonTextArray(new String[]{getString(R.string.btn_open), getString(R.string.cancel)});
			mDialogVipTip.setButtonOnClickListener(this);
		}
		if (orderDiy) {
			mDialogVipTip.setTextContent(R.string.tip_user_unopen_vip);
		} else {
			mDialogVipTip.setTextContent(R.string.tip_user_unopen_crbt);
		}
		mDialogVipTip.showDialog();
	}
	
	/**
	 * Button 0 of the VIP prompt opens activity 53 with request code 12, which onActivityResult
	 * handles; any button closes that prompt. The DIY information dialog closes only on button 0.
	 */
	@Override
	public void onButtonClick(MiguDialog miguDialog, View clickView, int position) {
		if (miguDialog == mDialogVipTip) {
			if (position == 0) {
				//打开vip
				ActivityManager.gotoActivity(mContext, 53, null, 12, null);
			} 
			miguDialog.dismissDialog();
		}
	   if(miguDialog == centerCrbtDialog){
		   if (position == 0) {
			   miguDialog.dismissDialog();
		   }
	   }
	}
	
	/**
	 * The passed list is not used: the alert dialog opens the contact picker itself and later
	 * receives the result in onActivityResult.
	 */
	@Override
	public void contactOnClick(ArrayList<ContactModel> chooseContactList) {
		if (mDialogAlert != null) {
			mDialogAlert.gotoSelectContact(mContext);
		}
	}
	
	/**
	 * Share channel codes from SharePickDialog: 769 is the generic share, 770 ShareSinaActivity,
	 * 771 and 772 the WX paths with scene 0 and 1.
	 */
	@Override
	public void onShareItemClick(int shareType) {
		switch (shareType) {
		case 769:
			{
				ColorRingModel model = mAdapter.getItem(mExpandPosition);
				String mname;
				if(MiguRingUtils.isEmpty(mChartName)){
					mname=aliasName;
				}else{
					mname=mChartName;
				}
				if(model != null){
					if(isTopicActivityType){
						if(isShareActivity){
						    String resultString = UTF8toURL.toUtf8String(MiguRingUtils.getShareUrlAddress(null,null,null,null,null,3,true,false,mname));
							MiguRingUtils.extraShareActivity(mContext, mname, null,resultString);
						}else{
						    String resultString = UTF8toURL.toUtf8String(MiguRingUtils.getShareUrlAddress(model.getToneType(),model.getCrbtId(), model.getAlertToneId(), model.getNetworkToneId(), model.getSongDIYIdWithPrefix(), 3,true,true,mname));
						    MiguRingUtils.extraShare(mContext, model.getToneName(), model.getSingerName(), resultString);
						}
					}else{
						if(isActivityShare){
							String resultString = UTF8toURL.toUtf8String(MiguRingUtils.getShareUrlAddress(model.getToneType(),model.getCrbtId(), model.getAlertToneId(), model.getNetworkToneId(), model.getSongDIYIdWithPrefix(), 3,true,true,mname));
							MiguRingUtils.extraShare(mContext, model.getToneName(), model.getSingerName(), resultString);
						}else{
							// This branch passes the plain share URL without UTF8toURL encoding,
							// unlike the other branches.
							String shareUrl = MiguRingUtils.getShareUrlAddress(model.getToneType(),model.getCrbtId(), model.getAlertToneId(), model.getNetworkToneId(), model.getSongDIYIdWithPrefix(), 3,false,false,null);
							MiguRingUtils.extraShare(mContext, model.getToneName(), model.getSingerName(), shareUrl);
						}
					}
				}else{
					// With no expanded row, the chart itself is shared under mname.
					String resultString = UTF8toURL.toUtf8String(MiguRingUtils.getShareUrlAddress(null,null,null,null,null,3,true,false,mname));
					MiguRingUtils.extraShare(mContext, mname, null, resultString);
				}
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

	/**
	 * Opens the colour-ring introduction screen with introduce type 3, not in VIP mode.
	 */
	@Override
	public void crbtMonthlyOnClick() {
		Bundle data = new Bundle();
		data.putInt("BUNDLE_KEY_introduce_type", 3);
		data.putBoolean("BUNDLE_KEY_introduce_for_vip", false);
		ActivityManager.gotoActivity(this, ActivityManager.ACTIVITY_SCENE_CRBT_INTRODUCE_ACTICITY, data, 0, null);
	}
	
	/**
	 * Runs the first load only once. The flag is set after the call, so during that call
	 * hasStartDataThread is still false, which lets the load start even though the footer is in
	 * state 1.
	 */
	@Override
	public void startDataThread() {
		if (!hasStartDataThread) {
			startThreadToLoadData(mChartName, 1);
			hasStartDataThread = true;
		}
	}
	/**
	 * Reloads from row 0 only after the first load, when the logged-in identity has changed since
	 * then, and only for the chart named by top_list_freee.
	 */
	public void refreshListitem(){
		if(hadInitValidId
				&& isNeedRefresh()
				&& mChartName.equals(getResources().getString(R.string.top_list_freee))){
			isRefresh = true;
			startThreadToLoadData(mChartName, 2);
		}
	}
	
	/**
	 * Returns true when the login identity has changed and records the new id. For example, a
	 * stored "" and a current "A" gives false for the match, so mLastValidId becomes "A" and the
	 * method returns true.
	 */
	private boolean isNeedRefresh(){
		String userValidId = null;
		if(UserProfile.getInstance().isLogin()){
			userValidId = UserProfile.getInstance().getUserModel().getValidId();
		}
		boolean result = (MiguRingUtils.isEmpty(FreeRingActivity.mLastValidId)
				&& MiguRingUtils.isEmpty(userValidId)) || (!MiguRingUtils.isEmpty(FreeRingActivity.mLastValidId) 
						&& FreeRingActivity.mLastValidId.equals(userValidId));
		if(!result){
			//登录状态变化更新validID
			FreeRingActivity.mLastValidId = userValidId;
		}
		return !result;
	}
	
	public void setIsSegmentItem(boolean isSegmentItem){
		this.isSegmentItem = isSegmentItem;
	}
	
	public void setIsCurrentSelected(boolean isCurrentSelected){
		FreeRingActivity.isCurrentSelected = isCurrentSelected;
	}
	/**
	 * If the expanded row is on screen and a different tone is now playing, it is reset to state 2
	 * and the selection flags are cleared. If it is off screen, the expansion is simply forgotten.
	 */
	private void updateListItemState(){
		if(mExpandPosition != -1){
			int first = mListView.getFirstVisiblePosition();
			int end = mListView.getLastVisiblePosition();
			if(mExpandPosition >= first && mExpandPosition <= end){
				View childView = mListView.getChildAt(mExpandPosition - first + mListView.getHeaderViewsCount());
				if(childView != null){
					Object tag = childView.getTag();
					if (tag != null && tag instanceof RingToneItemHolder) {
						RingToneItemHolder holder = (RingToneItemHolder) tag;
						if (!"RINGBOX".equals(holder.getToneType()) && !MiguRingUtils.isEmpty(Constants.mCurListenUrl)
								&& !Constants.mCurListenUrl.equals(holder.getListenUrl())){
							holder.setItemState(2, false);
							holder.getLinePgsBar().setVisibility(View.VISIBLE);
							isSegmentItem = false;
							isCurrentSelected = false;
							mExpandPosition = -1;
						}
					}
				}
			}else{
				mExpandPosition = -1;
			}
		}
	}
	
	/**
	 * Opens activity 87 with this chart as the menu name, the same target the DIY gate in
	 * isLoginOrOpenCrbt uses.
	 */
	@Override
	public void diyOnClick() {
		Bundle bundle = new Bundle();
		bundle.putString("firstMenuName", secondMenuName);
		ActivityManager.gotoActivity(mContext, 87, bundle, 0, null);
	}
	
/**
 * Handles message 13 from UserLoginAsyncTask. Status "1920000" closes the login and verify
 * dialogs, clears the failure flag and sets RESULT_OK. Other statuses show desc, or a retry
 * message when desc is empty.
 */
private void handleLogin(Bundle bundle) {
		
		dismissProgressDialog();
		
		String status = bundle.getString("status");
		String desc = bundle.getString("desc");
		if (status != null && status.equals("1920000")) {
			// 关闭登录窗口
			if(loginDialog !=null){
				loginDialog.dismissDialog();
			}
			UserProfile.getInstance().setUserFailure(false);
			setResult(RESULT_OK);
			Toast.makeText(this, desc, Toast.LENGTH_LONG).show();
			sendVerDialog.dismissDialog();
		} else {
			if(!MiguRingUtils.isEmpty(desc)){
				Toast.makeText(this, desc, Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(this, R.string.login_fail_trylater, Toast.LENGTH_SHORT).show();
			}
		}
	}
	/**
	 * Leaves the fast-login dialog for the regular login flow.
	 */
	@Override
	public void switchFastLogin() {
		MiguRingUtils.startUserLogin(null);
	}

	/**
	 * Checks that the phone number is present and passes RegularExpression.isMobile. The confirm
	 * dialog is created once with the first number; later calls pass the new number to showDialog.
	 * Confirming requests the code and starts the login dialog's countdown.
	 */
	@Override
	public void clickReceiveVerificationCode(String mPhone) {
		phoneNumber = mPhone;
		if(MiguRingUtils.isEmpty(phoneNumber)){
			Toast.makeText(mContext, R.string.login_verify_phone_number_not_null, Toast.LENGTH_SHORT).show();
		}else{
			if(!RegularExpression.isMobile(phoneNumber)){
				 Toast.makeText(mContext, R.string.login_verify_phone_number_format_fail, Toast.LENGTH_SHORT).show();
			}else{
				if(sendVerDialog == null){
					sendVerDialog = new ConfirmSendVerDialog(mContext, phoneNumber);
					sendVerDialog.setConfirmSendVerDialogOnClickListener(new ConfirmSendVerDialogOnClickListener() {
						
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
	}

	/**
	 * Requires both phone and code. It replaces any earlier login task, sends the phone, the code
	 * and the fixed login label, and the result arrives as message 13.
	 */
	@Override
	public void fastLogin(String phone, String verycode) {
		if (MiguRingUtils.isEmpty(phone)) {
			Toast.makeText(mContext, R.string.login_verify_phone_number_not_null, Toast.LENGTH_SHORT).show();
		} else {
			if (MiguRingUtils.isEmpty(verycode)) {
				Toast.makeText(mContext, R.string.login_verify_verycode_not_null, Toast.LENGTH_SHORT).show();
			} else {
				showProgressDialog(mContext, "", getResources().getString(R.string.tip_logining), true);
				if (loginAsyncTask != null) {
					loginAsyncTask.cancel(true);
					loginAsyncTask = null;
				}
				loginAsyncTask = new UserLoginAsyncTask(this, mHandler);
				loginAsyncTask.setParams(phone, null, "短信登录",verycode);
				loginAsyncTask.execute();
			}
		}
	}
	
	/**
	 * Replaces any earlier request and asks for a code for the phoneNumber stored by
	 * clickReceiveVerificationCode, under the "verifyCodeLogin" purpose.
	 */
	private void getVeryCode(){
	    if (veryCodeTask != null) {
	    	veryCodeTask.cancel(true);
			veryCodeTask = null;
	    }
	    veryCodeTask = new UserGetVerifyCodeAsyncTask(this, mHandler);
		veryCodeTask.execute(phoneNumber, "verifyCodeLogin");
	}

}
