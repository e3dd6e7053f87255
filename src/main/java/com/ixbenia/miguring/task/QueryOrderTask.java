/*
 * Queries the group members of one member id through queryGroupMember and posts the Bundle to the
 * Handler as message 5004.
 */
package com.ixbenia.miguring.task;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ixbenia.miguring.network.ToneServerClient;

/**
 * 查询盒子后台任务
 * 
 */
public final class QueryOrderTask extends BaseServiceTask {

	private Handler handler;
	
	public QueryOrderTask(Handler handler) {
		this.handler = handler;
	}

	@Override
	protected Object doInBackground(Object... params) {
		
		Bundle rtn = null;
		
		// 查询组成员
		String memberId = ((String[]) params)[0];
        ToneServerClient service = new ToneServerClient();
        try {
            rtn = service.queryGroupMember(memberId);
            rtn.putInt("what", 5004);
        } catch (Exception e) {
            rtn = buildErrorBundle(e, 5004);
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
