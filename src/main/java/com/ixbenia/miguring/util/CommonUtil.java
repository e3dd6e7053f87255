/*
 * Static shortcuts that each forward to a single MiguRingUtils, ActivityLauncher or
 * LMSharedPreferences call with no logic of their own. Behavior on null or bad input is therefore
 * whatever the target method does. log and refresh have empty bodies.
 */
package com.ixbenia.miguring.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.ixbenia.miguring.db.LMSharedPreferences;
import com.ixbenia.miguring.model.AlertToneModel;
import com.ixbenia.miguring.model.ContactModel;
import com.ixbenia.miguring.model.RingInterface;

/**
 * 常用方法，多数交给MiguRingUtils
 */
public final class CommonUtil {

	public static boolean isEmpty(String s) {
		return MiguRingUtils.isEmpty(s);
	}

	/**
	 * 调用处的日志内容已去掉，这里不再输出
	 */
	public static void log() {
	}

	/**
	 * 调用处没有需要刷新的内容，页面随后自行onResume
	 */
	public static void refresh() {
	}

	/**
	 * 当前系统铃声：1来电、2短信通知、4闹钟（RingtoneManager的类型）
	 */
	public static AlertToneModel getCurrentTone(Context context, int type) {
		return MiguRingUtils.getDefaultRingTone(context, type);
	}

	public static String formatDuration(int duration) {
		return MiguRingUtils.getDurationString(duration);
	}

	/**
	 * 记下正在播放的铃声
	 */
	public static void setPlayingTone(RingInterface tone) {
		MiguRingUtils.setNavPlayData(tone);
	}

	/**
	 * 打开登录页（27），登录结果经onActivityResult按requestCode返回
	 */
	public static void startLogin(Handler handler, Activity activity, int requestCode) {
		// handler is ignored; the launch gets no bundle and no group, only activity and
		// requestCode.
		ActivityLauncher.launch(activity, 27, null, requestCode, null);
	}

	public static boolean isInContacts(Context context, String number) {
		return MiguRingUtils.isInAddressBookPhoneNumber(context, number);
	}

	/**
	 * 只有移动号码才显示通话助手
	 */
	public static boolean isNumberValid(Context context, String number) {
		return MiguRingUtils.isCMCCPhoneNumber(context, number);
	}

	public static boolean isNetworkAvailable(Context context) {
		return MiguRingUtils.isNetworkAvailable(context);
	}

	public static ContactModel getContact(Context context, String number) {
		return MiguRingUtils.getContactModelByPhoneNumber(context, number);
	}

	/**
	 * 通话中点赞的同步随通话助手设置开关
	 */
	public static boolean isLikeSyncEnabled(Context context) {
		// Returns true when the setting has never been stored.
		return new LMSharedPreferences(context).getBooleanSettings(LMSharedPreferences.SETTING_OPEN_CALL_HELPER, true);
	}
}
