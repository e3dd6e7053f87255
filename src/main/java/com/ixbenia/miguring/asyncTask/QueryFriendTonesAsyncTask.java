/*
 * Queries friend tones for the one String param on a background thread, choosing the "cmwap" mode
 * from the connection type name. The resulting Bundle, tagged "what" 29, or doException's bundle
 * for 29, is sent to the Handler.
 */
package com.ixbenia.miguring.asyncTask;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ixbenia.miguring.net.LMNetworkService;
import com.ixbenia.miguring.util.MiguRingUtils;

public class QueryFriendTonesAsyncTask extends BasicAsyncTask<String, Integer, Bundle> {

	private Handler handler;
	
	public QueryFriendTonesAsyncTask(Context context, Handler handler) {
		super(context);
		this.handler = handler;
	}

	@Override
	protected Bundle doInBackground(String... params) {
		mNetService = new LMNetworkService(mContext);
		Bundle b = null;
		try {
			boolean isCmwap = false;
			String netType = MiguRingUtils.getConnectTypeName(mContext);
			// The null check comes before equals, so a missing connection type means a non-cmwap
			// request.
			if (netType != null && netType.equals("cmwap"))
				isCmwap = true;
			// Only params[0] is used; calling execute with no argument throws inside the try, and
			// the catch then reports it through doException.
			b = mNetService.queryFriendTones(params[0], isCmwap);
			b.putInt("what", 29);
		} catch (Exception e) {
			b = doException(e, 29);
		}
		return b;
	}

	@Override
	protected void onPostExecute(Bundle result) {
		super.onPostExecute(result);
		if(isCancelled())
			return;
		
		Message msg = handler.obtainMessage();
		msg.what = result.getInt("what");
		msg.setData(result);
		msg.sendToTarget();
	}
}
