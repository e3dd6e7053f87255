// Stand-in for the MIGU voice-ads SDK (not served by any registry): passes JS prompts to the ad view.
package com.zendarel.voiceads.web;

import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.zendarel.voiceads.callback.ChromeClientCallback;

public class AdWebChromeClient extends WebChromeClient {

	private ChromeClientCallback callback;

	public AdWebChromeClient(ChromeClientCallback callback) {
		this.callback = callback;
	}

	@Override
	public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
		callback.onJsPrompt(view, url, message, result);
		result.cancel();
		return true;
	}
}
