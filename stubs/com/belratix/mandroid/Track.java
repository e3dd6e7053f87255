// Stand-in for the mandroid analytics SDK (not served by any registry): records nothing.
package com.belratix.mandroid;

import android.content.Context;

import java.util.Map;

public class Track {

	public static void onEvent(Context context, String eventId, String p1, String p2, String p3, String p4,
			String p5, String p6, String p7) {
	}

	public static void onKVEvent(Context context, String eventId, String label, Map<String, String> infos,
			String p1, String p2, String p3, String p4, String p5, String p6) {
	}

	public static void onKVEventStart(Context context, String eventId, String flag, Map<String, String> infos,
			String p1, String p2, String p3, String p4, String p5, String p6) {
	}

	public static void onKVEventEnd(Context context, String eventId, String flag) {
	}

	public static void setUserAttr(String user, Map<String, String> attrs) {
	}

	public static void clearUserAttr() {
	}
}
