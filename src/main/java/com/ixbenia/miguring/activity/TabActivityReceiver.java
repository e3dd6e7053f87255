/*
 * Receiver that forwards a tab-switch broadcast to the main tab screen, passing the int extra
 * gotoActivity to selectTab on the activity given at construction.
 */
package com.ixbenia.miguring.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 切换Tab的广播接收者，收到android.intent.action.MAIN_TAB后选中"gotoActivity"指定的Tab
 */
final class TabActivityReceiver extends BroadcastReceiver {

    private MainTabActivity activity;

    TabActivityReceiver(MainTabActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Like onActivityResult, a missing extra selects tab 1.
        activity.selectTab(intent.getIntExtra("gotoActivity", 1));
    }
}
