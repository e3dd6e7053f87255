/*
 * Sends a tone name and an isActiveTone string to ToneServerClient.deleteTones, then posts the
 * returned Bundle, or the error Bundle, to the Handler as message 4013.
 */
package com.ixbenia.miguring.task;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ixbenia.miguring.network.ToneServerClient;

/**
 * 更改默认铃音任务
 * 
 */
public final class SetRingToneTask extends BaseServiceTask {

	private Handler handler;
	
	public SetRingToneTask(Handler handler) {
		this.handler = handler;
	}

	@Override
	protected Object doInBackground(Object... params) {
		
		Bundle rtn = null;
		
		// The argument array must itself be a String[] holding the tone name and then the
		// isActiveTone value.
		String toneName = ((String[]) params)[0];
		String isActiveTone = ((String[]) params)[1];
		
		// 更改默认铃音
		service = new ToneServerClient();
		try {
			rtn = ToneServerClient.deleteTones(toneName, isActiveTone);
			rtn.putInt("what", 4013);
		} catch (Exception e) {
			rtn = buildErrorBundle(e, 4013);
		}
		
		return rtn;
	}

	@Override
	protected void onPostExecute(Object result) {
		
		super.onPostExecute((Bundle) result);
		if (!isCancelled()) {
			Bundle data = (Bundle) result;
			Message msg = this.handler.obtainMessage();
			msg.what = data.getInt("what");
			msg.setData(data);
			msg.sendToTarget();
		}
	}

}
