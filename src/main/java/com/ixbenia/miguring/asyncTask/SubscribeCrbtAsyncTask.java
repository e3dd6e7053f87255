/*
 * Subscribes the ring-back service using the first execute argument and tags the result with what
 * 31, which doException also receives on failure. Unless cancelled, the whole Bundle is posted as
 * message data on the UI thread.
 */
package com.ixbenia.miguring.asyncTask;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ixbenia.miguring.net.LMNetworkService;

/**
 * 开通彩铃，参数为验证码
 * 
 */
public class SubscribeCrbtAsyncTask extends BasicAsyncTask<String, Integer, Bundle> {

	private Handler mHandler;

	public SubscribeCrbtAsyncTask(Context context, Handler handler) {
		super(context);
		mHandler = handler;
	}

	@Override
	protected Bundle doInBackground(String... params) {
		Bundle result = null;
		mNetService = new LMNetworkService(mContext);
		try {
			// Calling execute with no argument throws here and is reported through doException as
			// 31.
			result = mNetService.subscribeCrbt(params[0]);
			result.putInt("what", 31);
		} catch (Exception e) {
			result = doException(e, 31);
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
