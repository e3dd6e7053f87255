/*
 * Handles the two-row menu for a friend-list contact. Row 0 opens screen 2 with the friend CRBT
 * title and the contact's phone number. Row 1 opens screen 4 to set a personal alert tone. The
 * menu is closed and the contact is looked up for every row, including rows that do nothing.
 */
package com.ixbenia.miguring.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.ixbenia.miguring.R;
import com.ixbenia.miguring.model.ContactModel;
import com.ixbenia.miguring.util.ActivityLauncher;

final class FriendContactMenuClickListener implements AdapterView.OnItemClickListener {

    private FriendContactMainActivity activity;

    FriendContactMenuClickListener(FriendContactMainActivity friendContactMainActivity) {
        activity = friendContactMainActivity;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        activity.contactMenu.dismiss();

        // The contact is taken from currentPosition, not from position, which is the menu row. Row
        // 0 calls getPhoneNumber on it, so it must be non-null there.
        ContactModel contactModel = activity.adapter.getContact(activity.currentPosition);
        if (position == 0) {
            Bundle extras = new Bundle();
            extras.putString("chartName",
                    activity.getResources().getString(R.string.friend_crtb_title));
            extras.putString("phoneNumber", contactModel.getPhoneNumber());
            // Unlike row 1, this launch passes FriendActivityGroup.currentGroup as its last
            // argument instead of null.
            ActivityLauncher.openActivity(activity, 2, extras,
                    0, FriendActivityGroup.currentGroup);
            com.baidu.mobstat.f.a(activity,
                    activity.getString(R.string.mobstat_view_friend_crbt),
                    activity.getString(R.string.tab_name_friend_group));
        } else if (position == 1) {
            Bundle extras = new Bundle();
            extras.putBoolean("setPersonSpecial", true);
            extras.putParcelable("contactModel", contactModel);
            ActivityLauncher.openActivity(activity, 4, extras, 0, null);
            com.baidu.mobstat.f.a(activity,
                    activity.getString(R.string.mobstat_set_friend_alerttone),
                    activity.getString(R.string.tab_name_friend_group));
        }
    }

}
