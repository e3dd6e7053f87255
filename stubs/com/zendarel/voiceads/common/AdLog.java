// Stand-in for the MIGU voice-ads SDK (not served by any registry): logs to android.util.Log, sends nothing remote.
package com.zendarel.voiceads.common;

import android.content.Context;
import android.util.Log;

public class AdLog {

	private static boolean debug = false;

	public static void setDebug(boolean isDebug) {
		debug = isDebug;
	}

	public static void verbose(String tag, String msg) {
		if (debug) Log.v(tag, msg);
	}

	public static void debug(String tag, String msg) {
		if (debug) Log.d(tag, msg);
	}

	public static void info(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void notice(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void warn(String tag, String msg) {
		Log.w(tag, msg);
	}

	public static void error(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void remote(Context context, String msg, int level) {
		debug("Ad_Android_SDK", msg);
	}
}
