/*
 * Shows the user's DIY monthly ring package state and lets them subscribe, unsubscribe, add the
 * ring monthly package, or open VIP first. onCreate builds the views with init and, when logged
 * in, setData picks texts, a price and which buttons show from the DIY and CRBT monthly flags in
 * the UserProfile model. A button press sets mDialogType and shows a confirm dialog, and
 * onButtonClick then starts one of four async tasks behind a progress dialog. The task results
 * come back through handleMessage, and the subscribe and upgrade replies go to orderSDK, which
 * charges currPrice through MiguSdk.pay. PayCallback then updates and saves the user model and
 * redraws with setData, while cancelling the progress dialog or destroying the activity stops
 * tasks still running.
 */
package com.ixbenia.miguring.activity.myring;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zendarel.sdk.api.MiguSdk;
import com.zendarel.sdk.api.PayInfo;
import com.belratix.mandroid.Track;
import com.ixbenia.miguring.Constants;
import com.ixbenia.miguring.R;
import com.ixbenia.miguring.Theme;
import com.ixbenia.miguring.activity.BasicActivity;
import com.ixbenia.miguring.asyncTask.MusicClubServiceAsyncTask;
import com.ixbenia.miguring.asyncTask.SubDIYMonthlyAsyncTask;
import com.ixbenia.miguring.asyncTask.SubscribeCrbtMonthlyAsyncTask;
import com.ixbenia.miguring.asyncTask.UnsubDIYMonthlyAsyncTask;
import com.ixbenia.miguring.asyncTask.UpGradeDIYMonthlyAsyncTask;
import com.ixbenia.miguring.broadcastReceiver.TokenLoginReceiver;
import com.ixbenia.miguring.model.UserModel;
import com.ixbenia.miguring.model.UserProfile;
import com.ixbenia.miguring.token.TokenService;
import com.ixbenia.miguring.util.ActivityManager;
import com.ixbenia.miguring.util.MiguRingUtils;
import com.ixbenia.miguring.widget.MiguDialog;

import java.io.InputStream;

/**
 * 订购DIY包月
 * 
 */
