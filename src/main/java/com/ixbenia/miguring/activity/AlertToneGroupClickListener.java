/*
 * Group-click listener for the alert tone list: onGroupClick returns true for every group, so the
 * ExpandableListView treats each click as handled and never toggles a group.
 */
package com.ixbenia.miguring.activity;

import android.view.View;
import android.widget.ExpandableListView;

final class AlertToneGroupClickListener implements ExpandableListView.OnGroupClickListener {

    private AlertToneListActivity activity;

    AlertToneGroupClickListener(AlertToneListActivity toneMainActivity) {
        activity = toneMainActivity;
    }

    // Consumes group clicks so groups cannot be collapsed.
    @Override
    public final boolean onGroupClick(ExpandableListView parent, View v, int groupPosition,
            long id) {
        return true;
    }
}
