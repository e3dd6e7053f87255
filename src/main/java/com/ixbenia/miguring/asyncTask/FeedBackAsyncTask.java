/*
 * Sends the feedback text in params[0] to the server off the main thread. It then hands the
 * resulting Bundle to the caller's Handler as a Message whose what comes from the Bundle's "what"
 * value.
 */
package com.ixbenia.miguring.asyncTask;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ixbenia.miguring.net.LMNetworkService;

/**
 * 意见反馈异步处理类
 *
 */
public class FeedBackAsyncTask extends BasicAsyncTask<String,Integer,Bundle>{

	private Handler handler = null;
	
	public FeedBackAsyncTask(Context context,Handler handler) {
		super(context);
		this.handler = handler;
	}

	@Override
	protected Bundle doInBackground(String... params) {
		String advice = params[0];//发送内容
		Bundle results;
		mNetService = new LMNetworkService(mContext);
		try {
			results = mNetService.feedback(advice);
			// Success is tagged 30, and the failure path passes the same code to doException.
			results.putInt("what",30);
		} catch (Exception e) {
			results = doException(e,30);
		}
		return results;
	}

	@Override
	protected void onPostExecute(Bundle result) {
		super.onPostExecute(result);
		// A cancelled task posts nothing, and handler must be non-null here.
		if(!isCancelled()){
			Message msg = handler.obtainMessage();
			msg.what = result.getInt("what");
			msg.setData(result);
			msg.sendToTarget();
		}
	}
}
