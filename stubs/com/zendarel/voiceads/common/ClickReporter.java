// Stand-in for the MIGU voice-ads SDK (not served by any registry): reports nothing.
package com.zendarel.voiceads.common;

import android.content.Context;

import org.json.JSONArray;

public class ClickReporter {

	public static void reportUrl(String url, String extra) {
	}

	public static void reportUrls(Context context, JSONArray urls) {
	}
}
