/*
 * Builds a dialog offering to open a VIP subscription, with subscribe, view-details and cancel
 * buttons. Taps on the first two are forwarded to a caller-supplied listener, while cancel just
 * dismisses. All views are inflated and wired once in the constructor, so setters such as setTitle
 * and setTextContent write straight into live views and can be called before showDialog. Content
 * text is shown either plainly, with the marker TAGBR turned into line breaks, or parsed as HTML,
 * depending on a flag that must be set before the content.
 */
package com.ixbenia.miguring.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixbenia.miguring.R;
import com.ixbenia.miguring.adapter.ListOperateDialogListAdapter;
import com.ixbenia.miguring.util.MiguRingUtils;

import java.util.Set;

public class SubscribeVipDialog implements View.OnClickListener {

	private Context context;
	private Dialog dialog;
	private LinearLayout layoutTextContent;
	private TextView titleTv;
	private Button btnSubscribe,btnViewInfo,btnCancel;

	private String title;
	private String textContent;
	private String[] listTextArray;
	private String[] buttonTextArray;
	private int selectPosition;
	private boolean isNeedHtml = false;
	private SubcribeVipOnClickListener buttonOnClickListener;
	private TextView contentTextView;
	private ListOperateDialogListAdapter adapter;
	private Set<Integer> selectedSet;

	/**
	 * Rejects a null context by throwing before any view is inflated, since inflation and every
	 * resource lookup need it.
	 */
	public SubscribeVipDialog(Context c) {
		this.context = c;
		if (c == null) {
			throw (new IllegalAccessError("ListOprateDialog context = null"));
		}
		initDialog();
	}

	/**
	 * Rebuilds the views only if the dialog is missing; dismissDialog keeps the instance, so
	 * repeated shows reuse the same views.
	 */
	public void showDialog() {
		if (dialog == null) {
			initDialog();
		}
		updateDialog();
		dialog.show();
	}

	public void dismissDialog() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	private void updateDialog() {
	}

	private void initDialog() {
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.subcribe_vip_dialog_layout, null);
		LinearLayout layoutTitle = (LinearLayout) view
				.findViewById(R.id.listOperateDialogTitleLayout);
		titleTv = (TextView) layoutTitle
				.findViewById(R.id.lineTitleTextView);
		// The size is applied in raw pixels because getDimension already returns a pixel value.
		float titleTextsize = context.getResources().getDimension(R.dimen.dialog_title_textsize);
		titleTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextsize);
		titleTv.setText(R.string.subsribe_openvip);
		titleTextsize = titleTv.getTextSize();
		layoutTextContent = (LinearLayout) view.findViewById(R.id.layoutText);
		contentTextView = (TextView) view.findViewById(R.id.contentTextView);
		btnSubscribe = (Button) view.findViewById(R.id.dialogButtonSubsribe);
		btnSubscribe.setOnClickListener(this); 
		btnViewInfo = (Button) view.findViewById(R.id.dialogButtonView);
		btnViewInfo.setOnClickListener(this); 
		btnCancel = (Button) view.findViewById(R.id.dialogButtonCancel);
		btnCancel.setOnClickListener(this); 

		// The theme supplies no window background, and height is forced to wrap content so the
		// dialog shrinks to its layout.
		dialog = new Dialog(context, R.style.dialogNoBackgroundTheme);
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialogWindow.setAttributes(lp);

		// Outside taps cancel by default; setCanceledOnTouchOutside can change this afterwards.
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(view);
	}

	public void setTitle(String title) {
		this.title = title;
		titleTv.setText(title);
	}

	public void setTitle(int titleID) {
		this.setTitle(this.context.getString(titleID));
	}

	public void setCanceledOnTouchOutside(boolean cancel) {
		dialog.setCanceledOnTouchOutside(cancel);
	}

	public void setListTextArray(int resourceId) {
		this.listTextArray = context.getResources().getStringArray(resourceId);
	}

	public void setListTextArray(String[] listTextArray) {
		this.listTextArray = listTextArray;
	}

	public void setButtonTextArray(int resourceId) {
		this.buttonTextArray = context.getResources()
				.getStringArray(resourceId);
	}

	public void setButtonTextArray(String[] buttonTextArray) {
		this.buttonTextArray = buttonTextArray;
	}

	public void setTextContent(String textContent) {
		this.textContent = textContent;
		updateTextContent();
	}

	public void setTextContent(int contentId) {
		this.textContent = context.getString(contentId);
		updateTextContent();
	}

	/**
	 * Null or empty content hides the text view. In plain mode each TAGBR becomes a newline, so
	 * "Line1TAGBRLine2" shows as two lines. In HTML mode the text is passed to Html.fromHtml
	 * unchanged.
	 */
	private void updateTextContent() {

		if (MiguRingUtils.isEmpty(textContent)) {
			contentTextView.setVisibility(View.GONE);
		} else {
			if (!isNeedHtml) {
				contentTextView
						.setText(textContent.replace("TAGBR",
								"\n"));
			} else {
				contentTextView.setText(Html.fromHtml(textContent));
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v == this.btnSubscribe) {
			if (buttonOnClickListener != null) {
				buttonOnClickListener.onSubsribeClick();
			}
		} else if (v == this.btnViewInfo) {
			if (buttonOnClickListener != null) {
				buttonOnClickListener.onViewClick();
			}
		} else if (v == this.btnCancel) {
			dismissDialog();
		}
	}

	/**
	 * Callback for the two action buttons; cancel has none because the dialog closes itself.
	 */
	public static interface SubcribeVipOnClickListener{
		void onSubsribeClick();
		void onViewClick();
	}



	public void setButtonOnClickListener(
			SubcribeVipOnClickListener buttonOnClickListener) {
		this.buttonOnClickListener = buttonOnClickListener;
	}

	public int getSelectPosition() {
		return selectPosition;
	}

	public void setSelectPosition(int selectPosition) {
		this.selectPosition = selectPosition;
	}

	/**
	 * Returns the adapter's current selection when an adapter exists, caching it in the field;
	 * otherwise returns the set last passed to setSelectedSet, which may be null.
	 */
	public Set<Integer> getSelectedSet() {
		if (adapter != null) {
			selectedSet = adapter.getSelectedSet();
		}
		return selectedSet;
	}

	public void setSelectedSet(Set<Integer> selectedSet) {
		this.selectedSet = selectedSet;
	}

	/**
	 * Read only when content is set, so call this before setTextContent for it to take effect.
	 */
	public void setNeedHtml(boolean isNeedHtml) {
		this.isNeedHtml = isNeedHtml;
	}

}
