/*
 * Runs ToneServerClient.deleteGroupMember off the main thread and posts the returned Bundle, or
 * the inherited error Bundle, to the caller's Handler under what code 5008.
 */
package com.ixbenia.miguring.task;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ixbenia.miguring.network.ToneServerClient;

/**
 * 铃音盒添加铃音任务
 * 
 */
public final class AddRingToneTask extends BaseServiceTask {

	private Handler handler;
	
	public AddRingToneTask(Handler handler) {
		this.handler = handler;
	}

	@Override
	protected Object doInBackground(Object... params) {
		
		Bundle rtn = null;
		
		// params[0] must be a String array holding memberId at index 0 and toneId at index 1;
		// params[1] is the song number array.
		String memberId = ((String[]) params[0])[0];
		String toneId = ((String[]) params[0])[1];
		String songNum[] = (String[]) params[1];
		// 添加铃音
		service = new ToneServerClient();
		try {
			rtn = ToneServerClient.deleteGroupMember(memberId, toneId, songNum);
			rtn.putInt("what", 5008);
		} catch (Exception e) {
			rtn = buildErrorBundle(e, 5008);
		}
		
		return rtn;
	}

	@Override
	protected void onPostExecute(Object result) {
		
		super.onPostExecute((Bundle) result);
		if (!isCancelled()) {
			Bundle data = (Bundle) result;
			Message msg = this.handler.obtainMessage();
			// The what code is read back from the Bundle, and getInt gives 0 if the entry is
			// absent.
			msg.what = data.getInt("what");
			msg.setData(data);
			msg.sendToTarget();
		}
	}

}
