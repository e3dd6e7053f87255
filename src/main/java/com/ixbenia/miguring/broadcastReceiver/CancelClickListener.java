/*
 * Cancel button of the exit warning overlay, which removes only that view through the receiver's
 * shared static window manager and leaves the float view in place.
 */
package com.ixbenia.miguring.broadcastReceiver;

import android.view.View;

/**
 * 退出确认浮层的取消按钮：只关闭确认浮层，点赞浮层保留。
 */
final class CancelClickListener implements View.OnClickListener {

    private PhoneStateReceiver receiver;

    CancelClickListener(PhoneStateReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public final void onClick(View v) {
        if (PhoneStateReceiver.windowManager != null && PhoneStateReceiver.exitWarnView != null) {
            PhoneStateReceiver.windowManager.removeView(PhoneStateReceiver.exitWarnView);
            // Nulled so that later clicks and the confirm button skip a view that is already
            // removed.
            PhoneStateReceiver.exitWarnView = null;
        }
        // Reset even when no view was attached.
        receiver.isExitWarnShown = false;
    }
}
