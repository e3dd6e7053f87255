// Stand-in for the MIGU voice-ads SDK (not served by any registry): loads no ad, reports "no fill" (70204) to the listener.
package com.zendarel.voiceads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class MIGUNativeAd {

	private MIGUNativeListener listener;

	public MIGUNativeAd(Context context, String adUnitId, MIGUNativeListener listener) {
		this.listener = listener;
	}

	public void loadAd(int count) {
		// Like the SDK, the result arrives after loadAd has returned.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onAdFailed(new AdError(70204));
			}
		});
	}
}
