/*
 * Runs the cmwap variant of the initial login and posts the result to the handler as what 15. The
 * stored lastUseDuration preference, 0 when absent, is sent as a decimal string, so 3600 becomes
 * "3600".
 */
package com.ixbenia.miguring.asyncTask;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ixbenia.miguring.db.LMSharedPreferences;
import com.ixbenia.miguring.net.LMNetworkService;

public class UserCMWAPLoginAsyncTask extends BasicAsyncTask<String[], Integer, Bundle> {

	private Handler handler;
	public UserCMWAPLoginAsyncTask(Handler handler, Context context) {
		super(context);
		this.handler = handler;
	}

	@Override
	protected Bundle doInBackground(String[]... params) {
		Bundle result = null;
		mNetService = new LMNetworkService(mContext);
		long lastUse = new LMSharedPreferences(mContext).getLong(
				"lastUseDuration", 0);
		try {
			result = mNetService.initLogin("cmwap", lastUse + "");
			result.putInt("what", 15);
		} catch (Exception e) {
			// A failure yields the bundle doException builds for the same key 15.
			result = doException(e, 15);
		}
		return result;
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
