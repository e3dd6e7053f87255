/*
 * Asks the user to confirm deleting a local tone, with a checkbox for also removing the file.
 * showDialog builds the view on first use, resets the checkbox, picks the message from toneName
 * and then shows the dialog. Confirm reports which 0 to the MiguDialog.ButtonOnClickListener and
 * leaves the dialog open, so the caller reads needDeleteFile and dismisses. Cancel reports which 1
 * and dismisses.
 */
package com.ixbenia.miguring.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ixbenia.miguring.R;
import com.ixbenia.miguring.util.MiguRingUtils;

/**
 * 删除单个文件
 * 
 */
public class DeleteLocalToneDialog implements View.OnClickListener {

	private TextView contentTv;
	private Button cancelBtn;
	private Button commitBtn;
	private CheckBox mDeleteFileCheckBox;
	
	private Context context;
	private Dialog dialog;
	private MiguDialog.ButtonOnClickListener buttonOnClickListener;

	public DeleteLocalToneDialog(Context context) {
		super();
		this.context = context;
	}

	public void showDialog(String toneName) {
		if (dialog == null) {
			initDialog();
		}
		mDeleteFileCheckBox.setChecked(false);//每次显示时，删除原始文件选框重置为false
		// This resource text is used as it stands when toneName is empty.
		String content = context.getResources().getString(R.string.content_delete_local_file);//默认为删除单个文件
		if (!MiguRingUtils.isEmpty(toneName)) {
			// The two literal names are checked before formatting, so a tone actually named "all"
			// gets the all-files message. Any other non-empty name is formatted into the default
			// message.
			if("xxx".equals(toneName)){
				content = context.getResources().getString(R.string.content_delete_local_file_confirm);//删除文件并取消下载
			}else if("all".equals(toneName)){
				content = context.getResources().getString(R.string.content_delete_local_file_all);//删除所有文件
			}else{
				content = context.getResources().getString(R.string.content_delete_local_file,toneName);//删除单个文件
			}
		}
		contentTv.setText(content);
		dialog.show();
	}
	
	
	public void dismissDialog() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	private void initDialog() {
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.delete_local_tone_dialog_layout, null);
		TextView titleTv    = (TextView) v.findViewById(R.id.lineTitleTextView);
		contentTv 			= (TextView) v.findViewById(R.id.contentTextView);
		mDeleteFileCheckBox = (CheckBox) v.findViewById(R.id.cbDeleteLocalFile);
		// The left button confirms and the right button cancels.
		commitBtn 			= (Button) v.findViewById(R.id.dialogButtonLeft);
		cancelBtn 			= (Button) v.findViewById(R.id.dialogButtonRight);
		titleTv.setText(R.string.tip_title);
		// Index 0 labels the confirm button and index 1 labels cancel, so the array needs at least
		// two entries.
		String[] btnTexts = context.getResources().getStringArray(R.array.tip_delete_buttons);
		commitBtn.setText(btnTexts[0]);
		cancelBtn.setText(btnTexts[1]);
		
		commitBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
		dialog = new Dialog(context, R.style.dialogNoBackgroundTheme);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(v);
	}

	public MiguDialog.ButtonOnClickListener getButtonOnClickListener() {
		return buttonOnClickListener;
	}

	public void setButtonOnClickListener(MiguDialog.ButtonOnClickListener buttonOnClickListener) {
		this.buttonOnClickListener = buttonOnClickListener;
	}

	/**
	 * 用于校验是否选中删除文件！
	 * @return true:选中，删除
	 */
	public boolean needDeleteFile(){
		// Returns false before the view has been built.
		return mDeleteFileCheckBox != null ? mDeleteFileCheckBox.isChecked() : false;
	}
	
	@Override
	public void onClick(View view) {
		// Taps do nothing until a listener is set.
		if (buttonOnClickListener != null) {
			if (view == commitBtn) {
				buttonOnClickListener.onButtonClick(null, view, 0);
			} else if (view == cancelBtn) {
				buttonOnClickListener.onButtonClick(null, view, 1);
				this.dismissDialog();
			}
		}
	}
	
	/**
	 * Builds the view early if needed so the hide persists, because showDialog skips initDialog
	 * once the dialog exists. Nothing here makes the checkbox visible again. INVISIBLE keeps its
	 * space in the layout.
	 */
	public void hideCheckbox(){
		if(mDeleteFileCheckBox == null){
			initDialog();
		}
		mDeleteFileCheckBox.setVisibility(View.INVISIBLE);
	}
}
