package com.ixbenia.miguring.activity;

import android.view.View;
import android.widget.AdapterView;

final class GroupFriendItemClickListener implements AdapterView.OnItemClickListener {

    private GroupFriendActivity activity;

    GroupFriendItemClickListener(GroupFriendActivity groupFriendActivity) {
        activity = groupFriendActivity;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The member menu closes first. Row 0 sets edit mode 3 and opens the input; row 1 clears
        // isGroupOperation before asking for confirmation. Other rows do nothing.
        activity.memberOptionMenu.dismiss();
        switch (position) {
            case 0:
                activity.editMode = 3;
                activity.showInputDialog();
                break;
            case 1:
                activity.isGroupOperation = false;
                activity.showDeleteDialog();
                break;
        }

    }
}
