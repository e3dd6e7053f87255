// Stand-in for the MIGU voice-ads SDK (not served by any registry): ad view listener.
package com.zendarel.voiceads;

public interface MIGUAdListener {

	void onAdReceive();

	void onAdFailed(AdError error);

	void onAdClick();

	void onAdClose();
}
