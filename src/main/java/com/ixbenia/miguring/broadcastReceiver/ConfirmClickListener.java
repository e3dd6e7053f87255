/*
 * Confirm button of the exit warning: it may first turn off the showFloatView setting, then
 * removes the warning and float views from the shared window manager and clears the receiver's
 * warning flag.
 */
package com.ixbenia.miguring.broadcastReceiver;

import android.content.Context;
import android.view.View;

import com.ixbenia.miguring.storage.SettingsStore;

/**
 * 退出确认浮层的确认按钮：关闭确认浮层和点赞浮层；勾选了"不再显示"时关闭设置项里的浮动信息显示。
 */
final class ConfirmClickListener implements View.OnClickListener {

    private PhoneStateReceiver receiver;
    private Context context;

    ConfirmClickListener(PhoneStateReceiver receiver, Context context) {
        this.receiver = receiver;
        this.context = context;
    }

    @Override
    public final void onClick(View v) {
        // Reads the flag kept by CheckedChangeListener; when it is false, the setting is left as
        // it was.
        if (receiver.isDialogConfirmed) {
            new SettingsStore(context).putBoolean("showFloatView", false);
        }
        // Without a window manager, neither view is removed, but the flag at the end is still
        // reset.
        if (PhoneStateReceiver.windowManager != null) {
            if (PhoneStateReceiver.exitWarnView != null) {
                PhoneStateReceiver.windowManager.removeView(PhoneStateReceiver.exitWarnView);
                // Each static reference is nulled after removal, so no listener removes the same
                // view twice.
                PhoneStateReceiver.exitWarnView = null;
            }
            if (PhoneStateReceiver.floatView != null) {
                PhoneStateReceiver.windowManager.removeView(PhoneStateReceiver.floatView);
                PhoneStateReceiver.floatView = null;
            }
        }
        receiver.isExitWarnShown = false;
    }
}
