/*
 * Builds a prompt dialog once, from the constructor, and shows it with a title, a message ending
 * in a tappable bracketed link, and two buttons. The link opens another screen through
 * ActivityManager. Button taps are passed to the listener set with setButtonOnClickListener, as
 * index 0 or 1. The dialog does not close itself on a button tap. showDialog, dismissDialog and
 * isShow all work on the same cached Dialog instance.
 */
package com.ixbenia.miguring.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixbenia.miguring.R;
import com.ixbenia.miguring.util.ActivityManager;

public class UploadOpenVipDialog implements View.OnClickListener, DialogInterface.OnCancelListener {
	private Context mContext;
	private Dialog dialog;
	private Button btnOpenVip;
	private Button btnCancel;
	/**
	 * Receives button taps. It stays null until setButtonOnClickListener is called, and while it
	 * is null the taps are ignored.
	 */
	private MiguDialog.ButtonOnClickListener buttonOnClickListener;
	private TextView contentTextView, tvTitle;

	public UploadOpenVipDialog(Context context) {
		mContext = context;
		initDialogWidgets();
	}

	private void initDialogWidgets() {
		// Guards against building twice. The constructor has already built the dialog, so the call
		// from showDialog does nothing.
		if (dialog == null) {
			View view = LayoutInflater.from(mContext).inflate(R.layout.upload_open_vip_dialog, null);
			tvTitle = (TextView) view.findViewById(R.id.lineTitleTextView);
			float titlTextsize = mContext.getResources().getDimension(R.dimen.dialog_title_textsize);
			tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, titlTextsize);
			tvTitle.setText(R.string.tip_title);
			// contentTextView must be assigned before getClickableSpan runs, because that method
			// writes to it. The plain text it writes there is then replaced by the span on the
			// next line.
			contentTextView = (TextView) view.findViewById(R.id.contentTextView);
			contentTextView.setText(getClickableSpan());
			contentTextView.setMovementMethod(LinkMovementMethod.getInstance());
			LinearLayout listOperateDialogButtonLayout = (LinearLayout) view.findViewById(R.id.listOperateDialogButtonLayout);
			btnOpenVip = (Button) listOperateDialogButtonLayout.findViewById(R.id.dialogButtonLeft);
			btnCancel = (Button) listOperateDialogButtonLayout.findViewById(R.id.dialogButtonRight);
			// The array needs at least two entries: index 0 labels the open button and index 1 the
			// cancel button.
			String[] dialogButtons = mContext.getResources().getStringArray(R.array.subscribe_button);
			btnOpenVip.setText(dialogButtons[0]);
			btnCancel.setText(dialogButtons[1]);
			btnOpenVip.setOnClickListener(this);
			btnCancel.setOnClickListener(this);

			dialog = new Dialog(mContext, R.style.dialogNoBackgroundTheme);
			Window dialogWindow = dialog.getWindow();
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			dialogWindow.setAttributes(lp);
			dialog.setOnCancelListener(this);
			// A tap outside the dialog cancels it, which reaches the empty onCancel.
			dialog.setCanceledOnTouchOutside(true);
			dialog.setContentView(view);
		}
	}

	/**
	 * 特权介绍点击,可以跳转至相关activity
	 */
	private SpannableString getClickableSpan() {
		View.OnClickListener mListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ActivityManager.gotoActivity(mContext, 53, null, 12, null);
			}
		};
		String text = mContext.getString(R.string.tip_upload_openvip_content);
		StringBuffer stringBuffer = new StringBuffer(text);
		stringBuffer.append("【").append("<u>").append("查看特级会员说明").append("</u>").append("】");
		contentTextView.setText(Html.fromHtml(stringBuffer.toString()));
		SpannableString spanableInfo = new SpannableString(Html.fromHtml(stringBuffer.toString()));
		// Adding 1 skips the opening bracket, and subtracting 1 drops the closing one. This holds
		// only if the resource text keeps its length through Html.fromHtml. For example, with 10
		// characters of text and 8 of link, the length is 20, so the span covers 11 to 19.
		int start = text.length() + 1;
		int end = spanableInfo.length() - 1;
		// 为“查看特级会员说明”设置点击事件
		spanableInfo.setSpan(new Clickable(mListener), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// Colour value 0 is fully transparent ARGB.
		spanableInfo.setSpan(new BackgroundColorSpan(0), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spanableInfo;
	}

	/**
	 * One onClick(View) method satisfies both ClickableSpan and View.OnClickListener. It forwards
	 * the tap to the wrapped listener, which must not be null.
	 */
	class Clickable extends ClickableSpan implements View.OnClickListener {
		private final View.OnClickListener mListener;

		public Clickable(View.OnClickListener l) {
			mListener = l;
		}

		@Override
		public void onClick(View v) {
			mListener.onClick(v);
		}
	}

	public void showDialog() {
		if (dialog == null) {
			initDialogWidgets();
		}
		dialog.show();
	}

	public void dismissDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		// The views are compared by identity. The first argument is always null, and the third is
		// 0 for open and 1 for cancel.
		if (v == btnOpenVip) {
			if (buttonOnClickListener != null) {
				buttonOnClickListener.onButtonClick(null, v, 0);
			}
		} else if (v == btnCancel) {
			if (buttonOnClickListener != null) {
				buttonOnClickListener.onButtonClick(null, v, 1);
			}
		}

	}

	@Override
	public void onCancel(DialogInterface dialog) {
	}

	public boolean isShow() {
		// Returns false if no dialog exists.
		return dialog != null ? dialog.isShowing() : false;
	}

	public void setButtonOnClickListener(MiguDialog.ButtonOnClickListener buttonOnClickListener) {
		this.buttonOnClickListener = buttonOnClickListener;
	}

}
