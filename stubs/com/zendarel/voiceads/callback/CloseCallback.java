// Stand-in for the MIGU voice-ads SDK (not served by any registry): ad close callback.
package com.zendarel.voiceads.callback;

public interface CloseCallback {

	void onClose();
}
