/*
 * Lets the user browse local audio files split by duration into three tabs and then, depending on
 * the ring type from the intent, either pick one as a ring, SMS, alarm or contact tone, send it to
 * editing or uploading, or manage and delete files. Each tab owns a slot in parallel view, adapter
 * and tag arrays indexed by TYPE_LONG_TONE, TYPE_SHORT_TONE and TYPE_OTHER_TONE. A tab click
 * queries the content provider through AsyncCursorHandler only when that tab's segment tag says
 * its data is stale, and onQueryComplete fills the adapter for the token's tab. Setting and
 * deleting run in async tasks that report to handleMessage as message 88, while a media scan
 * reports as message 87 and is watched by a polling message 0 every 50 ms. currentTonefilePath and
 * currentToneId hold the pending choice, which is compared with the intent's initial values when
 * saving or switching tabs.
 */
package com.ixbenia.miguring.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixbenia.miguring.Constants;
import com.ixbenia.miguring.R;
import com.ixbenia.miguring.Theme;
import com.ixbenia.miguring.adapter.MediaCursorAdapter;
import com.ixbenia.miguring.asyncTask.DeleteAllTonesAsyncTask;
import com.ixbenia.miguring.asyncTask.MediaOperateAsyncTask;
import com.ixbenia.miguring.asyncTask.ScanMediaFileAsyncTask;
import com.ixbenia.miguring.contentProvider.AsyncCursorHandler;
import com.ixbenia.miguring.contentProvider.MediaDBOperationCallBack;
import com.ixbenia.miguring.contentProvider.MiguRingContentProvider;
import com.ixbenia.miguring.db.LMSharedPreferences;
import com.ixbenia.miguring.layoutholder.AlertToneHolder;
import com.ixbenia.miguring.layoutholder.MediaItemOperateListener;
import com.ixbenia.miguring.model.AlertToneModel;
import com.ixbenia.miguring.model.ColorRingModel;
import com.ixbenia.miguring.model.ContactModel;
import com.ixbenia.miguring.ringdroid.RingdroidEditActivity;
import com.ixbenia.miguring.service.MediaService;
import com.ixbenia.miguring.util.ActivityManager;
import com.ixbenia.miguring.util.MiguRingUtils;
import com.ixbenia.miguring.util.ToneSettingTools;
import com.ixbenia.miguring.widget.AlphabetSideBar;
import com.ixbenia.miguring.widget.DeleteLocalToneDialog;
import com.ixbenia.miguring.widget.ListViewAlertToneDialog;
import com.ixbenia.miguring.widget.ListViewDialogOnClickListener;
import com.ixbenia.miguring.widget.MiguDialog;
import com.ixbenia.miguring.widget.ScanMediaDialog;
import com.ixbenia.miguring.widget.SetAlertTonePopupWindow;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own listener for clicks, list items, dialogs, scan buttons, provider callbacks and
 * scrolling, so most UI events arrive in onClick, onItemClick, viewOnClick and the dialog
 * callbacks below.
 */
