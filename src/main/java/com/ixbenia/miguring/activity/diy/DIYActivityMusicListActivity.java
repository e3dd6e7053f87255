/*
 * Shows a paged, pull-to-refresh list of DIY ring tones for one chart, topic or activity named in
 * the launching Intent's extras, and lets the user preview, order, download, give, vote on and
 * share each entry. onCreate reads the extras, builds the list with its optional topic header and
 * status footer, wires the three activity buttons and starts the first DiyActivityAsyncTask. Every
 * async task reports back through mHandler, and handleMessage routes each message code to a
 * do...() method that updates mDataList, the adapter and the footer state. Row buttons arrive at
 * viewOnClick; the order and give flows first look in a per-login detail cache and otherwise fetch
 * detail, then reopen the right dialog from mLoginBtnType. mExpandPosition, mPsbDialogType and the
 * three static row-holder tags are shared state that later callbacks read, so the order in which
 * they are set matters.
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

import com.zendarel.sdk.api.MiguSdk;
import com.zendarel.sdk.api.PayInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.belratix.mandroid.Track;
import com.ixbenia.miguring.Constants;
import com.ixbenia.miguring.R;
import com.ixbenia.miguring.activity.BasicActivity;
import com.ixbenia.miguring.activity.MyRingMainActivity;
import com.ixbenia.miguring.activity.NewDiyProduceActivity;
import com.ixbenia.miguring.activity.ShakeActivity;
import com.ixbenia.miguring.activity.ShareSinaActivity;
import com.ixbenia.miguring.activity.TopicMusicListActivity;
import com.ixbenia.miguring.adapter.DIYActivityListRingToneAdapter;
import com.ixbenia.miguring.asyncTask.DiyActivityAsyncTask;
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
import com.ixbenia.miguring.layoutholder.DIYActivityRingToneItemHolder;
import com.ixbenia.miguring.layoutholder.MediaItemOperateListener;
import com.ixbenia.miguring.model.ColorRingModel;
import com.ixbenia.miguring.model.ContactModel;
import com.ixbenia.miguring.model.DivChartDetail;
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
 * Acts as the listener for the list, pull-to-refresh, row buttons, tone dialogs, token login,
 * share picker, MiguDialog buttons, fast login and the shake animation callback, so most user and
 * task events for this screen end up in this one class.
 */
