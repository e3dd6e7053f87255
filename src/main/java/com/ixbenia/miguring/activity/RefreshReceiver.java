/*
 * Broadcast receiver that, whenever it fires, posts empty message 1111 to the owning alert-tone
 * screen's handler, so the refresh itself runs on that screen's handler thread rather than here.
 */
package com.ixbenia.miguring.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 提醒铃声被更改("broadcast_refresh_my_alert_tone")后,通知界面刷新当前铃声
 */
final class RefreshReceiver extends BroadcastReceiver {

    private MyAlertToneActivity activity;

    RefreshReceiver(MyAlertToneActivity act) {
        super();
        activity = act;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        activity.handler.sendEmptyMessage(1111);
    }
}
