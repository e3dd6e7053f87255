// Stand-in for the MIGU voice-ads SDK (not served by any registry): one native ad.
package com.zendarel.voiceads;

import android.view.View;

public interface NativeADDataRef {

	String getImage();

	void onExposured(View view);

	void onClicked(View view);
}
