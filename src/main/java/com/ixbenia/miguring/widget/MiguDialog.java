/*
 * A reusable dialog with a title, a text body or a list, and up to two buttons; its layout and
 * behaviour follow the type passed to the constructor. The constructor inflates the layout and
 * builds the Dialog. Title, button labels and body text take effect as soon as they are set. List
 * items and selection state are only applied when showDialog calls updateDialog, and showDialog
 * also hides any part left empty before showing the window. Button taps go to
 * ButtonOnClickListener with index 0 or 1. Row taps go through onItemClick, which reports, selects
 * or toggles the row depending on the type.
 */
package com.ixbenia.miguring.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface.OnDismissListener;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixbenia.miguring.R;
import com.ixbenia.miguring.adapter.ListOperateDialogListAdapter;
import com.ixbenia.miguring.util.MiguRingUtils;

import java.util.Set;

/**
 * 统一样式的对话框 |--最上面是Title |--中间是Content，也可以是List，可自己设置显示|隐藏
 * 
 *         |--下面是Button，对称分布的两个按钮
 * 
 */
public class MiguDialog implements OnClickListener, OnItemClickListener {

	private String title;
	private String[] listTextArray;

	private String[] buttonTextArray;
	private String textContent;

	/**
	 * Read only inside updateTextContent, so setNeedHtml must be called before setTextContent to
	 * affect that text.
	 */
	private boolean isNeedHtml = false;

	public static final int DIALOG_TYPE_DEFAULT = 1;
	public static final int DIALOG_TYPE_TEXT = 2;
	public static final int DIALOG_TYPE_SINGLE_CHOOSE = 3;
	public static final int DIALOG_TYPE_MUTIPLE = 4;

	private Context context;

	/**
	 * One of the DIALOG_TYPE_ codes, fixed at construction. initDialog uses it for the button bar,
	 * updateDialog to choose list or text, and onItemClick for row handling.
	 */
	private int listType;

	private Dialog dialog;

	private LinearLayout listOperateDialogTitleLayout;
	private TextView titleTv;

	private LinearLayout layout_crbt_Text; // 彩铃相关的文字描述的布局

	private LinearLayout layoutTextContent;
	private TextView contentTextView;

	private ListView listView;

	private LinearLayout layoutButtons;
	private LinearLayout leftLayout;
	private LinearLayout rightLayout;

	private ButtonOnClickListener buttonOnClickListener;
	private ListItemClickListener listItemClickListener;

	private Button btnLeft;

	private Button btnRight;

	/**
	 * Created on the first updateDialog and reused afterwards. It holds the list rows, the single
	 * selection and the set of multiple selections.
	 */
	private ListOperateDialogListAdapter adapter;

	/**
	 * Row chosen in a single-choice list; 0 until set or tapped.
	 */
	private int selectPosition;

	/**
	 * Pushed to the adapter only in updateDialog, and refreshed from the adapter by
	 * getSelectedSet.
	 */
	private Set<Integer> selectedSet;

	/**
	 * When either flag is set, showDialog shows the description block in place of the text body.
	 * Only the crbt flag also fills its five lines through setText.
	 */
	private boolean islayout_Diy_Text = false;
	private boolean islayout_crbt_Text = false;

	
	public MiguDialog(Context context, int listDialogType) {
		this.context = context;
		this.listType = listDialogType;
		// The fields are stored first, but a null context still throws IllegalAccessError before
		// initDialog could use it.
		if (context == null) {
			throw new IllegalAccessError("ListOprateDialog context = null");
		}
		initDialog();
	}

	public void showDialog() {
		if (dialog == null) {
			initDialog();
		}

		// setText fills the block each time the dialog is shown, so the lines are always the fixed
		// resources.
		if (islayout_crbt_Text) {
			layout_crbt_Text.setVisibility(View.VISIBLE);
			setText();
			layoutTextContent.setVisibility(View.GONE);
		}
		if (islayout_Diy_Text) {
			layout_crbt_Text.setVisibility(View.VISIBLE);
			layoutTextContent.setVisibility(View.GONE);
		}

		// Runs after the flag blocks, so for DIALOG_TYPE_TEXT it makes the text area visible
		// again. The empty checks that follow then hide any area with no content; for example, a
		// TEXT dialog with no textContent ends with its text area hidden.
		updateDialog();
		// Button
		if (buttonTextArray == null || buttonTextArray.length == 0) {
			layoutButtons.setVisibility(View.GONE);
		}
		// content
		if (textContent == null || "".equals(textContent)) {
			layoutTextContent.setVisibility(View.GONE);
		}
		// list
		if (listTextArray == null || listTextArray.length == 0) {
			listView.setVisibility(View.GONE);
		}
		dialog.show();
	}

