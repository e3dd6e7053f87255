/*
 * Lists the device's local audio files in three tabs split by duration and lets the user preview
 * them. Depending on the integer ring type in the launch extras, a picked file is then set as a
 * tone, opened in the editor, passed to the upload screen, or deleted in a manage mode. Each tab
 * has matching slots in parallel arrays (list, adapter, loading and empty views, side bar),
 * indexed 0 long, 1 short and 2 other. Queries go through an AsyncCursorHandler whose token is
 * that index, so onQueryComplete fills the right slot, and each tab label's view tag holds that
 * tab's load state. Set and delete work runs in async tasks that are given mHandler, and
 * handleMessage handles their outcome and also polls scan progress every 50 ms. onCreate must
 * build the widgets and select tab 0 before onResume, which indexes the arrays by the current tab.
 */
package com.ixbenia.miguring.activity;

import android.app.Activity;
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
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belratix.mandroid.Track;
import com.ixbenia.miguring.Constants;
import com.ixbenia.miguring.R;
import com.ixbenia.miguring.Theme;
import com.ixbenia.miguring.activity.diy.DIYActivityMusicListActivity;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One object receives list clicks, dialog buttons, per-row operation clicks from the adapters,
 * query callbacks, scroll events, scan dialog buttons and set-tone dialog actions, so all shared
 * state lives in the fields below.
 */
