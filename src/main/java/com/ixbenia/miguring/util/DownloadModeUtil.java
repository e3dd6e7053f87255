/*
 * getMode and modeOf are identical. Each passes the three flags to
 * ToneSettingTools.traSetTypesToString and returns its string unchanged.
 */
package com.ixbenia.miguring.util;

/**
 * 下载后要设置的铃声类型，写成ToneSettingTools的"1|0|1"形式
 */
public final class DownloadModeUtil {

	public static String getMode(boolean setPhone, boolean setSms, boolean setAlarm) {
		return ToneSettingTools.traSetTypesToString(setPhone, setSms, setAlarm);
	}

	public static String modeOf(boolean setPhone, boolean setSms, boolean setAlarm) {
		return ToneSettingTools.traSetTypesToString(setPhone, setSms, setAlarm);
	}
}
