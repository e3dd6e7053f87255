// Stand-in for the MIGU voice-ads SDK (not served by any registry): an ad answer; every answer reads as "no ad" (70204).
package com.zendarel.voiceads.data;

import android.content.Context;

import com.zendarel.voiceads.AdError;

import org.json.JSONArray;

public class AdInfo {

	public int code;
	public String adId = "";
	public String adType = "";
	public String platformId = "";
	public String position = "";
	public String content = "";
	public String packageName = "";
	public String closeIconUrl = "";
	public int refreshInterval = -1;
	public JSONArray clickUrls;
	public JSONArray impressionUrls;
	public JSONArray downloadStartUrls;
	public JSONArray downloadSuccessUrls;
	public JSONArray installSuccessUrls;

	public AdInfo(Context context) {
	}

	public void parse(String response) throws AdError {
		code = 70204;
		throw new AdError(code);
	}
}
