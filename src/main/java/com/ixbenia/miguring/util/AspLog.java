/*
 * Thin wrapper over android.util.Log whose v, d and i calls write only while AppConfig.debugMode
 * is true.
 */
package com.ixbenia.miguring.util;

import android.util.Log;

/**
 * 日志输出，只在调试模式下写日志
 */
public final class AspLog {

	public static void v(String tag, String msg) {
		if (com.ixbenia.miguring.AppConfig.debugMode) {
			Log.v(tag, msg);
		}
	}

	public static void d(String tag, String msg) {
		if (com.ixbenia.miguring.AppConfig.debugMode) {
			Log.d(tag, msg);
		}
	}

	public static void i(String tag, String msg) {
		if (com.ixbenia.miguring.AppConfig.debugMode) {
			Log.i(tag, msg);
		}
	}

	/**
	 * Errors are written even when debug mode is off.
	 */
	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}
}
