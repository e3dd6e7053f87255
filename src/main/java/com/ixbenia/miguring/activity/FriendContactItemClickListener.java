/*
 * Handles rows of the menu shown for a contact. It closes nonContactMenu first. Row 0 then opens
 * screen 4 to set a personal alert tone for the contact at activity.currentPosition, and any other
 * row only closes the menu.
 */
package com.ixbenia.miguring.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.ixbenia.miguring.R;
import com.ixbenia.miguring.model.ContactModel;
import com.ixbenia.miguring.util.ActivityLauncher;

final class FriendContactItemClickListener implements AdapterView.OnItemClickListener {

    private FriendContactMainActivity activity;

    FriendContactItemClickListener(FriendContactMainActivity friendContactMainActivity) {
        activity = friendContactMainActivity;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        activity.nonContactMenu.dismiss();

        // position is the menu row, so the contact comes from the activity's currentPosition
        // instead.
        ContactModel contactModel = activity.adapter.getContact(activity.currentPosition);
        if (position == 0) {
            Bundle extras = new Bundle();
            // The setPersonSpecial flag and the Parcelable contact are the extras for request code
            // 4, which is launched with no activity group.
            extras.putBoolean("setPersonSpecial", true);
            extras.putParcelable("contactModel", contactModel);
            ActivityLauncher.openActivity(activity, 4, extras, 0, null);
            com.baidu.mobstat.f.a(activity,
                    activity.getString(R.string.mobstat_set_friend_alerttone),
                    activity.getString(R.string.tab_name_friend_group));
        }

    }
}
