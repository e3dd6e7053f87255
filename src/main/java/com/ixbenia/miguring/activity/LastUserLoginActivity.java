/*
 * Shows a login screen for a previously saved account, so the user only types the password. The
 * stored user name and profile-picture URL are read from LMSharedPreferences at creation. Login
 * starts from the button or the Enter key, is checked locally, then runs in UserLoginAsyncTask,
 * whose results return as messages to handleMessage. The avatar is drawn after first layout from a
 * disk-cache file keyed by its URL, and is downloaded when that file is missing. Success saves
 * settings and ends with RESULT_OK, possibly after an upgrade dialog; back actions end with
 * RESULT_CANCELED.
 */
package com.ixbenia.miguring.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.belratix.mandroid.Track;
import com.ixbenia.miguring.Constants;
import com.ixbenia.miguring.R;
import com.ixbenia.miguring.Theme;
import com.ixbenia.miguring.asyncTask.LoadDrawableAsyncTask;
import com.ixbenia.miguring.asyncTask.UserCMWAPLoginAsyncTask;
import com.ixbenia.miguring.asyncTask.UserLoginAsyncTask;
import com.ixbenia.miguring.bitmap.util.ImageCache;
import com.ixbenia.miguring.bitmap.util.ImageTool;
import com.ixbenia.miguring.db.LMSharedPreferences;
import com.ixbenia.miguring.model.UserProfile;
import com.ixbenia.miguring.token.TokenService;
import com.ixbenia.miguring.ui.ResizeLayout;
import com.ixbenia.miguring.util.ActivityManager;
import com.ixbenia.miguring.util.MiguRingUtils;
import com.ixbenia.miguring.util.Utils;
import com.ixbenia.miguring.widget.MiguDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 	上次登录用户的登录界面,显示已保存的用户名和头像,只需输入密码即可登录
 */
