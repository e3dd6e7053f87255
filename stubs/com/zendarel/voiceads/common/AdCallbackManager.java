// Stand-in for the MIGU voice-ads SDK (not served by any registry): hands ad results to the app's listener on the main thread.
package com.zendarel.voiceads.common;

import android.os.Handler;
import android.os.Looper;

import com.zendarel.voiceads.AdError;
import com.zendarel.voiceads.MIGUAdListener;
import com.zendarel.voiceads.callback.CloseCallback;

public class AdCallbackManager {

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private MIGUAdListener adListener;
	private CloseCallback closeCallback;

	public void setAdListener(MIGUAdListener adListener) {
		this.adListener = adListener;
	}

	public void setCloseCallback(CloseCallback closeCallback) {
		this.closeCallback = closeCallback;
	}

	public void sendError(int type, final AdError error) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (adListener != null) {
					adListener.onAdFailed(error);
				}
			}
		});
	}

	/** 4: 展示时间到，关闭广告 */
	public void sendEvent(int type, int delayMillis) {
		if (type == 4) {
			mainHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (closeCallback != null) {
						closeCallback.onClose();
					}
				}
			}, delayMillis);
		}
	}
}
