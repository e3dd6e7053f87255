/*
 * Sends an invitation for a list of contacts through LMNetworkService.inviteActivity in the
 * background and posts the outcome, tagged "what" 53, to the Handler. setDataList must be called
 * before execute because doInBackground reads the stored list.
 */
package com.ixbenia.miguring.asyncTask;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ixbenia.miguring.model.ContactModel;
import com.ixbenia.miguring.net.LMNetworkService;

import java.util.List;

public class InviteActivityAsyncTask extends
		BasicAsyncTask<String, Integer, Bundle> {

	private Handler mHandler;
	private List<ContactModel> dataList;

	public InviteActivityAsyncTask(Context context, Handler handler) {
		super(context);
		mHandler = handler;
	}

	public void setDataList(List<ContactModel> dataList) {
		this.dataList = dataList;

	}

	@Override
	protected Bundle doInBackground(String... params) {
		Bundle bundle;
		mNetService = new LMNetworkService(mContext);
		try {
			// params must hold the sender name, then the message. Reading them inside the try
			// means a short array goes to doException like any other failure.
			String senderName = params[0];
			String sendMessage = params[1];
			bundle = mNetService.inviteActivity(dataList, senderName,
					sendMessage);
			bundle.putInt("what", 53);
		} catch (Exception e) {
			bundle = doException(e, 53);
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
