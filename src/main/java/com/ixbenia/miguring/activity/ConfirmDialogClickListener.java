/*
 * Click listener for the exit confirmation dialog: any button first dismisses the helper's dialog,
 * and only the positive button then calls exitApp on the helper.
 */
package com.ixbenia.miguring.activity;

import android.content.DialogInterface;

/**
 * 确认退出DialogClickListener
 */
final class ConfirmDialogClickListener implements DialogInterface.OnClickListener {

    /** 退出Dialog Holder */
    private ExitDialogHelper dialogHolder;

    /**
     * 构造函数
     * 
     * @param dialogHolder
     *            ExitDialogHelper
     */
    ConfirmDialogClickListener(ExitDialogHelper dialogHolder) {
        this.dialogHolder = dialogHolder;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {

        dialogHolder.dialog.dismiss();
        // Negative and neutral buttons get nothing beyond the dismissal above.
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                dialogHolder.exitApp();
                break;
        }
    }
}
