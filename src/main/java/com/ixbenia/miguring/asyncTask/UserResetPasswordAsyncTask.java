/*
 * Resets an account password and posts the server's bundle to the handler as what 18. On failure
 * it posts doException's bundle instead.
 */
package com.ixbenia.miguring.asyncTask;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ixbenia.miguring.net.LMNetworkService;

public class UserResetPasswordAsyncTask extends BasicAsyncTask<String[], Integer, Bundle> {
	
	private Handler handler;

	public UserResetPasswordAsyncTask(Context context, Handler handler) {
		super(context);
		this.handler = handler;
	}

	@Override
	protected Bundle doInBackground(String[]... params) {
		// Only the first array is read. It must hold at least three entries, in the order phone
		// number, new password, verification code.
		String[] getParams = params[0];
		String phoneNumber = getParams[0];
		String password = getParams[1];
		String veryfiCode = getParams[2];
		Bundle result = null;
		mNetService = new LMNetworkService(mContext);
		try {
			result = mNetService.resetPassword(phoneNumber, password, veryfiCode);	
			result.putInt("what", 18);
		} catch (Exception e) {
			result = doException(e, 18);
		}
		return result;
	}
	
	@Override
	protected void onPostExecute(Bundle result) {
		super.onPostExecute(result);
		// The message is dropped if the task was cancelled before completion.
		if(!isCancelled()){
			Message msg = handler.obtainMessage();
			msg.what = result.getInt("what");
			msg.setData(result);
			msg.sendToTarget();
		}
	}
}
