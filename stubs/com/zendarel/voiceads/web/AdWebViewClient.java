// Stand-in for the MIGU voice-ads SDK (not served by any registry): passes ad clicks to the ad view.
package com.zendarel.voiceads.web;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zendarel.voiceads.callback.WebClientCallback;

public class AdWebViewClient extends WebViewClient {

	private WebClientCallback callback;
	private boolean touched;

	public AdWebViewClient(WebClientCallback callback) {
		this.callback = callback;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		return callback.shouldOverrideUrlLoading(url);
	}

	public boolean isTouched() {
		return touched;
	}

	public void setTouched(boolean touched) {
		this.touched = touched;
	}
}
