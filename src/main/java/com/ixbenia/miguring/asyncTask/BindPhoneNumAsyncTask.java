/*
 * Binds a phone number to a login account using a validation code and passes the parsed reply to a
 * Handler under the fixed code 260. The three execute arguments must come in the order phone
 * number, login account, validation code.
 */
package com.ixbenia.miguring.asyncTask;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ixbenia.miguring.net.LMNetworkJsonAnalyse;
import com.ixbenia.miguring.net.LMNetworkService;

public class BindPhoneNumAsyncTask extends
	BasicAsyncTask<String, String, Bundle> {

	private Handler mHandler;
	private String bindPhoneNum;
	private String loginAccount;
	private String valCode;
	
	public BindPhoneNumAsyncTask(Context context, Handler handler) {
		super(context);
		this.mHandler = handler;
	}

	@Override
	protected Bundle doInBackground(String... params) {
		bindPhoneNum = params[0];
		loginAccount = params[1];
		valCode = params[2];
		Bundle bundle = new Bundle();
		// A local service, not the inherited mNetService, so stopTask has nothing to cancel for
		// this task.
		LMNetworkService lmNetworkService = new LMNetworkService(mContext);
		try {
			String result = lmNetworkService.bindPhoneJsonMethod(bindPhoneNum, loginAccount,valCode);
			if(result != null){
				LMNetworkJsonAnalyse lmNetworkJsonAnalyse = new LMNetworkJsonAnalyse();
				// If the call returns null, the empty bundle made above is kept and still gets
				// "what" 260.
				bundle = lmNetworkJsonAnalyse.analyBindPhoneJson(result);
			}
			bundle.putInt("what", 260);
		} catch (Exception e) {
			bundle = doException(e, 260);
		}
		return bundle;
	}

	@Override
	protected void onPostExecute(Bundle result) {
		super.onPostExecute(result);
		if (!isCancelled()) {
			Message msg = mHandler.obtainMessage();
			// Fixed at 260 even when doException has put another code in the bundle, so the
			// handler must read the bundle's "what" and "msg" to tell failure from success.
			msg.what = 260;
			msg.setData(result);
			msg.sendToTarget();
		}
	}

}
