/*
 * An exit prompt built on its own layout: a title, a text body and a confirm button beside a
 * cancel button, with no list view. The constructor inflates the layout and builds the Dialog, and
 * the setters apply the title, button labels and text at once. showDialog shows or hides the text
 * area by type, hides the parts left empty and then shows the window. Button taps go to this
 * class's own ButtonOnClickListener, with 0 for the left (confirm) button and 1 for the right
 * (cancel) button. The dialog stays open until the listener dismisses it.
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
import android.widget.TextView;

import com.ixbenia.miguring.R;
import com.ixbenia.miguring.util.MiguRingUtils;

import java.util.Set;

/**
 * 退出提示对话框：标题、提示文字以及确认和取消两个按钮
 */
public class MiguDialog_Exit implements OnClickListener, OnItemClickListener 
{

	private String title;
	private String[] listTextArray;

	private String[] buttonTextArray;
	private String textContent;
	/**
	 * Read only when updateTextContent runs, so set it before setTextContent.
	 */
	private boolean isNeedHtml = false;
	public static final int DIALOG_TYPE_DEFAULT = 1;
	public static final int DIALOG_TYPE_TEXT = 2;
	public static final int DIALOG_TYPE_SINGLE_CHOOSE = 3;
	public static final int DIALOG_TYPE_MUTIPLE = 4;

	private Context context;

	/**
	 * Decides the button bar in initDialog, the text area in updateDialog and the row handling in
	 * onItemClick.
	 */
	private int listType;

	private Dialog dialog;

	private TextView titleTv;

	private LinearLayout layoutTextContent;
	private TextView contentTextView;

	/** 底部的按钮区域布局 */
	private LinearLayout layoutButtons;

	/** 左边按钮外布局 */ 
	private LinearLayout leftLayout;

	/** 右边按钮外布局 */ 
	private LinearLayout rightLayout;

	private ButtonOnClickListener buttonOnClickListener;

	private ListItemClickListener listItemClickListener;

	/** 左边按钮  */ 
	private Button btnLeft; 

	/** 右边按钮  */
	private Button btnRight;

	/**
	 * Last row recorded for DIALOG_TYPE_SINGLE_CHOOSE, or the value given to setSelectPosition; 0
	 * until then.
	 */
	private int selectPosition;

	private Set<Integer> selectedSet;


	public MiguDialog_Exit(Context context, int listDialogType) {
		this.context = context;
		this.listType = listDialogType;
		// The fields are stored first, but a null context still throws IllegalAccessError before
		// initDialog runs.
		if (context == null) {
			throw new IllegalAccessError("ListOprateDialog context = null");
		}
		initDialog();
	}

	public void showDialog() {
		if (dialog == null) {
			initDialog();
		}
		updateDialog();
		// Button 
		if (buttonTextArray == null || buttonTextArray.length == 0) {
			// initDialog shows the bar for most types, and updateButtons hides it only when labels
			// are set, so a dialog with no labels at all loses its bar here.
			layoutButtons.setVisibility(View.GONE);
		}
		// content
		if (textContent == null || "".equals(textContent)) {
			// Hides the whole text area when no text was set, even for DIALOG_TYPE_TEXT, which
			// updateDialog has just made visible.
			layoutTextContent.setVisibility(View.GONE);
		}
		
		
		  // list
		  if (listTextArray == null || listTextArray.length == 0) {
		  
		  }

		dialog.show();

	}

	public void dismissDialog() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	private void updateDialog() {
         // Only DIALOG_TYPE_TEXT shows the text area.
         if (listType == DIALOG_TYPE_TEXT) {
			layoutTextContent.setVisibility(View.VISIBLE);
		} else {
			layoutTextContent.setVisibility(View.GONE);
		}

	}

	private void initDialog()
	{
		// Inflated without a parent; setContentView below attaches it to the dialog window.
		View v = LayoutInflater.from(context).inflate(R.layout.exit_dialog, null); 

		titleTv = (TextView) v.findViewById(R.id.bubble_scene_changewarn_tv_title); 
		
		float titleTextsize = context.getResources().getDimension(R.dimen.dialog_title_textsize);
		// getDimension returns pixels, so the size is applied in COMPLEX_UNIT_PX to keep it from
		// being scaled twice.
		titleTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextsize);
		titleTextsize = titleTv.getTextSize();
		
