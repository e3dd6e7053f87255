/*
 * Calls deleteGroup with a member id and a tone id, then posts the returned Bundle, or the error
 * Bundle, to the Handler as message 5007.
 */
package com.ixbenia.miguring.task;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ixbenia.miguring.network.ToneServerClient;

/**
 * 铃音盒删除铃音任务
 * 
 */
public final class UpdateToneTask extends BaseServiceTask {

	private Handler handler;
	
	public UpdateToneTask(Handler handler) {
		this.handler = handler;
	}
	
	@Override
	protected Object doInBackground(Object... params) {
		
		Bundle rtn = null;
		
		// The argument array must itself be a String[] holding the member id and then the tone id.
		String memberId = ((String[]) params)[0];
		String toneId = ((String[]) params)[1];
		// 删除铃音
		service = new ToneServerClient();
		try {
			rtn = service.deleteGroup(memberId, toneId);
			rtn.putInt("what", 5007);
		} catch (Exception e) {
			rtn = buildErrorBundle(e, 5007);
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
