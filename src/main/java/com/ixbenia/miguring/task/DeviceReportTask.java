/*
 * Sends a listen-log report for a phone number with two network codes from RingtoneUtil on a
 * background thread. It returns null and posts no message.
 */
package com.ixbenia.miguring.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.ixbenia.miguring.network.ToneServerClient;
import com.ixbenia.miguring.util.RingtoneUtil;

/**
 * 发送设备上报后台任务
 * 
 */
public final class DeviceReportTask extends BaseServiceTask {
	
	private Context context;
	private Handler handler;
	
	public DeviceReportTask(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	@Override
	protected Object doInBackground(Object... params) {
		Bundle rtn = null;
		
		// 发送设备上报请求
		String phoneNum = ((String[]) params)[0];
		ToneServerClient service = new ToneServerClient();
		
        String memberProvice = RingtoneUtil.getNetworkCodeByType(context);
        String phoneArea = RingtoneUtil.getNetworkCode(context);
		try {
			// Any exception from listenLog is swallowed, so the task ends the same way whether or
			// not the report went through.
			service.listenLog(phoneNum, memberProvice, phoneArea);
		} catch (Exception e) {
		}
		
		return rtn;
	}

}
