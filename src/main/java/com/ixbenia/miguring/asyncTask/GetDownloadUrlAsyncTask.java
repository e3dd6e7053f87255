/*
 * Asks LMNetworkService for the download address of an alert tone on a background thread and posts
 * the result Bundle, tagged "what" 38, to the Handler. Callers set menu names and three tone flags
 * before execute. The flags are not sent to the server; onPostExecute copies them into the result
 * so the receiver knows which tones to set.
 */
package com.ixbenia.miguring.asyncTask;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ixbenia.miguring.net.LMNetworkService;

/**
 * 获取赠送铃音下载地址
 * 
 */
public class GetDownloadUrlAsyncTask extends
		BasicAsyncTask<String, Integer, Bundle> {

	private boolean isCmwap;
	
	private Handler mHandler;
	private boolean isSetRingTone;
	private boolean isSetAlarmTone;
	private boolean isSetSmsTone;
	private String firstMenuName;
	private String secondMenuName;

	/**
	 * 构造函数
	 * 
	 * @param handler
	 */
	public GetDownloadUrlAsyncTask(Handler handler, boolean isCmwap,
			Context context) {
		super(context);
		mHandler = handler;
		this.isCmwap = isCmwap;
	}

	/**
	 * 设置菜单名称
	 * 
	 * @param firstMenuName
	 * @param secondMenuName
	 */
	public void setMenuName(String firstMenuName, String secondMenuName){
		// After this call both names are non-null; if it is never called they reach
		// getDownloadUrlForAlertTone as null.
		this.firstMenuName = (firstMenuName == null ? "" : firstMenuName);
		this.secondMenuName = (secondMenuName == null ? "" : secondMenuName);
	}
	
	
	/**
	 * 设置来电、短信、闹钟铃声选项
	 * 
	 * @param isSetRingTone
	 */
	public void setSetting(boolean isSetRingTone, boolean isSetSmsTone, boolean isSetAlarmTone) {
		this.isSetRingTone = isSetRingTone;
		this.isSetAlarmTone = isSetAlarmTone;
		this.isSetSmsTone = isSetSmsTone;
	}

	@Override
	protected Bundle doInBackground(String... params) {
		Bundle bundle;
		// params must hold the alert tone id first and the verify code second.
		String alertToneId = params[0];
		String verifyCode = params[1];
		mNetService = new LMNetworkService(mContext);
		try {
			bundle = mNetService.getDownloadUrlForAlertTone(alertToneId,
					verifyCode, isCmwap, firstMenuName, secondMenuName);
			bundle.putInt("what", 38);
		} catch (Exception e) {
			bundle = doException(e, 38);
		}
		return bundle;
	}

	@Override
	protected void onPostExecute(Bundle result) {
		super.onPostExecute(result);
		// A cancelled task posts no message.
		if (!isCancelled()) {
			Message msg = mHandler.obtainMessage();
			msg.what = result.getInt("what");

			if (result != null) {
				result.putBoolean("isSetRingTone", isSetRingTone);
				result.putBoolean("isSetAlarmTone", isSetAlarmTone);
				result.putBoolean("isSetSmsTone", isSetSmsTone);
			}

			msg.setData(result);
			msg.sendToTarget();
		}

	}

}
