/*
 * Registers a new account from a map of form values and posts the server's bundle to the handler
 * as what 16. On failure it posts doException's bundle for the same key.
 */
package com.ixbenia.miguring.asyncTask;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ixbenia.miguring.net.LMNetworkService;

import java.util.HashMap;

public class UserRegisterAsyncTask extends BasicAsyncTask<HashMap<String, String>, Integer, Bundle> {
	
	private Handler handler;

	public UserRegisterAsyncTask(Context context, Handler handler) {
		super(context);
		this.handler = handler;
	}

	@Override
	protected Bundle doInBackground(HashMap<String, String>... params) {
		// Reads the keys phoneNumber, verifyCode, nickName and password from the first map. A
		// missing key yields null, which is passed on to regist.
		HashMap<String, String> reparam = params[0];
		String phoneNumber = reparam.get("phoneNumber");
		String verifyCode = reparam.get("verifyCode");
		String nickName = reparam.get("nickName");
		String password = reparam.get("password");
		Bundle result = null;
		mNetService = new LMNetworkService(mContext);
		try {
			// regist takes its arguments in a different order from the reads: nickname, password,
			// phone number, code.
			result = mNetService.regist( nickName, password, phoneNumber, verifyCode);
			result.putInt("what", 16);
		} catch (Exception e) {
			result = doException(e, 16);
		}
		return result;
	}
	
	@Override
	protected void onPostExecute(Bundle result) {
		super.onPostExecute(result);
		if(!isCancelled()){
			Message msg = handler.obtainMessage();
			msg.what = result.getInt("what");
			msg.setData(result);
			msg.sendToTarget();
		}
	}
}
