/*
 * Subscribes the DIY monthly package in the background with the menu names given at construction,
 * ignoring the execute arguments. The result Bundle goes to the handler tagged 60, whether it
 * comes from success or from doException; a cancelled task posts nothing.
 */
package com.ixbenia.miguring.asyncTask;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ixbenia.miguring.net.LMNetworkService;

/**
 * 开通DIY包月
 * 
 */
public class SubDIYMonthlyAsyncTask extends BasicAsyncTask<String, Integer, Bundle> {

	private Handler mHandler;
	private String firstMenuName;
	private String secondMenuName;

	public SubDIYMonthlyAsyncTask(Context context, Handler handler, String firstMenuName, String secondMenuName) {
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
			result = mNetService.subscribeDIYMonthly(mContext, firstMenuName, secondMenuName);
			result.putInt("what", 60);
		} catch (Exception e) {
			result = doException(e, 60);
		}
		return result;
	}

	@Override
	protected void onPostExecute(Bundle result) {
		super.onPostExecute(result);
		if (!isCancelled()) {
			Message msg = mHandler.obtainMessage();
			// what is read back from the Bundle, so success and failure both use the code set in
			// doInBackground.
			msg.what = result.getInt("what");
			msg.setData(result);
			msg.sendToTarget();
		}
	}
}
