/*
 * Sends a list of tones with a daily time window to addTonesToPlayList and posts the Bundle to the
 * Handler as message 4010.
 */
package com.ixbenia.miguring.task;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ixbenia.miguring.network.ToneServerClient;

import java.util.ArrayList;

/**
 * 查询订购记录后台任务
 * 
 */
public final class QueryRecordsTask extends BaseServiceTask {

	private Handler handler;
	
	public QueryRecordsTask(Handler handler) {
		
		this.handler = handler;
	}

	@Override
	protected Object doInBackground(Object... params) {
		
		Bundle rtn = null;

		// params[0] is the tone list, and params[1] must hold at least two entries: start and end
		// time.
		ArrayList<String> model = (ArrayList<String>) params[0];
		ArrayList<String> time = (ArrayList<String>) params[1];
		String startTime = null;
		String endTime = null;
		// A missing start or end defaults to the edge of the day, so ["", "18:00:00"] becomes
		// 00:00:00 to 18:00:00 and two empty values cover the whole day.
		if (time.get(0) == null || time.get(0).equals("")) {
			startTime = "00:00:00";
		} else {
			startTime = time.get(0);
		}
		if (time.get(1) == null || time.get(1).equals("")) {
			endTime = "23:59:59";
		} else {
			endTime = time.get(1);
		}
		
		service = new ToneServerClient();
		try {
			// The call is static, and its Bundle gets what 4010 added before it is returned.
			rtn = ToneServerClient.addTonesToPlayList(model, startTime, endTime);
			rtn.putInt("what", 4010);
		} catch (Exception e) {
			rtn = buildErrorBundle(e, 4010);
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
