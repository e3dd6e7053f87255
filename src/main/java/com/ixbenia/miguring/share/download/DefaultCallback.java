/*
 * Fallback download callback that only logs the result passed to update.
 */
package com.ixbenia.miguring.share.download;

import android.util.Log;

import java.util.Observable;

/**
 * 默认下载回调：只记录下载结果
 */
public class DefaultCallback implements CallBack {

	@Override
	public void update(Observable observable, Object data) {
		// data is the saved file path, or null when the download failed or the URL was empty.
		Log.i("ExecutorDownLoadReactor", "download finished: " + data);
	}
}
