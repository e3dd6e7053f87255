/*
 * Asks the network service on a background thread to switch the user back to ordinary ring-tone
 * mode, then forwards the resulting Bundle to the handler. The message code is read from the
 * bundle's "what" key, which both the success path and the exception path set to 58.
 */
package com.ixbenia.miguring.asyncTask;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ixbenia.miguring.net.LMNetworkService;

/**
 * 还原至普通铃声AsyncTask
 * 
 *
 *
 */
public class RestoreToGeneralToneAsyncTask extends
		BasicAsyncTask<Integer, Integer, Bundle> {
	private Handler handler;

	/**
	 * 构造函数
	 */
	public RestoreToGeneralToneAsyncTask(Context context, Handler handler) {
		super(context);
		this.handler = handler;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.AsyncTask#doInBackground(Params[])
	 */
	@Override
	protected Bundle doInBackground(Integer... params) {
		// Assigns the inherited mNetService field, so each run gets a new service instance bound
		// to the task's context.
		mNetService = new LMNetworkService(mContext);
		Bundle temp;
		try {
			// If this returns null, the putInt below throws a NullPointerException, which the
			// catch turns into the failure bundle.
			temp = mNetService.restoreToGeneralToneMode();
			temp.putInt("what",58);
		} catch (Exception e) {
			temp = doException(e, 58);
		}
		return temp;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
	 */
	@Override
	protected void onPostExecute(Bundle result) {
		super.onPostExecute(result);
		if (!isCancelled()) {
			Message msg = handler.obtainMessage();
			// The code comes from the bundle rather than a constant, so the same handler case sees
			// both success and failure.
			msg.what = result.getInt("what");
			msg.setData(result);
			msg.sendToTarget();
		}
	}
}
