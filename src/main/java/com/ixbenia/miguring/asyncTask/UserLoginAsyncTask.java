/*
 * Logs a user in with credentials set through setParams, then posts the server's bundle to the
 * handler as what 13. On status 1920000 it also records the username as the tracking user and
 * reports a login event before the message goes out.
 */
package com.ixbenia.miguring.asyncTask;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.belratix.mandroid.Track;
import com.ixbenia.miguring.Constants;
import com.ixbenia.miguring.net.LMNetworkService;

public class UserLoginAsyncTask extends BasicAsyncTask<String, Integer, Bundle> {
	
	private String username;
	private String password;
	private String loginType;
	private String verifyCode;
	
	private Handler handler;

	public UserLoginAsyncTask(Context context, Handler handler) {
		super(context);
		this.handler = handler;
	}

	/**
	 * Must be called before execute, because doInBackground ignores its own parameters and reads
	 * only these fields.
	 */
	public void setParams(String username, String password, String loginType, String verifyCode){
		this.username = username;
		this.password = password;
		this.loginType = loginType;
		this.verifyCode = verifyCode;
	}

	@Override
	protected Bundle doInBackground(String... params) {
		Bundle result = null;
		mNetService = new LMNetworkService(mContext);
		try {
			result = mNetService.login(username, password, loginType, verifyCode);	
			result.putInt("what", 13);
		} catch (Exception e) {
			result = doException(e, 13);
		}
		return result;
	}
	
	@Override
	protected void onPostExecute(Bundle result) {
		super.onPostExecute(result);
		if(!isCancelled()){
			Message msg = handler.obtainMessage();
			msg.what = result.getInt("what");
			msg.setData(result);
			// The null check comes first, so a bundle without a status, such as a failure bundle,
			// skips the tracking calls.
			if(result.getString("status") != null&&result.getString("status").equals("1920000")){
				Track.setUserAttr(username, null);
				Track.onEvent(mContext, Constants.MGR_LOGIN, "", "", "", "", "", "", "");
			}
			msg.sendToTarget();
		}
	}
}
