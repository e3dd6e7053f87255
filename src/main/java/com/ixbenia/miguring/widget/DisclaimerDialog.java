/*
 * Shows a disclaimer the user must acknowledge, and records the acknowledgement in
 * LMSharedPreferences under one boolean key. The dialog is built on the first showDialog and
 * ignores outside touches. The confirm button and a cancel, such as the back key, go to an
 * optional DisclaimerClickListener. Confirming neither dismisses nor saves by itself, so the
 * listener decides whether to call saveConfirmDisclaimer and dismissDialog.
 */
package com.ixbenia.miguring.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixbenia.miguring.R;
import com.ixbenia.miguring.db.LMSharedPreferences;

/**
 * 免责声明的提示框
 *
 */
public class DisclaimerDialog implements View.OnClickListener{

	/**
	 * When this key has never been saved, the read defaults to false, which means not yet
	 * confirmed.
	 */
	private static final String KEY_CONFIRM_DISCLAIMER = "key_confirm_disclaimer";

	private Context mContext;
	private Dialog mDialog;

	//确认按钮
	private Button btnDisclaimerConfirm;

	private LMSharedPreferences lmSharedPreferences;

	private DisclaimerClickListener disclaimerClickListener;

	public interface DisclaimerClickListener {
		/**
		 * 确认按钮监听
		 */
		public void buttonConfirmOnClick();

		/**
		 * 返回键监听
		 */
		public void backOnClick();
	}

	public DisclaimerDialog(Context mContext) {
		super();
		this.mContext = mContext;
	}

	public void showDialog(){
		if (mDialog == null) {
			initDialog();
		}
		// Skips show when the dialog is already visible.
		if(!mDialog.isShowing()){
			mDialog.show();
		}
	}

	public void dismissDialog(){
		if(mDialog != null){
			mDialog.dismiss();
		}
	}

	private void initDialog(){
		final LayoutInflater inflater = LayoutInflater.from(mContext);
		final View view = inflater.inflate(R.layout.disclaimer_dialog_layout, null);

		TextView tvDisclaimers = (TextView)view.findViewById(R.id.tvDisclaimers);
		btnDisclaimerConfirm = (Button)view.findViewById(R.id.btnDisclaimerConfirm);

		tvDisclaimers.setText(R.string.disclaimers);

		btnDisclaimerConfirm.setOnClickListener(this);

		mDialog = new Dialog(mContext, R.style.dialogNoBackgroundTheme);
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.setContentView(view);

		// Runs when the dialog is cancelled, for example by the back key. dismissDialog uses
		// dismiss, which does not trigger this.
		mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				if(disclaimerClickListener != null){
					disclaimerClickListener.backOnClick();
				}
			}
		});

	}

	@Override
	public void onClick(View view) {
		if(disclaimerClickListener != null){
			// Only the confirm button is wired here, and the reference check keeps other views
			// out.
			if(view == btnDisclaimerConfirm) {
				disclaimerClickListener.buttonConfirmOnClick();
			}
		}
	}

	public DisclaimerClickListener getDisclaimerClickListener() {
		return disclaimerClickListener;
	}

	public void setDisclaimerClickListener(DisclaimerClickListener disclaimerClickListener) {
		this.disclaimerClickListener = disclaimerClickListener;
	}

	/**
	 * 用户是否已确认免责声明
	 * @return true:已确认
	 */
	public boolean isConfirmDisclaimer(){
		// The preferences wrapper is created lazily and shared by the read and save methods.
		if(lmSharedPreferences == null){
			lmSharedPreferences = new LMSharedPreferences(mContext);
		}
		return lmSharedPreferences.getBooleanSettings(KEY_CONFIRM_DISCLAIMER, false);
	}

	public void saveConfirmDisclaimer(){
		if(lmSharedPreferences == null){
			lmSharedPreferences = new LMSharedPreferences(mContext);
		}
		// Only writes true. Nothing in this class clears the flag.
		lmSharedPreferences.saveBooleanSettings(KEY_CONFIRM_DISCLAIMER, true);
	}
}
