// Stand-in for the MIGU voice-ads SDK (not served by any registry): web view client callback.
package com.zendarel.voiceads.callback;

public interface WebClientCallback {

	boolean shouldOverrideUrlLoading(String uri);
}
