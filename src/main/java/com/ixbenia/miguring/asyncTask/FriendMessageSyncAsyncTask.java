/*
 * Sends a message ID from params[0] to the friend-message sync call off the main thread. It then
 * posts the resulting Bundle to the given Handler, using the Bundle's "what" value as the message
 * code.
 */
package com.ixbenia.miguring.asyncTask;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ixbenia.miguring.net.LMNetworkService;

public class FriendMessageSyncAsyncTask extends BasicAsyncTask<String,Integer,Bundle>{

	private Handler handler = null;
	
	public FriendMessageSyncAsyncTask(Context context,Handler handler) {
		super(context);
		this.handler = handler;
	}

	@Override
	protected Bundle doInBackground(String... params) {
		String message_id = params[0];
		Bundle results;
		mNetService = new LMNetworkService(mContext);
		try {
			results = mNetService.friendMessageSync(mContext, message_id);
			// Success is tagged 55, and failures pass the same code to doException.
			results.putInt("what", 55);
		} catch (Exception e) {
			results = doException(e,55);
		}
		return results;
	}

	@Override
	protected void onPostExecute(Bundle result) {
		super.onPostExecute(result);
		// Nothing is posted after cancellation, and handler must be non-null here.
		if(!isCancelled()){
			Message msg = handler.obtainMessage();
			msg.what = result.getInt("what");
			msg.setData(result);
			msg.sendToTarget();
		}
	}
	
}
