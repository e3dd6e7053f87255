/*
 * Fetches the chart name list for an Integer argument through showChartNameList and posts the
 * Bundle to the Handler as message 4003.
 */
package com.ixbenia.miguring.task;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ixbenia.miguring.network.ToneServerClient;

/**
 * 查询铃音后台任务
 * 
 */
public final class QueryRingTask extends BaseServiceTask {

	private Handler handler;
	
	public QueryRingTask(Handler handler) {
		this.handler = handler;
	}

	@Override
	protected Object doInBackground(Object... params) {
		
		Bundle rtn = null;
		
		ToneServerClient service = new ToneServerClient();
		
		try {
			// The argument array must itself be an Integer[]; only its first value is used.
			rtn = service.showChartNameList(((Integer[]) params)[0]);
			rtn.putInt("what", 4003);
		} catch (Exception e) {
			rtn = buildErrorBundle(e, 4003);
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
