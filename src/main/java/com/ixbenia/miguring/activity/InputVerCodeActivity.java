/*
 * Drives the screen where the user enters an SMS verification code for one of four flows, chosen
 * by the verCodeType intent extra: password reset, code login, registration or passport upgrade.
 * Submitting, by button or the Enter key, starts the matching async task with the phone number and
 * any password, nick name or user name taken from the intent. Each task gets mHandler, and its
 * outcome comes back through handleMessage, which routes it by msg.what to a handler that toasts
 * the server description or stores the result and finishes with RESULT_OK. A separate local
 * Handler runs a one-second countdown that hides the resend tip until it expires. The SMS receiver
 * also posts the code it reads so it can fill the input field.
 */
package com.ixbenia.miguring.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belratix.mandroid.Track;
import com.ixbenia.miguring.Constants;
import com.ixbenia.miguring.R;
import com.ixbenia.miguring.asyncTask.UserGetVerifyCodeAsyncTask;
import com.ixbenia.miguring.asyncTask.UserLoginAsyncTask;
import com.ixbenia.miguring.asyncTask.UserRegisterAsyncTask;
import com.ixbenia.miguring.asyncTask.UserResetPasswordAsyncTask;
import com.ixbenia.miguring.asyncTask.servicePassportUpgradeAsyncTask;
import com.ixbenia.miguring.broadcastReceiver.SMSCodeBroadcast;
import com.ixbenia.miguring.db.LMSharedPreferences;
import com.ixbenia.miguring.model.UserProfile;
import com.ixbenia.miguring.util.ActivityManager;
import com.ixbenia.miguring.util.MiguRingUtils;
import com.ixbenia.miguring.util.RegularExpression;

import java.util.HashMap;

/**
 * 验证码输入页面
 */
