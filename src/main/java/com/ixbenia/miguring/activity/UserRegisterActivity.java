/*
 * Handles user registration. The verify-code link checks that the phone number is present and
 * matches a pattern, then runs a FetchPairTask tagged "registe"; a 3003 reply shows desc on status
 * 1910000. The confirm button runs a fixed chain of field checks, and when all pass it sends the
 * fields to a LoginTask as a map. A 3002 reply with status 1900000 returns RESULT_OK and finishes.
 * Cancelling the progress dialog cancels both tasks, and timeouts or I/O errors dismiss it with a
 * toast.
 */
package com.ixbenia.miguring.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixbenia.miguring.R;
import com.ixbenia.miguring.task.FetchPairTask;
import com.ixbenia.miguring.task.LoginTask;
import com.ixbenia.miguring.util.RingtoneUtil;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 用户注册
 */
public class UserRegisterActivity extends BasicActivity {
	private EditText usernameEt;;
	private EditText phoneEt;
	private EditText verifyCodeEt;
	private EditText passwordEt;
	private EditText passwordConfirmEt;
	private TextView getVeryCodeBtn;
	private Button confirmBtn;
	private LoginTask registerTask;
	private FetchPairTask getVeryCodeTask;
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.userregist_layout);
		setTitleRes(R.string.regist);
		setTitleStyle(1);
		enableBackButton(true);
		usernameEt= (EditText)findViewById(R.id.userregist_username_et);
		phoneEt= (EditText)findViewById(R.id.userregist_telephone_et);
		verifyCodeEt= (EditText)findViewById(R.id.userregist_verycode_et);
		passwordEt= (EditText)findViewById(R.id.userregist_password_et);
		passwordConfirmEt= (EditText)findViewById(R.id.userregist_passwordConfirm_et);
		getVeryCodeBtn= (TextView)findViewById(R.id.userregist_getverycode_btn);
		getVeryCodeBtn.setOnClickListener(this);
		confirmBtn= (Button)findViewById(R.id.userregist_confirmRegist_btn);
		confirmBtn.setOnClickListener(this);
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
		// verify code reply
		case 3003: {
			Bundle data = msg.getData();
			dismissProgress();
			String status = data.getString("status");
			String desc = data.getString("desc");
			// Only status 1910000 shows the server's desc; any other or null status shows the
			// fixed retry message.
			if (status != null && status.equals("1910000")) {
				Toast.makeText(UserRegisterActivity.this, desc, Toast.LENGTH_SHORT).show();
			} else {				
				Toast.makeText(UserRegisterActivity.this, R.string.getverycode_fail_trylater, Toast.LENGTH_SHORT).show();
			}
		}
			break;

		// register reply
		case 3002: {
			Bundle data = msg.getData();
			dismissProgress();
			String status = data.getString("status");
			String desc = data.getString("desc");
			// Success closes silently without showing desc. A failure shows desc, or the fixed
			// message when desc is blank.
			if (status != null && status.equals("1900000")) {
				setResult(Activity.RESULT_OK);
				finish();
			} else {
				if(RingtoneUtil.isBlank(desc)){
					Toast.makeText(this, R.string.rigist_fail_trylater, Toast.LENGTH_SHORT).show();
				}else{					
					Toast.makeText(this, desc, Toast.LENGTH_SHORT).show();
				}
			}
		}
			break;
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		// Only a ProgressDialog stops the tasks; other dialogs just reach the base class.
		if (dialog instanceof ProgressDialog) {
			if (getVeryCodeTask != null) {
				getVeryCodeTask.cancel(true);
				getVeryCodeTask = null;
			}
			if (registerTask != null) {
				registerTask.cancel(true);
				registerTask = null;
			}
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == getVeryCodeBtn) {
			String number = phoneEt.getText().toString();
			// A blank number shows a toast and starts no request and no progress dialog.
			if (RingtoneUtil.isBlank(number)) {
				Toast.makeText(this, R.string.login_verify_phone_number_not_null, Toast.LENGTH_SHORT).show();;
			} else {
				// 如果手机号输入有误
				String regxPhoneNum = "1[3,4,8,5]{1}+[0-9]{9}";
				Pattern pattern = Pattern.compile(regxPhoneNum);
				Matcher matcher = pattern.matcher(number);
				boolean phoneNumConfirm = matcher.matches();
				if (phoneNumConfirm) {
					showProgress(this, "", getResources().getString(R.string.tip_getveryCode), true);
					if (getVeryCodeTask != null) {
						getVeryCodeTask.cancel(true);
						getVeryCodeTask = null;
					}
					getVeryCodeTask = new FetchPairTask(handler);
					// The number is read from the field again, so it is the same text that was
					// just validated.
					getVeryCodeTask.execute(new String[]{phoneEt.getText().toString(),"registe"});
				} else {
					Toast.makeText(this, R.string.login_verify_phone_number_format_fail, Toast.LENGTH_SHORT).show();;
				}
			}
		} else if (v == confirmBtn) {
			String password = passwordEt.getText().toString();
			String confirmPassword = passwordConfirmEt.getText().toString();
			String phoneNumber = phoneEt.getText().toString();
			String verifyCode = verifyCodeEt.getText().toString();
			String username = usernameEt.getText().toString();
			// Set only in the innermost branch. The checks run in this order: username blank,
			// username length 3 to 15, phone blank, phone pattern, password blank, confirmation
			// blank, mismatch, code blank. Only the first failure is shown.
			boolean veryfyFlag = false;
			if (RingtoneUtil.isBlank(username)) {
				Toast.makeText(this, R.string.login_verify_username_not_null, Toast.LENGTH_SHORT).show();
			}else{
				if(username.length() < 3 || username.length() > 15){
					Toast.makeText(this, R.string.login_verify_username_count_fail, Toast.LENGTH_SHORT).show();
				}else{
					if(RingtoneUtil.isBlank(phoneNumber)){
						Toast.makeText(this, R.string.login_verify_phone_number_not_null, Toast.LENGTH_SHORT).show();
					}else{
						String regxPhoneNum = "1[3,4,8,5]{1}+[0-9]{9}";
						Pattern pattern = Pattern.compile(regxPhoneNum);
						Matcher matcher = pattern.matcher(phoneNumber);
						boolean phoneNumConfirm = matcher.matches();
						if (!phoneNumConfirm) {
							Toast.makeText(this, R.string.login_verify_phone_number_format_fail, Toast.LENGTH_SHORT).show();
						}else{
							if (RingtoneUtil.isBlank(password)) {
								Toast.makeText(this, R.string.login_verify_passwd_not_null, Toast.LENGTH_SHORT).show();
							}else{
								if(RingtoneUtil.isBlank(confirmPassword)){
									Toast.makeText(this, R.string.login_verify_confrimpasswd_not_null, Toast.LENGTH_SHORT).show();
								}else{
									// The comparison is exact and case-sensitive, so "Abc" and
									// "abc" count as different.
									if(!password.equals(confirmPassword)){
										Toast.makeText(this, R.string.login_verify_passwd_inconformity, Toast.LENGTH_SHORT).show();
									}else{
										if(RingtoneUtil.isBlank(verifyCode)){
											Toast.makeText(this, R.string.please_input_tele_veryfycode, Toast.LENGTH_SHORT).show();
										}else{
											veryfyFlag = true;
										}
									}
								}
							}
						}
					}
				}
			}
			if(veryfyFlag){
				showProgress(this, "", getResources().getString(R.string.tip_registing), true);
				if (registerTask != null) {
					registerTask.cancel(true);
					registerTask = null;
				}
				registerTask = new LoginTask(this.handler);
				// The task reads the fields by these four keys. The confirmation password is not
				// sent.
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("phoneNumber", phoneEt.getText().toString());
				map.put("verifyCode", verifyCodeEt.getText().toString());
				map.put("userName", usernameEt.getText().toString());
				map.put("password", passwordEt.getText().toString());
				registerTask.execute(map);
				// The event is recorded only after the task has started, so failed validation
				// records nothing.
				com.baidu.mobstat.f.a(this, getString(R.string.mobstat_regist), "");
			}
		}
	}
}
