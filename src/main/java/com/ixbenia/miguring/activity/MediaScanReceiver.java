/*
 * Turns any broadcast it receives into message 2222 on MyAlertToneActivity's handler, so the
 * refresh runs on the handler's thread.
 */
package com.ixbenia.miguring.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 媒体库扫描完成或存储卡卸载后,通知界面刷新当前铃声
 */
final class MediaScanReceiver extends BroadcastReceiver {

    private MyAlertToneActivity activity;

    MediaScanReceiver(MyAlertToneActivity act) {
        super();
        activity = act;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // The intent is ignored; which broadcasts arrive depends only on the filter used when
        // registering.
        activity.handler.sendEmptyMessage(2222);
    }
}
