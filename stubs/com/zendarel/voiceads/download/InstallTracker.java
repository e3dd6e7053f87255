// Stand-in for the MIGU voice-ads SDK (not served by any registry): installs and tracks nothing.
package com.zendarel.voiceads.download;

import android.content.Context;

import com.zendarel.voiceads.data.AdParams;

import org.json.JSONArray;

public class InstallTracker {

	public InstallTracker(Context context) {
	}

	public void setParams(AdParams params) {
	}

	public void setDownloadStartUrls(JSONArray urls) {
	}

	public void setDownloadSuccessUrls(JSONArray urls) {
	}

	public void setInstallSuccessUrls(JSONArray urls) {
	}

	public void start(String url) {
	}
}
