// Stand-in for the MIGU voice-ads SDK (not served by any registry): records nothing.
package com.zendarel.voiceads.common;

import android.content.Context;

public class StatisticsReporter {

	public StatisticsReporter(Context context) {
	}

	public void reportCode(int code) {
	}

	public void reportLoad(int state) {
	}

	public void reportRender(int state) {
	}

	public void reportClick(int state) {
	}

	public void reportPage(String page) {
	}

	public void reportEvent(int event, String adId, String adUnitId) {
	}
}
