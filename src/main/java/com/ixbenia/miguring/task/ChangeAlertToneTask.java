/*
 * Passes a list and the model's id and author to RingtoneUtil.setContactsRingtone on a background
 * thread, then posts the Boolean outcome to the Handler as message 4008 under
 * "changeAlertToneIsSucc".
 */
package com.ixbenia.miguring.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ixbenia.miguring.model.AlertToneModel;
import com.ixbenia.miguring.util.RingtoneUtil;

import java.util.List;

/**
 * 更改提示音后台任务
 * 
 */
public final class ChangeAlertToneTask extends BaseServiceTask {

	private Context context;
	private Handler handler;

	private AlertToneModel alertToneModel;
	
	public ChangeAlertToneTask(Context context, Handler handler, 
			AlertToneModel alertToneModel) {
		this.context = context;
		this.handler = handler;
		this.alertToneModel = alertToneModel;
	}

	/**
	 * 设置提示音
	 * @param params [0]提示音列表
	 * @return Boolean 更改提示音处理结果
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected Object doInBackground(Object... params) {
		
		// The whole argument array is cast, so at run time it must itself be a List[]; only its
		// first list is used.
		List alertToneList = ((List[]) params)[0];
		
		// 更改提示音
		return RingtoneUtil.setContactsRingtone(this.context, 
				this.alertToneModel.getId(), this.alertToneModel.getAuthor(), 
				alertToneList, null);
	}
	
	@Override
	protected void onPostExecute(Object result) {
		
		super.onPostExecute((Boolean) result);
		
		// With a null Handler the work still runs but no message is posted, and a cancelled task
		// also posts nothing.
		if (this.handler != null && !isCancelled()) {
			Message msg = this.handler.obtainMessage();
			msg.what = 4008;
			Bundle data = new Bundle();
			// The result is unboxed here, so it must be a non-null Boolean.
			data.putBoolean("changeAlertToneIsSucc", (Boolean) result);
			msg.setData(data);
			msg.sendToTarget();
		}
	}

}
