/*
 * Cancels the DIY monthly package in the background with the menu names given at construction,
 * ignoring the execute arguments. The result Bundle is tagged 61 on success and on doException
 * failure alike, and is posted to the handler unless cancelled.
 */
package com.ixbenia.miguring.asyncTask;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ixbenia.miguring.net.LMNetworkService;

/**
 * 取消DIY包月
 * 
 */
public class UnsubDIYMonthlyAsyncTask extends BasicAsyncTask<String, Integer, Bundle> {

	private Handler mHandler;
	private String firstMenuName;
	private String secondMenuName;

	public UnsubDIYMonthlyAsyncTask(Context context, Handler handler, String firstMenuName, String secondMenuName) {
		super(context);
		mHandler = handler;
		this.firstMenuName = firstMenuName;
		this.secondMenuName = secondMenuName;
	}

	@Override
	protected Bundle doInBackground(String... params) {
		Bundle result = null;
		mNetService = new LMNetworkService(mContext);
		try {
			// Takes the same menu-name inputs as SubDIYMonthlyAsyncTask; only the service call and
			// the code 61 differ.
			result = mNetService.unsubscribeDIYMonthly(mContext, firstMenuName, secondMenuName);
			result.putInt("what", 61);
		} catch (Exception e) {
			result = doException(e, 61);
		}
		return result;
	}

	@Override
	protected void onPostExecute(Bundle result) {
		super.onPostExecute(result);
		if (!isCancelled()) {
			Message msg = mHandler.obtainMessage();
			msg.what = result.getInt("what");
			msg.setData(result);
			msg.sendToTarget();
		}
	}
}
