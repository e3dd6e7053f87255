/*
 * Copies the checkbox state into the receiver's isDialogConfirmed field, which the confirm button
 * reads later.
 */
package com.ixbenia.miguring.broadcastReceiver;

import android.widget.CompoundButton;

/**
 * 退出确认浮层上"不再显示"勾选框：记下勾选状态，确认按钮据此关闭浮动信息设置。
 */
final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

    private PhoneStateReceiver receiver;

    CheckedChangeListener(PhoneStateReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Unchecking sets it back to false, so only the state at the moment of confirming counts.
        receiver.isDialogConfirmed = isChecked;
    }
}
