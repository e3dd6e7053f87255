/*
 * Exits the app whenever the dialog it is set on is dismissed, by calling exitApp on a new
 * ExitDialogHelper built for the owner's activity.
 */
package com.ixbenia.miguring.activity;

import android.content.DialogInterface;

final class ExitDismissListener implements DialogInterface.OnDismissListener {

    private MainTabHandler owner;

    ExitDismissListener(MainTabHandler x) {
        owner = x;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        new ExitDialogHelper(owner.activity).exitApp();
    }

}
