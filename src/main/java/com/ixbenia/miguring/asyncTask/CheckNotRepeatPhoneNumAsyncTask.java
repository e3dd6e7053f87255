/*
 * Checks a phone number through the network service and passes the reply to a Handler. The number
 * is the first execute argument. A success bundle is tagged with "what" 151, and the message code
 * is read back from the bundle, so an error code set by doException goes through unchanged.
 */
package com.ixbenia.miguring.asyncTask;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ixbenia.miguring.net.LMNetworkService;

public class CheckNotRepeatPhoneNumAsyncTask extends
		BasicAsyncTask<String, Integer, Bundle> {

	private Handler handler;

	public CheckNotRepeatPhoneNumAsyncTask(Context context, Handler handler) {
		super(context);
		this.handler = handler;
	}

	@Override
	protected Bundle doInBackground(String... params) {

		String PhoneNumber = params[0];
		// Stored in the inherited field so stopTask can cancel the request.
		mNetService = new LMNetworkService(mContext);
		Bundle bundle;
		try {
			bundle = mNetService.checkPhoneNumber(PhoneNumber);
			bundle.putInt("what", 151);
		} catch (Exception e) {
			bundle = doException(e, 151);
		}

		return bundle;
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
