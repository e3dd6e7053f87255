/*
 * Queries the DIY monthly upgrade in the background for the current user from UserProfile, parses
 * the JSON reply into a Bundle and posts it to the handler as message 258 unless cancelled.
 */
package com.ixbenia.miguring.asyncTask;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ixbenia.miguring.model.UserProfile;
import com.ixbenia.miguring.net.LMNetworkJsonAnalyse;
import com.ixbenia.miguring.net.LMNetworkService;

/**
 * 升级DIY包月
 * 
 */
public class UpGradeDIYMonthlyAsyncTask extends BasicAsyncTask<String, Integer, Bundle> {

	private Handler mHandler;

	public UpGradeDIYMonthlyAsyncTask(Context context, Handler handler) {
		super(context);
		mHandler = handler;
	}

	@Override
	protected Bundle doInBackground(String... params) {
		// Starts as an empty Bundle, so a null response still produces a 258 message with no
		// parsed fields.
		Bundle result = new Bundle();
		mNetService = new LMNetworkService(mContext);
		try {
			String response = mNetService.queryJsonUpgradeDiy(UserProfile.getInstance().getUserModel());
			if (response != null) {
				// The parsed Bundle replaces the empty one; a failure in either the query or the
				// parse becomes a 258 result through doException.
				result = new LMNetworkJsonAnalyse().analysequeryUpgradeJson(response);
			}
			result.putInt("what", 258);
		} catch (Exception e) {
			result = doException(e, 258);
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
