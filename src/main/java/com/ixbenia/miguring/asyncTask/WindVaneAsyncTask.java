/*
 * Calls the service's windVane request for a start position, telling it whether the connection is
 * cmwap. The result is posted to the handler as what 28, or doException's bundle for the same key
 * on failure.
 */
package com.ixbenia.miguring.asyncTask;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ixbenia.miguring.net.LMNetworkService;
import com.ixbenia.miguring.util.MiguRingUtils;

public class WindVaneAsyncTask extends BasicAsyncTask<Integer, Integer, Bundle> {

	private Handler mHandler;

	public WindVaneAsyncTask(Context context, Handler handler) {
		super(context);
		mHandler = handler;
	}

	@Override
	protected Bundle doInBackground(Integer... params) {
		Bundle msgBundle = null;
		int startPosition = params[0];
		mNetService = new LMNetworkService(mContext);

		String connectType = MiguRingUtils.getConnectTypeName(mContext);
		boolean isCMWAP = false;
		// Only a connection type name exactly equal to "cmwap" sets the flag. A null name, or any
		// other name such as "wifi", leaves it false.
		if (connectType != null && connectType.equals("cmwap")) {
			isCMWAP = true;
		}
		
		try {
			msgBundle = mNetService.windVane(startPosition, isCMWAP);
			msgBundle.putInt("what", 28);
		} catch (Exception e) {
			msgBundle = doException(e, 28);
		}
		return msgBundle;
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
