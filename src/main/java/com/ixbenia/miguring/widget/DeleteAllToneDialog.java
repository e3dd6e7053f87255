/*
 * Confirms deleting all tones through a dialog that is built on the first showDialog. Delete
 * notifies an optional ButtonAllOnClickListener with which 0 and then dismisses. Cancel only
 * dismisses. Taps are ignored until at least one listener is set.
 */
package com.ixbenia.miguring.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixbenia.miguring.R;

/**
 * 删除所有tone，一种special confirm dialog!
 */
public class DeleteAllToneDialog implements View.OnClickListener {

	private TextView contentTv;
	private Button cancelBtn;
	private Button commitBtn;
	private Context context;
	private Dialog dialog;
	private ButtonAllOnClickListener buttonAllOnClickListener;
	private MiguDialog.ButtonOnClickListener buttonOnClickListener;

	public DeleteAllToneDialog(Context context) {
		super();
		this.context = context;
	}

	public void showDialog() {
		// The view is inflated on first show, not in the constructor.
		if (dialog == null) {
			initDialog();
		}
		dialog.show();
	}

	public void dismissDialog() {
		// Before the first showDialog the dialog is null, and this does nothing.
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	private void initDialog() {
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.delete_all_tone_dialog, null);
		TextView titleTv    = (TextView) v.findViewById(R.id.lineTitleTextView);
		contentTv 			= (TextView) v.findViewById(R.id.contentTextView);
		cancelBtn 			= (Button) v.findViewById(R.id.dialogButtonCancle);
		commitBtn 			= (Button) v.findViewById(R.id.dialogButtonDelete);
		// The title and button labels are set from string resources here, on top of the layout.
		titleTv.setText(R.string.sub_diy_dialog_ftishi);
		commitBtn.setText(R.string.operate_delete);
		cancelBtn.setText(R.string.operate_cancel);
		
		commitBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
		dialog = new Dialog(context, R.style.dialogNoBackgroundTheme);
		// An outside touch dismisses the dialog without any callback.
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(v);
	}

	public MiguDialog.ButtonOnClickListener getButtonOnClickListener() {
		return buttonOnClickListener;
	}

	public void setButtonOnClickListener(MiguDialog.ButtonOnClickListener buttonOnClickListener) {
		this.buttonOnClickListener = buttonOnClickListener;
	}

	public MiguDialog.ButtonOnClickListener getButtonAllOnClickListener() {
		return buttonOnClickListener;
	}

	public void setButtonAllOnClickListener(ButtonAllOnClickListener buttonOnClickListener) {
		this.buttonAllOnClickListener = buttonOnClickListener;
	}

	@Override
	public void onClick(View view) {
		// Either listener is enough for the buttons to respond; delete calls
		// buttonAllOnClickListener only when it is set.
		if (buttonOnClickListener != null || buttonAllOnClickListener != null) {
			// Buttons are matched by reference rather than by id.
			if (view == commitBtn) {
				if (buttonAllOnClickListener != null) {
					buttonAllOnClickListener.onDeleteAllButtonClick(null, view, 0);
				}
				this.dismissDialog();
			} else if (view == cancelBtn) {
				this.dismissDialog();
			}
		}
	}

	/**
	 * Callback for the delete button. This class always passes null as the dialog argument.
	 */
	public interface ButtonAllOnClickListener {
		/**
		 * 监听回调器
		 * 
		 * @param dialog
		 * @param view  当前触发事件的控件
		 * @param which 自定义，确定或取消掉！
		 */
		public void onDeleteAllButtonClick(MiguDialog dialog, View view, int which);
	}
}
