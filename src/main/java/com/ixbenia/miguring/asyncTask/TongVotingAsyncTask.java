/*
 * Casts a vote for a tone on a named chart in the background, using the toneId and chartName fixed
 * at construction and ignoring the execute arguments. The result Bundle is tagged what 89, also on
 * failure through doException, and is posted to the handler unless the task was cancelled.
 */
package com.ixbenia.miguring.asyncTask;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ixbenia.miguring.net.LMNetworkService;

/**
 * 合唱投票
 * 
 */
public class TongVotingAsyncTask extends BasicAsyncTask<String, Integer, Bundle> {

	private Handler mHandler;
	private String toneId;
	private String chartName;

	public TongVotingAsyncTask(Context context, Handler handler, String toneId, String chartName) {
		super(context);
		mHandler = handler;
		this.toneId = toneId;
		this.chartName = chartName;
	}

	@Override
	protected Bundle doInBackground(String... params) {
		Bundle result = null;
		mNetService = new LMNetworkService(mContext);
		try {
			result = mNetService.tongVoting(toneId, chartName);
			result.putInt("what", 89);
		} catch (Exception e) {
			result = doException(e, 89);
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
