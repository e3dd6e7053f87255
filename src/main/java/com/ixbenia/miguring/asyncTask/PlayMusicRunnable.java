/*
 * Runnable that keeps an Activity and an MP3 URL given at construction.
 */
package com.ixbenia.miguring.asyncTask;

import android.app.Activity;

public class PlayMusicRunnable implements Runnable {
	private String mp3Url;
	private Activity activity;

	public PlayMusicRunnable(Activity activity, String mp3Url) {
		this.mp3Url = mp3Url;
		this.activity = activity;
	}

	@Override
	public void run() {
	}

}
