/*
 * Removes an audio entry through RingtoneUtil.deleteAudio, identified either by name and path or
 * by a URI, and posts the Boolean result as message 262 under "deleteFileFromDbIsSucc".
 */
package com.ixbenia.miguring.task;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ixbenia.miguring.util.RingtoneUtil;

/**
 * 删除铃音库文件后台任务
 * 
 */
public final class DeleteRingFromDbTask extends BaseServiceTask {

	private Context context;
	private Handler handler;
	
	public DeleteRingFromDbTask(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}
	
	@Override
	protected Object doInBackground(Object... params) {
		
		boolean succ = false;
		
		Uri uri = null;
		// uri，铃音名，铃音路径
		String fileName = null;
		String path = null;
		// 两个参数时为铃音名和路径，否则为uri
		if (params != null && ((String[]) params).length == 2) {
			fileName = ((String[]) params)[0];
			path = ((String[]) params)[1];
		} else {
			uri = Uri.parse(((String[]) params)[0]);
		}
		
		// 删除系统媒体库的铃音
		succ = RingtoneUtil.deleteAudio(this.context, fileName, path, uri);
		
		return succ;
	}

	@Override
	protected void onPostExecute(Object result) {
		
		super.onPostExecute((Boolean) result);
		if (!isCancelled()) {
			Message msg = this.handler.obtainMessage();
			msg.what = 262;
			Bundle data = new Bundle();
			data.putBoolean("deleteFileFromDbIsSucc", (Boolean) result);
			msg.setData(data);
			msg.sendToTarget();
		}
	}

}
