/*
 * Binds a phone number to the logged-in account in two steps. The get-code button validates the
 * number and starts a verify-code task of the binding type. The confirm button starts a bind task
 * with the number, AppConfig.loginAccount and the typed code. Both tasks report to mHandler, and
 * handleMessage closes the screen with RESULT_OK when message 260 carries status 2055201.
 */
package com.ixbenia.miguring.activity.myring;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.ixbenia.miguring.AppConfig;
import com.ixbenia.miguring.AppConstants;
import com.ixbenia.miguring.R;
import com.ixbenia.miguring.activity.BasicActivity;
import com.ixbenia.miguring.asyncTask.BindPhoneNumAsyncTask;
import com.ixbenia.miguring.asyncTask.UserGetVerifyCodeAsyncTask;
import com.ixbenia.miguring.util.MiguRingUtils;
import com.ixbenia.miguring.util.RegularExpression;

/**
 * 绑定手机号：获取验证码后把手机号绑定到当前账号
 */
public class PhoneBindActivity extends BasicActivity {
	private EditText phoneEt;
	private EditText verCodeEt;
	private UserGetVerifyCodeAsyncTask veryCodeTask;
	private BindPhoneNumAsyncTask bindTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.userverycode_login_layout);
		setTitleName(R.string.phonebind_dialog_title);
		setActivityTitleType(1);
		setShowBackButton(true);
		// Views come from the verification-code login layout, reused here for binding.
		phoneEt = (EditText) findViewById(R.id.user_verycode_login_inputtel_et);
		verCodeEt = (EditText) findViewById(R.id.user_verycode_login_inputverycode_et);
		findViewById(R.id.user_verycode_login_getverycode_tv).setOnClickListener(this);
		findViewById(R.id.user_verycode_login_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Read once for both buttons; the bind request sends whatever number is in the field at
		// the moment of the tap.
		String phoneNum = phoneEt.getText().toString();
		switch (v.getId()) {
		case R.id.user_verycode_login_getverycode_tv:
			if (MiguRingUtils.isEmpty(phoneNum)) {
				Toast.makeText(this, R.string.login_verify_phone_number_not_null, Toast.LENGTH_SHORT).show();
			} else if (!RegularExpression.isMobile(phoneNum)) {
				Toast.makeText(this, R.string.login_verify_phone_number_format_fail, Toast.LENGTH_SHORT).show();
			} else {
				showProgressDialog(this, "", getString(R.string.tip_getveryCode), true);
				// A still-running earlier request is cancelled before the new task replaces it, so
				// repeated taps do not stack requests.
				if (veryCodeTask != null) {
					veryCodeTask.cancel(true);
				}
				veryCodeTask = new UserGetVerifyCodeAsyncTask(this, mHandler);
				veryCodeTask.execute(phoneNum, AppConstants.VERIFYCODE_TYPE_BINDINGPHONENUMBER);
			}
			break;
		case R.id.user_verycode_login_btn:
			// The bind step itself checks only that a code was typed.
			if (MiguRingUtils.isEmpty(verCodeEt.getText().toString())) {
				Toast.makeText(this, R.string.please_input_tele_veryfycode, Toast.LENGTH_SHORT).show();
			} else {
				showProgressDialog(this, "", getString(R.string.phonebind_dialog_title), true);
				if (bindTask != null) {
					bindTask.cancel(true);
				}
				bindTask = new BindPhoneNumAsyncTask(this, mHandler);
				bindTask.execute(phoneNum, AppConfig.loginAccount, verCodeEt.getText().toString());
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void handleMessage(Message msg) {
		super.handleMessage(msg);
		// Any other message code gets only the base handling, and the progress dialog stays as it
		// is.
		if (msg.what != 17 && msg.what != 260) {
			return;
		}
		dismissProgressDialog();
		String status = msg.getData().getString("status");
		String desc = msg.getData().getString("desc");
		// Server text, when present, is shown for success and failure alike.
		if (!MiguRingUtils.isEmpty(desc)) {
			Toast.makeText(this, desc, Toast.LENGTH_SHORT).show();
		}
		// 绑定成功：用户信息已由解析写入UserProfile
		if (msg.what == 260 && "2055201".equals(status)) {
			setResult(RESULT_OK);
			finish();
		}
	}
}