	public void dismissDialog() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	public void hideDialog() {
		if (dialog != null) {
			dialog.hide();
		}
	}

	/**
	 * DIALOG_TYPE_TEXT shows the body and hides the list; every other type shows the list and
	 * hides the body.
	 */
	private void updateDialog() {

		if (listType == DIALOG_TYPE_TEXT) {
			listView.setVisibility(View.GONE);
			layoutTextContent.setVisibility(View.VISIBLE);
		} else {
			listView.setVisibility(View.VISIBLE);
			layoutTextContent.setVisibility(View.GONE);
		}

		// The adapter is created once, so later calls only push new rows and selection state into
		// it before notifyDataSetChanged redraws them.
		if (adapter == null) {
			adapter = new ListOperateDialogListAdapter(context);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(this);
		}
		adapter.setDataArray(listTextArray);
		adapter.setListType(listType);
		adapter.setSelectedSet(selectedSet);
		adapter.setSelectedPosition(selectPosition);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Inflates the layout, caches every view the setters use, sizes the title and builds the
	 * Dialog. The constructor calls it first because setTitle, updateButtons and updateTextContent
	 * write straight into these views.
	 */
	private void initDialog() {
		View v = LayoutInflater.from(context).inflate(
				R.layout.list_operate_dialog_layout, null);

		listOperateDialogTitleLayout = (LinearLayout) v
				.findViewById(R.id.listOperateDialogTitleLayout);
		/* 彩铃相关的布局 */
		layout_crbt_Text = (LinearLayout) v
				.findViewById(R.id.layout_crbt_Text);
		titleTv = (TextView) listOperateDialogTitleLayout
				.findViewById(R.id.lineTitleTextView);
		float titleTextsize = context.getResources().getDimension(
				R.dimen.dialog_title_textsize);
		// getDimension already returns pixels, so the size is set in COMPLEX_UNIT_PX to avoid
		// scaling it a second time.
		titleTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextsize);
		titleTextsize = titleTv.getTextSize();
		layoutTextContent = (LinearLayout) v.findViewById(R.id.layoutText);
		contentTextView = (TextView) v.findViewById(R.id.contentTextView);
		listView = (ListView) v.findViewById(R.id.listViewDialog);
		layoutButtons = (LinearLayout) v
				.findViewById(R.id.listOperateDialogButtonLayout);
		leftLayout = (LinearLayout) layoutButtons.findViewById(R.id.leftLayout);
		rightLayout = (LinearLayout) layoutButtons
				.findViewById(R.id.rightLayout);
		btnLeft = (Button) layoutButtons.findViewById(R.id.dialogButtonLeft);
		btnRight = (Button) layoutButtons.findViewById(R.id.dialogButtonRight);
		// Only DIALOG_TYPE_DEFAULT starts without a button bar; an unknown type keeps the layout's
		// own visibility.
		if (listType == DIALOG_TYPE_DEFAULT) {
			layoutButtons.setVisibility(View.GONE);
		} else if (listType == DIALOG_TYPE_SINGLE_CHOOSE) {
			layoutButtons.setVisibility(View.VISIBLE);
		} else if (listType == DIALOG_TYPE_MUTIPLE) {
			layoutButtons.setVisibility(View.VISIBLE);
		} else if (listType == DIALOG_TYPE_TEXT) {
			layoutButtons.setVisibility(View.VISIBLE);
		}

		dialog = new Dialog(context, R.style.dialogNoBackgroundTheme);

		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// Wrapping the height lets the window shrink to whatever parts remain visible.
		lp.height = FrameLayout.LayoutParams.WRAP_CONTENT;
		dialogWindow.setAttributes(lp);

		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(v);
	}