		layoutTextContent = (LinearLayout) v.findViewById(R.id.layoutText);
		contentTextView = (TextView) v.findViewById(R.id.contentTextView);; 

		
		//底部按钮区域布局
		layoutButtons = (LinearLayout) v.findViewById(R.id.exit_dialog_exitBtn_layout); 
		leftLayout = (LinearLayout) layoutButtons.findViewById(R.id.leftLayout);    //左边确认按钮的外布局		
		rightLayout = (LinearLayout) layoutButtons.findViewById(R.id.rightlayout_test); //右边取消按钮的外布局
		btnLeft = (Button) layoutButtons.findViewById(R.id.confirmBtn);				//确认按钮
		btnRight = (Button) layoutButtons.findViewById(R.id.cancel);	//取消按钮
			
		
		
		// Only DIALOG_TYPE_DEFAULT starts with the buttons hidden; showDialog and updateButtons
		// can still change this later.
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
		// Wrapping the height fits the window to the title, text and buttons.
		lp.height = FrameLayout.LayoutParams.WRAP_CONTENT;
		dialogWindow.setAttributes(lp);

		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(v);		
	}


	
	public void setTitle(String title) {
		this.title = title;
		titleTv.setText(this.title);
	}

	public void setTitle(int titleID) {
		setTitle(context.getString(titleID));
	}

	public void setCanceledOnTouchOutside(boolean cancel) {
		dialog.setCanceledOnTouchOutside(cancel);
	}

	public void setOnDismissListener(OnDismissListener dismissListener) {
		dialog.setOnDismissListener(dismissListener);
	}

	public void setListTextArray(int resourceId) {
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

	/** 根据对话框中按钮的个数 设置按钮的位置及可视化*/ 
	private void updateButtons() {
		// A single label goes to the confirm button and hides the cancel side. Two labels fill
		// confirm and then cancel. Longer arrays leave the buttons unchanged, and a null or empty
		// array hides the bar.
		if (buttonTextArray != null && buttonTextArray.length != 0) {
			layoutButtons.setVisibility(View.VISIBLE);
			if (buttonTextArray.length == 1) {
				leftLayout.setVisibility(View.VISIBLE);
				rightLayout.setVisibility(View.GONE);
				btnLeft.setVisibility(View.VISIBLE);
				btnLeft.setText(buttonTextArray[0]);
				btnLeft.setOnClickListener(this);    //leftbtn
				btnRight.setVisibility(View.GONE);
			} else if (buttonTextArray.length == 2) {
				leftLayout.setVisibility(View.VISIBLE);
				rightLayout.setVisibility(View.VISIBLE);
				btnLeft.setVisibility(View.VISIBLE);
				btnLeft.setVisibility(View.VISIBLE);
				btnLeft.setText(buttonTextArray[0]);
				btnLeft.setOnClickListener(this);      //leftbtn
				btnRight.setVisibility(View.VISIBLE);
				btnRight.setText(buttonTextArray[1]);
				btnRight.setOnClickListener(this);      //rightbtn 
			}
		} else {
			layoutButtons.setVisibility(View.GONE);
		}
	}

	private void updateTextContent() {
		if (MiguRingUtils.isEmpty(textContent)) {
			contentTextView.setVisibility(View.GONE);
		} else {
			// Making the view visible here matters after an earlier empty text hid it. The text is
			// shown as given, or parsed by Html.fromHtml when isNeedHtml is set.
			contentTextView.setVisibility(View.VISIBLE);
			contentTextView.setText(isNeedHtml ? Html.fromHtml(textContent) : textContent);
		}
	}

	@Override
	public void onClick(View v) {
		// Buttons are matched by identity against the cached confirm and cancel views; a null
		// listener makes the tap do nothing.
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

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The default type reports the row and then dismisses. Single choice records the row and
		// reports it at once only when no button labels are set.
		if (listType == DIALOG_TYPE_DEFAULT) {
			if (listItemClickListener != null) {
				listItemClickListener.onItemSelectListener(this, position);
			}
			this.dismissDialog();
		} else if (listType == MiguDialog_Exit.DIALOG_TYPE_SINGLE_CHOOSE) {
			selectPosition = position;
			if (buttonTextArray == null || buttonTextArray.length == 0) {
				if (listItemClickListener != null) {
					listItemClickListener.onItemSelectListener(this, position);
				}
			} 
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
		this.selectPosition = selectPosition;
	}
	
	public void setNeedHtml(boolean isNeedHtml) {
		this.isNeedHtml = isNeedHtml;
	}

	public static interface ListItemClickListener {
		/**
		 * witchItem is the reported row position.
		 */
		public void onItemSelectListener(MiguDialog_Exit dialog, int witchItem);
	}

	public static interface ButtonOnClickListener {
		/**
		 * button is 0 for the confirm button and 1 for the cancel button.
		 */
		public void onButtonClick(MiguDialog_Exit dialog, View view, int button);
	}

}
