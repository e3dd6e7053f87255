/*
 * Shows the user's ring tab: profile header, download and self-edited counts, the current
 * ringback, call, SMS and alarm tones, and entry tiles for paid services, and lets the user
 * preview tones and change the avatar. onCreate binds and styles the views, registers a broadcast
 * receiver and starts a scan of the local edit folder. onResume and the receiver re-run the update
 * methods, which read the shared UserProfile singleton and static Constants flags. Background work
 * (local scan, avatar upload, avatar download) reports back through mHandler into handleMessage.
 * Camera, album and crop requests are started on the parent activity, and onChildActivityResult
 * chains pick, crop, save and upload in that order.
 */
package com.ixbenia.miguring.activity.myring;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belratix.mandroid.Track;
import com.ixbenia.miguring.Constants;
import com.ixbenia.miguring.R;
import com.ixbenia.miguring.Theme;
import com.ixbenia.miguring.activity.BasicActivity;
import com.ixbenia.miguring.activity.MyRingMainActivity;
import com.ixbenia.miguring.activity.TopicMusicListActivity;
import com.ixbenia.miguring.asyncTask.DeleteFileRunnable;
import com.ixbenia.miguring.asyncTask.LoadDrawableAsyncTask;
import com.ixbenia.miguring.asyncTask.QueryUserInfoAsyncTask;
import com.ixbenia.miguring.asyncTask.ScanLocalDiyMediaFileAsyncTask;
import com.ixbenia.miguring.asyncTask.UploadPictureAsyncTask;
import com.ixbenia.miguring.bitmap.util.ImageCache;
import com.ixbenia.miguring.bitmap.util.ImageTool;
import com.ixbenia.miguring.broadcastReceiver.TokenLoginReceiver;
import com.ixbenia.miguring.db.DownloadMainDBAdapter;
import com.ixbenia.miguring.db.LMSharedPreferences;
import com.ixbenia.miguring.model.AlertToneModel;
import com.ixbenia.miguring.model.UserModel;
import com.ixbenia.miguring.model.UserProfile;
import com.ixbenia.miguring.token.TokenService;
import com.ixbenia.miguring.util.ActivityManager;
import com.ixbenia.miguring.util.MiguRingUtils;
import com.ixbenia.miguring.util.Utils;
import com.ixbenia.miguring.widget.MiguDialog;
import com.ixbenia.miguring.widget.UploadPicPopupWindow;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * Registers itself as the click listener of every interactive view, of the avatar popup and of
 * both dialogs, so onClick and onButtonClick tell sources apart by comparing them against the
 * stored fields.
 */
