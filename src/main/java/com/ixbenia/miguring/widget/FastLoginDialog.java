/*
 * Builds a quick-login dialog in code with phone and code fields and three clickable controls.
 * Each click goes through this class's onClick to the listener with trimmed text. showLastTime
 * runs a 60-second countdown that keeps the code control disabled, and dismissDialog cancels that
 * timer before closing. A separate ProgressDialog can be shown and cleared around requests. The
 * show and dismiss methods check current state, so repeated calls do nothing extra.
 */
package com.ixbenia.miguring.widget;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.CountDownTimer;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixbenia.miguring.R;

/**
 * 短信验证码快速登录对话框：输入手机号和验证码，按钮事件交给FastLoginDialogOnClickListener。
 */
public class FastLoginDialog implements View.OnClickListener {

	private Dialog dialog;
	private ProgressDialog progressDialog;
	private EditText phoneEdit;
	private EditText codeEdit;
	private TextView getCodeView;
	private Button loginButton;
	private TextView switchView;
	private CountDownTimer timer;
	private FastLoginDialogOnClickListener listener;

	public FastLoginDialog(Context context, FastLoginDialogOnClickListener listener) {
		this.listener = listener;
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		phoneEdit = new EditText(context);
		// Brings up the phone keypad; length and format are not checked here.
		phoneEdit.setInputType(InputType.TYPE_CLASS_PHONE);
		layout.addView(phoneEdit);
		codeEdit = new EditText(context);
		codeEdit.setHint(R.string.input_ver_code);
		layout.addView(codeEdit);
		getCodeView = new TextView(context);
		getCodeView.setText("获取验证码");
		getCodeView.setOnClickListener(this);
		layout.addView(getCodeView);
		loginButton = new Button(context);
		loginButton.setText(R.string.login);
		loginButton.setOnClickListener(this);
		layout.addView(loginButton);
		switchView = new TextView(context);
		switchView.setText("账号密码登录");
		switchView.setOnClickListener(this);
		layout.addView(switchView);
		dialog = new Dialog(context, R.style.dialogNoBackgroundTheme);
		// Touching outside closes the dialog without calling dismissDialog, so a running countdown
		// continues until it finishes.
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(layout);
	}

	/**
	 * 验证码已发送：获取按钮倒计时60秒，期间不可再点
	 */
	public void showLastTime() {
		// Cancels an earlier countdown first so two timers never update the same control.
		if (timer != null) {
			timer.cancel();
		}
		getCodeView.setEnabled(false);
		timer = new CountDownTimer(60000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				// Integer division truncates, so 59999 ms left shows as 59.
				getCodeView.setText(millisUntilFinished / 1000 + "秒后重新获取");
			}

			@Override
			public void onFinish() {
				getCodeView.setEnabled(true);
				getCodeView.setText("获取验证码");
			}
		}.start();
	}

	public void showProgressDialog(Context context, String title, String message, boolean cancelable) {
		// Closes any earlier progress dialog first, so at most one is held.
		dismissProgressDialog();
		progressDialog = ProgressDialog.show(context, title, message, true, cancelable);
	}

	public void dismissProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		// Cleared even when the dialog was not showing, so the next show starts from nothing.
		progressDialog = null;
	}

	public void showDialog() {
		if (dialog != null && !dialog.isShowing()) {
			dialog.show();
		}
	}

	public void dismissDialog() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	@Override
	public void onClick(View view) {
		// With no listener set, clicks do nothing.
		if (listener == null) {
			return;
		}
		// Views are matched by identity, because they are built in code without ids.
		if (view == getCodeView) {
			listener.clickReceiveVerificationCode(phoneEdit.getText().toString().trim());
		} else if (view == loginButton) {
			listener.fastLogin(phoneEdit.getText().toString().trim(), codeEdit.getText().toString().trim());
		} else if (view == switchView) {
			listener.switchFastLogin();
		}
	}
}
