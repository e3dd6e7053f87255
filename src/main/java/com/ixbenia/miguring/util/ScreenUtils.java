/*
 * Caches the display density from an Activity and uses it to convert dp to rounded pixels.
 */
package com.ixbenia.miguring.util;

import android.app.Activity;
import android.util.DisplayMetrics;

public final class ScreenUtils {

	/**
	 * Stays at 1.0 until initScreen runs, so earlier dp2px calls return dp unchanged.
	 */
	private static float density = 1.0f;

	/**
	 * 记下屏幕密度，供dp2px使用
	 */
	public static void initScreen(Activity activity) {
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		density = dm.density;
	}

	public static int dp2px(int dp) {
		// Adding 0.5 before truncating rounds to the nearest pixel: 3 dp at density 1.5 is 4.5 +
		// 0.5 = 5.
		return (int) (dp * density + 0.5f);
	}
}
