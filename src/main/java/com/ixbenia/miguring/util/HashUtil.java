/*
 * Hashes bytes through Utils.md5 and checks whether a service with a given class name is in
 * ActivityManager's list of running services.
 */
package com.ixbenia.miguring.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public final class HashUtil {

	/**
	 * 数据的MD5十六进制串，用作本地图片文件名
	 */
	public static String hash(byte[] data) {
		return Utils.md5(data);
	}

	/**
	 * 指定类名的服务是否正在运行
	 */
	public static boolean isServiceRunning(Context context, String className) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE asks for every running service the system will report.
		List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
		if (services != null) {
			for (ActivityManager.RunningServiceInfo info : services) {
				// The match is an exact, case-sensitive comparison with the full class name.
				if (info.service != null && className.equals(info.service.getClassName())) {
					return true;
				}
			}
		}
		return false;
	}
}
