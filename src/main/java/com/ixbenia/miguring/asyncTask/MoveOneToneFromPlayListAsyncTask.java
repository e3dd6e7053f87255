/*
 * Removes one tone from the play list on the server in the background and posts the reply bundle
 * to the Handler. The message code comes from the bundle's "what" entry, which is 47 on success.
 * execute needs two strings: the tone id first, then the tone type.
 */
package com.ixbenia.miguring.asyncTask;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ixbenia.miguring.net.LMNetworkService;

public class MoveOneToneFromPlayListAsyncTask extends BasicAsyncTask<String, Integer, Bundle> {

	private Handler handler;

	public MoveOneToneFromPlayListAsyncTask(Context context, Handler handler) {
		super(context);
		this.handler = handler;
	}

	@Override
	protected Bundle doInBackground(String... params) {
		Bundle bundle;
		String toneId = params[0];
		String toneType = params[1];  
		mNetService = new LMNetworkService(mContext);
		try {
			bundle = mNetService.moveOneToneFromPlaylist(toneId,toneType);
			bundle.putInt("what", 47);
		} catch (Exception e) {
			bundle = doException(e, 47);
		}
		return bundle;
	}

	@Override
	protected void onPostExecute(Bundle result) {
		super.onPostExecute(result);
		if (!this.isCancelled()) {
			Message msg = handler.obtainMessage();
			msg.what = result.getInt("what");
			msg.setData(result);
			msg.sendToTarget();
		}
	}

}
