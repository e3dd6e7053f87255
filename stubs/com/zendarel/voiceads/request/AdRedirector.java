// Stand-in for the MIGU voice-ads SDK (not served by any registry): opens nothing, reports failure.
package com.zendarel.voiceads.request;

import android.content.Context;

import com.zendarel.voiceads.MIGUAdListener;
import com.zendarel.voiceads.callback.RedirectListener;
import com.zendarel.voiceads.data.AdParams;

public class AdRedirector {

	public static void open(Context context, MIGUAdListener adListener, String url, AdParams params,
			RedirectListener listener) {
		if (listener != null) {
			listener.onFailed();
		}
	}
}
