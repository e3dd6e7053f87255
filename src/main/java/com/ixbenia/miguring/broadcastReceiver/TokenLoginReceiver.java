/*
 * Forwards the token login finish broadcast to one listener set by the page, without reading
 * anything from the intent.
 */
package com.ixbenia.miguring.broadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Token登录完成的广播接收器。页面在等待TokenService登录时按"token.login.broadcast.FINISH"注册它，
 * 收到广播后通知页面的TokenLoginListener。
 */
public class TokenLoginReceiver extends BroadcastReceiver {

	/**
	 * Token登录结束的回调，登录成功与否由页面自己查询。
	 */
	public interface TokenLoginListener {
		void onTokenLoginFinish();
	}

	private TokenLoginListener listener;

	public void setTokenLoginListener(TokenLoginListener listener) {
		// Replaces any earlier listener; passing null stops forwarding.
		this.listener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// With no listener set, the broadcast is dropped.
		if (listener != null) {
			listener.onTokenLoginFinish();
		}
	}
}
