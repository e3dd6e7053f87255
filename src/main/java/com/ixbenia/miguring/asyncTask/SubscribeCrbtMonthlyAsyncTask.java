/*
 * Orders the monthly ring-back package in the background with the first and second execute
 * arguments and posts the result Bundle to the handler as message 86. The constructor takes the
 * handler before the context, unlike the other tasks here.
 */
package com.ixbenia.miguring.asyncTask;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ixbenia.miguring.net.LMNetworkService;

/**
 * 开通彩铃包月，参数依次为一级栏目、二级栏目
 * 
 */
public class SubscribeCrbtMonthlyAsyncTask extends BasicAsyncTask<String, Integer, Bundle> {

	private Handler mHandler;

	public SubscribeCrbtMonthlyAsyncTask(Handler handler, Context context) {
		super(context);
		mHandler = handler;
	}

	@Override
	protected Bundle doInBackground(String... params) {
		Bundle result = null;
		mNetService = new LMNetworkService(mContext);
		try {
			// Both arguments are required; with fewer, the call throws and the error is reported
			// through doException with 86.
			result = mNetService.subscribeCRBTMonthly(mContext, params[0], params[1]);
			result.putInt("what", 86);
		} catch (Exception e) {
			result = doException(e, 86);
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
