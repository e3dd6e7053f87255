/*
 * Deletes one local file on a background thread and posts whether it succeeded as message 261
 * under "deleteFileIsSucc".
 */
package com.ixbenia.miguring.task;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.File;

/**
 * 删除本地铃音文件后台任务
 * 
 */
public final class DeleteFileTask extends BaseServiceTask {

	private Handler handler;
	
	public DeleteFileTask(Handler handler) {
		
		this.handler = handler;
	}

	@Override
	protected Object doInBackground(Object... params) {
		
		boolean succ = false;
		
		// The argument array must itself be a String[]; a null path leaves the result false.
		String path = ((String[]) params)[0];
		
		if (path != null) {
			// 删除本地铃音文件
			File file = new File(path);
			if (file.exists()) {
				succ = file.delete();
			} else {
				// A file that is already gone counts as deleted, so a repeated delete still
				// reports true.
				succ = true;
			}
		} 
		
		return succ;
	}

	@Override
	protected void onPostExecute(Object result) {
		
		super.onPostExecute((Boolean) result);
		if (!isCancelled()) {
			Message msg = this.handler.obtainMessage();
			msg.what = 261;
			Bundle data = new Bundle();
			data.putBoolean("deleteFileIsSucc", (Boolean) result);
			msg.setData(data);
			msg.sendToTarget();
		}
	}
	
}
