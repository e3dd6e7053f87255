/*
 * Asks the server whether an update is available and posts the result to a Handler. setParams must
 * be called before execute, because the request is built from the fields it sets and the Integer
 * arguments of execute are ignored.
 */
package com.ixbenia.miguring.asyncTask;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ixbenia.miguring.net.LMNetworkService;

/**
 * 检查更新
 * */
public class CheckUpdateAsyncTask extends
		BasicAsyncTask<Integer, Integer, Bundle> {

	private Handler handler;

	/**
	 * Passed to checkUpdate unchanged, together with the two strings below.
	 */
	private boolean isAutoSend;

	private String lastQuitTime;


	private String lastUseDuration;

	public CheckUpdateAsyncTask(Context context, Handler handler) {

		super(context);
		this.handler = handler;
	}

	public void setParams(boolean isAutoSend,  String lastQuitTime, String lastUseDuation){

		this.isAutoSend = isAutoSend;

		this.lastQuitTime = lastQuitTime;

		this.lastUseDuration = lastUseDuation;
	}

	@Override
	protected Bundle doInBackground(Integer... params) {

		mNetService = new LMNetworkService(mContext);
		Bundle bundle;

		try {
			
			// Stored in mNetService first, so stopTask can cancel this request.
			bundle = mNetService.checkUpdate(isAutoSend,  lastQuitTime, lastUseDuration);
			
			// Success is tagged 25; on failure doException sets its own "what" and keeps 25 in
			// "asytaskKey".
			bundle.putInt("what", 25);
		} catch (Exception e) {
			bundle = doException(e, 25);
		}

		return bundle;
	}

	@Override
	protected void onPostExecute(Bundle result) {
		super.onPostExecute(result);

		if (!isCancelled()) {// 任务未取消时才通知
			Message msg = handler.obtainMessage();
			msg.what = result.getInt("what");
			msg.setData(result);
			msg.sendToTarget();
		}
	}
}
