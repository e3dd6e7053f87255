/*
 * Runs queryPersonVerifyCrbtDIY for the chart name fixed at construction and delivers the Bundle
 * to the Handler. The Integer params are not read. The reply carries "what" 80, a code shared with
 * the other DIY query tasks, so a handler that listens to several of them must tell them apart by
 * the bundle contents.
 */
package com.ixbenia.miguring.asyncTask;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ixbenia.miguring.net.LMNetworkService;
import com.ixbenia.miguring.util.MiguRingUtils;

public class QueryPersonVerifyCrbtDIYAsyncTask extends
		BasicAsyncTask<Integer, Integer, Bundle> {
	private Handler mHandler;
	private String chartName;

	public QueryPersonVerifyCrbtDIYAsyncTask(Context context, Handler handler,String chartName) {
		super(context);
		this.mHandler = handler;
		this.chartName = chartName;
	}

	@Override
	protected Bundle doInBackground(Integer... params) {
		mNetService = new LMNetworkService(mContext);
		boolean isCmwap = false;
		String netType = MiguRingUtils.getConnectTypeName(mContext);
		// A null connection type name is safe here because equals is called on the literal; only
		// an exact "cmwap" sets the flag.
		if ("cmwap".equals(netType)) {
			isCmwap = true;
		}
		Bundle b = null;
		try {
			b = mNetService.queryPersonVerifyCrbtDIY(mContext, isCmwap,chartName);
			b.putInt("what", 80);

		} catch (Exception e) {
			// An exception from the service, or from putInt on a null reply, is converted by
			// doException using the same code 80.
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
		msg.what = result.getInt("what");
		msg.setData(result);
		msg.sendToTarget();
	}

}
