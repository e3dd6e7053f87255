// Stand-in for the MIGU voice-ads SDK (not served by any registry): web chrome client callback.
package com.zendarel.voiceads.callback;

import android.webkit.JsPromptResult;
import android.webkit.WebView;

public interface ChromeClientCallback {

	void onJsPrompt(WebView view, String url, String message, JsPromptResult result);
}