public class InputVerCodeActivity extends BasicActivity implements View.OnClickListener {
	/**
	 * Shared countdown state lives in tipTime and the local handler further down; the task fields
	 * below hold at most one running task per flow so a new request can cancel the previous one.
	 */
	public static final String TAG = "InputVerCodeActivity";
	private TextView phoneNumTv;
	private TextView receiveVerTipTv;
	private TextView notReceiveVerTv;
	private UserGetVerifyCodeAsyncTask veryCodeTask;
	private UserRegisterAsyncTask registTask;
	private EditText verCodeEt;
	private Button submitBtn;
	private String phoneNum;
	private UserLoginAsyncTask loginAsyncTask;
	private UserResetPasswordAsyncTask resetTask;
	private servicePassportUpgradeAsyncTask servicePassportUpgradeAsyncTask;
	private String password;
	private String nickName;
	private String userName;
	private TextView serviceagreementTv;
	private String verCodeType;
	public static final int REQUESTCODE_REGIST = 111;
	public static final int REQUESTCODE_VERY_CODE_LOGIN = 222;
	public static final int REQUESTCODE_RESET_PASSWORD = 333;
	public static final int REQUESTCODE_PASSPORT_UPGRADE = 444;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.input_ver_code_layout);
		setTitleName(R.string.input_ver_code);
		setActivityTitleType(1);
		setShowBackButton(true);
		// initWeidgt must run first because it looks up the tip views that the countdown's handler
		// later writes to, and it loads the flow fields that submit reads.
		initWeidgt();
		showLastTime();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// A new receiver is built on every resume, bound to mHandler so that a code read from an
		// SMS arrives as message 11111; the field keeps the latest one for onDestroy to
		// unregister.
		registerSMSReceiver();		
	}
	private void unRegisterSMSReceiver() {
		if(mSMSReceiver != null){
			mSMSReceiver.unregistObserver();
		}
    }
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unRegisterSMSReceiver();
	}
	private void registerSMSReceiver(){
		mSMSReceiver = new SMSCodeBroadcast(this, mHandler);
	}
	
	private SMSCodeBroadcast mSMSReceiver;
	/**
	 * 计时
	 */
	private void showLastTime() {
		// Each tick decrements tipTime, asks the handler to redraw the tip and reposts itself one
		// second later. Starting from 30, the display reads 29 after one second and 0 after thirty
		// seconds. On the tick after that, tipTime is 0, so the else branch runs.
		handler.postDelayed(new Runnable() {
			@Override
            public void run() {
				if(tipTime > 0){
					tipTime--;
					handler.sendEmptyMessage(CHANGE_TIME);
					handler.postDelayed(this, 1000);
				}else{
					// The count is reset to 30 before the resend link is shown, so the next
					// countdown started by handleGetVeryCode begins at 30 again.
					tipTime = 30;
					handler.sendEmptyMessage(CHANGE_TIP);
				}
				
			}
		}, 1000);
	}

	private void initWeidgt() {
		// verCodeType decides which extras are read below, which task submit starts and which type
		// string getVeryCode sends; a value outside the four known ones makes submit do nothing.
		verCodeType = getIntent().getStringExtra("verCodeType");
		phoneNum = getIntent().getStringExtra("phoneNumber");
		phoneNumTv = (TextView) findViewById(R.id.phone_num_tv);
		receiveVerTipTv = (TextView) findViewById(R.id.receive_ver_tip_tv);
		notReceiveVerTv = (TextView) findViewById(R.id.not_receive_ver_tv);
		verCodeEt = (EditText) findViewById(R.id.ver_code_et);
		submitBtn = (Button) findViewById(R.id.btn_submit);
		
		serviceagreementTv = (TextView) findViewById(R.id.usersubmit_serviceagreement_tv);
		serviceagreementTv.setText(getClickableSpan());
		serviceagreementTv.setMovementMethod(LinkMovementMethod.getInstance());
		
		phoneNumTv.setText(new StringBuilder(getResources().getString(R.string.send_msg_prefix)).append(" ").append(phoneNum).toString());
		// The tip is formatted with the current tipTime, which is 30 on first entry, so the text
		// matches the first countdown step.
		String tip = String.format(getResources().getString(R.string.receive_ver_tip), tipTime);
		receiveVerTipTv.setText(tip);
		notReceiveVerTv.setOnClickListener(this);
		submitBtn.setOnClickListener(this);
		verCodeEt.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean flag = false;
				if(keyCode == KeyEvent.KEYCODE_ENTER){
					// For Enter, only the ACTION_DOWN event submits. Other actions are still
					// consumed by returning true, so one key press sends one request.
					if(event.getAction() != KeyEvent.ACTION_DOWN) return true;
					InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					if (imm.isActive()) {
						imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0); 
					}
					if("resetPassword".equals(verCodeType)){
						resetPass(phoneNum, password, verCodeEt.getText().toString());
					}else if("veryLogin".equals(verCodeType)){
						veryCodeLogin(phoneNum, verCodeEt.getText().toString());
					}else if("register".equals(verCodeType)){
						registe(phoneNum, nickName, password, verCodeEt.getText().toString());
					}else if("passportUpgrade".equals(verCodeType)){
						passportUpgrade(phoneNum, userName, nickName, password, verCodeEt.getText().toString());
					}
					// Returning true for Enter keeps the key from reaching the EditText, for
					// example as a newline; other keys return false and are handled normally.
					flag = true;
				}
				return flag;
			}
		});
		// The agreement link is hidden by default and shown only in the register flow. The other
		// flows read only the extras they pass on: reset needs the password, and upgrade also
		// needs nickName and userName.
		serviceagreementTv.setVisibility(View.GONE);
		if("resetPassword".equals(verCodeType)){
			password = getIntent().getStringExtra("password");
		}else if("register".equals(verCodeType)){
			password = getIntent().getStringExtra("password");
			nickName = getIntent().getStringExtra("nickName");
			serviceagreementTv.setVisibility(View.VISIBLE);
		}else if("passportUpgrade".equals(verCodeType)){
			password = getIntent().getStringExtra("password");
			nickName = getIntent().getStringExtra("nickName");
			userName = getIntent().getStringExtra("userName");
		}
		
	}
	
	private void resetPass(String telephone, String password, String verycode){
		showProgressDialog(this, "", getResources().getString(R.string.tip_resetPassword), true);
		// Any earlier reset task is cancelled and dropped first, so a second submit replaces the
		// first request rather than running alongside it. The login, register, upgrade and resend
		// methods follow the same pattern.
		if (resetTask != null) {
			resetTask.cancel(true);
			resetTask = null;
		}
		String[] params = { telephone, password, verycode };
		resetTask = new UserResetPasswordAsyncTask(this, mHandler);
		// The three values go as one String array in the order phone, password, code, wrapped as
		// the single varargs element.
		resetTask.execute(new String[][]{params});
		MiguRingUtils.writeActionLog(this, R.string.mobstat_resetpass, "");
	}

	protected void veryCodeLogin(String telephone, String verycode) {
		showProgressDialog(this, "", getResources().getString(R.string.tip_logining), true);
		if (loginAsyncTask != null) {
			loginAsyncTask.cancel(true);
			loginAsyncTask = null;
		}
		loginAsyncTask = new UserLoginAsyncTask(this, mHandler);
		// Code login passes the phone number and code with null in the second slot and the label
		// for SMS login.
		loginAsyncTask.setParams(telephone, null, "短信登录", verycode);
		loginAsyncTask.execute();
	}
	
	protected void registe(String telephone, String nickName, String password, String verycode) {
		showProgressDialog(this, "", getResources().getString(R.string.tip_registing), true);
		if (registTask != null) {
			registTask.cancel(true);
			registTask = null;
		}
        registTask = new UserRegisterAsyncTask(this, mHandler);
		// Registration and upgrade send a keyed map instead of positional arrays; the upgrade map
		// adds userName.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("phoneNumber", telephone);
		params.put("verifyCode", verycode);
		params.put("nickName", nickName);
		params.put("password", password);
		registTask.execute(params);
		MiguRingUtils.writeActionLog(this, R.string.mobstat_regist, "");
	}
	
	protected void passportUpgrade(String telephone, String userName, String nickName, String password, String verycode) {
		showProgressDialog(this, "", getResources().getString(R.string.tip_upgrading), true);
		if (servicePassportUpgradeAsyncTask != null) {
			servicePassportUpgradeAsyncTask.cancel(true);
			servicePassportUpgradeAsyncTask = null;
		}
        servicePassportUpgradeAsyncTask = new servicePassportUpgradeAsyncTask(this, mHandler);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("phoneNumber", telephone);
		params.put("userName", userName);
		params.put("verifyCode", verycode);
		params.put("nickName", nickName);
		params.put("password", password);
		servicePassportUpgradeAsyncTask.execute(params);
		MiguRingUtils.writeActionLog(this, R.string.mobstat_upgrade, "");
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.not_receive_ver_tv:
			// A resend is requested only for a non-empty number that passes
			// RegularExpression.isMobile; otherwise a toast names the problem.
			if(MiguRingUtils.isEmpty(phoneNum)){
				Toast.makeText(this, R.string.login_verify_phone_number_not_null, Toast.LENGTH_SHORT).show();
			}else if(!RegularExpression.isMobile(phoneNum)){
				Toast.makeText(this, R.string.login_verify_phone_number_format_fail, Toast.LENGTH_SHORT).show();
			}else{
				getVeryCode();
			}
			break;
		case R.id.btn_submit:
			// The button path refuses an empty code, then dispatches on verCodeType exactly as the
			// Enter key path does.
			if(MiguRingUtils.isEmpty(verCodeEt.getText().toString())){
				Toast.makeText(this, R.string.please_input_tele_veryfycode, Toast.LENGTH_SHORT).show();
			}else{
				if("resetPassword".equals(verCodeType)){
					resetPass(phoneNum, password, verCodeEt.getText().toString());
				}else if("veryLogin".equals(verCodeType)){
					veryCodeLogin(phoneNum, verCodeEt.getText().toString());
				}else if("register".equals(verCodeType)){
					registe(phoneNum, nickName, password, verCodeEt.getText().toString());
				}else if("passportUpgrade".equals(verCodeType)){
					passportUpgrade(phoneNum, userName, nickName, password, verCodeEt.getText().toString());
				}
			}
			break;

		default:
			break;
		}
	}

	private void getVeryCode() {
		showProgressDialog(this, "", getResources().getString(R.string.tip_getveryCode), true);
		if (veryCodeTask != null) {
			veryCodeTask.cancel(true);
			veryCodeTask = null;
		}
		veryCodeTask = new UserGetVerifyCodeAsyncTask(this, mHandler);
		// Each flow is mapped to the type string sent with the phone number: veryLogin becomes
		// verifyCodeLogin and register becomes registe, while the other two keep their names.
		if("resetPassword".equals(verCodeType)){
			veryCodeTask.execute(new String[]{phoneNum, "resetPassword"});
		}else if("veryLogin".equals(verCodeType)){
			veryCodeTask.execute(new String[]{phoneNum, "verifyCodeLogin"});
		}else if("register".equals(verCodeType)){
			veryCodeTask.execute(new String[]{phoneNum, "registe"});
		}else if("passportUpgrade".equals(verCodeType)){
			veryCodeTask.execute(new String[]{phoneNum, "passportUpgrade"});
		}
	}
	
	@Override
	protected void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		// Results from the flows' tasks arrive here keyed by msg.what; 11111 comes from the SMS
		// receiver rather than from a task.
		case 13: // 短信登录
			handleLogin(msg.getData());
			break;
		case 16: // 注册
			handleRegist(msg.getData());
			break;
		case 17: // 获取验证码
			handleGetVeryCode(msg.getData());
			break;
		case 18: // 重置密码
			handleReset(msg.getData());
			break;
		case 159: // 升级
			handleUpgrade(msg.getData());
			break;
        case 11111: // 短信中读取的验证码
            // msg.obj carries the code text read from the SMS, which replaces whatever is in the
            // input field.
            String smsContent = (String) msg.obj;
            verCodeEt.setText(smsContent);
            break;
		default:
			break;
		}

	}

	private void handleGetVeryCode(Bundle bundle) {
		dismissProgressDialog();
		String status = bundle.getString("status");
		String desc = bundle.getString("desc");
		// On success the resend link is hidden and the countdown restarts from tipTime, which the
		// timer reset to 30. On failure only the description is shown, so the resend link stays
		// visible for another try.
		if (null != status && status.equals("1910000")) {
			Toast.makeText(InputVerCodeActivity.this, desc, Toast.LENGTH_SHORT).show();
			String tip = String.format(getResources().getString(R.string.receive_ver_tip), tipTime);
			receiveVerTipTv.setText(tip);
			receiveVerTipTv.setVisibility(View.VISIBLE);
			notReceiveVerTv.setVisibility(View.GONE);
			showLastTime();
		}else{
			Toast.makeText(InputVerCodeActivity.this, desc, Toast.LENGTH_SHORT).show();
		}
	}

	private void handleReset(Bundle bundle) {
		dismissProgressDialog();
		String status = bundle.getString("status");
		String desc = bundle.getString("desc");
		// Success is recognised only by this exact status; a null status counts as failure. The
		// fallback toast is used only when the server gives no description.
		if (null != status && status.equals("1930000")) {
			Toast.makeText(this, desc, Toast.LENGTH_SHORT).show();
			setResult(RESULT_OK);
			finish();
		} else if (!MiguRingUtils.isEmpty(desc)) {
			Toast.makeText(this, desc, Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(this, R.string.reset_pass_fail_trylater, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * 登录
	 * 
	 * @param bundle
	 */
	private void handleLogin(Bundle bundle) {
		dismissProgressDialog();
		String status = bundle.getString("status");
		String desc = bundle.getString("desc");
		if (null != status && status.equals("1920000")) {
			UserProfile.getInstance().setUserFailure(false);
			UserProfile.getInstance().setUserFailure(false);
			// After a successful login the phone number is saved as userName and auto login is
			// turned on, both in preferences and in Constants.autoLogin.
			LMSharedPreferences sp = new LMSharedPreferences(this);
			sp.putString("userName", phoneNum);
			sp.saveBooleanSettings("autoLogin", true);
			
			Constants.autoLogin = true;
			//登录成功之后刷新页面
			if (WebViewActivity.instance != null) {
				// The broadcast is sent only when a WebViewActivity instance exists, so an open
				// web page can refresh after the login.
				Intent intent = new Intent();
				intent.setAction("myaction");
				sendBroadcast(intent);
			}
			MiguRingUtils.saveUserModel(this, null);
			setResult(RESULT_OK);
			finish();
		} else if (!MiguRingUtils.isEmpty(desc)) {
			Toast.makeText(this, desc, Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(this, R.string.login_fail_trylater, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * 注册
	 * @param bundle
	 */
	private void handleRegist(Bundle bundle) {
		dismissProgressDialog();
		String status = bundle.getString("status");
		String desc = bundle.getString("desc");
		if (null != status && status.equals("1900000")) {
			MiguRingUtils.saveUserModel(this, null);
			HashMap<String, String> infos = new HashMap<String, String>();
			// saveUserModel runs first, and the phone number for the tracking event is then read
			// from the UserProfile user model.
			infos.put("msisdn", UserProfile.getInstance().getUserModel().getPhoneNumber());
			Track.onKVEvent(this, Constants.MGR_MAIN_REGIST_SUCCEED, "registstatus", infos, "", "", "", "", "", "");
			setResult(RESULT_OK);
			finish();
		} else if (!MiguRingUtils.isEmpty(desc)) {
			Toast.makeText(this, desc, Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(this, R.string.rigist_fail_trylater, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * 升级
	 * @param bundle
	 */
	private void handleUpgrade(Bundle bundle) {
		dismissProgressDialog();
		String status = bundle.getString("status");
		String desc = bundle.getString("desc");
		// Upgrade success uses its own status code; on success it clears the user-failure flag,
		// saves the model and tracks the event before finishing.
		if (null != status && status.equals("9110129")) {
			UserProfile.getInstance().setUserFailure(false);
			MiguRingUtils.saveUserModel(this, null);
			HashMap<String, String> infos = new HashMap<String, String>();
			infos.put("msisdn", UserProfile.getInstance().getUserModel().getPhoneNumber());
			Track.onKVEvent(this, Constants.MGR_USER_UPGRADE_SUCCEED, "userupgrade", infos, "", "", "", "", "", "");
			setResult(RESULT_OK);
			finish();
		} else if (!MiguRingUtils.isEmpty(desc)) {
			Toast.makeText(this, desc, Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(this, R.string.login_fail_trylater, Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		// Only progress dialog cancels stop tasks. The login task is cancelled only while RUNNING,
		// and stopTask is called before cancel; the other tasks are cancelled whenever they exist.
		if(dialog instanceof ProgressDialog){
			if (veryCodeTask != null) {
				veryCodeTask.cancel(true);
				veryCodeTask = null;
			}
			if (registTask != null) {
				registTask.cancel(true);
				registTask = null;
			}
			if (loginAsyncTask != null && loginAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
				loginAsyncTask.stopTask();
				loginAsyncTask.cancel(true);
				loginAsyncTask = null;
			}
			if (resetTask != null) {
				resetTask.cancel(true);
				resetTask = null;
			}
		}
	}
	
	@Override
	protected void doExceptionIO(int asyTaskKey) {
		super.doExceptionIO(asyTaskKey);
		// I/O and network failures from any task both close the progress dialog, so the user is
		// not left blocked, and each shows its own toast.
		dismissProgressDialog();
		Toast.makeText(this, R.string.tip_connect_io_exception, Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void doExceptionNet(int asyTaskKey) {
		super.doExceptionNet(asyTaskKey);
		dismissProgressDialog();
		Toast.makeText(this, R.string.tip_connect_out_of_time, Toast.LENGTH_SHORT).show();
	}

	public static final int CHANGE_TIP = 0;
	public static final int CHANGE_TIME = 1;
	/**
	 * Countdown seconds shared by the timer Runnable and this handler; both run on the main
	 * thread.
	 */
	private int tipTime = 30;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// CHANGE_TIP swaps the countdown text for the resend link, and CHANGE_TIME redraws the
			// text with the current tipTime.
			if (msg.what == CHANGE_TIP) {
				receiveVerTipTv.setVisibility(View.GONE);
				notReceiveVerTv.setVisibility(View.VISIBLE);
			} else if (msg.what == CHANGE_TIME) {
				String time = String.format(getResources().getString(R.string.receive_ver_tip), tipTime);
				receiveVerTipTv.setText(time);
			}
			
		};
	};
	
	private SpannableString getClickableSpan() {
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                Bundle dataBundle = new Bundle();
				dataBundle.putString("activityUrl", "http://ringtone.example/clt_server/web/user/agreement.do");
				dataBundle.putString("request_type", "activity");
				dataBundle.putBoolean("isSeeResult", true);
				ActivityManager.gotoActivity(InputVerCodeActivity.this, ActivityManager.ACTIVITY_WEBVIEW,
						dataBundle, 0, null);
			}
		};
		SpannableString spanString = new SpannableString(getResources().getString(R.string.service_agreement_submit));
        // Only the last eight characters of the agreement string become the blue, underlined link;
        // for a 20-character string the spans cover 12 to 20. A string shorter than eight
        // characters would give a negative start.
        int start = spanString.length()-8;
        int end = spanString.length();
        spanString.setSpan(new ForegroundColorSpan(Color.BLUE), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        //设置下划线文字
        spanString.setSpan(new UnderlineSpan(), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        //设置文字的单击事件
        spanString.setSpan(new Clickable(listener), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanString;
	}

	/**
	 * Adapts a View.OnClickListener to a ClickableSpan. Clicks on the span reach it only because
	 * initWeidgt set LinkMovementMethod on the TextView.
	 */
	class Clickable extends ClickableSpan implements View.OnClickListener {
		private final View.OnClickListener mListener;	

		public Clickable(View.OnClickListener listener) {
			mListener = listener;
		}

		@Override
		public void onClick(View v) {
			// Forwards the click to the wrapped listener, which opens the agreement page in the
			// web view activity.
			mListener.onClick(v);
		}
	}
}
