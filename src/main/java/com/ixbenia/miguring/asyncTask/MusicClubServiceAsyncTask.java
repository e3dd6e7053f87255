/*
 * Sends a club subscription request in the background, taking an operation type and a member level
 * as the two strings passed to execute, in that order. The reply is posted to the Handler with the
 * code from its "what" entry, which is 14 on success.
 */
package com.ixbenia.miguring.asyncTask;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.belratix.mandroid.Track;
import com.ixbenia.miguring.Constants;
import com.ixbenia.miguring.net.LMNetworkService;

public class MusicClubServiceAsyncTask extends BasicAsyncTask<String, Integer, Bundle> {
	private Handler mHandler;
	
	public MusicClubServiceAsyncTask(Context context,Handler handler){
		super(context);
		mHandler = handler;
	}

	@Override
	protected Bundle doInBackground(String... params) {
		String oprType = params[0];
		String memberLevel = params[1];
		Bundle bundle;
		mNetService = new LMNetworkService(mContext);
		try {
			bundle = mNetService.clubUserSubscribe(oprType, memberLevel);
			bundle.putInt("what", 14);
		} catch (Exception e) {
			bundle = doException(e, 14);
		}
		return bundle;
	}

	@Override
	protected void onPostExecute(Bundle result) {
		super.onPostExecute(result);
		if (!isCancelled()) {
			// A status of exactly "5330000" records the subscribe-succeeded event, and any other
			// value, a missing one included, records failure. Tracking runs before the message is
			// sent, and a cancelled task does neither.
			String status = result.getString("status");
			if(status == null)
				status = "";
			if("5330000".equals(status)){
				Track.onEvent(mContext, Constants.CLUB_USER_SUBSCRIBE_SUCCEED, "", "", "", "", "", "", "");
			} else {
				Track.onEvent(mContext, Constants.CLUB_USER_SUBSCRIBE_FAILURE, "", "", "", "", "", "", "");
			}
			Message msg = mHandler.obtainMessage();
			msg.what = result.getInt("what");
			msg.setData(result);
			msg.sendToTarget();
		}
	}
	
}
