/*
 * Asks the server in the background to delete a DIY crbt entry, passing along whether the
 * connection type is cmwap. The service's bundle is posted to the handler under what 81. params[0]
 * is the song DIY id and params[1] is the crbt id.
 */
package com.ixbenia.miguring.asyncTask;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ixbenia.miguring.net.LMNetworkService;
import com.ixbenia.miguring.util.MiguRingUtils;

public class DeleteCrbtDIYAsyncTask extends BasicAsyncTask<String, Integer, Bundle> {

	private Handler mHandler;

	public DeleteCrbtDIYAsyncTask(Context context, Handler handler) {
		super(context);
		mHandler = handler;
	}

	@Override
	protected Bundle doInBackground(String... params) {
		String songDIYId = params[0];
		String crbtId = params[1];

		mNetService = new LMNetworkService(mContext);

		boolean isCmwap = false;
		String netType = MiguRingUtils.getConnectTypeName(mContext);
		if ("cmwap".equals(netType)) {
			isCmwap = true;
		}
		Bundle bundle = null;

		try {
			bundle = mNetService.deleteCrbtDIY(mContext, isCmwap, songDIYId,
					crbtId);
			// A null bundle from the service throws here and is replaced by the doException bundle
			// for 81.
			bundle.putInt("what", 81);
		} catch (Exception e) {
			bundle = doException(e, 81);
		}
		return bundle;
	}

	@Override
	protected void onPostExecute(Bundle result) {

		super.onPostExecute(result);
		if (!isCancelled()) {
			Message msg = mHandler.obtainMessage();
			// what is read back from the bundle rather than fixed, so the message carries whatever
			// the success or error path stored.
			msg.what = result.getInt("what");
			msg.setData(result);
			msg.sendToTarget();
		}
	}

}
