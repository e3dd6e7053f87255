/*
 * Deletes one tone on the server in the background, with params[0] as the res detail id and
 * params[1] as the res type, and posts the result bundle to the handler under what 27.
 */
package com.ixbenia.miguring.asyncTask;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ixbenia.miguring.net.LMNetworkService;

public class DeleteTonesAsyncTask extends BasicAsyncTask<String, Integer, Bundle> {


	private Handler mHandler;


	public DeleteTonesAsyncTask(Context context, Handler mHandler) {
		super(context);
		this.mHandler = mHandler;
	}

	@Override
	protected Bundle doInBackground(String... params) {
		String resDetailId = params[0];
		String resType = params[1];

		mNetService = new LMNetworkService(mContext);

		Bundle bundle = null;

		try {
			bundle = mNetService.deleteTones(resDetailId, resType);
			// If the service returns null, this line throws and the catch builds the error bundle
			// for 27 instead.
			bundle.putInt("what", 27);
		} catch (Exception e) {
			bundle = doException(e, 27);
		}
		return bundle;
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
