/*
 * Sends the chosen loop type to the server off the UI thread and posts the reply bundle to the
 * Handler. The message code is read from the bundle's "what" entry, which is 51 on success.
 * setLoopType must be called before execute, otherwise 0 is sent; the string parameters are
 * ignored.
 */
package com.ixbenia.miguring.asyncTask;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ixbenia.miguring.net.LMNetworkService;

/**
 * Runs the task in the background only; no result is passed on.
 */
public class ModifyUserSettingLoopTypeAsyncTask extends BasicAsyncTask<String, Integer, Bundle>{
	private Handler mHandler;
	private int loopType;
	
	public ModifyUserSettingLoopTypeAsyncTask(Handler handler, Context context){
		super(context);
		mHandler = handler;
	}
	
	public void setLoopType(int type){
	    this.loopType=type;
	}

	@Override
	protected Bundle doInBackground(String... params) {
		Bundle bundle;
		mNetService = new LMNetworkService(mContext);
		try {
			bundle = mNetService.modifyUserSettingLoop(loopType);
			bundle.putInt("what", 51);
		} catch (Exception e) {
			bundle = doException(e, 51);
		}
		return bundle;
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
