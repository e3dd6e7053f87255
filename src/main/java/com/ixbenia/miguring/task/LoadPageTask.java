/*
 * Fetches one page of chart detail for ringId through showChartDetail, passing whether the network
 * type name is "cmwap", and posts the Bundle to the Handler as message 4004.
 */
package com.ixbenia.miguring.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ixbenia.miguring.network.ToneServerClient;
import com.ixbenia.miguring.util.RingtoneUtil;

/**
 * 加载下一页后台任务
 * 
 */
public final class LoadPageTask extends BaseServiceTask {

	private Context context;
	private Handler handler;
	/**
	 * Fixed when the task is built, so each task loads pages of a single chart.
	 */
	private String ringId;
	
	public LoadPageTask(Context context, Handler handler, String ringId) {
		this.context = context;
		this.handler = handler;
		this.ringId = ringId;
	}

	@Override
	protected Object doInBackground(Object... params) {
		
		Bundle rtn = null;
		
		ToneServerClient service = new ToneServerClient();
		
		// 网络类型判断，是否为cmwap
        String netTypeName = RingtoneUtil.getNetworkTypeName(context);
        // The comparison is case-sensitive, and a null type name counts as not cmwap.
        boolean cmwap = netTypeName!= null && netTypeName.equals("cmwap");
		
		try {
			// params[0] must be an Integer; it is the page argument.
			rtn = service.showChartDetail(ringId, (Integer)params[0], cmwap);
			rtn.putInt("what", 4004);
		} catch (Exception e) {
			rtn = buildErrorBundle(e, 4004);
		}
		
		return rtn;
	}
	
	@Override
	protected void onPostExecute(Object result) {
		
		super.onPostExecute((Bundle) result);
		
		// A cancelled task posts nothing, and the Handler must be non-null because it is used
		// without a check.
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
