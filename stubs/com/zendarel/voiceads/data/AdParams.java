// Stand-in for the MIGU voice-ads SDK (not served by any registry): the ad request parameters.
package com.zendarel.voiceads.data;

import android.content.Context;

import com.zendarel.voiceads.common.AdEnums;

import java.util.HashMap;
import java.util.Map;

public class AdParams {

	private String adUnitId;
	private AdEnums.AdType adType;
	private int width;
	private int height;
	private Map<String, String> parameters = new HashMap<String, String>();

	public AdParams(Context context, AdEnums.AdType adType, String adUnitId) {
		this.adType = adType;
		this.adUnitId = adUnitId;
	}

	public String getAdUnitId() {
		return adUnitId;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public boolean isBoot() {
		return adType == AdEnums.AdType.FULLSCREEN;
	}

	public String getParameter(String key) {
		String value = parameters.get(key);
		return value == null ? "" : value;
	}

	public void setParameter(String key, String value) {
		parameters.put(key, value);
	}
}
