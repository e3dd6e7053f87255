/*
 * Fetches the server's likeUserDetail result and posts it to the handler as what 57.
 */
package com.ixbenia.miguring.asyncTask;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ixbenia.miguring.net.LMNetworkService;

public class UserLikeDetailAsyncTask  extends BasicAsyncTask<String, Integer, Bundle> {

	private Handler mHandler; 
	public UserLikeDetailAsyncTask(Context context, Handler handler) {
		super(context);
		mHandler = handler;
	}

	@Override
	protected Bundle doInBackground(String... params) {
		Bundle result = null;
		String startId = null;
		// With no parameters, or a null array, startId stays null and is passed to likeUserDetail
		// unchanged.
		if(params != null && params.length > 0){
			startId = params[0];
		}
		mNetService = new LMNetworkService(mContext);
		try {
			result = mNetService.likeUserDetail(mContext, startId);
			result.putInt("what", 57);
		} catch (Exception e) {
			result = doException(e, 57);
		}
		return result;
	}

	@Override
	protected void onPostExecute(Bundle result) {
		super.onPostExecute(result);	
		// The result is posted unless the task was cancelled. Failures arrive as the doException
		// bundle for key 57.
		if(!isCancelled()){
			Message msg = mHandler.obtainMessage();
			msg.what = result.getInt("what");
			msg.setData(result);
			msg.sendToTarget();
		}
	}
}
