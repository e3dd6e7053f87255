/*
 * Passes a list of tone strings to ToneServerClient.createGroup and posts the returned Bundle, or
 * the error Bundle, to the Handler as message 5001.
 */
package com.ixbenia.miguring.task;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ixbenia.miguring.network.ToneServerClient;

import java.util.ArrayList;

/**
 * 生成铃音盒后台任务
 * 
 */
public final class SubmitListTask extends BaseServiceTask {

	private Handler handler;
	
	public SubmitListTask(Handler handler) {
		this.handler = handler;
	}

	@Override
	protected Object doInBackground(Object... params) {
		
		Bundle rtn = null;
		
		// The cast is unchecked, so a wrong element type shows up only when the list is used.
		ArrayList<String> toneList = (ArrayList<String>)params[0];
        service = new ToneServerClient();
        try {
            rtn = ToneServerClient.createGroup(toneList);
            rtn.putInt("what", 5001);
        } catch (Exception e) {
            rtn = buildErrorBundle(e, 5001);
        }
		
		return rtn;
	}

	@Override
	protected void onPostExecute(Object result) {

		super.onPostExecute((Bundle) result);
		
		if (!isCancelled()) {
			Bundle data = (Bundle) result;
			Message msg = this.handler.obtainMessage();
			// The what code comes from the Bundle, and getInt gives 0 if the entry is absent.
			msg.what = data.getInt("what");
			msg.setData(data);
			msg.sendToTarget();
		}
	}

}
