/*
 * Negative-button listener for GroupFriendActivity dialogs; its onClick does nothing, so pressing
 * the button adds no action of its own.
 */
package com.ixbenia.miguring.activity;

import android.content.DialogInterface;

final class GroupFriendCancelListener implements DialogInterface.OnClickListener {

    private GroupFriendActivity activity;

    GroupFriendCancelListener(GroupFriendActivity groupFriendActivity) {
        activity = groupFriendActivity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
