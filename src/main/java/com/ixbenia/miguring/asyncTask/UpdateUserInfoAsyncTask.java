/*
 * Sends the new nickname and avatar file id, execute arguments 0 and 1, to the service off the UI
 * thread. The result Bundle is posted to the handler as message 34, the same code doException uses
 * on failure; a cancelled task posts nothing.
 */
package com.ixbenia.miguring.asyncTask;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ixbenia.miguring.net.LMNetworkService;

/**
 * 更新用户昵称和头像，参数依次为昵称、头像文件Id
 * 
 */
public class UpdateUserInfoAsyncTask extends BasicAsyncTask<String, Integer, Bundle> {

	private Handler mHandler;

	public UpdateUserInfoAsyncTask(Context context, Handler handler) {
		super(context);
		mHandler = handler;
	}

	@Override
	protected Bundle doInBackground(String... params) {
		Bundle result = null;
		mNetService = new LMNetworkService(mContext);
		try {
			result = mNetService.updateUserInfo(mContext, params[0], params[1]);
			result.putInt("what", 34);
		} catch (Exception e) {
			result = doException(e, 34);
		}
		return result;
	}

	@Override
	protected void onPostExecute(Bundle result) {
		super.onPostExecute(result);
		if (!isCancelled()) {
			Message msg = mHandler.obtainMessage();
			msg.what = result.getInt("what");
			msg.setData(result);
			msg.sendToTarget();
		}
	}
}
