/*
 * Static shortcuts that forward event logging, network checks and saving or restoring the user to
 * MiguRingUtils, with no extra logic. Login is forwarded to ActivityLauncher instead, and
 * getSceneBackgroundRes does its own lookup in MiguRingUtils' bubble map.
 */
package com.ixbenia.miguring.util;

import android.app.Activity;
import android.content.Context;

import com.ixbenia.miguring.R;

/**
 * 统计、登录状态和网络等常用方法，多数交给MiguRingUtils
 */
public final class AppUtil {

	/**
	 * @param action R.string的int值或String类型
	 * @param parent R.string的int值或String类型
	 */
	public static void logEvent(Context context, Object action, Object parent) {
		MiguRingUtils.writeActionLog(context, action, parent);
	}

	public static void trackEvent(Context context, Object action, Object parent) {
		MiguRingUtils.writeActionLog(context, action, parent);
	}

	public static boolean isNetworkAvailable(Context context) {
		return MiguRingUtils.isNetworkAvailable(context);
	}

	/**
	 * 从本地恢复保存的登录用户
	 */
	public static void initLoginSession(Context context) {
		MiguRingUtils.readUserModel(context);
	}

	/**
	 * 保存当前登录用户到本地
	 */
	public static void saveUserInfo(Context context, String content) {
		MiguRingUtils.saveUserModel(context, content);
	}

	/**
	 * 打开登录页（27），结果经onActivityResult按requestCode交回页面
	 */
	public static void login(Object callback, Activity activity, int requestCode) {
		// callback is ignored; only activity and requestCode reach the launcher, with no bundle
		// and no group.
		ActivityLauncher.launch(activity, 27, null, requestCode, null);
	}

	/**
	 * 情景彩铃的小部件背景，按情景铃声ID取；其它用当前彩铃的背景色
	 */
	public static int getSceneBackgroundRes(String sceneToneId) {
		// Called before every lookup so the map is ready even on the first call.
		MiguRingUtils.initBubblePackageMap();
		int[] ids = MiguRingUtils.bubblePackageMap.get(sceneToneId);
		// Index 1 of the map's int array is the background resource. An id missing from the map
		// falls back to the current-tone color.
		return ids != null ? ids[1] : R.color.appwidget_current_cl_color;
	}
}
