/*
 * Shows a pop-up where the user chooses whether a tone becomes the current ring, SMS or alarm tone
 * and which contacts get it, for one of three model kinds. Each showDialog overload stores its
 * model, re-inflates the view if dismissDialog dropped it, fills in the title and file size, then
 * shows the dialog. Taps go through onClick to the registered listener, and the order button turns
 * whichever model is stored into a ColorRingModel for downloadAlertClick. Contacts picked in the
 * selector started by gotoSelectContact come back through parseSelectContactCallBack. Dismiss and
 * cancel both clear the stored models and contacts.
 */
package com.ixbenia.miguring.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixbenia.miguring.R;
import com.ixbenia.miguring.model.AlertToneModel;
import com.ixbenia.miguring.model.ColorRingModel;
import com.ixbenia.miguring.model.ContactModel;
import com.ixbenia.miguring.model.DivChartDetail;
import com.ixbenia.miguring.util.ActivityManager;
import com.ixbenia.miguring.util.MiguRingUtils;

import java.math.BigDecimal;
import java.util.ArrayList;

public class ListViewAlertToneDialog implements View.OnClickListener,
		DialogInterface.OnCancelListener {
	/**
	 * Kept so initDialogWidgets can inflate the layout and build a new Dialog again after
	 * dismissDialog has dropped the old one.
	 */
	private Context mContext;        
	/**
	 * Null after dismissDialog, which tells every showDialog overload to rebuild; the widget
	 * fields below are then reassigned to the new view.
	 */
	private Dialog mDialog;
	private ListViewDialogOnClickListener mListener;
	private TextView tvTitle;
	private TextView tvAlertToneFileSize;
	private TextView alertRingPrice;
	private CheckBox cbCurrentRing;
	private CheckBox cbCurrentSms;
	private CheckBox cbCurrentAlarm;

	private Button btnDownload;
	private Button btnCancel;
	private View layoutContactRing;
	private View viewFilesize;
	private View viewLine;
	/**
	 * Usually only one of these three models is set; doOrderAlertTone checks them in a fixed
	 * order.
	 */
	private ColorRingModel mCrbtModel;
	private AlertToneModel mAlertModel;
	private DivChartDetail mDivChartDetail;
	/**
	 * Contacts chosen in the selector, passed to the listener on contact and order taps; null
	 * means none chosen.
	 */
	private ArrayList<ContactModel> mContactList;
	/**
	 * Sent by gotoSelectContact and matched in parseSelectContactCallBack, so both sides depend on
	 * this one value.
	 */
	public static final int REQUEST_CODE_FOR_CONTACT_RING = 0x101;

	public ListViewAlertToneDialog(Context context) {
		mContext = context;

		initDialogWidgets();
	}

	private void initDialogWidgets() {

		// The null guard lets both the constructor and showDialog call this without inflating
		// twice.
		if (mDialog == null) {
			View view = LayoutInflater.from(mContext).inflate(
					R.layout.listview_alerttone_dialog, null);
			tvTitle = (TextView) view.findViewById(R.id.tvTitle);
			tvAlertToneFileSize = (TextView) view.findViewById(R.id.tvAlertToneFileSize);
			alertRingPrice = (TextView)view.findViewById(R.id.down_alertring_price);
			viewFilesize = view.findViewById(R.id.layoutFileSize);
			viewLine = view.findViewById(R.id.lineSize);
			
			// The three rows share one layout, so each child is looked up inside its own row;
			// otherwise findViewById on the whole view would return the first row's child every
			// time.
			View viewRing = view.findViewById(R.id.layoutCurrentRing);
			((ImageView) viewRing.findViewById(R.id.ivRingLogo))
					.setImageResource(R.drawable.listview_alerttone_dialog_ring);
			((TextView) viewRing.findViewById(R.id.tvCheckboxName)).setText(R.string.detail_auto_set_current_alert_tone);
			cbCurrentRing = (CheckBox) viewRing.findViewById(R.id.cbRingType);

			// Both the box and its row get clicks: a row tap toggles the box in onClick, while a
			// tap on the box toggles it natively and only refreshes the button.
			cbCurrentRing.setOnClickListener(this);
			viewRing.setOnClickListener(this);

			View viewSms = view.findViewById(R.id.layoutCurrentSms);
			((ImageView) viewSms.findViewById(R.id.ivRingLogo))
					.setImageResource(R.drawable.listview_alerttone_dialog_sms);
			((TextView) viewSms.findViewById(R.id.tvCheckboxName)).setText(R.string.detail_auto_set_current_sms_tone);
			cbCurrentSms = (CheckBox) viewSms.findViewById(R.id.cbRingType);

			cbCurrentSms.setOnClickListener(this);
			viewSms.setOnClickListener(this);

			View viewAlarm = view.findViewById(R.id.layoutCurrentAlarm);
			((ImageView) viewAlarm.findViewById(R.id.ivRingLogo))
					.setImageResource(R.drawable.listview_alerttone_dialog_alarm);
			((TextView) viewAlarm.findViewById(R.id.tvCheckboxName)).setText(R.string.detail_auto_set_current_alarm_tone);
			cbCurrentAlarm = (CheckBox) viewAlarm.findViewById(R.id.cbRingType);

			cbCurrentAlarm.setOnClickListener(this);
			viewAlarm.setOnClickListener(this);

			layoutContactRing = view.findViewById(R.id.layoutContactRing);
			btnDownload = (Button) view.findViewById(R.id.btnOrderAlertTone);
			btnCancel = (Button) view.findViewById(R.id.btnCancelOrderAlertTone);

			// Every freshly built dialog starts with the ring tone option on; a dialog reused
			// after cancel keeps whatever boxes were left checked.
			cbCurrentRing.setChecked(true);

			layoutContactRing.setOnClickListener(this);
			btnDownload.setOnClickListener(this);
			btnCancel.setOnClickListener(this);
			mDialog = new Dialog(mContext, R.style.dialogNoBackgroundTheme);
			mDialog.setOnCancelListener(this);
			// An outside tap cancels, which runs onCancel, but mDialog is kept, so the next show
			// reuses the same widgets.
			mDialog.setCanceledOnTouchOutside(true);
			mDialog.setContentView(view);

		}

	}

	/**
	 * Title is "name/singer" unless the tone type is DIY. Size example: 307200 bytes gives 300 KB,
	 * above 200, so 300/1024 = 0.29296875 rounds half-up to "0.29M"; 102400 bytes gives 100 KB and
	 * "100Kb".
	 */
	public void showDialog(ColorRingModel colorRingModel) {
		mCrbtModel = colorRingModel;
		if (mDialog == null) {
			initDialogWidgets();
		}
		
		if(colorRingModel != null) {
			StringBuffer title = new StringBuffer(colorRingModel.getToneName());
			if (!"DIY".equals(colorRingModel
					.getToneType())) {
				if (!MiguRingUtils.isEmpty(colorRingModel.getSingerName())) {
					title.append("/").append(colorRingModel.getSingerName());
				}
			}
			tvTitle.setText(title);
			if (colorRingModel.getFileSize() > 0) {
				viewFilesize.setVisibility(View.VISIBLE);
				viewLine.setVisibility(View.VISIBLE);
				float length = colorRingModel.getFileSize() / 1024f;
				if (length > 200) {
					BigDecimal b = new BigDecimal(length / 1024f);
					float f1 = b.setScale(2, BigDecimal.ROUND_HALF_UP)
							.floatValue();
					tvAlertToneFileSize.setText(String.valueOf(f1) + "M");
				} else {
					tvAlertToneFileSize.setText(String.valueOf((int)length) + "Kb");
				}
				alertRingPrice.setText("免费");
			}
			else{
				viewFilesize.setVisibility(View.GONE);
				viewLine.setVisibility(View.GONE);
				tvAlertToneFileSize.setVisibility(View.GONE);
			}
		}

		mDialog.show();
	}
	
	/**
	 * Same layout rules as the colour ring overload, but the suffix after "/" is the login name
	 * instead of a singer.
	 */
	public void showDialog(DivChartDetail colorRingModel) {
		mDivChartDetail = colorRingModel;
		if (mDialog == null) {
			initDialogWidgets();
		}
		
		if(colorRingModel != null) {
			StringBuffer title = new StringBuffer(colorRingModel.getToneName());
			if (!"DIY".equals(colorRingModel
					.getToneType())) {
				if (!MiguRingUtils.isEmpty(colorRingModel.getLoginName())) {
					title.append("/").append(colorRingModel.getLoginName());
				}
			}
			tvTitle.setText(title);
			if (colorRingModel.getFileSize() > 0) {
				viewFilesize.setVisibility(View.VISIBLE);
				viewLine.setVisibility(View.VISIBLE);
				float length = colorRingModel.getFileSize() / 1024f;
				if (length > 200) {
					BigDecimal b = new BigDecimal(length / 1024f);
					float f1 = b.setScale(2, BigDecimal.ROUND_HALF_UP)
							.floatValue();
					tvAlertToneFileSize.setText(String.valueOf(f1) + "M");
				} else {
					tvAlertToneFileSize.setText(String.valueOf((int)length) + "Kb");
				}
				alertRingPrice.setText("免费");
			}
			else{
				viewFilesize.setVisibility(View.GONE);
				viewLine.setVisibility(View.GONE);
				tvAlertToneFileSize.setVisibility(View.GONE);
			}
		}

		mDialog.show();
	}

	/**
	 * Relabels the button as set-ring; unlike the other overloads it leaves the file size row,
	 * divider and price untouched. Size example: 512000 bytes gives 500 KB and then "0.49M".
	 */
	public void showDialog(AlertToneModel alertModel) {
		mAlertModel = alertModel;
		if (mDialog == null) {
			initDialogWidgets();
		}
		btnDownload.setText(R.string.media_operate_setring);
		if (alertModel != null) {
			StringBuffer title = new StringBuffer(alertModel.getToneName());
			if (!MiguRingUtils.isEmpty(alertModel.getSingerName())) {
				title.append("/").append(alertModel.getSingerName());
			}
			tvTitle.setText(title);
			if (alertModel.getFileLength() > 0) {
				float length = alertModel.getFileLength() / 1024f;
				if (length > 200) {
					BigDecimal b = new BigDecimal(length / 1024f);
					float f1 = b.setScale(2, BigDecimal.ROUND_HALF_UP)
							.floatValue();
					tvAlertToneFileSize.setText(String.valueOf(f1) + "M");
				} else {
					tvAlertToneFileSize.setText(String.valueOf((int)length) + "Kb");
				}
			}
			else{
				tvAlertToneFileSize.setVisibility(View.GONE);
			}
		}

		mDialog.show();
	}

	/**
	 * Does nothing unless the dialog is showing; otherwise it drops the dialog so the next show
	 * re-inflates it and resets the checkboxes.
	 */
	public void dismissDialog() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
			mDialog = null;
			setChooseContactList(null);
			mCrbtModel = null;
			mAlertModel = null;
			mDivChartDetail = null;
		}
	}

	public ListViewDialogOnClickListener getListViewDialogOnClickListener() {
		return mListener;
	}

	public void setListViewDialogOnClickListener(
			ListViewDialogOnClickListener listener) {
		this.mListener = listener;
	}

	@Override
	public void onClick(View v) {
		// Without a listener, row taps do not toggle their boxes and the buttons do nothing.
		if (mListener != null) {
			switch (v.getId()) {

			case R.id.tvMiguVip:
				mListener.vipOnClick();
				break;
			case R.id.layoutContactRing:
				mListener.contactOnClick(getChooseContactList());
				break;
			case R.id.layoutCurrentRing:
				cbCurrentRing.setChecked(!cbCurrentRing.isChecked() ? true
						: false);
				setBtnOrderAlertTone();
				break;
			case R.id.layoutCurrentSms:
				cbCurrentSms
						.setChecked(!cbCurrentSms.isChecked() ? true : false);
				setBtnOrderAlertTone();
				break;
			case R.id.layoutCurrentAlarm:
				cbCurrentAlarm.setChecked(!cbCurrentAlarm.isChecked() ? true
						: false);
				setBtnOrderAlertTone();
				break;

			case R.id.btnOrderAlertTone: {
				doOrderAlertTone();
			}
				break;
			case R.id.btnCancelOrderAlertTone: {
				mListener.cancelDownloadAlertClick();
			}
				break;
			// All three checkboxes share this id, so any of them lands here after toggling itself.
			case R.id.cbRingType:
				setBtnOrderAlertTone();
				break;

			}
		}
	}

	/**
	 * The first non-null model wins, in this order: colour ring, alert tone, chart detail. All
	 * models are cleared on dismiss and on cancel, so only a model from an earlier showDialog call
	 * made while the dialog stayed open can still be picked here.
	 */
	private void doOrderAlertTone() {
		if(mCrbtModel != null) {
			mListener.downloadAlertClick(mCrbtModel,
					cbCurrentRing.isChecked(), cbCurrentSms.isChecked(),
					cbCurrentAlarm.isChecked(), getChooseContactList(), false);
		} else if(mAlertModel != null){
			// Alert tones have no ColorRingModel, so one is built; the local file path goes into
			// the download URL field.
			ColorRingModel model = new ColorRingModel();
			model.setCrbtId(mAlertModel.getId());
			model.setToneName(mAlertModel.getToneName());
			model.setSingerName(mAlertModel.getSingerName());
			model.setAlertToneDownloadUrl(mAlertModel.getFilePath());
			mListener.downloadAlertClick(model,
					cbCurrentRing.isChecked(), cbCurrentSms.isChecked(),
					cbCurrentAlarm.isChecked(), getChooseContactList(), false);
		} else if(mDivChartDetail != null) {
			// The user id is stored through the DIY-id setter and the login name takes the singer
			// slot, matching the title shown for this model.
			ColorRingModel model = new ColorRingModel();
			model.setCrbtId(mDivChartDetail.getCrbtId());
			model.setToneName(mDivChartDetail.getToneName());
			model.setSongDIYIdWithPrefix(mDivChartDetail.getUserId());
			model.setFileSize(mDivChartDetail.getFileSize());
			model.setSingerName(mDivChartDetail.getLoginName());
			model.setAlertToneDownloadUrl(mDivChartDetail.getListenUrl());
			mListener.downloadAlertClick(model,
					cbCurrentRing.isChecked(), cbCurrentSms.isChecked(),
					cbCurrentAlarm.isChecked(), getChooseContactList(), false);
		}
	}

	/**
	 * Unlike dismissDialog this keeps mDialog, so checkbox states survive. clear() empties the
	 * list object itself, which also empties it for any caller that passed it in through
	 * setChooseContactList.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		mCrbtModel = null;
		mAlertModel = null;
		mDivChartDetail = null;
		if(mContactList!=null){
			mContactList.clear();
		}
		mContactList = null;
	}

	public ArrayList<ContactModel> getChooseContactList() {
		return mContactList;
	}

	public void setChooseContactList(ArrayList<ContactModel> chooseContactList) {
		this.mContactList = chooseContactList;
	}

	/**
	 * Opens the contact selector with the currently chosen contacts.
	 * 
	 * @param context
	 */
	public void gotoSelectContact(Context context) {
		// The flags and current selection go to the contact activity started with
		// REQUEST_CODE_FOR_CONTACT_RING, so the result can be matched later.
		Bundle b = new Bundle();
		b.putBoolean("needCheckBox", true);
		b.putBoolean("isSetAlertTone", true);
		b.putParcelableArrayList("choosedContactList",
				getChooseContactList());
		ActivityManager.gotoActivity(context, ActivityManager.ACTIVITY_FRIEND_CONTACT_MAIN, b,
				REQUEST_CODE_FOR_CONTACT_RING, null);
	}

	/**
	 * Stores the contacts returned by the contact selector.
	 * 
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */

	public void parseSelectContactCallBack(final int requestCode,
			final int resultCode, final Intent data) {
		// Results with other request codes or a non-OK result are ignored, so a host can forward
		// every activity result here.
		if (requestCode == REQUEST_CODE_FOR_CONTACT_RING
				&& resultCode == Activity.RESULT_OK) {
			ArrayList<ContactModel> chooseList = data
					.getParcelableArrayListExtra("resultChooseList");
			setChooseContactList(chooseList);
		}
	}
	
	private void setBtnOrderAlertTone(){
		// For an alert tone, the set button is disabled when no tone type is checked
		if(mAlertModel != null && mCrbtModel == null){
			if(cbCurrentRing.isChecked() || cbCurrentSms.isChecked() || cbCurrentAlarm.isChecked()){
				btnDownload.setClickable(true);
				btnDownload.setBackgroundResource(R.drawable.blue_button_selector);
			}else{
				btnDownload.setClickable(false);
				btnDownload.setBackgroundResource(R.drawable.gray_button_selector);
			}
		}
	}
}
