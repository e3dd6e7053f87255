// Stand-in for the MIGU voice-ads SDK (not served by any registry): device facts for an ad request.
package com.zendarel.voiceads.data;

import android.content.Context;

import org.json.JSONObject;

public class DeviceUtil {

	public static String getAppId(Context context) {
		return context.getPackageName();
	}

	public static JSONObject getCommonParams(Context context) {
		return new JSONObject();
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}
}
