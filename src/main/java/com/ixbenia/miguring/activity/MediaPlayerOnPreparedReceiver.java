/*
 * Relays the four player broadcasts to matching callbacks on its BasicActivity. It clears
 * AppConfig.currentFilePath when playback fails or completes, but not when it is only prepared.
 */
package com.ixbenia.miguring.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixbenia.miguring.AppConfig;

/**
 * 播放广播
 */
public class MediaPlayerOnPreparedReceiver extends
		BroadcastReceiver {
	/**
	 * The activity this receiver forwards player events to.
	 */
	private BasicActivity activity;

	/**
	 * Holds a strong reference to the activity, so it must be unregistered no later than that
	 * activity is destroyed.
	 */
	public MediaPlayerOnPreparedReceiver(
			BasicActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The filter in setPlayerReceiverEnabled admits only these four actions.
		if (intent.getAction().equals(
				"intent_action_player_on_prepared")) {
			// Prepared leaves currentFilePath untouched, because the same file is about to play.
			activity.onPlayPrepared();
		} else if (intent.getAction().equals(
				 "intent_action_player_on_error")) {
			// 更新当前播放音乐路径
			AppConfig.currentFilePath = null;
			activity.onPlayBufferFail();
		} else if (intent
				.getAction()
				.equals("intent_action_player_on_completion")) {
			// 更新当前播放音乐路径
			AppConfig.currentFilePath = null;
			activity.onPlayCompletion();
		} else if (intent.getAction().equals(
				 "intent_action_player_on_stop")) {
			// The tag given to stopPlaying, which onPlayStop compares with its own.
			String from = intent.getStringExtra("ACTIVITY");
			activity.onPlayStop(from);
		}
	}
}
