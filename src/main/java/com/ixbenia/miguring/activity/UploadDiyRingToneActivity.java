/*
 * Runs the screen shown after a DIY ring tone has been edited and saved to a temporary path, where
 * the user names and describes the tone, attaches a cropped cover picture, uploads it as a CRBT
 * tone, or saves it locally and sets it as a phone, SMS, alarm or contact ring. onCreate reads the
 * path, title, duration and chart name from the intent and fills the name field. saveFilePath
 * starts as the incoming path and moves to the renamed file after a local save. picture_Id and
 * picture_Url are filled only by the picture-upload reply in handleMessage and go into every
 * startToUpload call. The picture flow runs in order: popup button, camera or gallery under
 * REQUEST_CODE_CROP, system crop under REQUEST_CODE_CROP_PICTURE, saveBitmapToLocal,
 * startThreadToUpload, then message 32.
 */
package com.ixbenia.miguring.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sds.android.ttpod.media.MediaTag;
import com.sds.android.ttpod.media.MediaUtil;
import com.belratix.mandroid.Track;
import com.ixbenia.miguring.Constants;
import com.ixbenia.miguring.R;
import com.ixbenia.miguring.asyncTask.DeleteFileRunnable;
import com.ixbenia.miguring.asyncTask.MusicClubServiceAsyncTask;
import com.ixbenia.miguring.asyncTask.ScanMediaFileAsyncTask;
import com.ixbenia.miguring.asyncTask.UploadPictureAsyncTask;
import com.ixbenia.miguring.bitmap.util.ImageCache;
import com.ixbenia.miguring.bitmap.util.ImageTool;
import com.ixbenia.miguring.db.LMSharedPreferences;
import com.ixbenia.miguring.db.MediaDBAdapter;
import com.ixbenia.miguring.model.AlertToneModel;
import com.ixbenia.miguring.model.ContactModel;
import com.ixbenia.miguring.model.UserModel;
import com.ixbenia.miguring.model.UserProfile;
import com.ixbenia.miguring.ringdroid.RingdroidEditActivity;
import com.ixbenia.miguring.util.ActivityManager;
import com.ixbenia.miguring.util.HanziToPinyin;
import com.ixbenia.miguring.util.MiguRingUtils;
import com.ixbenia.miguring.util.RegularExpression;
import com.ixbenia.miguring.util.SDUtil;
import com.ixbenia.miguring.util.ToneSettingTools;
import com.ixbenia.miguring.util.Utils;
import com.ixbenia.miguring.widget.FileSaveDialog;
import com.ixbenia.miguring.widget.MiguDialog;
import com.ixbenia.miguring.widget.UploadOpenVipDialog;
import com.ixbenia.miguring.widget.UploadPicPopupWindow;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * 编辑完成，文件另存以后，到本页上传彩铃
 */
public class UploadDiyRingToneActivity extends BasicActivity implements MiguDialog.ButtonOnClickListener {

	/**
	 * Request code for the camera or gallery pick; onActivityResult passes its image to the system
	 * crop screen instead of using it directly.
	 */
	public static final int REQUEST_CODE_CROP = 6;

	/**
	 * Request code for the crop screen; its bitmap is written to disk and uploaded as the tone's
	 * picture.
	 */
	public static final int REQUEST_CODE_CROP_PICTURE = 7;

	/**
	 * 是否已经上传
	 */
	private boolean isUploaded;

	/**
	 * 传入的文件路径
	 */
	private String intentFilePath;

	/**
	 * 保存的文件路径
	 */
	private String saveFilePath;

	/**
	 * 保存的文件长度
	 */
	private long saveFileLengh;

	/**
	 * Extension taken from the incoming path in onCreate. Both local-save paths append it to the
	 * typed name, so the renamed file keeps the original format.
	 */
	private String fileExtension;

	/**
	 * 传入的文件名称
	 */
	private String fileName;

	/**
	 * Chart name from the caller. Every tracking event sends it as "charName", with an empty
	 * string when it is null or empty. After an upload, a null value sends CHARTNAME "" to the
	 * upload manager screen and any other value sends the name itself.
	 */
	private String chartName;

	/**
	 * Holds the library rescan started after a local save; only the latest instance is kept.
	 */
	private ScanMediaFileAsyncTask scanTask;

	/**
	 * 文件的真实时长
	 */
	private double fileDuration;

	/**
	 * Intent key for the tone length in seconds. Local saves multiply it by 1000 to get
	 * milliseconds for afterSavingRingtone.
	 */
	public static final String INTENT_KEY_TONE_DURATION = "intent_key_tone_duration";

	/******************************************* 界面 *********************************************/

	private LinearLayout uploadNone = null;
	/**
	 * Full layout. initWeidght shows it for every entry except MUSIC_ACTIVITY, which gets
	 * uploadNone instead.
	 */
	private TableLayout uploadAll = null;
	private Button uploadNoneBtn = null;

	/** 确定、取消 */
	private String nameConfirm = null, nameCancel = null;

	/**
	 * 大头像imageview
	 */
	private ImageView ringToneIv;
	/**
	 * Shows the size in KB, computed in setWeidgetValue from saveFileLengh.
	 */
	private TextView tingToneSizeTv;
	/**
	 * 上传图片文本
	 */
	private TextView uploadImgTv;
	/**
	 * Opens the FileSaveDialog flow in showSaveFileDialog.
	 */
	private Button saveBtn;

	/**
	 * 彩铃昵称、描述、上传按钮
	 */
	private EditText ringToneNameTv;
	private EditText ringToneDescTv;
	/**
	 * Holds whichever upload button was looked up last. Both upload buttons share one branch in
	 * onClick.
	 */
	private Button uploadBtn;

	/**
	 * This button and the next four save the tone locally once checkSongName passes. Phone ring
	 * uses position 0, SMS 1, alarm 2 and plain save 3. The contact button first opens the contact
	 * picker, and that result saves with position 3.
	 */
	private Button setPhoneRing;
	private Button setAlarm;
	private Button setSmsRing;
	private Button setConcact;
	private Button saveFile;

	/**
	 * Start time of the latest picture upload, handed to UploadPictureAsyncTask; reset to 0 when a
	 * successful result arrives.
	 */
	private long uploadTime = 0;
	/**
	 * Path of the JPEG written by saveBitmapToLocal. cancelUpload deletes it, and a successful
	 * upload sets it back to null.
	 */
	private String headIconPath = null;
	/**
	 * Only one picture upload is kept: startThreadToUpload cancels any previous task before
	 * starting a new one.
	 */
	private UploadPictureAsyncTask uploadPictureAsyncTask;
	private MusicClubServiceAsyncTask clubServiceAsyncTask;
	/**
	 * Id and URL of the last picture the server accepted. They stay null until then and go into
	 * every startToUpload call.
	 */
	private String picture_Id;
	private String picture_Url;

	/** 进度框关闭类型 0上传图片 1开通包月业务 */
	private int progressType = -1;
	/**
	 * Bottom popup offering take photo or pick photo. Its buttons reach this activity's onClick as
	 * btn_take_photo and btn_pick_photo. It is created lazily on the first tap of the picture
	 * text.
	 */
	private UploadPicPopupWindow menuWindow;
	/**
	 * Built once on first use in showSaveFileDialog; later calls only refresh its file name.
	 */
	private FileSaveDialog fileSaveDialog;

	/**
	 * 彩铃上传前提醒
	 */
	private MiguDialog tipDialog;

