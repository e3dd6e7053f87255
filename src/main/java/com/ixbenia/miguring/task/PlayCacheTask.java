/*
 * Asks the application to play a URL, treating it as local unless it begins with "http", and
 * discards IllegalStateException and IOException from playback.
 */
package com.ixbenia.miguring.task;

import android.app.Activity;

import com.ixbenia.miguring.MiguRingApplication;

import java.io.IOException;

/**
 * 缓存播放后台任务
 * 
 */
public final class PlayCacheTask implements Runnable {

	private String url;
	// 当前activity
	private Activity activity;
	
	public PlayCacheTask(Activity activity, String url) {
		
		this.url = url;
		this.activity = activity;
	}
	
	@Override
	public void run() {
		try {
			boolean isLocal = true;
			// 网络歌曲
			if (this.url.startsWith("http")) {
				
				isLocal = false;
			}
			// 开始播放
			((MiguRingApplication) activity.getApplication()).play(url, isLocal); 
		} catch (IllegalStateException e) {
			
		} catch (IOException e) {
			
		}
	}
}
