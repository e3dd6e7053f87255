/*
 * Collects nickname, phone, password and confirmation on the registration layout, validates them
 * and requests an upgrade-type verification code. When message 17 arrives with status 1910000, the
 * typed fields and the stored userName go to the code-input screen, which is started for a result.
 * When that screen returns RESULT_OK for the upgrade request code, this screen also finishes with
 * RESULT_OK.
 */
package com.ixbenia.miguring.activity.myring;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.ixbenia.miguring.AppConstants;
import com.ixbenia.miguring.R;
import com.ixbenia.miguring.activity.BasicActivity;
import com.ixbenia.miguring.activity.InputVerCodeActivity;
import com.ixbenia.miguring.asyncTask.UserGetVerifyCodeAsyncTask;
import com.ixbenia.miguring.db.LMSharedPreferences;
import com.ixbenia.miguring.util.ActivityManager;
import com.ixbenia.miguring.util.MiguRingUtils;
import com.ixbenia.miguring.util.RegularExpression;

/**
 * 升级为咪咕通行证：填写昵称、手机号、密码，获取验证码后到验证码输入页面完成升级
 */
public class UserUpgradeActivity extends BasicActivity {
	private EditText nickNameEt;
	private EditText phoneEt;
	private EditText passwordEt;
	private EditText passwordConfirmEt;
	private UserGetVerifyCodeAsyncTask veryCodeTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.userregist_layout);
		setTitleName(R.string.mobstat_upgrade);
		setActivityTitleType(1);
		setShowBackButton(true);
		nickNameEt = (EditText) findViewById(R.id.userregist_username_et);
		phoneEt = (EditText) findViewById(R.id.userregist_telephone_et);
		passwordEt = (EditText) findViewById(R.id.userregist_password_et);
		passwordConfirmEt = (EditText) findViewById(R.id.userregist_passwordConfirm_et);
		// 验证码在下一页输入
		findViewById(R.id.userregist_getverycode_btn).setVisibility(View.GONE);
		findViewById(R.id.userregist_verycode_et).setVisibility(View.GONE);
		findViewById(R.id.userregist_confirmRegist_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Only the confirm button acts; other clicks stop after the base handling.
		if (v.getId() != R.id.userregist_confirmRegist_btn) {
			return;
		}
		String phoneNum = phoneEt.getText().toString();
		String password = passwordEt.getText().toString();
		// Checks run in a fixed order and stop at the first failure; for example, an empty
		// nickname is reported before the phone is examined, and the phone has only the format
		// check, with no separate empty check.
		if (MiguRingUtils.isEmpty(nickNameEt.getText().toString())) {
			Toast.makeText(this, R.string.please_input_nickname_hint, Toast.LENGTH_SHORT).show();
		} else if (!RegularExpression.isMobile(phoneNum)) {
			Toast.makeText(this, R.string.login_verify_phone_number_format_fail, Toast.LENGTH_SHORT).show();
		} else if (MiguRingUtils.isEmpty(password)) {
			Toast.makeText(this, R.string.login_verify_passwd_not_null, Toast.LENGTH_SHORT).show();
		} else if (!password.equals(passwordConfirmEt.getText().toString())) {
			Toast.makeText(this, R.string.login_verify_passwd_inconformity, Toast.LENGTH_SHORT).show();
		} else {
			showProgressDialog(this, "", getString(R.string.tip_getveryCode), true);
			// A still-running code request is cancelled before it is replaced, so repeated taps do
			// not stack requests.
			if (veryCodeTask != null) {
				veryCodeTask.cancel(true);
			}
			veryCodeTask = new UserGetVerifyCodeAsyncTask(this, mHandler);
			veryCodeTask.execute(phoneNum, AppConstants.VERIFYCODE_TYPE_PASSPORT_UPGRADE);
		}
	}

	@Override
	protected void handleMessage(Message msg) {
		super.handleMessage(msg);
		if (msg.what != 17) {
			return;
		}
		dismissProgressDialog();
		String status = msg.getData().getString("status");
		// The server's desc is shown whatever the status.
		Toast.makeText(this, msg.getData().getString("desc"), Toast.LENGTH_SHORT).show();
		if ("1910000".equals(status)) {
			Bundle bundle = new Bundle();
			bundle.putString("verCodeType", AppConstants.VERIFYCODE_TYPE_PASSPORT_UPGRADE);
			bundle.putString("phoneNumber", phoneEt.getText().toString());
			// userName comes from local preferences, not from this form; the other values are read
			// from the fields when the response arrives, so edits made while waiting are what get
			// passed on.
			bundle.putString("userName", new LMSharedPreferences(this).getString("userName"));
			bundle.putString("nickName", nickNameEt.getText().toString());
			bundle.putString("password", passwordEt.getText().toString());
			// Started with REQUESTCODE_PASSPORT_UPGRADE so that onActivityResult can recognise the
			// outcome.
			ActivityManager.gotoActivity(this, ActivityManager.ACTIVITY_INPUT_VER_CODE, bundle,
					InputVerCodeActivity.REQUESTCODE_PASSPORT_UPGRADE, null);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 升级成功后连同登录页一起关闭
		if (requestCode == InputVerCodeActivity.REQUESTCODE_PASSPORT_UPGRADE && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}
}
