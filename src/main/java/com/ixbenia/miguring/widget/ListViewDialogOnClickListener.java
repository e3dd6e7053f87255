/*
 * Declares the callbacks a host implements to react to entries of a list dialog. Each method
 * stands for one tap. The order and download callbacks also carry the chosen ColorRingModel,
 * together with the flags, contacts and phone number gathered in the dialog.
 */
package com.ixbenia.miguring.widget;

import com.ixbenia.miguring.model.ColorRingModel;
import com.ixbenia.miguring.model.ContactModel;

import java.util.ArrayList;

/**
 * listViewDialog中元素的点击事件
 */
public interface ListViewDialogOnClickListener {

	public void crbtMonthlyOnClick();

	public void contactOnClick(ArrayList<ContactModel> contactArrayList);

	public void vipOnClick();

	public void orderCrbtClick(ColorRingModel colorRingModel, boolean isGift,
			boolean isCheckSms, String phoneNumber);

	public void cancelOrderCrbtClick();

	public void cancelDownloadAlertClick();

	public void downloadAlertClick(ColorRingModel colorRingModel,
			boolean bCrbtRingAlert, boolean isSend, boolean isForAll,
			ArrayList<ContactModel> gifts,
			boolean isNeedConfirmWhenDownloadFailed);

	public void diyOnClick();
}
