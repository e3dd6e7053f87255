/*
 * Performs the passport upgrade in the background from a single HashMap argument. The map's
 * nickName, userName, password, phoneNumber and verifyCode values are passed to the service in
 * that order. The result is tagged what 159, also on failure through doException, and is posted to
 * the handler unless the task was cancelled.
 */
package com.ixbenia.miguring.asyncTask;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ixbenia.miguring.net.LMNetworkService;

import java.util.HashMap;

/**
 * 通行证升级，参数为含 phoneNumber、userName、verifyCode、nickName、password 的 HashMap
 * 
 */
public class servicePassportUpgradeAsyncTask extends BasicAsyncTask<HashMap<String, String>, Integer, Bundle> {

	private Handler handler;

	public servicePassportUpgradeAsyncTask(Context context, Handler handler) {
		super(context);
		this.handler = handler;
	}

	@Override
	protected Bundle doInBackground(HashMap<String, String>... params) {
		HashMap<String, String> reparam = params[0];
		Bundle result = null;
		mNetService = new LMNetworkService(mContext);
		try {
			// A missing key passes null for that value; a null map throws and becomes a 159 error
			// result.
			result = mNetService.servicePassportUpgrade(reparam.get("nickName"), reparam.get("userName"),
					reparam.get("password"), reparam.get("phoneNumber"), reparam.get("verifyCode"));
			result.putInt("what", 159);
		} catch (Exception e) {
			result = doException(e, 159);
		}
		return result;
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
