// Stand-in for the MIGU voice-ads SDK (not served by any registry): downloads and installs nothing.
package com.zendarel.voiceads.download;

import android.app.Activity;
import android.content.Context;

import com.zendarel.voiceads.data.AdParams;

public class DownloadManager2 {

	private static DownloadManager2 instance;

	public static synchronized DownloadManager2 getInstance(Context context) {
		if (instance == null) {
			instance = new DownloadManager2();
		}
		return instance;
	}

	public static void download(Activity activity, String url, boolean alert) {
	}

	public void setParams(AdParams params) {
	}

	public void install(Activity activity, String info) {
	}
}
