/*
 * Handles taps in a group's option menu. It first closes the menu, then, by row position, either
 * opens a screen through ActivityLauncher from the hosting parent activity, or sets a field on
 * GroupFriendActivity and opens that activity's input or delete dialog.
 */
package com.ixbenia.miguring.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.ixbenia.miguring.model.GroupModel;
import com.ixbenia.miguring.util.ActivityLauncher;

/**
 * 分组相关操作选择菜单的列表项点击监听器
 */
final class GroupOptionItemClickListener implements AdapterView.OnItemClickListener {
    /** 所属Activity */
    private GroupFriendActivity activity;

    GroupOptionItemClickListener(GroupFriendActivity activity) {
        this.activity = activity;
    }

    /**
     * Row order must match the menu's entries: 0 and 1 open screens, 2 switches to edit mode 2, 3
     * asks to delete the group. Other positions do nothing.
     */
    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        // Dismissing comes first, so the menu closes even for a position that falls through the
        // switch.
        activity.groupOptionMenu.dismiss();
        // The group is the one stored in activity.groupPosition, and only row 1 uses it.
        GroupModel groupModel = activity.adapter.getGroupModel(activity.groupPosition);
        switch (position) {
            case 0:
                Bundle bundle1 = new Bundle();
                bundle1.putBoolean("needCheckBox", true);
                // The screen is opened from getParent(), the activity hosting GroupFriendActivity,
                // not from GroupFriendActivity itself. The numeric arguments are passed through to
                // ActivityLauncher as they are.
                ActivityLauncher.openActivity(activity.getParent(), 30, bundle1, 3, null);
                break;
            case 1:
                Bundle bundle = new Bundle();
                bundle.putParcelable("groupModel", groupModel);
                ActivityLauncher.openActivity(activity.getParent(), 32, bundle, 0, null);
                break;
            case 2:
                activity.editMode = 2;
                activity.showInputDialog();
                break;
            case 3:
                // The flag is set before the dialog appears, so whatever handles the dialog's
                // result reads it as true.
                activity.isGroupOperation = true;
                activity.showDeleteDialog();
                break;
        }

    }
}