public class DIYActivityMusicListActivity extends BasicActivity implements
        AdapterView.OnItemClickListener, AbsListView.OnScrollListener,
        PullToRefreshListView.OnRefreshListener, MediaItemOperateListener,
        ListViewDialogOnClickListener, TokenLoginReceiver.TokenLoginListener,
        SharePickDialog.SharePickClickListener, MiguDialog.ButtonOnClickListener,
        FastLoginDialogOnClickListener, Animotion {

    /**
     * Passed as the type argument when the DIY popup window is built in toPlay.
     */
    public static final String DIYTYPE = "TopicMusic";

    /**
     * Stored in the inherited tag field in onCreate and passed as the owner tag to stopPlayMusic
     * and playMusic, so playback started here can be matched to this screen.
     */
    public static final String TAG_TOPIC_MUSIC_LIST_ACTIVITY = "TopicMusicListActivity";

    /**
     * Verification-code request task; getVeryCode cancels any earlier one before starting a new
     * one.
     */
    private UserGetVerifyCodeAsyncTask veryCodeTask;

    /**
     * Fast-login task; fastLogin cancels the previous instance before each new request.
     */
    private UserLoginAsyncTask loginAsyncTask;

    /**
     * Fast-login dialog; dismissed in onStop and after a successful login, and asked to show its
     * countdown once a code is requested.
     */
    private FastLoginDialog loginDialog;

    /**
     * Created once, on the first valid phone number; later calls reuse it and pass the current
     * number to showDialog.
     */
    private ConfirmSendVerDialog sendVerDialog;

    /**
     * Last phone number accepted by clickReceiveVerificationCode; getVeryCode sends it.
     */
    private String phoneNumber;

    /**
     * Passed as the label in the uploader-profile action log.
     */
    public static String TAG = "DIYZoneMainActivity";

    public static final String RINGKING = "ringking";

    /**
     * Static, so it is shared by every instance; when true, onCreate skips the first load unless
     * the needLoadData extra is also true, and startDataThread must be called later.
     */
    public static boolean isTopListItem = false;

    /**
     * Passed to DiyActivityAsyncTask and also one of the conditions for writing a network page to
     * the local database.
     */
    private boolean needUseDataCache = true;

    /**
     * Index into the adapter (header rows already subtracted) of the expanded row, or -1 for none;
     * the tone-detail, share, order and download flows all act on this row.
     */
    private int mExpandPosition = -1;

    private TextView diyButton; // 个性DIY

    private String mChartName;// 榜单名称

    /**
     * Static and mutable: onCreate and onResume overwrite it with mChartContentType, and the same
     * field is later used as a Bundle key, so that key is whatever string it holds at that moment.
     */
    public static String CHARTNAME = "ChartName";

    /**
     * Title-bar option button; onClick recognises it by identity and opens the whole-screen share
     * picker.
     */
    private Button titbutton;

    /**
     * Value of the "type" extra; "diyActivity", "topic" and "topicActivity" decide whether the
     * header is added, and "diyActivity" also shows the activity button bar.
     */
    private String mChartContentType;

    /**
     * Built lazily on the first diyButton click and reused afterwards.
     */
    private DiyZonePopupWindow mPopWindow;

    public static final String ENTRY = " entry";

    public static final String PLAYGAMETONG = " gametong";

    /**
     * Parent activity when there is one, otherwise this activity; every dialog, toast and task in
     * this class is created with it.
     */
    private Context mContext;

    /**
     * listview
     **/
    private PullToRefreshListView mListView;

    /**
     * 话题头部布局
     **/
    private View mHeaderView;

    /**
     * Topic image in the header; only reloaded when the image URL changes.
     */
    private ImageView ivTopic;

    /**
     * Topic description in the header, rendered as HTML with clickable links by
     * updateHeaderLayout.
     */
    private TextView tvTopicDesc;

    /**
     * Expand/collapse toggle for long descriptions; shown only when the description has at least
     * 112 characters.
     */
    private TextView btnTuwen;

    /**
     * 状态显示布局
     **/
    private LoadingStatuView mStatuView;

    /**
     * 任务加载的每次返回记录数
     **/
    private int refrenceCount;

    /**
     * 是否已加载到最后一页
     **/
    private boolean isEnd;

    /**
     * 是否是下拉刷新
     **/
    private boolean isRefresh;

    /**
     * Last description applied to the header; compared against each first page to detect a change
     * before writing to the database.
     */
    private String mChartDesc = "";

    /**
     * Last image URL applied to the header, compared in the same way as mChartDesc.
     */
    private String mChartImgUrl = "";

    /**
     * 数据集合
     **/
    private ArrayList<ColorRingModel> mDataList;

    /**
     * 榜单配置信息任务
     **/
    private DiyActivityAsyncTask mChartDetailTask;

    /**
     * Tone-detail task; only one runs at a time, and onCancel stops it when mPsbDialogType is 2.
     */
    private ShowToneDetailAsyncTask mToneDetailTask;

    /**
     * Holds the same list object as mDataList; after each change setRingList and
     * notifyDataSetChanged are called.
     */
    private DIYActivityListRingToneAdapter mAdapter;

    /**
     * Detail cache for a logged-in user, keyed by MiguRingUtils.getDetailMapKeyForModel; valid
     * only while the user's validId equals mLoginValidId, otherwise getCacheColorRingModel empties
     * it.
     */
    private Map<String, ColorRingModel> mDetailMap_login;

    /**
     * Detail cache used while no user is logged in, keyed the same way as mDetailMap_login; it is
     * never cleared in this class.
     */
    private Map<String, ColorRingModel> mDetailMap_unlogin;

    /**
     * Open-VIP prompt, built once by showConfirmOpenVipDialog; onButtonClick tells it apart by
     * identity.
     */
    private MiguDialog mDialogVipTip;

    /**
     * Info dialog for DIY tones in the non-gateway case; only its first button is handled in
     * onButtonClick.
     */
    private MiguDialog centerCrbtDialog;

    /**
     * Values of mLoginBtnType; doToneDetailBundle reads them to decide which dialog to reopen once
     * detail arrives.
     */
    private final int TYPE_CRBT = 0;

    private final int TYPE_ALERTTONE = 1;

    private final int TYPE_GIVE = 2;

    /**
     * 点击过的操作类型
     **/
    private int mLoginBtnType;

    /**
     * Order dialog, built lazily; whenever a flow ends or hands off to another screen it is
     * dismissed.
     */
    private ListViewCrbtDialog mDialogCrbt;

    /**
     * Alert-tone download dialog; it also owns the contact list that downloadAlertClick sends and
     * parses the contact picker result.
     */
    private ListViewAlertToneDialog mDialogAlert;

    /**
     * One share picker for both whole-screen and single-row shares; isShareActivity tells the two
     * apart.
     */
    private SharePickDialog mDialogSharePick;

    /**
     * Index of the open button in mDialogVipTip, whose button array begins with the open label.
     */
    private final int TYPE_OPEN_VIP = 0;

    /**
     * validId of the user who filled mDetailMap_login; null once that cache is dropped.
     */
    private String mLoginValidId;

    /**
     * PSB操作的类型:-1表示无操作，1表示令牌登录操作,2表示加载铃音详情操作,3表示订购操作
     **/
    private int mPsbDialogType;

    /**
     * Chart detail version from the extras (-1 when absent); passed to every load and cache write,
     * and compared in updateData.
     */
    private int mDetailVersion;

    /**
     * Order task; orderCrbtClick replaces any earlier one, and onCancel stops it when
     * mPsbDialogType is 3.
     */
    private OrderToneAsyncTask mOrderToneTask;

    /**
     * Content type from the "chartContentType" extra, "OTHER" when empty; it picks the adapter
     * mode and controls database caching.
     */
    private String mContentType;

    /**
     * WeChat share task; each share cancels the previous one, and the result returns as message
     * 68.
     */
    private SendMsgToWXAsyncTask mSendWxMsgTask;

    /**
     * 是否需要在创建时加载数据
     */
    private boolean mInitData = false;

    /**
     * Makes startThreadToLoadData seed mLastValidId only once, on the first load.
     */
    private boolean hadInitValidId = false;

    /**
     * Token-login receiver, registered in registTokenLoginReceiver and unregistered on finish or
     * cancel.
     */
    private TokenLoginReceiver mTokenReceiver;

    /**
     * Row chosen in doCrbtClick; orderSDK builds the payment from it and payCallback downloads its
     * alert tone.
     */
    private ColorRingModel currModel;

    private boolean isOrderCrbting;

    /**
     * True only when the "type" extra is "diyActivity"; the share methods then build
     * activity-style links.
     */
    private boolean isTopicActivityType = false;

    /**
     * From the "isactivityshare" extra; in non-activity screens it decides whether row share links
     * carry the chart name.
     */
    private boolean isActivityShare = false;

    /**
     * True after the title share button opened the picker, false after a row share or on resume;
     * the share callbacks then build whole-screen links instead of row links.
     */
    private boolean isShareActivity = false;

    /**
     * Set in onItemClick to 0 when a row moved from item state 1 to 2 and to 1 for the reverse;
     * while it is 1, clicking the open row does not collapse it. If the holder is in neither state
     * the old value is kept.
     */
    private int OPERATION;

    /**
     * Price the order dialog passed to orderCrbtClick, used as the item price in the payment
     * request.
     */
    private String currPrice = "0";

    private TextView playButton;

    private TextView RingkingButton;

    /**
     * "aliasName" extra; when present it is the title, and its value selects the load task variant
     * and whether scrolling loads more pages.
     */
    private String aliasName;

    /**
     * Extras of the launching Intent; onClick, onScroll and the ring-king button read from it
     * again after onCreate.
     */
    Bundle bundle;

    /**
     * olderTag, previousTag and currentTag are static and hold the holder tags of the last three
     * clicked rows, newest last; updateListItemPlayState redraws them when playback changes.
     */
    private static Object olderTag;

    private static Object previousTag;

    private static Object currentTag;

    /**
     * Row index of the last vote request; RefreshListView increments that row's count.
     */
    private int listPosition;

    /**
     * Static copy of the chart name; onResume copies it back into MCHARTNAME after onPause cleared
     * it.
     */
    public static String chart;

    public static String MCHARTNAME;

    /**
     * MediaPlayerShake, the MediaPlayer, the SensorManager and shakeUtils are created in onResume
     * only when secondMenuName equals the shake string resource.
     */
    MediaPlayerShake mps;
    
    /**
     * Vote task; doTongVoteClick stops the earlier one before starting another.
     */
    TongVotingAsyncTask tongVoteAsynTask;
    
    private MediaPlayer mediaPlayer;
    
    private SensorManager mSensorManager;
    
    private ShakeListenerUtils shakeUtils;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inside a parent activity the parent becomes the context for dialogs and tasks; otherwise
        // this activity is used.
        mContext = getParent();
        if (mContext == null) {
            mContext = this;
        }
        if (mContext == null) {
            mContext = getApplicationContext();
        }	
        
        // Stores this screen's player tag in the inherited tag field.
        tag = TAG_TOPIC_MUSIC_LIST_ACTIVITY;
        aliasName = null;
        bundle = getIntent().getExtras();
        if (bundle != null) {
            mChartName = bundle.getString("chartName");
            aliasName = bundle.getString("aliasName");
            isActivityShare = bundle.getBoolean("isactivityshare");
            mChartContentType = bundle
                    .getString("type");
            // Only "diyActivity" turns on the activity share mode; other types, or no type, use
            // the normal share links.
            if ("diyActivity".equals(mChartContentType)) {
                isTopicActivityType = true;
            } else {
                isTopicActivityType = false;
            }
            // -1 stands for a version that was not passed; it is handed unchanged to tasks and
            // database writes.
            mDetailVersion = bundle.getInt("chartDetailVersion", -1);
            firstMenuName = bundle.getString("firstMenuName");
            isTopListItem = bundle.getBoolean("isTopListItem", false);
            needUseDataCache = bundle.getBoolean("needUseDataCache", true);
            // Lets a top-list item ask to load at once; together with isTopListItem it decides the
            // check further down.
            mInitData = bundle.getBoolean("needLoadData", false);
            mContentType = bundle.getString("chartContentType");
            // An empty content type becomes "OTHER", which initView treats as a non-DIY chart.
            if (MiguRingUtils.isEmpty(mContentType)) {
                mContentType = "OTHER";
            }
        }
        // Publishes the chart name through the static fields and as the second menu level used by
        // logging, order and detail tasks.
        MCHARTNAME = mChartName;
        chart = mChartName;
        secondMenuName = mChartName;
        setContentView(R.layout.music_list_activiy);
        // The activity type shows the button bar and uses title style 2 with a share icon on the
        // option button; all other types use style 1.
        if (mChartContentType.equals("diyActivity")) {

            LinearLayout topicPlayLayout = (LinearLayout) findViewById(R.id.topic_play);
            topicPlayLayout.setVisibility(View.VISIBLE);
            setActivityTitleType(2);
            getBtnTitleOptionMenu().setBackgroundResource(
                    R.drawable.shared);
        } else {
            setActivityTitleType(1);
        }
        CHARTNAME = mChartContentType;
        // The alias, when given, replaces the chart name as the title.
        setTitleName(MiguRingUtils.isEmpty(aliasName) ? mChartName : aliasName);
        setShowBackButton(true);
        // initView must run before startDataThread, because loading reads mStatuView and
        // mDataList, which initView creates.
        initView();
        toPlay();
        // Example: a plain chart (isTopListItem false) loads now; a top-list item with
        // needLoadData false waits until startDataThread is called from outside.
        if (!isTopListItem || mInitData) {
            startDataThread();
        }

        Track.onEvent(mContext, Constants.MGR_DIY_DIYACTIVITY, "", "", "", "",
                "", "", "");
    }

    @Override
    public void playAnimotion() {
        // Callback passed to ShakeListenerUtils in onResume: opens ShakeActivity with media set to
        // 1, plays the shake transition and closes this screen.
        Intent intent = new Intent(DIYActivityMusicListActivity.this,
                ShakeActivity.class);
        intent.putExtra("media", 1);
        startActivity(intent);
        overridePendingTransition(R.anim.shake_hui, R.anim.shake_rotate);
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared while paused; onResume restores it from chart.
        MCHARTNAME = "";
        // Uses the same condition onResume uses to create mSensorManager and shakeUtils, so the
        // listener is removed only in shake mode.
        if (secondMenuName.equals(getApplication().getResources().getString(R.string.mobstat_appshake))) {
            mSensorManager.unregisterListener(shakeUtils);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Redraws row play icons whenever focus changes, such as when a dialog or another screen
        // closes.
        updateListPlayState();
        updateListItemPlayState();
    }

    @Override
    public void onBackBtnClick(View v) {
        finish();
    }

    /**
     * 加载ui
     */
    private void initView() {
        // The footer status view starts in state 1, the loading state, which also blocks
        // scroll-triggered loads until the first result sets it back to 0.
        mListView = (PullToRefreshListView) findViewById(R.id.lvMusicList);
        mStatuView = new LoadingStatuView(mContext);
        mStatuView.setOnClickListener(this);
        mStatuView.setViewState(1);

        // Only these three types get the topic header; it is added as a list header, so row
        // positions from the list must have getHeaderViewsCount subtracted, and it stays hidden
        // until updateHeaderLayout finds a description or image.
        if ("diyActivity".equals(mChartContentType)
                || "topic".equals(mChartContentType)
                || "topicActivity".equals(mChartContentType)) {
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

        // The status view is added as a footer so load, error and end states appear below the last
        // row.
        mListView.addFooterView(mStatuView);
        mDataList = new ArrayList<ColorRingModel>();
        // Only "OTHER" makes isDiyCharts false, so any explicit content type is treated as a DIY
        // chart by the adapter.
        boolean isDiyCharts = true;
        if ("OTHER".equals(mContentType)) {
            isDiyCharts = false;
        }

        mAdapter = new DIYActivityListRingToneAdapter(
                mContext, mDataList, false, isDiyCharts);
        // Starts with no row expanded (-1).
        mAdapter.setOpenedPosition(mExpandPosition);
        mAdapter.setRingListItemOperateClickListener(this);
        mAdapter.setChartContentType(mContentType);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        mListView.setOnScrollListener(this);
        mListView.setonRefreshListener(this);
    }

    private void toPlay() {
        // All four buttons are looked up on every screen, but the bar holding diyButton,
        // playButton and RingkingButton is only made visible for the activity type.
        titbutton = (Button) findViewById(R.id.btnActivityTitleOption);
        diyButton = (TextView) findViewById(R.id.diyoneId);
        playButton = (TextView) findViewById(R.id.diyTwoId);
        RingkingButton = (TextView) findViewById(R.id.diythreeId);
        LinearLayout topicActivityLinearLayout = (LinearLayout) findViewById(R.id.topic_play);
        if (mChartContentType.equals("diyActivity")) {
            topicActivityLinearLayout.setVisibility(View.VISIBLE);
            diyButton.setVisibility(View.VISIBLE);
            playButton.setVisibility(View.VISIBLE);
            RingkingButton.setVisibility((View.VISIBLE));
        }

        // The popup is given this same listener, so clicks on its buttons also land here; each
        // click first shows the popup, and a click on diyButton itself matches no case in the
        // switch, so it only shows the popup and logs.
        diyButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mPopWindow == null) {
                    mPopWindow = new DiyZonePopupWindow(DIYActivityMusicListActivity.this, this, DIYTYPE);
                }
                mPopWindow.showAtLocation((View) findViewById(R.id.lvMusicList),
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                if (v == diyButton) {
                    Track.onEvent(mContext,
                            Constants.MGR_DIY_DIYACTIVITY_MYMATCH, "", "", "",
                            "", "", "", "");
                }
                switch (v.getId()) {
                    case R.id.btnCancel: // 取消
                        MiguRingUtils.writeActionLog(DIYActivityMusicListActivity.this,
                                R.string.mobstat_maintab_diy_cancel, "");
                        mPopWindow.dismiss();
                        Track.onEvent(mContext,
                                Constants.MGR_DIY_DIYACTIVITYMYMATCH_CANCEL, "",
                                "", "", "", "", "", "");
                        break;
                    case R.id.btnUpload: // 编辑
                        MiguRingUtils.writeActionLog(DIYActivityMusicListActivity.this,
                                R.string.mobstat_maintab_diy_edit, "");
                        Bundle bundle = new Bundle();
                        bundle.putString(TopicMusicListActivity.CHARTNAME, "");
                        Intent intent = new Intent(DIYActivityMusicListActivity.this, NewDiyProduceActivity.class);
                        startActivity(intent);
                        Track.onEvent(DIYActivityMusicListActivity.this,
                                Constants.MGR_MAIN_MY_DIYWORKS,
                                "", "", "", "", "", "", "");
                        MiguRingUtils.writeActionLog(mContext,
                                R.string.mobstat_user_upload, R.string.tab_name_user_tone);
                        mPopWindow.dismiss();
                        // MUSIC_SOURCE and MUSIC_ENTRA are global Constants fields, so the chosen
                        // DIY mode is visible to whichever screen opens next.
                        Constants.MUSIC_SOURCE = Constants.MUSIC_UPLOAD;
                        break;
                    case R.id.btnEditTone: // 上传

                        MiguRingUtils.writeActionLog(DIYActivityMusicListActivity.this,
                                R.string.mobstat_maintab_diy_uploadring, "");
                        Bundle bdBundle = new Bundle();
                        // The ring type, upload source and chart name go to
                        // ActivityManager.gotoActivity together with the numbers as given;
                        // MUSIC_ENTRA is set first, before the next screen starts.
                        bdBundle.putInt("intent_key_ring_type", 4);
                        bdBundle.putInt(
                                "intent_upload_source_activity",
                                1);
                        // CHARTNAME here is the static field, so the key is whatever onCreate or
                        // onResume last stored in it.
                        bdBundle.putString(CHARTNAME, mChartName);
                        Constants.MUSIC_ENTRA = Constants.MUSIC_ACTIVITY;
                        ActivityManager.gotoActivity(
                                DIYActivityMusicListActivity.this,
                                103, bdBundle,
                                125,
                                null);
                        mPopWindow.dismiss();
                        Constants.MUSIC_SOURCE = Constants.MUSIC_CLIP;
                        Track.onEvent(mContext,
                                Constants.MGR_DIY_DIYACTIVITY_MYMATCH_DAREN, "",
                                "", "", "", "", "", "");
                        break;
                    case R.id.btnRecord:  // 录音
                        // Recording entry: passes only the chart name and marks the global music
                        // source as recording after navigation.
                        Bundle ybundle = new Bundle();
                        ybundle.putString(CHARTNAME, mChartName);
                        MiguRingUtils.writeActionLog(DIYActivityMusicListActivity.this,
                                R.string.mobstat_maintab_diy_record, "");
                        Constants.MUSIC_ENTRA = Constants.MUSIC_ACTIVITY;
                        ActivityManager.gotoActivity(
                                DIYActivityMusicListActivity.this,
                                69, ybundle, 0, null);
                        mPopWindow.dismiss();
                        Constants.MUSIC_SOURCE = Constants.MUSIC_RECORDING;
                        Track.onEvent(mContext,
                                Constants.MGR_DIY_DIYACTIVITYMYMATCH_RECO, "",
                                "", "", "", "", "", "");
                        break;

                    default:
                        break;
                }

            }
        });

        RingkingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                // Copies the launch extras and overrides five keys, so the opened screen receives
                // type "top", the charts tab string as aliasName and this screen's alias as
                // firstMenuName; in this class that alias picks the DiyActivityAsyncTask variant
                // with false and "0" and disables scroll paging.
                Bundle topbundle = new Bundle(bundle);
                topbundle.putBoolean("isactivityshare", true);
                topbundle.putString("firstMenuName",
                        aliasName);
                topbundle.putString("chartName", mChartName);
                topbundle.putString("aliasName", getResources().getString(
                        R.string.tab_name_charts));
                topbundle.putString("type", "top");
                ActivityManager.gotoActivity(DIYActivityMusicListActivity.this,
                        104,
                        topbundle, 0, null);
                MiguRingUtils.writeActionLog(
                        DIYActivityMusicListActivity.this,
                        R.string.toplay_ringking, null);
                Track.onEvent(mContext, Constants.MGR_DIY_DIYACTIVITY_CHARTS,
                        "", "", "", "", "", "", "");

            }
        });
        playButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Both checks must pass: not logged in starts the login flow, and an account that
                // still needs a bound phone gets the bind dialog; either case stops the
                // navigation.
                if (!handelLogin(DIYActivityMusicListActivity.this)) {
                    return;
                }
                if (UserProfile.getInstance().isNeedBindPhone()) {
                    showPhoneBindDialog(DIYActivityMusicListActivity.this);
                    return;
                }

                Bundle bundle = new Bundle();
                bundle.putString(CHARTNAME, mChartName);
                ActivityManager.gotoActivity(DIYActivityMusicListActivity.this,
                        113, bundle, 0,
                        null);
                MiguRingUtils.writeActionLog(
                        DIYActivityMusicListActivity.this,
                        R.string.toplay_entry, null);
                Track.onEvent(mContext,
                        Constants.MGR_DIY_DIYACTIVITY_MATCHLIST, "", "", "",
                        "", "", "", "");
            }
        });
    }

    // 未登录时跳转登录，返回是否已登录
    public static boolean handelLogin(Context context) {
        // Returns the current login flag; when it is false the login screen is started before
        // returning, so callers only need to stop.
        boolean canIntoTone = true;
        if (UserProfile.getInstance().isLogin()) {
            canIntoTone = true;
        } else {
            canIntoTone = false;
            MiguRingUtils.startUserLogin(null);
        }
        return canIntoTone;
    }

    private void startThreadToLoadData(String chartName, int operate_button) {

        // On the first load the current user's validId, or "" when logged out, is remembered in
        // mLastValidId so isNeedRefresh can later detect a change of user.
        if (!hadInitValidId) {
            String userValidId = null;
            if (UserProfile.getInstance().isLogin()) {
                userValidId = UserProfile.getInstance().getUserModel()
                        .getValidId();
            }
            if (userValidId == null) {
                userValidId = "";
            }
            mLastValidId = userValidId;
            hadInitValidId = true;
        }
        // Mode 1 appends the next page from offset mDataList.size(); mode 2 reloads from offset 0
        // for pull-to-refresh. The mode is also sent to the task as its third argument.
        if (operate_button == 1) {
            int statuViewState = mStatuView.getViewState();
            // A page is requested only when nothing is in flight: before the first start, or with
            // the footer in state 0 (after success), 3 (failed status), 5 (network error) or 6 (IO
            // error), and never after the last page.
            if ((!hasStartDataThread
                    || statuViewState == 0
                    || statuViewState == 5
                    || statuViewState == 6
                    || statuViewState == 3)
                    && !isEnd) {
                mStatuView.setViewState(1);
                // 先把任务停下来
                if (mChartDetailTask != null
                        && mChartDetailTask.getStatus() == AsyncTask.Status.RUNNING) {
                    mChartDetailTask.stopTask();
                    mChartDetailTask.cancel(true);
                    mChartDetailTask = null;
                }
                // The alias picks the task variant: none or an ordinary alias uses the cache flag;
                // the charts tab alias and the shake alias both turn caching off and pass "0" and
                // "" respectively.
                if (MiguRingUtils.isEmpty(aliasName)) {
                    mChartDetailTask = new DiyActivityAsyncTask(
                            mContext, mHandler, mChartName,
                            needUseDataCache);
                } else if (aliasName.equals(getResources().getString(
                        R.string.tab_name_charts))) {
                    mChartDetailTask = new DiyActivityAsyncTask(
                            mContext, mHandler, mChartName, false, "0");
                } else if (aliasName.equals(getResources().getString(
                        R.string.mobstat_appshake))) {
                    mChartDetailTask = new DiyActivityAsyncTask(
                            mContext, mHandler, mChartName, false, "");
                } else {
                    mChartDetailTask = new DiyActivityAsyncTask(
                            mContext, mHandler, mChartName,
                            needUseDataCache);
                }
                mChartDetailTask.setChartContentType(mContentType);
                // Example: with 20 rows already shown, the next request starts at offset 20; a
                // refresh in mode 2 always starts at 0.
                mChartDetailTask.execute(mDataList.size(), mDetailVersion,
                        1);
            }
        } else if (operate_button == 2) {
            // The refresh variants mostly mirror mode 1, except that the charts tab alias keeps
            // needUseDataCache here instead of forcing false.
            if (aliasName != null
                    && aliasName.equals(getResources().getString(
                    R.string.tab_name_charts))) {
                mChartDetailTask = new DiyActivityAsyncTask(mContext,
                        mHandler, mChartName, needUseDataCache, "0");
            } else if (aliasName != null && aliasName.equals(getResources().getString(
                    R.string.mobstat_appshake))) {
                mChartDetailTask = new DiyActivityAsyncTask(mContext,
                        mHandler, mChartName, false, "");
            } else {
                mChartDetailTask = new DiyActivityAsyncTask(mContext,
                        mHandler, chartName, needUseDataCache);
            }
            mChartDetailTask.setChartContentType(mContentType);
            mChartDetailTask.execute(0, mDetailVersion,
                    2);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Tapping the footer retries only in the three failure states; in loading (1), idle (0) or
        // end (4) it does nothing.
        if (v == mStatuView) {
            int statuViewState = mStatuView.getViewState();
            if (statuViewState == 3
                    || statuViewState == 5
                    || statuViewState == 6) {
                startThreadToLoadData(mChartName, 1);
            }
        }
        if (v == titbutton) {
            // Marks the share as whole-screen, so the share callbacks build chart-level links
            // instead of a link for the expanded row.
            isShareActivity = true;
            if (mDialogSharePick == null) {
                mDialogSharePick = new SharePickDialog(mContext);
                mDialogSharePick.setListener(this);
            }
            String aliasName = bundle.getString("aliasName");

            String title;
            // Uses the alias from the extras as the share title when present, otherwise the chart
            // name.
            if (MiguRingUtils.isEmpty(aliasName)) {
                title = mChartName;
            } else {
                title = aliasName;
            }
            mDialogSharePick.showShareDialog(title, null);
            MiguRingUtils.writeActionLog(mContext, R.string.mobstat_share,
                    R.string.mobstat_topic_detail);
        }
    }

    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);
        Bundle bundle = msg.getData();
        // Each async task posts a fixed message code: 20 chart page, 22 tone detail, 26 order
        // result, 44-46 buffering state, 4 delayed play after expansion, 89 vote result, 68 WeChat
        // share result, 13 login result.
        switch (msg.what) {
            case 20:
                doChartDetailMessageBundle(bundle);
                break;
            case 22:// 请求每条ColorRingModel信息
                doToneDetailBundle(msg.getData());
                break;
            case 26:
                doOrderCrbtResult(msg.getData());
                break;
            case 44:
                // Codes 44, 45 and 46 store 0, 1 or 2 in the global Constants.bufferState and then
                // redraw the visible rows and the recently clicked ones; 46 also shows a
                // buffering-failure toast.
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
                Toast.makeText(mContext, R.string.tip_music_buffer_fail, 0)
                        .show();
                break;
            case 4:// 展开动画结束后播放
                int position = msg.arg1;

                // The delayed message plays only if the same row is still expanded, so a row
                // collapsed or replaced during the animation delay is not played.
                if (mExpandPosition != -1 && position == mExpandPosition) {
                    doPlayIconClick(null, mExpandPosition, false, true);
                }
                break;
            // The progress dialog shown by viewOnClick for a vote is dismissed here after the
            // result is handled.
            case 89: // 投票结果
                doTongVoteResponse(bundle);
                dismissProgressDialog();
                break;
            case 68:
                if (bundle != null) {
                    int state = bundle
                            .getInt("sendToWxResult");
                    // State 1, 2 or 3 each shows its own toast; any other value, or a missing key
                    // (0), shows nothing.
                    if (state == 1) {
                        Toast.makeText(mContext, R.string.share_fail, 0).show();
                    } else if (state == 2) {
                        Toast.makeText(mContext,
                                R.string.share_weixin_version_false, 0).show();
                    } else if (state == 3) {
                        Toast.makeText(mContext,
                                R.string.share_weixin_not_installed, 0).show();
                    }
                }
                break;
            case 13:
                handleLogin(msg.getData());
                break;
            default:
                break;
        }
    }

    private static final String VOTE_SUCCESS = "9110121";

    private void doTongVoteResponse(Bundle bundle) {
        // A status equal to VOTE_SUCCESS shows the server's message and bumps the row's count
        // locally; any other status shows a fixed message and changes nothing.
        if (bundle != null) {
            String deleteStatus = bundle.getString("status");
            String deleteDesc = bundle.getString("desc");

            if (VOTE_SUCCESS.equals(deleteStatus)) {
                Toast.makeText(DIYActivityMusicListActivity.this, deleteDesc, 0).show();
                RefreshListView();
            } else {
                Toast.makeText(DIYActivityMusicListActivity.this, "投票不成功，你已经投了票", 0).show();

            }
        }
    }

    public void RefreshListView() {
        // Adds one to the stored vote count of the row at listPosition, e.g. "12" becomes "13",
        // and redraws the list without asking the server again.
        int i = Integer.valueOf(mDataList.get(listPosition).getTongVotes());
        i++;
        mDataList.get(listPosition).setTongVotes(i + "");
        mAdapter.setRingList(mDataList);
        mAdapter.notifyDataSetChanged();
        mDataList.get(listPosition).getTongVotes();

    }

    private void doOrderCrbtResult(Bundle bundle) {
        // Any order result first clears the progress dialog, the psb state and the order dialog,
        // whatever the outcome.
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
            // Status 3000014 carries a transId and itemExt and continues with the SDK payment;
            // 3100034 shows the message and sends the MAIN_TAB.TONE_LIBRARY_FULL broadcast; every
            // other status only shows its message.
            if ("3000014".equals(status)) {
                orderSDK(transiD, itemExt);
            } else if ("3100034".equals(status)) {
                Toast.makeText(mContext, desc, 0).show();
                sendBroadcast(new Intent("android.intent.action.MAIN_TAB.TONE_LIBRARY_FULL"));
            } else {
                Toast.makeText(mContext, desc, 0).show();
            }
        }
    }

    private void orderSDK(String transiD, String itemExt) {
        // Builds the payment only for the row stored in currModel: content ID and product name
        // come from the row, the charging number, ID type, item ID and method from the logged-in
        // user, the price from currPrice and the channel from the inherited channel_id.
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

    private MiguSdk.IPayCallback payCallback = new MiguSdk.IPayCallback() {
        public void onResult(int resultcode, String paytype, String result,
                             String transId, Object object) {
            boolean needDownloadAlertTone = true;
            // Code 1 marks the user's tone list for reload, sets MyRingMainActivity.isNeedRefresh
            // and sends the ORDER_SUCC broadcast; code 3 is the only one that cancels the
            // automatic alert-tone download, so any other code still downloads when the order
            // dialog asked for it.
            switch (resultcode) {
                case 1:
                    UserProfile.getInstance().getUserModel().setMyringTypeAndClean("toneList");
                    MyRingMainActivity.isNeedRefresh = true;
                    sendBroadcast(new Intent(
                            "android.intent.action.MAIN_TAB.ORDER_SUCC"));
                    break;
                case 3:
                    needDownloadAlertTone = false;
                    break;
                default:
                    break;
            }
            // Downloads the ordered row's alert tone as the phone ring tone through
            // downloadAlertClick, using the flag saved by orderCrbtClick.
            if (mIsAutoDownloadAlertTone && needDownloadAlertTone) {
                downloadAlertClick(currModel, true, false, false, null, true);
            }
            // The SDK's result text, when not empty, is shown as a toast.
            if (!"".equals(result)) {
                Toast.makeText(DIYActivityMusicListActivity.this, result, 0)
                        .show();
            }
        }
    };

    /**
     * Set by orderCrbtClick from the order dialog and read by payCallback.
     */
    private boolean mIsAutoDownloadAlertTone = false;

    private void doChartDetailMessageBundle(Bundle bundle) {
        if (bundle != null) {
            String errorCode = bundle.getString("status");
            // 结果是否来之于数据库
            boolean isFromDb = bundle.getBoolean("isFromDb", false);

            // Only status 2000001 counts as success; any other status goes to the failure branch
            // at the end.
            if ("2000001".equals(errorCode)) {
                String chartDesc = bundle.getString("chartDesc");
                String chartImageUrl = bundle.getString("imgUrl");
                List<ColorRingModel> dataList = bundle
                        .getParcelableArrayList("resultList");
                // A refresh clears old rows only when the new page is not empty, so a refresh that
                // returns nothing keeps the current list; refrenceCount and isEnd are reset so the
                // page size is learned again.
                if (isRefresh) {
                    if (dataList != null && !dataList.isEmpty()) {
                        mDataList.clear();
                        refrenceCount = 0;
                        isEnd = false;
                    }
                    // 更新完成
                    mListView.onRefreshComplete();
                    mListView.setSelection(0);
                }
                // Header info is applied only when the list is empty at this point, that is for
                // the first page or a refresh that just cleared it, not for later pages.
                if (mDataList == null || mDataList.isEmpty()) {
                    doUpdateChartInfo(chartDesc, chartImageUrl);
                }
                if (dataList != null && dataList.size() > 0) {
                    mDataList.addAll(dataList);
                    mAdapter.setRingList(mDataList);
                    mAdapter.notifyDataSetChanged();
                }

                // Footer returns to idle (0) after every successful page, unless the end checks
                // below set it to 4.
                mStatuView.setViewState(0);
                // 判断是否是最后一页
                if (isFromDb) {
                    isEnd = bundle.getBoolean("isEnd", false);
                    if (isEnd) {
                        mStatuView.setViewState(4);
                    }
                } else {
                    // The first network page fixes the page size, and any later page that is
                    // shorter, or null, marks the end. Example: first page 20 rows gives
                    // refrenceCount 20; a later page of 7 sets footer 4 and isEnd, while a page of
                    // exactly 20 keeps paging.
                    if (refrenceCount == 0 && dataList != null) {
                        refrenceCount = dataList.size();
                    } else {
                        if (dataList == null || dataList.size() < refrenceCount) {
                            mStatuView.setViewState(4);
                            isEnd = true;
                        }
                    }
                    // 1、不是个性DIY类型，2、需要使用缓存，3、数据不是来自数据库
                    if (!"DIYTIME".equals(mContentType)
                            && !"DIY".equals(mContentType)
                            && needUseDataCache && !isFromDb) {
                        SaveDataToDbRunnable run = null;
                        boolean needDeleteData = false;
                        if (isRefresh && dataList != null && !dataList.isEmpty()) {
                            isRefresh = false;
                            needDeleteData = true;
                        }
                        run = new SaveDataToDbRunnable(mContext, mChartName,
                                mDetailVersion, needDeleteData, isEnd, dataList);
                        Thread thread = new Thread(run);
                        thread.start();
                    } else {
                        isRefresh = false;
                    }
                }

            } else {
                // A failed refresh keeps the old rows, ends the pull animation and shows a toast;
                // a failed page load sets footer 3, which footer taps and onRefresh treat as
                // retryable.
                if (isRefresh) {
                    isRefresh = false;
                    mListView.onRefreshComplete();
                    mStatuView.setViewState(0);
                    Toast.makeText(mContext,
                            R.string.tip_load_data_fail_refresh, 0).show();
                } else {
                    mStatuView.setViewState(3);
                }
            }
        }
    }

    private void doUpdateChartInfo(String chartDesc, String chartImgUrl) {
        // 更新下榜单的信息
        if ("topic".equals(mChartContentType)
                || "topicActivity"
                .equals(mChartContentType)
                || "diyActivity"
                .equals(mChartContentType)) {
            if (chartDesc == null) {
                chartDesc = "";
            }
            if (chartImgUrl == null) {
                chartImgUrl = "";
            }
            boolean needUpdateDesc = false;
            boolean needUpdateImgUrl = false;
            // Each value is compared with the last one applied; only changed values are written
            // under this chart name through ChartMainDBAdapter and redrawn in the header.
            if (!chartDesc.equals(mChartDesc)) {
                mChartDesc = chartDesc;
                needUpdateDesc = true;
            }
            if (!chartImgUrl.equals(mChartImgUrl)) {
                mChartImgUrl = chartImgUrl;
                needUpdateImgUrl = true;
            }
            // 如果这两个值有变化，则更新之
            if (needUpdateDesc || needUpdateImgUrl) {
                ChartMainDBAdapter mChartMainDBAdapter = new ChartMainDBAdapter(
                        mContext);
                mChartMainDBAdapter.open();
                if (needUpdateDesc) {
                    mChartMainDBAdapter.updateChartDesc(mChartName,
                            mChartDesc);
                }
                if (needUpdateImgUrl) {
                    mChartMainDBAdapter.updateChartImageUrl(mChartName,
                            mChartImgUrl);
                }
                updateHeaderLayout(needUpdateDesc, needUpdateImgUrl);
            }
        }
    }

    private void updateHeaderLayout(boolean needUpateDesc,
                                    boolean needUpdateImageUrl) {
        // When both description and image are empty the whole header is hidden; otherwise each
        // part is shown or hidden on its own.
        if (MiguRingUtils.isEmpty(mChartImgUrl)
                && MiguRingUtils.isEmpty(mChartDesc)) {
            mHeaderView.setVisibility(View.GONE);
        } else {
            mHeaderView.setVisibility(View.VISIBLE);
            if (MiguRingUtils.isEmpty(mChartDesc)) {
                tvTopicDesc.setVisibility(View.GONE);
            } else {
                // The description is only rebuilt when it changed, which keeps the link rewriting
                // below from running twice on the same text.
                if (needUpateDesc) {
                    tvTopicDesc.setVisibility(View.VISIBLE);
                    btnTuwen.setVisibility(View.GONE);

                    // Descriptions of 112 characters or more are clamped to four lines with an
                    // ellipsis and get the toggle; shorter ones show in full with no toggle.
                    if (mChartDesc.length() >= 112) {
                        btnTuwen.setVisibility(View.VISIBLE);
                        tvTopicDesc.setLines(4); // 设置TextView的行数
                        tvTopicDesc.setEllipsize(TextUtils.TruncateAt.END);
                        // The listener keeps its own flag: the first click removes the ellipsis
                        // and the single-line limit and sets the collapse label; the next click
                        // restores four lines and the expand label.
                        btnTuwen.setOnClickListener(new View.OnClickListener() {
                            //判断要执行哪一步的标志
                            boolean flag = true;

                            @Override
                            public void onClick(View v) {
                                if (flag) {
                                    flag = false;
                                    tvTopicDesc.setEllipsize(null); // 展开
                                    btnTuwen.setText("收回详情");

                                    tvTopicDesc.setSingleLine(flag);
                                } else {
                                    flag = true;
                                    btnTuwen.setText(getResources().getString(
                                            R.string.zhankaixiangq));

                                    tvTopicDesc.setEllipsize(TextUtils.TruncateAt.END); // 收缩
                                    tvTopicDesc.setLines(4);
                                }
                            }
                        });

                    }

                    // Finds each anchor's href value; the matcher scans the original text while
                    // mChartDesc is rewritten with String.replace, which changes every copy of
                    // that value.
                    Pattern p = Pattern.compile("<a href=\"(.*?)\">");
                    Matcher m = p.matcher(mChartDesc);
                    if (UserProfile.getInstance().isLogin()) {
                        String phone = UserProfile.getInstance().getUserModel()
                                .getPhoneNumber();
                        while (m.find()) {
                            String http = m.group(1);
                            String temp = http;
                            if (http.endsWith("\\")) {
                                temp = http.substring(0, http.length() - 1);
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
                            String temp = http;
                            if (http.endsWith("\\")) {
                                temp = http.substring(0, http.length() - 1);
                            }
                            if (!temp.startsWith("http://")
                                    && !temp.startsWith("https://")) {
                                temp = "http://" + temp;
                            }
                            mChartDesc = mChartDesc.replace(http, temp);
                        }
                    }
                    // Twelve non-breaking spaces are appended to the text before HTML parsing, and
                    // LinkMovementMethod makes the parsed links clickable.
                    tvTopicDesc
                            .setText(Html
                                    .fromHtml(mChartDesc
                                            + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;"));
                    tvTopicDesc.setMovementMethod(LinkMovementMethod
                            .getInstance());
                }
            }

            if (MiguRingUtils.isEmpty(mChartImgUrl)) {
                ivTopic.setVisibility(View.GONE);
            } else {
                // The image is loaded only when the URL changed, with memory and disk caching, a
                // reset view, a 1000 ms fade-in and a placeholder while loading.
                if (needUpdateImageUrl) {
                    ivTopic.setVisibility(View.VISIBLE);
                    DisplayImageOptions options = new DisplayImageOptions.Builder()
                            .cacheInMemory(true).cacheOnDisk(true)
                            .resetViewBeforeLoading(true)
                            .displayer(new FadeInBitmapDisplayer(1000))
                            .showImageOnLoading(R.drawable.detail_default_pic)
                            .build();

                    ImageLoaderTools.displayImage(mChartImgUrl, ivTopic,
                            options, mContext);
                }
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // Starts loading once the last visible item is within 10 of the total count. Example:
        // total 32, first visible 15 and 8 visible gives 23, which is at least 22, so the next
        // page loads. Screens without an alias extra, or with the charts or shake alias, never
        // page this way.
        if (totalItemCount > 1
                && (firstVisibleItem + visibleItemCount) >= totalItemCount - 10
                && mDataList != null && !mDataList.isEmpty() && !isEnd
                && bundle.getString("aliasName") != null
                && !bundle.getString("aliasName").equals(
                getResources().getString(R.string.tab_name_charts))
                && !bundle.getString("aliasName")
                .equals(getResources().getString(R.string.mobstat_appshake))) {
            // Skips loading while the pull-to-refresh header is in state 2 or 4, or while the
            // footer already shows a load in progress.
            if (mListView.getState() != 2
                    && mListView.getState() != 4
                    && mStatuView.getViewState() != 1) {
                startThreadToLoadData(mChartName, 1);
            }
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The tags shift older, previous, current before the header check, so a header tap also
        // moves them.
        if (previousTag != null) {
            olderTag = previousTag;
        }

        if (currentTag != null) {
            previousTag = currentTag;
        }

        currentTag = view.getTag();

        if (position < mListView.getHeaderViewsCount()) {
            return;
        }
        // The list position includes the header rows, so they are subtracted to get the adapter
        // index.
        ColorRingModel model = mAdapter.getItem(position
                - mListView.getHeaderViewsCount());
        if (model != null) {
            // 彩铃盒跳转
            if ("RINGBOX".equals(model.getToneType())) {
                Bundle bundle = new Bundle();
                bundle.putParcelable("intentKeyCrbtModel", model);
                bundle.putString("intentKeyFrom",
                        DIYActivityMusicListActivity.class.toString());

                bundle.putString("firstMenuName",
                        firstMenuName);
                bundle.putString("secondMenuName",
                        secondMenuName);
                ActivityManager.gotoActivity(mContext,
                        10, bundle, 0,
                        null);
                MiguRingUtils.writeActionLog(mContext,
                        R.string.mobstat_view_ringbox_detail, mChartName);
            } else {
                Object obj = view.getTag();

                if (obj != null
                        && obj instanceof DIYActivityRingToneItemHolder) {
                    DIYActivityRingToneItemHolder holder = (DIYActivityRingToneItemHolder) obj;
                    // Flips the clicked row's holder between item states 1 and 2, shows or hides
                    // its line progress bar, and records the direction in OPERATION for the
                    // collapse check below.
                    if (holder.getItemState() == 1) {
                        holder.setItemState(
                                2,
                                true);

                        holder.getLinePgsBar().setVisibility(View.VISIBLE);

                        OPERATION = 0;

                    } else if (holder.getItemState() == 2) {

                        holder.setItemState(
                                1,
                                true);

                        holder.getLinePgsBar().setVisibility(View.INVISIBLE);

                        OPERATION = 1;
                    }

                }

                // 当audio处于缓冲时，在第一次点击其他的item时，viewItem带有某个state的播放状态
                // 当在点击的该viewitem的时，应该更改为另成state

                if (mExpandPosition != -1
                        && mExpandPosition == (position - mListView
                        .getHeaderViewsCount()) && OPERATION != 1) {
                    // Tapping the open row collapses it, unless the flip above just went from 2 to
                    // 1.
                    mExpandPosition = -1;
                    mAdapter.setOpenedPosition(mExpandPosition);
                } else {
                    // Before another row opens, the old one, if on screen, gets its back progress
                    // reset to 0 and its line bar shown; its child index is mExpandPosition plus
                    // the header count minus the first visible position.
                    if (mExpandPosition != -1) {
                        int firstVisiblePosition = parent
                                .getFirstVisiblePosition();
                        View opendedView = parent
                                .getChildAt(mExpandPosition
                                        + mListView.getHeaderViewsCount()
                                        - firstVisiblePosition);
                        if (opendedView != null
                                && opendedView.getTag() != null) {
                            ((DIYActivityRingToneItemHolder) opendedView.getTag())
                                    .getBackPgsBar().setProgress(0);
                            ((DIYActivityRingToneItemHolder) opendedView.getTag())
                                    .getLinePgsBar().setVisibility(View.VISIBLE);

                        }
                    }
                    // Opens the new row, scrolls to it and posts message 4 after the row animation
                    // duration, so playback starts only after the expansion has finished.
                    mExpandPosition = position
                            - mListView.getHeaderViewsCount();
                    mAdapter.setOpenedPosition(mExpandPosition);
                    MiguRingUtils.smoothScrollListView(mListView, position);
                    Message msg = mHandler.obtainMessage();
                    msg.what = 4;
                    msg.arg1 = mExpandPosition;
                    // 延迟到展开动画结束后再播放
                    mHandler.sendMessageDelayed(
                            msg,
                            getResources().getInteger(
                                    R.integer.animation_listview_item_duration));
                }
            }
        }
    }

    /**
     * 更新全部item的播放状态
     */
    private void updateListPlayState() {
        // Visits every visible child, which may include the header or footer; only tone-row
        // holders that are not ring boxes are synced with the current playback through
        // MiguRingUtils.handleListen.
        int first = mListView.getFirstVisiblePosition();
        int end = mListView.getLastVisiblePosition();
        for (int i = 0; i <= end - first; i++) {
            View childView = mListView.getChildAt(i);
            if (childView != null) {
                Object tag = childView.getTag();
                if (tag != null
                        && tag instanceof DIYActivityRingToneItemHolder) {
                    DIYActivityRingToneItemHolder holder = (DIYActivityRingToneItemHolder) tag;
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

    // 更新最近点击过的item的播放状态
    public void updateListItemPlayState() {
        // The newest clicked row is always resynced; the oldest is only marked state 2 when some
        // other URL is now playing.
        if (currentTag != null
                && currentTag instanceof DIYActivityRingToneItemHolder) {
            DIYActivityRingToneItemHolder holder = (DIYActivityRingToneItemHolder) currentTag;
            if (!"RINGBOX".equals(holder
                    .getToneType())) {
                MiguRingUtils.handleListen(mContext, holder,
                        holder.getListenUrl(), holder.getFullListenUrl(), null,
                        holder.isDiyTone());
            }
        }

        if (olderTag != null && olderTag instanceof DIYActivityRingToneItemHolder) {
            DIYActivityRingToneItemHolder holder = (DIYActivityRingToneItemHolder) olderTag;
            if (!"RINGBOX".equals(holder
                    .getToneType())) {
                if (!MiguRingUtils.isEmpty(Constants.mCurListenUrl)
                        && !Constants.mCurListenUrl.equals(holder.getListenUrl())) {
                    holder.setItemState(
                            2, false);
                }
            }
        }

        // The middle tag is reset only when doFullSongClick is not 0, that is when the last play
        // did not come from the full-song button; it is then also marked as no longer selected.
        if (previousTag != null
                && previousTag instanceof DIYActivityRingToneItemHolder && doFullSongClick != 0) {

            DIYActivityRingToneItemHolder holder = (DIYActivityRingToneItemHolder) previousTag;
            if (!"RINGBOX".equals(holder
                    .getToneType())) {
                if (!MiguRingUtils.isEmpty(Constants.mCurListenUrl)
                        && !Constants.mCurListenUrl.equals(holder.getListenUrl())) {
                    holder.setItemState(
                            2, false);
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
        // Network errors during a refresh keep the list and show a toast; during detail loading or
        // ordering (psb 2 or 3) the progress dialog is closed; otherwise the footer becomes 8 in
        // shake mode or 5, which is retryable.
        if (isRefresh) {
            isRefresh = false;
            mListView.onRefreshComplete();
            mStatuView.setViewState(0);
            Toast.makeText(mContext, R.string.tip_net_io_exception, 0).show();
        } else {
            if (mPsbDialogType == 2 || mPsbDialogType == 3) {
                dismissProgressDialog();
                mPsbDialogType = -1;
                Toast.makeText(mContext, R.string.tip_net_io_exception, 0)
                        .show();
            } else {
                if (secondMenuName.equals(getApplication().getResources().getString(R.string.mobstat_appshake))) {
                    mStatuView.setViewState(8);
                } else {
                    mStatuView.setViewState(5);
                }

            }
        }
    }

    @Override
    protected void doExceptionIO(int asytaskKey) {
        // Same handling as doExceptionNet, except that outside shake mode the footer is set to 6.
        if (isRefresh) {
            isRefresh = false;
            mListView.onRefreshComplete();
            mStatuView.setViewState(0);
            Toast.makeText(mContext, R.string.tip_net_io_exception, 0).show();
        } else {

            if (mPsbDialogType == 2 || mPsbDialogType == 3) {
                dismissProgressDialog();
                mPsbDialogType = -1;
                Toast.makeText(mContext, R.string.tip_net_io_exception, 0)
                        .show();
            } else {
                if (secondMenuName.equals(getApplication().getResources().getString(R.string.mobstat_appshake))) {
                    mStatuView.setViewState(8);
                } else {
                    mStatuView.setViewState(6);
                }

            }
        }
    }

    @Override
    protected void onDestroy() {
        // A page load still running is stopped so it cannot post to this closed screen; RESULT_OK
        // is set before super.onDestroy.
        if (mChartDetailTask != null) {
            mChartDetailTask.stopTask();
            mChartDetailTask.cancel(true);
            mChartDetailTask = null;
        }
        setResult(RESULT_OK);
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Player broadcasts are only needed while visible; onStart turns them back on.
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
        // Returning from another screen always resets the share mode to single-row.
        isShareActivity = false;

        // Restores the static names that other instances or onPause may have changed, then redraws
        // play state.
        CHARTNAME = mChartContentType;
        MCHARTNAME = chart;
        resetAdapter();
        // An open order dialog updates its monthly section, in case the user's monthly state
        // changed while this screen was hidden.
        if (mDialogCrbt != null && mDialogCrbt.isShow()) {
            mDialogCrbt.updateCrbtMonthly();
        }

        // Shake mode builds a new MediaPlayer, sensor manager and listener on every resume;
        // onPause removes the listener.
        if (secondMenuName.equals(getApplication().getResources().getString(R.string.mobstat_appshake))) {
            mediaPlayer = new MediaPlayer();
            mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
            shakeUtils = new ShakeListenerUtils(this, mChartName, this);
            mps = new MediaPlayerShake(getAssets(), mediaPlayer, mSensorManager, shakeUtils);
        }
    }

    @Override
    public void onPlayStop(String playAcionType) {

        resetAdapter();

        // When a segment row is expanded but no longer selected, playback stopping collapses it
        // through updateListItemState.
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
        // With rows shown, a pull stops any page load in progress and reloads from offset 0; with
        // no rows but a failed footer it retries as a normal first load with isRefresh false, so a
        // second failure shows on the footer; otherwise it just ends the pull.
        if (mDataList != null && !mDataList.isEmpty()) {
            if (mStatuView.getViewState() == 1
                    && mChartDetailTask != null) {
                mChartDetailTask.stopTask();
                mChartDetailTask.cancel(true);
                mChartDetailTask = null;
            }
            isRefresh = true;
            startThreadToLoadData(mChartName, 2);
        } else if (mStatuView.getViewState() == 5
                || mStatuView.getViewState() == 6
                || mStatuView.getViewState() == 3) {
            isRefresh = false;
            mListView.onRefreshComplete();
            startThreadToLoadData(mChartName, 1);
        } else {
            mListView.onRefreshComplete();
        }
    }

    @Override
    public void viewOnClick(View contentView, View clickView, int listPosition,
                            int operateViewType) {

        // Only previous and current shift here; olderTag keeps its value.
        if (currentTag != null) {
            previousTag = currentTag;
        }

        currentTag = contentView.getTag();

        // Routes by operation code, with listPosition already an adapter index. For 262 the play
        // button's own tag chooses preview (2) or full song (1); 257 order, 258 alert download,
        // 259 give, 260 row share, 280 vote, 261 full song, 5 uploader profile.
        if (262 == operateViewType) {
            Object obj = clickView.getTag();
            if (obj != null) {
                int tag = (Integer) obj;
                if (2 == tag) {
                    doPlayIconClick(contentView, listPosition, false, false);
                } else if (1 == tag) {
                    doPlayIconClick(contentView, listPosition, true, false);
                }
            }
        } else if (257 == operateViewType) {
            doCrbtClick(contentView, listPosition);
        } else if (258 == operateViewType) {
            doAlertToneClick(contentView, listPosition);
        } else if (259 == operateViewType) {
            doGiveClick(contentView, listPosition);
        } else if (260 == operateViewType) {
            // A row share always uses single-row links, even if the title share was used before.
            isShareActivity = false;
            doShareClick(contentView, listPosition);
        } else if (280 == operateViewType) {

            showProgressDialog(this, "", getResources().getString(R.string.sub_diy_tip_vote), false);
            doTongVoteClick(contentView, listPosition);
        } else if (261 == operateViewType) {
            // Marks the play as a full-song play, so updateListItemPlayState leaves the previous
            // row alone.
            doFullSongClick = 0;

            doFullSongClick(contentView, listPosition);

        }

        else if (5 == operateViewType) {
            doClickModel(listPosition);
        }
    }

    private void doClickModel(int position) {
        // Copies the row's uploader name, image, ID and file size into a DivChartDetail for the
        // DIY master screen, then logs and tracks the click.
        ColorRingModel model = mAdapter.getItem(position);
        DivChartDetail bundleModel = new DivChartDetail();
        bundleModel.setLoginName(model.getUserName());
        bundleModel.setUserImgUrl(model.getUserImg());
        bundleModel.setUserId(model.getUserId());
        bundleModel.setFileSize(model.getFileSize());
        Bundle bundle = new Bundle();
        bundle.putParcelable("diy_userinfo_ui", bundleModel);
        ActivityManager.gotoActivity(this, ActivityManager.ACTIVITY_DIY_MASTER, bundle, 0, null);
        MiguRingUtils.writeActionLog(this, R.string.diy_activity_shequ, TAG);
        HashMap<String, String> infos = new HashMap<String, String>();
        infos.put("userName", model.getUserName());
        infos.put("crbtId", model.getCrbtId());
        infos.put("toneType", model.getToneType());
        infos.put("toneName", model.getToneName());
        infos.put("firstMenuName", firstMenuName);
        Track.onKVEvent(this, Constants.MGR_DIY_DIYACTIVITY_HEAD, "flag", infos, "", "", "", "", "", "");
    }

    /* 为0时表示点击了完整歌曲播放 */
    public static int doFullSongClick = 1;

    // 第三个参数表示是否需要完整歌曲的，true表示是要； false表示不是
    private void doPlayIconClick(View contentView, int listPosition,
                                 boolean isClickFullSong, boolean isFromInnerDownload) {
        // Every play attempt is tracked, even one that later fails the URL or storage checks.
        ColorRingModel model = mAdapter.getItem(listPosition);
        if (model != null) {
            // 播放单曲，需要传送歌曲名称，类型，所属
            HashMap<String, String> infos = new HashMap<String, String>();
            infos.put("userName", model.getUserName());
            infos.put("crbtId", model.getCrbtId());
            infos.put("toneType", model.getToneType());
            infos.put("toneName", model.getToneName());
            infos.put("firstMenuName", firstMenuName);

            Track.onKVEvent(this, Constants.MGR_DIY_DIYACTIVITY_PLAY, "flag",
                    infos, "", "", "", "", "", "");
            String listenUrl;
            String listenId;
            // Network tones use their own download URL and ID; other tones use the full-song or
            // preview URL with the crbt ID, and a preview play sets doFullSongClick back to 1.
            if ("NETWORKTONE".equals(model
                    .getToneType())) {
                listenUrl = model.getNetworkToneDownloadUrl();
                listenId = model.getNetworkToneId();

            } else {
                if (isClickFullSong == true) {
                    listenUrl = model.getFullSongListenUrl();
                } else {
                    listenUrl = model.getListenUrl();
                    doFullSongClick = 1;
                }

                listenId = model.getCrbtId();
            }

            // The URL that was playing is read before stopPlayMusic, so clicking the play button
            // of the row already playing stops it without starting it again.
            String currentListenUrl = Constants.mCurListenUrl;

            // A user click stops playback at once; the delayed play from message 4 stops it only
            // after the checks below pass, so an unplayable row does not interrupt current
            // playback.
            if (!isFromInnerDownload) {

                stopPlayMusic(TAG_TOPIC_MUSIC_LIST_ACTIVITY);
            }

            // Plays only when the new URL differs from the current one, both as given and after
            // MiguRingUtils.splitString; with no current URL it always tries.
            if (currentListenUrl == null
                    || (!currentListenUrl.equals(listenUrl)
                    && !MiguRingUtils.splitString(currentListenUrl)
                    .equals(MiguRingUtils.splitString(listenUrl)) && !MiguRingUtils
                    .splitString(currentListenUrl).equals(
                            MiguRingUtils.splitString(listenUrl)))) {
                // An empty URL or unmounted external storage ends the attempt, with a toast only
                // for user clicks.
                if (MiguRingUtils.isEmpty(listenUrl)) {
                    if (!isFromInnerDownload) {
                        Toast.makeText(mContext,
                                R.string.tip_music_can_not_play,
                                Toast.LENGTH_SHORT).show();
                    }
                    return;
                }
                if (!Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED)) {
                    if (!isFromInnerDownload) {
                        Toast.makeText(mContext,
                                R.string.tip_sdcard_cannot_use,
                                Toast.LENGTH_SHORT).show();
                    }
                    return;
                }

                if (isFromInnerDownload) {
                    stopPlayMusic(TAG_TOPIC_MUSIC_LIST_ACTIVITY);
                }
                // The global current URL is set before playing, and MiguRingUtils.setNavPlayData
                // gets the name, singer and URL.
                Constants.mCurListenUrl = listenUrl;
                ColorRingModel listenModel = new ColorRingModel();
                listenModel.setToneName(model.getToneName());
                listenModel.setSingerName(model.getSingerName());
                listenModel.setListenUrl(listenUrl);
                MiguRingUtils.setNavPlayData(listenModel);
                playMusic(listenUrl, listenId, TAG_TOPIC_MUSIC_LIST_ACTIVITY,
                        listPosition);
                MiguRingUtils.writeActionLog(mContext, R.string.mobstat_play,
                        R.string.mobstat_topic_detail);
            }
            resetAdapter();
        }
    }

    private void doCrbtClick(View contentView, int listPosition) {
        // Sets the button type so that detail fetched later reopens the order dialog, and keeps
        // the row in currModel for payment.
        mLoginBtnType = TYPE_CRBT;
        currModel = mAdapter.getItem(listPosition);
        if (currModel != null) {

            ColorRingModel showModel = getCacheColorRingModel(currModel);
            if (showModel != null) {
                if (mDialogCrbt == null) {
                    mDialogCrbt = new ListViewCrbtDialog(mContext);
                    mDialogCrbt.setChartContentType(mContentType);
                    mDialogCrbt.setListViewDialogOnClickListener(this);
                }
                mDialogCrbt.setDiy(true);
                // DIY tones give the order dialog their listen URL instead of the alert-tone
                // download URL.
                String downloadUrl = currModel.getAlertToneDownloadUrl();
                if ("DIY".equals(currModel
                        .getToneType())) {
                    downloadUrl = currModel.getListenUrl();
                }
                mDialogCrbt.showDialog(showModel, downloadUrl);
            } else {
                // Without cached detail, the detail is fetched and doToneDetailBundle shows the
                // dialog when it arrives.
                startTheadToLoadToneInfo(currModel.getCrbtId(),
                        currModel.getAlertToneId(), listPosition);
            }
        }
    }

    private void doAlertToneClick(View contentView, int listPosition) {
        mLoginBtnType = TYPE_ALERTTONE;
        boolean showAlertToneDialog = false;
        ColorRingModel model = mAdapter.getItem(listPosition);
        if (model != null) {
            String toneType = model.getToneType();
            // Network and DIY tones always get the dialog; other tones need an alert-tone download
            // URL and otherwise get a toast. A null row shows nothing.
            if ("NETWORKTONE".equals(toneType)
                    || "DIY".equals(toneType)) {
                showAlertToneDialog = true;
            } else {
                if (MiguRingUtils.isEmpty(model.getAlertToneDownloadUrl())) {
                    Toast.makeText(mContext,
                            R.string.tip_current_alert_tone_cannot_download,
                            0).show();
                } else {
                    showAlertToneDialog = true;
                }
            }
        }
        if (showAlertToneDialog) {
            if (mDialogAlert == null) {
                mDialogAlert = new ListViewAlertToneDialog(
                        mContext);
                mDialogAlert.setListViewDialogOnClickListener(this);
            }
            mDialogAlert.showDialog(model);
        }
    }

    private ColorRingModel getCacheColorRingModel(ColorRingModel model) {
        if (model == null) {
            return null;
        }
        // Returns cached detail for the current user. Logged in with the validId that filled the
        // login cache, it looks there; with another user the login cache is emptied; logged out,
        // the login cache is emptied and the logged-out cache is used. Example: user A's entries
        // are dropped as soon as user B asks.
        String key = MiguRingUtils.getDetailMapKeyForModel(
                model.getCrbtId(), model.getAlertToneId(),
                model.getNetworkToneId());
        ColorRingModel showModel = null;
        if (UserProfile.getInstance().isLogin()) {
            if (!MiguRingUtils.isEmpty(mLoginValidId)
                    && UserProfile.getInstance().getUserModel().getValidId()
                    .equals(mLoginValidId)) {
                if (mDetailMap_login != null
                        && mDetailMap_login.containsKey(key)) {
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
            if (mDetailMap_unlogin != null
                    && mDetailMap_unlogin.containsKey(key)) {
                showModel = mDetailMap_unlogin.get(key);
            }
        }
        return showModel;
    }

    private void doGiveClick(View contentView, int listPosition) {
        mLoginBtnType = TYPE_GIVE;
        // Passes a null tone type, so isLoginOrOpenCrbt uses its non-DIY rules; the action log is
        // written even when the check fails.
        if (isLoginOrOpenCrbt(null)) {
            if (UserProfile.getInstance().isNeedBindPhone()) {
                showPhoneBindDialog(this);
                return;
            }
            ColorRingModel model = mAdapter.getItem(listPosition);
            if (model != null) {
                ColorRingModel showModel = getCacheColorRingModel(model);
                if (showModel != null) {
                    // A tone with a crbt ID but no alert-tone ID, for a user who is neither VIP
                    // nor has the ring-back service opened, gets the open-VIP prompt instead of
                    // the give screen.
                    if (MiguRingUtils.isEmpty(showModel.getAlertToneId())
                            && !MiguRingUtils.isEmpty(showModel.getCrbtId())
                            && !"VIP".equals(UserProfile
                            .getInstance().getUserModel().getMusicVipType())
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
        MiguRingUtils.writeActionLog(mContext, R.string.mobstat_give_tone, R.string.mobstat_topic_detail);
    }

    private void doTongVoteClick(View contentView, int listPosition) {
        // Only one vote request runs at a time; the new one replaces any earlier one.
        if (tongVoteAsynTask != null) {
            tongVoteAsynTask.stopTask();
            tongVoteAsynTask.cancel(true);
            tongVoteAsynTask = null;
        }
        ColorRingModel model = mAdapter.getItem(listPosition);
        // Stored so RefreshListView can bump this row's count once message 89 reports success.
        this.listPosition = listPosition;
        // 创建一个任务
        tongVoteAsynTask = new TongVotingAsyncTask(this, mHandler,
                model.getSongDIYIdWithPrefix(), mChartName);
        // 执行任务
        tongVoteAsynTask.execute(model.getSongDIYIdWithPrefix());
        // 日志
        MiguRingUtils.writeActionLog(DIYActivityMusicListActivity.this, R.string.mobstat_playtone_ranking,
                R.string.mobstat_upload_manager);
    }

    private void doShareClick(View contentView, int listPosition) {
        if (mDialogSharePick == null) {
            mDialogSharePick = new SharePickDialog(mContext);
            mDialogSharePick.setListener(this);
        }

        ColorRingModel model = mAdapter.getItem(listPosition);
        // The picker shows the tone and singer name; which link is shared is decided later from
        // mExpandPosition and the share flags.
        if (model != null) {
            mDialogSharePick.showShareDialog(model.getToneName(),
                    model.getSingerName());
        }
        MiguRingUtils.writeActionLog(mContext, R.string.mobstat_share, R.string.mobstat_topic_detail);
    }


    private void doFullSongClick(View contentView, int listPosition) {
        // Plays the full song through the same path as the play button and then logs a full-song
        // listen.
        doPlayIconClick(contentView, listPosition, true, false);
        MiguRingUtils.writeActionLog(mContext, R.string.mobstat_listen_allsong, R.string.mobstat_topic_detail);
    }

    private void startTheadToLoadToneInfo(String crbtId, String alertToneId,
                                          int position) {
        // Closes the order dialog, and sets psb 2 so cancelling the progress dialog stops this
        // task and network errors close the dialog.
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
        // Null IDs become "" before execute; the row position goes as a string, and the result
        // comes back as message 22.
        mToneDetailTask = new ShowToneDetailAsyncTask(mContext,
                true, mHandler);
        if (crbtId == null) {
            crbtId = "";
        }
        if (alertToneId == null) {
            alertToneId = "";
        }
        mToneDetailTask.setMenuName(firstMenuName, secondMenuName);
        mToneDetailTask.execute(crbtId, alertToneId, null, String.valueOf(position));
    }

    private void doToneDetailBundle(Bundle bundle) {
        dismissProgressDialog();
        mPsbDialogType = -1;
        if (bundle != null) {
            String status = bundle.getString("status");
            String desc = bundle.getString("desc");
            // Only status 3000009 counts as success; any other status shows its message as a long
            // toast.
            if ("3000009".equals(status)) {
                mStatuView.setViewState(0);
                ColorRingModel showCrbtModel = bundle
                        .getParcelable("result");
                if (showCrbtModel != null) {
                    // The detail is stored under the key of the row at mExpandPosition, not the
                    // position sent with the request, and takes that row's tone type.
                    ColorRingModel preModel = mAdapter
                            .getItem(mExpandPosition);
                    if (preModel == null) {
                        return;
                    }
                    String key = MiguRingUtils.getDetailMapKeyForModel(
                            preModel.getCrbtId(),
                            preModel.getAlertToneId(),
                            preModel.getNetworkToneId());
                    showCrbtModel.setToneType(preModel.getToneType());
                    // Stores the detail in the cache for the current login state, recording the
                    // validId so getCacheColorRingModel can tell when the user changes.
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
                    // The saved button type chooses the next step: the order dialog, or the same
                    // VIP check and give screen as doGiveClick. The early returns leave
                    // mLoginBtnType as it was; otherwise it is reset to -1.
                    if (mLoginBtnType == TYPE_CRBT) {
                        if (mDialogCrbt == null) {
                            mDialogCrbt = new ListViewCrbtDialog(
                                    mContext);
                            mDialogCrbt.setChartContentType(mContentType);
                            mDialogCrbt.setListViewDialogOnClickListener(this);
                        }
                        mDialogCrbt.setDiy(true);
                        String downloadUrl = preModel
                                .getAlertToneDownloadUrl();
                        if ("DIY"
                                .equals(preModel.getToneType())) {
                            downloadUrl = preModel.getListenUrl();
                        }
                        mDialogCrbt.showDialog(showCrbtModel, downloadUrl);
                    } else if (mLoginBtnType == TYPE_GIVE) {
                        if (MiguRingUtils.isEmpty(showCrbtModel
                                .getAlertToneId())
                                && !MiguRingUtils.isEmpty(showCrbtModel
                                .getCrbtId())
                                && !"VIP".equals(UserProfile
                                .getInstance().getUserModel()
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
        Bundle dataBundle = new Bundle();
        dataBundle.putInt("crbtPrice",
                colorRingModel.getCrbtPrice());
        dataBundle.putInt("crbtVipPrice",
                colorRingModel.getCrbtVipPrice());
        dataBundle.putInt("alertTonePrice",
                colorRingModel.getAlertTonePrice());
        dataBundle.putInt("alertToneOriginalPrice",
                colorRingModel.getAlertToneOriginalPrice());
        dataBundle.putString("crbtId",
                colorRingModel.getCrbtId());
        dataBundle.putString("alertToneId",
                colorRingModel.getAlertToneId());
        dataBundle.putString("alertToneCopyrightId",
                colorRingModel.getAlertToneCopyrightId());
        dataBundle.putString("toneName",
                colorRingModel.getToneName());
        dataBundle.putString("singerName",
                colorRingModel.getSingerName());
        // 彩铃和振铃默认都是选中的
        dataBundle.putBoolean("CRBT_IS_CHECKED", true);
        dataBundle.putBoolean("ALERT_TONE_IS_CHECKED", true);
        ActivityManager.gotoActivity(mContext,
                48,
                dataBundle, 0, null);
    }

    @Override
    public void vipOnClick() {
        // Opens the same screen number as the open button of mDialogVipTip.
        ActivityManager.gotoActivity(mContext,
                53, null, 0, null);
    }

    @Override
    public void orderCrbtClick(ColorRingModel toneModel,
                               boolean isAddPlaylist, boolean isAutoDownloadAlertTone, String mPrice) {
        // Price and auto-download choice are saved for orderSDK and payCallback, which run after
        // the server answers.
        currPrice = mPrice;
        mIsAutoDownloadAlertTone = isAutoDownloadAlertTone;
        mLoginBtnType = TYPE_CRBT;
        String toneType = toneModel.getToneType();
        if (isLoginOrOpenCrbt(toneType)) {
            if (UserProfile.getInstance().isNeedBindPhone()) {
                showPhoneBindDialog(this);
                return;
            }
            // psb 3 lets onCancel stop the order and lets network errors close the progress
            // dialog.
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
            // Null fields become "" before execute; the literal "123", "" and the expanded
            // position are passed as given, and the result comes back as message 26.
            String crbtId = toneModel.getCrbtId() == null ? "" : toneModel.getCrbtId();
            if (toneType == null) {
                toneType = "";
            }
            if (songName == null) {
                songName = "";
            }
            if (singerName == null) {
                singerName = "";
            }
            mOrderToneTask.execute(crbtId, toneType, "123",
                    songName, singerName, "", String.valueOf(mExpandPosition));
        }
        MiguRingUtils.writeActionLog(mContext, R.string.mobstat_crbt_order, R.string.mobstat_topic_detail);
    }

    private void createCenterCrbtDialog(int contentResId, String[] btns) {

        // Built once with style 2; its text is a fixed literal and the button labels come from the
        // caller, while contentResId is not used.
        if (centerCrbtDialog == null) {
            centerCrbtDialog = new MiguDialog(mContext,
                    2);
            centerCrbtDialog.setTitle(R.string.tip_title);
        }
        centerCrbtDialog.setTextContent("尊敬的用户，您所在的省还未正式推出收费版彩铃DIY包月服务，敬请期待!");

        centerCrbtDialog.setButtonTextArray(btns);

        centerCrbtDialog.showDialog();
        centerCrbtDialog.setButtonOnClickListener(this);
    }

    @Override
    public void cancelOrderCrbtClick() {
        // Closing the order dialog drops the pending button type, so late detail results reopen
        // nothing.
        if (mDialogCrbt != null) {
            mDialogCrbt.dismissDialog();
        }
        mLoginBtnType = -1;
    }

    @Override
    public void downloadAlertClick(ColorRingModel crbtModel, boolean isSetRingTone,
                                   boolean isSetSmsTone, boolean isSetAlarmTone,
                                   ArrayList<ContactModel> chooseContactList, boolean isGenera) {
        // The download URL falls back from the alert-tone URL to the network-tone URL for network
        // tones or the listen URL for DIY tones; with no URL nothing happens.
        String downUrl = crbtModel.getAlertToneDownloadUrl();
        String toneType = crbtModel.getToneType();
        if (MiguRingUtils.isEmpty(downUrl)) {
            if ("NETWORKTONE".equals(toneType)) {
                downUrl = crbtModel.getNetworkToneDownloadUrl();
            } else if ("DIY".equals(toneType)) {
                downUrl = crbtModel.getListenUrl();
            }
        }
        if (!MiguRingUtils.isEmpty(downUrl)) {
            // The three flags are turned into a set-types string, and the contacts come from
            // mDialogAlert when it exists.
            String sets = ToneSettingTools.traSetTypesToString(
                    isSetRingTone, isSetSmsTone, isSetAlarmTone);
            String splitUrl = MiguRingUtils.splitString(downUrl);
            MiguRingUtils.startToDownload(mContext, crbtModel,
                    splitUrl, sets,
                    mDialogAlert != null ? mDialogAlert
                            .getChooseContactList() : null, firstMenuName,
                    secondMenuName, mExpandPosition);
            // Only when the alert dialog exists is it closed, the type recorded and the download
            // logged; payCallback's automatic download skips this when no alert dialog was ever
            // built.
            if (mDialogAlert != null) {
                mDialogAlert.dismissDialog();
                mLoginBtnType = TYPE_ALERTTONE;
                MiguRingUtils.writeActionLog(mContext, R.string.mobstat_alerttone_download,
                        R.string.mobstat_topic_detail);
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
        boolean result = false;
        // Returns true only for a logged-in, non-failed user with a bound phone who may order this
        // tone; every false path shows a prompt or the login screen and closes the order dialog.
        if (UserProfile.getInstance().isLogin()
                && !UserProfile.getInstance().isUserFailure()) {
            if (UserProfile.getInstance().isNeedBindPhone()) {
                showPhoneBindDialog(this);
            } else if (mChartName.equals("限时免费")) {
                if ("VIP".equals(UserProfile.getInstance()
                        .getUserModel().getMusicVipType())) {
                    result = true;
                } else {
                    if (!UserProfile.getInstance().getUserModel().isOpenCrbt()) {
                        showConfirmOpenVipDialog(false);
                    } else {
                        result = true;
                    }
                }
            } else {
                // DIY tones pass with VIP, DIY monthly or CRBT monthly; otherwise gateway users
                // are sent to screen 87 and others get the fixed info dialog.
                if (toneType != null
                        && "DIY".equals(toneType)) {
                    if (!"VIP".equals(UserProfile.getInstance()
                            .getUserModel().getMusicVipType())
                            && !UserProfile.getInstance().getUserModel()
                            .isOpenDIYMonthly()
                            && !UserProfile.getInstance().getUserModel()
                            .isOpenCRBTMonthly()) {
                        /**
                         * 判断是否为中央彩铃网关
                         */
                        if (UserProfile.getInstance().getUserModel()
                                .isCenterCrbtGateway()) {
                            Bundle bundle = new Bundle();
                            bundle.putString(
                                    "firstMenuName",
                                    secondMenuName);
                            ActivityManager.gotoActivity(this,
                                    87,
                                    bundle, 0, null);
                        } else {

                            String[] btns = {"确定"};
                            createCenterCrbtDialog(R.string.sub_diy_dialog_putong, btns);

                        }
                    } else {
                        result = true;
                    }
                } else {
                    // All other tones, including a null type, pass with VIP or an opened ring-back
                    // service, otherwise the open-VIP prompt appears.
                    if ("VIP".equals(UserProfile.getInstance()
                            .getUserModel().getMusicVipType())) {
                        result = true;
                    } else {
                        if (!UserProfile.getInstance().getUserModel()
                                .isOpenCrbt()) {
                            showConfirmOpenVipDialog(false);
                        } else {
                            result = true;
                        }
                    }
                }
            }
        } else {
            MiguRingUtils.startUserLogin(null);
        }
        if (!result && mDialogCrbt != null) {
            mDialogCrbt.dismissDialog();
        }
        return result;
    }

    private void doBeingTokenLogin() {
        // psb 1 makes cancelling the progress dialog stop the token service and fall back to
        // normal login.
        showProgressDialog(mContext, "", getString(R.string.tip_logining), true);
        mPsbDialogType = 1;
        registTokenLoginReceiver();
    }

    private void registTokenLoginReceiver() {
        // The receiver is created once and registered for "token.login.broadcast.FINISH";
        // onTokenLoginFinish and onCancel unregister it and set it to null.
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
        // Once token login finishes the receiver is unregistered; on success the expanded row's
        // detail is fetched again so the interrupted flow can continue.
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
            Toast.makeText(mContext, R.string.login_fail_trylater, 0).show();
            MiguRingUtils.startUserLogin(null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The alert dialog gets every result first so it can read a picked contact list.
        if (mDialogAlert != null) {
            mDialogAlert.parseSelectContactCallBack(requestCode,
                    resultCode, data);
        }
        // 12 is the number onButtonClick passes to ActivityManager.gotoActivity for the open-VIP
        // action; on OK with a logged-in user the expanded row's detail is fetched again, after
        // checking the index is within the adapter.
        if (requestCode == 12) {
            if (resultCode == RESULT_OK
                    && UserProfile.getInstance().isLogin()) {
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
        // Cancelling the progress dialog undoes whatever mPsbDialogType says is running: 2 stops
        // the detail task, 1 stops token login and opens normal login, 3 stops the order task.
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
        // With no expanded row the chart itself is shared; otherwise the link depends on whether
        // this is the activity type and, within that, on whole-screen versus single-row sharing.
        ColorRingModel model = mAdapter.getItem(mExpandPosition);
        if (model != null) {
            if (isTopicActivityType) {
                Intent intent = new Intent(this, ShareSinaActivity.class);
                Bundle bundle = new Bundle();
                String toneName = model.getToneName();
                String chartNames;
                if (MiguRingUtils.isEmpty(mChartName)) {
                    chartNames = aliasName;
                } else {
                    chartNames = mChartName;
                }
                String initialText = getString(
                        R.string.share_content_for_weibo, toneName);
                String back = "";
                String hidenText;
                // Whole-screen share in the activity type uses a chart-level link and the activity
                // message text instead of the tone message.
                if (isShareActivity) {
                    // 分享整个界面的时候
                    back = MiguRingUtils.getShareUrlAddress(null, null, null,
                            null, null, 2, true, false,
                            chartNames);
                    String mChartNames = chartNames;
                    initialText = getString(
                            R.string.share_content_for_weibo_activity,
                            mChartNames);
                } else {
                    back = MiguRingUtils.getShareUrlAddress(
                            model.getToneType(), model.getCrbtId(),
                            model.getAlertToneId(),
                            model.getNetworkToneId(),
                            model.getSongDIYIdWithPrefix(),
                            2, true, true, chartNames);
                    // 分享其中一条
                }
                // The link is encoded with UTF8toURL and passed as hidden text next to the visible
                // message.
                hidenText = UTF8toURL.toUtf8String(back);
                bundle.putString("initialText", initialText);
                bundle.putString("hidenText", hidenText);
                intent.putExtras(bundle);
                startActivity(intent);
            } else {
                Intent intent = new Intent(this, ShareSinaActivity.class);
                Bundle bundle = new Bundle();
                String toneName = model.getToneName();
                String initialText = getString(
                        R.string.share_content_for_weibo, toneName);
                String chartNames;
                if (MiguRingUtils.isEmpty(mChartName)) {
                    chartNames = aliasName;
                } else {
                    chartNames = mChartName;
                }

                String back = "";
                String hidenText;
                // Outside the activity type, isActivityShare decides whether the row link carries
                // the chart name.
                if (isActivityShare) {
                    back = MiguRingUtils.getShareUrlAddress(
                            model.getToneType(), model.getCrbtId(),
                            model.getAlertToneId(),
                            model.getNetworkToneId(),
                            model.getSongDIYIdWithPrefix(),
                            2, true, true, chartNames);
                    // 分享其中一条
                } else {
                    back = MiguRingUtils.getShareUrlAddress(
                            model.getToneType(), model.getCrbtId(),
                            model.getAlertToneId(),
                            model.getNetworkToneId(),
                            model.getSongDIYIdWithPrefix(),
                            2, false, false, null);

                }
                hidenText = UTF8toURL.toUtf8String(back);
                bundle.putString("initialText", initialText);
                bundle.putString("hidenText", hidenText);
                intent.putExtras(bundle);
                startActivity(intent);

            }
            MiguRingUtils.writeActionLog(mContext,
                    R.string.mobstat_share_sina_weibo, R.string.mobstat_topic_detail);
        } else {
            Intent intent = new Intent(this, ShareSinaActivity.class);
            Bundle bundle = new Bundle();
            String chartNames;
            if (MiguRingUtils.isEmpty(mChartName)) {
                chartNames = aliasName;
            } else {
                chartNames = mChartName;
            }

            String initialText = getString(
                    R.string.share_content_for_weibo_activity, chartNames);
            String back = "";
            // Chart-level fallback when no row is expanded.
            back = MiguRingUtils.getShareUrlAddress(null, null, null, null,
                    null, 2, true, false, chartNames);
            String downUrl = UTF8toURL.toUtf8String(back);
            bundle.putString("initialText", initialText);
            bundle.putString("hidenText", downUrl);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    public void beginThreadToSendToWxText(int scene) {
        ColorRingModel model = mAdapter.getItem(mExpandPosition);
        // With no expanded row only the activity type shares anything, a chart-level web link with
        // the logo; other types send nothing.
        if (model == null) {
            if (isTopicActivityType) {
                if (mSendWxMsgTask != null) {
                    mSendWxMsgTask.cancel(true);
                    mSendWxMsgTask = null;
                }
                mSendWxMsgTask = new SendMsgToWXAsyncTask(this, mHandler);
                Bundle bundle = new Bundle();
                String urlForShare = null;
                String chartNames;
                if (MiguRingUtils.isEmpty(mChartName)) {
                    chartNames = aliasName;
                } else {
                    chartNames = mChartName;
                }

                if (isTopicActivityType) {
                    urlForShare = MiguRingUtils.getShareUrlAddress(null, null,
                            null, null, null, 771,
                            true, false, chartNames);
                }
                bundle.putString("type",
                        "netUrl");
                bundle.putString("urlOrPath",
                        urlForShare);
                bundle.putString("tittle",
                        chartNames);
                Bitmap thumb = BitmapFactory.decodeResource(getResources(),
                        R.drawable.share_logo);
                bundle.putParcelable("thumb", thumb);
                // Scene 0 and 1 are stored as sceneType and logged as friend and friends-circle
                // shares; other values send no scene.
                if (scene == 0) {
                    bundle.putInt("sceneType",
                            0);
                    MiguRingUtils.writeActionLog(mContext,
                            R.string.mobstat_share_weixin_friend, R.string.mobstat_topic_detail);
                } else if (scene == 1) {
                    bundle.putInt("sceneType",
                            1);
                    MiguRingUtils.writeActionLog(mContext,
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
            mSendWxMsgTask = new SendMsgToWXAsyncTask(this, mHandler);
            Bundle bundle = new Bundle();
            String musicUrl = null;
            String chartNames;
            if (MiguRingUtils.isEmpty(mChartName)) {
                chartNames = aliasName;
            } else {
                chartNames = mChartName;
            }

            // The link follows the same rules as the Weibo share, with 1 in place of 2 as the
            // first number argument.
            if (isTopicActivityType) {
                if (isShareActivity) {
                    musicUrl = MiguRingUtils.getShareUrlAddress(null, null,
                            null, null, null, 1,
                            true, false, chartNames);
                } else {
                    musicUrl = MiguRingUtils.getShareUrlAddress(
                            model.getToneType(), model.getCrbtId(),
                            model.getAlertToneId(),
                            model.getNetworkToneId(),
                            model.getSongDIYIdWithPrefix(),
                            1, true, true, chartNames);
                    // 为了兼容点整个界面和点进详情详情
                }

            } else if (isActivityShare) {
                musicUrl = MiguRingUtils.getShareUrlAddress(model.getToneType(),
                        model.getCrbtId(), model.getAlertToneId(),
                        model.getNetworkToneId(),
                        model.getSongDIYIdWithPrefix(),
                        1, true, true, chartNames);
                bundle.putString("tittle",
                        chartNames);
            } else {
                musicUrl = MiguRingUtils.getShareUrlAddress(model.getToneType(),
                        model.getCrbtId(), model.getAlertToneId(),
                        model.getNetworkToneId(),
                        model.getSongDIYIdWithPrefix(),
                        1, false, false, null);
            }

            String fullUrl;
            // Whole-screen shares and ring-box rows are sent as web links; other rows are sent as
            // music with the listen URL as data and the share link as the page.
            if (isShareActivity) {
                bundle.putString("type",
                        "netUrl");
                fullUrl = musicUrl;
                bundle.putString("urlOrPath",
                        fullUrl);
                bundle.putString("tittle",
                        chartNames);
            } else {
                if ("RINGBOX".equals(model
                        .getToneType())) {
                    bundle.putString("type",
                            "netUrl");
                    fullUrl = musicUrl;
                    bundle.putString(
                            "urlOrPath",
                            fullUrl);
                    bundle.putString(
                            "tittle",
                            model.getToneName()
                                    + "-"
                                    + (model.getSingerName() == null ? "" : model
                                    .getSingerName()));
                } else {
                    bundle.putString("type",
                            "music");

                    bundle.putString("urlOrPath",
                            model.getListenUrl());
                    bundle.putString(
                            "musicUrl",
                            musicUrl);
                    bundle.putString(
                            "tittle",
                            model.getToneName()
                                    + "-"
                                    + (model.getSingerName() == null ? "" : model
                                    .getSingerName()));
                }
            }
            Bitmap thumb = BitmapFactory.decodeResource(getResources(),
                    R.drawable.share_logo);
            bundle.putParcelable("thumb", thumb);
            if (scene == 0) {
                bundle.putInt("sceneType",
                        0);
                MiguRingUtils.writeActionLog(mContext,
                        R.string.mobstat_share_weixin_friend, R.string.mobstat_topic_detail);
            } else if (scene == 1) {
                bundle.putInt("sceneType",
                        1);
                MiguRingUtils.writeActionLog(mContext,
                        R.string.mobstat_share_weixin_friends_circle,
                        R.string.mobstat_topic_detail);
            }
            mSendWxMsgTask.execute(bundle);
        }
    }

    public void updateData(int newChartDetailVersion) {
        // When a newer detail version is reported, the list jumps to the top and starts a pull
        // refresh, and the new version is used for later loads and cache writes.
        if (newChartDetailVersion != mDetailVersion) {
            // 刷新数据
            int headerCount = mListView.getHeaderViewsCount();
            mListView.setSelection(0 - headerCount);
            mListView.setListViewRefresh();
            mDetailVersion = newChartDetailVersion;
        }
    }

    /**
     * 当其值为false时，代表的是未开通包月业务类型
     *
     * @param orderDiy
     */
    private void showConfirmOpenVipDialog(boolean orderDiy) {
        // Built once with open and cancel buttons; the text depends on the flag, and every caller
        // in this class passes false.
        if (mDialogVipTip == null) {
            mDialogVipTip = new MiguDialog(mContext,
                    2);
            mDialogVipTip.setTitle(R.string.tip_title);
            mDialogVipTip.setButtonTextArray(new String[]{getString(
                    R.string.btn_open), getString(R.string.cancel)});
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
    public void onButtonClick(MiguDialog miguDialog, View clickView, int index) {
        // The open button (index TYPE_OPEN_VIP) starts the VIP screen with 12, which
        // onActivityResult checks; any button closes the dialog.
        if (miguDialog == mDialogVipTip) {
            if (index == TYPE_OPEN_VIP) {
                ActivityManager.gotoActivity(mContext,
                        53, null,
                        12, null);
            }
            miguDialog.dismissDialog();
        }
        if (miguDialog == centerCrbtDialog) {
            if (index == 0) {
                miguDialog.dismissDialog();
            }

        }
    }

    @Override
    public void contactOnClick(ArrayList<ContactModel> chooseContactList) {
        // The picked contacts come back through onActivityResult, which passes them to
        // mDialogAlert.
        if (mDialogAlert != null) {
            mDialogAlert.gotoSelectContact(mContext);
        }
    }

    @Override
    public void onShareItemClick(int itemId) {
        String chartNames;
        // Picker items map as follows: 770 Weibo, 769 generic share, 771 and 772 WeChat with scene
        // 0 and 1.
        switch (itemId) {
            case 770:
                onSinaWeiboViewClick();
                break;
            case 769:
                ColorRingModel model = mAdapter.getItem(mExpandPosition);
                if (MiguRingUtils.isEmpty(mChartName)) {
                    chartNames = aliasName;
                } else {
                    chartNames = mChartName;
                }
                // Generic share follows the same link rules as Weibo with 3 as the first number
                // argument; only the plain row case passes the link without UTF8toURL encoding.
                if (model != null) {
                    if (isTopicActivityType) {
                        // 点击分享整个界面
                        if (isShareActivity) {
                            String back = MiguRingUtils.getShareUrlAddress(null, null,
                                    null, null, null, 3, true,
                                    false, chartNames);
                            String downLoadUrl = UTF8toURL.toUtf8String(back);
                            MiguRingUtils
                                    .extraShareActivity(mContext, chartNames, null,
                                            downLoadUrl);
                        } else {
                            String back = MiguRingUtils.getShareUrlAddress(
                                    model.getToneType(), model.getCrbtId(),
                                    model.getAlertToneId(), model.getNetworkToneId(),
                                    model.getSongDIYIdWithPrefix(),
                                    3, true, true, chartNames);
                            String downLoadUrl = UTF8toURL.toUtf8String(back);
                            MiguRingUtils.extraShare(mContext, model.getToneName(),
                                    model.getSingerName(), downLoadUrl);
                        }

                    } else {
                        if (isActivityShare) {
                            String back = MiguRingUtils.getShareUrlAddress(
                                    model.getToneType(), model.getCrbtId(),
                                    model.getAlertToneId(), model.getNetworkToneId(),
                                    model.getSongDIYIdWithPrefix(),
                                    3, true, true, chartNames);
                            String downLoadUrl = UTF8toURL.toUtf8String(back);
                            // 点击分享其中一条
                            MiguRingUtils.extraShare(mContext, model.getToneName(),
                                    model.getSingerName(), downLoadUrl);
                        } else {
                            String downLoadUrl = MiguRingUtils.getShareUrlAddress(
                                    model.getToneType(), model.getCrbtId(),
                                    model.getAlertToneId(), model.getNetworkToneId(),
                                    model.getSongDIYIdWithPrefix(),
                                    3, false, false, null);

                            MiguRingUtils.extraShare(mContext, model.getToneName(),
                                    model.getSingerName(), downLoadUrl);
                        }
                    }

                } else {
                    String back = MiguRingUtils.getShareUrlAddress(null, null, null,
                            null, null, 3, true, false,
                            chartNames);
                    String downLoadUrl = UTF8toURL.toUtf8String(back);
                    MiguRingUtils.extraShare(mContext, chartNames, null, downLoadUrl);
                }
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
        Bundle bundle = new Bundle();
        // Opens screen 87 with this screen's second menu name as the next screen's first menu
        // name, then logs and tracks it.
        bundle.putString("firstMenuName", secondMenuName);
        ActivityManager.gotoActivity(this,
                87, bundle, 0,
                null);
        MiguRingUtils.writeActionLog(this,
                R.string.mobstat_diyMonth, R.string.tab_name_more_info);
        Track.onEvent(this,
                Constants.MGR_MAIN_MY_DIYMONTH, "", "", "", "", "", "", "");
    }

    @Override
    public void startDataThread() {
        // Runs the first page load at most once per instance; hasStartDataThread is also checked
        // by startThreadToLoadData's mode 1 guard.
        if (!hasStartDataThread) {
            startThreadToLoadData(mChartName, 1);
            hasStartDataThread = true;
        }
    }

    /**
     * Static validId of the user seen at the first load or the last isNeedRefresh check; "" means
     * logged out.
     */
    public static String mLastValidId = "";

    public void refreshListitem() {
        // Reloads only after the first load, only when the user changed, and only on the chart
        // whose name equals the top_list_freee string.
        if (hadInitValidId && isNeedRefresh()
                && mChartName.equals(getResources().getString(R.string.top_list_freee))) {
            isRefresh = true;
            startThreadToLoadData(mChartName, 2);
        }
    }

    private boolean isNeedRefresh() {
        boolean isNeedRefresh = false;
        String userValidId = null;
        if (UserProfile.getInstance().isLogin()) {
            userValidId = UserProfile.getInstance().getUserModel().getValidId();
        }
        // Both empty, or equal and non-empty, means no change; anything else reports a change and
        // stores the new ID. Example: "" then login as abc gives true; abc again gives false;
        // logging out gives true and stores null.
        if ((MiguRingUtils.isEmpty(mLastValidId) && MiguRingUtils
                .isEmpty(userValidId))
                || (!MiguRingUtils.isEmpty(mLastValidId) && mLastValidId
                .equals(userValidId))) {
            isNeedRefresh = false;
        } else {
            isNeedRefresh = true;
            mLastValidId = userValidId;
        }
        return isNeedRefresh;
    }

    /**
     * Set from outside; with isCurrentSelected false it makes onPlayStop collapse the expanded
     * row.
     */
    private boolean isSegmentItem = false;

    public void setIsSegmentItem(boolean isSegmentItem) {
        this.isSegmentItem = isSegmentItem;
    }

    private boolean isCurrentSelected = true;

    public void setIsCurrentSelected(boolean isCurrentSelected) {
        this.isCurrentSelected = isCurrentSelected;
    }

    private void updateListItemState() {
        // If the expanded row is off screen it is simply forgotten; if visible and another URL is
        // playing, it is set to state 2, its line bar is shown, and both segment flags and
        // mExpandPosition are reset.
        if (mExpandPosition != -1) {
            int first = mListView.getFirstVisiblePosition();
            int end = mListView.getLastVisiblePosition();
            if (mExpandPosition >= first && mExpandPosition <= end) {
                View childView = mListView.getChildAt(mExpandPosition - first
                        + mListView.getHeaderViewsCount());
                if (childView != null) {
                    Object tag = childView.getTag();
                    if (tag != null
                            && tag instanceof DIYActivityRingToneItemHolder) {
                        DIYActivityRingToneItemHolder holder = (DIYActivityRingToneItemHolder) tag;
                        if (!"RINGBOX".equals(holder
                                .getToneType())) {
                            if (!MiguRingUtils
                                    .isEmpty(Constants.mCurListenUrl)
                                    && !Constants.mCurListenUrl.equals(holder
                                    .getListenUrl())) {
                                holder.setItemState(
                                        2,
                                        false);
                                holder.getLinePgsBar().setVisibility(View.VISIBLE);
                                isSegmentItem = false;
                                isCurrentSelected = false;
                                mExpandPosition = -1;
                            }
                        }
                    }
                }
            } else {
                mExpandPosition = -1;
            }
        }
    }

    @Override
    public void diyOnClick() {
        // 跳转到diy包月
        Bundle bundle = new Bundle();
        bundle.putString("firstMenuName", secondMenuName);
        // Opens the same DIY monthly screen, with the same extra, as crbtMonthlyOnClick.
        ActivityManager.gotoActivity(mContext,
                87, bundle, 0,
                null);
    }

    private void handleLogin(Bundle bundle) {
        dismissProgressDialog();
        String status = bundle.getString("status");
        String loginModeMsg = bundle.getString("desc");
        // Status 1920000 counts as success: both login dialogs close, the failure flag is cleared,
        // RESULT_OK is set and the server message is shown.
        if (status != null && status.equals("1920000")) {
            if (loginDialog != null) {
                loginDialog.dismissDialog();
            }
            UserProfile.getInstance().setUserFailure(false);
            DIYActivityMusicListActivity.this.setResult(RESULT_OK);
            Toast.makeText(DIYActivityMusicListActivity.this, loginModeMsg, Toast.LENGTH_LONG).show();
            sendVerDialog.dismissDialog();
        } else {
            // On failure the server message is shown, or a standard message when it is empty.
            if (!MiguRingUtils.isEmpty(loginModeMsg)) {
                Toast.makeText(DIYActivityMusicListActivity.this, loginModeMsg, Toast.LENGTH_SHORT)
                        .show();
            } else {
                Toast.makeText(DIYActivityMusicListActivity.this, R.string.login_fail_trylater, 0)
                        .show();
            }
        }
    }

    @Override
    public void switchFastLogin() {
        // Falls back to the normal login screen.
        MiguRingUtils.startUserLogin(null);
    }

    @Override
    public void clickReceiveVerificationCode(String mPhone) {
        phoneNumber = mPhone;
        // The number must be non-empty and pass RegularExpression.isMobile before the confirm
        // dialog appears.
        if (MiguRingUtils.isEmpty(phoneNumber)) {
            Toast.makeText(mContext, R.string.login_verify_phone_number_not_null, Toast.LENGTH_SHORT)
                    .show();
        } else if (!RegularExpression.isMobile(phoneNumber)) {
            Toast.makeText(mContext, R.string.login_verify_phone_number_format_fail, Toast.LENGTH_SHORT)
                    .show();
        } else {
            if (sendVerDialog == null) {
                sendVerDialog = new ConfirmSendVerDialog(mContext, phoneNumber);
                sendVerDialog.setConfirmSendVerDialogOnClickListener(new ConfirmSendVerDialogOnClickListener() {

                    // Confirming sends the code request, closes this dialog and starts the login
                    // dialog's countdown.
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

        // Both fields must be filled before a request is sent; handleMessage routes message 13 to
        // handleLogin.
        if (MiguRingUtils.isEmpty(phone)) {
            Toast.makeText(mContext, R.string.login_verify_phone_number_not_null, Toast.LENGTH_SHORT)
                    .show();
        } else if (MiguRingUtils.isEmpty(verycode)) {
            Toast.makeText(mContext, R.string.login_verify_verycode_not_null, Toast.LENGTH_SHORT)
                    .show();
        } else {
            showProgressDialog(mContext, "", getResources().getString(R.string.tip_logining), true);

            if (loginAsyncTask != null) {
                loginAsyncTask.cancel(true);
                loginAsyncTask = null;
            }
            loginAsyncTask = new UserLoginAsyncTask(this, mHandler);
            // The third argument is a fixed login-mode literal; the password position is null.
            loginAsyncTask.setParams(phone, null, "短信登录", verycode);
            loginAsyncTask.execute();
        }
    }

    private void getVeryCode() {
        // Only one code request runs at a time; it uses the phone number saved by
        // clickReceiveVerificationCode and the mode "verifyCodeLogin".
        if (veryCodeTask != null) {
            veryCodeTask.cancel(true);
            veryCodeTask = null;
        }
        veryCodeTask = new UserGetVerifyCodeAsyncTask(this, mHandler);
        veryCodeTask.execute(phoneNumber, "verifyCodeLogin");
    }

}