public class NewSubDiyMonthActivity extends BasicActivity implements TokenLoginReceiver.TokenLoginListener,
																	 MiguDialog.ButtonOnClickListener {
	
	/**
	 * Action codes kept in mDialogType; onButtonClick switches on them to decide which task a
	 * press on button id 0 starts.
	 */
	private static final int DIALOG_TYPE_SUB_VIP = 1;
	private static final int DIALOG_TYPE_SUB_DIY = 2;
	private static final int DIALOG_TYPE_UNSUB_DIY = 3;
	private static final int DIALOG_TYPE_DIY_UPGRADE = 4;											 
	
	/**
	 * Request codes checked in onActivityResult, where a RESULT_OK reply for either one refreshes
	 * the screen through setData.
	 */
	private final int REQUEST_CODE_LOGIN = 1993;
	private final int REQUEST_CODE_VIP = 1994;
	
	private TextView msgTextView, diyIntroduce;
	private Button btnSubOrUnsub, btnGotoCrbt, btnLeft, btnRight;
	private Bitmap mBitmap;
	/**
	 * Task handles: each gotoX method cancels and replaces its own handle, and onCancel and
	 * onDestroy stop the ones whose status is still RUNNING.
	 */
	private SubscribeCrbtMonthlyAsyncTask crbtMonthlyAsyncTask;
	private MusicClubServiceAsyncTask taskMusicClub;
	private SubDIYMonthlyAsyncTask taskSubDiy;
	private UnsubDIYMonthlyAsyncTask taskUnsubDiy;
	private UpGradeDIYMonthlyAsyncTask taskUpgradeDiy;
	/**
	 * mDialogs holds the confirm prompts built from string resources and mDialog holds plain
	 * message text. noRingDialog and noVipDialog hold their own prompts. Each one is created
	 * lazily with the tip_title title and reports its presses to onButtonClick.
	 */
	private MiguDialog mDialog, mDialogs, noRingDialog, noVipDialog; 
	private TokenLoginReceiver tokenLoginReceiver;
	/**
	 * True while a progress dialog waits for the background token login; onCancel reads it to
	 * choose between stopping that login and stopping tasks.
	 */
	private boolean isWaitingTokenLogin = false;
	private String nameConfirm = null, nameCancel = null;
	/**
	 * Set once VIP has been opened and the DIY subscription chained after it, so handleSubDIY
	 * shows sub_vip_diy_fail_desc instead of the server text; each press of btnSubOrUnsub clears
	 * it.
	 */
	private boolean openVipSucc = false;
	
	/**
	 * -1 means no action is pending; onButtonClick resets it to -1 after every routed press.
	 */
	private int mDialogType = -1;
	/**
	 * Price handed to PayInfo in orderSDK; it stays "0" unless setData picks a value for the
	 * user's current state.
	 */
	private String currPrice = "0";

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_sub_diy_month_layout);
		setActivityTitleType(1);
		String titleName = getString(R.string.sub_diy_title);
		setTitleName(titleName);
		// The menu names are passed to the subscribe and unsubscribe tasks in gotoOpenDiyMonth and
		// gotoCloseDiyMonth.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			this.firstMenuName = bundle.getString("firstMenuName");
		}
		this.secondMenuName = titleName;
		setShowBackButton(true);
		nameConfirm = getString(R.string.confirm);
		nameCancel = getString(R.string.cancel);
		init();
		// When not logged in, the main button becomes a login prompt; onClick then starts a login,
		// and message 13 or onActivityResult calls setData afterwards.
		if (UserProfile.getInstance().isLogin()) {
			setData();
		} else {
			btnSubOrUnsub.setText(R.string.now_login);
		}
	}
	
	/**
	 * Shared pay callback that orderSDK passes to MiguSdk.pay.
	 */
	private MiguSdk.IPayCallback payCallback = new PayCallback();
	private class PayCallback implements MiguSdk.IPayCallback {
		
		/**
		 * Result code 1 marks DIY monthly as open, saves the model and redraws. Code 2 redraws
		 * only for message id 8000120. Any other code leaves the model as it is.
		 */
		public void onResult(int resultCode, String resultMsgID, String resultMsg, String itemID, Object extData) {
			switch (resultCode) {
			case 1 :
				UserProfile.getInstance().getUserModel().setOpenDIYMonthly(true);
				MiguRingUtils.saveUserModel(NewSubDiyMonthActivity.this, null);
				setData();
				break;
			case 2 :
				// Message id 8000121 takes no action here.
				if ("8000121".equals(resultMsgID)) {
				} else if ("8000120".equals(resultMsgID)) {
					setData();
				}
				break;
			default:
				break;
			}
			// Every non-empty SDK message is shown in mDialog with a single enter button.
			if (!"".equals(resultMsg)) {
				createDialog(resultMsg, new String[] {getString(R.string.enter)});
			}
		}
		
	}
	
	/**
	 * Sets the screen for one of four states of the DIY and CRBT monthly flags. It only shows or
	 * changes views, so views a previous call showed stay visible.
	 */
	private void setData(){
		UserModel userModel = UserProfile.getInstance().getUserModel();
		// Only CMCC users, or users who still need to bind a phone, get the package options;
		// everyone else sees a not-supported label on a button that can't be clicked.
		if (UserProfile.getInstance().isCMCC() || UserProfile.getInstance().isNeedBindPhone()) {
			if (userModel.isOpenDIYMonthly() && userModel.isOpenCRBTMonthly()) {
				msgTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0f);
				msgTextView.setTextColor(Color.parseColor("#FF3399"));
				msgTextView.setText(getString(R.string.diymem_open_diy));
				diyIntroduce.setVisibility(View.GONE);
				btnSubOrUnsub.setVisibility(View.VISIBLE);
				btnSubOrUnsub.setText("退      订");
				btnSubOrUnsub.setClickable(true);
			} else if (userModel.isOpenDIYMonthly() && !userModel.isOpenCRBTMonthly()) {
				btnSubOrUnsub.setVisibility(View.GONE);
				msgTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0f);
				msgTextView.setTextColor(Color.parseColor("#FF3399"));
				msgTextView.setText(getString(R.string.diymem_open_diy));
				String atipStr = getString(R.string.diymem_open_diy_tips1);
				// setSpan throws IndexOutOfBoundsException if the resource text is shorter than
				// the span, so diymem_open_diy_tips1 must have at least 19 characters.
				SpannableStringBuilder builder = new SpannableStringBuilder(atipStr);		
				ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.parseColor("#FF3399"));
				// Colours characters 0 to 18 in the highlight colour #FF3399.
				builder.setSpan(redSpan, 0, 19, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				diyIntroduce.setText(builder);
				
				btnLeft.setVisibility(View.VISIBLE);
				btnLeft.setText("了解彩铃包月");
				// String.valueOf(400.0) gives "400.0", the price charged if the user confirms the
				// upgrade through btnRight.
				currPrice = String.valueOf(400.0);
				
				btnRight.setVisibility(View.VISIBLE);
				btnRight.setText(getString(R.string.diymem_open_crbt));
				btnRight.setClickable(true);
				
			} else if (userModel.isOpenCRBTMonthly() && !userModel.isOpenDIYMonthly()) {
				btnSubOrUnsub.setVisibility(View.GONE);
				msgTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0f);
				msgTextView.setTextColor(Color.parseColor("#333333"));
				msgTextView.setText(getString(R.string.diymem_close_diy));
				
				String atipStr = getString(R.string.diymem_open_diy_tips);
				SpannableStringBuilder builder = new SpannableStringBuilder(atipStr);		
				ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.parseColor("#FF3399"));
				// Colours characters 9 to 16, so diymem_open_diy_tips needs at least 17
				// characters.
				builder.setSpan(redSpan, 9, 17, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				
				diyIntroduce.setText(builder);
				
				btnGotoCrbt.setVisibility(View.VISIBLE);
				btnGotoCrbt.setText("咪咕彩铃包月");
				
			} else {
				// Neither package is open; the state text is hidden unless the user can't use the
				// service at all.
				msgTextView.setVisibility(View.GONE);
				diyIntroduce.setVisibility(View.GONE);
				// Neither a ring gateway user nor someone needing binding: the button is hidden
				// and only the cannot-use message shows.
				if (!userModel.isCenterCrbtGateway() && !UserProfile.getInstance().isNeedBindPhone()) {//是否为彩铃网关
					btnSubOrUnsub.setVisibility(View.GONE);
					msgTextView.setText(R.string.cannot_use_crbt_diy_monthly);
					msgTextView.setVisibility(View.VISIBLE);
				} else {
					String musicVipType = userModel.getMusicVipType();
					// Worked prices: VIP and SUPERMEMBER give "210.0", MEMBER "270.0" and
					// NONMEMBER "300.0", each with its own button label. Any other type leaves
					// both the label and currPrice unchanged.
					if (userModel.isOpenCrbt()) {//已开通彩铃
						if ("VIP".equals(musicVipType)) {
							currPrice = String.valueOf(210.0);
							btnSubOrUnsub.setText(R.string.sub_diy_btn_supervip);
						} else if ("SUPERMEMBER".equals(musicVipType)) {
							currPrice = String.valueOf(210.0);
							btnSubOrUnsub.setText(R.string.sub_diy_btn_gaoji);
						} else if ("MEMBER".equals(musicVipType)) {
							currPrice = String.valueOf(270.0);
							btnSubOrUnsub.setText(R.string.sub_diy_btn_putong);
						} else if ("NONMEMBER".equals(musicVipType)) {
							currPrice = String.valueOf(300.0);
							btnSubOrUnsub.setText(R.string.sub_diy_btn_nonmember);
						}
					} else {//未开通彩铃
						// Without the ring function only VIP gets a price ("210.0"); other types
						// get the uncrbt label and keep the previous currPrice.
						if ("VIP".equals(musicVipType)) {
							currPrice = String.valueOf(210.0);
							btnSubOrUnsub.setText(R.string.sub_diy_btn_supervip);
						} else {
							btnSubOrUnsub.setText(R.string.sub_diy_btn_uncrbt);
						}
					}
				}
			}
		} else {
			btnSubOrUnsub.setText(R.string.supermem_nosupport_other);
			btnSubOrUnsub.setClickable(false);
		}
	}
	
	

	/**
	 * 界面初始化
	 */
	private void init () {
		
		// The three section headers below get identical sizes, margins, text size and red text
		// through Theme.pix scaling.
		RelativeLayout userring_titlelayout = (RelativeLayout) findViewById(R.id.userring_titlelayout);
		View userring_titleimg = findViewById(R.id.userring_titleimg);
		TextView userring_titletext = (TextView) findViewById(R.id.userring_titletext);
		
		Theme.setViewSize(userring_titlelayout, -1, Theme.pix(80));
		Theme.setViewSize(userring_titleimg, Theme.pix(6), Theme.pix(35));
		Theme.setViewMargin(userring_titleimg, Theme.pix(15), 0, 0, 0);
		Theme.setViewMargin(userring_titletext, Theme.pix(30), 0, 0, 0);
		Theme.setTextSize(userring_titletext, Theme.size32);
		userring_titletext.setTextColor(Theme.colorRed);
		Theme.setViewMargin(userring_titlelayout, 0, Theme.pix(30), 0, 0);
		
		RelativeLayout privileg_titlelayout = (RelativeLayout) findViewById(R.id.privileg_titlelayout);
		View privileg_titleimg = findViewById(R.id.privileg_titleimg);
		TextView privileg_titletext = (TextView) findViewById(R.id.privileg_titletext);
		
		Theme.setViewSize(privileg_titlelayout, -1, Theme.pix(80));
		Theme.setViewSize(privileg_titleimg, Theme.pix(6), Theme.pix(35));
		Theme.setViewMargin(privileg_titleimg, Theme.pix(15), 0, 0, 0);
		Theme.setViewMargin(privileg_titletext, Theme.pix(30), 0, 0, 0);
		Theme.setTextSize(privileg_titletext, Theme.size32);
		privileg_titletext.setTextColor(Theme.colorRed);
		Theme.setViewMargin(privileg_titlelayout, 0, Theme.pix(30), 0, 0);
		
		RelativeLayout operation_titlelayout = (RelativeLayout) findViewById(R.id.operation_titlelayout);
		View operation_titleimg = findViewById(R.id.operation_titleimg);
		TextView operation_titletext = (TextView) findViewById(R.id.operation_titletext);
		
		Theme.setViewSize(operation_titlelayout, -1, Theme.pix(80));
		Theme.setViewSize(operation_titleimg, Theme.pix(6), Theme.pix(35));
		Theme.setViewMargin(operation_titleimg, Theme.pix(15), 0, 0, 0);
		Theme.setViewMargin(operation_titletext, Theme.pix(30), 0, 0, 0);
		Theme.setTextSize(operation_titletext, Theme.size32);
		operation_titletext.setTextColor(Theme.colorRed);
		Theme.setViewMargin(operation_titlelayout, 0, Theme.pix(30), 0, 0);

		ImageView ivUserServiceStatus = (ImageView) findViewById(R.id.ivUserServiceStatus);
		// The raw resource stream is decoded with Theme's options, then scaled to the full screen
		// width and 60% of the screen height.
		InputStream is = getResources().openRawResource(R.drawable.sub_diyvip_month_bg);
		
		// Integer arithmetic: a 1280-pixel screen gives 1280 * 6 / 10 = 768.
		int mheight = Theme.getScreenHeight(this) * 6 / 10;
		try {
			Bitmap bmp = BitmapFactory.decodeStream(is, null, Theme.getbitops());
			mBitmap = Bitmap.createScaledBitmap(bmp, Theme.getScreenWidth(this), mheight, true);
			ivUserServiceStatus.setImageBitmap(mBitmap);
		} catch (OutOfMemoryError e) {
			finish();
		}
		
		msgTextView = (TextView) findViewById(R.id.isubsribe);
		diyIntroduce = (TextView) findViewById(R.id.diy_introduce);
		
		btnLeft = (Button) findViewById(R.id.ButtonLeft);
		btnRight = (Button) findViewById(R.id.ButtonRight);
		btnGotoCrbt = (Button) findViewById(R.id.subcribe_crbt_button);
		// Draws btnGotoCrbt's white background with 2-pixel scaled corners and a 2-pixel stroke.
		Theme.drawBgMain(btnGotoCrbt,  Theme.colorWhite, Theme.pix(2), Theme.pix(2) , Theme.pix(2), Theme.pix(2),
				Theme.colorButtonBgStroke, Theme.pix(2));

		btnSubOrUnsub = (Button) findViewById(R.id.subcribe_button);
		
		// Each button reports to onClick, which compares the view reference to tell them apart.
		btnSubOrUnsub.setOnClickListener(this);
		btnLeft.setOnClickListener(this);
		btnRight.setOnClickListener(this);
		btnGotoCrbt.setOnClickListener(this);
	}
	
	/**
	 * 处理等待登陆，显示提示框
	 */
	private void doBeingTokenLogin(){
		// The progress dialog attaches to the parent activity when this one is hosted inside
		// another.
		showProgressDialog(getParent() == null ? this : getParent(), "", getString(R.string.tip_logining), true);
		isWaitingTokenLogin = true;
		registTokenLoginReceiver();
	}
	
	/**
	 * 注册自动登陆监听接口
	 */
	private void registTokenLoginReceiver() {
		// The receiver is created once and reused; each call registers it again for the finish
		// action, and onCancel unregisters it.
		if (tokenLoginReceiver == null) {
			tokenLoginReceiver = new TokenLoginReceiver();
			tokenLoginReceiver.setTokenLoginListener(this);
		}
		IntentFilter tokenLoginBroadcastFileter = new IntentFilter();
		tokenLoginBroadcastFileter.addAction("token.login.broadcast.FINISH");
		registerReceiver(tokenLoginReceiver, tokenLoginBroadcastFileter);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		// btnGotoCrbt and btnLeft both open screen 112 with an empty bundle and log the same
		// statistics and tracking event.
		if(v==btnGotoCrbt){
			Bundle bundle = new Bundle();
	        ActivityManager.gotoActivity(this, 112, bundle, 0, null);
	        MiguRingUtils.writeActionLog(this, R.string.mobstat_crbtMonth,
	                R.string.tab_name_more_info);
	        Track.onEvent(this, Constants.MGR_MAIN_MY_CRBTMONTH, "", "", "", "", "", "", "");
		}
		
		if (v == btnLeft) {
			Bundle bundle = new Bundle();
	        ActivityManager.gotoActivity(this, 112, bundle, 0, null);
	        MiguRingUtils.writeActionLog(this, R.string.mobstat_crbtMonth,
	                R.string.tab_name_more_info);
	        Track.onEvent(this, Constants.MGR_MAIN_MY_CRBTMONTH, "", "", "", "", "", "", "");
		}
		
		if (v == btnRight) {
			mDialogType = DIALOG_TYPE_DIY_UPGRADE;
			// The int-content createDialog only prepares mDialogs and doesn't show it, so each
			// caller must call showDialog itself.
			createDialog(R.string.sub_diy_tip_unsubdiy2, new String[] { nameConfirm, nameCancel });
			mDialogs.showDialog();
		}
		
		if (v == btnSubOrUnsub) {
			openVipSucc = false;
			UserModel userModel = UserProfile.getInstance().getUserModel();
			if(UserProfile.getInstance().isLogin()) {
				// Users who must bind a phone get the binding dialog instead of any package
				// action.
				if(UserProfile.getInstance().isNeedBindPhone()){
					showPhoneBindDialog(this);
				}else{
					// The both-monthly-open state offers to unsubscribe. The neither-open state
					// offers DIY monthly, or VIP first when there is no ring function and no VIP.
					if (userModel.isOpenDIYMonthly() && userModel.isOpenCRBTMonthly()){//已经开通彩铃包月
						mDialogType = DIALOG_TYPE_UNSUB_DIY;
						createDialog(R.string.sub_diy_tip_unsubdiy1, new String[] { nameConfirm, nameCancel });
						mDialogs.showDialog();
					} else if (!userModel.isOpenDIYMonthly() && !userModel.isOpenCRBTMonthly()) {
						// Mixed states, where only one package is open, do nothing here; setData
						// hides this button in both of them.
						if (userModel.isOpenCrbt() || "VIP".equals(userModel.getMusicVipType())) {
							mDialogType = DIALOG_TYPE_SUB_DIY;
							createDialog(R.string.sub_diy_tip_subdiy, new String[] { nameConfirm, nameCancel });
							// The prompt text is replaced by the button's own label, so the user
							// confirms the exact offer and price setData chose.
							mDialogs.setTextContent(btnSubOrUnsub.getText().toString());
							mDialogs.showDialog();
						} else {
							mDialogType = DIALOG_TYPE_SUB_VIP;
							createnoVipDialog(R.string.supermem_nocrbtfunction, new String[] { nameConfirm, nameCancel });
						}
					}
				}
			}else{//未登陆
				// A background token login is still running, so the screen waits for it instead of
				// starting a second login.
				if(TokenService.isBeingTokenLogin){
					doBeingTokenLogin();
				}else{
					MiguRingUtils.startUserLogin(mHandler);
				}
			}
		}
	}
	
	/**
	 * Reuses one lazily created dialog and always shows the same fixed text about needing the ring
	 * function, whatever contentID is passed.
	 */
	private void createnoVipDialog(int contentID, String[] buttons) {
		if (noVipDialog == null) {
			noVipDialog = new MiguDialog(this, 2);
			noVipDialog.setTitle(R.string.tip_title);
		}
		noVipDialog.setTextContent("该业务须有彩铃功能支持，系统检测到您未开通此功能。您可通过开通咪咕特级会员免费获得彩铃功能。");
		noVipDialog.setButtonTextArray(buttons);
		noVipDialog.showDialog();
		noVipDialog.setButtonOnClickListener(this);
	}

	/**
	 * Prepares mDialogs with the given text and buttons without showing it.
	 */
	private void createDialog(int contentID, String[] buttons) {
		if (mDialogs == null) {
			mDialogs = new MiguDialog(this, 2);
			mDialogs.setTitle(R.string.tip_title);
		}
		mDialogs.setTextContent(contentID);
		mDialogs.setButtonTextArray(buttons);
		mDialogs.setButtonOnClickListener(this);
	}
	
	@Override
	public void onTokenLoginFinish() {
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		if (dialog instanceof ProgressDialog) {
			if (isWaitingTokenLogin) {//取消后台自动登录
				// Stops the login service, drops the receiver and clears the shared TokenService
				// flag, so the next press doesn't wait again.
				stopService(new Intent("tokenLogin.start"));
				isWaitingTokenLogin = false;
				if(tokenLoginReceiver!=null){
					unregisterReceiver(tokenLoginReceiver);
					tokenLoginReceiver=null;
				}
				TokenService.isBeingTokenLogin = false;
				MiguRingUtils.startUserLogin(mHandler);
			} else {
				// stopTask runs before cancel(true), and the handle is nulled so the next goto
				// method builds a fresh task.
				if (taskSubDiy != null && taskSubDiy.getStatus() == AsyncTask.Status.RUNNING) {// 取消订购DIY任务
					taskSubDiy.stopTask();
					taskSubDiy.cancel(true);
					taskSubDiy = null;
				}
				if (taskUnsubDiy != null && taskUnsubDiy.getStatus() == AsyncTask.Status.RUNNING) {// 取消退订DIY任务
					taskUnsubDiy.stopTask();
					taskUnsubDiy.cancel(true);
					taskUnsubDiy = null;
				}
				
				if (taskMusicClub != null && taskMusicClub.getStatus() == AsyncTask.Status.RUNNING) {// 开通vip
					taskMusicClub.stopTask();
					taskMusicClub.cancel(true);
					taskMusicClub = null;
				}
				
				if (crbtMonthlyAsyncTask != null && crbtMonthlyAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {//订购彩铃包月
					crbtMonthlyAsyncTask.stopTask();
					crbtMonthlyAsyncTask.cancel(true);
					crbtMonthlyAsyncTask = null;
				}
			}
		}
	}
	
	@Override
	protected void doExceptionIO(int asyTaskKey) {
		// An I/O failure in any task closes the progress dialog and shows a connection error
		// toast.
		super.doExceptionIO(asyTaskKey);
		dismissProgressDialog();
		Toast.makeText(this, R.string.tip_connect_io_exception, Toast.LENGTH_SHORT).show();
	}
	
	@Override
	protected void doExceptionNet(int asyTaskKey) {
		// A timeout closes the progress dialog and shows a timeout toast.
		super.doExceptionNet(asyTaskKey);
		dismissProgressDialog();
		Toast.makeText(this, R.string.tip_connect_out_of_time, Toast.LENGTH_SHORT).show();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the same running tasks as onCancel, then frees the scaled background bitmap.
		if (taskSubDiy != null && taskSubDiy.getStatus() == AsyncTask.Status.RUNNING) {// 取消订购DIY任务
			taskSubDiy.stopTask();
			taskSubDiy.cancel(true);
			taskSubDiy = null;
		}
		if (taskUnsubDiy != null && taskUnsubDiy.getStatus() == AsyncTask.Status.RUNNING) {// 取消退订DIY任务
			taskUnsubDiy.stopTask();
			taskUnsubDiy.cancel(true);
			taskUnsubDiy = null;
		}
		
		if (taskMusicClub != null && taskMusicClub.getStatus() == AsyncTask.Status.RUNNING) {// 开通vip
			taskMusicClub.stopTask();
			taskMusicClub.cancel(true);
			taskMusicClub = null;
		}
		
		if (crbtMonthlyAsyncTask != null && crbtMonthlyAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {//订购彩铃包月
			crbtMonthlyAsyncTask.stopTask();
			crbtMonthlyAsyncTask.cancel(true);
			crbtMonthlyAsyncTask = null;
		}
		if (mBitmap != null) {
			mBitmap.recycle();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK leave the screen unchanged.
		if (RESULT_OK == resultCode) {
			if (requestCode == REQUEST_CODE_LOGIN) {
				setData();
			} else if(requestCode == REQUEST_CODE_VIP){
				setData();
			}
		}
	}
	
	/**
	 * 消息处理
	 */
	@Override
	protected void handleMessage(Message msg) {
		super.handleMessage(msg);
		// Routes results posted to mHandler: 13 login, 14 VIP, 60 subscribe, 61 unsubscribe, 86
		// upgrade.
		switch (msg.what) {
		case 13: // 用户登录
			if (UserProfile.getInstance().isLogin()) {
				setData();
			}
			break;
		case 14: // 开通vip
			handledSubVip(msg.getData());
			break;
		case 60: // 订购DIY包月
			handleSubDIY(msg.getData());
			break;
		case 61: // 退订DIY包月
			handleUnsubDIY(msg.getData());
			break;
		case 86: // 升级DIY包月
			handleUpGradeDiy(msg.getData());
			break;
		default:
			break;
		}
	}
	
	
	
	/**
	 * Status 5330000 with a non-empty level sets the music VIP type to "VIP", saves it and chains
	 * the DIY subscription. With an empty level only the progress dialog closes; any other status
	 * shows desc.
	 */
	private void handledSubVip(Bundle data) {
		dismissProgressDialog();
		String status = data.getString("status");
		String desc = data.getString("desc");
		String level = data.getString("level");
		if("5330000".equals(status)) {
			if (!MiguRingUtils.isEmpty(level)) {
				UserProfile.getInstance().getUserModel().setMusicVipType("VIP");
				MiguRingUtils.saveUserModel(NewSubDiyMonthActivity.this, null);
				openVipSucc = true;
				gotoOpenDiyMonth();
			}
		} else {
			Toast.makeText(this, desc, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * 退订DIY包月数据处理
	 * 
	 * @param data
	 */
	private void handleUnsubDIY(Bundle data) {
		dismissProgressDialog();
		String status = data.getString("status");
		String desc = data.getString("desc");
		// Status 8000600 saves DIY monthly as closed, redraws and then closes the screen; any
		// other status only shows desc.
		if (status != null && status.equals("8000600")) {
			Toast.makeText(this, desc, Toast.LENGTH_SHORT).show();
			UserProfile.getInstance().getUserModel().setOpenDIYMonthly(false);
			MiguRingUtils.saveUserModel(NewSubDiyMonthActivity.this, null);
			setData();
			finish();
		} else {
			Toast.makeText(this, desc, Toast.LENGTH_SHORT).show();
		}
	}
	
	private void handleUpGradeDiy(final Bundle data) {
		dismissProgressDialog();
		String status = data.getString("status");
		String desc = data.getString("desc");
		String transiD = data.getString("transId");
		String itemExt = data.getString("itemExt");
		// Status 8000116 moves on to payment with the transaction id and extension from the reply,
		// charging the "400.0" setData chose for this state.
		if (status != null && "8000116".equals(status)) {
			orderSDK(transiD, itemExt);
		} else {
			Toast.makeText(this, desc, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * 订购DIY包月数据处理
	 * 
	 * @param data
	 */
	private void handleSubDIY(final Bundle data) {
		dismissProgressDialog();
		String status = data.getString("status");
		String desc = data.getString("desc");
		String transiD = data.getString("transId");
		String itemExt = data.getString("itemExt");
		// Status 8000500 moves on to payment. A failure right after opening VIP shows a fixed
		// message, since the VIP part already went through.
		if (status != null && status.equals("8000500")) {
			orderSDK(transiD, itemExt);
		} else if(openVipSucc) {
			Toast.makeText(this, getString(R.string.sub_vip_diy_fail_desc), Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(this, desc, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Builds the payment from the stored user model (phone, ID type, item id and method) plus
	 * currPrice and the server's transId and itemExt, then hands it to MiguSdk.pay.
	 */
	private void orderSDK(String transiD, String itemExt) { 
		UserModel userModel = UserProfile.getInstance().getUserModel();
		PayInfo payInfo = new PayInfo();
		payInfo.setCtype("1");
		payInfo.setChannelId(channel_id);
		payInfo.setCpId("");
		payInfo.setContentId("");
		payInfo.setChargeID(userModel.getPhoneNumber());
		payInfo.setIDType(userModel.getIDType());
		payInfo.setItemId(userModel.getItemIdB());
		payInfo.setItemMethod(userModel.getItemMethod());
		payInfo.setItemPrice(currPrice);
		payInfo.setProductName("彩铃包月");
		payInfo.setTransId(transiD);
		payInfo.setItemExt(itemExt);
		MiguSdk.pay(this, "1", payInfo, "", payCallback);
	}
	
	/**
	 * Unlike the int overload, this one uses mDialog and shows it at once.
	 */
	private void createDialog(String string, String[] btnName) {
		if (mDialog == null) {
			mDialog = new MiguDialog(this, 2);
			mDialog.setTitle(R.string.tip_title);
		}
		
		mDialog.setTextContent(string);
		mDialog.setButtonTextArray(btnName);
		mDialog.showDialog();
		mDialog.setButtonOnClickListener(this);
	}
	
	
	/**
	 * Replaces any earlier VIP task and runs a new one with the parameters "11" and "3"; its reply
	 * is read in handledSubVip.
	 */
	private void gotoOpenVip() {
		showProgressDialog(this, "", getResources().getString(R.string.sub_diy_tip_subsup), false);
		if (taskMusicClub != null) {
			taskMusicClub.cancel(true);
			taskMusicClub = null;
		}

		taskMusicClub = new MusicClubServiceAsyncTask(this, mHandler);
		taskMusicClub.execute(new String[] {"11", "3"});
	}

	/**
	 * Replaces any earlier subscribe task; its reply is read in handleSubDIY, and it can be
	 * chained from handledSubVip.
	 */
	private void gotoOpenDiyMonth() {
		showProgressDialog(this, "", getResources().getString(R.string.sub_diy_tip_subdiy), false);
		if (taskSubDiy != null) {
			taskSubDiy.cancel(true);
			taskSubDiy = null;
		}

		taskSubDiy = new SubDIYMonthlyAsyncTask(this, mHandler, firstMenuName, secondMenuName);
		taskSubDiy.execute(new String[] {""});
	}

	/**
	 * Replaces any earlier unsubscribe task; its reply is read in handleUnsubDIY.
	 */
	private void gotoCloseDiyMonth() {
		showProgressDialog(this, "", getResources().getString(R.string.sub_diy_tip_unsubdiy), false);
		if (taskUnsubDiy != null) {
			taskUnsubDiy.cancel(true);
			taskUnsubDiy = null;
		}
		taskUnsubDiy = new UnsubDIYMonthlyAsyncTask(this, mHandler, firstMenuName, secondMenuName);
		taskUnsubDiy.execute(new String[] {""});
	}
	
	/**
	 * Runs the ring monthly task behind a progress dialog passed true, while the other goto
	 * methods pass false.
	 */
	private void gotoUpgradeDiy() {
		showProgressDialog(this, "", getString(R.string.tip_subscribing), true);
		if (crbtMonthlyAsyncTask != null) {//订购彩铃包月
			crbtMonthlyAsyncTask.cancel(true);
			crbtMonthlyAsyncTask = null;
		}
		crbtMonthlyAsyncTask = new SubscribeCrbtMonthlyAsyncTask(mHandler, this);
		crbtMonthlyAsyncTask.execute(new String[]{"",""});
	}
	
	@Override
	public void onButtonClick(MiguDialog source, View view, int buttonId) {
		// A VIP user without the ring function who presses a non-1 button on mDialogs gets the
		// no-ring notice instead, and no action is started.
		if (source == mDialogs && buttonId != 1) {
			UserModel userModel = UserProfile.getInstance().getUserModel();
			if ((userModel != null && !MiguRingUtils.isEmpty(userModel.getValidId()))) {
				String musicVipType = userModel.getMusicVipType();
				if ("VIP".equals(musicVipType) && !userModel.isOpenCrbt()) {
					String nameConfirm = getString(R.string.confirm);
					createnoRingDialog(R.string.supermem_nocrbtfunction, new String[] {nameConfirm});  
					mDialogs.dismissDialog();
					return;
				}
			}
		}
		
		// A non-1 press on mDialog just closes it, and any press on noRingDialog closes it; all
		// remaining presses, including those from noVipDialog, run the pending action.
		if (source == mDialog && buttonId != 1) {
			mDialog.dismissDialog();
		} else if (source == noRingDialog) {
			noRingDialog.dismissDialog();
		}
		else {
			switch (mDialogType) {
			case DIALOG_TYPE_SUB_VIP:
				if (buttonId == 0) {
					gotoOpenVip();
				}
				break;
			case DIALOG_TYPE_SUB_DIY:
				if (buttonId == 0) {
					gotoOpenDiyMonth();
				}
				break;
			case DIALOG_TYPE_UNSUB_DIY:
				if (buttonId == 0) {
					gotoCloseDiyMonth();
				}
				break;
			case DIALOG_TYPE_DIY_UPGRADE:
				if (buttonId == 0) {
					gotoUpgradeDiy();
				}
				break;
			}
			// Clearing the type makes a later press on a stale dialog start nothing.
			mDialogType = -1;
			if (source != null) {
				source.dismissDialog();
			}
		}
	}
	
	/**
	 * Reuses one lazily created dialog, fills it with the given resource text and buttons, and
	 * shows it at once.
	 */
	private void createnoRingDialog(int contentID, String[] buttons) {
		if (noRingDialog == null) {
			noRingDialog = new MiguDialog(this, 2);
			noRingDialog.setTitle(R.string.tip_title);
		}
		noRingDialog.setTextContent(contentID);
		noRingDialog.setButtonTextArray(buttons);
		noRingDialog.showDialog();
		noRingDialog.setButtonOnClickListener(this);
	}

}
