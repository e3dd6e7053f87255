/*
 * Calls showFriendTones with a list string and a cmwap flag taken from the network type name, and
 * posts the Bundle to the Handler as message 4015.
 */
package com.ixbenia.miguring.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ixbenia.miguring.network.ToneServerClient;
import com.ixbenia.miguring.util.RingtoneUtil;

/**
 * 查询分享铃音后台任务
 * 
 */
public final class QueryPackageTask extends BaseServiceTask {
	
	private Context context;
	private Handler handler;
	
	public QueryPackageTask(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	@Override
	protected Object doInBackground(Object... params) {
		
		Bundle rtn = null;
		
		// 查询彩铃信息
		service = new ToneServerClient();
		try {
			// 分享铃音接口
            String netTypeName = RingtoneUtil.getNetworkTypeName(context);
            boolean cmwap = netTypeName!= null && netTypeName.equals("cmwap");
			// The list is passed as a single String, taken from the first entry of a String[]
			// argument array.
			String list = ((String[]) params)[0];
			rtn = service.showFriendTones(list, cmwap);
			rtn.putInt("what", 4015);
		} catch (Exception e) {
			rtn = buildErrorBundle(e, 4015);
		}
		
		return rtn;
	}

	@Override
	protected void onPostExecute(Object result) {
		
		super.onPostExecute((Bundle) result);
		// A cancelled task posts nothing, and the what code is read back from the Bundle.
		if (!isCancelled()) {
			Bundle data = (Bundle) result;
			Message msg = this.handler.obtainMessage();
			msg.what = data.getInt("what");
			msg.setData(data);
			msg.sendToTarget();
		}
	}

}