	/**
	 * Prompt built by createTitleDialog. In onButtonClick, button 0 opens activity 53 through
	 * ActivityManager.
	 */
	private MiguDialog SubVipDialog;

	/**
	 * 非彩铃包月提醒
	 */
	private MiguDialog diyUploadCautionDialog;
	/**
	 * Shown by uploadDiyRing when CRBT is not open for the user; its confirm button still uploads
	 * the tone.
	 */
	private MiguDialog noRingDialog;
	/**
	 * 彩铃中心地区
	 */
	private MiguDialog diyUploadCenterDialog;

	/**
	 * VIP彩铃包月确认框
	 */
	private UploadOpenVipDialog openVipConfirmDialog;

	/**
	 * 爱唱
	 */
	private RelativeLayout aichangLayout;

	/**
	 * Opens the sing-along app when it is installed, otherwise a market page.
	 */
	private Button aichangTryBtn;

	/**
	 * Hides the sing-along banner and stores is_show_migu_aichang as false.
	 */
	private ImageView closeAichangIv;

	/***************************************** 界面 *********************************************/

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The base class must be set up before the layout and title helpers below are used.
		super.onCreate(savedInstanceState);

		setContentView(R.layout.upload_diy_ringtone_activity);
		setActivityTitleType(1);
		setShowBackButton(true);
		setTitleName(R.string.crbt_diy_upload_tone_title);

		// Path of the file produced by the editor. Playback size, renaming and uploads all start
		// from this file.
		intentFilePath = getIntent().getStringExtra("intent_key_file_path");

		// Until a local save renames the file, uploads and back navigation use the original path.
		saveFilePath = intentFilePath;

		// A null path yields an empty extension, which the next check turns into an error toast
		// and finish().
		fileExtension = intentFilePath == null ? "" : RingdroidEditActivity.getExtensionFromFilename(intentFilePath);

		if ("".equals(fileExtension)) {
			Toast.makeText(this, R.string.error_file_format, Toast.LENGTH_LONG).show();
			finish();
		}

		fileName = getIntent().getStringExtra("Intent_key_file_title");

		// Only local saves use this value, after converting it to milliseconds.
		fileDuration = getIntent().getDoubleExtra(INTENT_KEY_TONE_DURATION, 15.0);
		chartName = getIntent().getStringExtra("chartName");
		MiguRingUtils.print("时长" + fileDuration);

		// An empty path finishes and returns before any view is looked up.
		if (MiguRingUtils.isEmpty(intentFilePath)) {
			finish();
			return;
		}

		// 确定、取消
		nameConfirm = getString(R.string.confirm);
		nameCancel = getString(R.string.cancel);

		// initWeidght must run before setWeidgetValue, which writes into the views it finds.
		initWeidght();

