/*
 * Handles user login. onCreate prefills the saved user name and, when both the ciphertext and its
 * key are stored, the decrypted password. The login button validates the input and runs an
 * UpdateProfileTask; a 3001 reply with status 1920000 saves the user name, saves or clears the
 * encrypted password, and returns RESULT_OK. A second login path runs a DeviceInfoTask, but only
 * on a network named "cmwap", and its link is made visible only in debug mode. Registration is
 * opened with request code 205, and a RESULT_OK from it finishes this screen with RESULT_OK as
 * well.
 */
package com.ixbenia.miguring.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixbenia.miguring.AppConfig;
import com.ixbenia.miguring.R;
import com.ixbenia.miguring.model.ModelManager;
import com.ixbenia.miguring.storage.PreferenceStore;
import com.ixbenia.miguring.task.DeviceInfoTask;
import com.ixbenia.miguring.task.UpdateProfileTask;
import com.ixbenia.miguring.util.ActivityLauncher;
import com.ixbenia.miguring.util.CipherUtils;
import com.ixbenia.miguring.util.KeyDeriver;
import com.ixbenia.miguring.util.RingtoneUtil;

import java.util.UUID;

/**
 * 用户登陆
 */
public class UserLoginActivity extends BasicActivity implements View.OnClickListener {
	private EditText userNameEt;
	private EditText passwordEt;
	private CheckBox viewPasswordCheck;
	private CheckBox rememberPasswordCheck;
	private TextView useVeryCodeLoginTv;
	private DeviceInfoTask cmwapLoginTask;
	private UpdateProfileTask loginTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.userlogin_layout);
		// The isReLogin extra only changes the title; the rest of the flow is the same.
		if(getIntent().getBooleanExtra("isReLogin", false)){
			setTitleRes(R.string.reLogin);
		}else{
			setTitleRes(R.string.login);
		}
		setTitleStyle(1);
		enableBackButton(true);
		((Button)findViewById(R.id.userlogin_login_btn)).setOnClickListener(this);
		((Button)findViewById(R.id.userlogin_regist_btn)).setOnClickListener(this);
		TextView forgetTv = (TextView)findViewById(R.id.userlogin_forgetpass_tv);
		forgetTv.setOnClickListener(this);
		forgetTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		forgetTv.getPaint().setAntiAlias(true);
		userNameEt = (EditText)findViewById(R.id.userlogin_telephone_et);
		passwordEt = (EditText)findViewById(R.id.userlogin_password_et);
		useVeryCodeLoginTv = (TextView)findViewById(R.id.userlogin_useVeryCode_loginTv);
		useVeryCodeLoginTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		useVeryCodeLoginTv.getPaint().setAntiAlias(true);
		useVeryCodeLoginTv.setOnClickListener(this);
		viewPasswordCheck = (CheckBox)findViewById(R.id.userlogin_viewPassword_check);
		viewPasswordCheck.setOnClickListener(this);
		rememberPasswordCheck = (CheckBox)findViewById(R.id.userlogin_rememberPassword_check);
		PreferenceStore preferenceStore = new PreferenceStore(this);
		String userName = preferenceStore.getString("userName");
		String passwd = preferenceStore.getString("passwd");
		String keyPasswd = preferenceStore.getString("keyPasswd");
		if(!RingtoneUtil.isBlank(userName)){
			userNameEt.setText(userName);
		}
		// Both the ciphertext and its key must be non-blank. If decryption throws, the error is
		// logged and the password field stays empty.
		if(!RingtoneUtil.isBlank(passwd)&&!RingtoneUtil.isBlank(keyPasswd)){
			try {
				passwordEt.setText(CipherUtils.decrypt(passwd, keyPasswd, "utf-8"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		rememberPasswordCheck.setChecked(preferenceStore.getBoolean("savePasswd", false));
        // The link is only made visible here; outside debug mode it keeps whatever visibility the
        // layout gives it.
        if(AppConfig.debugMode){
        	useVeryCodeLoginTv.setVisibility(View.VISIBLE);
        }
	}

	@Override
	protected final void onConnectTimeout(int what){
		super.onConnectTimeout(what);
		dismissProgress();
		Toast.makeText(this, R.string.tip_connect_out_of_time, Toast.LENGTH_SHORT).show();
	}
	
	@Override
	protected final void onConnectIoError(int what){
		super.onConnectIoError(what);
		dismissProgress();
		Toast.makeText(this, R.string.tip_connect_io_exception, Toast.LENGTH_SHORT).show();
	}

	@Override
	protected final void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		// cmwap login reply
		case 3005: {
			dismissProgress();
			Bundle data = msg.getData();
			String resCode = data.getString("status");
			String resMsg = data.getString("desc");
			// Status 1000000 leaves guest mode and closes the screen. Any other status shows desc,
			// or the fixed message when desc is blank.
			if (resCode != null && resCode.equals("1000000")) {
				ModelManager.getInstance().setGuest(false);
				setResult(Activity.RESULT_OK);
				finish();
			} else {
				if(RingtoneUtil.isBlank(resMsg)){
					Toast.makeText(this, R.string.login_fail_trylater, Toast.LENGTH_SHORT).show();
				}else{					
					Toast.makeText(this, resMsg, Toast.LENGTH_SHORT).show();
				}
			}
		}
			break;

		// login reply
		case 3001: {
			dismissProgress();
			Bundle data = msg.getData();
			String status = data.getString("status");
			String desc = data.getString("desc");
			if (status != null && status.equals("1920000")) {
				ModelManager.getInstance().setGuest(false);
				PreferenceStore preferenceStore = new PreferenceStore(this);
				// The user name is saved on every successful login, whatever the remember checkbox
				// says.
				preferenceStore.putString("userName", userNameEt.getText().toString());
				if(rememberPasswordCheck.isChecked()){
					try {
						// A new random UUID is used for each save, so the key changes every time.
						// The key is stored next to the ciphertext under "keyPasswd", and onCreate
						// reads both back. If encryption throws, the old values stay, but
						// savePasswd is still written below.
						String keyPasswd = KeyDeriver.deriveKey("YOUR_PASSWORD_KEY", UUID.randomUUID().toString());
						preferenceStore.putString("keyPasswd", keyPasswd);
						preferenceStore.putString("passwd", CipherUtils.encrypt(passwordEt.getText().toString(), keyPasswd, "utf-8"));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else{
					// Only the ciphertext is cleared and keyPasswd stays stored. onCreate needs
					// both values non-blank, so no password is restored next time.
					preferenceStore.putString("passwd", "");
				}
				preferenceStore.putBoolean("savePasswd", rememberPasswordCheck.isChecked());
				setResult(Activity.RESULT_OK);
				finish();
			} else {
				if(RingtoneUtil.isBlank(desc)){
					Toast.makeText(this, R.string.login_fail_trylater, Toast.LENGTH_SHORT).show();
				}else{					
					Toast.makeText(this, desc, Toast.LENGTH_SHORT).show();
				}
			}
		}
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 205 is the request code passed when the registration screen is opened in onClick.
		if(requestCode == 205){
			if(resultCode == Activity.RESULT_OK){
				setResult(Activity.RESULT_OK);
				finish();
			}
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		// Unlike the other screens, any cancelled dialog, not only a progress dialog, stops both
		// tasks.
		if (loginTask != null) {
			loginTask.cancel(true);
			loginTask = null;
		}
		if(cmwapLoginTask != null){
			cmwapLoginTask.cancel(true);
			cmwapLoginTask = null;
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.userlogin_viewPassword_check:
				if(viewPasswordCheck.isChecked()){
					// The visible variation is set without TYPE_CLASS_TEXT, while the hidden
					// branch combines the two flags.
					passwordEt.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				}else{
					passwordEt.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD|InputType.TYPE_CLASS_TEXT);
				}
				break;

			case R.id.userlogin_login_btn:{
				String userName = userNameEt.getText().toString();
				String passwd = passwordEt.getText().toString();
				boolean userFlag = false;	
				boolean passwdFlag = false;
				// getText().toString() does not return null here, so the empty check is the one
				// that matters. Blank spaces are not trimmed, so "   " passes this check and the
				// length check.
				if(userName == null || userName.equals("")){
					 Toast.makeText(this, R.string.login_verify_username_not_null, Toast.LENGTH_SHORT).show();
				}else{
					// Accepted lengths are 3 to 15 inclusive: "ab" is rejected and "abc" passes.
					if(userName.length() < 3 || userName.length() > 15){
						 Toast.makeText(this, R.string.login_verify_username_count_fail, Toast.LENGTH_SHORT).show();
					}else{
						userFlag = true;
						if(RingtoneUtil.isBlank(passwd)){
							Toast.makeText(this, R.string.login_verify_passwd_not_null, Toast.LENGTH_SHORT).show();
						}else{
							passwdFlag = true;
						}
					}
				}
				// passwdFlag can only be set after userFlag, so only the first failing check shows
				// a toast.
				if (userFlag && passwdFlag) {
					showProgress(this, "", getResources().getString(R.string.tip_logining), true);
					if (loginTask != null) {
						loginTask.cancel(true);
						loginTask = null;
					}
					loginTask = new UpdateProfileTask(this, handler);
					// The credentials go in as a single pair {userName, password} inside a
					// two-level array.
					loginTask.execute(new String[][]{{userNameEt.getText().toString(), passwordEt.getText().toString()}});
					com.baidu.mobstat.f.a(this, getString(R.string.mobstat_login), "");
				}
				break;
			}

			case R.id.userlogin_regist_btn:
				// The 205 here is the request code that onActivityResult matches.
				ActivityLauncher.openActivity(this, 1, null, 205, null);
				break;
			case R.id.userlogin_useVeryCode_loginTv:{
				String currentNetworkType = RingtoneUtil.getNetworkTypeName(this);
				// The type name must equal "cmwap" exactly. Any other or null name shows a toast
				// and starts no task.
				if(currentNetworkType != null && currentNetworkType.equals("cmwap")){
					showProgress(UserLoginActivity.this, "", getResources().getString(R.string.tip_logining), true);
					com.baidu.mobstat.f.a(this, getString(R.string.mobstat_cmwapLogin), getString(R.string.mobstat_loginpage));
					//执行Cmwap登陆流程
					if(cmwapLoginTask != null){
						// The previous task is cancelled first, so only one of these login
						// attempts runs at a time.
						cmwapLoginTask.cancel(true);
						cmwapLoginTask = null;
					}
					cmwapLoginTask = new DeviceInfoTask(this.handler, this);
					cmwapLoginTask.execute();
				}else{
					Toast.makeText(this, R.string.canntuse_cmwap_login, Toast.LENGTH_SHORT).show();
				}
			}
			break;
			
			case R.id.userlogin_forgetpass_tv:
				ActivityLauncher.openActivity(this, 9, null, 0, null);
			break;
		}
	}
}
