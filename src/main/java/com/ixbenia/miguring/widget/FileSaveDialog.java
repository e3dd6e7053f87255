/*
 * Builds the save dialog in code: a name field, four radio choices, and save and cancel buttons.
 * Radio ids run from 1, so the position handed to OnSaveclickListener is the checked id minus 1.
 * Save only reports the choice and trimmed name; cancel closes the dialog itself.
 */
package com.ixbenia.miguring.widget;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ixbenia.miguring.R;
import com.ixbenia.miguring.model.ContactModel;

import java.util.ArrayList;

/**
 * 保存铃声对话框：输入文件名并选择用途（0来电铃声，1短信铃声，2闹钟铃声，3仅保存），点保存时回调。
 * 对话框不自行关闭，由调用者在保存成功后调用dismissDialog。
 */
public class FileSaveDialog implements View.OnClickListener {

	private static final String[] KINDS = { "来电铃声", "短信铃声", "闹钟铃声", "仅保存" };

	private Dialog dialog;
	private EditText nameEdit;
	private RadioGroup kindGroup;
	private Button saveButton;
	private Button cancelButton;
	private OnSaveclickListener saveclickListener;
	private boolean isShowContact;
	private ArrayList<ContactModel> chooseContactList;

	public interface OnSaveclickListener {
		public void onSaveClick(int position, String fileName);
	}

	public FileSaveDialog(Activity activity, String fileName) {
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(0xffffffff);
		nameEdit = new EditText(activity);
		nameEdit.setSingleLine(true);
		nameEdit.setText(fileName);
		layout.addView(nameEdit);
		kindGroup = new RadioGroup(activity);
		for (int i = 0; i < KINDS.length; i++) {
			RadioButton kind = new RadioButton(activity);
			// Ids are the index plus 1: 来电铃声 is 1 and 仅保存 is 4, and onClick maps them back to 0 to
			// 3.
			kind.setId(i + 1);
			kind.setText(KINDS[i]);
			kindGroup.addView(kind);
		}
		// Preselects id 1, so saving without touching the choices reports position 0.
		kindGroup.check(1);
		layout.addView(kindGroup);
		LinearLayout buttons = new LinearLayout(activity);
		saveButton = new Button(activity);
		saveButton.setText(R.string.confirm);
		saveButton.setOnClickListener(this);
		buttons.addView(saveButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		cancelButton = new Button(activity);
		cancelButton.setText(R.string.cancel);
		cancelButton.setOnClickListener(this);
		buttons.addView(cancelButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		layout.addView(buttons);
		dialog = new Dialog(activity, R.style.dialogNoBackgroundTheme);
		// Touching outside closes the dialog without any callback to the listener.
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(layout);
	}

	public void setSaveclickListener(OnSaveclickListener saveclickListener) {
		this.saveclickListener = saveclickListener;
	}

	public void setIsShowContact(boolean isShowContact) {
		this.isShowContact = isShowContact;
	}

	/** 为之设置铃声的联系人；对话框本身不提供联系人选择，始终为空 */
	public ArrayList<ContactModel> getChooseContactList() {
		return chooseContactList;
	}

	public void setFileName(String fileName) {
		nameEdit.setText(fileName);
	}

	public void showDialog() {
		dialog.show();
	}

	public void dismissDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		if (v == saveButton) {
			if (saveclickListener != null) {
				// getCheckedRadioButtonId returns -1 when nothing is checked, which would give
				// position -2.
				saveclickListener.onSaveClick(kindGroup.getCheckedRadioButtonId() - 1,
						nameEdit.getText().toString().trim());
			}
		} else if (v == cancelButton) {
			// Cancel closes the dialog itself, while save leaves closing to the caller.
			dismissDialog();
		}
	}
}
