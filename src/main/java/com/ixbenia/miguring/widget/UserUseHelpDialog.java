/*
 * Shows a help dialog whose content is built on the first showDialog call and reused after that.
 * The text comes from an HTML string resource, and the window has a fixed height.
 */
package com.ixbenia.miguring.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.ixbenia.miguring.R;

public class UserUseHelpDialog {
	private Context context;
	private Dialog dialog;
	public UserUseHelpDialog(Context context) {
		super();
		this.context = context;
	}
	
	public void showDialog() {
		if(dialog == null) {
			initDialog();
		}
		dialog.show();
	}
	
	public void dismissDialog() {
		// Dismisses without checking whether the dialog is showing.
		if(dialog != null) {
			dialog.dismiss();
		}
	}
	
	private void initDialog() {
		View view = LayoutInflater.from(context).inflate(R.layout.use_help_dialog, null);
		TextView contentTv = (TextView) view.findViewById(R.id.use_help_tv);
		// The resource is decoded twice. The first pass turns escaped entities into literal
		// characters, and that plain text is parsed again, so tags written escaped in the resource
		// take effect.
		contentTv.setText(Html.fromHtml(Html.fromHtml(context.getResources().getString(R.string.use_help_content)).toString()));
		dialog = new Dialog(context,R.style.dialogNoBackgroundTheme);
		//获取对话框所在的窗体
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// This is 700 pixels, since LayoutParams heights are in pixels, so the visual size differs
		// across screen densities.
		lp.height = 700;
		dialogWindow.setAttributes(lp);
		
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(view);
	}
}
