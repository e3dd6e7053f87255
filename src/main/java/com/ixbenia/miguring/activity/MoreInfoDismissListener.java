/*
 * Exits the app whenever the dialog it is set on is dismissed, by calling exitApp on a new
 * ExitDialogHelper for MoreInfoMainActivity.
 */
package com.ixbenia.miguring.activity;

import android.content.DialogInterface;

final class MoreInfoDismissListener implements DialogInterface.OnDismissListener {

    private MoreInfoMainActivity activity;

    MoreInfoDismissListener(MoreInfoMainActivity moreInfoMainActivity) {
        activity = moreInfoMainActivity;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        new ExitDialogHelper(activity).exitApp();
    }

}
