/*
 * Runs the Android screen where a user signs in with an account name and password. Input is
 * checked by loginVerify, then a UserLoginAsyncTask is started and reports back through mHandler
 * into handleMessage. That method either finishes with RESULT_OK, opens the upgrade dialog, or
 * shows a toast. Links open registration, password reset and verification-code login with request
 * codes 205, 102 and 101. An OK result from 205 or 101 also closes this screen with OK, and
 * cancelling the progress dialog cancels any running login task.
 */
package com.ixbenia.miguring.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belratix.mandroid.Track;
import com.ixbenia.miguring.Constants;
import com.ixbenia.miguring.R;
import com.ixbenia.miguring.asyncTask.UserCMWAPLoginAsyncTask;
import com.ixbenia.miguring.asyncTask.UserLoginAsyncTask;
import com.ixbenia.miguring.db.LMSharedPreferences;
import com.ixbenia.miguring.model.UserProfile;
import com.ixbenia.miguring.token.TokenService;
import com.ixbenia.miguring.util.ActivityManager;
import com.ixbenia.miguring.util.MiguRingUtils;
import com.ixbenia.miguring.widget.MiguDialog;

import java.util.HashMap;

public class NewUserLoginActivity extends BasicActivity implements View.OnClickListener, MiguDialog.ButtonOnClickListener {
	public static final int REQUESTCODE_NEW_USER_LOGIN_ACTIVITY = 100;
	private EditText inputUserName, inputPasswd;
	private TextView register;
	private UserLoginAsyncTask loginAsyncTask;
	private UserCMWAPLoginAsyncTask cmwapLoginAsyncTask;