public class SetAlertToneActivity extends BasicActivity implements AdapterView.OnItemClickListener,MiguDialog.ButtonOnClickListener,MediaItemOperateListener,View.OnClickListener,MediaDBOperationCallBack,
		AbsListView.OnScrollListener,ScanMediaDialog.ScanDialogButtonCliskListener,ListViewDialogOnClickListener{
	/**
	 * Passed to playMusic and stopPlayMusic so that both calls act on this screen's playback.
	 */
	public static final String TAG_SET_ALERT_TONE_ACTIVITY = "com.ixbenia.miguring.activity.SetAlertToneActivity";
	public static final String INSERT_MEDIA_DB_KEY = "insert_media_db_key";
	public static final String INTENT_KEY_FILE_PATH = "intent_key_file_path";
	public static final String INTENT_KEY_TONE_ID = "intent_key_toneid";
	public static final String INTENT_KEY_CONTACT_MODEL = "intent_key_contact_model";
	public static final String INTENT_KEY_RING_TYPE = "intent_key_ring_type";
	public static final String INTENT_UPLOAD_SOURCE_ACTIVITY="intent_upload_source_activity";
	public static final String INTENT_KEY_FILE_TITLE = "Intent_key_file_title";
	public static final String ACTIVITY_NAME = "SetAlertToneActivity";

	/**
	 * Preference key under which handleMessage stores the time, in milliseconds, of the last
	 * finished scan.
	 */
	public static final String SHARED_PREFERENCES_KEY_SCAN = "scan_media_time";
	
	/**
	 * Segment tags. TAG_INIT_DATA and TAG_RELOAD_DATA make startQueryExternalCursor run a query;
	 * they differ only in the loading text. TAG_OTHER is set when a query completes, so switching
	 * back to that tab reuses its cursor.
	 */
	private static final int TAG_INIT_DATA = 1;
	private static final int TAG_RELOAD_DATA = 2;
	private static final int TAG_OTHER = 3;
	
	public static final int REQUEST_CODE_SELECT_ALERT_TONE = 125;
	
	/**长彩铃索引标识*/
	public static final String LONG_TONE = "LONG_TONE";
	/**短彩铃索引标识*/
	public static final String SHORT_TONE = "SHORT_TONE";
	/**其他彩铃索引标识*/
	public static final String OTHER_TONE = "OTHER_TONE";
	
	//长铃声查询SQL
	private static final String SQL_SELECTIONS_LONG_TONE = "DURATION>=6000 AND DURATION<49000";
	//短铃声查询SQL
	private static final String SQL_SELECTIONS_SHORT_TONE = "DURATION<6000";
	//其他铃声查询SQL
	private static final String SQL_SELECTIONS_OTHER_TONE = "DURATION>=49000";
	
	/**
	 * The three SQL selections split DURATION in milliseconds: short is below 6000, long runs from
	 * 6000 up to 48999, and other starts at 49000. A 30000 ms file, for example, lands in the long
	 * tab. These two constants hold the same 49 s and 6 s bounds.
	 */
	public static final int TIME_LONG_TONE = 49 * 1000;
	public static final int TIME_SHORT_TONE = 6 * 1000;
	
	/**长彩铃Tab状态*/
	public static final int TYPE_LONG_TONE = 0;
	/**短彩铃Tab状态*/
	public static final int TYPE_SHORT_TONE = 1;
	/**其他彩铃Tab状态*/
	public static final int TYPE_OTHER_TONE = 2;
	
	/**
	 * Same value as the request code that gotoUploadActivity passes to the upload screen.
	 */
	public static final int REQUEST_CODE_GOTO_UPDATE=3;
	/**
	 * 本地ring状态
	 */
	public static final int LOCAL_RING_STATE = 100;
	
	private Context mContext;
	private Button btnTitleSearch;
	private ImageButton btnCloseDIYTip;
	private RelativeLayout layoutDIYTip;
	private TextView tvDIYTip;
	private LMSharedPreferences preferences;
	public static Map<String,Integer> longLetterPositionMap;
	public static Map<String,Integer> shortLetterPositionMap;
	public static Map<String,Integer> otherLetterPostionMap;

	//UI
	private ListViewAlertToneDialog setAlertToneDialog;
	//滑动列表选中文字展示
	private TextView dialogLetter;
	
	//Button
	private Button btnConfirm;
	private Button btnCancel;
	
	//扫描任务进行中标识
	private boolean isScanExtral = false;
	//删除模式操作
	private LinearLayout layoutDeleteOperate;
	private Button btnDelCheckAll;
	private Button btnDelDelete;
	private Button btnDelConfirm;
	
	/**
	 * Confirm/cancel bar. It is hidden in manage mode both at init and after every completed
	 * query.
	 */
	private LinearLayout layoutOperate;
	//当前选中的Tab索引，默认值-1表示未选中
	private int currentSelectTab = -1;
	//扫描提示框
	private ScanMediaDialog scanDialog;
	
	//展开项位置
	private int openedPosition = -1;
	//展开项所在Tab索引
	private int openedTab = -1;
	
	//标题资源ID
	private int titleNameId = 0;
	//UI根据标识显示不同的视图标识
	private int mType;
	
	//是否为管理模式
	private boolean isManage = false;
	
	//铃声时长
	private int ringtoneduration = 0;
	//铃声名称
	private String ringToneName;
	//长铃声、短铃声、其他铃声列表适配器
	private MediaCursorAdapter[] adapters;
	//Intent传入的联系人
	private ContactModel intentContactModel;
	
	//Intent传入的铃声路径和ID
	private String intentFilePath;
	/**
	 * The initial selection from the intent. onCreate turns null into an empty string so that
	 * later isEmpty and equals checks never see null; segmentClick and doClickSaveButton compare
	 * the current pick against it.
	 */
	private String intentToneId;
	private String chartName;
	private int intentUploadSoureActivity;
	//选择铃声和播放铃声
	private String currentTonefilePath;
	/**
	 * The pending pick. Empty strings mean the "none" header is chosen. In manage mode,
	 * onItemClick also sets the path to the row it expands.
	 */
	private String currentToneId;
	
	/**
	 * Runs provider queries off the UI thread. The query token is the tab index, which
	 * onQueryComplete uses to pick the adapter and views.
	 */
	private AsyncCursorHandler mCusorHandler;
	
	//表示当前列表是否在删除模式标识状态
	public boolean isShowDeleteOperate = false;
	//存储当前删除模式下 被选中的列表数据
	public List<String> selectCheckedList;
	//各铃声列表布局
	private FrameLayout[] layoutTones;
	//获取List
	private ListView[] listViews;
	//分段按钮
	private TextView[] tvSegments;
	//加载状态控制
	private TextView[] tvLoadings;
	//无数据状态控制
	private TextView[] tvEmptys;
	//空数据布局
	private LinearLayout[] layoutEmptys;
	/**
	 * One letter index bar per tab. initListViewSetting binds each to its list and adapter, and
	 * all three share the single overlay hint view.
	 */
	private AlphabetSideBar[] sideBarLetters;
	//固定头“NONE”
	private View[] viewHeaderNones;
	//"NONE"UI
	private AlertToneHolder[] holderNones;
	
	//加载框控制
	private int[] pbLoadingIds = new int[]{R.id.pbLongLoading,R.id.pbShortLoading,R.id.pbOtherLoading};
	
	//是否处于删除选择模式
	public boolean isChange = false;
	
	//菜单UI
	private SetAlertTonePopupWindow setAlertTonePopupWindow;
	
	//扫描线程
	private ScanMediaFileAsyncTask scanTask;
	/**
	 * Task for a single set or delete. A new request cancels an unfinished one, and cancelling the
	 * progress dialog cancels it too.
	 */
	private MediaOperateAsyncTask operateAsyncTask;
	
	/**
	 * Batch delete task, used when doOperate receives a selection list instead of a path.
	 */
	private DeleteAllTonesAsyncTask deleteAllTonesAsyncTask;
	//待删除的铃声
	private AlertToneModel deleteModel;
	//删除本地铃声提示框
	private DeleteLocalToneDialog deleteLocalToneDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		tag=TAG_SET_ALERT_TONE_ACTIVITY;
		setContentView(R.layout.set_alert_tone_activity_layout);
		setActivityTitleType(2);
		setShowBackButton(true);
		//扫描按钮
		getBtnTitleOptionMenu().setBackgroundResource(R.drawable.scan_media_button_selector);
		getBtnTitleOptionMenu().setVisibility(View.VISIBLE);
		
		preferences=new LMSharedPreferences(mContext);
		// With no extras, mType stays 0, which setTitleName treats as manage mode.
		Bundle bundle = getIntent().getExtras();
		if(bundle != null) {
			intentFilePath = bundle.getString(INTENT_KEY_FILE_PATH);
			intentToneId = bundle.getString(INTENT_KEY_TONE_ID);
			mType = bundle.getInt(INTENT_KEY_RING_TYPE, 0);
			chartName = bundle.getString(TopicMusicListActivity.CHARTNAME);
			intentContactModel = bundle.getParcelable(INTENT_KEY_CONTACT_MODEL);
			intentUploadSoureActivity=bundle.getInt(INTENT_UPLOAD_SOURCE_ACTIVITY);
		}
		// Type 5 swaps the title menu icon; in manage mode that menu opens the popup.
		if (mType == 5) {
			getBtnTitleOptionMenu().setBackgroundResource(R.drawable.set_tone_main);
		}
		// Null becomes an empty string so the isEmpty and equals checks elsewhere work for either
		// input.
		if(intentFilePath == null){
			intentFilePath = "";
		}
		if(intentToneId == null){
			intentToneId = "";
		}
		
		selectCheckedList = new ArrayList<String>();
		currentTonefilePath = intentFilePath;
		currentToneId = intentToneId;
		// setTitleName also sets isManage, which initWidget reads, so it must run before
		// initWidget. The first segment click then comes through onClick's id switch while
		// currentSelectTab is still -1, so the long tab always gets selected and queried.
		setTitleName();
		
		//数据获取
		mCusorHandler = new AsyncCursorHandler(getContentResolver(), this);
		//UI初始化
		initWidget();
		
		//初始化为长铃声
		onClick(tvSegments[TYPE_LONG_TONE]);
		
		//注册接收广播
		registBroadcast();
	}

	/**
	 * Leaves delete-selection mode whenever the screen returns to the front. currentSelectTab is
	 * already 0 or more here, because onCreate selects the long tab.
	 */
	@Override
	protected void onResume() {
		//重置相关状态
		selectCheckedList.clear();
		isShowDeleteOperate = false;
		layoutDeleteOperate.setVisibility(View.GONE);
		isChange = false;
		adapters[currentSelectTab].setIsChangAdapter(false);
		adapters[currentSelectTab].notifyDataSetChanged();
		super.onResume();
	}
	
	/**
	 * 根据类型设置标题<br/>
	 */
	private void setTitleName() {
		// Types 5 and any value outside 1 to 7 (including 0 when no extra was given) turn on
		// manage mode. Manage mode hides the confirm bar and the search button and turns the title
		// menu into a popup.
		switch (mType) {
			case 1:
				titleNameId = R.string.alert_tone;
				break;
			case 2:
				titleNameId = R.string.sms_tone;
				break;
			case 3:
				titleNameId = R.string.alarm_tone;
				break;
			case 4:
				titleNameId = R.string.crbt_diy_select_tone_title;
				break;
			case 5:
				isManage = true;
				titleNameId = R.string.usermain_name_local;
				break;
			//朋友振铃
			case 6:
				titleNameId = R.string.activity_title_set_friend_zhen_ling;
				break;
			//空间
			case 7:
				titleNameId = R.string.crbt_diy_select_tone_title;
				break;
			default:
				isManage = true;
				titleNameId = R.string.usermain_name_local;
				break;
		}
		setTitleName(titleNameId);
	}
	
	/**
	 * 初始化组件<br/>
	 */
	@SuppressWarnings("deprecation")
	private void initWidget() {
		// Each widget set is gathered into arrays in the order long, short, other, so all tab code
		// can index by the TYPE_* constants.
		btnTitleSearch =(Button)findViewById(R.id.ringtone_search_btn);
		btnTitleSearch.setOnClickListener(this);
		
		layoutDIYTip=(RelativeLayout)findViewById(R.id.diyringtiplayout);
		tvDIYTip=(TextView)findViewById(R.id.diy_select_ring_tip);
		btnCloseDIYTip=(ImageButton)findViewById(R.id.diy_tip_close);
		btnCloseDIYTip.setOnClickListener(this);
		
		View layoutSegment = findViewById(R.id.layoutSegment);
		layoutSegment.setBackgroundColor(Theme.colorRed);
		TextView tvSegLongTone = (TextView) findViewById(R.id.tvBtnLongTone);
		TextView tvSegShortTone = (TextView) findViewById(R.id.tvBtnShortTone);
		TextView tvSegOtherTone = (TextView) findViewById(R.id.tvBtnOtherTone);
		// Every tab starts tagged for an initial load, so the first visit to each tab runs a
		// query.
		tvSegLongTone.setTag(TAG_INIT_DATA);
		tvSegShortTone.setTag(TAG_INIT_DATA);
		tvSegOtherTone.setTag(TAG_INIT_DATA);
		tvSegLongTone.setOnClickListener(this);
		tvSegShortTone.setOnClickListener(this);
		tvSegOtherTone.setOnClickListener(this);
		
		tvSegLongTone.setTextColor(Color.parseColor("#666464"));
		tvSegShortTone.setTextColor(Color.parseColor("#666464"));
		tvSegOtherTone.setTextColor(Color.parseColor("#666464"));
		
		tvSegments = new TextView[]{tvSegLongTone,tvSegShortTone,tvSegOtherTone};
	
		FrameLayout layoutLongTone = (FrameLayout) findViewById(R.id.layoutLongTone);
		ListView lvLongTone = (ListView) findViewById(R.id.lvLongTone);
		lvLongTone.setOnScrollListener(this);
		LinearLayout layoutLongEmpty = (LinearLayout) findViewById(R.id.layoutLongEmpty);
		TextView tvLongLoading = (TextView) findViewById(R.id.tvLongLoading);
		TextView tvLongEmpty = (TextView) findViewById(R.id.tvLongEmpty);
		AlphabetSideBar longSideBarLetter = (AlphabetSideBar) findViewById(R.id.longSideBar);
		
		FrameLayout layoutShortTone = (FrameLayout) findViewById(R.id.layoutShortTone);
		ListView lvShortTone = (ListView) findViewById(R.id.lvShortTone);
		lvShortTone.setOnScrollListener(this);
		LinearLayout layoutShortEmpty = (LinearLayout) findViewById(R.id.layoutShortEmpty);
		TextView tvShortLoading = (TextView) findViewById(R.id.tvShortLoading);
		TextView tvShortEmpty = (TextView) findViewById(R.id.tvShortEmpty);
		AlphabetSideBar shortSideBarLetter = (AlphabetSideBar) findViewById(R.id.shortSideBar);
		
		FrameLayout layoutOtherTone = (FrameLayout) findViewById(R.id.layoutOtherTone);
		ListView lvOtherTone = (ListView) findViewById(R.id.lvOtherTone);
		lvOtherTone.setOnScrollListener(this);
		LinearLayout layoutOtherEmpty = (LinearLayout) findViewById(R.id.layoutOtherEmpty);
		TextView tvOtherLoading = (TextView) findViewById(R.id.tvLoading);
		TextView tvOtherEmpty = (TextView) findViewById(R.id.tvOtherEmpty);
		AlphabetSideBar otherSideBarLetter = (AlphabetSideBar) findViewById(R.id.otherSideBar);
		
		tvLoadings = new TextView[]{tvLongLoading,tvShortLoading,tvOtherLoading};
		tvEmptys = new TextView[]{tvLongEmpty,tvShortEmpty,tvOtherEmpty};
		listViews = new ListView[]{lvLongTone,lvShortTone,lvOtherTone};
		layoutTones = new FrameLayout[]{layoutLongTone,layoutShortTone,layoutOtherTone};
		layoutEmptys = new LinearLayout[]{layoutLongEmpty,layoutShortEmpty,layoutOtherEmpty};
		
		sideBarLetters = new AlphabetSideBar[]{longSideBarLetter,shortSideBarLetter,otherSideBarLetter};
		
		layoutOperate = (LinearLayout) findViewById(R.id.layoutOperate);
		btnConfirm = (Button) findViewById(R.id.btnOperateConfirm);
		btnCancel = (Button) findViewById(R.id.btnOperateCancel);
		btnConfirm.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		
		View btnoperatelayout=findViewById(R.id.btnoperatelayout);
		btnoperatelayout.setBackgroundColor(Theme.colorWhite);
		View viewdivlinex=findViewById(R.id.viewdivlinex);
		viewdivlinex.setBackgroundColor(Theme.colorDivider);
		
		layoutDeleteOperate = (LinearLayout) findViewById(R.id.layoutDeleteOperate);
		btnDelCheckAll = (Button) findViewById(R.id.btnDeleteOperateCheckAll);
		btnDelDelete = (Button) findViewById(R.id.btnDeleteOperateDelete);
		btnDelConfirm = (Button) findViewById(R.id.btnDeleteOperateCancel);
		btnDelCheckAll.setOnClickListener(this);
		btnDelDelete.setOnClickListener(this);
		btnDelConfirm.setOnClickListener(this);
		
		// The overlay letter view must exist before initListViewSetting hides it.
		initLetterDialog();
		if (isManage) {
			layoutOperate.setVisibility(View.GONE);
		}
		else {
			layoutOperate.setVisibility(View.VISIBLE);
		}
		if(mType == 4 || mType == 7){
			btnTitleSearch.setVisibility(View.GONE);
		}else{
			btnTitleSearch.setVisibility(View.VISIBLE);
		}
		if(isManage){
			btnTitleSearch.setVisibility(View.GONE);
		}
		// Each DIY tip keeps showing until the user closes it once; closing stores false under the
		// same preference key that is read here.
		if(mType== 4){
			boolean showTip=preferences.getBooleanSettings("is_visble_edit_tip", true);
			if(showTip){
				layoutDIYTip.setVisibility(View.VISIBLE);
				tvDIYTip.setText(R.string.tip_alerttone_edit);
			}
		}else if(mType== 7){
			boolean isShowTip=preferences.getBooleanSettings("isvisblediytip", true);
			if(isShowTip){
				layoutDIYTip.setVisibility(View.VISIBLE);
				tvDIYTip.setText(R.string.diy_select_ring_tip);
			}
		}
		// Headers are added before initListViewSetting sets the adapters, the order that older
		// ListView versions require for addHeaderView.
		addNoneItem();
		initListViewSetting();
	}
	
	private void initListViewSetting() {
		
		// The adapters start without a cursor and queries fill them later. setRingPathId marks the
		// initial tone so its row shows as chosen.
		MediaCursorAdapter adLong = new MediaCursorAdapter(this, null, isManage, TYPE_LONG_TONE, this, mType,false);
		adLong.setRingPathId(intentFilePath, intentToneId);
		listViews[0].setAdapter(adLong);
		listViews[0].setOnItemClickListener(this);
		
		MediaCursorAdapter adShort = new MediaCursorAdapter(this, null, isManage, TYPE_SHORT_TONE, this, mType,false);
		adShort.setRingPathId(intentFilePath, intentToneId);
		listViews[1].setAdapter(adShort);
		listViews[1].setOnItemClickListener(this);
		
		MediaCursorAdapter adOther = new MediaCursorAdapter(this, null, isManage, TYPE_OTHER_TONE, this, mType,false);
		adOther.setRingPathId(intentFilePath, intentToneId);
		listViews[2].setAdapter(adOther);
		listViews[2].setOnItemClickListener(this);
	
		adapters = new MediaCursorAdapter[]{adLong,adShort,adOther};
		
		sideBarLetters[0].setListView(listViews[0],adapters[0]);
		sideBarLetters[1].setListView(listViews[1],adapters[1]);
		sideBarLetters[2].setListView(listViews[2],adapters[2]);
		dialogLetter.setVisibility(View.GONE);
	}
	/**
	 * Only the picking types 1, 2, 3 and 6 get a "none" header. For other types viewHeaderNones
	 * and holderNones stay null, which onClick and segmentClick check before using them. The
	 * header starts checked when the intent gave neither a path nor an id.
	 */
	private void addNoneItem() {
		switch (mType) {
			case 1:
			case 2:
			case 3:
			case 6:{
				createNoneHolder();
				
				if((MiguRingUtils.isEmpty(intentFilePath) && MiguRingUtils.isEmpty(intentToneId))){
					holderNones[TYPE_LONG_TONE].getCheckBox().setChecked(true);
					holderNones[TYPE_SHORT_TONE].getCheckBox().setChecked(true);
					holderNones[TYPE_OTHER_TONE].getCheckBox().setChecked(true);
				}else{
					holderNones[TYPE_LONG_TONE].getCheckBox().setChecked(false);
					holderNones[TYPE_SHORT_TONE].getCheckBox().setChecked(false);
					holderNones[TYPE_OTHER_TONE].getCheckBox().setChecked(false);
				}
				View viewLong = holderNones[TYPE_LONG_TONE].getContentView();
				// The holder is stored as the view's tag so onItemClick and onScroll can treat the
				// header like any other row.
				viewLong.setTag(holderNones[TYPE_LONG_TONE]);
				viewLong.setClickable(true);
				viewLong.setOnClickListener(this);
				listViews[0].addHeaderView(viewLong, null, true);
			
				View viewShort = holderNones[TYPE_SHORT_TONE].getContentView();
				viewShort.setTag(holderNones[TYPE_SHORT_TONE]);
				viewShort.setClickable(true);
				viewShort.setOnClickListener(this);
				listViews[1].addHeaderView(viewShort, null, true);
				
				View viewOther = holderNones[TYPE_OTHER_TONE].getContentView();
				viewOther.setTag(holderNones[TYPE_OTHER_TONE]);
				viewOther.setClickable(true);
				viewOther.setOnClickListener(this);
				listViews[2].addHeaderView(viewOther, null, true);
				
				viewHeaderNones = new View[]{viewLong,viewShort,viewOther};
				break;
			}
			default:
				break;
		}
	}
	
	/**
	 * Builds a bare row for each tab with only the title and check box visible.
	 */
	private void createNoneHolder() {
		//长铃声
		AlertToneHolder holderNoneLong = new AlertToneHolder(mContext);
		holderNoneLong.getTvItemTitle().setText(R.string.none);
		holderNoneLong.getTvItemDesc().setVisibility(View.GONE);
		holderNoneLong.getBtnTopDelete().setVisibility(View.GONE);
		holderNoneLong.getImageView().setVisibility(View.GONE);
		holderNoneLong.getLayoutBottomOperate().setVisibility(View.GONE);
		holderNoneLong.getCheckBox().setVisibility(View.VISIBLE);
		
		//短铃声
		AlertToneHolder holderNoneShort = new AlertToneHolder(mContext);
		holderNoneShort.getTvItemTitle().setText(R.string.none);
		holderNoneShort.getTvItemDesc().setVisibility(View.GONE);
		holderNoneShort.getBtnTopDelete().setVisibility(View.GONE);
		holderNoneShort.getImageView().setVisibility(View.GONE);
		holderNoneShort.getLayoutBottomOperate().setVisibility(View.GONE);
		holderNoneShort.getCheckBox().setVisibility(View.VISIBLE);
		
		//其他铃声
		AlertToneHolder itemTitleNoneOther = new AlertToneHolder(mContext);
		itemTitleNoneOther.getTvItemTitle().setText(R.string.none);
		itemTitleNoneOther.getTvItemDesc().setVisibility(View.GONE);
		itemTitleNoneOther.getBtnTopDelete().setVisibility(View.GONE);
		itemTitleNoneOther.getImageView().setVisibility(View.GONE);
		itemTitleNoneOther.getLayoutBottomOperate().setVisibility(View.GONE);
		itemTitleNoneOther.getCheckBox().setVisibility(View.VISIBLE);
		
		holderNones = new AlertToneHolder[]{holderNoneLong,holderNoneShort,itemTitleNoneOther}; 
	}
	
	/**
	 * 提示框初始化<br/>
	 * 
	 */
	private void initLetterDialog() {
		// The hint view is added straight to the window manager as a non-focusable, non-touchable
		// overlay, so it floats above the lists without taking input; onDestroy removes it.
		dialogLetter = (TextView)LayoutInflater.from(mContext).inflate(R.layout.list_position, null);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT, 
				WindowManager.LayoutParams.WRAP_CONTENT, 
				WindowManager.LayoutParams.TYPE_APPLICATION, 
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE|
				WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, 
				PixelFormat.TRANSLUCENT);
		getWindowManager().addView(dialogLetter,lp);
		sideBarLetters[0].setHintView(dialogLetter);
		sideBarLetters[1].setHintView(dialogLetter);
		sideBarLetters[2].setHintView(dialogLetter);
	}

	/**
	 * First dispatches popup menu items and segment buttons by view id. It then compares the view
	 * with the button fields and header views, and a view matches at most one branch of that
	 * second chain.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.search_ll:
			Bundle dataBundle = new Bundle();
			dataBundle.putString("searchContent", "");
			dataBundle.putBoolean("isFocus", true);
			setAlertTonePopupWindow.dismiss();
			ActivityManager.gotoActivity(this, ActivityManager.ACTIVITY_KEYWORD_SEARCH, dataBundle, 0, null);
			break;
		// A scan starts only when the media service is not already scanning; delete-selection mode
		// is left either way.
		case R.id.scan_ll:
			selectCheckedList.clear();
			if (!MediaService.isScanning) {
				doScanMedia();
				MiguRingUtils.writeActionLog(mContext, R.string.mobstat_maintab_scan_media, titleNameId);
			}
			setAlertTonePopupWindow.dismiss();
			//重置相关状态
			selectCheckedList.clear();
			isShowDeleteOperate = false;
			layoutDeleteOperate.setVisibility(View.GONE);
			isChange = false;
			adapters[currentSelectTab].setIsChangAdapter(false);
			adapters[currentSelectTab].notifyDataSetChanged();
			break;
			
		// Enters delete-selection mode. isChange makes the adapter draw check boxes and makes
		// onItemClick toggle selection instead of expanding rows.
		case R.id.delete_ll:
			stopPlay();
			if(isShowDeleteOperate) {
				isShowDeleteOperate = true;
			}else{
				isShowDeleteOperate = true;
			}
			if(isShowDeleteOperate) {
				layoutDeleteOperate.setVisibility(View.VISIBLE);
				isChange = true;
				adapters[currentSelectTab].setIsChangAdapter(true);
				adapters[currentSelectTab].notifyDataSetChanged();
			}else{
				layoutDeleteOperate.setVisibility(View.GONE);
				isChange = false;
				adapters[currentSelectTab].setIsChangAdapter(false);
				adapters[currentSelectTab].notifyDataSetChanged();
			}
			setAlertTonePopupWindow.dismiss();
			break;

		case R.id.tvBtnLongTone:
			segmentClick(TYPE_LONG_TONE);
			break;
		case R.id.tvBtnShortTone:
			segmentClick(TYPE_SHORT_TONE);
			break;
		case R.id.tvBtnOtherTone:
			segmentClick(TYPE_OTHER_TONE);
			break;
		}
		if (v == btnConfirm) {
			doClickSaveButton();
		}
		else if (v == btnCancel) {
			stopPlay();
			setResult(RESULT_CANCELED);
			finish();
		}
		else if (v == btnDelConfirm) {
			selectCheckedList.clear();
			isShowDeleteOperate = false;
			layoutDeleteOperate.setVisibility(View.GONE);
			isChange = false;
			adapters[currentSelectTab].setIsChangAdapter(false);
			adapters[currentSelectTab].notifyDataSetChanged();
		}
		else if (v == btnDelCheckAll) {
			// If the list count equals the selection size, every row is selected, so pressing
			// again clears the selection. Otherwise every path of the current tab replaces the
			// selection.
			if(listViews[currentSelectTab].getCount() == selectCheckedList.size()){
				selectCheckedList.clear();
				adapters[currentSelectTab].setList(selectCheckedList);
				adapters[currentSelectTab].notifyDataSetChanged();
			}else {
				selectCheckedList.clear();
				selectCheckedList.addAll(getAllPath());
			    adapters[currentSelectTab].setList(selectCheckedList);
			    adapters[currentSelectTab].notifyDataSetChanged();
			}
		}
		else if (v == btnDelDelete) {
			if(selectCheckedList==null || selectCheckedList.isEmpty()){
				Toast.makeText(mContext, R.string.operate_delete_tip, Toast.LENGTH_SHORT).show();
			}
			else {
				//批量删除，不使用之前单个删除的铃声
				deleteModel = null;
				if (deleteLocalToneDialog == null) {
					deleteLocalToneDialog = new DeleteLocalToneDialog(this);
					deleteLocalToneDialog.setButtonOnClickListener(this);
				}
				// The dialog's confirm comes back to onButtonClick. Because deleteModel was just
				// nulled, it deletes every path in selectCheckedList.
				deleteLocalToneDialog.showDialog("xxx");
			}
		}else if(v==btnTitleSearch){
			Bundle dataBundle = new Bundle();
			dataBundle.putString("searchContent", "");
			dataBundle.putBoolean("isFocus", true);
			ActivityManager.gotoActivity(this, ActivityManager.ACTIVITY_KEYWORD_SEARCH, dataBundle, 0, null);
		}else if(v==btnCloseDIYTip){
			layoutDIYTip.setVisibility(View.GONE);
			if(mType== 4){
				preferences.saveBooleanSettings("is_visble_edit_tip", false);
			}else if(mType== 7){
				preferences.saveBooleanSettings("isvisblediytip", false);
			}
		}
		else if(viewHeaderNones != null && (v == viewHeaderNones[TYPE_LONG_TONE] || v == viewHeaderNones[TYPE_SHORT_TONE] || v == viewHeaderNones[TYPE_OTHER_TONE])) {
			// The "none" header clears the selection whenever a tone is currently selected.
			if(!MiguRingUtils.isEmpty(currentTonefilePath) || !MiguRingUtils.isEmpty(currentToneId)){
				// Resetting to empty strings removes the adapter's highlight. It also makes
				// doClickSaveButton treat the choice as changed when the intent had a tone.
				stopPlay();
				currentTonefilePath = "";
				currentToneId = "";
				adapters[currentSelectTab].setRingPathId(currentTonefilePath, currentToneId);
				adapters[currentSelectTab].notifyDataSetChanged();
				holderNones[currentSelectTab].getCheckBox().setChecked(true);
			}
		}
	}
	
	/**
	 * Switches only when a different tab is chosen. It leaves delete mode, stops playback if a
	 * tone is selected, and discards an unsaved pick from the old tab.
	 */
	private void segmentClick(int type) {
		if(currentSelectTab != type) {
			selectCheckedList.clear();
			if(isShowDeleteOperate) {
				isShowDeleteOperate = false;
				isChange = false;
				adapters[currentSelectTab].setIsChangAdapter(false);
				adapters[currentSelectTab].notifyDataSetChanged();
				layoutDeleteOperate.setVisibility(View.GONE);
			}
			
			if(!MiguRingUtils.isEmpty(currentTonefilePath) && !MiguRingUtils.isEmpty(currentToneId)){
				stopPlay();
			}
			
			// True when some tone was initial or current and the current pick differs from both
			// the intent's path and id, meaning the user picked something else. That pick is then
			// reset to the intent's values, so each tab starts from the initial selection.
			if((!MiguRingUtils.isEmpty(intentFilePath) || !MiguRingUtils.isEmpty(intentToneId)
					|| !MiguRingUtils.isEmpty(currentTonefilePath) || !MiguRingUtils.isEmpty(currentToneId))
					&&(MiguRingUtils.isEmpty(intentFilePath) || !intentFilePath.equals(currentTonefilePath))
					&&(MiguRingUtils.isEmpty(intentToneId) || !intentToneId.equals(currentToneId))
					){
				// If the pick was "none", the old tab's header is unchecked. If instead the intent
				// had no tone, the header is checked again to match the restored empty selection.
				// The -1 guard covers the first call from onCreate.
				if((MiguRingUtils.isEmpty(currentToneId) && MiguRingUtils.isEmpty(currentTonefilePath))
						&& viewHeaderNones != null) {
					if (currentSelectTab != -1) {
						holderNones[currentSelectTab].getCheckBox().setChecked(false);
					}
				}else if((MiguRingUtils.isEmpty(intentFilePath) && MiguRingUtils.isEmpty(intentToneId))
						&& viewHeaderNones != null) {
					if (currentSelectTab != -1) {
						holderNones[currentSelectTab].getCheckBox().setChecked(true);
					}
				}
				currentTonefilePath = intentFilePath;
				currentToneId = intentToneId;
				if (currentSelectTab != -1) {
					adapters[currentSelectTab].setRingPathId(intentFilePath, intentToneId);
			 		adapters[currentSelectTab].notifyDataSetChanged();
				}
			}
			
			// (type + 1) % 3 and (type + 2) % 3 are the two other tabs; for example, type 2 hides
			// tabs 0 and 1.
			layoutTones[type].setVisibility(View.VISIBLE);
			layoutTones[(type + 1)%3].setVisibility(View.GONE);
			layoutTones[(type + 2)%3].setVisibility(View.GONE);
			tvSegments[(type + 1)%3].setTextColor(getResources().getColor(R.color.black_color));
			tvSegments[(type + 1)%3].setBackgroundResource(R.color.white_color);
			tvSegments[(type + 2)%3].setTextColor(getResources().getColor(R.color.black_color));
			tvSegments[(type + 2)%3].setBackgroundResource(R.color.white_color);
			tvSegments[type].setTextColor(getResources().getColor(R.color.white_color));
			tvSegments[type].setBackgroundResource(R.color.transparent);
			currentSelectTab = type;
			updateSideBarStatus();
			// Queries only if the new tab's tag asks for it; otherwise the cursor loaded earlier
			// stays.
			startQueryExternalCursor(true);
		}
	}
	
	/**
	 * Picks the action by mType: 4 opens the editor, 7 goes to upload, a contact from the intent
	 * gets operation 265 with that contact's id, and the other types set the system tone. An
	 * unchanged pick just finishes.
	 */
	private void doClickSaveButton() {
		stopPlay();

		if (mType== 4) {
			if (!MiguRingUtils.isEmpty(currentTonefilePath)) {
				Intent intent = new Intent(
						Intent.ACTION_EDIT, Uri
								.parse(currentTonefilePath));
				intent.setClass(this, RingdroidEditActivity.class);

				Bundle bundle = new Bundle();
				bundle.putString("chartName", chartName);
				intent.putExtras(bundle);

				startActivity(intent);
				MiguRingUtils.writeActionLog(this, R.string.mobstat_ringedit,
						R.string.tab_name_user_tone);
				this.finish();
			} else {
				Toast.makeText(this, R.string.tip_please_select_editRing,
						Toast.LENGTH_SHORT).show();
			}
		} else if (mType == 7) {
			uploadTone();
		}

		else if (intentContactModel != null) {
			if (currentTonefilePath == null || currentToneId == null)
				return;
			// Unchanged pick: report success without running any task.
			if (currentTonefilePath.equals(intentFilePath)) {
				boolean isSetSucc = true;
				setResult(isSetSucc ? RESULT_OK : RESULT_CANCELED);
				finish();
			} else {
				List<ContactModel> contactList = new ArrayList<ContactModel>();
				contactList.add(intentContactModel);
				String ids = ToneSettingTools.translateContactIds(contactList);
				doOperate(265,currentTonefilePath
					, false, ids, true, null);
			}
		} else {
			if (currentTonefilePath == null || currentToneId == null){
				return;
			}
			if (currentTonefilePath.equals(intentFilePath)) {
				finish();
			} else {
				// Types 1, 2 and 3 map to 1, 2 and 4, the same bits getOperateType uses; any other
				// type keeps 0. Choosing "none" passes an empty path, which skips the
				// file-existence check in doOperate.
				int taskOperateType = 0;
				if (mType == 1) {
					taskOperateType = 1;
					MiguRingUtils.writeActionLog(this,
							R.string.mobstat_set_ringtone,
							R.string.alert_tone);
				} else if (mType == 2) {
					taskOperateType = 2;
					MiguRingUtils.writeActionLog(this,
							R.string.mobstat_set_ringtone,
							R.string.sms_tone);
				} else if (mType == 3) {
					taskOperateType = 4;
					MiguRingUtils.writeActionLog(this,
							R.string.mobstat_set_ringtone,
							R.string.alarm_tone);
				}
				// endFinish set to true makes handleMessage close the screen after a successful
				// set.
				doOperate(taskOperateType,currentTonefilePath, false,null, 
								true, null);
			}
		}
	}

	/**
	 * Each playback event redraws all three adapters so their play and stop icons follow the
	 * player state.
	 */
	@Override
	public void onListenError() {
		super.onListenError();
		resetAdapter();
	}

	@Override
	public void onPlayStop(String key) {
		resetAdapter();
	}
	
	/**
	 * Player broadcasts are wanted only while the screen is visible; onStart turns them back on.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		setNeedPlayerBroadcastReceiver(false);
	}

	@Override
	protected void onStart() {
		super.onStart();
		setNeedPlayerBroadcastReceiver(true);
	}

	@Override
	public void onPlayCompletion() {
		resetAdapter();
	}

	private void resetAdapter() {
		adapters[0].notifyDataSetChanged();
		adapters[1].notifyDataSetChanged();
		adapters[2].notifyDataSetChanged();
	}

	@Override
	public void onBackBtnClick(View v) {
		super.onBackBtnClick(v);
		stopPlay();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		stopPlay();
	}
	
	/**
	 * Closes each adapter's cursor before the base teardown. The overlay view added in
	 * initLetterDialog is removed last.
	 */
	@Override
	protected void onDestroy() {
		unregistBroadcast();
		if(adapters[0] != null && adapters[0].getCursor() != null)
			adapters[0].getCursor().close();
		if(adapters[1] != null && adapters[1].getCursor() != null)
			adapters[1].getCursor().close();
		if(adapters[2] != null && adapters[2].getCursor() != null)
			adapters[2].getCursor().close();
		super.onDestroy();
		getWindowManager().removeView(dialogLetter);
	}
	
	/**
	 * Stops playback only when this activity started it, so leaving does not stop music that
	 * another screen owns.
	 */
	private void stopPlay() {
		if (Constants.mPlayingActivity == this) {
			stopPlayMusic(TAG_SET_ALERT_TONE_ACTIVITY);
		}
	}
	/**
	 * 当前列表所有文件路径
	 * @return 列表path
	 */
	private List<String> getAllPath() {
		// Walks the ListView count. In manage mode there is no header, so list positions and
		// adapter positions line up.
		List<String> allList = new ArrayList<String>();
		for(int i = 0;i<listViews[currentSelectTab].getCount(); i++) {
			allList.add(adapters[currentSelectTab].getItem(i).getFilePath());
		}
		return allList;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		MediaCursorAdapter adapter = adapters[currentSelectTab];
		Object tag = view.getTag();
		if (tag != null && tag instanceof AlertToneHolder) {
			AlertToneHolder holder = (AlertToneHolder) tag;
			AlertToneModel model = null;
			// The "none" header shifts positions by one for types 1, 2, 3 and 6, so list position
			// 1 is adapter item 0. Types 4, 5 and 7 have no header.
			switch (mType) {
				case 1:
				case 2:
				case 3:
				case 6:
					model = adapter.getItem(position-1);
					break;
				case 4:
				case 5:
				case 7:
					model = adapter.getItem(position);
					break;
				default:
					break;
			}
			if (model == null)
				return;
			// Whole seconds, truncated: 48999 ms gives 48, which uploadTone still sends straight
			// to upload rather than to the editor.
			ringtoneduration = model.getDuration() / 1000;
			ringToneName = model.getFileName();
			boolean fileExists = true;
			File file = new File(model.getFilePath());
			if (file == null || !file.exists()) {
				fileExists = false;
			}
			// A missing file only shows a toast; selection and expansion still go ahead, but
			// playback below is skipped.
			if (!fileExists) {
				Toast.makeText(mContext, R.string.file_no_exists, Toast.LENGTH_SHORT).show();
			}
			//多选删除
			if (isManage) {
				if(isChange) {
					//切换选中状态
					CheckBox checkBox = holder.getCheckBox();
					if(checkBox.isChecked()){
						checkBox.setChecked(false);
						selectCheckedList.remove(model.getFilePath());
					}else {
						checkBox.setChecked(true);
						selectCheckedList.add(model.getFilePath());
					}
					adapters[currentSelectTab].setList(selectCheckedList);
				}
				else {
					// 切换播放状态
					if (holder.getItemState() == 1) {
						// Item states 1 and 2 alternate on each tap. Moving to 1 shows the stop
						// icon when the file exists.
						holder.setItemState(2,true);
					}
					else if (holder.getItemState() == 2) {
						holder.setItemState(1,true);
						if (fileExists) {
							holder.getImageView().setImageResource(R.drawable.icon_stop);
						}
					}

					// A second tap on the expanded row of the same tab collapses it.
					if (openedPosition != -1 && openedPosition == position && openedTab == currentSelectTab) {
						// 再次点击已展开项，收起
						openedPosition = -1;
						openedTab = -1;
						adapter.setOpenedPosition(-1);
					} else {
							// 点击下一个，清除上一个选中状态
    					if (openedTab != -1 && openedTab != currentSelectTab) {
    						// Another tab held the expanded row, so both other tabs are cleared;
    						// for example, current tab 0 clears tabs 1 and 2.
    						adapters[(currentSelectTab + 1)%3].setOpenedPosition(-1);
    						adapters[(currentSelectTab + 1)%3].notifyDataSetChanged();
    						adapters[(currentSelectTab + 2)%3].setOpenedPosition(-1);
    						adapters[(currentSelectTab + 2)%3].notifyDataSetChanged();
    					}
    					if(openedPosition != -1) {
    						// The previously expanded row, if still on screen, is reset to its
    						// play icon. A list position becomes a child index by subtracting the
    						// first visible position.
    						int firstVisiblePosition = parent.getFirstVisiblePosition();
                            View opendedView = parent.getChildAt(openedPosition - firstVisiblePosition);
                            if (opendedView != null && opendedView.getTag() != null){
                                AlertToneHolder openedHolder = (AlertToneHolder) opendedView.getTag();
                                openedHolder.getImageView().setImageResource(R.drawable.icon_play);
                                openedHolder.setItemState(2,true);
                            }
    					}
						openedPosition = position;
						openedTab = currentSelectTab;
						adapter.setOpenedPosition(openedPosition);
						MiguRingUtils.smoothScrollListView(listViews[openedTab], position);
						
						if (fileExists) {
							currentTonefilePath = model.getFilePath();
							// Playback starts after the expand animation's duration. handleMessage
							// case 4 plays only if this row is still the expanded one.
							Message msg = mHandler.obtainMessage();
							msg.what = 4;
							msg.arg1 = openedPosition;
							mHandler.sendMessageDelayed(msg, 
									getResources().getInteger(R.integer.animation_listview_item_duration));
						}
					}
				}
			}else {
				switch (mType) {
					case 1:
					case 2:
					case 3:
					case 6:
						// Picking a real tone unchecks this tab's "none" header, plays the tone as
						// a preview and makes the adapter highlight the new pick.
						holderNones[currentSelectTab].getCheckBox().setChecked(false);
						break;
					default:
						break;
				}
				playMusic(model.getFilePath(), null, TAG_SET_ALERT_TONE_ACTIVITY, position);
				currentTonefilePath = model.getFilePath();
				currentToneId = model.getId();
				adapter.setRingPathId(currentTonefilePath,currentToneId);
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Manage mode shows the popup menu, whose items come back through onClick; the other modes
	 * start a scan directly.
	 */
	@Override
	public void titleOptionMenuBtnOnClick(View v) {
		if (isManage) {
			if (setAlertTonePopupWindow == null) {
				setAlertTonePopupWindow = new SetAlertTonePopupWindow(this, this);
			}
			setAlertTonePopupWindow.showAsDropDown(v);
		}
		else {
			if(!MediaService.isScanning){	
				doScanMedia();
				MiguRingUtils.writeActionLog(mContext, R.string.mobstat_maintab_scan_media, titleNameId);
			}
		}
	}

	/**
	 * isScanExtral blocks a second task while one runs, and only the scan dialog's buttons clear
	 * it. The task scans the external storage root and reports through mHandler, and message 0
	 * after 50 ms starts the count poll.
	 */
	private void doScanMedia() {
		//未在扫描时才开启扫描任务
		if(!isScanExtral){
			if (scanDialog == null) {
				scanDialog = new ScanMediaDialog(this);
				scanDialog.setButtonClickListener(this);
			}
			scanDialog.showScanningDialog();
			isScanExtral = true;
			//开启扫描任务
			scanTask = new ScanMediaFileAsyncTask(mContext, mHandler);
			scanTask.execute(new String[] { Environment.getExternalStorageDirectory().getAbsolutePath() });
			mHandler.sendEmptyMessageDelayed(0, 50);
		}
	}
	
	/**
	 * Cancelling the progress dialog also cancels the running single-file operation.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		if (dialog == getProgressDialog()) {
			if (operateAsyncTask != null) {
				operateAsyncTask.cancel(true);
				operateAsyncTask = null;
			}
		}
	}
	
	/**
	 * Position 0 confirms the delete. With deleteModel set, only that file is deleted, and
	 * playback stops first if it is the file being heard. Any other position clears deleteModel.
	 * The second block runs only on a confirm with no deleteModel, which is the batch delete from
	 * btnDelDelete; it sets isManagerDelete so the result leaves selection mode.
	 */
	@Override
	public void onButtonClick(MiguDialog miguDialog, View clickView,
							  int position) {
		if(position == 0 && deleteModel != null) {
			File file = new File(deleteModel.getFilePath());
			if (file != null && file.getAbsolutePath() != null
					&& file.getAbsolutePath().equals(Constants.mCurListenUrl)) {
				stopPlayMusic(TAG_SET_ALERT_TONE_ACTIVITY);
			}
			if (deleteLocalToneDialog != null) {
				// needDeleteFile tells the task whether to remove the file itself as well.
				doOperate(276, deleteModel
						.getFilePath(), deleteLocalToneDialog.needDeleteFile(),
						null, false, null);
				deleteLocalToneDialog.dismissDialog();
			}
		} else {
			deleteModel = null;
		}
		if(position == 0 && deleteModel == null && deleteLocalToneDialog != null){
			isManagerDelete = true;
			doOperate(276, null, deleteLocalToneDialog.needDeleteFile(), null, false
						, selectCheckedList);
			deleteLocalToneDialog.dismissDialog();
			
		}
	}
	/**
	 * Cases 87 and 88 and unknown codes return. Cases 0 and 4 reach the scan poll below, which
	 * reposts message 0 every 50 ms.
	 */
	@Override
	protected void handleMessage(Message msg) {
		super.handleMessage(msg);
		if (msg != null) {
			switch (msg.what) {
    			case 0:
    				break;
    			case 4: {
    				// Plays only if the row from the delayed message is still expanded; collapsing
    				// it or tapping another row in the meantime changes openedPosition.
    				int position = msg.arg1;
    				if (openedPosition != -1) {
    					if (position == openedPosition) {
    						doPlayIconClick(null,openedPosition,true);
    					}
    				}
    				break;
    			}
    			// Scan finished. arg1 is the file count and arg2 equal to 1 means new files were
    			// stored, so every tab is tagged for reload and the current one is queried again.
    			// Returning here ends the poll.
    			case 87: {
    				int count = msg.arg1;
    				if (scanDialog != null) {
    					String comment = getString(R.string.scan_count_comment, count);
    					scanDialog.updateComment(comment+"!");
    					scanDialog.scanFinish();
    				}
    				boolean inertComplete = msg.arg2 == 1;
    				if (inertComplete) {
    					tvSegments[0].setTag(TAG_RELOAD_DATA);
    					tvSegments[1].setTag(TAG_RELOAD_DATA);
    					tvSegments[2].setTag(TAG_RELOAD_DATA);
    					startQueryExternalCursor(false);
    				}
    				LMSharedPreferences lmsp = new LMSharedPreferences(mContext);
    				lmsp.putLong(SHARED_PREFERENCES_KEY_SCAN, System.currentTimeMillis());
    				return;
    			}
    			// Result of a set or delete task, read from the bundle keys below.
    			case 88: {
    				dismissProgressDialog();
    				Bundle bundle = msg.getData();
    				if (bundle == null)
    					return;
    				boolean operateSucc = bundle.getBoolean("operate_succ");
    				int operateType = bundle.getInt("operate_type");
    				boolean endFinish = bundle.getBoolean("end_finish");
    				String comment = bundle.getString("toast_comment");
    				Toast.makeText(mContext, comment, Toast.LENGTH_SHORT).show();
    				
    				// A successful delete collapses the current tab's expanded row and queries the
    				// tab again; a batch delete also leaves selection mode.
    				if(operateType == 276) {
    					if(operateSucc) {
    						if(isManagerDelete) {
    							selectCheckedList.clear();
        						isShowDeleteOperate = false;
        						layoutDeleteOperate.setVisibility(View.GONE);
        						isChange = false;
        						adapters[currentSelectTab].setIsChangAdapter(false);
        						adapters[currentSelectTab].notifyDataSetChanged();
        						isManagerDelete = false;
    						}
    					    adapters[currentSelectTab].setOpenedPosition(-1);
							tvSegments[currentSelectTab].setTag(TAG_RELOAD_DATA);
							startQueryExternalCursor(false);
    					}
    					return;
    				}
    				// Only the picking types close on success, and only when the request asked for
    				// endFinish, as doClickSaveButton does.
    				if ((mType == 1
    						|| mType == 2
    						|| mType == 3
    						|| mType == 6)
    						&& operateSucc) {
    					if (endFinish) {
    						finish();
    					}
    				}
    				return;
    			}
			default:
					return;
			}
			// 扫描进行中，刷新已扫描数量并继续轮询
			if (scanDialog != null && scanTask != null && scanTask.getStatus() != AsyncTask.Status.FINISHED) {
				String comment = getString(R.string.scan_count_comment, scanTask.getCurrentScanCount());
				scanDialog.updateComment(comment + "..." );
			}
			mHandler.sendEmptyMessageDelayed(0,50);
		}
	}
	
	/**
	 * While the media service scans, the tab shows a scanning message and no query runs. The tag
	 * stays unchanged, so a later call queries. Otherwise a tab tagged init or reload shows a
	 * loading state and queries with the tab index as its token.
	 */
	private void startQueryExternalCursor(boolean isInitData) {
		Integer tag = (Integer) tvSegments[currentSelectTab].getTag();
		if (MediaService.isScanning) {
			findViewById(pbLoadingIds[currentSelectTab]).setVisibility(View.VISIBLE);
			layoutEmptys[currentSelectTab].setVisibility(View.VISIBLE);
			tvLoadings[currentSelectTab].setText(R.string.mediaservice_scaning_data);
			tvLoadings[currentSelectTab].setVisibility(View.VISIBLE);
			tvEmptys[currentSelectTab].setVisibility(View.GONE);
			listViews[currentSelectTab].setVisibility(View.GONE);
		}
		else 
		if(tag == TAG_INIT_DATA || tag == TAG_RELOAD_DATA) {
			findViewById(pbLoadingIds[currentSelectTab]).setVisibility(View.VISIBLE);
			layoutEmptys[currentSelectTab].setVisibility(View.VISIBLE);
			tvLoadings[currentSelectTab].setVisibility(View.VISIBLE);
			tvEmptys[currentSelectTab].setVisibility(View.GONE);
			listViews[currentSelectTab].setVisibility(View.GONE);
			if(tag == TAG_INIT_DATA){
				tvLoadings[currentSelectTab].setText(R.string.loading_data);
			}else {
				tvLoadings[currentSelectTab].setText(R.string.reloading_data);
			}
			
			// Types 4 and 7 also limit MIME_TYPE to mp3 or wav through the two selection
			// arguments.
			if(currentSelectTab==TYPE_LONG_TONE){
				if (4 == mType || 7 == mType) {
					mCusorHandler.startQuery(TYPE_LONG_TONE, null, MiguRingContentProvider.CONTENT_URI_MEDIA, new String[]{LONG_TONE},SQL_SELECTIONS_LONG_TONE+" AND (MIME_TYPE=? OR MIME_TYPE=?)",new String[]{"mp3","wav"}, null);
				} else {
					mCusorHandler.startQuery(TYPE_LONG_TONE, null, MiguRingContentProvider.CONTENT_URI_MEDIA,new String[]{LONG_TONE},SQL_SELECTIONS_LONG_TONE,null,null);
				}
			} else if(currentSelectTab==TYPE_SHORT_TONE){
				if (4 == mType || 7 == mType) {
					mCusorHandler.startQuery(TYPE_SHORT_TONE, null, MiguRingContentProvider.CONTENT_URI_MEDIA, new String[]{SHORT_TONE},SQL_SELECTIONS_SHORT_TONE+" AND (MIME_TYPE=? OR MIME_TYPE=?)",new String[]{"mp3","wav"}, null);
				} else {
					mCusorHandler.startQuery(TYPE_SHORT_TONE, null, MiguRingContentProvider.CONTENT_URI_MEDIA, new String[]{SHORT_TONE},SQL_SELECTIONS_SHORT_TONE,null,null);
				}
			}else if(currentSelectTab==TYPE_OTHER_TONE){
				if (4 == mType || 7 == mType) {
					mCusorHandler.startQuery(TYPE_OTHER_TONE, null, MiguRingContentProvider.CONTENT_URI_MEDIA, new String[]{OTHER_TONE},SQL_SELECTIONS_OTHER_TONE+" AND (MIME_TYPE=? OR MIME_TYPE=?)",new String[]{"mp3","wav"}, null);
				} else {
					mCusorHandler.startQuery(TYPE_OTHER_TONE, null, MiguRingContentProvider.CONTENT_URI_MEDIA, new String[]{OTHER_TONE},SQL_SELECTIONS_OTHER_TONE,null,null);
				}
			}
		}
	}
	
	/**
	 * Dispatches row buttons by operateViewType: 262 plays, 279 uploads, 258 opens the tone
	 * dialog, 276 or 272 asks to confirm a delete, and 265 opens the contact picker, whose result
	 * 257 is handled in onActivityResult. Any other value goes to doOperate with the row's file,
	 * and values 1, 2 and 4 are also logged.
	 */
	@Override
	public void viewOnClick(View contentView, View clickView,int listPosition, int operateViewType) {
		AlertToneModel model = adapters[currentSelectTab].getItem(listPosition);
		if (262 == operateViewType) {
			doPlayIconClick(contentView, listPosition,false);
        }
		else if (279 == operateViewType) {
    		uploadTone();
		}
		else if (258 == operateViewType) {
			doAlertToneClick(contentView, listPosition);
		} else if (276 == operateViewType 
					|| 272 == operateViewType){
			// Setting deleteModel here makes onButtonClick delete only this file.
			deleteModel = model;
			if (deleteLocalToneDialog == null) {
				deleteLocalToneDialog = new DeleteLocalToneDialog(this);
				deleteLocalToneDialog.setButtonOnClickListener(this);
			}
			deleteLocalToneDialog.showDialog(model.getMusicName());
			MiguRingUtils.writeActionLog(this,R.string.mobstat_deletealerttone, titleNameId);
		} else if (265 == operateViewType) {
			Bundle bundle = new Bundle();
			bundle.putBoolean("needCheckBox", true);
			bundle.putBoolean("isSetAlertTone", true);
			ActivityManager.gotoActivity(this, ActivityManager.ACTIVITY_FRIEND_CONTACT_MAIN, bundle,
					257, null);
			MiguRingUtils.writeActionLog(this,R.string.mobstat_select_contact, titleNameId);
		} else {
			switch (operateViewType) {
				case 1:
					MiguRingUtils.writeActionLog(this,R.string.mobstat_set_ringtone, titleNameId);
					break;
				case 2:
					MiguRingUtils.writeActionLog(this,R.string.mobstat_set_ringtone, titleNameId);
					break;
				case 4:
					MiguRingUtils.writeActionLog(this,R.string.mobstat_set_ringtone, titleNameId);
					break;
				default:
					break;
			}
			String filePath = model.getFilePath();
			doOperate(operateViewType,filePath, false, null, false, null);
		}
	}

	/**
	 * An empty path with a non-empty list runs the batch delete without a progress dialog.
	 * Otherwise a single-file task runs behind a cancelable progress dialog. Each first cancels an
	 * unfinished task of its own kind, and both report back with message 88.
	 */
	private void doOperate(int operateType, String filePath,
						   boolean deleteFile, String contactIds, boolean endFinish, List<String> selectedList) {
		if (MiguRingUtils.isEmpty(filePath) && selectedList != null && !selectedList.isEmpty()){
			if(deleteAllTonesAsyncTask != null 
					&& deleteAllTonesAsyncTask.getStatus() != AsyncTask.Status.FINISHED ) {
				deleteAllTonesAsyncTask.cancel(true);
				deleteAllTonesAsyncTask = null;
			}
			deleteAllTonesAsyncTask = new DeleteAllTonesAsyncTask(mContext, mHandler,operateType,
					deleteFile, contactIds, endFinish);
			deleteAllTonesAsyncTask.execute(selectedList);
		}else {
			// An empty path skips this check as well, and the task still runs with it.
			if (!MiguRingUtils.isEmpty(filePath)
					&& 276 != operateType) {// 删除铃声时不检查文件是否存在
				File file = new File(filePath);
				if (file == null || !file.exists()) {
					Toast.makeText(mContext, R.string.file_no_exists, Toast.LENGTH_SHORT).show();
					return;
				}
			}

			String content;
			if (276 == operateType) {
				content = getString(R.string.tip_deleting_tone);
			} else {
				content = getString(R.string.tip_setting_alert_tone);
			}
			showProgressDialog(mContext, null, content, true);
			if (operateAsyncTask != null && operateAsyncTask.getStatus() != AsyncTask.Status.FINISHED) {
				operateAsyncTask.cancel(true);
				operateAsyncTask = null;
			}
			operateAsyncTask = new MediaOperateAsyncTask(mContext, mHandler,operateType, deleteFile, contactIds, endFinish);
			operateAsyncTask.execute(filePath);
		}
	}

	/**
	 * Contacts chosen for the expanded row get operation 265 with their joined ids. This needs a
	 * row that is still expanded, so collapsing it before the picker returns drops the request.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == 257) {
				ArrayList<ContactModel> list = data.getParcelableArrayListExtra("resultChooseList");
				if (list != null && !list.isEmpty() && openedPosition >= 0 && openedTab != -1) {
					String ids = ToneSettingTools.translateContactIds(list);
					if (!MiguRingUtils.isEmpty(ids)) {
						doOperate(265, 
								(adapters[openedTab].getItem(openedPosition)).getFilePath(),
								false, ids, false, null);
					}
				}
			}
		}
	}

	/**
	 * Set only for batch deletes, so the message 88 handler knows to leave selection mode.
	 */
	private boolean isManagerDelete;

	/**
	 * From the play icon (false), playback always stops first. From the delayed expand message
	 * (true), it stops only when a different file is about to start. A new file plays only when
	 * mCurListenUrl differs from it and external storage is mounted, and the navigation player
	 * data is set before play.
	 */
	private void doPlayIconClick(View contentView, int listPosition, boolean isVisibleOperateLayout) {
		AlertToneModel model = adapters[currentSelectTab].getItem(listPosition);
		File file = new File(model.getFilePath());
		if (file != null && file.exists()) {
			String listenUrl = file.getAbsolutePath();
			String currentListenUrl = Constants.mCurListenUrl;
			if (!isVisibleOperateLayout) {	
				stopPlayMusic(TAG_SET_ALERT_TONE_ACTIVITY);
			}
			if (MiguRingUtils.isEmpty(currentListenUrl)
					|| !currentListenUrl.equals(listenUrl)) {
				if (MiguRingUtils.isEmpty(listenUrl)) {
					Toast.makeText(this,R.string.tip_music_can_not_play,Toast.LENGTH_SHORT).show();
					return;
				}
				if (!Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
					Toast.makeText(this, R.string.tip_sdcard_cannot_use,Toast.LENGTH_SHORT).show();
					return;
				}
				if (isVisibleOperateLayout) {
					stopPlayMusic(TAG_SET_ALERT_TONE_ACTIVITY);
				}
				Constants.mCurListenUrl = listenUrl;
				ColorRingModel listenModel=new ColorRingModel();
				listenModel.setToneName(model.getToneName());
				listenModel.setSingerName(model.getSingerName());
				listenModel.setListenUrl(listenUrl);

				MiguRingUtils.setNavPlayData(listenModel);
				playMusic(listenUrl, null,TAG_SET_ALERT_TONE_ACTIVITY, listPosition);
				MiguRingUtils.writeActionLog(this,R.string.mobstat_play,R.string.mobstat_download_manager);
			}
			adapters[currentSelectTab].notifyDataSetChanged();
		}else {
			Toast.makeText(this, R.string.file_no_exists, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * 更新侧栏显示或隐藏状态<br/>
	 *
	 */

	private void updateSideBarStatus(){
		// Hides the current tab's letter bar while its adapter is empty.
		if(adapters[currentSelectTab].getCount()>0){
			sideBarLetters[currentSelectTab].setVisibility(View.VISIBLE);
		}else{
			sideBarLetters[currentSelectTab].setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onInsertComplete(int token, Object cookie, Uri uri) {}

	/**
	 * A null cursor keeps the old data but still ends the loading state. Tagging the tab TAG_OTHER
	 * makes later visits reuse the cursor until a scan, broadcast or delete tags it for reload.
	 */
	@Override
	public void onQueryComplete(int token, Object cookie, Cursor cursor) {
		if(cursor!=null){
			adapters[token].changeCursor(cursor);
		}
		findViewById(pbLoadingIds[token]).setVisibility(View.GONE);
		tvLoadings[token].setVisibility(View.GONE);
		updateSideBarStatus();
		if (adapters[token].getCount() == 0) {
			layoutEmptys[token].setVisibility(View.VISIBLE);
			tvEmptys[token].setVisibility(View.VISIBLE);
		}else{
			layoutEmptys[token].setVisibility(View.GONE);
			tvEmptys[token].setVisibility(View.GONE);
			listViews[token].setVisibility(View.VISIBLE);
		}
		if (isManage) {
			layoutOperate.setVisibility(View.GONE);
		}else {
			layoutOperate.setVisibility(View.VISIBLE);
		}
		tvSegments[token].setTag(TAG_OTHER);
	}

	@Override
	public void onUpdateComplete(int token, Object cookie, int result) {}

	@Override
	public void onDeleteComplete(int token, Object cookie, int result) {}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {}

	/**
	 * Highlights the side bar letter taken from the first character of the top row's pinyin sort
	 * key. Untagged views and rows without that key leave the bar unchanged.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
		View firstView = view.getChildAt(0);
        if (firstView != null && firstView.getTag() != null) {
        	AlertToneHolder holder = (AlertToneHolder) firstView.getTag();
        	if(holder != null){
        		String pinyin = holder.getPySort();
        		if(!MiguRingUtils.isEmpty(pinyin)){
        			char letter = pinyin.charAt(0);
        			sideBarLetters[currentSelectTab].setCurrentSelectChar(letter);
        		}
        	}
        }
	}

	/**
	 * Cancel also stops the scan task, whereas finish only closes the dialog because the task is
	 * already done. Both clear isScanExtral so a new scan can start.
	 */
	@Override
	public void buttonCancelOnClick() {
		if (isScanExtral) {
			isScanExtral = false;
		}
		if (scanDialog != null) {
			scanDialog.dismissDialog();
			scanDialog = null;
		}
		if (scanTask != null) {
			scanTask.stop();
			scanTask = null;
		}
	}

	@Override
	public void buttonFinishOnClick() {
		if (isScanExtral) {
			isScanExtral = false;
		}
		if (scanDialog != null) {
			scanDialog.dismissDialog();
			scanDialog = null;
		}
	}
	
	/**
	 * Paired with unregistBroadcast in onDestroy.
	 */
	private void registBroadcast() {
		IntentFilter filter = new IntentFilter("android.intent.action.MEDIA_TABLE_CHANGE");
		registerReceiver(mediaDbChangeBroadcastReceiver, filter);
	}
	
	private void unregistBroadcast() {
		if(mediaDbChangeBroadcastReceiver != null){
			unregisterReceiver(mediaDbChangeBroadcastReceiver);
		}
	}
	
	/**
	 * A media table change tags all three tabs; isScan picks the initial-load text, otherwise the
	 * reload text. Only the current tab queries now, and the others query on their next selection.
	 */
	private BroadcastReceiver mediaDbChangeBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("android.intent.action.MEDIA_TABLE_CHANGE".equals(intent.getAction())) {
				boolean isScan = intent.getBooleanExtra("isScan", false);
				int tag = isScan ? TAG_INIT_DATA : TAG_RELOAD_DATA;
				tvSegments[0].setTag(tag);
				tvSegments[1].setTag(tag);
				tvSegments[2].setTag(tag);
				startQueryExternalCursor(false);
			}
		}
    };
    
    /**
     * Passes the path, title, duration in seconds and chart name to the upload screen with request
     * code 3.
     */
    private void gotoUploadActivity(String filePath, String mTitle, double duration) {
		Bundle bundle = new Bundle();
		bundle.putString(INTENT_KEY_FILE_PATH, filePath);
		bundle.putString(INTENT_KEY_FILE_TITLE, mTitle);
		bundle.putDouble("intent_key_tone_duration", duration);
		bundle.putString("chartName", chartName);
		ActivityManager.gotoActivity(this, ActivityManager.ACTIVITY_UPLOAD_DIY_RINGTONE,
				bundle, 3, null);
	}
    /**
     * Does nothing when nothing is picked. Over 48 whole seconds, that is from 49000 ms, the file
     * goes to the editor first with the type and upload source in a bundle nested under
     * INTENT_KEY_RING_TYPE. Shorter files go straight to upload, and this screen finishes either
     * way.
     */
    private void uploadTone(){
		if (!MiguRingUtils.isEmpty(currentTonefilePath)) {
			
			if (ringtoneduration > 48) {
				Intent intent = new Intent(
						Intent.ACTION_EDIT, Uri
								.parse(currentTonefilePath));
				intent.setClass(this, RingdroidEditActivity.class);

				Bundle bundle = new Bundle();

				if (mType == 4) {
					bundle.putInt(
							INTENT_KEY_RING_TYPE,
							4);
				}
				if (mType == 5) {
					bundle.putInt(
							INTENT_KEY_RING_TYPE,
							5);
				}
				if (mType == 7) {
					bundle.putInt(
							INTENT_KEY_RING_TYPE,
							7);
					bundle.putInt(
							INTENT_UPLOAD_SOURCE_ACTIVITY,1);
				}
				// Forwards an upload source of 1 received from the intent so the editor passes it
				// on.
				if (intentUploadSoureActivity == 1) {
					bundle.putInt(INTENT_UPLOAD_SOURCE_ACTIVITY,
							intentUploadSoureActivity);
				}
				intent.putExtra(INTENT_KEY_RING_TYPE,
						bundle);
				startActivity(intent);
				MiguRingUtils.writeActionLog(this, R.string.mobstat_ringedit,
						R.string.tab_name_user_tone);
				this.finish();

			} else {
				gotoUploadActivity(currentTonefilePath, ringToneName,ringtoneduration);
				finish();
			}
		}
	}
    /**
     * Creates the dialog once and reuses it; its choices come back through downloadAlertClick and
     * contactOnClick.
     */
    private void doAlertToneClick(View contentView, int listPosition) {
    	AlertToneModel model = adapters[currentSelectTab].getItem(listPosition);
		if(model != null){
			if (setAlertToneDialog == null) {
				setAlertToneDialog = new ListViewAlertToneDialog(mContext);
				setAlertToneDialog.setListViewDialogOnClickListener(this);
			}
			setAlertToneDialog.showDialog(model);
		}
	}
	
	/**
	 * Empty: these dialog actions do nothing on this screen.
	 */
	@Override
	public void vipOnClick() {
		
	}
	@Override
	public void orderCrbtClick(ColorRingModel colorRingModel,
			boolean isAddPlaylist, boolean isAutoDownloadAlertTone,
			String mPrice) {
		
	}
	@Override
	public void cancelOrderCrbtClick() {
		
	}
	/**
	 * The model's download URL field supplies the path for doOperate, and the three check boxes
	 * are folded into the operation code.
	 */
	@Override
	public void downloadAlertClick(ColorRingModel colorRingModel,
			boolean isSetRingTone, boolean isSetSmsTone,
			boolean isSetAlarmTone, ArrayList<ContactModel> chooseContactList
			,boolean isGenera) {
		String filePath = colorRingModel.getAlertToneDownloadUrl();
		int operateType = getOperateType(isSetRingTone, isSetSmsTone, isSetAlarmTone);
		doOperate(operateType,filePath, false, null,false, null);
		setAlertToneDialog.dismissDialog();
	}
	@Override
	public void cancelDownloadAlertClick() {
		if (setAlertToneDialog != null) {
			setAlertToneDialog.dismissDialog();
		}
	}
	/**
	 * Opens the contact picker; the result comes back as 257 and applies to the expanded row.
	 */
	@Override
	public void contactOnClick(ArrayList<ContactModel> chooseContactList) {
		if (setAlertToneDialog != null) {
			Bundle bundle = new Bundle();
			bundle.putBoolean("needCheckBox", true);
			bundle.putBoolean("isSetAlertTone", true);
			ActivityManager.gotoActivity(this, ActivityManager.ACTIVITY_FRIEND_CONTACT_MAIN, bundle,
					257, null);
			MiguRingUtils.writeActionLog(this, R.string.mobstat_select_contact,titleNameId);
			setAlertToneDialog.dismissDialog();
		}
	}
	@Override
	public void crbtMonthlyOnClick() {
		
	}
	@Override
	public void diyOnClick() {
		
	}
	
	 /**
	  * Bits are ring 1, SMS 2 and alarm 4. For example, ring plus alarm gives 1 | 4 = 5, and no
	  * box checked gives 0.
	  */
	 public int getOperateType(boolean isSetRingTone, boolean isSetSmsTone, boolean isSetAlarmTone) {
			int operateType = (isSetRingTone?1:0) 
				| (isSetSmsTone?2:0)
				| (isSetAlarmTone?4:0);
			return operateType ;
	  }
}