		setWeidgetValue();
	}

	/**
	 * Looks up the views, routes every clickable one to this activity's onClick, and picks the
	 * slim or full layout from Constants.MUSIC_ENTRA.
	 */
	private void initWeidght() {

		uploadNone = (LinearLayout) findViewById(R.id.upload_diy_layout_none);
		uploadAll = (TableLayout) findViewById(R.id.upload_diy_layout_all);

		ringToneIv = (ImageView) this.findViewById(R.id.upload_diy_toneimg_iv);
		tingToneSizeTv = (TextView) this.findViewById(R.id.upload_diy_tonesize_tv);
		uploadImgTv = (TextView) this.findViewById(R.id.upload_diy_uppic_tv);

		setPhoneRing = (Button) findViewById(R.id.set_phone_ring);
		setAlarm = (Button) findViewById(R.id.set_alarm_ring);
		setSmsRing = (Button) findViewById(R.id.set_sms_ring);
		setConcact = (Button) findViewById(R.id.set_concact);
		saveFile = (Button) findViewById(R.id.save_file);

		uploadImgTv.setOnClickListener(this);
		setPhoneRing.setOnClickListener(this);
		setAlarm.setOnClickListener(this);
		setSmsRing.setOnClickListener(this);
		setConcact.setOnClickListener(this);
		saveFile.setOnClickListener(this);

		// Upload button of the slim layout. It is routed to the same upload branch as the full
		// layout's button.
		uploadBtn = (Button) findViewById(R.id.upload_diy_uploadbtn_none);
		uploadBtn.setOnClickListener(this);

		ringToneNameTv = (EditText) this.findViewById(R.id.upload_diy_tonename_et);
		ringToneDescTv = (EditText) this.findViewById(R.id.upload_diy_tonedesc_et);
		uploadBtn = (Button) this.findViewById(R.id.upload_diy_uploadbtn);
		uploadBtn.setOnClickListener(this);

		saveBtn = (Button) this.findViewById(R.id.upload_diy_savebtn);
		saveBtn.setOnClickListener(this);

		aichangLayout = (RelativeLayout) this.findViewById(R.id.migu_aichang_layout);
		aichangTryBtn = (Button) this.findViewById(R.id.aichang_try);
		aichangTryBtn.setOnClickListener(this);
		closeAichangIv = (ImageView) this.findViewById(R.id.closeAichang);
		closeAichangIv.setOnClickListener(this);
		// The watcher strips leading spaces from the name as the user types.
		ringToneNameTv.addTextChangedListener(mTextWatcher);

		// 入口为MUSIC_ACTIVITY时只显示精简布局
		if (Constants.MUSIC_ENTRA != null && Constants.MUSIC_ENTRA.equals(Constants.MUSIC_ACTIVITY)) {
			uploadNone.setVisibility(View.VISIBLE);
			uploadAll.setVisibility(View.GONE);
		} else {
			uploadNone.setVisibility(View.GONE);
			uploadAll.setVisibility(View.VISIBLE);
		}

	}

	@Override
	protected void onResume() {
		// On return from login or subscription, this closes the VIP confirm dialog once the user
		// is logged in with music VIP type "VIP".
		super.onResume();

		// 根据开通包月与否和登录与否做相应变更
		changeCrbtButtonState();

		// 登录并且已开通特级包月，关闭确认界面
		if (openVipConfirmDialog != null && openVipConfirmDialog.isShow() && UserProfile.getInstance().isLogin()
				&& "VIP".equals(UserProfile.getInstance().getUserModel().getMusicVipType())) {

			openVipConfirmDialog.dismissDialog();
		}

	}

	/**
	 * Shows the file size and proposes a tone name from the incoming title.
	 */
	private void setWeidgetValue() {

		String myString = getResources().getString(R.string.myoriginalringtone);
		String newFileString = RegularExpression.removeIllegalChar(fileName);

		final File file = new File(intentFilePath);
		// The size is read once here. checkFileSize compares against this value, so a later rename
		// does not change it.
		saveFileLengh = file.length();

		tingToneSizeTv.setText(getString(R.string.crbt_diy_upload_tone_size, MiguRingUtils.bytes2kb(saveFileLengh)));

		// Titles starting with the myoriginalringtone string are used as cleaned. Other titles get
		// "铃声" appended unless they already start with it, so a cleaned title "abc" becomes
		// "abc铃声".
		if (fileName.startsWith(myString)) {
			this.ringToneNameTv.setText(newFileString);
		} else {
			this.ringToneNameTv.setText(newFileString.startsWith("铃声") ? newFileString : newFileString + "铃声");
		}
	}

	/**
	 * 根据开通包月与否和登录与否做相应变更
	 */
	private void changeCrbtButtonState() {
		// 本机号为移动号
		if (UserProfile.getInstance().isLogin() && UserProfile.getInstance().isCMCC()
		// 已登录并需要绑定手机
				|| UserProfile.getInstance().isLogin() && UserProfile.getInstance().isNeedBindPhone()
				// 本机号非移动号并有插入移动卡
				|| Constants.isCMCCSimCard) {
		}
	}

	/**
	 * Returns true when the user is logged in. Otherwise it starts the login flow and returns
	 * false so the caller stops.
	 */
	private boolean handelLogin() {
		boolean flag = true;

		if (!UserProfile.getInstance().isLogin()) {

			MiguRingUtils.startUserLogin(null);
			flag = false;

		}

		return flag;
	}

	/**
	 * vip彩铃包月确认界面
	 */
	private void showConfirmOpenVipDialog() {

		// The dialog is created and wired to this listener once, then reused on every show.
		if (openVipConfirmDialog == null) {
			openVipConfirmDialog = new UploadOpenVipDialog(this);

			openVipConfirmDialog.setButtonOnClickListener(this);
		}

		openVipConfirmDialog.showDialog();

	}

	/**
	 * Shown when the user has no DIY or CRBT monthly plan and isCenterCrbtGateway is true. Its
	 * button 0 ("了解彩铃包月") opens activity 87.
	 */
	private void createDialog(int resId, String[] buttonsTxt) {

		if (diyUploadCautionDialog == null) {
			diyUploadCautionDialog = new MiguDialog(this, 2);
			diyUploadCautionDialog.setTitle(R.string.tip_title);
		}

		diyUploadCautionDialog
				.setTextContent("  您未开通彩铃包月业务无法上传彩铃。\r\n  开通彩铃包月业务免费上传、订购DIY彩铃");
		diyUploadCautionDialog.setButtonTextArray(buttonsTxt);
		diyUploadCautionDialog.showDialog();
		// The listener is set again on each show; onButtonClick tells the dialogs apart by
		// reference.
		diyUploadCautionDialog.setButtonOnClickListener(this);

	}

	/**
	 * Warning that an approved upload cannot be set as CRBT; onButtonClick uploads anyway on
	 * confirm.
	 */
	private void createnoRingDialog(int resId, String[] buttonsTxt) {

		if (noRingDialog == null) {
			noRingDialog = new MiguDialog(this, 2);
			noRingDialog.setTitle(R.string.tip_title);
		}

		noRingDialog.setTextContent("因你未开通彩铃功能，上传并审核通过的DIY铃声无法设置为彩铃");
		noRingDialog.setButtonTextArray(buttonsTxt);
		noRingDialog.showDialog();
		noRingDialog.setButtonOnClickListener(this);

	}

	/**
	 * Province notice with a single confirm button, which only dismisses it.
	 */
	private void createCenterCRBTDialog(int resId, String[] buttonsTxt) {

		if (diyUploadCenterDialog == null) {
			diyUploadCenterDialog = new MiguDialog(this, 2);
			diyUploadCenterDialog.setTitle(R.string.tip_title);
		}

		diyUploadCenterDialog.setTextContent("尊敬的用户，您所在的省还未正式推出收费版彩铃DIY包月服务，敬请期待!");
		diyUploadCenterDialog.setButtonTextArray(buttonsTxt);
		diyUploadCenterDialog.showDialog();
		diyUploadCenterDialog.setButtonOnClickListener(this);

	}

	/**
	 * Asks a non-VIP user to learn about VIP membership; button 0 opens activity 53.
	 */
	private void createTitleDialog(int title, String[] buttonsTxt) {

		if (SubVipDialog == null) {
			SubVipDialog = new MiguDialog(this, 2);

			SubVipDialog.setTitle(R.string.tip_title);
		}

		SubVipDialog.setTextContent("亲爱的用户，您还不是特级会员用户，需要开通特级会员才能上传，是否了解特级会员功能？");
		SubVipDialog.setButtonTextArray(buttonsTxt);
		SubVipDialog.showDialog();
		SubVipDialog.setButtonOnClickListener(this);

	}

	/**
	 * Dispatches every click wired in initWeidght and the popup buttons. Each ring-setting branch
	 * validates the name before acting.
	 */
	@Override
	public void onClick(View v) {

		super.onClick(v);

		// The tracking payload is built for every click, including ids that send no event.
		HashMap<String, String> infos = new HashMap<String, String>();
		if (chartName != null && !(chartName.equals(""))) {
			infos.put("charName", chartName);
		} else {
			infos.put("charName", "");
		}
		infos.put("fromclick", Constants.MUSIC_SOURCE);
		switch (v.getId()) {
		case R.id.closeAichang:
			// Saves the flag before hiding the layout.
			LMSharedPreferences sharedPreferences = new LMSharedPreferences(UploadDiyRingToneActivity.this);
			sharedPreferences.saveBooleanSettings("is_show_migu_aichang", false);
			aichangLayout.setVisibility(View.GONE);
			break;

		case R.id.aichang_try:

			// getPackageInfo throws NameNotFoundException when the app is absent, so that case
			// opens a market page in a browser. Any other failure, including no browser, is
			// silently ignored.
			try {
				getPackageManager().getPackageInfo("com.iflytek.ihou.chang.app", 1);
				Intent aichangIntent = new Intent();
				aichangIntent.setComponent(
						new ComponentName("com.iflytek.ihou.chang.app", "com.iflytek.ihou.chang.app.SplashActivty"));
				aichangIntent.setAction(Intent.ACTION_VIEW);
				startActivity(aichangIntent);
			} catch (PackageManager.NameNotFoundException e) {
				try {
					Uri uri = Uri.parse("http://market.example/index.do?model=detail&tid=6790&type=sst_d_down&cid=0146585&ucid=mglsup");
					startActivity(new Intent(Intent.ACTION_VIEW, uri));
				} catch (Exception e1) {
				}
			} catch (Throwable e) {
			}
			break;

		// Popup buttons; takePhoto and choosePicture dismiss the popup themselves.
		case R.id.btn_take_photo:

			takePhoto();
			// ***************统计上传*****************//
			MiguRingUtils.writeActionLog(UploadDiyRingToneActivity.this, R.string.mobstat_take_photo, R.string.crbt_diy_upload_crbt_title);
			break;
		case R.id.btn_pick_photo:
			choosePicture();
			// ***************统计上传*****************//
			MiguRingUtils.writeActionLog(UploadDiyRingToneActivity.this, R.string.mobstat_picture_db, R.string.crbt_diy_upload_crbt_title);
			break;
		case R.id.upload_diy_uppic_tv:
			// A login is required first because the cropped picture is uploaded to the server
			// straight away.
			if (handelLogin()) {
				if (menuWindow == null) {
					menuWindow = new UploadPicPopupWindow(this, this);
				}
				// 上传彩铃时修改图片
				MiguRingUtils.writeActionLog(this.getApplicationContext(), R.string.mobstat_diy_upload_pic, R.string.crbt_diy_upload_crbt_title);
				menuWindow.showAtLocation(this.getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
			break;
		case R.id.upload_diy_uploadbtn_none:
		case R.id.upload_diy_uploadbtn:
			// The event is logged before the login check, so it fires even when the user is sent
			// to login.
			Track.onKVEvent(this, Constants.MGR_DIY_WORKING_UPCRBT_SETCRBT, "flag", infos, "", "", "", "", "", "");
			// The gates run in order: login, phone binding, then a user model must exist. With a
			// DIY or CRBT monthly plan or VIP type "VIP", it validates and uploads. Otherwise one
			// of two prompts is shown, chosen by isCenterCrbtGateway. A null user model does
			// nothing.
			if (handelLogin()) {
				// 判断是否绑定手机
				if (UserProfile.getInstance().isNeedBindPhone()) {

					// 弹出绑定手机提示
					showPhoneBindDialog(this);

				} else {
					UserModel userModel = UserProfile.getInstance().getUserModel();

					if (userModel != null) {

						// 是否VIP包月
						String musicVipType = userModel.getMusicVipType();

						if (userModel.isOpenDIYMonthly() || userModel.isOpenCRBTMonthly() || "VIP".equals(musicVipType)) {
							if (checkConditions()) {
								uploadDiyRing();
							}
						} else {
							// 地市
							boolean isCenterCrbt = userModel.isCenterCrbtGateway();
							// True shows the prompt linking to the monthly plan page; false shows
							// the notice that the service is not offered in the user's province.
							if (isCenterCrbt) {
								createDialog(R.string.sub_diy_dialog_putong, new String[] { "了解彩铃包月", nameCancel });
							} else {
								createCenterCRBTDialog(R.string.sub_diy_dialog_putong, new String[] { nameConfirm });
							}

						}
					}

				}
			}

			break;
		case R.id.set_phone_ring:
			// checkSongName returns true when validation fails, hence the negation. Each save
			// branch logs its event only after a passing check.
			if (!checkSongName()) {
				onUploadRingClick(0);
				Track.onKVEvent(this, Constants.MGR_DIY_WORKING_UPCRBT_SETRING, "flag", infos, "", "", "", "", "", "");
			}
			break;
		case R.id.set_alarm_ring:
			if (!checkSongName()) {
				onUploadRingClick(2);
				Track.onKVEvent(this, Constants.MGR_DIY_WORKING_UPCRBT_SETCLOCK, "flag", infos, "", "", "", "", "", "");
			}
			break;
		case R.id.set_sms_ring:

			if (!checkSongName()) {
				onUploadRingClick(1);
				Track.onKVEvent(this, Constants.MGR_DIY_WORKING_UPCRBT_SETSMS, "flag", infos, "", "", "", "", "", "");
			}
			break;
		case R.id.set_concact:
			if (!checkSongName()) {
				gotoSelectContact(this);
				Track.onKVEvent(this, Constants.MGR_DIY_WORKING_UPCRBT_CONTACT, "flag", infos, "", "", "", "", "", "");
			}
			break;
		case R.id.save_file:
			if (!checkSongName()) {
				onUploadRingClick(3);
				Track.onKVEvent(this, Constants.MGR_DIY_WORKING_UPCRBT_SAVELOCAL, "flag", infos, "", "", "", "", "", "");
			}
			break;
		case R.id.upload_diy_savebtn:
			// Lets the user choose the file name and ring type in a dialog instead of one fixed
			// position.
			showSaveFileDialog();
			break;
		default:
			break;
		}
	}

	/**
	 * Builds tipDialog once with a single confirm button but does not show it. Its branch in
	 * onButtonClick uploads only for VIP users.
	 */
	private void createTipDialog() {
		if (tipDialog == null) {
			tipDialog = new MiguDialog(this, 2);
			tipDialog.setTitle(R.string.tip_title);
			tipDialog.setButtonOnClickListener(this);
			tipDialog.setButtonTextArray(new String[] { getString(R.string.confirm) });
		}
	}

	/**
	 * 只检查名称和描述(为选择设铃声时需要)
	 * 
	 * @return 检查不通过时为true
	 */
	private boolean checkSongName() {
		// The name must be non-empty, pass isCheckDiyToneName and not start with a digit. The
		// description is optional, but when given it must be 3 to 48 characters and pass the same
		// check. For example, name "1abc" fails, description "ab" fails with 2 characters, and an
		// empty description passes.
		boolean isCheck = true;
		String songName = ringToneNameTv.getText().toString();
		String songDesc = ringToneDescTv.getText().toString();
		if (MiguRingUtils.isEmpty(songName)) {
			Toast.makeText(this, R.string.crbt_diy_tone_name_not_null, Toast.LENGTH_SHORT).show();
		} else if (!RegularExpression.isCheckDiyToneName(songName) || Character.isDigit(songName.charAt(0))) {
			Toast.makeText(this, R.string.crbt_diy_tone_name_format_fail, Toast.LENGTH_SHORT).show();
		} else if (!MiguRingUtils.isEmpty(songDesc)) {
			int count = songDesc.length();
			if (count < 3 || count > 48) {
				Toast.makeText(this, R.string.crbt_diy_tone_desc_count_fail, Toast.LENGTH_SHORT).show();
			} else if (!RegularExpression.isCheckDiyToneName(songDesc)) {
				Toast.makeText(this, R.string.crbt_diy_tone_desc_format_fail, Toast.LENGTH_SHORT).show();
			} else {
				isCheck = false;

			}

		} else {
			isCheck = false;
		}

		return isCheck;
	}

	/**
	 * Applies the same name and description rules as checkSongName with the result inverted (true
	 * means pass). The file-size check runs first, and the method refuses when isUploaded is
	 * already true.
	 */
	private boolean checkConditions() {

		// 检查文件大小是否符合要求
		boolean isCheck = false;
		if (!checkFileSize()) {
			return false;
		}

		String songName = ringToneNameTv.getText().toString();
		String songDesc = ringToneDescTv.getText().toString();
		if (MiguRingUtils.isEmpty(songName)) {
			Toast.makeText(this, R.string.crbt_diy_tone_name_not_null, Toast.LENGTH_SHORT).show();
		} else if (!RegularExpression.isCheckDiyToneName(songName) || Character.isDigit(songName.charAt(0))) {
			Toast.makeText(this, R.string.crbt_diy_tone_name_format_fail, Toast.LENGTH_SHORT).show();
		} else {
			if (!MiguRingUtils.isEmpty(songDesc)) {
				int count = songDesc.length();
				if (count < 3 || count > 48) {
					Toast.makeText(this, R.string.crbt_diy_tone_desc_count_fail, Toast.LENGTH_SHORT).show();
					return false;
				} else if (!RegularExpression.isCheckDiyToneName(songDesc)) {
					Toast.makeText(this, R.string.crbt_diy_tone_desc_format_fail, Toast.LENGTH_SHORT).show();
					return false;
				}
			}
			// isUploaded is set after a successful startToUpload, so a second upload from this
			// screen shows add_tone_to_upload instead.
			if (!isUploaded) {
				isCheck = true;

			} else {
				Toast.makeText(this, R.string.add_tone_to_upload, Toast.LENGTH_SHORT).show();
			}
		}
		return isCheck;
	}

	/**
	 * Only .mp3 and .wav files have limits, read from the user model. A limit of 0 or less means
	 * no limit, and other extensions always pass. For example, with a limit of 512000 bytes a
	 * 600000-byte mp3 is refused, and the toast shows 512000/1024 = 500.
	 */
	private boolean checkFileSize() {

		boolean result = true;

		if (saveFilePath.endsWith(".mp3")) {
			long maxsize = UserProfile.getInstance().getUserModel().getMp3MaxFileSize();
			if (maxsize > 0 && saveFileLengh > maxsize) {
				int sm = (int) (maxsize / 1024);

				String msg = getString(R.string.crbt_diy_upload_crbt_filesize_warning, "mp3", sm);

				Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
				result = false;
			}
		} else if (saveFilePath.endsWith(".wav")) {
			long maxsize = UserProfile.getInstance().getUserModel().getWavMaxFileSize();
			if (maxsize > 0 && saveFileLengh > maxsize) {
				int sm = (int) (maxsize / 1024);

				String msg = getString(R.string.crbt_diy_upload_crbt_filesize_warning, "wav", sm);

				Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
				result = false;
			}
		}
		return result;
	}

	/**
	 * 拍照上传头像
	 */
	private void takePhoto() {

		// The camera writes to DCIM/<millis>.jpg on external storage. The name is kept in the
		// "temp" preferences so that onActivityResult can rebuild the same path when the result
		// intent carries no data.
		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		// 清理掉之前的拍摄照片
		SharedPreferences sp = getSharedPreferences("temp", MODE_PRIVATE);
		// The previous temp photo is deleted first, so repeated captures leave one file behind.
		ImageTool.deletePhotoAtPathAndName(Environment.getExternalStorageDirectory().getAbsolutePath(),
				sp.getString("tempName", ""));
		String name = System.currentTimeMillis() + ".jpg";
		// 将文件名存入SharedPreferences中
		SharedPreferences.Editor edit = sp.edit();
		edit.putString("tempName", name);
		// commit writes synchronously, so the name is stored before the camera starts.
		edit.commit();

		Uri imageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/DCIM", name));
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		// 调用系统照相功能，完成后跳转到onActivityResult回调方法
		startActivityForResult(openCameraIntent, REQUEST_CODE_CROP);
		menuWindow.dismiss();
	}

	/**
	 * 选择图片
	 */
	private void choosePicture() {
		// The gallery result arrives under REQUEST_CODE_CROP with data.getData() set, so
		// onActivityResult uses that URI instead of the temp photo.
		Intent choosepictureIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		choosepictureIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		// 调用系统相册功能，完成后跳转到onActivityResult回调方法
		startActivityForResult(choosepictureIntent, REQUEST_CODE_CROP);
		menuWindow.dismiss();
	}

	/**
	 * Asks the system crop action for a square (1:1) JPEG of outputX by outputY pixels. Because
	 * return-data is true, the bitmap may come back in the "data" extra, which onActivityResult
	 * tries after the data URI path.
	 */
	public void cropImage(Uri uri, int outputX, int outputY, int requestCode) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, requestCode);
	}

	/**
	 * 启动线程开始上传图片
	 * 
	 * @param filePath
	 */
	private void startThreadToUpload(String filePath) {

		// The cancelable progress dialog plus progressType 0 lets onCancel stop this upload and
		// delete the file.
		this.showProgressDialog(this, null, getString(R.string.upload_picture_ongoing), true);
		progressType = 0;
		if (uploadPictureAsyncTask != null) {
			uploadPictureAsyncTask.cancel(true);
			uploadPictureAsyncTask = null;
		}
		uploadTime = System.currentTimeMillis();
		uploadPictureAsyncTask = new UploadPictureAsyncTask(this, mHandler, 2, uploadTime);
		// firstMenuName and secondMenuName come from the base activity and are passed through
		// unchanged.
		uploadPictureAsyncTask.execute(filePath, firstMenuName, secondMenuName);

	}

	/** 保存图片到本地 */
	private void saveBitmapToLocal(Bitmap mapbitmap) {

		// Writes the bitmap as JPEG at quality 100 into the "img" disk cache directory as
		// pic<millis>, with no extension. The upload starts only if the write finished without an
		// exception; a failure is dropped silently.
		String dir = ImageCache.getDiskCacheDir(this, "img").getAbsolutePath();
		String fileName = "pic" + System.currentTimeMillis();
		headIconPath = dir + File.separator + fileName;
		File file = new File(headIconPath);
		if (file != null && file.exists()) {
			file.delete();
		}
		boolean isSucess = false;
		try {
			file.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			mapbitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
			isSucess = true;
		} catch (Exception e) {

		}
		if (isSucess) {
			// 启动线程开始上传
			startThreadToUpload(headIconPath);
		}

	}

	/**
	 * 编辑界面保存
	 */
	private void showSaveFileDialog() {

		if (fileSaveDialog == null) {

			// When this screen is hosted inside a parent activity, the dialog attaches to the
			// parent.
			Activity activity = getParent() == null ? this : getParent();
			String name = ringToneNameTv.getText().toString();
			name = MiguRingUtils.isEmpty(name) ? fileName : name;

			fileSaveDialog = new FileSaveDialog(activity, name);

			fileSaveDialog.setIsShowContact(true);

			fileSaveDialog.setSaveclickListener(new FileSaveDialog.OnSaveclickListener() {

				@Override
				public void onSaveClick(int position, String fileName) {

					// The target is the typed name plus the original extension. An existing file
					// is refused rather than overwritten, and the dialog stays open.
					String newPath = MiguRingUtils.getEffectFileWithExtension(fileName, fileExtension);
					// 检查文件是否存在
					File saveToFile = new File(newPath);

					if (saveToFile.exists()) {
						Toast.makeText(getApplicationContext(), R.string.effect_file_is_exist, Toast.LENGTH_SHORT).show();
					} else {
						// 生成本地文件
						File srcFile = new File(intentFilePath);
						// renameTo moves the temp file. If it fails, saveFilePath stays on the
						// incoming path, so the ring is still set from the unmoved file.
						boolean isSuccess = srcFile.renameTo(saveToFile);

						saveFilePath = isSuccess ? newPath : intentFilePath;

						// For example, 15.0 seconds becomes 15000 ms.
						int duration = (int) (fileDuration * 1000);

						// The dialog's position selects the ring type. A null Uri means contact
						// ringtones cannot be set and are reported as failed.
						android.net.Uri newUri = RingdroidEditActivity.afterSavingRingtone(UploadDiyRingToneActivity.this, fileName,
								saveFilePath, duration, position);

						ArrayList<ContactModel> chooseList = fileSaveDialog.getChooseContactList();
						if (chooseList != null && chooseList.size() > 0) {

							boolean isSetContactRingSuccuse = false;

							if (newUri != null) {
								isSetContactRingSuccuse = MiguRingUtils.changeContactUserRingtoneByIds(getApplicationContext(),
										ToneSettingTools.translateContactIds(chooseList), newUri);
							}

							Toast.makeText(UploadDiyRingToneActivity.this,
									isSetContactRingSuccuse ? R.string.tip_setting_friends_alter_tone_succ
											: R.string.tip_setting_friends_alter_tone_fail,
									Toast.LENGTH_SHORT).show();
						} else {

							Toast.makeText(UploadDiyRingToneActivity.this,
									position == 3 ? getString(R.string.save_ring_success)
											: getString(R.string.save_ring_set_success),
									Toast.LENGTH_SHORT).show();
						}

						// scanMediaFile inserts the file into the app's media table directly. The
						// task below rescans the whole storage path.
						scanMediaFile(saveFilePath);

						// 记录统计
						MiguRingUtils.writeActionLog(getApplicationContext(), R.string.mobstat_diy_save_tone, "选择项" + position + 1
								+ (chooseList == null ? 0 : chooseList.size()) + "联系人");

						fileSaveDialog.dismissDialog();
						setResult(RESULT_OK);

						scanTask = new ScanMediaFileAsyncTask(UploadDiyRingToneActivity.this, mHandler);
						SDUtil sd = new SDUtil(UploadDiyRingToneActivity.this);

						// 更新铃声资源库中的数据变化
						scanTask.execute(sd.getpath_reflect());
						mHandler.sendEmptyMessageDelayed(0, 50);

						// The screen closes only after a save; the refused-name branch leaves it
						// open.
						finish();
					}
				}

			});
		}

		// The name is refreshed on every show because the user may have edited the field since the
		// dialog was built.
		String name = ringToneNameTv.getText().toString();
		fileSaveDialog.setFileName(MiguRingUtils.isEmpty(name) ? fileName : name);
		fileSaveDialog.showDialog();
	}

	/**
	 * Decodes the uploaded picture file and shows it. It returns false for an empty path or an
	 * undecodable file, leaving the old image in place.
	 */
	private boolean updateUserHead(String headIconPath) {

		boolean succ = false;

		if (!MiguRingUtils.isEmpty(headIconPath)) {
			Bitmap srcbitmap = BitmapFactory.decodeFile(headIconPath);
			if (srcbitmap != null) {
				ringToneIv.setImageBitmap(srcbitmap);
				succ = true;
			}
		}

		return succ;
	}

	@Override
	public void onCancel(DialogInterface dialog) {

		super.onCancel(dialog);
		// Only the shared progress dialog matters here. Type 0 cancels the picture upload and
		// deletes its file. Type 1 stops the subscription task only while it is still running.
		if (dialog == getProgressDialog()) {
			// 如果是上传图片
			if (progressType == 0) {
				cancelUpload();
				// 开通包月
			} else if (progressType == 1 && clubServiceAsyncTask != null
					&& clubServiceAsyncTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
				clubServiceAsyncTask.stopTask();
				clubServiceAsyncTask.cancel(true);
				clubServiceAsyncTask = null;
			}
		}

		// Reset for any cancelled dialog so a later cancel is not mistaken for an upload.
		progressType = -1;

	}

	/** 取消上传 */
	private void cancelUpload() {

		// 停止上传
		if (uploadPictureAsyncTask != null) {
			uploadPictureAsyncTask.cancel(true);
			uploadPictureAsyncTask = null;
		}

		// 删除生成的文件
		DeleteFileRunnable runnable = new DeleteFileRunnable(headIconPath);
		// run() is called directly, so the file is deleted on the calling thread.
		runnable.run();

	}

	@Override
	protected void handleMessage(Message msg) {

		super.handleMessage(msg);

		// Code 32 carries the picture-upload result; code 14 is the subscription callback.
		if (32 == msg.what) {

			dismissProgressDialog();
			progressType = -1;

			Bundle bundle = msg.getData();

			if (bundle != null) {
				String status = bundle.getString("status");
				String desc = bundle.getString("desc");
				String pictureUrl;
				// Only status 9110112 applies the returned picture id, URL and file; any other
				// status shows upload_picture_failure.
				if ("9110112".equals(status)) {
					pictureUrl = bundle.getString("pictureUrl");
					picture_Url = pictureUrl;
					String pictureId = bundle.getString("pictureId");
					picture_Id = pictureId;
					String filePath = bundle.getString("filePath");
					updateUserHead(filePath);
					// Clearing the path means a later cancel has no file to delete.
					headIconPath = null;
					uploadTime = 0;

					Toast.makeText(this, desc, Toast.LENGTH_SHORT).show();

				} else {
					Toast.makeText(this, R.string.upload_picture_failure, Toast.LENGTH_SHORT).show();
				}

			}
		}
		// 包月之后回调
		else if (msg.what == 14) {
			dismissProgressDialog();
			progressType = -1;
			Bundle bundle = msg.getData();
			String status = bundle.getString("status");
			String desc = bundle.getString("desc");
			String level = bundle.getString("level");
			String openCrbt = bundle.getString("openCRBT");
			boolean isUpdate = false;
			// openCRBT arrives as "true" or "false". When it differs from the model, the model is
			// updated, and turning CRBT off also clears the three cached CRBT collections.
			if (!MiguRingUtils.isEmpty(openCrbt)) {

				boolean isOpenCRBT = Boolean.parseBoolean(openCrbt);
				if (isOpenCRBT != UserProfile.getInstance().getUserModel().isOpenCrbt()) {
					UserProfile.getInstance().getUserModel().setOpenCrbt(isOpenCRBT);
					if (!isOpenCRBT) {
						// 清空彩铃数据
						UserProfile.getInstance().getUserModel().getCRBTDataMap().clear();
						UserProfile.getInstance().getUserModel().getCRBTunusedList().clear();
						UserProfile.getInstance().getUserModel().getCRBTusedList().clear();
					}
					isUpdate = true;
				}
			}
			// Status 5330000 shows desc and stores the returned level as the music VIP type when
			// one is given.
			if ("5330000".equals(status)) {
				Toast.makeText(this, desc, 0).show();

				// 更新vip类型
				if (!MiguRingUtils.isEmpty(level)) {
					UserProfile.getInstance().getUserModel().setMusicVipType(level);
					isUpdate = true;
				}

			} else {
				if (!MiguRingUtils.isEmpty(desc)) {
					Toast.makeText(this, desc, Toast.LENGTH_SHORT).show();
				}
			}

			// 是否保存用户信息
			if (isUpdate) {
				MiguRingUtils.saveUserModel(this, null);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The contact-picker result is handled first for every result code; the branches below
		// need RESULT_OK.
		parseSelectContactCallBack(requestCode, resultCode, data);

		if (resultCode == RESULT_OK) {

			// Request 222 closes the VIP confirm dialog.
			if (requestCode == 222) {
				if (openVipConfirmDialog != null && openVipConfirmDialog.isShow()) {
					openVipConfirmDialog.dismissDialog();
				}

				changeCrbtButtonState();
			}
			// 拍照上传头像
			else if (REQUEST_CODE_CROP == requestCode) {

				// A gallery pick returns its URI in data. The camera, given EXTRA_OUTPUT, may
				// return none, so the path is rebuilt from the stored tempName.
				Uri uri;
				// 从相册中获取
				if (data != null && data.getData() != null) {
					uri = data.getData();

				} else {
					String name = getSharedPreferences("temp", MODE_PRIVATE).getString("tempName", "");
					uri = Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/DCIM", name));
				}

				if (uri != null) {
					// The square crop size comes from the tone_crop_picture_size integer resource.
					int cropSize = getResources().getInteger(R.integer.tone_crop_picture_size);
					cropImage(uri, cropSize, cropSize, REQUEST_CODE_CROP_PICTURE);
				}
			} else if (REQUEST_CODE_CROP_PICTURE == requestCode && data != null) {

				// Prefers the file at the returned URI path and falls back to the "data" extra
				// bitmap.
				Bitmap bit = null;
				Uri in_img_uri = data.getData();
				if (in_img_uri != null) {
					String in_img_path = in_img_uri.getPath();
					bit = BitmapFactory.decodeFile(in_img_path);
				}
				if (bit == null) {
					// 获取剪切后的Bitmap对象
					Bundle bundle = data.getExtras();
					if (bundle != null) {
						bit = (Bitmap) bundle.get("data");
					}
				}

				if (bit != null) {
					saveBitmapToLocal(bit);
				}
			}
		}
	}

	@Override
	public void onButtonClick(MiguDialog dialog, View v, int which) {

		// A null dialog starts the subscription flow. Button 0 runs MusicClubServiceAsyncTask with
		// "11" and "3" under progressType 1. The VIP confirm dialog is closed whichever button was
		// pressed.
		if (dialog == null) {
			if (which == 0) {
				this.showProgressDialog(this, "", getString(R.string.tip_subscribing), true);
				progressType = 1;
				if (clubServiceAsyncTask != null) {
					clubServiceAsyncTask.cancel(true);
					clubServiceAsyncTask = null;
				}
				clubServiceAsyncTask = new MusicClubServiceAsyncTask(this, mHandler);
				clubServiceAsyncTask.execute("11", "3");
				MiguRingUtils.writeActionLog(this, R.string.mobstat_updatetoVip, R.string.crbt_diy_upload_crbt_title);
			}

			if (openVipConfirmDialog != null && openVipConfirmDialog.isShow()) {
				openVipConfirmDialog.dismissDialog();
			}

		} else if (dialog != null && dialog == tipDialog) {
			// 特级会员上传该彩铃
			if ("VIP".equals(UserProfile.getInstance().getUserModel().getMusicVipType()) && checkConditions()) {

				boolean isSuccess = MiguRingUtils.startToUpload(this, saveFilePath, picture_Id, picture_Url,
						ringToneNameTv.getText().toString().trim(), ringToneDescTv.getText().toString(),
						getString(R.string.crbt_diy_upload_tone_title), "", false, chartName);
				if (isSuccess) {
					// 记录统计
					MiguRingUtils.writeActionLog(getApplicationContext(), R.string.mobstat_diy_upload_tone, R.string.crbt_diy_upload_crbt_title);

					setResult(RESULT_OK);
					finish();
					// finish() does not return from the method, so the flag is still set.
					isUploaded = true;
				}

			}
			dialog.dismissDialog();

		} else if (dialog != null && dialog == diyUploadCautionDialog) {

			// Button 0 opens activity 87, passing secondMenuName under the "firstMenuName" key.
			if (which == 0) {
				Bundle ex = new Bundle();
				ex.putString("firstMenuName", secondMenuName);
				ActivityManager.gotoActivity(this, 87, ex, 0, null);
				dialog.dismissDialog();
			} else {

				dialog.dismissDialog();
			}

		} else if (dialog != null && dialog == SubVipDialog) {

			if (which == 0) {
				Bundle ex = new Bundle();
				ex.putString("firstMenuName", secondMenuName);
				dialog.dismissDialog();
				ActivityManager.gotoActivity(this, 53, ex, 0, null);
			} else {

				dialog.dismissDialog();
			}

		} else if (dialog != null && dialog == diyUploadCenterDialog) {

			// This dialog has only one button, so only index 0 closes it.
			if (which == 0) {
				dialog.dismissDialog();
			}

		} else if (dialog != null && dialog == noRingDialog) {
			// Confirming uploads even though CRBT is not open, then follows the same success route
			// as uploadDiyRing.
			if (which == 0) {
				noRingDialog.dismissDialog();

				boolean isSuccess = MiguRingUtils.startToUpload(this, saveFilePath, picture_Id, picture_Url,
						ringToneNameTv.getText().toString().trim(), ringToneDescTv.getText().toString(),
						getString(R.string.crbt_diy_upload_tone_title), "", false, chartName);

				if (isSuccess) {
					// 记录统计
					MiguRingUtils.writeActionLog(getApplicationContext(), R.string.mobstat_diy_upload_tone, R.string.crbt_diy_upload_crbt_title);

					setResult(RESULT_OK);

					if (chartName == null) {
						Bundle bundle = new Bundle();
						bundle.putString(TopicMusicListActivity.CHARTNAME, "");
						ActivityManager.gotoActivity(this, ActivityManager.ACTIVITY_UPLOAD_MANAGER, bundle, 0, null);
						MiguRingUtils.writeActionLog(getApplicationContext(), R.string.mobstat_user_upload, R.string.tab_name_user_tone);
					} else {
						Bundle bundle = new Bundle();
						bundle.putString(TopicMusicListActivity.CHARTNAME, chartName);
						ActivityManager.gotoActivity(this, ActivityManager.ACTIVITY_UPLOAD_MANAGER, bundle, 0, null);
						MiguRingUtils.writeActionLog(this, R.string.mobstat_maintab_diy_up_succeed, "");

					}

					finish();
					isUploaded = true;
				}

			} else {
				noRingDialog.dismissDialog();
			}
		}
	}

	/*
	 * 处理上传逻辑
	 */
	public void uploadDiyRing() {

		// Runs only after the gates in onClick and checkConditions. Without CRBT it opens
		// noRingDialog, whose confirm repeats this upload. With CRBT it uploads directly, and on
		// success it opens the upload manager, logs the event, finishes and sets isUploaded.
		UserModel userModel = UserProfile.getInstance().getUserModel();
		if (!userModel.isOpenCrbt()) {

			createnoRingDialog(R.string.sub_diy_dialog_putong, new String[] { nameConfirm, nameCancel });
		} else {
			// picture_Id and picture_Url are null when no picture was uploaded.
			boolean isSuccess = MiguRingUtils.startToUpload(this, saveFilePath, picture_Id, picture_Url,
					ringToneNameTv.getText().toString().trim(), ringToneDescTv.getText().toString(),
					getString(R.string.crbt_diy_upload_tone_title), "", false, chartName);

			if (isSuccess) {
				// 记录统计
				MiguRingUtils.writeActionLog(getApplicationContext(), R.string.mobstat_diy_upload_tone, R.string.crbt_diy_upload_crbt_title);

				setResult(RESULT_OK);

				if (chartName == null) {
					Bundle bundle = new Bundle();
					bundle.putString(TopicMusicListActivity.CHARTNAME, "");
					ActivityManager.gotoActivity(this, ActivityManager.ACTIVITY_UPLOAD_MANAGER, bundle, 0, null);
					MiguRingUtils.writeActionLog(getApplicationContext(), R.string.mobstat_user_upload, R.string.tab_name_user_tone);
				} else {
					Bundle bundle = new Bundle();
					bundle.putString(TopicMusicListActivity.CHARTNAME, chartName);
					ActivityManager.gotoActivity(this, ActivityManager.ACTIVITY_UPLOAD_MANAGER, bundle, 0, null);
					MiguRingUtils.writeActionLog(this, R.string.mobstat_maintab_diy_up_succeed, "");
				}

				finish();
				isUploaded = true;
			}
		}

	}

	@Override
	public void onBackPressed() {

		// 返回编辑界面
		Intent intent = new Intent();
		// Returns the current path so the editor sees a file moved by a local save; the result is
		// set before finish so it reaches the caller.
		intent.putExtra("saveFilePath", saveFilePath);
		setResult(RESULT_OK, intent);
		finish();
		HashMap<String, String> infos = new HashMap<String, String>();
		if (chartName != null && !(chartName.equals(""))) {
			infos.put("charName", chartName);
		} else {
			infos.put("charName", "");
		}
		infos.put("fromclick", Constants.MUSIC_SOURCE);
		// The tracking event is sent after finish(), which still lets this method complete.
		Track.onKVEvent(this, Constants.MGR_DIY_WORKING_UPCRBT_BACK, "flag", infos, "", "", "", "", "", "");
	}

	/**
	 * 将编辑完成后生成的音乐文件扫描入库
	 */
	private void scanMediaFile(String oldPath) {

		// Reads the tag and considers only files with a positive duration. The media id is the md5
		// of the path followed by the duration; for example, "/sdcard/a.mp3" with 15000 hashes
		// "/sdcard/a.mp315000". Ids already in the table are skipped.
		boolean updateDB = false;

		MediaTag mediaInfo = new MediaTag();
		if (mediaInfo.openFile(oldPath, false)) {
			int duration = mediaInfo.duration();

			if (duration > 0) {

				String sourceidStr = oldPath + duration;
				String mediaId = Utils.md5(sourceidStr.getBytes());

				MediaDBAdapter db = new MediaDBAdapter(this);
				db.open();
				// 本地保存的时候检查该文件是否已经入库
				boolean isneedinert = !db.isExistByMediaId(mediaId);

				if (isneedinert) {
					String musicName = mediaInfo.getTitle();
					String singerName = mediaInfo.getArtist();

					String pinyin = HanziToPinyin.convertPinyin(musicName);

					if (!MiguRingUtils.isEmpty(pinyin)) {
						char first = pinyin.charAt(0);

						// The uppercase first letter is prefixed as a sort key: "ling" becomes
						// "Lling", "Ling" becomes "LLing", and "3x" becomes "#3x". An empty pinyin
						// is left unchanged.
						if (first >= 'a' && first <= 'z') {// 如果是小写字母转换成大写
							pinyin = String.valueOf((char) (first - 32)) + pinyin;
						} else if (first >= 'A' && first <= 'Z') {
							pinyin = String.valueOf(first) + pinyin;
						} else {
							pinyin = "#" + pinyin;
						}
					}

					File file = new File(oldPath);
					long fileSize = file.length();

					String name = MediaUtil.getFileName(oldPath);
					// Defaults to "mp3" when no dot appears after the first character. For
					// example, "a.WAV" gives "wav", but ".mp3" keeps the default because its dot
					// is at index 0.
					String mimType = "mp3";
					String fileName = MediaUtil.getSuffixFileName(oldPath);
					int where = fileName.lastIndexOf(".");
					if (where > 0) {
						mimType = fileName.substring(where + 1);
					}
					if (!MiguRingUtils.isEmpty(mimType)) {
						mimType = mimType.toLowerCase(Locale.US);
					}

					AlertToneModel tone = new AlertToneModel();
					tone.setMediaId(mediaId);
					tone.setMusicName(musicName);
					tone.setSingerName(singerName);
					tone.setSortPinyin(pinyin);
					tone.setFileName(name);
					tone.setFilePath(oldPath);
					tone.setFileLength(fileSize);
					tone.setDuration(duration);
					tone.setSystemRingtone(false);
					tone.setMimeType(mimType);
					long mediaIddd = db.insertMediaInfo(this, tone);
					// The change broadcast below is sent only when the insert returns a positive
					// row id.
					updateDB = mediaIddd > 0L;
				}
			}
			// close runs only when openFile succeeded.
			mediaInfo.close();
		}

		if (updateDB) {

			sendBroadcast(new Intent("android.intent.action.MEDIA_TABLE_CHANGE"));

		}
	}

	/**
	 * 跳到联系人列表
	 * 
	 * @param context
	 */
	public void gotoSelectContact(Context context) {

		// Opens the contact picker with checkboxes, preselecting the current list. Its result
		// returns under request 257 to parseSelectContactCallBack.
		Bundle extras = new Bundle();
		extras.putBoolean("needCheckBox", true);
		extras.putBoolean("isSetAlertTone", true);
		extras.putParcelableArrayList("choosedContactList", getChooseContactList());
		ActivityManager.gotoActivity(context, ActivityManager.ACTIVITY_FRIEND_CONTACT_MAIN, extras, 257, null);

	}

	/**
	 * Contacts chosen in the picker; null until the first pick. onUploadRingClick sets their
	 * ringtones.
	 */
	private ArrayList<ContactModel> chooseContactList;

	public ArrayList<ContactModel> getChooseContactList() {
		return chooseContactList;
	}

	public void setChooseContactList(ArrayList<ContactModel> chooseContactList) {
		this.chooseContactList = chooseContactList;
	}

	/**
	 * Called for every activity result. On request 257 with RESULT_OK, it stores the list and
	 * immediately saves with position 3, which also sets the chosen contacts' ringtones.
	 */
	public void parseSelectContactCallBack(int requestCode, int resultCode, Intent data) {
		if (requestCode == 257) {
			if (resultCode == RESULT_OK) {
				ArrayList<ContactModel> chooseList = data.getParcelableArrayListExtra("resultChooseList");
				setChooseContactList(chooseList);
				onUploadRingClick(3);
			}
		}
	}

	/**
	 * Follows the same save sequence as the FileSaveDialog listener, but takes the name from the
	 * field and the position from the caller, and sends an extra diyLocalSave broadcast.
	 */
	private void onUploadRingClick(int position) {

		String name = ringToneNameTv.getText().toString();
		// The name has already passed checkSongName in every caller from onClick.
		String newPath = MiguRingUtils.getEffectFileWithExtension(name, fileExtension);
		// 检查文件是否存在
		File saveToFile = new File(newPath);

		if (saveToFile.exists()) {
			Toast.makeText(getApplicationContext(), R.string.effect_file_is_exist, Toast.LENGTH_SHORT).show();
		} else {
			// 生成本地文件
			File srcFile = new File(intentFilePath);
			// On a failed rename, the ring is set from the unmoved incoming file.
			boolean isSuccess = srcFile.renameTo(saveToFile);

			saveFilePath = isSuccess ? newPath : intentFilePath;

			int duration = (int) (fileDuration * 1000);

			android.net.Uri newUri = RingdroidEditActivity.afterSavingRingtone(UploadDiyRingToneActivity.this, name, saveFilePath,
					duration, position);

			ArrayList<ContactModel> chooseList = getChooseContactList();
			// With contacts chosen, the toast reports the contact setting result instead of the
			// save result.
			if (chooseList != null && chooseList.size() > 0) {

				boolean isSetContactRingSuccuse = false;

				if (newUri != null) {
					isSetContactRingSuccuse = MiguRingUtils.changeContactUserRingtoneByIds(getApplicationContext(),
							ToneSettingTools.translateContactIds(chooseList), newUri);
				}

				Toast.makeText(this,
						isSetContactRingSuccuse ? R.string.tip_setting_friends_alter_tone_succ
								: R.string.tip_setting_friends_alter_tone_fail,
						Toast.LENGTH_SHORT).show();
			} else {

				Toast.makeText(this,
						position == 3 ? getString(R.string.save_ring_success)
								: getString(R.string.save_ring_set_success),
						Toast.LENGTH_SHORT).show();
			}

			scanMediaFile(saveFilePath);

			// 记录统计
			MiguRingUtils.writeActionLog(getApplicationContext(), R.string.mobstat_diy_save_tone,
					"选择项" + position + 1 + (chooseList == null ? 0 : chooseList.size()) + "联系人");

			setResult(RESULT_OK);

			scanTask = new ScanMediaFileAsyncTask(UploadDiyRingToneActivity.this, mHandler);
			SDUtil sd = new SDUtil(UploadDiyRingToneActivity.this);

			// 更新铃声资源库中的数据变化
			scanTask.execute(sd.getpath_reflect());
			mHandler.sendEmptyMessageDelayed(0, 50);

			// Only this path sends the diyLocalSave broadcast; the dialog path does not.
			sendBroadcast(new Intent("com.ixbenia.miguring.diyLocalSave"));

			finish();
		}
	}

	/**
	 * Removes one leading space per change. setText triggers onTextChanged again, so "  ab"
	 * becomes " ab" and then "ab", and a lone " " becomes empty.
	 */
	private TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

			// The empty check guards charAt(0) below.
			if (!TextUtils.isEmpty(ringToneNameTv.getText())) {
				String toneName = ringToneNameTv.getText().toString();
				if (toneName != null) {
					if (toneName.charAt(0) == ' ' && toneName.length() > 1) {
						ringToneNameTv.setText(toneName.substring(1));
					} else if (toneName.charAt(0) == ' ' && toneName.length() == 1) {
						ringToneNameTv.setText(null);
					}
				}
			}

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

}
