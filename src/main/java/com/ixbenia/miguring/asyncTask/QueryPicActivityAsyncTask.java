/*
 * Fetches picture-activity data with no inputs and hands the Bundle to the Handler given at
 * construction. The String params are ignored. The message what is fixed at 157 instead of being
 * read from the bundle, so the handler sees 157 whatever key doException writes.
 */
package com.ixbenia.miguring.asyncTask;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ixbenia.miguring.net.LMNetworkService;

public class QueryPicActivityAsyncTask extends BasicAsyncTask<String, Integer, Bundle> {

	private Handler mHandler;//用于向用户主界面更新数据的

	public QueryPicActivityAsyncTask(Context mContext, Handler mHandler) {
		super(mContext);
		this.mHandler = mHandler;
	}
	
	@Override
	protected Bundle doInBackground(String... params) {
		// 这里queryPicActivity就是得到真正的网络数据的地方了，b就是返回的返回数据。
		// 剩下的就是在onPostExecute中用到这个b，如何处理更新你的UI。
		mNetService = new LMNetworkService(mContext);
		Bundle b = null;
		try {
			b = mNetService.queryPicActivity();
			// Tagging the bundle here keeps its "what" consistent with the fixed code that
			// onPostExecute sends.
			b.putInt("what", 157);
		} catch (Exception e) {
			b = doException(e, 157);
		}
		return b;
	}

	@Override
	protected void onPostExecute(Bundle result) {
		super.onPostExecute(result);
		if(isCancelled())
			return;
		
		// result是个值。这个Handler就是Activity中重写的Handler，
		// 在AsyncTask下载完网络数据后mHandler向Activity发送一个消息。
		// 这个消息里携带着AsyncTask的下载返回的数据result
		Message msg = mHandler.obtainMessage();
		// Hard-coding 157 means even a bundle without a "what" entry is routed to the 157 case.
		msg.what = 157;
		msg.setData(result);
		msg.sendToTarget();
	}
}