	private MiguDialog dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newuserlogin_layout);
		setActivityTitleType(2);
		setTitleName(R.string.login);
        // getParent() is null when this activity is not embedded in a parent activity, and only
        // then is a back button shown.
        if (getParent() == null) {
            setShowBackButton(true);
        }
		initWeidgt();
        // When the token login flag is set, the service matched by the "tokenLogin.start" action
        // is stopped before manual login is offered.
        if (TokenService.needTokenLogin) {
            MiguRingUtils.print("取消sevice");
            Intent tokenLoginService = new Intent("tokenLogin.start");
            stopService(tokenLoginService);
        }
        // Records a tracking event that marks this entry as the account-and-password login path.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("loginflag","newuserlogin");
        Track.onKVEvent(this, Constants.MGR_MAIN_LOGIN, "login", map, "", "", "", "", "", "");

	}

	/**
	 * Swaps the title to the re-login text, for callers that open this screen again after a
	 * session ends.
	 */
	public void setReloginTitle(){
		setTitleName(R.string.reLogin);
	}
	@Override
	protected void onResume() {
		super.onResume();
		Log.i("NewUserLogin", "onResume");
	}
	private void initWeidgt() {
		Button loginButton = (Button) findViewById(R.id.newuserlogin_login_btn);
		loginButton.setOnClickListener(this);
		// Reuses the title bar option button as the entry to verification-code login. Its 130 by
		// 30 dip size is converted to pixels with Constants.density, so a density of 2.0 gives 260
		// by 60 pixels.
		Button  veryCodeLoginBtn = getBtnTitleOptionMenu();
		veryCodeLoginBtn.setVisibility(View.VISIBLE);
		veryCodeLoginBtn.setText(R.string.use_vericode_quicklogin);
		veryCodeLoginBtn.setTextColor(Color.WHITE);
		veryCodeLoginBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP,15);
		veryCodeLoginBtn.setBackgroundResource(R.drawable.blue_button_selector);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int)(130*Constants.density),(int)(30*Constants.density));
		veryCodeLoginBtn.setLayoutParams(layoutParams);
		
		register = (TextView) findViewById(R.id.new_register_tv);
		// Html.fromHtml with a u tag renders the link text underlined.
		register.setText(Html.fromHtml("<u>"+getResources().getString(R.string.regist)+"</u>"));
		register.setOnClickListener(this);
		TextView forgotPasswdTv = (TextView) findViewById(R.id.newuserlogin_forgetpass_tv);
		forgotPasswdTv.setText(Html.fromHtml("<u>"+getResources().getString(R.string.forget_password)+"</u>"));
		forgotPasswdTv.setOnClickListener(this);
		inputUserName = (EditText) findViewById(R.id.newuserlogin_telephone_et);
		inputPasswd = (EditText) findViewById(R.id.newuserlogin_password_et);
		inputPasswd.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Enter is consumed on both its down and up events, so the password field never
				// receives it. Only ACTION_DOWN hides the keyboard and calls login, so one key
				// press starts one login.
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					if (event.getAction() != KeyEvent.ACTION_DOWN) return true;
					InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					if (imm.isActive()) {
						imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
					}
					login();
					return true;
				}
				return false;
			}
		});
	}

	@Override
	public void titleOptionMenuBtnOnClick(View v) {
		Bundle veryLoginBundle=new Bundle();
		// Forwards the caller's gotoActivity extra, which defaults to 1, and uses request code
		// 101, which onActivityResult handles.
		veryLoginBundle.putInt("gotoActivity", this.getIntent().getIntExtra("gotoActivity", 1));
		ActivityManager.gotoActivity(this, ActivityManager.ACTIVITY_USER_VER_CODE_LOGIN, veryLoginBundle, 101, null);
	}

	@Override
	public void onBackBtnClick(View v) {
		super.onBackBtnClick(v);
		setResult(RESULT_CANCELED);
	}

	@Override
	public void onBackPressed() {
		// The result is set before super.onBackPressed finishes the activity, so the caller sees
		// RESULT_CANCELED.
		setResult(RESULT_CANCELED);
		super.onBackPressed();
	}

	/**
	 * Validation comes first, and the login request and the action log entry happen only when
	 * every input check passes.
	 */
	private void login() {
		if (loginVerify(this)) {
			gotoLoginRequest();
			MiguRingUtils.writeActionLog(this,R.string.mobstat_login,"");
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.newuserlogin_login_btn:
			login();
			break;
		case R.id.new_register_tv:
			// The gotoActivity extra is passed on to registration, and request code 205 lets a
			// successful registration close this screen too.
			int activityTab = this.getIntent().getIntExtra("gotoActivity", 1);
			Bundle bundle = new Bundle();
			bundle.putInt("gotoActivity", activityTab);
			ActivityManager.gotoActivity(this, ActivityManager.ACTIVITY_REGISTER,bundle,205,null);
			break;
		case R.id.newuserlogin_forgetpass_tv:
			Bundle dataBundle=new Bundle();
			dataBundle.putString("titleName", getString(R.string.forget_password));
			// Request code 102 is not among the codes onActivityResult acts on, so returning from
			// password reset leaves this screen open.
			ActivityManager.gotoActivity(this, ActivityManager.ACTIVITY_USER_RESET_PASSWORD, dataBundle, 102, null);
			break;
		default:
			break;
		}

	}

	private void gotoLoginRequest() {
		// The progress dialog is attached to the parent when embedded, and is cancelable so
		// onCancel can stop the request.
		showProgressDialog(getParent() == null ? this : getParent(), "", getResources().getString(R.string.tip_logining),true);
		// Any earlier task is cancelled first, so at most one login request started from here
		// reports to mHandler at a time.
		if (loginAsyncTask != null) {
            loginAsyncTask.cancel(true);
            loginAsyncTask = null;
        }
		loginAsyncTask = new UserLoginAsyncTask(this, mHandler);
		loginAsyncTask.setParams(inputUserName.getText().toString(), inputPasswd.getText().toString(), "帐号密码",null);
		loginAsyncTask.execute();
	}
	
	

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		if (loginAsyncTask != null) {
			loginAsyncTask.cancel(true);
			loginAsyncTask = null;
		}
		if (cmwapLoginAsyncTask!= null) {
			cmwapLoginAsyncTask.cancel(true);
			cmwapLoginAsyncTask = null;
		}
	}

	/**
	 * The user name must be non-empty and 3 to 15 characters long, inclusive; "ab" fails and "abc"
	 * passes. The password only has to be non-empty, and each failure shows its own toast and
	 * returns false.
	 */
	private boolean loginVerify(Context context) {
		String username = inputUserName.getText().toString();
		String passwd = inputPasswd.getText().toString();
		if (username == null || username.equals("")) {
			Toast.makeText(context, R.string.login_verify_username_not_null,Toast.LENGTH_SHORT).show();
			return false;
		}
		
		if (username.length() < 3 || username.length() > 15) {
			Toast.makeText(context, R.string.login_verify_username_count_fail, Toast.LENGTH_SHORT).show();
			return false;
		}

		if (MiguRingUtils.isEmpty(passwd)) {
			Toast.makeText(context, R.string.login_verify_passwd_not_null, Toast.LENGTH_SHORT).show();
			return false;
		}

		return true;

	}

	@Override
	protected void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case 15://sp登录验证成功在这里
			dismissProgressDialog();
			doLoginCmwapData(msg.getData());
			break;
		case 13://通行证登录
			dismissProgressDialog();
			Bundle bundle = msg.getData();
			String status = bundle.getString("status");
			String desc = bundle.getString("desc");
			// On the success status, the user name is saved and auto-login is turned on, both in
			// preferences and in Constants.
			if ("1920000".equals(status)) {
				UserProfile.getInstance().setUserFailure(false);
				LMSharedPreferences sharedPreferences = new LMSharedPreferences(this);
				sharedPreferences.putString("userName", inputUserName.getText().toString());
				sharedPreferences.saveBooleanSettings("autoLogin", true);
				Constants.autoLogin=true;
				// The "myaction" broadcast is sent only while WebViewActivity.instance is set.
				if(WebViewActivity.instance != null){
					Intent intent = new Intent();
					intent.setAction("myaction");
					sendBroadcast(intent);
				}
				MiguRingUtils.saveUserModel(this,null);
				// Accounts that are not passport accounts get the upgrade dialog instead of
				// closing at once. The dialog's buttons then decide the result.
				if (!UserProfile.getInstance().getUserModel().isMiguPassport()) {
					showUpgrade();
				} else {
					setResult(RESULT_OK);
					finish();
				}
				
			} else {
				// A server description, when present, is shown in place of the generic retry
				// message.
				if(!MiguRingUtils.isEmpty(desc)){
					Toast.makeText(this, desc, Toast.LENGTH_SHORT).show();
				}else {
					Toast.makeText(this, R.string.login_fail_trylater, Toast.LENGTH_SHORT).show();
				}
			}break;
		default:
			break;
		}

	}

	private void showUpgrade() {
		// The dialog is built once and reused, so repeated logins do not stack new listeners or
		// dialogs.
		if (dialog == null) {
			dialog = new MiguDialog(this, 2);
			dialog.setTitle(R.string.mobstat_upgrade);
			dialog.setTextContent(R.string.tip_upgrade);
			dialog.setButtonTextArray(R.array.tip_passport_upgrade_buttons);
			dialog.setButtonOnClickListener(this);
		}
		dialog.showDialog();
	}
	private void doLoginCmwapData(Bundle bundle) {
		String statusCmwap = bundle.getString("status"); 
		String descCmwap = bundle.getString("desc");
		// This path uses its own success status. A null status falls through to the failure toast.
		if (statusCmwap!=null&&statusCmwap.equals("1000000")){
			UserProfile.getInstance().setUserFailure(false);
			MiguRingUtils.saveUserModel(this,null);
			setResult(RESULT_OK);
			finish();	
		} else {
			if (!MiguRingUtils.isEmpty(descCmwap)) {
				Toast.makeText(this, descCmwap, Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(this, R.string.login_fail_trylater, Toast.LENGTH_SHORT).show();	
			}
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only OK results from registration (205) and verification-code login (101) are acted on,
		// and each passes OK back to this screen's caller.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 205:
				setResult(RESULT_OK);
				finish();
				break;

			case 101:
				setResult(RESULT_OK);
				finish();
				break;
			}
		}

	}
	
	@Override
	protected void doExceptionIO(int asyTaskKey) {
		super.doExceptionIO(asyTaskKey);		
		dismissProgressDialog();
		Toast.makeText(this, R.string.tip_connect_io_exception, Toast.LENGTH_SHORT).show();
	}
	
	
	@Override
	protected void doExceptionNet(int asyTaskKey) {
		super.doExceptionNet(asyTaskKey);
		dismissProgressDialog();
		Toast.makeText(this, R.string.tip_connect_out_of_time, Toast.LENGTH_SHORT).show();
	}
	
	
	@Override
	public void onButtonClick(MiguDialog miguDialog, View clickView, int position) {
		// Button 1 skips the upgrade and returns OK. Button 0 opens activity 105 with request code
		// 206 and logs the upgrade action, and this screen stays open.
		if (position == 1) {
			setResult(RESULT_OK);
			finish();
		} else if (position == 0) {
			ActivityManager.gotoActivity(this, 105, null,206, null);
			MiguRingUtils.writeActionLog(this, R.string.mobstat_user_upgrade, R.string.mobstat_user_account_info);
		}

	}
}
