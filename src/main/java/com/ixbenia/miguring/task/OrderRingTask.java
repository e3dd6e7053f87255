/*
 * Orders a tone through orderTone with a tone id, ordered number and type plus two network codes
 * from RingtoneUtil, and posts the Bundle as message 4012.
 */
package com.ixbenia.miguring.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ixbenia.miguring.network.ToneServerClient;
import com.ixbenia.miguring.util.RingtoneUtil;

/**
 * 铃音订购任务
 * 
 */
public final class OrderRingTask extends BaseServiceTask {
	
	private Handler handler;
	private Context context;
	
	public OrderRingTask(Handler handler, Context context) {
		
		this.handler = handler;
		this.context = context;
	}

	@Override
	protected Object doInBackground(Object... params) {
		
		Bundle rtn = null;
		
		// 订购接口
		String toneId = ((String[]) params)[0];
		String orderedNum = ((String[]) params)[1];
		String orderedType = ((String[]) params)[2];
		service = new ToneServerClient();

		// Both codes are read from the context on the background thread when the task runs.
		String memberProvice = RingtoneUtil.getNetworkCodeByType(context);
		String phoneArea = RingtoneUtil.getNetworkCode(context);
		// A null ordered number becomes "GENERALTONE", so {"123", null, "1"} sends "GENERALTONE"
		// as the ordered number.
		if(orderedNum == null){
			orderedNum = "GENERALTONE";
		}
		try {
			rtn = service.orderTone(toneId, orderedNum, orderedType, memberProvice, phoneArea);
			rtn.putInt("what", 4012);
		} catch (Exception e) {
			rtn = buildErrorBundle(e, 4012);
		}
		return rtn;
	}
	
	@Override
	protected void onPostExecute(Object result) {
		
		super.onPostExecute((Bundle) result);
		
		// A cancelled task posts nothing; otherwise the what code is read back from the Bundle.
		if (!isCancelled()) {
			Bundle data = (Bundle) result;
			Message msg = this.handler.obtainMessage();
			msg.what = data.getInt("what");
			msg.setData(data);
			msg.sendToTarget();
		}
	}
	
}
