// Stand-in for the MIGU voice-ads SDK (not served by any registry): native ad result listener.
package com.zendarel.voiceads;

import java.util.List;

public interface MIGUNativeListener {

	void onADLoaded(List<NativeADDataRef> list);

	void onAdFailed(AdError error);
}
