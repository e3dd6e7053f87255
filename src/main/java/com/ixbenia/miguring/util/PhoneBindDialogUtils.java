/*
 * Shows a one-button prompt asking the user to bind a phone number, building the MiguDialog only
 * on the first ShowDialog call and reusing it on later calls. Pressing the button hides the dialog
 * and opens another screen through ActivityManager. FreeDialog dismisses and drops the dialog, so
 * the next ShowDialog builds a new one.
 */
package com.ixbenia.miguring.util;

import android.content.Context;
import android.view.View;

import com.ixbenia.miguring.R;
import com.ixbenia.miguring.widget.MiguDialog;

/**
 * 
 * 手机未绑定监控
 * 
 *
 */
public class PhoneBindDialogUtils {

	private MiguDialog PhoneBindDialog = null;// 手机未绑定监控对话框
	private Context mContext = null;

	public PhoneBindDialogUtils(Context mContext) {
		super();
		this.mContext = mContext;
	}

	public void ShowDialog() {

		// The dialog and its listener are built only while the field is null, so repeated calls do
		// not stack dialogs.
		if (null == PhoneBindDialog) {
			PhoneBindDialog = new MiguDialog(mContext, 2);
			PhoneBindDialog.setTitle(R.string.phonebind_dialog_title);
			PhoneBindDialog.setTextContent(R.string.phonebind_dialog_click_text);
			String[] names = { "绑定手机号" };

			PhoneBindDialog.setButtonTextArray(names);

			PhoneBindDialog
					.setButtonOnClickListener(new MiguDialog.ButtonOnClickListener() {

						@Override
						public void onButtonClick(MiguDialog dialog,
								View clickView, int whichButton) {
							// The dialog is hidden, not dismissed, so the same instance can be
							// shown again.
							PhoneBindDialog.hideDialog();
							// 跳转到绑定手机号页面
							ActivityManager.gotoActivity(
									mContext,
									115,
									null,
									0,
									null);

						}
					});

		}

		PhoneBindDialog.showDialog();
	}

	/**
	 * 释放资源
	 */
	public void FreeDialog() {
		// Clearing the field lets a later ShowDialog rebuild the dialog instead of reusing a
		// dismissed one.
		if (PhoneBindDialog != null) {
			PhoneBindDialog.dismissDialog();
			PhoneBindDialog = null;
		}
	}

}