public class LastUserLoginActivity extends BasicActivity implements View.OnClickListener,MiguDialog.ButtonOnClickListener{
	private TextView register;
	private EditText inputPasswd;
	/**
	 * At most one login task is kept: gotoLoginRequest cancels and replaces it, and onCancel
	 * cancels it.
	 */
	private UserLoginAsyncTask loginAsyncTask;
	private UserCMWAPLoginAsyncTask cmwapLoginAsyncTask;
	private TextView userName;
	private ImageView profileRound;
	private LoadDrawableAsyncTask asyncTask;
	/**
	 * Read once in getShareValue; an empty value makes the avatar fall back to the default
	 * drawable.
	 */
	private String profilePictureUrl;
	/**
	 * Created on the first showUpgrade call and reused afterwards.
	 */
	private MiguDialog dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lastuserlogin_layout);
		
		setActivityTitleType(2);
		setTitleName(R.string.login);
		// The back button is shown only when this activity is not hosted inside a parent activity.
		if(getParent() == null)
			setShowBackButton(true);
		
		// initWeidgt must run before getShareValue, because getShareValue writes into the userName
		// view that initWeidgt looks up.
		initWeidgt();
		getShareValue();
		
		// When token login is flagged, the service started with the "tokenLogin.start" action is
		// stopped before the manual login.
		if(TokenService.needTokenLogin){
			MiguRingUtils.print("取消sevice");
			stopService(new Intent("tokenLogin.start"));
		}
		// Tags the login tracking event with loginflag "lastuserlogin" to mark this entry screen.
		HashMap<String,String> infos = new HashMap<String, String>();
		infos.put("loginflag", "lastuserlogin");
		Track.onKVEvent(this, Constants.MGR_MAIN_LOGIN, "login", infos, "","", "", "", "", "");
	}

	@Override
    protected void onResume() {
        super.onResume();

        // View sizes are only known after layout. The listener removes itself on its first call,
        // so each resume loads the avatar once, and the tag check in updateUserHeadByUrl skips a
        // URL that is already shown.
        ViewTreeObserver vto = profileRound.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				profileRound.getViewTreeObserver().removeGlobalOnLayoutListener(this);

				if (!MiguRingUtils.isEmpty(profilePictureUrl)) {
					updateUserHeadByUrl(true, profileRound.getWidth(), profileRound.getHeight());
				} else {
					profileRound.setBackgroundResource(R.drawable.profile_photo_default);
				}
			}
		});
    }
	public void setReloginTitle(){
		setTitleName(R.string.reLogin);
	}
	
	private void initWeidgt(){
		ResizeLayout lastUserLoginLayout = (ResizeLayout)findViewById(R.id.last_user_login_layout);
		lastUserLoginLayout.setUiHandler(mHandler);
		
		Button loginButton = (Button)findViewById(R.id.lastuserlogin_login_btn);
		loginButton.setOnClickListener(this);
		
		Button switchAccountButton = getBtnTitleOptionMenu();
		switchAccountButton.setVisibility(View.VISIBLE);
		switchAccountButton.setText(R.string.switch_account);
		// -1 is the color int 0xFFFFFFFF, which is opaque white.
		switchAccountButton.setTextColor(-1);
		switchAccountButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f);
		switchAccountButton.setBackgroundResource(R.drawable.blue_button_selector);
		// Converts 70 by 30 dp to pixels through Constants.density; for example, a density of 2
		// gives 140 by 60 px.
		switchAccountButton.setLayoutParams(new LinearLayout.LayoutParams((int)(70 * Constants.density), (int)(30 * Constants.density)));
		
		TextView forgotPasswdTv = (TextView)findViewById(R.id.lastuserlogin_forgetpass_tv);//忘记密码
		forgotPasswdTv.setText(Html.fromHtml("<u>"+getResources().getString(R.string.forget_password)+"</u>"));
		forgotPasswdTv.setOnClickListener(this);
		
		userName = (TextView) findViewById(R.id.lastuserlogin_telephone_tv);//用户名
		inputPasswd = (EditText) findViewById(R.id.lastuserlogin_password_et);//密码
		
		profileRound = (ImageView)findViewById(R.id.user_profile_iv);
		Theme.setViewSize(profileRound, Theme.pix(126), Theme.pix(126));

		register = (TextView) findViewById(R.id.last_register_tv);//去注册
		register.setText(Html.fromHtml("<u>"+getResources().getString(R.string.regist)+"</u>"));
		register.setOnClickListener(this);
		
		// Only the ACTION_DOWN event of Enter starts a login. The matching up event is consumed,
		// and other keys return false so typing goes through normally.
		inputPasswd.setOnKeyListener(new View.OnKeyListener() { //监听软件键盘上的"enter"键
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean returnValue = false;
				if(keyCode==KeyEvent.KEYCODE_ENTER){
					if(event.getAction() != KeyEvent.ACTION_DOWN) return true;
					InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					if (imm.isActive()){
						imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
					}
					login();
					returnValue = true;
				}
				return returnValue;
			}
		});
	}
	
	private void getShareValue(){
		LMSharedPreferences sp = new LMSharedPreferences(this);
		String savedUserName = sp.getString("userName");
		// The saved name is applied only when non-empty; otherwise the layout's own text stays.
		if(!MiguRingUtils.isEmpty(savedUserName)){
			userName.setText(savedUserName);
		}
		profilePictureUrl = sp.getString("userProfilePictureUrl");
	}
	
	/**
	 * 如果needDownload为true，则本地图片不存在会开始创建线程下载图片。
	 */
	private void updateUserHeadByUrl(boolean needDownload, int width, int height){
		// The tag holds the URL of the picture already shown, so a repeat call with the same URL
		// does nothing.
		if(!MiguRingUtils.isEmpty(profilePictureUrl)){
			if(profilePictureUrl.equals(profileRound.getTag()))
				return;
			
			// The cache file name comes from Utils.md5 of the URL bytes, so one URL always maps to
			// the same file in the "img" disk cache directory.
			String newName = Utils.md5(profilePictureUrl.getBytes());
			String path =  ImageCache.getDiskCacheDir(LastUserLoginActivity.this,"img").getAbsolutePath()
					+ File.separator + newName;
			boolean succ = showUserHead(path, width, height);
			// A download starts only when decoding failed and needDownload is true. On success the
			// URL is stored as the tag so later calls skip it.
			if(!succ && needDownload){
				startThreadToDownloadImg(profilePictureUrl, newName);
			}else if(succ){
				profileRound.setTag(profilePictureUrl);
			}
		}else{
			profileRound.setBackgroundResource(R.drawable.profile_photo_default);
		}
	}

	/**
	 * 显示头像
	 * @return 成功显示为true。
	 */
	private boolean showUserHead(String filePath, int width, int height) {
		boolean succ = false;
		if(!MiguRingUtils.isEmpty(filePath)){
        	// decodeFile yields null for a missing or undecodable file, which makes this method
        	// return false. The bitmap is scaled to the view size before it is rounded.
        	Bitmap srcbitmap = BitmapFactory.decodeFile(filePath);
        	if(srcbitmap != null){
        		srcbitmap = Bitmap.createScaledBitmap(srcbitmap, width, height, true);
        		profileRound.setImageBitmap(ImageTool.getRoundImage(srcbitmap));
        		succ = true;
        	}
        }
		return succ;
	}
	
	private void startThreadToDownloadImg(String url, String fileName) {
		
		ArrayList<String> list = new ArrayList<String>();
		// The download task takes a list of URLs; here it holds just one.
		list.add(url);
		
			asyncTask = new LoadDrawableAsyncTask(this, mHandler);
			asyncTask.execute(list);
	}
	
	@Override
	public void titleOptionMenuBtnOnClick(View v) {
	}

	/**
	 * 点击返回按钮，取消登录<br/>
	 */
	@Override
	public void onBackBtnClick(View v) {
		super.onBackBtnClick(v);
		// Reports cancellation to the caller of this screen.
		setResult(Activity.RESULT_CANCELED);
	}

	@Override
	public void onBackPressed() {
		// The result is set before super.onBackPressed, which finishes the activity.
		setResult(Activity.RESULT_CANCELED);
		super.onBackPressed();
	}

	private void login(){
		// Nothing is sent and nothing is logged unless local validation passes.
		if(loginVerify(this)){
			gotoLoginRequest();
			MiguRingUtils.writeActionLog(LastUserLoginActivity.this, R.string.mobstat_login, "");
		}
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		Bundle bundle;
		switch (v.getId()) {
		case R.id.lastuserlogin_login_btn:
			login();
			break;
			
		case R.id.last_register_tv:
			// Forwards the "gotoActivity" extra, defaulting to 1, to registration. Request 205 is
			// one of the codes onActivityResult treats as a finished login.
			int activityTab = this.getIntent().getIntExtra("gotoActivity", 1);
			bundle = new Bundle();
			bundle.putInt("gotoActivity", activityTab);
			ActivityManager.gotoActivity(this, ActivityManager.ACTIVITY_REGISTER, bundle, 205, null);
			break;
			
		case R.id.lastuserlogin_forgetpass_tv:
			bundle = new Bundle();
			bundle.putString("titleName", this.getString(R.string.forget_password));
			// Request 102 is not handled in onActivityResult, so this screen stays open after a
			// password reset.
			ActivityManager.gotoActivity(this, ActivityManager.ACTIVITY_USER_RESET_PASSWORD, bundle, 102, null);
			break;
			
		default:
			break;
		}
	}
	
	private void gotoLoginRequest(){
		// The progress dialog uses the parent activity as its context when this screen is hosted
		// inside one.
		showProgressDialog(getParent()==null?this:getParent(), "", getResources().getString(R.string.tip_logining), true);
		// Any earlier login task is cancelled first, so only one request is in flight and no stale
		// result arrives.
		if(loginAsyncTask != null){
			loginAsyncTask.cancel(true);
			loginAsyncTask = null;
		}
		
		loginAsyncTask = new UserLoginAsyncTask(this, mHandler);
		loginAsyncTask.setParams(userName.getText().toString(),
				inputPasswd.getText().toString(), "帐号密码", null);
		loginAsyncTask.execute();
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		if(loginAsyncTask != null){
			loginAsyncTask.cancel(true);
			loginAsyncTask = null;
		}
		if(cmwapLoginAsyncTask != null){
			cmwapLoginAsyncTask.cancel(true);
			cmwapLoginAsyncTask = null;
		}
	}
	
	private boolean loginVerify(Context context){
		boolean verifyPass = false;
		String username = userName.getText().toString();
		String passwd = inputPasswd.getText().toString();
		// Checks run in order and stop at the first failure, each with its own toast: empty name,
		// then a name length outside 3 to 15 inclusive, then an empty password. For example, "ab"
		// fails the length check, while a 15-character name passes it.
		if(username == null || username.equals("")){
			Toast.makeText(context, R.string.login_verify_username_not_null, Toast.LENGTH_SHORT).show();
		}else if(username.length()<3 || username.length()>15){
			Toast.makeText(context, R.string.login_verify_username_count_fail, Toast.LENGTH_SHORT).show();
		}else if(MiguRingUtils.isEmpty(passwd)){
			Toast.makeText(context, R.string.login_verify_passwd_not_null, Toast.LENGTH_SHORT).show();
		}else{
			verifyPass = true;
		}
		
		return verifyPass;
	}

	@Override
	protected void handleMessage(Message msg) {
		super.handleMessage(msg);
		
		String status;
		String desc;
		Bundle bundle;
		switch (msg.what) {
		case 13:
			dismissProgressDialog();
			bundle = msg.getData();
			status = bundle.getString("status");
			desc = bundle.getString("desc");
			// The status string "1920000" counts as success. The name and the autoLogin flag are
			// then saved to preferences, and the flag is also set in Constants.
			if ("1920000".equals(status)) {
				UserProfile.getInstance().setUserFailure(false);
				LMSharedPreferences sp = new LMSharedPreferences(this);
				sp.putString("userName", userName.getText().toString());
				sp.saveBooleanSettings("autoLogin", true);
				Constants.autoLogin = true;
				// The "myaction" broadcast is sent only while a WebViewActivity instance exists.
				if(WebViewActivity.instance != null){
					Intent intent=new Intent();
					intent.setAction("myaction");
					sendBroadcast(intent);
				}

				MiguRingUtils.saveUserModel(this, null);
				// A non-passport account gets the upgrade dialog and returns without finishing;
				// the dialog buttons then decide whether the screen closes.
				if(!UserProfile.getInstance().getUserModel().isMiguPassport()){
					showUpgrade();
					return;
				}
				
				setResult(Activity.RESULT_OK);
				finish();
			} else {
				// On failure the server's desc is shown when present; otherwise a generic
				// try-later message appears.
				if (!MiguRingUtils.isEmpty(desc)) {
					Toast.makeText(this, desc, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(this, R.string.login_fail_trylater, Toast.LENGTH_SHORT).show();
				}
			}
			break;
			
		case 153:
			MiguRingUtils.scrollToBottom((ScrollView)findViewById(R.id.scroll_view_last_login),
					(LinearLayout)findViewById(R.id.inner_view_last_login));
			break;
			
		case 10001:
			// needDownload is false here, so a file that is still missing or undecodable does not
			// start another download.
			updateUserHeadByUrl(false, profileRound.getWidth(), profileRound.getHeight());
			break ;
			
		case 15:
			dismissProgressDialog();
			// The progress dialog is dismissed before the bundle's status is checked.
			doLoginCmwapData(msg.getData());
			
			break;
		}
	}
	
	private void doLoginCmwapData ( Bundle bundle ){
		
		String statusCmwap = bundle.getString("status");
		String descCmwap = bundle.getString("desc");
		// Only the status "1000000" counts as success here. Unlike message 13, this path saves no
		// preferences and skips the passport check.
		if( (statusCmwap!=null) && (statusCmwap.equals("1000000")) ){
			UserProfile.getInstance().setUserFailure(false);
			MiguRingUtils.saveUserModel(this, null);
			setResult(Activity.RESULT_OK);
			finish();
		}else if(!MiguRingUtils.isEmpty(descCmwap)){
			Toast.makeText(this, descCmwap, Toast.LENGTH_SHORT).show();
		}else{
			Toast.makeText(this, R.string.login_fail_trylater, Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// RESULT_OK from request 205 or 100 closes this screen with RESULT_OK as well, passing the
		// success up to its own caller.
		if(resultCode == Activity.RESULT_OK){
			if( (requestCode==205) ||
					(requestCode==100) ){
				setResult(Activity.RESULT_OK);
				finish();
			}
		}
	}

	@Override
	protected void doExceptionIO(int asyTaskKey) {
		super.doExceptionIO(asyTaskKey);
		// Both exception handlers dismiss the progress dialog; they differ only in the toast text.
		dismissProgressDialog();
		Toast.makeText(this, R.string.tip_connect_io_exception, Toast.LENGTH_SHORT).show();
	}
	
	@Override
	protected void doExceptionNet(int asyTaskKey) {
		super.doExceptionNet(asyTaskKey);
		dismissProgressDialog();
		Toast.makeText(this, R.string.tip_connect_out_of_time, Toast.LENGTH_SHORT).show();
	}
	private void showUpgrade(){
		// This activity is set as the dialog's listener, so button clicks reach onButtonClick.
		if(dialog == null){
			dialog = new MiguDialog(this,2);
			dialog.setTitle(R.string.mobstat_upgrade);
			dialog.setTextContent(R.string.tip_upgrade);
			dialog.setButtonTextArray(R.array.tip_passport_upgrade_buttons);
			dialog.setButtonOnClickListener(this);
		}
		dialog.showDialog();
	}
	@Override
	public void onButtonClick(MiguDialog miguDialog, View clickView, int position) {
		// Position 1 closes the screen as a success. Position 0 opens activity 105 with request
		// 206 and logs the action, leaving this screen open. Any other position does nothing.
		if(position == 1){
			setResult(Activity.RESULT_OK);
			finish();
		}else if(position==0){
			ActivityManager.gotoActivity(this, 105, null, 206, null);
			MiguRingUtils.writeActionLog(LastUserLoginActivity.this, R.string.mobstat_user_upgrade, R.string.mobstat_user_account_info);
		}
		
	}
}