public class UserRingMainActivity extends BasicActivity implements
		MiguDialog.ButtonOnClickListener, TokenLoginReceiver.TokenLoginListener {
	/**
	 * Per-instance tag string; playback calls identify this screen with
	 * TAG_USER_RING_MAIN_ACTIVITY instead, and onPlayStop compares against that key.
	 */
	private String TAG = "UserRingMainActivity";
	/** 铃声类型:1-来电铃声 2-短信铃声 3-闹钟铃声 */
	public static final int TYPE_RING_TONE = 1, TYPE_SMS_TONE = 2,
			TYPE_ALARM_TONE = 3, TYPE_EDIT_TONE = 4, TYPE_TONE_MANAGER = 5,
			TYPE_CONTACT_RING_TONE = 6, TYPE_TONE_UPLOAD = 7;
	/** 请求码:选择图片 */
	public static final int REQUEST_CODE_CROP = 8, REQUEST_CODE_CROP_PICTURE = 9;
	/** 广播:刷新我的铃声 */
	public static final String BROADCAST_REFRESH_MY_ALERT_TONE = "broadcast_refresh_my_alert_tone";
	/** 默认来电铃声模型 */
	private AlertToneModel phoneToneModel;
	/** 默认短信铃声模型 */
	private AlertToneModel smsToneModel;
	/** 默认闹钟铃声模型 */
	private AlertToneModel alarmToneModel;
	// 开通彩铃对话框
	private MiguDialog openVipConfirmDialog, noRingDialog;
	// 对话框确认按钮文字
	private String nameConfirm;
	// 异步获取用户信息
	private QueryUserInfoAsyncTask queryUserInfoAsyncTask;

	/**
	 * Key passed to stopPlayMusic when this screen interrupts a preview; onPlayStop ignores stop
	 * events carrying this key because playButtonClick has already reset the icons itself.
	 */
	public static final String TAG_USER_RING_MAIN_ACTIVITY = "com.ixbenia.miguring.activity.UserRingMainActivity";

	/**
	 * Holds getParent(), not this activity: navigation, action logs, toasts and the token-login
	 * progress dialog all go through the hosting parent.
	 */
	private Context mContext;
	/** Token登录接收器 */
	private TokenLoginReceiver tokenLoginReceiver;

	// 以下为界面控件
	// 第一层
	private View userringmainlayout = null;// 涵盖整个activity，主layout
	// 标题layout
	private View layoutActivityTitle = null;
	// 用户信息
	private View userinforelativelayout = null;// 包含用户信息
	private View userlogininfolayout;// 登录时的用户信息layout
	private View userunlogininfolayout;// 未登录时的用户信息layout
	private ImageView userheadimg = null;// 圆形的用户头像
	private TextView username = null;// 用户名 昵称value
	private TextView usernameunlogin = null;// 未登录时显示的文字
	private ImageView usernameunloginarrow = null;// icon_right_arrow
	private TextView userphone = null;// 用户电话号码
	private TextView useraddress = null;// 用户归属地
	private ImageView usertypevipimg = null;// 用户vip图标
	private TextView usertypevip = null;// 用户vip说明
	private ImageView usertypediymonthimg = null;// 用户diy包月图标
	private TextView usertypediymonth = null;// 用户diy包月说明
	private ImageView usertypecrbtmonthimg = null;// 用户彩铃包月图标
	private TextView usertypecrbtmonth = null;// 用户彩铃包月说明
	// 用户数据
	private View userinfobottomlayout = null;// 包含用户信息下部分
	private View userinfobottomleftlayout = null;// 左半部
	private View userinfobottomrightlayout = null;// 右半部
	private TextView userdownnumvalue = null;// 已下载数量
	private View userdownnumvaluered = null;// 下载红圈
	private TextView userdownnum = null;// 个下载
	private View userliney1 = null;// 第一条线
	private TextView userdiynumvalue = null;// 自编辑数量
	private View userdiynumvaluered = null;// 自编辑红圈
	private TextView userdiynum = null;// 自编辑说明

	private View userblanklayout;
	// 用户我的铃声
	private View userring_titlelayout = null;// 包含用户铃声第一子层
	private View userring_titleimg = null;// 铃声icon
	private TextView userring_titletext = null;// 铃声说明
	// 我的彩铃
	private View userring_mycrbtlayout = null;// 包含用户铃声第二子层
	private ImageView userring_mycrbticon = null;// 彩铃icon
	private TextView userring_mycrbttext = null;// 彩铃标题说明
	private View userring_mycrbttextred = null;// 彩铃是否未读红圈
	private ImageView userting_mycrbtplayicon = null;// 彩铃播放按钮icon
	private TextView userring_mycrbtmusic = null;// 彩铃名
	private TextView userring_mycrbtset = null;

	// 来电铃声
	private View userring_comeringlayout = null;// 包含用户铃声第三子层
	private View userting_comeringplayiconlayout = null;// 来电播放按钮layout
	private ImageView userring_comeringicon = null;// 来电icon
	private TextView userring_comeringtext = null;// 来电标题说明
	private ImageView userting_comeringplayicon = null;// 来电播放按钮icon
	private TextView userring_comeringmusic = null;// 来电铃声
	private TextView userring_comeringset = null;
	// 短信铃声
	private View userring_smslayout = null;// 包含用户铃声第四子层
	private View userting_smsplayiconlayout = null;// 短信播放按钮layout
	private ImageView userring_smsicon = null;// 短信icon
	private TextView userring_smstext = null;// 短信标题说明
	private ImageView userting_smsplayicon = null;// 短信播放按钮icon
	private TextView userring_smsmusic = null;// 短信铃声
	private TextView userring_smsset = null;
	// 闹钟铃声
	private View userring_clocklayout = null;// 包含用户铃声第五子层
	private View userting_clockplayiconlayout = null;// 闹钟播放按钮layout
	private ImageView userring_clockicon = null;// 闹钟icon
	private TextView userring_clocktext = null;// 闹钟标题说明
	private ImageView userting_clockplayicon = null;// 闹钟播放按钮icon
	private TextView userring_clockmusic = null;// 闹钟铃声
	private TextView userring_clockset = null;

	// 开通彩铃
	private View userring_openbusinesslayout = null;// 包含用户开通业务第一子层
	private View userring_openbusinesstitleimg = null;// 开通业务icon
	private TextView userring_openbusinesstitletext = null;// 开通业务标题说明
	private View useropenbusinesstotallayout = null;
	private View useropenbusinessviplayout = null;// VIP开通包含的layout
	private View useropenbusinessdiylayout = null;// DIY包月开通包含的layout
	private View useropenbusinesscrbtlayout = null;// 彩铃包月开通包含的layout
	private ImageView useropenbusinessvipicon = null;// VIP开通icon
	private ImageView useropenbusinessdiymonthicon = null;// DIY包月开通icon
	private ImageView useropenbusinesscrbtmonthicon = null;// 彩铃开通icon
	private TextView useropenbusinessviptext = null;// VIP开通说明
	private TextView useropenbusinessdiymonthtext = null;// DIY包月开通说明
	private TextView useropenbusinesscrbtmonthtext = null;// 彩铃开通说明

	// 分割线
	private View userlinex1;
	private View userlinex2;
	private View userlinex3;
	private View userlinex4;
	private View userring_mycrbt_linex;
	private View userring_comering_linex;
	private View userring_clock_linex;

	// 当前在播放的铃声类型，如果不是播放状态则为-1
	private int currentPlayingType = -1;
	/**
	 * Which child page the user last opened from here: 1 ringback list, 2 self-edit page, 3
	 * downloads, -1 none. onResume resets it, and UserRingActivityReceiver clears a red-dot flag
	 * only when the broadcast matches this mode, so a broadcast about a page the user did not open
	 * leaves its dot set.
	 */
	private int currentMode = -1;
	/** 登录流程标志 */
	private boolean loginOngoing = false;
	/**
	 * Registered in onCreate and unregistered only in onDestroy, so the screen keeps refreshing
	 * from broadcasts while it is paused behind other pages.
	 */
	private UserRingActivityReceiver userRingReceiver;
	/**
	 * Kept as a field because handleMessage reads the scan results back from this same task
	 * instance when message 87 arrives.
	 */
	private ScanLocalDiyMediaFileAsyncTask scanTask;
	// 上传图片 异步任务
	private UploadPictureAsyncTask uploadPictureAsyncTask;
	// 设置用户头像的图片文件路径
	private String headIconPath = null;
	// 上传操作时间
	private long uploadTime = 0;
	// 下载用户头像 异步任务
	private LoadDrawableAsyncTask downloadImgTask;
	// 更改用户头像
	private UploadPicPopupWindow menuWindow;

	/**
	 * Receives 50 units of bottom padding in initViewLayout, the last step of that method.
	 */
	private View scrollview_firstlayout = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Only the header, ringback row and upload dot are filled here; the tone rows, download
		// count, download dot and avatar are first filled by onResume, which the lifecycle runs
		// after onCreate.
		super.onCreate(savedInstanceState);
		mContext = getParent();
		// 设置用户信息
		userringmainlayout = getLayoutInflater().inflate(
				R.layout.activity_new_user_ring_main, null);
		// The inflated root is kept so viewBindById can look up every child from it.
		setContentView(userringmainlayout);

		// Title style 2 with the tab name and no back button; the right-hand title button gets the
		// settings icon below and opens settings through titleOptionMenuBtnOnClick.
		setActivityTitleType(2);
		setTitleName(R.string.tab_name_user_tone);
		setShowBackButton(false);
		// 绑定view
		viewBindById(userringmainlayout);
		// 设置onclick
		setViewOnListener();
		// 初始化layout
		initViewLayout();
		// 设置用户信息
		updateUserInfo();
		// 更新正在使用的铃声，具体播放地址稍后更新
		updateCrbtToneInfo();
		// 更新小红圈
		updateUploadRed();
		setNeedPlayerBroadcastReceiver(true);
		// 更新标题栏小图标
		getBtnTitleOptionMenu().setBackgroundResource(
				R.drawable.icon_tittle_settting_selector);
		// 注册广播
		registBroadcastReceiver();
		// If a token login was already running when the screen was created, listen for its end now
		// so onTokenLoginFinish refreshes the profile; the null check in registTokenLoginReceiver
		// stops a second registration when doBeingTokenLogin runs later.
		if (TokenService.isBeingTokenLogin) {
			registTokenLoginReceiver();
		}
		// 扫描本地铃声
		startScanLocalMedia();
	}

	// 扫描本地铃声
	private void startScanLocalMedia() {
		// Scans the miguring/edit folder on external storage, creating it first when missing; the
		// task posts message 87 to mHandler, where handleMessage copies its results into
		// Constants.mLocalDIYDataList.
		String mScanFilePath = Environment.getExternalStorageDirectory()
				.getPath() + "/miguring/edit";
		File f = new File(mScanFilePath);
		if (!f.exists()) {
			f.mkdirs();
		}
		scanTask = new ScanLocalDiyMediaFileAsyncTask(this, mHandler);
		scanTask.execute(mScanFilePath);
	}

	// 注册广播
	private void registBroadcastReceiver() {
		// One receiver handles five actions; onReceive branches on the action and refreshes only
		// the areas that action concerns.
		userRingReceiver = new UserRingActivityReceiver();
		IntentFilter broadcastFileter = new IntentFilter();
		broadcastFileter.addAction("android.intent.action.USER_RING_CRBT");
		broadcastFileter
				.addAction("android.intent.action.USER_RING_DOWNLOAD");
		broadcastFileter.addAction("android.intent.action.USER_RING_UPLOAD");
		// 扫描本地文件广播
		broadcastFileter.addAction("android.intent.action.MEDIA_TABLE_CHANGE");
		// 刷新铃声广播
		broadcastFileter.addAction(BROADCAST_REFRESH_MY_ALERT_TONE);
		registerReceiver(userRingReceiver, broadcastFileter);
	}

	/** 绑定view */
	private void viewBindById(View v) {
		// Every lookup runs against the root passed in from onCreate; initViewLayout and
		// setViewOnListener dereference these fields directly, so this method has to run before
		// both.
		layoutActivityTitle = v.findViewById(R.id.layoutActivityTitle);
		userinforelativelayout = v.findViewById(R.id.userinforelativelayout);
		userheadimg = (ImageView) v.findViewById(R.id.userheadimg);
		username = (TextView) v.findViewById(R.id.username);
		userphone = (TextView) v.findViewById(R.id.userphone);
		useraddress = (TextView) v.findViewById(R.id.useraddress);
		usertypevipimg = (ImageView) v.findViewById(R.id.usertypevipimg);
		usertypevip = (TextView) v.findViewById(R.id.usertypevip);
		usertypediymonthimg = (ImageView) v
				.findViewById(R.id.usertypediymonthimg);
		usertypediymonth = (TextView) v.findViewById(R.id.usertypediymonth);
		usertypecrbtmonthimg = (ImageView) v
				.findViewById(R.id.usertypecrbtmonthimg);
		usertypecrbtmonth = (TextView) v.findViewById(R.id.usertypecrbtmonth);
		userinfobottomlayout = v.findViewById(R.id.userinfobottomlayout);
		userinfobottomleftlayout = v
				.findViewById(R.id.userinfobottomleftlayout);
		userinfobottomrightlayout = v
				.findViewById(R.id.userinfobottomrightlayout);
		userdownnumvalue = (TextView) v.findViewById(R.id.userdownnumvalue);
		userdownnumvaluered = v.findViewById(R.id.userdownnumvaluered);
		userdownnum = (TextView) v.findViewById(R.id.userdownnum);
		userliney1 = v.findViewById(R.id.userliney1);
		userdiynumvalue = (TextView) v.findViewById(R.id.userdiynumvalue);
		userdiynumvaluered = v.findViewById(R.id.userdiynumvaluered);
		userdiynum = (TextView) v.findViewById(R.id.userdiynum);
		userring_titlelayout = v.findViewById(R.id.userring_titlelayout);
		userring_titleimg = v.findViewById(R.id.userring_titleimg);
		userring_titletext = (TextView) v.findViewById(R.id.userring_titletext);

		userring_mycrbtlayout = v.findViewById(R.id.userring_mycrbtlayout);
		userring_mycrbticon = (ImageView) v
				.findViewById(R.id.userring_mycrbticon);
		userring_mycrbttext = (TextView) v
				.findViewById(R.id.userring_mycrbttext);
		userring_mycrbttextred = v.findViewById(R.id.userring_mycrbttextred);
		userting_mycrbtplayicon = (ImageView) v
				.findViewById(R.id.userting_mycrbtplayicon);
		userring_mycrbtmusic = (TextView) v
				.findViewById(R.id.userring_mycrbtmusic);
		userring_mycrbtset = (TextView) v.findViewById(R.id.userring_mycrbtset);

		userring_comeringlayout = v
				.findViewById(R.id.userring_comeringlayout);
		userting_comeringplayiconlayout = v
				.findViewById(R.id.userting_comeringplayiconlayout);
		userring_comeringicon = (ImageView) v
				.findViewById(R.id.userring_comeringicon);
		userring_comeringtext = (TextView) v
				.findViewById(R.id.userring_comeringtext);
		userting_comeringplayicon = (ImageView) v
				.findViewById(R.id.userting_comeringplayicon);
		userring_comeringmusic = (TextView) v
				.findViewById(R.id.userring_comeringmusic);
		userring_comeringset = (TextView) v
				.findViewById(R.id.userring_comeringset);

		userring_clocklayout = v.findViewById(R.id.userring_clocklayout);
		userting_clockplayiconlayout = v
				.findViewById(R.id.userting_clockplayiconlayout);
		userring_clockicon = (ImageView) v.findViewById(R.id.userring_clockicon);
		userring_clocktext = (TextView) v.findViewById(R.id.userring_clocktext);
		userting_clockplayicon = (ImageView) v
				.findViewById(R.id.userting_clockplayicon);
		userring_clockmusic = (TextView) v.findViewById(R.id.userring_clockmusic);
		userring_clockset = (TextView) v.findViewById(R.id.userring_clockset);

		userring_smslayout = v.findViewById(R.id.userring_smslayout);
		userting_smsplayiconlayout = v
				.findViewById(R.id.userting_smsplayiconlayout);
		userring_smsicon = (ImageView) v.findViewById(R.id.userring_smsicon);
		userring_smstext = (TextView) v.findViewById(R.id.userring_smstext);
		userting_smsplayicon = (ImageView) v
				.findViewById(R.id.userting_smsplayicon);
		userring_smsmusic = (TextView) v.findViewById(R.id.userring_smsmusic);
		userring_smsset = (TextView) v.findViewById(R.id.userring_smsset);

		userring_openbusinesslayout = v
				.findViewById(R.id.userring_openbusinesslayout);
		userring_openbusinesstitleimg = v
				.findViewById(R.id.userring_openbusinesstitleimg);
		userring_openbusinesstitletext = (TextView) v
				.findViewById(R.id.userring_openbusinesstitletext);
		useropenbusinesstotallayout = v
				.findViewById(R.id.useropenbusinesstotallayout);
		useropenbusinessviplayout = v
				.findViewById(R.id.useropenbusinessviplayout);
		useropenbusinessdiylayout = v
				.findViewById(R.id.useropenbusinessdiylayout);
		useropenbusinesscrbtlayout = v
				.findViewById(R.id.useropenbusinesscrbtlayout);
		userblanklayout = v.findViewById(R.id.userblanklayout);
		useropenbusinessvipicon = (ImageView) v
				.findViewById(R.id.useropenbusinessvipicon);
		useropenbusinessdiymonthicon = (ImageView) v
				.findViewById(R.id.useropenbusinessdiymonthicon);
		useropenbusinesscrbtmonthicon = (ImageView) v
				.findViewById(R.id.useropenbusinesscrbtmonthicon);
		useropenbusinessviptext = (TextView) v
				.findViewById(R.id.useropenbusinessviptext);
		useropenbusinessdiymonthtext = (TextView) v
				.findViewById(R.id.useropenbusinessdiymonthtext);
		useropenbusinesscrbtmonthtext = (TextView) v
				.findViewById(R.id.useropenbusinesscrbtmonthtext);
		// 登录情况与未登录情况
		userlogininfolayout = v.findViewById(R.id.userlogininfolayout);
		userunlogininfolayout = v.findViewById(R.id.userunlogininfolayout);
		usernameunlogin = (TextView) v.findViewById(R.id.usernameunlogin);
		usernameunloginarrow = (ImageView) v
				.findViewById(R.id.usernameunloginarrow);
		// 分割线层
		userlinex1 = v.findViewById(R.id.userlinex1);
		userlinex2 = v.findViewById(R.id.userlinex2);
		userlinex3 = v.findViewById(R.id.userlinex3);
		userlinex4 = v.findViewById(R.id.userlinex4);
		userring_mycrbt_linex = v.findViewById(R.id.userring_mycrbt_linex);
		userring_comering_linex = v.findViewById(R.id.userring_comering_linex);
		userring_clock_linex = v.findViewById(R.id.userring_clock_linex);
		scrollview_firstlayout = v.findViewById(R.id.scrollview_firstlayout);
	}

	/** 初始化layout */
	private void initViewLayout() {
		// Sizes and margins are given through Theme.pix; a width of -1 equals
		// LayoutParams.MATCH_PARENT. Each divider is one unit high, and the three dividers between
		// tone rows are indented 80 units from the left.
		Theme.setViewSize(userlinex1, -1,
				Theme.pix(1));
		Theme.setViewSize(userlinex2, -1,
				Theme.pix(1));
		Theme.setViewSize(userlinex3, -1,
				Theme.pix(1));
		Theme.setViewSize(userlinex4, -1,
				Theme.pix(1));
		Theme.setViewSize(userring_mycrbt_linex,
				-1, Theme.pix(1));
		Theme.setViewSize(userring_comering_linex,
				-1, Theme.pix(1));
		Theme.setViewSize(userring_clock_linex, -1,
				Theme.pix(1));

		Theme.setViewMargin(userring_mycrbt_linex, Theme.pix(80), 0, 0, 0);
		Theme.setViewMargin(userring_comering_linex, Theme.pix(80), 0, 0, 0);
		Theme.setViewMargin(userring_clock_linex, Theme.pix(80), 0, 0, 0);

		Theme.setViewSize(userinforelativelayout,
				-1, Theme.pix(200));
		// Left and bottom padding only; the header has no top or right padding.
		userinforelativelayout.setPadding(Theme.padding, 0, 0, Theme.padding);
		Theme.setViewSize(userheadimg, Theme.pix(126), Theme.pix(126));
		Theme.setViewMargin(username, Theme.pix(30), Theme.pix(36), 0, 0);
		Theme.setTextSize(username, Theme.size32);
		username.setTextColor(Theme.colorMainText);
		Theme.setViewMargin(userphone, Theme.pix(0), Theme.pix(15), 0, 0);
		Theme.setTextSize(userphone, Theme.size24);
		userphone.setTextColor(Theme.colorMainText);
		Theme.setTextSize(useraddress, Theme.size24);
		useraddress.setTextColor(Theme.colorMainText);
		Theme.setViewMargin(useraddress, Theme.pix(15), 0, 0, 0);

		Theme.setViewMargin(usernameunlogin, Theme.pix(30), 0, 0, 0);
		Theme.setTextSize(usernameunlogin, Theme.size32);
		usernameunlogin.setTextColor(Theme.colorMainText);

		userlogininfolayout.setBackgroundColor(Theme.colorWhite);
		userunlogininfolayout.setBackgroundColor(Theme.colorWhite);

		Theme.setViewSize(usertypevipimg, Theme.pix(38), Theme.pix(38));
		Theme.setViewMargin(usertypevipimg, 0, Theme.pix(15), 0, 0);
		Theme.setViewMargin(usertypevip, Theme.pix(6), Theme.pix(5), 0, 0);
		usertypevip.setTextColor(Theme.colorMainText);
		Theme.setTextSize(usertypevip, Theme.size22);
		Theme.setViewSize(usertypediymonthimg, Theme.pix(38), Theme.pix(38));
		Theme.setViewMargin(usertypediymonthimg, Theme.pix(30), Theme.pix(15),
				0, 0);
		usertypediymonth.setTextColor(Theme.colorMainText);
		Theme.setTextSize(usertypediymonth, Theme.size22);
		Theme.setViewMargin(usertypediymonth, Theme.pix(6), Theme.pix(5), 0, 0);

		Theme.setViewSize(usertypecrbtmonthimg, Theme.pix(38), Theme.pix(38));
		Theme.setViewMargin(usertypecrbtmonthimg, Theme.pix(30),
				Theme.pix(15), 0, 0);
		usertypecrbtmonth.setTextColor(Theme.colorMainText);
		Theme.setTextSize(usertypecrbtmonth, Theme.size22);
		Theme.setViewMargin(usertypecrbtmonth, Theme.pix(6), Theme.pix(5), 0,
				0);

		Theme.setViewSize(userinfobottomlayout, -1,
				Theme.pix(100));
		Theme.setViewMargin(userdownnumvalue, 0, Theme.pix(10), 0, 0);
		Theme.setTextSize(userdownnumvalue, Theme.size40);
		userdownnumvalue.setTextColor(Theme.colorRed);
		Theme.setTextSize(userdownnum, Theme.size24);
		// The negative top margin pulls the caption 5 units up toward the count above it; the
		// self-edit caption uses the same offset.
		Theme.setViewMargin(userdownnum, 0, -Theme.pix(5), 0, 0);
		userdownnum.setTextColor(Theme.colorMainText);
		// The red dots are 12 by 12 views drawn with 6, half the side, for each corner argument,
		// with fill and stroke both red.
		Theme.setViewSize(userdownnumvaluered, Theme.pix(12), Theme.pix(12));
		Theme.drawBgMain(userdownnumvaluered, Theme.colorRed, Theme.pix(6),
				Theme.pix(6), Theme.pix(6), Theme.pix(6), Theme.colorRed,
				Theme.pix(1));
		Theme.setViewMargin(userdownnumvaluered, 0, Theme.pix(16),
				Theme.pix(3), 0);

		Theme.setViewSize(userliney1, Theme.pix(1), Theme.pix(64));
		Theme.setViewMargin(userdiynumvalue, 0, Theme.pix(10), 0, 0);
		Theme.setTextSize(userdiynumvalue, Theme.size40);
		userdiynumvalue.setTextColor(Theme.colorRed);

		Theme.setViewMargin(userdiynum, 0, -Theme.pix(5), 0, 0);
		userdiynum.setTextColor(Theme.colorMainText);
		Theme.setTextSize(userdiynum, Theme.size24);
		Theme.setViewSize(userdiynumvaluered, Theme.pix(12), Theme.pix(12));
		Theme.drawBgMain(userdiynumvaluered, Theme.colorRed, Theme.pix(6),
				Theme.pix(6), Theme.pix(6), Theme.pix(6), Theme.colorRed,
				Theme.pix(1));
		Theme.setViewMargin(userdiynumvaluered, 0, Theme.pix(16),
				Theme.pix(3), 0);

		Theme.setViewSize(usernameunloginarrow, Theme.pix(22), Theme.pix(22));
		Theme.setViewRightMargin(usernameunloginarrow, Theme.pix(15));

		Theme.setViewSize(userring_titlelayout, -1,
				Theme.pix(80));
		Theme.setViewSize(userring_titleimg, Theme.pix(6), Theme.pix(35));
		Theme.setViewMargin(userring_titleimg, Theme.pix(15), 0, 0, 0);
		Theme.setViewMargin(userring_titletext, Theme.pix(30), 0, 0, 0);
		Theme.setTextSize(userring_titletext, Theme.size32);
		userring_titletext.setTextColor(Theme.colorRed);
		Theme.setViewMargin(userring_titlelayout, 0, Theme.pix(25), 0, 0);

		// 我的彩铃
		Theme.setViewSize(userring_mycrbtlayout,
				-1, Theme.pix(140));
		userring_mycrbtlayout.setBackgroundColor(Theme.colorWhite);
		Theme.setViewSize(userring_mycrbticon, Theme.pix(50), Theme.pix(50));
		Theme.setViewMargin(userring_mycrbticon, Theme.pix(20), 0, 0, 0);
		Theme.setTextSize(userring_mycrbttext, Theme.size32);
		userring_mycrbttext.setTextColor(Theme.colorMainText);
		Theme.setViewMargin(userring_mycrbttext, Theme.pix(36), 0, 0, 0);
		Theme.setViewSize(userring_mycrbttextred, Theme.pix(12), Theme.pix(12));
		Theme.drawBgMain(userring_mycrbttextred, Theme.colorRed, Theme.pix(6),
				Theme.pix(6), Theme.pix(6), Theme.pix(6), Theme.colorRed,
				Theme.pix(1));
		Theme.setViewMargin(userring_mycrbttextred, 0, -Theme.pix(6),
				Theme.pix(3), 0);
		Theme.setViewSize(userting_mycrbtplayicon, Theme.pix(40), Theme.pix(40));
		// The ringback row's play icon is placed like the others but left invisible and gets no
		// click listener; this row shows a count rather than a playable file.
		Theme.setViewMargin(userting_mycrbtplayicon, Theme.pix(236), 0, 0, 0);
		userting_mycrbtplayicon.setVisibility(View.INVISIBLE);
		Theme.setViewMargin(userring_mycrbtmusic, Theme.pix(20), 0, 0, 0);
		userring_mycrbtmusic.setTextColor(Theme.colorContentText);
		Theme.setTextSize(userring_mycrbtmusic, Theme.size26);
		// Tone names are cut to one line of at most 6 ems and end with an ellipsis;
		// TruncateAt.valueOf("END") yields TruncateAt.END.
		userring_mycrbtmusic.setSingleLine();
		userring_mycrbtmusic.setMaxEms(6);
		userring_mycrbtmusic.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
		Theme.setTextSize(userring_mycrbtset, Theme.size28);
		userring_mycrbtset.setTextColor(Theme.colorMainText);
		userring_mycrbtset.setGravity(Gravity.CENTER);
		// Each Set button is 110 by 50 units with a white fill, corner value 2 and a 2-unit stroke
		// in the button stroke color, 15 units from the right edge.
		Theme.drawBgMain(userring_mycrbtset, Theme.colorWhite, Theme.pix(2),
				Theme.pix(2), Theme.pix(2), Theme.pix(2),
				Theme.colorButtonBgStroke, Theme.pix(2));
		Theme.setViewMargin(userring_mycrbtset, 0, 0, Theme.pix(15), 0);
		Theme.setViewSize(userring_mycrbtset, Theme.pix(110), Theme.pix(50));
		// 来电铃声
		Theme.setViewSize(userring_comeringlayout,
				-1, Theme.pix(140));
		userring_comeringlayout.setBackgroundColor(Theme.colorWhite);
		// Each tone row wraps its play icon in a 50-unit-wide layout spanning the row height; both
		// the layout and the icon get click listeners, so a tap near the icon also toggles
		// playback.
		Theme.setViewSize(userting_comeringplayiconlayout, Theme.pix(50),
				-1);
		userting_comeringplayiconlayout.setBackgroundColor(Theme.colorWhite);
		Theme.setViewSize(userring_comeringicon, Theme.pix(50), Theme.pix(50));
		Theme.setViewMargin(userring_comeringicon, Theme.pix(20), 0, 0, 0);
		Theme.setTextSize(userring_comeringtext, Theme.size32);
		userring_comeringtext.setTextColor(Theme.colorMainText);
		Theme.setViewMargin(userring_comeringtext, Theme.pix(36), 0, 0, 0);
		Theme.setViewSize(userting_comeringplayicon, Theme.pix(40),
				Theme.pix(40));
		Theme.setViewMargin(userting_comeringplayiconlayout, Theme.pix(236), 0,
				0, 0);
		Theme.setViewMargin(userring_comeringmusic, Theme.pix(20), 0, 0, 0);
		userring_comeringmusic.setTextColor(Theme.colorContentText);
		Theme.setTextSize(userring_comeringmusic, Theme.size26);
		userring_comeringmusic.setSingleLine();
		userring_comeringmusic.setMaxEms(6);
		userring_comeringmusic.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
		Theme.setTextSize(userring_comeringset, Theme.size28);
		userring_comeringset.setTextColor(Theme.colorMainText);
		userring_comeringset.setGravity(Gravity.CENTER);
		Theme.drawBgMain(userring_comeringset, Theme.colorWhite, Theme.pix(2),
				Theme.pix(2), Theme.pix(2), Theme.pix(2),
				Theme.colorButtonBgStroke, Theme.pix(2));
		Theme.setViewMargin(userring_comeringset, 0, 0, Theme.pix(15), 0);
		Theme.setViewSize(userring_comeringset, Theme.pix(110), Theme.pix(50));

		// 闹钟铃声
		Theme.setViewSize(userring_clocklayout, -1,
				Theme.pix(140));
		userring_clocklayout.setBackgroundColor(Theme.colorWhite);
		Theme.setViewSize(userting_clockplayiconlayout, Theme.pix(50),
				-1);
		userting_clockplayiconlayout.setBackgroundColor(Theme.colorWhite);
		Theme.setViewSize(userring_clockicon, Theme.pix(50), Theme.pix(50));
		Theme.setViewMargin(userring_clockicon, Theme.pix(20), 0, 0, 0);
		Theme.setTextSize(userring_clocktext, Theme.size32);
		userring_clocktext.setTextColor(Theme.colorMainText);
		Theme.setViewMargin(userring_clocktext, Theme.pix(36), 0, 0, 0);
		Theme.setViewSize(userting_clockplayicon, Theme.pix(40), Theme.pix(40));
		Theme.setViewMargin(userting_clockplayiconlayout, Theme.pix(236), 0, 0,
				0);
		Theme.setViewMargin(userring_clockmusic, Theme.pix(20), 0, 0, 0);
		userring_clockmusic.setTextColor(Theme.colorContentText);
		Theme.setTextSize(userring_clockmusic, Theme.size26);
		userring_clockmusic.setSingleLine();
		userring_clockmusic.setMaxEms(6);
		userring_clockmusic.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
		Theme.setTextSize(userring_clockset, Theme.size28);
		userring_clockset.setTextColor(Theme.colorMainText);
		userring_clockset.setGravity(Gravity.CENTER);
		Theme.drawBgMain(userring_clockset, Theme.colorWhite, Theme.pix(2),
				Theme.pix(2), Theme.pix(2), Theme.pix(2),
				Theme.colorButtonBgStroke, Theme.pix(2));
		Theme.setViewMargin(userring_clockset, 0, 0, Theme.pix(15), 0);
		Theme.setViewSize(userring_clockset, Theme.pix(110), Theme.pix(50));
		// 短信铃声
		Theme.setViewSize(userring_smslayout, -1,
				Theme.pix(140));
		userring_smslayout.setBackgroundColor(Theme.colorWhite);
		Theme.setViewSize(userting_smsplayiconlayout, Theme.pix(50),
				-1);
		userting_smsplayiconlayout.setBackgroundColor(Theme.colorWhite);
		Theme.setViewSize(userring_smsicon, Theme.pix(50), Theme.pix(50));
		Theme.setViewMargin(userring_smsicon, Theme.pix(20), 0, 0, 0);
		Theme.setTextSize(userring_smstext, Theme.size32);
		userring_smstext.setTextColor(Theme.colorMainText);
		Theme.setViewMargin(userring_smstext, Theme.pix(36), 0, 0, 0);
		Theme.setViewSize(userting_smsplayicon, Theme.pix(40), Theme.pix(40));
		Theme.setViewMargin(userting_smsplayiconlayout, Theme.pix(236), 0, 0, 0);
		Theme.setViewMargin(userring_smsmusic, Theme.pix(20), 0, 0, 0);
		userring_smsmusic.setTextColor(Theme.colorContentText);
		Theme.setTextSize(userring_smsmusic, Theme.size26);
		userring_smsmusic.setSingleLine();
		userring_smsmusic.setMaxEms(6);
		userring_smsmusic.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
		Theme.setTextSize(userring_smsset, Theme.size28);
		userring_smsset.setTextColor(Theme.colorMainText);
		userring_smsset.setGravity(Gravity.CENTER);
		Theme.drawBgMain(userring_smsset, Theme.colorWhite, Theme.pix(2),
				Theme.pix(2), Theme.pix(2), Theme.pix(2),
				Theme.colorButtonBgStroke, Theme.pix(2));
		Theme.setViewMargin(userring_smsset, 0, 0, Theme.pix(15), 0);
		Theme.setViewSize(userring_smsset, Theme.pix(110), Theme.pix(50));

		Theme.setViewSize(userring_openbusinesslayout,
				-1, Theme.pix(80));
		Theme.setViewSize(userring_openbusinesstitleimg, Theme.pix(6),
				Theme.pix(35));
		Theme.setViewMargin(userring_openbusinesstitleimg, Theme.pix(15), 0, 0,
				0);
		Theme.setViewMargin(userring_openbusinesstitletext, Theme.pix(30), 0,
				0, 0);
		Theme.setTextSize(userring_openbusinesstitletext, Theme.size32);
		userring_openbusinesstitletext.setTextColor(Theme.colorRed);
		Theme.setViewMargin(userring_openbusinesslayout, 0, Theme.pix(25), 0, 0);
		// The services block is 200 units high, the same height as each of the three service tiles
		// inside it.
		Theme.setViewSize(useropenbusinesstotallayout,
				-1, Theme.pix(200));

		useropenbusinessviplayout.setBackgroundColor(Theme.colorWhite);
		useropenbusinessdiylayout.setBackgroundColor(Theme.colorWhite);
		useropenbusinesscrbtlayout.setBackgroundColor(Theme.colorWhite);

		Theme.setViewSize(useropenbusinessviplayout,
				-1, Theme.pix(200));
		Theme.setViewSize(useropenbusinessdiylayout,
				-1, Theme.pix(200));
		Theme.setViewSize(useropenbusinesscrbtlayout,
				-1, Theme.pix(200));
		Theme.setViewSize(useropenbusinessvipicon, Theme.pix(82), Theme.pix(82));
		Theme.setViewSize(useropenbusinessdiymonthicon, Theme.pix(82),
				Theme.pix(82));
		Theme.setViewSize(useropenbusinesscrbtmonthicon, Theme.pix(82),
				Theme.pix(82));
		Theme.setViewMargin(useropenbusinessvipicon, 0, Theme.pix(30), 0, 0);
		Theme.setViewMargin(useropenbusinessdiymonthicon, 0, Theme.pix(30), 0,
				0);
		Theme.setViewMargin(useropenbusinesscrbtmonthicon, 0, Theme.pix(30), 0,
				0);
		Theme.setTextSize(useropenbusinessviptext, Theme.size30);
		useropenbusinessviptext.setTextColor(Theme.colorMainText);
		Theme.setViewMargin(useropenbusinessviptext, 0, Theme.pix(5), 0, 0);
		Theme.setTextSize(useropenbusinessdiymonthtext, Theme.size30);
		useropenbusinessdiymonthtext.setTextColor(Theme.colorMainText);
		Theme.setViewMargin(useropenbusinessdiymonthtext, 0, Theme.pix(5), 0,
				0);
		Theme.setTextSize(useropenbusinesscrbtmonthtext, Theme.size30);
		useropenbusinesscrbtmonthtext.setTextColor(Theme.colorMainText);
		Theme.setViewMargin(useropenbusinesscrbtmonthtext, 0, Theme.pix(5), 0,
				0);
		scrollview_firstlayout.setPadding(0, 0, 0, Theme.pix(50));
	}

	/**
	 * 设置view监听器 添加OnClickListener
	 */
	private void setViewOnListener() {
		// Every listener is this activity; onClick tells sources apart by identity, and the avatar
		// popup's camera and album buttons reach its final branch by view id.
		userlogininfolayout.setOnClickListener(this);
		userunlogininfolayout.setOnClickListener(this);
		userheadimg.setOnClickListener(this);
		userting_comeringplayicon.setOnClickListener(this);
		userting_smsplayicon.setOnClickListener(this);
		userting_clockplayicon.setOnClickListener(this);
		userting_comeringplayiconlayout.setOnClickListener(this);
		userting_smsplayiconlayout.setOnClickListener(this);
		userting_clockplayiconlayout.setOnClickListener(this);
		userinfobottomrightlayout.setOnClickListener(this);
		userinfobottomleftlayout.setOnClickListener(this);
		userring_mycrbtset.setOnClickListener(this);
		userring_comeringset.setOnClickListener(this);
		userring_smsset.setOnClickListener(this);
		userring_clockset.setOnClickListener(this);
		// 三种业务
		useropenbusinessviplayout.setOnClickListener(this);
		useropenbusinessdiylayout.setOnClickListener(this);
		useropenbusinesscrbtlayout.setOnClickListener(this);
		userring_mycrbtlayout.setOnClickListener(this);
	}

	/**
	 * 刷新界面
	 */
	@Override
	protected void onResume() {
		// Re-reads every value on each return, with avatar download allowed, so changes made on
		// other pages show up here.
		super.onResume();
		// Reset on every return, so the receiver's red-dot clearing applies only to a page opened
		// after this resume.
		currentMode = -1;
		updateUserInfo();
		updateDownloadAndDiy();
		updateCrbtToneInfo();
		updatePhoneToneInfo();
		updateSmsToneInfo();
		updateAlarmToneInfo();
		updateUserHeadLogo(true);
		updateDownloadRed();
		updateDownloadCount();
		updateUploadRed();
		updateCrbtRed();
	}

	/**
	 * 页面控件事件处理方法
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Either header variant opens account info only when logged in; otherwise userIsLogin
		// starts the login flow. The statistics event and action log are written in both cases.
		if (v == userlogininfolayout || v == userunlogininfolayout) {
			if (userIsLogin(false)) {
				ActivityManager.gotoActivity(mContext, ActivityManager.ACTIVITY_USER_ACCOUNT_INFO, null, 0, null);
			}
			// 统计自定义事件
			Track.onEvent(this, Constants.MGR_MAIN_MY_USERINFO, "", "", "", "",
					"", "", "");
			// 日志：[非业务交互] 查看个人信息
			MiguRingUtils.writeActionLog(mContext,
					R.string.mobstat_user_account_info,
					R.string.tab_name_user_tone);
		} else if (v == userheadimg) {
			if (userIsLogin(false)) {
				// The avatar popup is created once and reused; its buttons report back to this
				// onClick and are handled in the final else branch.
				if (menuWindow == null) {
					menuWindow = new UploadPicPopupWindow(this, this);
				}
				menuWindow.showAtLocation(getWindow().getDecorView(),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
			// 统计自定义事件
			Track.onEvent(this, Constants.MGR_MAIN_MY_HEADPICTURE, "", "", "",
					"", "", "", "");
			// 日志：[非业务交互] 我的铃声—更改头像
			MiguRingUtils.writeActionLog(this, R.string.mobstat_change_head_picture, R.string.mobstat_user_account_info);
		} else if (v == userring_mycrbtlayout) {
			// Called only for its side effect: when logged out it starts a token or manual login;
			// when logged in nothing happens.
			userIsLogin(false);
		} else if (v == userting_comeringplayiconlayout
				|| v == userting_comeringplayicon) {
			// The play icon and its surrounding layout map to the same type, so playButtonClick
			// toggles the call-tone preview either way.
			playButtonClick(TYPE_RING_TONE);
			// 日志：[播放试听] 来电铃声
			MiguRingUtils.writeActionLog(mContext,
					R.string.mobstat_phone_listen,
					R.string.tab_name_user_tone);
		} else if (v == userting_smsplayiconlayout
				|| v == userting_smsplayicon) {
			playButtonClick(TYPE_SMS_TONE);
			// 日志：[播放试听] 短信铃声
			MiguRingUtils.writeActionLog(mContext, R.string.mobstat_sms_listen,
					R.string.tab_name_user_tone);
		} else if (v == userting_clockplayiconlayout
				|| v == userting_clockplayicon) {
			playButtonClick(TYPE_ALARM_TONE);
			// 日志：[播放试听] 闹钟铃声
			MiguRingUtils.writeActionLog(mContext,
					R.string.mobstat_alarm_listen,
					R.string.tab_name_user_tone);
		} else if (v == userinfobottomrightlayout) {
			// The self-edit page needs login and a bound phone; opening it clears the upload dot
			// flag and sets currentMode to 2 so a later upload broadcast keeps the flag cleared.
			if (userIsLogin(false)) {
				if (UserProfile.getInstance().isNeedBindPhone()) {
					showPhoneBindDialog(this);
				} else {
					Constants.showUploadRedPoint = false;
					currentMode = 2;
					Bundle mBundle = new Bundle();
					mBundle.putString(TopicMusicListActivity.CHARTNAME, "");
					Intent intentMusic = new Intent(this,
							DiyProduceActivityGroup.class);
					startActivity(intentMusic);
					// 统计自定义事件
					Track.onEvent(this, Constants.MGR_MAIN_MY_DIYWORKS, "", "",
							"", "", "", "", "");
					// 日志：[业务交互] 自编辑
					MiguRingUtils.writeActionLog(mContext,
							R.string.mobstat_user_upload,
							R.string.tab_name_user_tone);
				}
			}
		} else if (v == userinfobottomleftlayout) {
			// Downloads need no login; the flag is cleared here, but the dot view itself is only
			// hidden by updateDownloadRed on the next resume or download broadcast.
			Constants.showDownloadRedPoint = false;
			currentMode = 3;
			ActivityManager
					.gotoActivity(
							mContext,
							66,
							null,
							0,
							null);
			// 统计自定义事件
			Track.onEvent(this, Constants.MGR_MAIN_MY_DOWN, "", "", "", "", "",
					"", "");
			// 日志：[非业务交互] 我的铃声—下载
			MiguRingUtils.writeActionLog(mContext,
					R.string.mobstat_user_download,
					R.string.tab_name_user_tone);
		} else if (v == userring_mycrbtset) {
			// Decision order for the ringback list: bound phone first, then isCMCC, then login
			// with the ringback check. A VIP passes userIsLogin(true) even without ringback
			// opened, so that case is caught below with the no-function dialog instead of the
			// open-service dialog.
			if (UserProfile.getInstance().isNeedBindPhone()) {
				showPhoneBindDialog(this);
			} else {
				nameConfirm = getString(R.string.confirm);
				if (!UserProfile.getInstance().isCMCC()) {
					createnoRingDialog(R.string.supermem_nocmcc_crbysetting,
							new String[] { nameConfirm });
				} else {
					if (userIsLogin(true)) {
						// isNeedRefresh is set from the flag's old value, before the flag is
						// cleared.
						if(Constants.showUserCbtRedPoint){
							MyRingMainActivity.isNeedRefresh = true;
						}
						Constants.showUserCbtRedPoint = false;
						currentMode = 1;
						UserModel userModel = UserProfile.getInstance()
								.getUserModel();
						// Navigation to target 33 also needs a model with a non-empty valid id;
						// with a null model or empty id the tap does nothing further.
						if (userModel != null
								&& !MiguRingUtils.isEmpty(userModel
										.getValidId())) {
							String musicVipType = userModel.getMusicVipType();
							if ("VIP".equals(musicVipType)
									&& !userModel.isOpenCrbt()) {
								createnoRingDialog(R.string.supermem_nocrbtfunction,
										new String[] { nameConfirm });
							} else {
								ActivityManager.gotoActivity(mContext,
										33,
										null, 0, null);
							}
						}
					}
					// 统计自定义事件
					Track.onEvent(this, Constants.MGR_MAIN_MY_SETCRBT, "", "",
							"", "", "", "", "");
					// 日志：[业务交互] 我的彩铃
					MiguRingUtils.writeActionLog(mContext,
							R.string.mobstat_mycrbtlist,
							R.string.tab_name_user_tone);
				}
			}
		} else if (v == userring_comeringset) {
			// The three Set buttons share gotoToneSetActivity, which passes the model loaded by
			// the matching update ToneInfo call.
			gotoToneSetActivity(TYPE_RING_TONE);
			// 统计自定义事件
			Track.onEvent(this, Constants.MGR_MAIN_MY_SETCOMERING, "", "", "",
					"", "", "", "");
			// 日志：[业务交互] 来电铃声
			MiguRingUtils.writeActionLog(mContext,
					R.string.mobstat_user_phone_tone,
					R.string.tab_name_user_tone);
		} else if (v == userring_smsset) {
			gotoToneSetActivity(TYPE_SMS_TONE);
			// 统计自定义事件
			Track.onEvent(this, Constants.MGR_MAIN_MY_SETNOTICERING, "", "", "",
					"", "", "", "");
			// 日志：[业务交互] 短信铃声
			MiguRingUtils.writeActionLog(mContext,
					R.string.mobstat_user_sms_tone,
					R.string.tab_name_user_tone);
		} else if (v == userring_clockset) {
			gotoToneSetActivity(TYPE_ALARM_TONE);
			// 统计自定义事件
			Track.onEvent(this, Constants.MGR_MAIN_MY_SETALARMRING, "", "", "",
					"", "", "", "");
			// 日志：[业务交互] 闹铃铃声
			MiguRingUtils.writeActionLog(mContext,
					R.string.mobstat_user_alarm_tone,
					R.string.tab_name_user_tone);

		} else if (v == useropenbusinessviplayout) {
			// Service tiles navigate without any login check.
			ActivityManager.gotoActivity(this,
					53, null, 0,
					null);
			// 日志：[非业务交互] activity：浏览VIP介绍
			MiguRingUtils.writeActionLog(this, R.string.mobstat_viewVip,
					R.string.tab_name_more_info);
			// 统计自定义事件
			Track.onEvent(this, Constants.MGR_MAIN_MY_CLUBUSER, "", "", "", "",
					"", "", "");
		} else if (v == useropenbusinessdiylayout) {
			Bundle bundle = new Bundle();
			bundle.putString("firstMenuName", secondMenuName);
			ActivityManager.gotoActivity(this,
					114,
					bundle, 0,
					null);
			// 日志：[非业务交互] activity：浏览包月
			MiguRingUtils.writeActionLog(this, R.string.mobstat_diyMonth,
					R.string.tab_name_more_info);
			// 统计自定义事件
			Track.onEvent(this, Constants.MGR_MAIN_MY_DIYMONTH, "", "", "", "",
					"", "", "");
		} else if (v == useropenbusinesscrbtlayout) {
			// The ringback-monthly tile opens target 55 with introduce type 3 and the VIP flag
			// false.
			Bundle data = new Bundle();
			data.putInt("BUNDLE_KEY_introduce_type", 3);
			data.putBoolean("BUNDLE_KEY_introduce_for_vip",
					false);
			ActivityManager.gotoActivity(this,
					55, data, 0,
					null);
			MiguRingUtils.writeActionLog(this, R.string.mobstat_crbtMonth,
					R.string.tab_name_more_info);
			// 统计自定义事件
			Track.onEvent(this, Constants.MGR_MAIN_MY_CRBTMONTH, "", "", "", "",
					"", "", "");

		} else { // 上传头像对应操作 打开相机和相册
			// Any other view reaching onClick is matched by id; only the popup's two buttons have
			// cases and everything else is ignored.
			switch (v.getId()) {
			case R.id.btn_take_photo: // 拍照
				takePhoto();
				// 统计自定义事件
				Track.onEvent(this, Constants.MGR_MAIN_MY_HEADPIC_TAKEPHOTO, "", "",
						"", "", "", "", "");
				// 日志：[非业务交互] 拍照
				MiguRingUtils.writeActionLog(this, R.string.mobstat_take_photo,
						R.string.mobstat_user_account_info);
				break;
			case R.id.btn_pick_photo: // 相册选择图片
				choosePicture();
				// 统计自定义事件
				Track.onEvent(this, Constants.MGR_MAIN_MY_HEADPIC_FROMPICLIB, "", "",
						"", "", "", "", "");
				// 日志：[非业务交互] 从图片库选择
				MiguRingUtils.writeActionLog(this, R.string.mobstat_picture_db,
						R.string.mobstat_user_account_info);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 打开相机
	 */
	private void takePhoto() {
		// Camera capture writes to DCIM/<current millis>.jpg on external storage via EXTRA_OUTPUT.
		// The name is stored in the private "temp" preferences, which onChildActivityResult reads
		// back when the camera returns no data Uri.
		Intent openCameraIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		SharedPreferences sp = getSharedPreferences("temp",
				Context.MODE_PRIVATE);
		// The previous name is read and passed to ImageTool.deletePhotoAtPathAndName with the
		// external storage root before a new name replaces it in the preferences.
		String oldTempName = new File(sp.getString("tempName", "")).getName();
		// 删除已经用过的照片
		ImageTool
				.deletePhotoAtPathAndName(
						Environment.getExternalStorageDirectory()
								.getAbsolutePath(), oldTempName);
		// 用当前时间给取得的图片命名
		String tempName = new StringBuilder(
				String.valueOf(System.currentTimeMillis())).append(".jpg")
				.toString();
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("tempName", tempName);
		// commit() writes synchronously, so the new name is stored before the camera starts and
		// can still be read if this activity is recreated while the camera is in front.
		editor.commit();
		Uri imageUri = Uri.fromFile(new File(Environment
				.getExternalStorageDirectory() + "/DCIM", tempName));
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		// Started on the parent with REQUEST_CODE_CROP; camera and album share this code and are
		// told apart later by whether the result carries a data Uri.
		getParent().startActivityForResult(openCameraIntent,
				REQUEST_CODE_CROP);
		menuWindow.dismiss();
	}

	/**
	 * 选择照片
	 */
	private void choosePicture() {
		Intent openAlbumIntent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		openAlbumIntent.setDataAndType(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		getParent().startActivityForResult(openAlbumIntent,
				REQUEST_CODE_CROP);
		menuWindow.dismiss();
	}

	/**
	 * 播放音乐按钮点击处理
	 */
	private void playButtonClick(int type) {
		// Toggle logic, traced for the SMS row: if SMS is already playing (currentPlayingType 2
		// and mCurListenUrl equal to its path), playback is stopped below and the type becomes -1,
		// so the tap acts as stop; otherwise the SMS file starts and its icon turns into stop. Any
		// running preview, from this row or another, is stopped before the decision.
		String trackCode = "";
		/** 当前播放歌曲地址 */
		String currentListenUrl = Constants.mCurListenUrl;
		// Stops whatever the shared player is playing, with this screen's key, and stopPlayButton
		// then resets the icon of the row in the old currentPlayingType.
		if (!MiguRingUtils.isEmpty(currentListenUrl)) {
			stopPlayMusic(TAG_USER_RING_MAIN_ACTIVITY);
		}
		stopPlayButton();
		AlertToneModel playModel = null;
		ImageView playHolder = null;
		switch (type) {
		case TYPE_RING_TONE:
			playModel = phoneToneModel;
			playHolder = userting_comeringplayicon;
			trackCode = Constants.MGR_MAIN_MY_PLAYCOMERING;
			break;
		case TYPE_SMS_TONE:
			playModel = smsToneModel;
			playHolder = userting_smsplayicon;
			trackCode = Constants.MGR_MAIN_MY_PLAYNOTICERING;
			break;
		case TYPE_ALARM_TONE:
			playModel = alarmToneModel;
			playHolder = userting_clockplayicon;
			trackCode = Constants.MGR_MAIN_MY_PLAYALARMRING;
			break;
		}

		// The statistics event is sent for every tap with a known type, whether the tap starts or
		// stops playback.
		if (!MiguRingUtils.isEmpty(trackCode)) {
			Track.onEvent(this, trackCode, "", "", "", "", "", "", "");
		}

		if (playModel == null) {
			currentPlayingType = -1;
		} else if (currentPlayingType != type
				|| MiguRingUtils.isEmpty(currentListenUrl)
				|| !currentListenUrl.equals(playModel.getFilePath())) {

			/*** 文件播放地址 **/
			String filePath = playModel.getFilePath();
			// Two failure cases each show a toast and leave currentPlayingType unchanged: an empty
			// file path, and a path on external storage while the storage state is not "mounted".
			if (MiguRingUtils.isEmpty(filePath)) {
				Toast.makeText(mContext, R.string.tip_music_can_not_play,
						Toast.LENGTH_SHORT).show();
			} else if (filePath.contains(String.valueOf(Environment
					.getExternalStorageDirectory()))
					&& !"mounted".equals(Environment.getExternalStorageState())) {
				Toast.makeText(mContext, R.string.tip_sdcard_cannot_use,
						Toast.LENGTH_SHORT).show();
			} else {
				playMusic(filePath, null, tag, currentPlayingType);
				MiguRingUtils.setNavPlayData(playModel);
				currentPlayingType = type;
				playHolder.setImageResource(R.drawable.icon_stop);
				// 日志：[播放试听] 我的铃声 播放
				MiguRingUtils.writeActionLog(mContext, R.string.mobstat_play,
						R.string.tab_name_user_tone);
			}
		} else {
			currentPlayingType = -1;
		}
	}

	/**
	 * 判断用户是否已登录，needCrbt为true时同时检查彩铃功能是否开通
	 */
	private boolean userIsLogin(boolean needCrbt) {
		// Returns true only for a logged-in, non-failed user; with needCrbt the ringback rule also
		// applies: VIP passes outright, an isCMCC non-VIP without ringback gets the open-service
		// dialog and false, anyone else passes. A false result always comes with a prompt: a token
		// or manual login, or that dialog.
		boolean isLogin;
		if (UserProfile.getInstance().isLogin()
				&& !UserProfile.getInstance().isUserFailure()) {
			if (needCrbt) {
				if ("VIP".equals(UserProfile.getInstance().getUserModel()
						.getMusicVipType())) {
					isLogin = true;
				} else if (!UserProfile.getInstance().getUserModel()
						.isOpenCrbt()
						&& UserProfile.getInstance().isCMCC()) {
					// 未开通彩铃，提示开通
					showConfirmOpenVipDialog();
					isLogin = false;
				} else {
					isLogin = true;
				}
			} else {
				isLogin = true;
			}
		} else {
			// When a token login is already running, the screen waits for it instead of opening
			// the manual login page.
			if (TokenService.isBeingTokenLogin) {
				doBeingTokenLogin();
			} else {
				MiguRingUtils.startUserLogin(null);
			}
			isLogin = false;
		}
		return isLogin;
	}

	/** 显示确认开通对话框 */
	private void showConfirmOpenVipDialog() {
		// Built once with the parent as owner; button 0 is "open" and button 1 "cancel", which
		// onButtonClick relies on.
		if (openVipConfirmDialog == null) {
			openVipConfirmDialog = new MiguDialog(getParent(), 2);
			openVipConfirmDialog.setTitle(R.string.tip_title);
			openVipConfirmDialog.setButtonTextArray(new String[] {
					getString(R.string.btn_open), getString(R.string.cancel) });
			openVipConfirmDialog.setTextContent(R.string.tip_user_unopen_crbt);
			openVipConfirmDialog.setButtonOnClickListener(this);
		}
		openVipConfirmDialog.showDialog();
	}

	/** Token登录进行中，等待登录结果 */
	private void doBeingTokenLogin() {
		// Shows a progress dialog and sets loginOngoing; if the user cancels that dialog, onCancel
		// uses the flag to stop the token login and fall back to manual login.
		showProgressDialog(mContext, "", getString(R.string.tip_logining),
				true);
		loginOngoing = true;
		registTokenLoginReceiver();
	}

	/** 注册Token登录广播 */
	private void registTokenLoginReceiver() {
		// The null check keeps the receiver from being registered twice when onCreate and
		// doBeingTokenLogin both run; onTokenLoginFinish and onCancel unregister it and null the
		// field so a later login can register again.
		if (tokenLoginReceiver == null) {
			tokenLoginReceiver = new TokenLoginReceiver();
			tokenLoginReceiver.setTokenLoginListener(this);
			IntentFilter tokenLoginBroadcastFileter = new IntentFilter();
			tokenLoginBroadcastFileter
					.addAction("token.login.broadcast.FINISH");
			registerReceiver(tokenLoginReceiver, tokenLoginBroadcastFileter);
		}
	}

	public void initFaceUI() {
	}

	/** 设置自编辑数量 */
	private void updateDownloadAndDiy() {
		// The shown value is uploaded works from the user model plus locally scanned drafts, e.g.
		// getCountOfUpload() 3 and 2 scanned files show 5. Only a logged-in user without VIP, DIY
		// monthly or central gateway and with a total of 0 gets the "none" text and a disabled
		// entry; logged-out users get "none" with the entry enabled, so a tap can still start the
		// login.
		if (UserProfile.getInstance().isLogin()) {
			UserModel userModel = UserProfile.getInstance().getUserModel();
			int totalCount = userModel.getCountOfUpload()
					+ Constants.mLocalDIYDataList.size();
			if (UserProfile.getInstance().isNeedBindPhone()) {
				setCountAndEnable(totalCount, true);
			} else {// 已登录--且不需要绑定手机
				String musicVipType = userModel.getMusicVipType();
				if ("VIP".equals(musicVipType)) {
					// VIP有权限
					setCountAndEnable(totalCount, true);
				} else if (userModel.isOpenDIYMonthly()) {
					// DIY包月有权限
					setCountAndEnable(totalCount, true);
				} else if (userModel.isCenterCrbtGateway()) {
					// 中心彩铃网关用户有权限
					setCountAndEnable(totalCount, true);
				} else {
					// 用户没有权限
					if (totalCount == 0) {
						setCountAndEnable(-1, false);
					} else {
						setCountAndEnable(totalCount, true);
					}
				}
			}
		} else {
			setCountAndEnable(-1, true);
		}
	}

	/**
	 * -1 shows the "none" string; any other value, 0 included, is printed as digits.
	 */
	private void setCountAndEnable(int totalCount, boolean enable) {
		if (totalCount == -1) {
			userdiynumvalue.setText(R.string.myring_none);
		} else {
			userdiynumvalue.setText(String.valueOf(totalCount));
		}
		userinfobottomrightlayout.setEnabled(enable);
	}

	/** 加载用户信息 */
	private void updateUserInfo() {
		// Two separate checks: isLogin() sets the default service tiles, and a missing model or
		// empty valid id chooses between the logged-out and logged-in header.
		UserModel userModel = UserProfile.getInstance().getUserModel();

		// Logged-out defaults: VIP and ringback tiles plus the blank filler, no DIY tile.
		if (!UserProfile.getInstance().isLogin()) { // 未登录的情况
			useropenbusinessviplayout.setVisibility(View.VISIBLE);
			useropenbusinessdiylayout.setVisibility(View.GONE);
			useropenbusinesscrbtlayout.setVisibility(View.VISIBLE);
			userblanklayout.setVisibility(View.VISIBLE);
		}
		if (userModel == null
				|| MiguRingUtils.isEmpty(userModel.getValidId())) { // 手机号为空
			// 未登录
			userlogininfolayout.setVisibility(View.INVISIBLE);
			userunlogininfolayout.setVisibility(View.VISIBLE);
			usernameunlogin.setText(R.string.user_unlogin);
			userheadimg.setImageResource(R.drawable.profile_photo_default);

			// 开通业务 三种方式全部灰色
			useropenbusinessvipicon.setImageResource(R.drawable.vipmid_gray);
			useropenbusinessdiymonthicon
					.setImageResource(R.drawable.diymonthmid_gray);
			useropenbusinesscrbtmonthicon
					.setImageResource(R.drawable.crbtmonthmid_gray);
		} else {
			// 已登录
			userlogininfolayout.setVisibility(View.VISIBLE);
			userunlogininfolayout.setVisibility(View.INVISIBLE);
			// 昵称
			String nickname = userModel.getNickName();
			if (MiguRingUtils.isEmpty(nickname)) {
				username.setText(R.string.click_set_nickname);
			} else {
				username.setText(nickname);
			}
			// 手机号--星号处理
			userphone.setText(MiguRingUtils.getStarPhoneNum(userModel
					.getPhoneNumber()));
			// 归属地
			String cityName = userModel.getProvince();
			useraddress.setText(cityName);
			// 设置开通的状态，显示对应的vip或包月的icon
			// 对于中移动登录的用户，都按照其所属的对应的特色来设置， 对于未登录的用户，按照所在手机的归属地进行设置
			if ((UserProfile.getInstance().isLogin() && UserProfile
					.getInstance().isCMCC())
					|| (!UserProfile.getInstance().isLogin() && Constants.isCMCCSimCard)
					|| (UserProfile.getInstance().isLogin() && UserProfile
							.getInstance().isNeedBindPhone())) {

				// 根据DIY包月开通情况显示开通业务栏目的层
				if (userModel.isOpenDIYMonthly()) {
					// The DIY tile is shown only for DIY monthly subscribers, and the blank filler
					// is shown in its place otherwise.
					useropenbusinessdiylayout.setVisibility(View.VISIBLE);
					useropenbusinesscrbtlayout.setVisibility(View.VISIBLE);
					// 计算空白层
					userblanklayout.setVisibility(View.GONE);
				} else if (!userModel.isOpenDIYMonthly()) {
					useropenbusinessdiylayout.setVisibility(View.GONE);
					useropenbusinesscrbtlayout.setVisibility(View.VISIBLE);
					userblanklayout.setVisibility(View.VISIBLE);
				}

				// 对于中移动用户，对应的界面特征设置
				if ("VIP".equals(userModel
						.getMusicVipType())) {
					usertypevipimg.setVisibility(View.VISIBLE);
					usertypevip.setVisibility(View.VISIBLE);
					useropenbusinessvipicon.setImageResource(R.drawable.vipmid);
				} else {
					usertypevipimg.setVisibility(View.GONE);
					usertypevip.setVisibility(View.GONE);
					useropenbusinessvipicon
							.setImageResource(R.drawable.vipmid_gray);
				}

				// DIY包月与彩铃包月的显示规则
				if (userModel.isOpenCRBTMonthly()
						&& userModel.isOpenDIYMonthly()) {
					// 两者都开通了，都显示
					usertypediymonthimg.setVisibility(View.VISIBLE);
					usertypediymonth.setVisibility(View.VISIBLE);
					useropenbusinessdiymonthicon
							.setImageResource(R.drawable.diymonthmid);

					usertypecrbtmonthimg.setVisibility(View.VISIBLE);
					usertypecrbtmonth.setVisibility(View.VISIBLE);
					useropenbusinesscrbtmonthicon
							.setImageResource(R.drawable.crbtmonthmid);
				} else {
					// Badge rules when not both are open: DIY alone shows the DIY badge; ringback
					// monthly alone shows the ringback badge and hides the DIY one; neither hides
					// both. For example, DIY true and ringback false leaves only the DIY badge and
					// a grey ringback tile.
					if (userModel.isOpenDIYMonthly()) {
						// diy标记显示
						usertypediymonthimg.setVisibility(View.VISIBLE);
						usertypediymonth.setVisibility(View.VISIBLE);
						useropenbusinessdiymonthicon
								.setImageResource(R.drawable.diymonthmid);

					} else {
						// diy标记不显示
						usertypediymonthimg.setVisibility(View.GONE);
						usertypediymonth.setVisibility(View.GONE);
						useropenbusinessdiymonthicon
								.setImageResource(R.drawable.diymonthmid_gray);
					}

					// 如果开通了彩铃包月，显示彩铃标记，不显示diy标记
					if (userModel.isOpenCRBTMonthly()) {
						usertypecrbtmonthimg.setVisibility(View.VISIBLE);
						usertypecrbtmonth.setVisibility(View.VISIBLE);
						useropenbusinesscrbtmonthicon
								.setImageResource(R.drawable.crbtmonthmid);
						// 彩铃包月时，diy标记不显示
						usertypediymonthimg.setVisibility(View.GONE);
						usertypediymonth.setVisibility(View.GONE);
					} else {
						// 彩铃标记不显示
						usertypecrbtmonthimg.setVisibility(View.GONE);
						usertypecrbtmonth.setVisibility(View.GONE);
						useropenbusinesscrbtmonthicon
								.setImageResource(R.drawable.crbtmonthmid_gray);
					}
				}

			} else { // 不在中国移动注册的情况，vip 包月等都不要显示
				// INVISIBLE, not GONE, so the badges still take their space in the header layout.
				usertypevipimg.setVisibility(View.INVISIBLE);
				usertypevip.setVisibility(View.INVISIBLE);
				usertypediymonthimg.setVisibility(View.INVISIBLE);
				usertypediymonth.setVisibility(View.INVISIBLE);
				usertypecrbtmonthimg.setVisibility(View.INVISIBLE);
				usertypecrbtmonth.setVisibility(View.INVISIBLE);
				useropenbusinessvipicon
						.setImageResource(R.drawable.vipmid_gray);
				useropenbusinessdiymonthicon
						.setImageResource(R.drawable.diymonthmid_gray);
				useropenbusinesscrbtmonthicon
						.setImageResource(R.drawable.crbtmonthmid_gray);
			}
		}
	}

	/** 设置我的彩铃 */
	private void updateCrbtToneInfo() {
		// Fills the ringback row by state: logged out shows the unlogin text and hides the Set
		// button; an unbound phone shows a fixed notice; isCMCC shows "<count>首" when ringback is
		// open or the user is VIP and empty text otherwise; other users get a hidden count but a
		// visible button, whose tap shows the not-isCMCC dialog.
		UserModel userModel = UserProfile.getInstance().getUserModel();
		if (userModel == null
				|| MiguRingUtils.isEmpty(userModel.getValidId())) {// 用户未登录
			userring_mycrbtmusic.setVisibility(View.VISIBLE);
			userring_mycrbtmusic.setText(R.string.myring_unlogin);
			userring_mycrbtset.setVisibility(View.INVISIBLE);
		} else {
			// 已登录
			if (UserProfile.getInstance().isNeedBindPhone()) {
				userring_mycrbtmusic.setVisibility(View.VISIBLE);
				userring_mycrbtmusic.setText("未绑定手机号");
				userring_mycrbtset.setVisibility(View.VISIBLE);
			} else {
				if (UserProfile.getInstance().isCMCC()) {
					// 在中国移动
					userring_mycrbtlayout.setVisibility(View.VISIBLE);
					userring_mycrbtmusic.setVisibility(View.VISIBLE);
					userring_mycrbtset.setVisibility(View.VISIBLE);
					if (!userModel.isOpenCrbt()
							&& !"VIP".equals(userModel
									.getMusicVipType())) {
						userring_mycrbtmusic.setText("");
					} else {
						userring_mycrbtmusic.setText(userModel.getCountOfCrbt()
								+ "首");
					}
					userring_openbusinesslayout.setVisibility(View.VISIBLE);
					useropenbusinesstotallayout.setVisibility(View.VISIBLE);
				} else {
					// 不在中国移动，隐藏彩铃数量
					userring_mycrbtmusic.setVisibility(View.INVISIBLE);
					userring_mycrbtmusic.setText("");
					// 设置按钮为可见
					userring_mycrbtset.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/** 设置来电铃声 */
	private void updatePhoneToneInfo() {
		// Reloads the call-tone model on every refresh, so playButtonClick and gotoToneSetActivity
		// use what this call found; a null model shows the system default name and hides the play
		// icon.
		phoneToneModel = MiguRingUtils.getDefaultRingTone(this, 1);
		if (phoneToneModel != null) {
			String toneName = phoneToneModel.getMusicName();
			if (toneName == null) {
				toneName = "";
			}
			userring_comeringmusic.setVisibility(View.VISIBLE);
			userring_comeringmusic.setText(toneName);
			// 如果歌曲路径为空，则该铃声已删除
			if (MiguRingUtils.isEmpty(phoneToneModel.getFilePath())) {
				userting_comeringplayicon.setVisibility(View.GONE);
			} else {
				userting_comeringplayicon.setVisibility(View.VISIBLE);
				// The icon shows stop whenever this file is what the shared player is playing, so
				// a preview of the same file started elsewhere also appears here as playing.
				if (phoneToneModel.getFilePath().equals(
						Constants.mCurListenUrl)) {
					userting_comeringplayicon
							.setImageResource(R.drawable.icon_stop);
				} else {
					userting_comeringplayicon
							.setImageResource(R.drawable.icon_play);
				}
			}
		} else {
			userring_comeringmusic.setText(R.string.system_default_tone);
			userting_comeringplayicon.setVisibility(View.INVISIBLE);
		}
	}

	/** 设置短信铃声 */
	private void updateSmsToneInfo() {
		// Same steps as updatePhoneToneInfo, with query argument 2 and the SMS views.
		smsToneModel = MiguRingUtils.getDefaultRingTone(this, 2);
		if (smsToneModel != null) {
			String toneName = smsToneModel.getMusicName();
			if (toneName == null) {
				toneName = "";
			}
			userring_smsmusic.setText(toneName);
			userring_smsmusic.setVisibility(View.VISIBLE);
			// 如果歌曲路径为空，则该铃声已删除
			if (MiguRingUtils.isEmpty(smsToneModel.getFilePath())) {
				userting_smsplayicon.setVisibility(View.INVISIBLE);
			} else {
				userting_smsplayicon.setVisibility(View.VISIBLE);
				if (smsToneModel.getFilePath().equals(Constants.mCurListenUrl)) {
					userting_smsplayicon.setImageResource(R.drawable.icon_stop);
				} else {
					userting_smsplayicon.setImageResource(R.drawable.icon_play);
				}
			}
		} else {
			userring_smsmusic.setText(R.string.system_default_tone);
			userting_smsplayicon.setVisibility(View.INVISIBLE);
		}
	}

	/** 设置闹钟铃声 */
	private void updateAlarmToneInfo() {
		// Same steps for the alarm row; the query argument here is 4.
		alarmToneModel = MiguRingUtils.getDefaultRingTone(this, 4);
		if (alarmToneModel != null) {
			String toneName = alarmToneModel.getMusicName();
			if (toneName == null) {
				toneName = "";
			}
			userring_clockmusic.setText(toneName);
			userring_clockmusic.setVisibility(View.VISIBLE);
			if (MiguRingUtils.isEmpty(alarmToneModel.getFilePath())) {
				userting_clockplayicon.setVisibility(View.INVISIBLE);
			} else {
				userting_clockplayicon.setVisibility(View.VISIBLE);
				if (alarmToneModel.getFilePath().equals(
						Constants.mCurListenUrl)) {
					userting_clockplayicon
							.setImageResource(R.drawable.icon_stop);
				} else {
					userting_clockplayicon
							.setImageResource(R.drawable.icon_play);
				}
			}
		} else {
			userring_clockmusic.setText(R.string.system_default_tone);
			userting_clockplayicon.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Returns true without adding items; settings are reached through the title button instead.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	/** 拍照、选图及裁剪的返回结果处理 */
	public void onChildActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Two-step chain on the parent's request codes: REQUEST_CODE_CROP (8) resolves the source
		// image and starts cropping, and REQUEST_CODE_CROP_PICTURE (9) decodes the cropped bitmap
		// and saves it for upload. Results other than RESULT_OK are ignored, so a cancelled
		// camera, album or crop leaves the avatar unchanged.
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == android.app.Activity.RESULT_OK) {
			if (REQUEST_CODE_CROP == requestCode) {
				Uri uri = null;
				// An album pick returns its Uri in data; the camera, given EXTRA_OUTPUT, can
				// return no Uri, so its path is rebuilt from the name takePhoto stored.
				if (data != null && data.getData() != null) { // 使用相册上的照片
					uri = data.getData();
				} else { // 使用刚刚拍摄的照片
					SharedPreferences sp = getSharedPreferences("temp",
							Context.MODE_PRIVATE);
					String tempName = new File(sp.getString("tempName", ""))
							.getName();
					uri = Uri.fromFile(new File(Environment
							.getExternalStorageDirectory() + "/DCIM", tempName));
				}
				if (uri != null) {
					// Crop width and height both come from the user_crop_picture_size integer
					// resource, and cropImage fixes the aspect at 1:1.
					int size = getResources().getInteger(
							R.integer.user_crop_picture_size);
					// 截取图像
					cropImage(uri, size, size,
							REQUEST_CODE_CROP_PICTURE);
				}
			} else if (REQUEST_CODE_CROP_PICTURE == requestCode) {
				if (data != null) {
					Bitmap photo = null;
					Uri uri = data.getData();
					// The cropped image is read from the returned Uri's path first; if that yields
					// nothing, the bitmap in the "data" extra, requested by return-data, is used.
					// With neither, nothing is saved.
					if (uri != null) {
						uri.getPath();
						photo = BitmapFactory.decodeFile(uri.getPath());
					}
					if (photo == null) {
						// 从路径获取不到图片时，从返回的数据中获取
						Bundle extra = data.getExtras();
						if (extra != null) {
							photo = (Bitmap) extra.get("data");
						}
					}
					if (photo != null) {
						saveBitmapToLocal(photo);
					}
				}
			}
		}
	}

	/**
	 * Position 0 of the open-service dialog is its first button, "open", which navigates to target
	 * 53 with request code 12; any button closes it. The other dialog only closes.
	 */
	@Override
	public void onButtonClick(MiguDialog miguDialog, View clickView, int position) {
		if (miguDialog == openVipConfirmDialog) { // 确认开通对话框
			if (position == 0) {
				ActivityManager.gotoActivity(mContext,
						53, null,
						12,
						null);
			}
			miguDialog.dismissDialog();
		}
		if (miguDialog == noRingDialog) {
			noRingDialog.dismissDialog();
		}
	}

	@Override
	public void onTokenLoginFinish() {
		// Runs when the token-login broadcast arrives: clears the pending state, refreshes header,
		// avatar and ringback row, and unregisters the receiver. If the user is still not logged
		// in, a toast is shown and manual login starts.
		loginOngoing = false;
		dismissProgressDialog();
		updateUserInfo();
		updateUserHeadLogo(true);
		updateCrbtToneInfo();
		unregisterReceiver(tokenLoginReceiver);
		tokenLoginReceiver = null;
		if (!UserProfile.getInstance().isLogin()) {
			Toast.makeText(mContext, R.string.login_fail_trylater,
					Toast.LENGTH_SHORT).show();
			MiguRingUtils.startUserLogin(null);
		}

	}

	/**
	 * 裁剪图片
	 */
	public void cropImage(Uri uri, int outputX, int outputY, int requestCode) {
		// Uses the com.android.camera.action.CROP intent with a square aspect, fixed output size,
		// scale-up allowed and return-data true, so the result may carry the bitmap as an extra;
		// started on the parent like the other image requests.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);
		intent.putExtra("outputFormat", "JPEG");
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("return-data", true);
		getParent().startActivityForResult(intent, requestCode);
	}

	/** 将处理后的图片保存到本地指定路径 */
	private void saveBitmapToLocal(Bitmap bitmap) {
		// Writes the bitmap as JPEG quality 100 to img/head<millis> in the disk cache, a fresh
		// name each time. Any exception while writing leaves saveSucc false and the upload is
		// skipped without a message; the path stays in headIconPath so cancelUpload can delete it.
		String cacheFilePath = ImageCache.getDiskCacheDir(this,
				"img").getAbsolutePath();
		String fileName = "head" + System.currentTimeMillis();
		headIconPath = new StringBuilder(cacheFilePath).append(File.separator)
				.append(fileName).toString();
		File file = new File(headIconPath);
		if (file != null && file.exists()) {
			file.delete();
		}
		boolean saveSucc = false;
		FileOutputStream outStreamz;
		try {
			outStreamz = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStreamz);
			outStreamz.close();
			saveSucc = true;
		} catch (Exception e) {
		}
		if (saveSucc) {
			startThreadToUpload(headIconPath);
		}
	}

	/** 开启线程进行文件上传 */
	private void startThreadToUpload(String filePath) {
		// Only one upload runs at a time: a running task is cancelled before the new one starts,
		// and uploadTime stamps the new task.
		showProgressDialog(getParent(), null,
				getString(R.string.upload_picture_ongoing), true);
		if (uploadPictureAsyncTask != null) {
			uploadPictureAsyncTask.cancel(true);
			uploadPictureAsyncTask = null;
		}
		uploadTime = System.currentTimeMillis();
		uploadPictureAsyncTask = new UploadPictureAsyncTask(this, mHandler,
				1, uploadTime);
		// The task receives the file path plus the inherited firstMenuName and secondMenuName.
		uploadPictureAsyncTask.execute(filePath, firstMenuName, secondMenuName);
	}

	/**
	 * Three message kinds: 32 is the avatar upload result, 10001 re-runs updateUserHeadLogo
	 * without downloading, and 87 delivers the local scan. The progress dialog is dismissed for
	 * every 32 message, even one without a bundle.
	 */
	@Override
	protected void handleMessage(Message msg) {
		super.handleMessage(msg);
		if (32 == msg.what) { // 上传头像结果
			Bundle bundle = msg.getData();
			if (bundle != null) {
				String status = bundle.getString("status");
				String desc = bundle.getString("desc");
				// Only status "9110112" counts as success. Then the local file is shown at once,
				// the returned URL is saved into the user model, and headIconPath and uploadTime
				// are cleared.
				if ("9110112".equals(status)) {
					// 上传成功
					String pictureUrl = bundle.getString("pictureUrl");
					String filePath = bundle.getString("filePath");
					updateUserHead(filePath);
					if (!MiguRingUtils.isEmpty(pictureUrl)) {
						UserProfile.getInstance().getUserModel()
								.setAvatarImgUrl(pictureUrl);
						MiguRingUtils.saveUserModel(this, null);
					}
					headIconPath = null;
					uploadTime = 0;
					// With false, a missing cache file for the new URL starts no download and the
					// tag is still set to the URL, so the image shown from the local file stays.
					updateUserHeadLogo(false);
					Toast.makeText(this, desc, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(this, R.string.upload_picture_failure,
							Toast.LENGTH_SHORT).show();
				}
			}
			dismissProgressDialog();
		} else if (10001 == msg.what) {
			updateUserHeadLogo(false);
		} else if (87 == msg.what) { // 扫描本地多媒体文件
			// Clear then addAll keeps the same shared list object, so any holder of
			// Constants.mLocalDIYDataList sees the new contents.
			Constants.mLocalDIYDataList.clear();
			Constants.mLocalDIYDataList.addAll(scanTask.getmInsertList());
			updateDownloadAndDiy();
		}
	}

	/**
	 * 更新用户头像
	 */
	private void updateUserHeadLogo(boolean needDownload) {
		// The image view's tag remembers the URL last applied, so an unchanged URL does nothing.
		// For a new URL the cache file named by Utils.md5 of the URL bytes is tried first; a
		// download starts only if that fails and needDownload is true, replacing any running
		// download. Otherwise the tag is set to the URL, including a failed cache read with
		// needDownload false, after which later calls with that URL skip it.
		String url = UserProfile.getInstance().getUserModel().getAvatarImgUrl();
		LMSharedPreferences sp = new LMSharedPreferences(this);
		if (!MiguRingUtils.isEmpty(url)) {
			sp.putString("userProfilePictureUrl", url);
			Object tag = userheadimg.getTag();

			if (!url.equals(tag)) {
				// 头像地址变化，先从本地缓存加载，失败则下载
				String newName = Utils.md5(url.getBytes());
				String path = new StringBuilder(ImageCache.getDiskCacheDir(
						this, "img").getAbsolutePath())
						.append(File.separator).append(newName).toString();
				boolean succ = updateUserHead(path);
				if (!succ && needDownload) {
					if (downloadImgTask != null) {
						downloadImgTask.cancel(true);
						downloadImgTask = null;
					}
					ArrayList<String> list = new ArrayList<String>();
					list.add(url);
					downloadImgTask = new LoadDrawableAsyncTask(this, mHandler);
					downloadImgTask.execute(list);
				} else {
					userheadimg.setTag(url);
				}
			}
		} else {
			// With no URL, the saved preference is cleared only for a valid logged-in user, and
			// the tag becomes empty so the next non-empty URL counts as a change.
			if (UserProfile.getInstance().isLogin()
					&& !UserProfile.getInstance().isUserFailure()) {
				sp.putString("userProfilePictureUrl", "");
			}
			userheadimg.setTag("");
		}
	}

	/**
	 * 根据文件路径更新用户头像，返回结果说明是否成功
	 */
	private boolean updateUserHead(String filePath) {
		// Decodes the file and shows a round version of it; returns false for an empty path or a
		// file that does not decode, leaving the current image as it is.
		boolean succ = false;
		if (!MiguRingUtils.isEmpty(filePath)) {
			Bitmap srcbitmap = BitmapFactory.decodeFile(filePath);
			if (srcbitmap != null) {
				userheadimg
						.setImageBitmap(ImageTool.getRoundImage(srcbitmap));
				succ = true;
			}
		}
		return succ;
	}

	/**
	 * Stops from other screens reset this screen's icon and type; stops keyed with this screen's
	 * tag are left alone because playButtonClick handles its own icons.
	 */
	@Override
	public void onPlayStop(String key) {
		super.onPlayStop(key);
		if (!TAG_USER_RING_MAIN_ACTIVITY.equals(key)) { // 不是该类中停止操作触发
			stopPlayButton();
			currentPlayingType = -1;
		}
	}

	@Override
	public void onListenError() {
		super.onListenError();
		stopPlayButton();
		currentPlayingType = TYPE_RING_TONE;
	}

	/** 停止播放按钮 */
	private void stopPlayButton() {
		// Only the row in currentPlayingType gets the play icon back; with -1 nothing changes.
		if (currentPlayingType != -1) {
			ImageView holder = null;
			switch (currentPlayingType) {
			case TYPE_RING_TONE:
				holder = userting_comeringplayicon;
				break;
			case TYPE_SMS_TONE:
				holder = userting_smsplayicon;
				break;
			case TYPE_ALARM_TONE:
				holder = userting_clockplayicon;
				break;
			}
			holder.setImageResource(R.drawable.icon_play);
		}
	}

	/**
	 * Natural end of playback: icon back to play and no row marked, so the next tap on any row
	 * starts playback again.
	 */
	@Override
	public void onPlayCompletion() {
		super.onPlayCompletion();
		stopPlayButton();
		currentPlayingType = -1;
	}

	/** 设置界面 */
	@Override
	public void titleOptionMenuBtnOnClick(View v) {
		super.titleOptionMenuBtnOnClick(v);
		ActivityManager.gotoActivity(this,
				54, null, 0,
				null);
		// 统计自定义事件
		Track.onEvent(this, Constants.MGR_APPSET, "", "", "", "", "", "", "");
		// 日志：[非业务交互] 我的铃声 设置
		MiguRingUtils.writeActionLog(mContext, R.string.mobstat_user_setting,
				R.string.tab_name_user_tone);
	}

	/**
	 * 跳转铃声设置界面
	 */
	private void gotoToneSetActivity(int toneType) {
		// A null model, the system default tone, passes null path and id, so target 36 (request
		// code 125) then gets only the tone type.
		AlertToneModel toneModel = null;
		switch (toneType) {
		case TYPE_RING_TONE:
			toneModel = phoneToneModel;
			break;
		case TYPE_SMS_TONE:
			toneModel = smsToneModel;
			break;
		case TYPE_ALARM_TONE:
			toneModel = alarmToneModel;
			break;
		}
		Bundle phoneBundle = new Bundle();
		phoneBundle.putInt("intent_key_ring_type", toneType);
		phoneBundle
				.putString("intent_key_file_path",
						toneModel == null ? null : toneModel.getFilePath());
		phoneBundle.putString("intent_key_toneid",
				toneModel == null ? null : toneModel.getId());
		ActivityManager.gotoActivity(mContext,
				36, phoneBundle,
				125,
				null);
	}

	/**
	 * 取消注册广播
	 */
	private void unregistBroadcastReceiver() {
		// Only unregisters when the receiver field was set.
		if (userRingReceiver != null) {
			unregisterReceiver(userRingReceiver);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregistBroadcastReceiver();
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		// Cancelling the login progress dialog aborts the token login: the service is stopped, the
		// receiver removed, the global in-progress flag cleared and manual login started instead.
		// Cancelling the progress dialog otherwise cancels the upload and deletes the saved file.
		if (loginOngoing) { // 点击取消按钮后的处理
			stopService(new Intent("tokenLogin.start"));
			if (tokenLoginReceiver != null) {
				unregisterReceiver(tokenLoginReceiver);
				tokenLoginReceiver = null;
			}
			TokenService.isBeingTokenLogin = false;
			loginOngoing = false;
			MiguRingUtils.startUserLogin(null);
		} else if (dialog == getProgressDialog()) {
			cancelUpload();
		}
	}

	/** 取消上传 */
	private void cancelUpload() {
		// run() is called directly, so deleting headIconPath happens on the calling thread rather
		// than a new one.
		if (uploadPictureAsyncTask != null) {
			uploadPictureAsyncTask.cancel(true);
			uploadPictureAsyncTask = null;
		}
		DeleteFileRunnable runnable = new DeleteFileRunnable(headIconPath);
		runnable.run();
	}

	@Override
	protected void doExceptionIO(int asyTaskKey) {
		// Both exception handlers dismiss the progress dialog and, for key 32, cancel the upload
		// and delete its file; the network handler skips its toast for key 0.
		super.doExceptionIO(asyTaskKey);
		dismissProgressDialog();
		if (32 == asyTaskKey) {
			cancelUpload();
		}
		Toast.makeText(this, R.string.tip_connect_io_exception, Toast.LENGTH_SHORT)
				.show();

	}

	@Override
	protected void doExceptionNet(int asyTaskKey) {
		super.doExceptionNet(asyTaskKey);
		dismissProgressDialog();
		if (32 == asyTaskKey) {
			cancelUpload();
		}
		if (0 != asyTaskKey) {
			Toast.makeText(this, R.string.tip_connect_out_of_time, Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Inner, non-static receiver so it can call the activity's update methods directly; it
	 * receives the actions set in registBroadcastReceiver.
	 */
	class UserRingActivityReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Each action refreshes its own area. The matching dot flag is cleared first only if
			// the user opened that page from here since the last resume, per currentMode, and the
			// dot view then follows the flag.
			if ("android.intent.action.USER_RING_CRBT".equals(action)) {
				if (currentMode == 1) {
					Constants.showUserCbtRedPoint = false;
				}
				updateCrbtRed();
				updateUserInfo();
				updateCrbtToneInfo();
			} else if ("android.intent.action.USER_RING_UPLOAD"
					.equals(action)) {
				if (currentMode == 2) {
					Constants.showUploadRedPoint = false;
				}
				updateUploadRed();
				updateUserInfo();
				updateCrbtToneInfo();
				updateDownloadAndDiy();
			} else if ("android.intent.action.USER_RING_DOWNLOAD"
					.equals(action)) {
				if (currentMode == 3) {
					Constants.showDownloadRedPoint = false;
				}
				// A download can change tone files, so all four tone rows are reloaded along with
				// the download count.
				updateDownloadRed();
				updateDownloadCount();
				updateCrbtToneInfo();
				updatePhoneToneInfo();
				updateSmsToneInfo();
				updateAlarmToneInfo();
			} else if ("android.intent.action.MEDIA_TABLE_CHANGE".equals(action)) {
			} else if (BROADCAST_REFRESH_MY_ALERT_TONE.equals(action)) {
				// A refresh request reloads the ringback row and the three tone models without
				// touching counts or red dots.
				updateCrbtToneInfo();
				updatePhoneToneInfo();
				updateSmsToneInfo();
				updateAlarmToneInfo();
			}
		}

	}

	/**
	 * The download dot follows Constants.showDownloadRedPoint, a static flag shared with other
	 * screens.
	 */
	private void updateDownloadRed() {
		if (Constants.showDownloadRedPoint) {
			userdownnumvaluered.setVisibility(View.VISIBLE);
		} else {
			userdownnumvaluered.setVisibility(View.GONE);
		}
	}

	/**
	 * Reads the download count from the local database on each call and prints it as digits.
	 */
	private void updateDownloadCount() {
		DownloadMainDBAdapter dbAdapter = new DownloadMainDBAdapter(mContext);
		dbAdapter.open();
		int count = dbAdapter.queryDownloadCount();
		userdownnumvalue.setText(new StringBuilder(String.valueOf(count))
				.toString());
	}

	/**
	 * The upload dot is shown only for a logged-in user; with the flag set but no login, the dot
	 * keeps whatever visibility it had.
	 */
	private void updateUploadRed() {
		if (Constants.showUploadRedPoint) {
			if (UserProfile.getInstance().isLogin()) {
				userdiynumvaluered.setVisibility(View.VISIBLE);
			}
		} else {
			userdiynumvaluered.setVisibility(View.GONE);
		}
	}
	
	/** 更新彩铃红点 **/
	private void updateCrbtRed() {
		if (Constants.showUserCbtRedPoint) {
			userring_mycrbttextred.setVisibility(View.VISIBLE);
		} else {
			userring_mycrbttextred.setVisibility(View.GONE);
		}
	}

	/**
	 * Created once with the parent as owner; text and buttons are replaced on every call, so one
	 * instance serves both the not-isCMCC and the no-ringback-function messages.
	 */
	private void createnoRingDialog(int resId, String[] str) {
		if (noRingDialog == null) {
			noRingDialog = new MiguDialog(this.getParent(), 2);
			noRingDialog.setTitle(R.string.tip_title);
		}
		noRingDialog.setTextContent(resId);
		noRingDialog.setButtonTextArray(str);
		noRingDialog.showDialog();
		noRingDialog.setButtonOnClickListener(this);
	}
}
