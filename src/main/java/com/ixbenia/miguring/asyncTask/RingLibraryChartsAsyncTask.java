/*
 * Queries the ring-tone charts list for a user on a background thread and parses the JSON into a
 * Bundle. It posts that Bundle to the handler as message 156. setUserModel must be called before
 * execute, because the request reads only that field.
 */
package com.ixbenia.miguring.asyncTask;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ixbenia.miguring.model.UserModel;
import com.ixbenia.miguring.net.LMNetworkJsonAnalyse;
import com.ixbenia.miguring.net.LMNetworkService;

/**
 *  铃音搜索页，查询排行榜列表。
 * 
 * 
 *
 */
public class RingLibraryChartsAsyncTask extends BasicAsyncTask<Float, String, Bundle> {
	private String result;
	private Handler mHandler;
	private UserModel userModel;

	public RingLibraryChartsAsyncTask(Context context, Handler handler) {
		super(context);
		mHandler = handler;
	}


	@Override
	protected Bundle doInBackground(Float... params) {
		Bundle bundle = new Bundle();
		LMNetworkService lmNetService = new LMNetworkService(mContext);
		try {
			result = lmNetService.queryTheCharts(userModel);
			// A null reply leaves an empty bundle that still carries "what" and a null raw-result
			// entry.
			if (result != null) {
				LMNetworkJsonAnalyse jsonAnaly = new LMNetworkJsonAnalyse();
				bundle = jsonAnaly.analyseChartsData(result);
			}
			bundle.putInt("what", 156);
			bundle.putString("queryTheCharts_result", result);
		} catch (Exception e) {
			// The failure bundle from the inherited doException is tagged 154 here.
			bundle = doException(e, 154);
		}

		return bundle;

	}

	@Override
	protected void onPostExecute(Bundle result) {
		super.onPostExecute(result);
		if (!isCancelled()) {
			Message msg = mHandler.obtainMessage();
			// The message code is fixed at 156, whatever the "what" entry inside the bundle says.
			msg.what = 156;
			msg.setData(result);
			msg.sendToTarget();
		}
	}

	public UserModel getUserModel() {
		return userModel;
	}

	public void setUserModel(UserModel userModel) {
		this.userModel = userModel;
	}
}
