// Stand-in for the MIGU voice-ads SDK (not served by any registry): redirect result listener.
package com.zendarel.voiceads.callback;

public interface RedirectListener {

	void onSuccess();

	void onFailed();
}
