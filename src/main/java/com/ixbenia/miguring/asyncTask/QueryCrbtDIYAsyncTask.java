/*
 * Runs the queryCrbtDIY request on a background thread and sends its Bundle to the Handler given
 * at construction. The reply is tagged with "what" 80. On failure, doException supplies the bundle
 * using the same code.
 */
package com.ixbenia.miguring.asyncTask;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ixbenia.miguring.net.LMNetworkService;
import com.ixbenia.miguring.util.MiguRingUtils;

public class QueryCrbtDIYAsyncTask extends
		BasicAsyncTask<Integer, Integer, Bundle> {
	private Handler mHandler;

	public QueryCrbtDIYAsyncTask(Context context, Handler handler) {
		super(context);
		this.mHandler = handler;
	}

	@Override
	protected Bundle doInBackground(Integer... params) {
		mNetService = new LMNetworkService(mContext);
		boolean isCmwap = false;
		String netType = MiguRingUtils.getConnectTypeName(mContext);
		// Calling equals on the literal keeps a null connection type from throwing; any type other
		// than "cmwap" leaves the flag false.
		if ("cmwap".equals(netType)) {
			isCmwap = true;
		}
		Bundle b = null;
		try {
			b = mNetService.queryCrbtDIY(mContext, isCmwap);
			b.putInt("what", 80);

		} catch (Exception e) {
			b = doException(e, 80);
		}

		return b;
	}

	@Override
	protected void onPostExecute(Bundle result) {
		super.onPostExecute(result);
		if (isCancelled())
			return;

		Message msg = mHandler.obtainMessage();
		// The handler's what is copied from the bundle, so success and failure both arrive under
		// whatever doException or the service stored.
		msg.what = result.getInt("what");
		msg.setData(result);
		msg.sendToTarget();
	}

}
