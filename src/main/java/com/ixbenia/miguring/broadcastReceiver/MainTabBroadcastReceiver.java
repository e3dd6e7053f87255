/*
 * Keeps the context given at construction, but onReceive has an empty body, so any broadcast it
 * receives has no effect.
 */
package com.ixbenia.miguring.broadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MainTabBroadcastReceiver extends BroadcastReceiver {
	private Context mContext;

	public MainTabBroadcastReceiver(Context mContext) {
		this.mContext = mContext;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
	}

}