	/**
	 * Fills the five description lines with fixed string resources; showDialog calls it when the
	 * crbt flag is set.
	 */
	public void setText()
	// 彩铃相关的文字描述
	{
		TextView Text_txt1 = (TextView) layout_crbt_Text
				.findViewById(R.id.crbtmem_crbt_dialog_text1);
		Text_txt1.setText(R.string.diymem_crbt_dialog_text1);
		TextView Text_txt2 = (TextView) layout_crbt_Text
				.findViewById(R.id.crbtmem_crbt_dialog_text2);
		Text_txt2.setText(R.string.diymem_crbt_dialog_text2);
		TextView Text_txt3 = (TextView) layout_crbt_Text
				.findViewById(R.id.crbtmem_crbt_dialog_text3);
		Text_txt3.setText(R.string.diymem_crbt_dialog_text3);
		TextView Text_txt4 = (TextView) layout_crbt_Text
				.findViewById(R.id.crbtmem_crbt_dialog_text4);
		Text_txt4.setText(R.string.diymem_crbt_dialog_text4);
		TextView Text_txt5 = (TextView) layout_crbt_Text
				.findViewById(R.id.crbtmem_crbt_dialog_text5);
		Text_txt5.setText(R.string.diymem_crbt_dialog_text5);
	}

	public void setTitle(String title) {
		this.title = title;
		// Applied at once, unlike list items, which wait for showDialog.
		titleTv.setText(this.title);
	}

	public void setTitle(int titleID) {
		setTitle(context.getString(titleID));
	}

	public void setCanceledOnTouchOutside(boolean cancel) {
		// The Dialog exists from the constructor on, so these setters may be called before
		// showDialog.
		dialog.setCanceledOnTouchOutside(cancel);
	}

	public void setOnDismissListener(OnDismissListener dismissListener) {
		dialog.setOnDismissListener(dismissListener);
	}

	public void setListTextArray(int resourceId) {
		// Only stored; the list shows the new items at the next showDialog.
		listTextArray = context.getResources().getStringArray(resourceId);
	}

	public void setListTextArray(String[] listTextArray) {
		this.listTextArray = listTextArray;
	}

	public void setButtonTextArray(int resourceId) {
		buttonTextArray = context.getResources().getStringArray(resourceId);
		updateButtons();
	}

