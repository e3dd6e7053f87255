/*
 * Group-click listener for MyRingMainActivity's ring list that swallows every group click.
 */
package com.ixbenia.miguring.activity;

import android.view.View;
import android.widget.ExpandableListView;

final class MyRingGroupClickListener implements ExpandableListView.OnGroupClickListener {

    private MyRingMainActivity activity;

    MyRingGroupClickListener(MyRingMainActivity myRingMainActivity) {
        activity = myRingMainActivity;
    }

    @Override
    public final boolean onGroupClick(ExpandableListView parent, View v, int groupPosition,
            long id) {
        // Returning true marks the click as handled, so the ExpandableListView does not expand or
        // collapse the group.
        return true;
    }
}
