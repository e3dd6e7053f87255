/*
 * Requests a validation code for a phone number and posts the server's bundle to the handler as
 * what 17.
 */
package com.ixbenia.miguring.asyncTask;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ixbenia.miguring.net.LMNetworkService;

public class UserGetVerifyCodeAsyncTask  extends BasicAsyncTask<String, Integer, Bundle> {
	
	private Handler handler;

	public UserGetVerifyCodeAsyncTask(Context context, Handler handler) {
		super(context);
		this.handler = handler;
	}

	@Override
	protected Bundle doInBackground(String... params) {
		// Callers must pass two strings: the phone number, then the type forwarded to
		// getValidateCode.
		String phoneNumber = params[0];
		String type = params[1];
		Bundle result = null;
		mNetService = new LMNetworkService(mContext);
		try {
			result = mNetService.getValidateCode(phoneNumber, type);
			result.putInt("what", 17);
		} catch (Exception e) {
			result = doException(e, 17);
		}
		return result;
	}
	
	@Override
	protected void onPostExecute(Bundle result) {
		super.onPostExecute(result);
		// Unlike the sibling tasks, this one accepts a null handler; the result is simply dropped.
		if(!isCancelled() && handler != null){
			Message msg = handler.obtainMessage();
			msg.what = result.getInt("what");
			msg.setData(result);
			msg.sendToTarget();
		}
	}
}