	public void setButtonTextArray(String[] buttonTextArray) {
		this.buttonTextArray = buttonTextArray;
		updateButtons();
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
	 * One label shows only the left button. Two labels show both buttons, in array order. A longer
	 * array shows the bar but leaves the buttons as they were. A null or empty array hides the
	 * bar.
	 */
	private void updateButtons() {
		if (buttonTextArray != null && buttonTextArray.length != 0) {
			layoutButtons.setVisibility(View.VISIBLE);
			if (buttonTextArray.length == 1) {
				leftLayout.setVisibility(View.VISIBLE);
				rightLayout.setVisibility(View.GONE);
				btnLeft.setVisibility(View.VISIBLE);
				btnLeft.setText(buttonTextArray[0]);
				btnLeft.setOnClickListener(this);
				btnRight.setVisibility(View.GONE);
			} else if (buttonTextArray.length == 2) {
				leftLayout.setVisibility(View.VISIBLE);
				rightLayout.setVisibility(View.VISIBLE);
				btnLeft.setVisibility(View.VISIBLE);
				btnLeft.setVisibility(View.VISIBLE);
				btnLeft.setText(buttonTextArray[0]);
				btnLeft.setOnClickListener(this);
				btnRight.setVisibility(View.VISIBLE);
				btnRight.setText(buttonTextArray[1]);
				btnRight.setOnClickListener(this);
			}
		} else {
			layoutButtons.setVisibility(View.GONE);
		}
	}

	private void updateTextContent() {
		// An empty text hides the text view itself; showDialog separately hides the surrounding
		// area.
		if (MiguRingUtils.isEmpty(textContent)) {
			contentTextView.setVisibility(View.GONE);
		} else {
			if (!isNeedHtml) {
				// Plain text turns each TAGBR marker into a line break, so "A TAGBR B" shows as
				// two lines. HTML text is parsed by Html.fromHtml instead.
				contentTextView.setText(textContent.replace("TAGBR", "\n"));
			} else {
				contentTextView.setText(Html.fromHtml(textContent));
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Buttons are matched by identity. Left reports 0 and right reports 1, matching
		// buttonTextArray order. The dialog stays open, so the listener must dismiss it if needed.
		if (v == btnLeft) {
			if (buttonOnClickListener != null) {
				buttonOnClickListener.onButtonClick(this, v, 0);
			}
		} else if (v == btnRight) {
			if (buttonOnClickListener != null) {
				buttonOnClickListener.onButtonClick(this, v, 1);
			}
		}
	}

	/**
	 * A default list reports the tap and closes. A single-choice list stores and highlights the
	 * tap, and reports it at once only when there are no buttons. With buttons, the choice is read
	 * later through getSelectPosition. A multiple-choice list checks or unchecks the tapped row; the
	 * choices are read later through getSelectedSet.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (listType == DIALOG_TYPE_DEFAULT) {
			if (listItemClickListener != null) {
				listItemClickListener.onItemSelectListener(this, position);
			}
			// Dismissed after the listener runs, so the listener can still read from this dialog.
			this.dismissDialog();
		} else if (listType == MiguDialog.DIALOG_TYPE_SINGLE_CHOOSE) {
			selectPosition = position;
			// Pushed to the adapter at once so the highlight moves without waiting for showDialog.
			adapter.setSelectedPosition(position);
			adapter.notifyDataSetChanged();
			if (buttonTextArray == null || buttonTextArray.length == 0) {
				if (listItemClickListener != null) {
					listItemClickListener.onItemSelectListener(this, position);
				}
			}
		} else if (listType == DIALOG_TYPE_MUTIPLE) {
			if (adapter.getSelectedSet() != null
					&& adapter.getSelectedSet().contains(position)) {
				// Set.remove takes an Object, so position is boxed to Integer and that entry is
				// removed, not an index.
				adapter.getSelectedSet().remove(position);
			} else {
				// The adapter's set may be null here, so adding goes through the adapter rather
				// than the set.
				adapter.addSelectIndex(position);
			}
			adapter.notifyDataSetChanged();
		}
	}

	public void setListItemClickListener(
			ListItemClickListener listItemClickListener) {

		this.listItemClickListener = listItemClickListener;
	}

	public void setButtonOnClickListener(
			ButtonOnClickListener buttonOnClickListener) {

		this.buttonOnClickListener = buttonOnClickListener;
	}

	public int getSelectPosition() {
		return selectPosition;
	}

	public void setSelectPosition(int selectPosition) {
		// Only stored; the highlight follows at the next showDialog.
		this.selectPosition = selectPosition;
	}

	public Set<Integer> getSelectedSet() {
		// Reads the live set from the adapter, since onItemClick toggles rows there and not in
		// this field. The adapter is only created by showDialog, so this must run after it.
		selectedSet = adapter.getSelectedSet();
		return selectedSet;
	}

	public void setSelectedSet(Set<Integer> selectedSet) {
		this.selectedSet = selectedSet;
	}

	public static interface ListItemClickListener {
		/**
		 * witchItem is the tapped row's position.
		 */
		public void onItemSelectListener(MiguDialog dialog, int witchItem);
	}

	public static interface ButtonOnClickListener {
		/**
		 * button is 0 for the left button and 1 for the right.
		 */
		public void onButtonClick(MiguDialog dialog, View view, int button);
	}

	/**
	 * if the flag == true, the dialog can be cancelable,otherwise,it is not
	 * cancelable
	 *
	 */
	public void setCancelable(boolean flag) {
		if (dialog != null) {
			dialog.setCancelable(flag);
		}
	}

	public boolean isIslayout_crbt_Text() {
		return islayout_crbt_Text;
	}

	public void setIslayout_crbt_Text(boolean islayout_crbt_Text) {
		this.islayout_crbt_Text = islayout_crbt_Text;
	}

	public boolean isIslayout_Diy_Text() {
		return islayout_Diy_Text;
	}

	public void setIslayout_Diy_Text(boolean islayout_Diy_Text) {
		this.islayout_Diy_Text = islayout_Diy_Text;
	}

	public void setNeedHtml(boolean isNeedHtml) {
		this.isNeedHtml = isNeedHtml;
	}
}
