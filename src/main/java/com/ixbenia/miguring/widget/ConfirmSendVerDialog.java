/*
 * Wraps a themed Dialog that asks the user to confirm sending a verification code to a phone
 * number. The constructor builds the view at once. showDialog rebuilds the tip only when it gets a
 * different number, and shows the dialog only for a non-empty one. Both buttons go through onClick
 * to an optional ConfirmSendVerDialogOnClickListener. Neither button closes the dialog, so the
 * listener or dismissDialog has to.
 */
package com.ixbenia.miguring.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixbenia.miguring.R;
import com.ixbenia.miguring.util.MiguRingUtils;

public class ConfirmSendVerDialog implements View.OnClickListener {

	private TextView sendVerTip;
	
	private Button btnConfirmSendVer;
	private Button btnCancelSendVer;
	
	private Context mContext;
	private Dialog dialog;
	/**
	 * The field has the same name as its type. While it is null, button taps do nothing.
	 */
	private ConfirmSendVerDialogOnClickListener ConfirmSendVerDialogOnClickListener;
	
	/**
	 * Must not be null, because showDialog calls equals on it.
	 */
	private String phoneNum;
	
	public ConfirmSendVerDialog(Context mContext,String phoneNum) {
		
		this.mContext = mContext;
		this.phoneNum = phoneNum;
		initDialogWidgets();
	}
	
	private void initDialogWidgets() {
		if(dialog == null) {
			LayoutInflater factory = LayoutInflater.from(mContext);
			View view = factory.inflate(R.layout.confirm_send_ver_dialog, null);
			sendVerTip = (TextView) view.findViewById(R.id.confirm_send_ver_tip);
			btnConfirmSendVer = (Button) view.findViewById(R.id.btnConfirmSendVer);
			btnCancelSendVer = (Button) view.findViewById(R.id.btnCancelSendVer);
			
			// The two resource strings are joined directly, then one space and the number follow;
			// showDialog repeats the same build.
			sendVerTip.setText(new StringBuilder()
							   .append(mContext.getResources().getString(R.string.send_ver_tip))
							   .append(mContext.getResources().getString(R.string.send_msg_prefix))
							   .append(" ")
							   .append(phoneNum)
							   .toString());
			
			btnConfirmSendVer.setOnClickListener(this);
			btnCancelSendVer.setOnClickListener(this);
			dialog = new Dialog(mContext, R.style.dialogNoBackgroundTheme);
			// An outside touch dismisses the dialog without calling either button callback.
			dialog.setCanceledOnTouchOutside(true);
			dialog.setContentView(view);	
		}
	}
	
	public void showDialog(String tele){
		// The inflated view is reused, and only the tip text is refreshed when the number changes.
		if(!phoneNum.equals(tele)){
			this.phoneNum = tele;
			sendVerTip.setText(new StringBuilder()
			   .append(mContext.getResources().getString(R.string.send_ver_tip))
			   .append(mContext.getResources().getString(R.string.send_msg_prefix))
			   .append(" ")
			   .append(this.phoneNum)
			   .toString());
		}
		// When MiguRingUtils.isEmpty reports the number empty, the dialog is not shown, although
		// the new number has already been stored.
		if(!MiguRingUtils.isEmpty(phoneNum)){
			dialog.show();	
		}
	}
	
	public void dismissDialog(){
		// Only a showing dialog is dismissed, so repeated calls do nothing.
		if(dialog != null && dialog.isShowing()){
			dialog.dismiss();
		}
	}
	
	public boolean isShow(){
		if(dialog != null){
			return dialog.isShowing();
		}
		return false;
	}
	
	@Override
	public void onClick(View view) {
		if(ConfirmSendVerDialogOnClickListener !=null){
			// Dispatches by view id. The dialog stays open afterwards.
			switch (view.getId()) {
			case R.id.btnConfirmSendVer:
				ConfirmSendVerDialogOnClickListener.buttonConfirmSendVerClick();
				break;
			case R.id.btnCancelSendVer:
				ConfirmSendVerDialogOnClickListener.buttonCancelSendVerClick();
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * @Description: getConfirmSendVerDialogOnClickListener
	 */
	public ConfirmSendVerDialogOnClickListener getConfirmSendVerDialogOnClickListener() {
		return ConfirmSendVerDialogOnClickListener;
	}

	/**
	 * @Description: setConfirmSendVerDialogOnClickListener
	 */
	public void setConfirmSendVerDialogOnClickListener(
			ConfirmSendVerDialogOnClickListener confirmSendVerDialogOnClickListener) {
		ConfirmSendVerDialogOnClickListener = confirmSendVerDialogOnClickListener;
	}
}
