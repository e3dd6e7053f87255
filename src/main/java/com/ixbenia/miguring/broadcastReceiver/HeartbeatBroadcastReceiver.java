/*
 * Turns system and app broadcasts into start requests for HeartbeatService. A stop request is
 * always passed on. Every other action is acted on only while at least one of two stored heartbeat
 * flags is true, and then becomes a service start with or without a matching action. Actions not
 * listed are ignored.
 */
package com.ixbenia.miguring.broadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ixbenia.miguring.db.LMSharedPreferences;
import com.ixbenia.miguring.service.HeartbeatService;
import com.ixbenia.miguring.util.MiguRingUtils;

public class HeartbeatBroadcastReceiver extends BroadcastReceiver {
	/**
	 * Equals the system boot-completed action, so a device boot arrives here under this name and
	 * starts the heartbeat.
	 */
	public static final String HEARTBEAT_ACTION_AUTO_START = "android.intent.action.BOOT_COMPLETED";
	public static final String HEARTBEAT_ACTION_START_HEARTBEAT = "heartbeatActionStartHeartbeat";
	public static final String HEARTBEAT_ACTION_ADD_HEARTBEAT_INFO = "heartbeatActionAddHeartbeatInfo";
	public static final String HEARTBEAT_ACTION_STOP_HEAARTBEAT = "heartbeatActionStopHeartbeat";

	public HeartbeatBroadcastReceiver() {
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent == null || MiguRingUtils.isEmpty(intent.getAction())) {
			return;
		}
		String action = intent.getAction();
		// Stop is checked before the preference flags, so the service can be stopped even when
		// both flags are off.
		if (HEARTBEAT_ACTION_STOP_HEAARTBEAT.equals(action)) {
			Intent startintent = new Intent(context, HeartbeatService.class);
			startintent.setAction(HEARTBEAT_ACTION_STOP_HEAARTBEAT);
			MiguRingUtils.startService(context, startintent);

		} else {
			LMSharedPreferences localPreferences = new LMSharedPreferences(
					context);
			boolean isRun = localPreferences.getBooleanSettings(
					"FRIEND_BELL_HEARTBEAT_IS_RUN", true);
			// This ternary makes isRun the OR of both flags, each defaulting to true when unset:
			// friend false and special false gives false, while friend false and special true
			// gives true.
			isRun = localPreferences.getBooleanSettings(
					"SPECIAL_HEARTBEAT_IS_RUN", true) ? true
					: isRun;
			if (isRun) {
				if (Intent.ACTION_USER_PRESENT.equals(action)) {
					Intent startintent = new Intent(context,
							HeartbeatService.class);
					// Unlocking the device starts the service with no action set.
					MiguRingUtils.startService(context, startintent);
				} else if (ConnectivityManager.CONNECTIVITY_ACTION
						.equals(action)) {
					ConnectivityManager manager = (ConnectivityManager) (context
							.getSystemService(Context.CONNECTIVITY_SERVICE));
					NetworkInfo wifiInfo = manager
							.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
					NetworkInfo gprsInfo = manager
							.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
					// either network type may be absent on the device
					if ((wifiInfo != null && wifiInfo.isConnected())
							|| (gprsInfo != null && gprsInfo.isConnected())) {
						// Only a connected Wi-Fi or mobile network starts the service, so a
						// disconnect broadcast is ignored.
						Intent startintent = new Intent(context,
								HeartbeatService.class);
						MiguRingUtils.startService(context, startintent);
					}
				} else if (HEARTBEAT_ACTION_AUTO_START.equals(action)
						|| HEARTBEAT_ACTION_START_HEARTBEAT.equals(action)) {
					Intent intent2 = new Intent(context, HeartbeatService.class);
					intent2.setAction(HEARTBEAT_ACTION_START_HEARTBEAT);
					MiguRingUtils.startService(context, intent2);
				} else if (HEARTBEAT_ACTION_ADD_HEARTBEAT_INFO.equals(action)) {
					Intent intent2 = new Intent(context, HeartbeatService.class);
					intent2.setAction(HEARTBEAT_ACTION_ADD_HEARTBEAT_INFO);
					MiguRingUtils.startService(context, intent2);
				}
			}
		}
	}
}
