/*
 * Asks for exit confirmation and carries out the exit for a given activity. show builds an
 * AlertDialog whose two buttons share one ConfirmDialogClickListener made with this helper.
 * exitApp, which the dismiss listeners also call directly, launches ExitActivity and then finishes
 * the caller.
 */
package com.ixbenia.miguring.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;

public final class ExitDialogHelper {

    Dialog dialog;

    private Activity activity;

    private DialogInterface.OnClickListener clickListener = new ConfirmDialogClickListener(this);

    public ExitDialogHelper(Activity activity) {
        this.activity = activity;
    }

    public final void show() {
        dialog = new AlertDialog.Builder(activity).setTitle("提示").setMessage("确定退出吗？").setPositiveButton(
                "退出", clickListener).setNegativeButton("取消", clickListener).create();
        dialog.show();
    }

    public final void exitApp() {
        Intent intent = new Intent();
        intent.setClass(activity, ExitActivity.class);
        // CLEAR_TOP removes any activities above an existing ExitActivity in the task before it
        // receives the intent.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.finish();
    }

}