public class SelectAlertToneActivity extends BasicActivity implements
		AdapterView.OnItemClickListener, MiguDialog.ButtonOnClickListener,
		MediaItemOperateListener, View.OnClickListener,
		MediaDBOperationCallBack, AbsListView.OnScrollListener,
		ScanMediaDialog.ScanDialogButtonCliskListener,
		ListViewDialogOnClickListener {

	/**
	 * Passed as the playback tag to playMusic and stopPlayMusic and stored in the base tag field,
	 * so player calls made here are labelled with this screen.
	 */
	public final static String TAG_SET_ALERT_TONE_ACTIVITY = "com.ixbenia.miguring.activity.SetAlertToneActivity";
	public final static String ACTIVITY_NAME = "SetAlertToneActivity";

	public final static String INSERT_MEDIA_DB_KEY = "insert_media_db_key";
	/**
	 * Extras read in onCreate: the launch path and tone id mark the pre-selected row, and both
	 * fall back to empty strings when absent.
	 */
	public final static String INTENT_KEY_FILE_PATH = "intent_key_file_path";
	public final static String INTENT_KEY_FILE_TITLE = "Intent_key_file_title";
	public final static String INTENT_KEY_TONE_ID = "intent_key_toneid";

	/**
	 * Ring type extra, read into mType, which picks the title, the header rows, the buttons shown
	 * and the save behaviour; uploadTone also forwards it to the editor.
	 */
	public final static String INTENT_KEY_RING_TYPE = "intent_key_ring_type";

	/**
	 * Contact whose tone is being chosen; when present, the save button applies the pick to that
	 * contact with operation code 265.
	 */
	public final static String INTENT_KEY_CONTACT_MODEL = "intent_key_contact_model";

	/**
	 * Upload source marker; uploadTone passes it on to the editor when it equals 1, and writes 1
	 * itself for type 7.
	 */
	public static final String INTENT_UPLOAD_SOURCE_ACTIVITY = "intent_upload_source_activity";

	public static final int LOCAL_RING_STATE = 100;
	public static final int REQUEST_CODE_GOTO_UPDATE = 3;
	public static final int REQUEST_CODE_SELECT_ALERT_TONE = 126;

	/**
	 * Preference key under which handleMessage stores, in milliseconds, the time a scan finished.
	 */
	public static final String SHARED_PREFERENCES_KEY_SCAN = "scan_media_time";
	/**
	 * Single projection value sent with each tab's query; the query token, not this value, decides
	 * which adapter gets the cursor.
	 */
	public static final String SHORT_TONE = "SHORT_TONE";
	public static final String LONG_TONE = "LONG_TONE";
	public static final String OTHER_TONE = "OTHER_TONE";
	/**
	 * Tab indices and adapter type codes; 0, 1 and 2 also index every per-tab array in this class.
	 */
	public static final int TYPE_LONG_TONE = 0;
	public static final int TYPE_SHORT_TONE = 1;
	public static final int TYPE_OTHER_TONE = 2;

	/**
	 * Load states kept as each tab label's tag: 1 first load, 2 reload, 3 loaded. initWidget sets
	 * 1 directly, and startQueryExternalCursor queries a tab only while its tag is 1 or 2.
	 */
	private final static int TAG_INIT_DATA = 1;
	private final static int TAG_RELOAD_DATA = 2;
	private final static int TAG_OTHER = 3;

	/**
	 * Duration filters in milliseconds. Long and short split at one second, while other takes 49
	 * seconds and up, so a 60000 ms file shows under both long and other, and a 500 ms file only
	 * under short.
	 */
	private static final String SQL_SELECTIONS_OTHER_TONE = "DURATION>=49000";

	private static final String SQL_SELECTIONS_LONG_TONE = "DURATION>=1000";

	private static final String SQL_SELECTIONS_SHORT_TONE = "DURATION<1000";

	public static final int TIME_SHORT_TONE = 1000;
	public static final int TIME_LONG_TONE = 49000;

	public static Map<String, Integer> longLetterPositionMap;
	public static Map<String, Integer> otherLetterPostionMap;
	public static Map<String, Integer> shortLetterPositionMap;

	/**
	 * Loading spinner ids in tab order; findViewById is called with them each time instead of
	 * keeping the views.
	 */
	private int[] pbLoadingIds = new int[] { R.id.pbLongLoading,
			R.id.pbShortLoading, R.id.pbOtherLoading };
	/**
	 * Per-tab views and adapters, each array in the order long, short, other so one tab index
	 * addresses them all.
	 */
	private ListView[] listViews;
	private FrameLayout[] layoutTones;
	private TextView[] tvSegments;
	private TextView[] tvLoadings;
	private TextView[] tvEmptys;
	private LinearLayout[] layoutEmptys;
	private MediaCursorAdapter[] adapters;
	private AlphabetSideBar[] sideBarLetters;

	/**
	 * Header rows labelled none, built only for ring types 1, 2, 3 and 6; for other types both
	 * arrays stay null, which the header checks in onClick and segmentClick guard against.
	 */
	private AlertToneHolder[] holderNones;
	private View[] viewHeaderNones;

	/**
	 * Visible tab index; -1 until the first segmentClick, which onCreate triggers, so later
	 * methods can index the per-tab arrays with it.
	 */
	private int currentSelectTab = -1;

	/**
	 * Row and tab remembered when the contact chooser or the set-tone dialog opens, so
	 * onActivityResult can find the file when the chooser returns; openedPosition also gates the
	 * replay in handleMessage.
	 */
	private int openedPosition = -1;
	private int openedTab = -1;

	private AsyncCursorHandler mCusorHandler;
	private ScanMediaFileAsyncTask scanTask;
	/**
	 * Launch values; they are not changed after onCreate, segmentClick restores them, and the save
	 * button compares against them.
	 */
	private String intentFilePath;
	private String intentToneId;
	private ContactModel intentContactModel;

	/**
	 * Pick made on this screen: starts equal to the launch values, becomes empty strings when the
	 * none header is chosen, and returns to the launch values when the user switches tab with a
	 * different pick.
	 */
	private String currentTonefilePath;
	private String currentToneId;

	private ScanMediaDialog scanDialog;
	/**
	 * Row chosen for a single delete in viewOnClick; onButtonClick reads it and clears it on every
	 * call.
	 */
	private AlertToneModel deleteModel;
	private MediaOperateAsyncTask operateAsyncTask;
	private SetAlertTonePopupWindow setAlertTonePopupWindow;

	private ListViewAlertToneDialog setAlertToneDialog;

	private int titleNameId = 0;

	/**
	 * Ring type from the launch extras, 0 when absent; values 1 to 7 are handled explicitly, and 5
	 * or any unlisted value turns on manage mode.
	 */
	private int mType;

	private ImageButton btnCloseDIYTip;

	private Button btnTitleDelete;

	/**
	 * Length of the last tapped tone in whole seconds, from integer division of the model
	 * duration; uploadTone compares it with 48.
	 */
	private int ringtoneduration = 0;

	private String ringToneName;

	/**
	 * Set by setTitleName; hides the search button, is passed to every adapter, and makes the
	 * title button open the popup instead of scanning.
	 */
	private boolean isManage = false;

	/**
	 * Large letter hint shown by the side bars, added to the window in initLetterDialog and
	 * removed in onDestroy.
	 */
	private TextView dialogLetter;

	private Context mContext;

	private Button btnCancel;
	private Button btnConfirm;
	private LinearLayout layoutOperate;

	private Button btnTitleSearch;

	private LMSharedPreferences preferences;
	private RelativeLayout layoutDIYTip;
	private TextView tvDIYTip;
	private DeleteAllTonesAsyncTask deleteAllTonesAsyncTask;
	/**
	 * File paths ticked in delete mode; the same list object is given to the current adapter with
	 * setList and passed whole to the bulk delete task.
	 */
	public List<String> selectCheckedList;
	private String chartName;
	private Button btnDelDelete;
	private Button btnDelConfirm;

	/**
	 * Delete mode flags: isShowDeleteOperate goes with the visible delete bar and isChange tells
	 * the current adapter to draw check boxes. Resume, tab switch, cancel, scan and a finished
	 * bulk delete reset both together with the bar and the ticked list.
	 */
	public boolean isShowDeleteOperate = false;

	public boolean isChange = false;
	private LinearLayout layoutDeleteOperate;
	private DeleteLocalToneDialog deleteLocalToneDialog;
	/**
	 * Blocks a second scan while the scan dialog is up; either scan dialog button clears it.
	 */
	private boolean isScanExtral = false;

	// 全选
	private Button btnDelCheckAll;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		tag = TAG_SET_ALERT_TONE_ACTIVITY;
		setContentView(R.layout.set_alert_tone_activity_layout);
		setActivityTitleType(2);
		setShowBackButton(true);

		// The title option button doubles as the scan button, or as the popup trigger in manage
		// mode; type 5 swaps its icon below.
		getBtnTitleOptionMenu().setBackgroundResource(
				R.drawable.scan_media_button_selector);
		getBtnTitleOptionMenu().setVisibility(View.VISIBLE);
		preferences = new LMSharedPreferences(mContext);
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			intentFilePath = bundle.getString(INTENT_KEY_FILE_PATH);
			intentToneId = bundle.getString(INTENT_KEY_TONE_ID);
			mType = bundle.getInt(INTENT_KEY_RING_TYPE, 0);
			// The chart name comes from one of two extra keys, chosen by the value of the
			// CHARTNAME constant; it is only forwarded to the editor, the upload screen and
			// analytics events.
			if (TopicMusicListActivity.CHARTNAME.equals("topic")) {
				chartName = bundle
						.getString(TopicMusicListActivity.CHARTNAME);
			} else {
				chartName = bundle
						.getString(DIYActivityMusicListActivity.CHARTNAME);
			}
			intentContactModel = bundle
					.getParcelable(INTENT_KEY_CONTACT_MODEL);
			intentUploadSoureActivity = bundle
					.getInt(INTENT_UPLOAD_SOURCE_ACTIVITY);
		}
		if (mType == 5) {
			getBtnTitleOptionMenu().setBackgroundResource(
					R.drawable.set_tone_main);

		}

		// Empty strings replace missing values, so the later equals and isEmpty checks never meet
		// null.
		if (intentFilePath == null) {
			intentFilePath = "";
		}
		if (intentToneId == null) {
			intentToneId = "";
		}
		selectCheckedList = new ArrayList<String>();
		currentTonefilePath = intentFilePath;
		currentToneId = intentToneId;
		// Must run before initWidget, because it sets isManage, which initWidget and the adapters
		// read.
		setTitleName();
		mCusorHandler = new AsyncCursorHandler(getContentResolver(), this);
		initWidget();
		// Selecting tab 0 through the click handler sets currentSelectTab and starts the first
		// query; onResume relies on currentSelectTab no longer being -1.
		onClick(tvSegments[0]);

		// 注册广播
		registBroadcast();
	}

	@Override
	protected void onResume() {
		// Each return to the screen leaves delete mode and clears the ticked paths, so coming back
		// from another screen starts without a stale selection.
		selectCheckedList.clear();
		isShowDeleteOperate = false;
		layoutDeleteOperate.setVisibility(View.GONE);
		isChange = false;
		adapters[currentSelectTab].setIsChangAdapter(isChange);
		adapters[currentSelectTab].notifyDataSetChanged();
		super.onResume();
	}

	/**
	 * Picks the title string from the ring type: types 4 and 7 share a title, and type 5 and any
	 * unlisted value share the local title and also switch manage mode on.
	 */
	private void setTitleName() {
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
		case 6:
			titleNameId = R.string.activity_title_set_friend_zhen_ling;
			break;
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
	 * Looks up the three tabs' views into tab-ordered arrays and wires the buttons. addNoneItem
	 * runs before initListViewSetting so the header views exist before setAdapter, the order older
	 * ListView implementations need.
	 */
	private void initWidget() {

		btnTitleSearch = (Button) findViewById(R.id.ringtone_search_btn);
		btnTitleSearch.setOnClickListener(this);

		layoutDIYTip = (RelativeLayout) findViewById(R.id.diyringtiplayout);
		tvDIYTip = (TextView) findViewById(R.id.diy_select_ring_tip);
		btnCloseDIYTip = (ImageButton) findViewById(R.id.diy_tip_close);
		btnCloseDIYTip.setOnClickListener(this);
		View layoutSegment = findViewById(R.id.layoutSegment);
		layoutSegment.setBackgroundColor(Theme.colorRed);
		// The whole segment bar is hidden; the tab labels are still kept, because their tags carry
		// each tab's load state.
		layoutSegment.setVisibility(View.GONE);
		TextView tvSegLongTone = (TextView) findViewById(R.id.tvBtnLongTone);
		TextView tvSegShortTone = (TextView) findViewById(R.id.tvBtnShortTone);
		TextView tvSegOtherTone = (TextView) findViewById(R.id.tvBtnOtherTone);
		// Tag 1 is TAG_INIT_DATA: each tab starts in the first-load state, so its first selection
		// shows the loading text and runs a query.
		tvSegLongTone.setTag(1);
		tvSegShortTone.setTag(1);
		tvSegOtherTone.setTag(1);
		tvSegLongTone.setOnClickListener(this);
		tvSegShortTone.setOnClickListener(this);
		tvSegOtherTone.setOnClickListener(this);

		tvSegLongTone.setTextColor(Color.parseColor("#666464"));
		tvSegShortTone.setTextColor(Color.parseColor("#666464"));
		tvSegOtherTone.setTextColor(Color.parseColor("#666464"));

		tvSegments = new TextView[] { tvSegLongTone, tvSegShortTone,
				tvSegOtherTone };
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
		tvLoadings = new TextView[] { tvLongLoading, tvShortLoading,
				tvOtherLoading };
		tvEmptys = new TextView[] { tvLongEmpty, tvShortEmpty, tvOtherEmpty };
		listViews = new ListView[] { lvLongTone, lvShortTone, lvOtherTone };
		layoutTones = new FrameLayout[] { layoutLongTone, layoutShortTone,
				layoutOtherTone };
		layoutEmptys = new LinearLayout[] { layoutLongEmpty, layoutShortEmpty,
				layoutOtherEmpty };
		sideBarLetters = new AlphabetSideBar[] { longSideBarLetter,
				shortSideBarLetter, otherSideBarLetter };
		layoutOperate = (LinearLayout) findViewById(R.id.layoutOperate);
		btnConfirm = (Button) findViewById(R.id.btnOperateConfirm);
		btnCancel = (Button) findViewById(R.id.btnOperateCancel);
		btnConfirm.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		View btnoperatelayout = findViewById(R.id.btnoperatelayout);
		btnoperatelayout.setBackgroundColor(Theme.colorWhite);
		View viewdivlinex = findViewById(R.id.viewdivlinex);
		viewdivlinex.setBackgroundColor(Theme.colorDivider);
		layoutDeleteOperate = (LinearLayout) findViewById(R.id.layoutDeleteOperate);
		btnDelCheckAll = (Button) findViewById(R.id.btnDeleteOperateCheckAll);
		btnDelDelete = (Button) findViewById(R.id.btnDeleteOperateDelete);
		btnDelConfirm = (Button) findViewById(R.id.btnDeleteOperateCancel);
		btnDelCheckAll.setOnClickListener(this);
		btnDelDelete.setOnClickListener(this);
		btnDelConfirm.setOnClickListener(this);
		
		// Needs sideBarLetters, assigned just above, and must come before initListViewSetting,
		// which sets the hint view's visibility.
		initLetterDialog();
		layoutOperate.setVisibility(View.GONE);
		// Search is offered only outside types 4 and 7 and outside manage mode.
		if ((mType == 4) || (mType == 7)) {
			btnTitleSearch.setVisibility(View.GONE);

		} else {

			btnTitleSearch.setVisibility(View.VISIBLE);
		}
		if (isManage) {
			btnTitleSearch.setVisibility(View.GONE);
		}
		// Types 4 and 7 each show a dismissible tip, whose visibility is stored under its own
		// preference key; closing it in onClick writes false under the matching key.
		if (mType == 4) {
			boolean showTip = preferences.getBooleanSettings(
					"is_visble_edit_tip", true);
			if (showTip) {
				layoutDIYTip.setVisibility(View.VISIBLE);
				tvDIYTip.setText(R.string.tip_alerttone_edit);
			}
		} else if (mType == 7) {
			boolean isShowTip = preferences.getBooleanSettings("isvisblediytip",
					true);
			if (isShowTip) {
				layoutDIYTip.setVisibility(View.VISIBLE);
				tvDIYTip.setText(R.string.diy_select_ring_tip);
			}
		}
		addNoneItem();
		initListViewSetting();
	}

	/**
	 * Adapters start without a cursor, and onQueryComplete gives each tab its own. Each adapter
	 * gets the launch path and id to mark the pre-selected row, and each side bar is bound to its
	 * list and adapter.
	 */
	private void initListViewSetting() {
		MediaCursorAdapter adLong = new MediaCursorAdapter(this, null, isManage,
				TYPE_LONG_TONE, this, mType, false);
		adLong.setDIYSelect(true);
		adLong.setRingPathId(intentFilePath, intentToneId);
		listViews[0].setAdapter(adLong);
		listViews[0].setOnItemClickListener(this);

		MediaCursorAdapter adShort = new MediaCursorAdapter(this, null,
				isManage, TYPE_SHORT_TONE, this, mType, false);
		adShort.setRingPathId(intentFilePath, intentToneId);
		listViews[1].setAdapter(adShort);
		listViews[1].setOnItemClickListener(this);

		MediaCursorAdapter adOther = new MediaCursorAdapter(this, null,
				isManage, TYPE_OTHER_TONE, this, mType, false);
		adOther.setRingPathId(intentFilePath, intentToneId);
		listViews[2].setAdapter(adOther);
		listViews[2].setOnItemClickListener(this);

		adapters = new MediaCursorAdapter[] { adLong, adShort, adOther };

		sideBarLetters[0].setListView(listViews[0], adapters[0]);
		sideBarLetters[1].setListView(listViews[1], adapters[1]);
		sideBarLetters[2].setListView(listViews[2], adapters[2]);
		dialogLetter.setVisibility(View.GONE);
	}

	/**
	 * For ring types 1, 2, 3 and 6, each list gets a none header, checked only when both launch
	 * values are empty. The headers are selectable, tagged with their holder and click-listened by
	 * onClick, and they shift adapter positions by one in onItemClick.
	 */
	private void addNoneItem() {
		switch (mType) {
		case 1:
		case 2:
		case 3:
		case 6:
			createNoneHolder();
			if (MiguRingUtils.isEmpty(intentFilePath)
					&& MiguRingUtils.isEmpty(intentToneId)) {
				holderNones[0].getCheckBox().setChecked(true);
				holderNones[1].getCheckBox().setChecked(true);
				holderNones[2].getCheckBox().setChecked(true);
			} else {
				holderNones[0].getCheckBox().setChecked(false);
				holderNones[1].getCheckBox().setChecked(false);
				holderNones[2].getCheckBox().setChecked(false);
			}
			View viewLong = holderNones[0].getContentView();
			viewLong.setTag(holderNones[0]);
			viewLong.setClickable(true);
			viewLong.setOnClickListener(this);
			listViews[0].addHeaderView(viewLong, null, true);

			View viewShort = holderNones[1].getContentView();

			viewShort.setTag(holderNones[1]);
			viewShort.setClickable(true);
			viewShort.setOnClickListener(this);
			listViews[1].addHeaderView(viewShort, null, true);

			View viewOther = holderNones[2].getContentView();
			viewOther.setTag(holderNones[2]);
			viewOther.setClickable(true);
			viewOther.setOnClickListener(this);
			listViews[2].addHeaderView(viewOther, null, true);
			viewHeaderNones = new View[] { viewLong, viewShort, viewOther };
			break;
		}
	}

	/**
	 * Builds three identical holders that show only the none title and a check box; one per list,
	 * because a view can have only one parent.
	 */
	private void createNoneHolder() {
		AlertToneHolder holderNoneLong = new AlertToneHolder(mContext);
		holderNoneLong.getTvItemTitle().setText(R.string.none);
		holderNoneLong.getTvItemDesc().setVisibility(View.GONE);
		holderNoneLong.getBtnTopDelete().setVisibility(View.GONE);
		holderNoneLong.getImageView().setVisibility(View.GONE);
		holderNoneLong.getLayoutBottomOperate().setVisibility(View.GONE);
		holderNoneLong.getCheckBox().setVisibility(View.VISIBLE);

		AlertToneHolder holderNoneShort = new AlertToneHolder(mContext);
		holderNoneShort.getTvItemTitle().setText(R.string.none);
		holderNoneShort.getTvItemDesc().setVisibility(View.GONE);
		holderNoneShort.getBtnTopDelete().setVisibility(View.GONE);
		holderNoneShort.getImageView().setVisibility(View.GONE);
		holderNoneShort.getLayoutBottomOperate().setVisibility(View.GONE);
		holderNoneShort.getCheckBox().setVisibility(View.VISIBLE);

		AlertToneHolder holderNoneOther = new AlertToneHolder(mContext);
		holderNoneOther.getTvItemTitle().setText(R.string.none);
		holderNoneOther.getTvItemDesc().setVisibility(View.GONE);
		holderNoneOther.getBtnTopDelete().setVisibility(View.GONE);
		holderNoneOther.getImageView().setVisibility(View.GONE);
		holderNoneOther.getLayoutBottomOperate().setVisibility(View.GONE);
		holderNoneOther.getCheckBox().setVisibility(View.VISIBLE);

		holderNones = new AlertToneHolder[] { holderNoneLong, holderNoneShort,
				holderNoneOther };
	}

	/**
	 * Inflates the letter hint and adds it to the activity's window as its own overlay, not
	 * touchable and not focusable, so it floats over the lists without taking touches; all three
	 * side bars share it.
	 */
	private void initLetterDialog() {
		dialogLetter = (TextView) LayoutInflater.from(mContext).inflate(
				R.layout.list_position, null);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
						| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);
		getWindowManager().addView(dialogLetter, lp);

		sideBarLetters[0].setHintView(dialogLetter);
		sideBarLetters[1].setHintView(dialogLetter);
		sideBarLetters[2].setHintView(dialogLetter);
	}

	/**
	 * Popup items and tab labels are matched by id in the switch; the buttons and header rows are
	 * then matched by object identity in the chain below.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {

		case R.id.search_ll:
			// Opens keyword search with empty text and focus requested, after dismissing the
			// popup.
			Bundle dataBundle = new Bundle();
			String text = "";
			dataBundle.putString("searchContent", text);
			dataBundle.putBoolean("isFocus", true);
			setAlertTonePopupWindow.dismiss();
			ActivityManager.gotoActivity(this, ActivityManager.ACTIVITY_KEYWORD_SEARCH, dataBundle, 0, null);
			break;
		case R.id.scan_ll:
			// No scan starts while MediaService reports one running, but delete mode is left
			// either way.
			selectCheckedList.clear();
			if (!MediaService.isScanning) {
				doScanMedia();
				MiguRingUtils.writeActionLog(mContext,R.string.mobstat_maintab_scan_media,titleNameId);
			}
			setAlertTonePopupWindow.dismiss();
			
			selectCheckedList.clear();
			isShowDeleteOperate = false;
			layoutDeleteOperate.setVisibility(View.GONE);
			isChange = false;
			adapters[currentSelectTab].setIsChangAdapter(isChange);
			adapters[currentSelectTab].notifyDataSetChanged();
			
			break;
		case R.id.delete_ll:
			
			// Stops this screen's preview, then shows the delete bar and switches the current
			// adapter to check boxes.
			stopPlay();
			if (isShowDeleteOperate) {
				isShowDeleteOperate = true;
			} else {
				isShowDeleteOperate = true;
			}

			if (isShowDeleteOperate) {
				layoutDeleteOperate.setVisibility(View.VISIBLE);
				isChange = true;
				adapters[currentSelectTab].setIsChangAdapter(isChange);
				adapters[currentSelectTab].notifyDataSetChanged();

			} else {
				layoutDeleteOperate.setVisibility(View.GONE);
				isChange = false;
				adapters[currentSelectTab].setIsChangAdapter(isChange);
				adapters[currentSelectTab].notifyDataSetChanged();

			}
			setAlertTonePopupWindow.dismiss();

			break;

		case R.id.tvBtnLongTone:
			segmentClick(0);
			break;
		case R.id.tvBtnShortTone:
			segmentClick(1);
			break;
		case R.id.tvBtnOtherTone:
			segmentClick(2);
			break;
		}

		if (v == btnConfirm) {
			doClickSaveButton();
		} else if (v == btnCancel) {
			stopPlay();
			setResult(Activity.RESULT_CANCELED);
			finish();
		} else if (v == btnDelConfirm) {
			selectCheckedList.clear();
			isShowDeleteOperate = false;
			layoutDeleteOperate.setVisibility(View.GONE);
			isChange = false;
			adapters[currentSelectTab].setIsChangAdapter(isChange);
			adapters[currentSelectTab].notifyDataSetChanged();

		} else if (v == btnDelCheckAll) {
			// Select-all toggle: when the ticked count equals the list's row count, everything is
			// unticked; otherwise the list is refilled with every path from getAllPath.
			if (listViews[currentSelectTab].getCount() == selectCheckedList
					.size()) {
				selectCheckedList.clear();
				adapters[currentSelectTab].setList(selectCheckedList);
				adapters[currentSelectTab].notifyDataSetChanged();
			} else {
				selectCheckedList.clear();
				selectCheckedList.addAll(getAllPath());
				adapters[currentSelectTab].setList(selectCheckedList);
				adapters[currentSelectTab].notifyDataSetChanged();
			}

		} else if (v == btnDelDelete) {
			// The confirm dialog opens only when something is ticked. It is created once and
			// shared with the single-row delete in viewOnClick, and onButtonClick tells the two
			// apart by deleteModel.
			if (selectCheckedList != null && !selectCheckedList.isEmpty()) {
				if (deleteLocalToneDialog == null) {
					deleteLocalToneDialog = new DeleteLocalToneDialog(this);
					deleteLocalToneDialog.setButtonOnClickListener(this);
				}
				deleteLocalToneDialog.showDialog("xxx");
			} else {
				Toast.makeText(mContext, R.string.operate_delete_tip,Toast.LENGTH_SHORT)
						.show();
			}

		} else if (v == btnTitleSearch) {
			Bundle bundle = new Bundle();
			String text = "";
			bundle.putString("searchContent", text);
			bundle.putBoolean("isFocus", true);
			ActivityManager.gotoActivity(this, ActivityManager.ACTIVITY_KEYWORD_SEARCH, bundle, 0, null);
		} else if (v == btnCloseDIYTip) {
			layoutDIYTip.setVisibility(View.GONE);
			if (mType == 4) {
				preferences.saveBooleanSettings("is_visble_edit_tip", false);
			} else if (mType == 7) {
				preferences.saveBooleanSettings("isvisblediytip", false);
			}
		} else if (viewHeaderNones != null
				&& (v == viewHeaderNones[0] || v == viewHeaderNones[1] || v == viewHeaderNones[2])
				&& !MiguRingUtils.isEmpty(intentFilePath)
				&& !MiguRingUtils.isEmpty(intentToneId)) {
			// A none header acts only when the screen was opened with both a path and an id: it
			// clears the current pick, unmarks rows in the current adapter, and ticks this tab's
			// header.
			stopPlay();
			currentTonefilePath = "";
			currentToneId = "";
			adapters[currentSelectTab].setRingPathId(currentTonefilePath,
					currentToneId);
			adapters[currentSelectTab].notifyDataSetChanged();
			holderNones[currentSelectTab].getCheckBox().setChecked(true);
		}
	}

	/**
	 * Switches the visible tab. Leaving a tab ends delete mode, stops preview when a full pick
	 * exists, and drops an unsaved pick by restoring the launch values. The two other tabs are
	 * hidden by rotating the index, so type 1 hides tabs 2 and 0.
	 */
	private void segmentClick(int type) {
		if (currentSelectTab != type) {
			selectCheckedList.clear();
			if (isShowDeleteOperate) {
				isShowDeleteOperate = false;
				isChange = false;
				adapters[currentSelectTab].setIsChangAdapter(isChange);
				adapters[currentSelectTab].notifyDataSetChanged();
				layoutDeleteOperate.setVisibility(View.GONE);
			}
			if (!MiguRingUtils.isEmpty(currentTonefilePath)
					&& !MiguRingUtils.isEmpty(currentToneId)) {
				stopPlay();
			}
			// True when some pick exists and the current path and id both differ from any
			// non-empty launch values. Example: launched with nothing, user picked /a.mp3 with id
			// 7: the launch values are empty, so the pick is dropped, the current values go back
			// to empty, and the none header is ticked again.
			if ((!MiguRingUtils.isEmpty(intentFilePath)
					|| !MiguRingUtils.isEmpty(intentToneId)
					|| !MiguRingUtils.isEmpty(currentTonefilePath) || !MiguRingUtils
						.isEmpty(currentToneId))
					&& (MiguRingUtils.isEmpty(intentFilePath)
							|| !intentFilePath.equals(currentTonefilePath))
					&& (MiguRingUtils.isEmpty(intentToneId)
							|| !intentToneId.equals(currentToneId))) {
				// Header state follows the restore: a cleared pick being replaced by launch values
				// unticks none, and a pick replaced by empty launch values ticks it. Only the tab
				// being left is updated, and nothing is ticked before the first tab is chosen.
				if (MiguRingUtils.isEmpty(currentToneId)
						&& MiguRingUtils.isEmpty(currentTonefilePath)
						&& viewHeaderNones != null) {
					if (currentSelectTab != -1) {
						holderNones[currentSelectTab].getCheckBox().setChecked(
								false);
					}
				} else if (MiguRingUtils.isEmpty(intentFilePath)
						&& MiguRingUtils.isEmpty(intentToneId)
						&& viewHeaderNones != null) {
					if (currentSelectTab != -1) {
						holderNones[currentSelectTab].getCheckBox().setChecked(
								true);
					}
				}
				currentTonefilePath = intentFilePath;
				currentToneId = intentToneId;
				if (currentSelectTab != -1) {
					adapters[currentSelectTab].setRingPathId(intentFilePath,
							intentToneId);
					adapters[currentSelectTab].notifyDataSetChanged();
				}
			}
			layoutTones[type].setVisibility(View.VISIBLE);
			layoutTones[(type + 1) % 3].setVisibility(View.GONE);
			layoutTones[(type + 2) % 3].setVisibility(View.GONE);

			// The active label gets white text on a transparent background, and the two others get
			// black on white.
			tvSegments[(type + 1) % 3].setTextColor(getResources().getColor(
					R.color.black_color));
			tvSegments[(type + 1) % 3]
					.setBackgroundResource(R.color.white_color);
			tvSegments[(type + 2) % 3].setTextColor(getResources().getColor(
					R.color.black_color));
			tvSegments[(type + 2) % 3]
					.setBackgroundResource(R.color.white_color);
			tvSegments[type].setTextColor(getResources().getColor(
					R.color.white_color));
			tvSegments[type].setBackgroundResource(R.color.transparent);
			currentSelectTab = type;

			// Both calls read currentSelectTab, so it is updated first; the query runs only if the
			// tab's tag still says first load or reload.
			updateSideBarStatus();
			startQueryExternalCursor(true);
		}
	}

	/**
	 * Save button by mode: type 4 opens the pick in the editor, type 7 goes through uploadTone, a
	 * launch contact gets the pick through code 265, and other types set it with a code derived
	 * from mType. An unchanged path closes the screen without running a task.
	 */
	private void doClickSaveButton() {
		stopPlay();
		if (mType == 4) {
			if (!MiguRingUtils.isEmpty(currentTonefilePath)) {
	
				Intent intent = new Intent(Intent.ACTION_EDIT,
						Uri.parse(currentTonefilePath));
				intent.setClass(this, RingdroidEditActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("chartName", chartName);
				intent.putExtras(bundle);
				startActivity(intent);
				MiguRingUtils.writeActionLog(this, R.string.mobstat_ringedit, R.string.tab_name_user_tone);
				finish();
			} else {
				Toast.makeText(this, R.string.tip_please_select_editRing, Toast.LENGTH_SHORT)
						.show();
			}
		} else if (mType == 7) {
			uploadTone();
		} else if (intentContactModel != null) {
			if (!(currentTonefilePath == null || currentToneId == null)) {
				if (currentTonefilePath.equals(intentFilePath)) {
					boolean isSetSucc = true;
					// The path is unchanged, so success is reported without running anything.
					setResult(isSetSucc ? Activity.RESULT_OK
							: Activity.RESULT_CANCELED);
					finish();
				} else {
					List<ContactModel> contactList = new ArrayList<ContactModel>();
					contactList.add(intentContactModel);
					String ids = ToneSettingTools
							.translateContactIds(contactList);
					// endFinish is true; handleMessage closes the screen after success only for
					// ring types 1, 2, 3 and 6.
					doOperate(265, currentTonefilePath, false, ids, true, null);
				}
			}
		} else {
			if (!(currentTonefilePath == null || currentToneId == null)) {
				if (currentTonefilePath.equals(intentFilePath)) {
					finish();
				} else {
					// Ring type 1 maps to code 1, 2 to 2, and 3 to 4, the same bit values
					// getOperateType uses; any other type leaves 0.
					int taskOperateType = 0;
					if (mType == 1) {
						taskOperateType = 1;
						MiguRingUtils.writeActionLog(this, R.string.mobstat_set_ringtone, R.string.alert_tone);
					} else if (mType == 2) {
						taskOperateType = 2;
						MiguRingUtils.writeActionLog(this, R.string.mobstat_set_ringtone, R.string.sms_tone);
					} else if (mType == 3) {
						taskOperateType = 4;
						MiguRingUtils.writeActionLog(this, R.string.mobstat_set_ringtone, R.string.alarm_tone);
					}
					doOperate(taskOperateType, currentTonefilePath, false,
							null, true, null);
				}
			}
		}

	}

	@Override
	public void onListenError() {
		// Player callbacks refresh all three adapters, so every list redraws its play state.
		super.onListenError();
		resetAdapter();
	}

	@Override
	public void onPlayStop(String tag) {
		resetAdapter();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The player receiver is needed only while the screen is visible, so it follows onStart
		// and onStop.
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
		// Stops this screen's preview and records a back event with the chart name and the music
		// source.
		super.onBackBtnClick(v);
		stopPlay();
		HashMap<String, String> infos = new HashMap<String, String>();
		infos.put("chartName",chartName);
		infos.put("fromclick", Constants.MUSIC_SOURCE);
		Track.onKVEvent(this, Constants.MGR_DIY_SELECTRING_BACK,"flag", infos,
				"", "", "", "", "", "");
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		stopPlay();
		HashMap<String, String> infos = new HashMap<String, String>();
		infos.put("chartName",chartName);
		infos.put("fromclick", Constants.MUSIC_SOURCE);
		Track.onKVEvent(this, Constants.MGR_DIY_SELECTRING_BACK,"flag", infos, "", "",
				"", "", "", "");
	}

	@Override
	protected void onDestroy() {
		// Cursors held by the adapters are closed before teardown. The letter hint must be removed
		// through the window manager, since it was added outside the view hierarchy.
		unregistBroadcast();
		if (adapters[0] != null) {
			if (adapters[0].getCursor() != null) {
				adapters[0].getCursor().close();
			}
		}
		if (adapters[1] != null) {
			if (adapters[1].getCursor() != null) {
				adapters[1].getCursor().close();
			}
		}
		if (adapters[2] != null) {
			if (adapters[2].getCursor() != null) {
				adapters[2].getCursor().close();
			}
		}
		super.onDestroy();
		getWindowManager().removeView(dialogLetter);
	}

	/**
	 * Stops playback only when this activity is the one playing, so leaving does not cut off audio
	 * started from another screen.
	 */
	private void stopPlay() {
		if (Constants.mPlayingActivity == this) {
			stopPlayMusic(TAG_SET_ALERT_TONE_ACTIVITY);
		}
	}
	
	
	/**
	 * Collects one path per list row by asking the current adapter for item i, for i from 0 up to
	 * the list view's row count.
	 */
	private List<String> getAllPath(){
		List<String> allList = new ArrayList<String>();
		for(int i = 0 ; i < listViews[currentSelectTab].getCount(); i++){
			allList.add(adapters[currentSelectTab].getItem(i).getFilePath());
			
		}
		return allList;
		
	}

	/**
	 * Handles a row tap: it resolves the model, checks the file still exists, and stores its path.
	 * It then either uploads (type 7) or opens the editor, logs an event and finishes. Rows whose
	 * tag is not an AlertToneHolder are ignored.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, final View view,
			int position, long id) {

		MediaCursorAdapter adapter = adapters[currentSelectTab];
		Object tag = view.getTag();
		if (tag != null && tag instanceof AlertToneHolder) {
			AlertToneHolder holder = (AlertToneHolder) tag;
			AlertToneModel model = null;

			// Types with a none header subtract it, so tapping list position 3 in type 2 reads
			// adapter item 2. Types 4, 5 and 7 have no header. Any other type leaves model null
			// and the tap does nothing.
			switch (mType) {
			case 1:
			case 2:
			case 3:
			case 6:
				model = adapter.getItem(position - 1);
				break;
			case 4:
			case 5:
			case 7:
				model = adapter.getItem(position);
				break;
			}

			if (model != null) {
				// Whole seconds, for example 48900 ms gives 48 and 49000 ms gives 49.
				ringtoneduration = model.getDuration() / 1000;
				ringToneName = model.getFileName();
				boolean fileExists = true;
				File file = new File(model.getFilePath());
				if (file == null || !file.exists()) {
					fileExists = false;
				}

				if (!fileExists) {
					Toast.makeText(mContext, R.string.file_no_exists, Toast.LENGTH_SHORT)
							.show();
					return;
				}
				currentTonefilePath = model.getFilePath();
				if (mType == 7) {
					// 简易编辑：选中的铃音去上传，49秒及以上的先去剪辑
					uploadTone();
				} else {
					Intent intent = new Intent(Intent.ACTION_EDIT,
							Uri.parse(currentTonefilePath));
					intent.setClass(this, RingdroidEditActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("chartName", chartName);
					intent.putExtras(bundle);
					startActivity(intent);
					MiguRingUtils.writeActionLog(this, R.string.mobstat_ringedit, R.string.tab_name_user_tone);
				}
				HashMap<String, String> infos = new HashMap<String, String>();
				// Analytics always gets a chartName entry, empty when none was passed.
				if (chartName != null && !chartName.equals(""))
					infos.put("chartName", chartName);
				else
					infos.put("chartName", "");
				infos.put("fromclick", Constants.MUSIC_SOURCE);
				Track.onKVEvent(this, Constants.MGR_DIY_SELECTRING_YES, "flag",
						infos, "", "", "", "", "", "");
				finish();
			}
		}
	}

	@Override
	public void titleOptionMenuBtnOnClick(View v) {
		// goto scan data
		if (isManage) {
			if (setAlertTonePopupWindow == null) {
				setAlertTonePopupWindow = new SetAlertTonePopupWindow(this, this);
			}
			setAlertTonePopupWindow.showAsDropDown(v);
		} else {
			if (!MediaService.isScanning) {
				doScanMedia();
				MiguRingUtils.writeActionLog(mContext,R.string.mobstat_maintab_scan_media,titleNameId);
			}
		}
	}

	/**
	 * Shows the scan dialog and scans from the external storage root with DIY matching. The
	 * delayed message 0 starts the progress polling in handleMessage, and isScanExtral blocks a
	 * second start until a dialog button clears it.
	 */
	private void doScanMedia() {
		if (!isScanExtral) {
			if (scanDialog == null) {
				scanDialog = new ScanMediaDialog(this);
				scanDialog.setButtonClickListener(this);
			}
			scanDialog.showScanningDialog();
			isScanExtral = true;

			scanTask = new ScanMediaFileAsyncTask(mContext, mHandler);
			scanTask.setScanMatching(ScanMediaFileAsyncTask.TYPE_MATCHING_DIY);
			scanTask.execute(new String[] { Environment
					.getExternalStorageDirectory().getAbsolutePath() });
			mHandler.sendEmptyMessageDelayed(0, 50);
		}
	}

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
	 * Delete confirmation. Button 0 with a pending row deletes that file with code 276, passing on
	 * the dialog's needDeleteFile choice; if that file is the one being heard, playback stops
	 * first.
	 */
	@Override
	public void onButtonClick(MiguDialog miguDialog, View clickView, int position) {
		if (position == 0 && deleteModel != null) {
			File file = new File(deleteModel.getFilePath());
			if (file != null && file.getAbsolutePath() != null) {
				if (file.getAbsolutePath().equals(Constants.mCurListenUrl)) {
					stopPlayMusic(TAG_SET_ALERT_TONE_ACTIVITY);
				}
			}
			if (deleteLocalToneDialog != null) {
				doOperate(276,
						deleteModel.getFilePath(),
						deleteLocalToneDialog.needDeleteFile(), null, false,
						null);
				deleteLocalToneDialog.dismissDialog();
			}
			deleteModel = null;
			return;
		} else {
			deleteModel = null;
		}
		// The single and bulk delete paths never both run. The single path returns early, and the
		// bulk path runs only when no single model was picked.
		if (position == 0 && deleteModel == null) {
			if (deleteLocalToneDialog != null) {
				// Marks the delete as bulk, so handleMessage leaves delete mode once it succeeds.
				isManagerDelete = true;
				doOperate(276, null,
						deleteLocalToneDialog.needDeleteFile(), null, false,
						selectCheckedList);
				deleteLocalToneDialog.dismissDialog();
			}
		}
	}

	@Override
	protected void handleMessage(Message msg) {
		super.handleMessage(msg);
		if (msg != null) {
			switch (msg.what) {
			case 0:
				break;
			case 4:
				int position = msg.arg1;
				// Replays only the row last opened through the dialog or chooser, passing true so
				// a tone already playing is not restarted.
				if (openedPosition != -1 && (position == openedPosition)) {
					doPlayIconClick(null, openedPosition, true);
				}
				break;
			case 88:
				dismissProgressDialog();
				Bundle bundle = msg.getData();
				if (bundle != null) {
					boolean operateSucc = bundle.getBoolean("operate_succ");
					int operateType = bundle.getInt("operate_type");
					boolean endFinish = bundle.getBoolean("end_finish");
					String comment = bundle.getString("toast_comment");
					Toast.makeText(mContext, comment, Toast.LENGTH_SHORT)
							.show();

					// A successful delete clears the opened row, marks the current tab for reload
					// and queries it again, and a bulk delete also leaves delete mode first. A set
					// operation closes the screen only if it was started with endFinish and the
					// ring type is 1, 2, 3 or 6.
					if (operateType == 276) {
						if (operateSucc) {
							if (isManagerDelete) {
								selectCheckedList.clear();
								isShowDeleteOperate = false;
								layoutDeleteOperate.setVisibility(View.GONE);
								isChange = false;
								adapters[currentSelectTab]
										.setIsChangAdapter(isChange);
								adapters[currentSelectTab]
										.notifyDataSetChanged();
								isManagerDelete = false;
							}
							adapters[currentSelectTab].setOpenedPosition(-1);
							tvSegments[currentSelectTab]
									.setTag(TAG_RELOAD_DATA);
							startQueryExternalCursor(false);
						}
					} else if (mType == 1
							|| mType == 2
							|| mType == 3
							|| mType == 6) {

						if (operateSucc && endFinish) {

							finish();
						}
					}
				}
				return;
			case 87:
				int arg = msg.arg1;

				// arg1 is the scanned file count, and arg2 is 1 when the media data changed; only
				// then are all three tabs marked for reload, with just the current one queried
				// now.
				boolean hasChanged = msg.arg2 == 1;
				if (scanDialog != null) {
					String comment = getString(R.string.scan_count_comment, arg);
					scanDialog.updateComment(comment + "!");
					scanDialog.scanFinish();
				}
				if (hasChanged) {
					tvSegments[0].setTag(TAG_RELOAD_DATA);
					tvSegments[1].setTag(TAG_RELOAD_DATA);
					tvSegments[2].setTag(TAG_RELOAD_DATA);
					startQueryExternalCursor(false);
				}
				// scan end
				LMSharedPreferences lmsp = new LMSharedPreferences(mContext);
				lmsp.putLong(SHARED_PREFERENCES_KEY_SCAN,
						System.currentTimeMillis());
				return;
			default:
				return;
			}
			// refresh the scan progress and keep polling
			if (scanDialog != null && scanTask != null
					&& scanTask.getStatus() != AsyncTask.Status.FINISHED) {
				// The count is shown with trailing dots while the task runs; case 87 replaces it
				// with the final count and an exclamation mark.
				int currentScanCount = scanTask.getCurrentScanCount();
				String comment = getString(R.string.scan_count_comment,
						currentScanCount);
				scanDialog.updateComment(comment + "...");
			}
			// Reached on every case 0 or 4 message, so the 50 ms tick keeps posting itself whether
			// or not a scan is active.
			mHandler.sendEmptyMessageDelayed(0, 50);
		}
	}

	/**
	 * Shows the loading state and starts the asynchronous query for the current tab when its tag
	 * says first load or reload, so a loaded tab is not queried again on every switch. While
	 * MediaService scans, the tab shows the scanning text and no query runs, and the tag is kept
	 * so a later call can load it.
	 */
	private void startQueryExternalCursor(boolean isInitData) {
		Integer tag = (Integer) tvSegments[currentSelectTab].getTag();
		if (MediaService.isScanning) {
			findViewById(pbLoadingIds[currentSelectTab]).setVisibility(
					View.VISIBLE);
			layoutEmptys[currentSelectTab].setVisibility(View.VISIBLE);
			tvLoadings[currentSelectTab]
					.setText(R.string.mediaservice_scaning_data);
			tvLoadings[currentSelectTab].setVisibility(View.VISIBLE);
			tvEmptys[currentSelectTab].setVisibility(View.GONE);
			listViews[currentSelectTab].setVisibility(View.GONE);

		} else if (tag == TAG_INIT_DATA || tag == TAG_RELOAD_DATA) {
			findViewById(pbLoadingIds[currentSelectTab]).setVisibility(
					View.VISIBLE);
			layoutEmptys[currentSelectTab].setVisibility(View.VISIBLE);
			tvLoadings[currentSelectTab].setVisibility(View.VISIBLE);
			tvEmptys[currentSelectTab].setVisibility(View.GONE);
			listViews[currentSelectTab].setVisibility(View.GONE);
			if (tag == TAG_INIT_DATA) {
				tvLoadings[currentSelectTab].setText(R.string.loading_data);
			} else {
				tvLoadings[currentSelectTab].setText(R.string.reloading_data);
			}
			// The query token equals the tab index, so onQueryComplete can route the cursor; types
			// 4 and 7 also limit results to the mp3 and wav MIME types through bound arguments.
			if (currentSelectTab == 0) {
				if ((4 == mType) || (7 == mType)) {
					mCusorHandler
							.startQuery(
									0,
									null,
									MiguRingContentProvider.CONTENT_URI_MEDIA,
									new String[] { LONG_TONE },
									SQL_SELECTIONS_LONG_TONE
											+ " AND (MIME_TYPE=? OR MIME_TYPE=?)",
									new String[] { "mp3", "wav" }, null);
				} else {
					mCusorHandler.startQuery(0, null,
							MiguRingContentProvider.CONTENT_URI_MEDIA,
							new String[] { LONG_TONE },
							SQL_SELECTIONS_LONG_TONE, null,
							null);
				}

			} else if (currentSelectTab == 1) {
				if ((4 == mType) || (7 == mType)) {
					mCusorHandler
							.startQuery(
									1,
									null,
									MiguRingContentProvider.CONTENT_URI_MEDIA,
									new String[] { SHORT_TONE },
									SQL_SELECTIONS_SHORT_TONE
											+ " AND (MIME_TYPE=? OR MIME_TYPE=?)",
									new String[] { "mp3", "wav" }, null);
				} else {
					mCusorHandler.startQuery(1, null,
							MiguRingContentProvider.CONTENT_URI_MEDIA,
							new String[] { SHORT_TONE },
							SQL_SELECTIONS_SHORT_TONE,
							null, null);
				}
			} else if (currentSelectTab == 2) {
				if ((4 == mType) || (7 == mType)) {
					mCusorHandler
							.startQuery(
									2,
									null,
									MiguRingContentProvider.CONTENT_URI_MEDIA,
									new String[] { OTHER_TONE },
									SQL_SELECTIONS_OTHER_TONE
											+ " AND (MIME_TYPE=? OR MIME_TYPE=?)",
									new String[] { "mp3", "wav" }, null);
				} else {
					mCusorHandler.startQuery(2, null,
							MiguRingContentProvider.CONTENT_URI_MEDIA,
							new String[] { OTHER_TONE },
							SQL_SELECTIONS_OTHER_TONE,
							null, null);
				}
			}
		}
	}

	/**
	 * Routes per-row buttons by operation code: 262 preview, 279 upload, 258 set-tone dialog, 276
	 * or 272 delete confirmation, 265 contact chooser with request code 257. Any other code goes
	 * straight to doOperate with that row's file.
	 */
	@Override
	public void viewOnClick(View contentView, View clickView, int listPosition,
			int operateViewType) {
		AlertToneModel model = adapters[currentSelectTab]
				.getItem(listPosition);
		String filePath = null;

		if (262 == operateViewType) {

			doPlayIconClick(contentView, listPosition, false);

		} else if (279 == operateViewType) {
			uploadTone();
		} else if (258 == operateViewType) {
			doAlertToneClick(contentView, listPosition);
		} else if (276 == operateViewType
				|| 272 == operateViewType) {
			// Kept until the confirm dialog answers in onButtonClick.
			deleteModel = model;
			if (deleteLocalToneDialog == null) {
				deleteLocalToneDialog = new DeleteLocalToneDialog(this);
				deleteLocalToneDialog.setButtonOnClickListener(this);
			}
			deleteLocalToneDialog.showDialog(model.getMusicName());
			MiguRingUtils.writeActionLog(this, R.string.mobstat_deletealerttone, titleNameId);

		} else if (265 == operateViewType) {
			// Remembered because onActivityResult must find this row's file when the chooser
			// returns.
			openedPosition = listPosition;
			openedTab = currentSelectTab;
			Bundle bundle = new Bundle();
			bundle.putBoolean("needCheckBox", true);
			bundle.putBoolean("isSetAlertTone", true);
			ActivityManager.gotoActivity(this, ActivityManager.ACTIVITY_FRIEND_CONTACT_MAIN, bundle, 257, null);
			MiguRingUtils.writeActionLog(this, R.string.mobstat_select_contact, titleNameId);
		} else {
			if (1 == operateViewType) {
				MiguRingUtils.writeActionLog(this, R.string.mobstat_set_ringtone, titleNameId);

			} else if (2 == operateViewType) {
				MiguRingUtils.writeActionLog(this, R.string.mobstat_set_ringtone, titleNameId);
			} else if (4 == operateViewType) {
				MiguRingUtils.writeActionLog(this, R.string.mobstat_set_ringtone, titleNameId);
			}
			filePath = model.getFilePath();
			doOperate(operateViewType, filePath, false, null, false, null);
		}

	}

	private boolean isManagerDelete;
	private int intentUploadSoureActivity;

	/**
	 * An empty path with a non-empty list starts the bulk delete task, with no progress dialog,
	 * after cancelling any unfinished one. Otherwise a progress dialog is shown, any unfinished
	 * single task is cancelled, and a new task runs with mHandler so handleMessage can receive its
	 * outcome.
	 */
	private void doOperate(int type, String filePath, boolean deleteFile,
			String contactIds, boolean endFinish, List<String> selectedList) {
		if (MiguRingUtils.isEmpty(filePath) && selectedList != null
				&& !selectedList.isEmpty()) {
			if (deleteAllTonesAsyncTask != null
					&& deleteAllTonesAsyncTask.getStatus() != AsyncTask.Status.FINISHED) {
				deleteAllTonesAsyncTask.cancel(true);
				deleteAllTonesAsyncTask = null;
			}

			deleteAllTonesAsyncTask = new DeleteAllTonesAsyncTask(mContext,
					mHandler, type, deleteFile, contactIds, endFinish);
			deleteAllTonesAsyncTask.execute(selectedList);
		} else {
			if (!MiguRingUtils.isEmpty(filePath)) {
				boolean fileExists = true;
				// Code 276 skips the existence check; every other code needs the file to exist.
				if (276 != type) {
					File file = new File(filePath);
					if (file == null || !file.exists()) {
						fileExists = false;
					}
				}
				if (!fileExists) {
					Toast.makeText(mContext, R.string.file_no_exists, Toast.LENGTH_SHORT)
							.show();
					return;
				}
			}
			String content;
			// The progress text is the deleting text for code 276 and the setting text for every
			// other code.
			if (276 == type) {
				content = getString(R.string.tip_deleting_tone);
			} else {
				content = getString(R.string.tip_setting_alert_tone);
			}
			showProgressDialog(mContext, null, content, true);
			if (operateAsyncTask != null
					&& operateAsyncTask.getStatus() != AsyncTask.Status.FINISHED) {
				operateAsyncTask.cancel(true);
				operateAsyncTask = null;
			}
			operateAsyncTask = new MediaOperateAsyncTask(mContext, mHandler,
					type, deleteFile, contactIds, endFinish);
			operateAsyncTask.execute(filePath);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 257 is the contact chooser. The chosen contacts become an id string, and the
		// tone at the remembered tab and row is applied with code 265 without closing the screen;
		// no remembered row or an empty id string does nothing.
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK
				&& requestCode == 257) {
			ArrayList<ContactModel> chooseList = data
					.getParcelableArrayListExtra("resultChooseList");
			if (chooseList != null && !chooseList.isEmpty()) {
				if (openedPosition >= 0) {
					String ids = ToneSettingTools
							.translateContactIds(chooseList);
					if (!MiguRingUtils.isEmpty(ids)) {
						doOperate(265,
								adapters[openedTab].getItem(openedPosition)
										.getFilePath(), false, ids, false, null);
					}
				}
			}
		}
	}

	/**
	 * Previews a row's file. The playing URL is read before any stop, so with
	 * isVisibleOperateLayout false, tapping the tone already playing only stops it, and tapping
	 * another stops the old one and starts the new one. With true, playback stops only when
	 * switching files. A missing file or unmounted storage shows a toast instead.
	 */
	private void doPlayIconClick(final View contentView,
			final int listPosition, boolean isVisibleOperateLayout) {
		AlertToneModel model = adapters[currentSelectTab]
				.getItem(listPosition);
		File file = new File(model.getFilePath());
		if (file != null && file.exists()) {
			String listenUrl = file.getAbsolutePath();
			String currentListenUrl = Constants.mCurListenUrl;
			if (isVisibleOperateLayout == false) {

				stopPlayMusic(TAG_SET_ALERT_TONE_ACTIVITY);
			}
			if (MiguRingUtils.isEmpty(currentListenUrl)
					|| !currentListenUrl.equals(listenUrl)) {
				if (MiguRingUtils.isEmpty(listenUrl)) {
					Toast.makeText(this, R.string.tip_music_can_not_play, Toast.LENGTH_SHORT)
							.show();
					return;
				} else if (!Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					Toast.makeText(this, R.string.tip_sdcard_cannot_use, Toast.LENGTH_SHORT)
							.show();
					return;
				}

				if (isVisibleOperateLayout) {

					stopPlayMusic(TAG_SET_ALERT_TONE_ACTIVITY);

				}
				// Stored globally before playMusic; onButtonClick compares against it to stop a
				// tone that is being deleted.
				Constants.mCurListenUrl = listenUrl;

				ColorRingModel listenModel = new ColorRingModel();
				listenModel.setToneName(model.getToneName());
				listenModel.setSingerName(model.getSingerName());
				listenModel.setListenUrl(listenUrl);
				MiguRingUtils.setNavPlayData(listenModel);
				playMusic(listenUrl, null, TAG_SET_ALERT_TONE_ACTIVITY,
						listPosition);
				MiguRingUtils.writeActionLog(this, R.string.mobstat_play, R.string.mobstat_download_manager);
			}
			adapters[currentSelectTab].notifyDataSetChanged();
		} else {
			Toast.makeText(this, R.string.file_no_exists, Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Hides the current tab's side bar when its adapter has no rows.
	 */
	private void updateSideBarStatus() {
		if (adapters[currentSelectTab].getCount() > 0) {
			sideBarLetters[currentSelectTab].setVisibility(View.VISIBLE);
		} else {
			sideBarLetters[currentSelectTab].setVisibility(View.GONE);
		}
	}

	@Override
	public void onQueryComplete(int token, Object cookie, Cursor cursor) {
		if (cursor != null) {
			adapters[token].changeCursor(cursor);
		}
		findViewById(pbLoadingIds[token]).setVisibility(View.GONE);
		tvLoadings[token].setVisibility(View.GONE);
		updateSideBarStatus();
		if (adapters[token].getCount() == 0) {
			layoutEmptys[token].setVisibility(View.VISIBLE);
			tvEmptys[token].setVisibility(View.VISIBLE);
		} else {
			layoutEmptys[token].setVisibility(View.GONE);
			tvEmptys[token].setVisibility(View.GONE);
			listViews[token].setVisibility(View.VISIBLE);
		}
		tvSegments[token].setTag(TAG_OTHER);
	}

	@Override
	public void onInsertComplete(int token, Object cookie, Uri uri) {
	}

	@Override
	public void onUpdateComplete(int token, Object cookie, int result) {
	}

	@Override
	public void onDeleteComplete(int token, Object cookie, int result) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		View firstView = (view).getChildAt(0);
		if (firstView != null && firstView.getTag() != null) {
			AlertToneHolder holder = (AlertToneHolder) firstView.getTag();
			if (holder != null) {
				String pinyin = holder.getPySort();
				if (!MiguRingUtils.isEmpty(pinyin)) {
					char letter = pinyin.charAt(0);
					sideBarLetters[currentSelectTab]
							.setCurrentSelectChar(letter);
				}
			}
		}
	}

	@Override
	public void buttonCancelOnClick() {
		if (isScanExtral)
			isScanExtral = false;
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
		if (isScanExtral)
			isScanExtral = false;
		if (scanDialog != null) {
			scanDialog.dismissDialog();
			scanDialog = null;
		}
	}

	// 注册广播更新铃音库
	private void registBroadcast() {
		// Listens for the app's media table change action for as long as the receiver stays
		// registered.
		IntentFilter intentFilter = new IntentFilter(
				"android.intent.action.MEDIA_TABLE_CHANGE");
		registerReceiver(mediaDbChangeBroadcastReceiver, intentFilter);
	}

	private void unregistBroadcast() {
		if (mediaDbChangeBroadcastReceiver != null) {
			unregisterReceiver(mediaDbChangeBroadcastReceiver);
		}
	}

	private BroadcastReceiver mediaDbChangeBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("android.intent.action.MEDIA_TABLE_CHANGE".equals(intent
					.getAction())) {
				boolean isScan = intent.getBooleanExtra("isScan", false);
				int type = 0;
				if (isScan) {
					type = TAG_INIT_DATA;
				} else {
					type = TAG_RELOAD_DATA;
				}
				tvSegments[0].setTag(type);
				tvSegments[1].setTag(type);
				tvSegments[2].setTag(type);
				startQueryExternalCursor(false);
			}
		}
	};

	/**
	 * Passes the path, title, duration in seconds and chart name to the upload screen with request
	 * code 3, the value of REQUEST_CODE_GOTO_UPDATE.
	 */
	private void gotoUploadActivity(String filePath, String mTitle,
			double duration) {
		Bundle bundle = new Bundle();
		bundle.putString(SelectAlertToneActivity.INTENT_KEY_FILE_PATH,
				filePath);
		bundle.putString(INTENT_KEY_FILE_TITLE, mTitle);
		bundle.putDouble("intent_key_tone_duration", duration);
		bundle.putString("chartName", chartName);
		ActivityManager.gotoActivity(this, ActivityManager.ACTIVITY_UPLOAD_DIY_RINGTONE,
				bundle, 3, null);
	}

	/**
	 * Sends the current pick onward: tones longer than 48 whole seconds open in the editor first,
	 * and shorter ones go straight to upload; both branches finish this screen. Example: a 49 s
	 * tone is edited, a 48 s tone is uploaded. Nothing happens without a picked path.
	 */
	private void uploadTone() {
		if (!MiguRingUtils.isEmpty(currentTonefilePath)) {
			if (ringtoneduration > 48) {
				Intent intent = new Intent(Intent.ACTION_EDIT,
						Uri.parse(currentTonefilePath));
				intent.setClass(this, RingdroidEditActivity.class);
				Bundle bundle = new Bundle();
				if (mType == 4) {
					bundle.putInt(INTENT_KEY_RING_TYPE, 4);
				}
				if (mType == 5) {
					bundle.putInt(INTENT_KEY_RING_TYPE, 5);
				}
				if (mType == 7) {
					bundle.putInt(INTENT_KEY_RING_TYPE, 7);
					bundle.putInt(
							SelectAlertToneActivity.INTENT_UPLOAD_SOURCE_ACTIVITY,
							1);
				}

				if (intentUploadSoureActivity == 1) {
					bundle.putInt(
							SelectAlertToneActivity.INTENT_UPLOAD_SOURCE_ACTIVITY,
							intentUploadSoureActivity);
				}

				// The Bundle goes in as one extra under the ring type key, so the ring type and
				// upload source travel inside it rather than as top-level extras.
				intent.putExtra(INTENT_KEY_RING_TYPE, bundle);
				startActivity(intent);
				MiguRingUtils.writeActionLog(this, R.string.mobstat_ringedit, R.string.tab_name_user_tone);
				finish();
			} else {
				gotoUploadActivity(currentTonefilePath, ringToneName,
						ringtoneduration);
				finish();
			}
		}

	}

	private void doAlertToneClick(final View contentView,
			final int listPosition) {
		AlertToneModel model = adapters[currentSelectTab]
				.getItem(listPosition);
		if (model != null) {
			if (setAlertToneDialog == null) {
				setAlertToneDialog = new ListViewAlertToneDialog(mContext);
				setAlertToneDialog.setListViewDialogOnClickListener(this);
			}
			openedPosition = listPosition;
			openedTab = currentSelectTab;
			setAlertToneDialog.showDialog(model);
		}

	}

	/**
	 * The dialog callbacks this screen has no use for are left empty.
	 */
	@Override
	public void vipOnClick() {

	}

	@Override
	public void orderCrbtClick(ColorRingModel colorRingModel,
			boolean isAddPlaylist, boolean isAutoDownloadAlertTone, String mPirce) {

	}

	@Override
	public void diyOnClick() {
	}

	@Override
	public void cancelOrderCrbtClick() {
	}

	@Override
	public void crbtMonthlyOnClick() {
	}

	@Override
	public void downloadAlertClick(ColorRingModel colorRingModel,
			boolean isSetRingTone, boolean isSetSmsTone,
			boolean isSetAlarmTone, ArrayList<ContactModel> chooseContactList,
			boolean isGenera) {
		String filePath = colorRingModel.getAlertToneDownloadUrl();
		int operateType = getOperateType(isSetRingTone, isSetSmsTone,
				isSetAlarmTone);
		doOperate(operateType, filePath, false, null, false, null);
		setAlertToneDialog.dismissDialog();

	}

	@Override
	public void cancelDownloadAlertClick() {
		if (setAlertToneDialog != null) {
			setAlertToneDialog.dismissDialog();
		}
	}

	@Override
	public void contactOnClick(ArrayList<ContactModel> chooseContactList) {

		if (setAlertToneDialog != null) {
			Bundle bundle = new Bundle();
			bundle.putBoolean("needCheckBox", true);
			bundle.putBoolean("isSetAlertTone", true);
			ActivityManager.gotoActivity(this, ActivityManager.ACTIVITY_FRIEND_CONTACT_MAIN, bundle, 257, null);
			MiguRingUtils.writeActionLog(this, R.string.mobstat_select_contact, titleNameId);
			setAlertToneDialog.dismissDialog();
		}

	}

	/**
	 * Combines choices as bits: ring 1, SMS 2, alarm 4. Ring plus alarm gives 5, all three give 7,
	 * none gives 0.
	 */
	public int getOperateType(boolean isSetRingTone, boolean isSetSmsTone,
			boolean isSetAlarmTone) {
		int operateType = (isSetSmsTone ? 2 : 0)
				| (isSetRingTone ? 1 : 0)
				| (isSetAlarmTone ? 4 : 0);
		return operateType;
	}
}
