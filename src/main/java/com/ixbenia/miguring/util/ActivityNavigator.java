/*
 * Both methods pass every argument unchanged to ActivityLauncher.launch and add nothing of their
 * own.
 */
package com.ixbenia.miguring.util;

import android.content.Context;
import android.os.Bundle;

import com.ixbenia.miguring.activity.BasicActivityGroup;

/**
 * 按页面编号打开页面，编号同ActivityLauncher.launch
 */
public final class ActivityNavigator {

	public static void navigate(Context context, int activityId, Bundle bundle, int requestCode,
			BasicActivityGroup group) {
		ActivityLauncher.launch(context, activityId, bundle, requestCode, group);
	}

	/**
	 * Identical to navigate; either name gives the same launch.
	 */
	public static void openActivity(Context context, int activityId, Bundle bundle, int requestCode,
			BasicActivityGroup group) {
		ActivityLauncher.launch(context, activityId, bundle, requestCode, group);
	}
}
