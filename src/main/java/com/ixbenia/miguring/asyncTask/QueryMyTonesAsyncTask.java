/*
 * Loads the user's tone list in the background and posts the Bundle to the Handler given at
 * construction. The flag passed to queryMyTones is true only when the connection type name is
 * "cmwap". The Bundle is tagged "what" 19, or doException's bundle for code 19 is used.
 */
package com.ixbenia.miguring.asyncTask;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ixbenia.miguring.net.LMNetworkService;
import com.ixbenia.miguring.util.MiguRingUtils;

/**
 * 我的铃音页面数据下载类
 * 
 */
public class QueryMyTonesAsyncTask extends BasicAsyncTask<Integer, Integer, Bundle> {

	private Handler handler;

	public QueryMyTonesAsyncTask(Context context, Handler handler) {
		super(context);
		this.handler = handler;
	}

	@Override
	protected Bundle doInBackground(Integer... params) {
		mNetService = new LMNetworkService(mContext);
		Bundle b = null;
		boolean isCmwap = false;
		String netType = MiguRingUtils.getConnectTypeName(mContext);
		// The connection type is read before the try, so a failure here is not turned into a
		// doException bundle.
		if (netType != null && netType.equals("cmwap"))
			isCmwap = true;
		try {
			b = mNetService.queryMyTones(isCmwap);
			b.putInt("what", 19);
		} catch (Exception e) {
			b = doException(e, 19);
		}
		return b;
	}

	@Override
	protected void onPostExecute(Bundle result) {
		super.onPostExecute(result);
		if (isCancelled())
			return;
		Message msg = handler.obtainMessage();
		// what is read back from the bundle rather than fixed, so it matches the code that
		// doException was given.
		msg.what = result.getInt("what");
		msg.setData(result);
		msg.sendToTarget();
	}
}
