/*
 * Registers a member through ToneServerClient.registe and posts the returned Bundle, or the
 * inherited error Bundle, to the Handler as message 3002.
 */
package com.ixbenia.miguring.task;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ixbenia.miguring.network.ToneServerClient;

import java.util.HashMap;

/**
 * 用户登录后台任务
 * 
 */
public final class LoginTask extends BaseServiceTask {

	/**
	 * Receives the result message and must be non-null, because onPostExecute uses it without a
	 * check.
	 */
	private Handler handler;
	
	public LoginTask(Handler handler) {
		this.handler = handler;
	}

	/**
	 * Reads phoneNumber, verifyCode, userName and password from the HashMap in params[0] and calls
	 * registe; missing keys become null.
	 */
	@Override
	protected Object doInBackground(Object... params) {

		Bundle rtn = null;
		
		// 注册用户
		HashMap paramsMap = ((HashMap) params[0]);
		String phoneNum = (String) paramsMap.get("phoneNumber");
		String verifyCode = (String) paramsMap.get("verifyCode");
		String memberName = (String) paramsMap.get("userName");
		String password = (String) paramsMap.get("password");
		
		ToneServerClient service = new ToneServerClient();
		try {
			// The arguments go in the order name, password, phone number, verify code, which
			// differs from the order the map is read.
			rtn = service.registe(memberName, password, phoneNum, verifyCode);
			rtn.putInt("what", 3002);
		} catch (Exception e) {
			rtn = buildErrorBundle(e, 3002);
		}
		
		return rtn;
	}

	@Override
	protected void onPostExecute(Object result) {
		
		super.onPostExecute((Bundle) result);
		// A cancelled task skips posting, so the Handler never hears of it.
		if (!isCancelled()) {
			Bundle data = (Bundle) result;
			Message msg = this.handler.obtainMessage();
			msg.what = data.getInt("what");
			msg.setData(data);
			msg.sendToTarget();
		}
	}

}
