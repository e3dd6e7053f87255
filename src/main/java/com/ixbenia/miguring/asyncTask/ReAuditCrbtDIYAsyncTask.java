/*
 * Asks the service to re-audit the DIY song whose id is the first String param and posts the
 * Bundle to the Handler. The reply is tagged "what" 85. An exception, including the one from
 * putInt on a null reply, becomes doException's bundle for 85.
 */
package com.ixbenia.miguring.asyncTask;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ixbenia.miguring.net.LMNetworkService;

public class ReAuditCrbtDIYAsyncTask  extends
BasicAsyncTask<String, Integer, Bundle> {
	private Handler mHandler;

	

	public ReAuditCrbtDIYAsyncTask(Context context, Handler handler) {
		super(context);
		this.mHandler = handler;
	}

	@Override
	protected Bundle doInBackground(String... params) {
		// params[0] is read outside the try, so executing with no argument throws before any
		// request is made.
		String songDIYId = params[0];
		mNetService = new LMNetworkService(mContext);
		Bundle b = null;
		try {
			b = mNetService.reAuditCrbtDIY(mContext, songDIYId);
			b.putInt("what", 85);

		} catch (Exception e) {
			b = doException(e, 85);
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
