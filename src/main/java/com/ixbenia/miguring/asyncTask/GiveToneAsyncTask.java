/*
 * Sends a tone gift through LMNetworkService.giveTone in the background and posts the outcome,
 * tagged "what" 49, to the Handler. One HashMap parameter carries every field under a string key,
 * including isCmwap as a string. The receiver phone lists for the ringback tone and the alert tone
 * are separate entries.
 */
package com.ixbenia.miguring.asyncTask;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ixbenia.miguring.net.LMNetworkService;

import java.util.HashMap;

/**
 * 赠送铃音
 * 
 */
public class GiveToneAsyncTask extends
		BasicAsyncTask<HashMap<String, String>, Integer, Bundle> {

	private Handler handler;

	/**
	 * 构造函数
	 * 
	 * @param handler
	 */
	public GiveToneAsyncTask(Context context, Handler handler) {
		super(context);
		this.handler = handler;
	}

	@Override
	protected Bundle doInBackground(HashMap<String, String>... params) {

		// Keys must match exactly; HashMap.get returns null for an absent key, and that null goes
		// to giveTone unchanged.
		HashMap<String, String> paramsData = params[0];
		String crbtId = paramsData.get("crbtId");
		String alertToneId = paramsData.get("alertToneId");
		String alertToneCopyrightId = paramsData.get("alertToneCopyrightId");
		String senderName = paramsData.get("senderName");
		String sendMessage = paramsData.get("sendMessage");
		String toneName = paramsData.get("toneName");
		String alertTonePrice = paramsData.get("alertTonePrice");
		String isCmwap = paramsData.get("isCmwap");
		String crbtReceiverPhones = paramsData.get("crbtReceiverPhones");
		String alertToneReceiverPhones = paramsData
				.get("alertToneReceiverPhones");

		Bundle bundle;
		// A fresh service is created on every run, replacing any held by the base class.
		mNetService = new LMNetworkService(mContext);
		try {
			bundle = mNetService.giveTone(crbtId, alertToneId,
					alertToneCopyrightId, senderName, sendMessage, toneName,
					alertTonePrice, isCmwap, crbtReceiverPhones,
					alertToneReceiverPhones);
			bundle.putInt("what", 49);
		} catch (Exception e) {
			bundle = doException(e, 49);
		}
		return bundle;
	}

	@Override
	protected void onPostExecute(Bundle result) {
		super.onPostExecute(result);
		if (!isCancelled()) {
			Message msg = handler.obtainMessage();
			msg.what = result.getInt("what");
			msg.setData(result);
			msg.sendToTarget();
		}
	}

}
