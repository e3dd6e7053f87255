/*
 * Confirm listener for GroupFriendActivity dialogs: any button it is attached to runs the
 * activity's performConfirmedOperation, whatever the which value.
 */
package com.ixbenia.miguring.activity;

import android.content.DialogInterface;

final class GroupFriendConfirmListener implements DialogInterface.OnClickListener {

    private GroupFriendActivity activity;

    GroupFriendConfirmListener(GroupFriendActivity groupFriendActivity) {
        activity = groupFriendActivity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.performConfirmedOperation();
    }

}
