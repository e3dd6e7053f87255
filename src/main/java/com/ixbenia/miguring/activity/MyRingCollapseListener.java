/*
 * Collapse listener for MyRingMainActivity's ring list: as soon as a group collapses,
 * onGroupCollapse expands the same group again through ringListView, so a collapse never lasts.
 */
package com.ixbenia.miguring.activity;

import android.widget.ExpandableListView;

final class MyRingCollapseListener implements ExpandableListView.OnGroupCollapseListener {

    private MyRingMainActivity activity;

    MyRingCollapseListener(MyRingMainActivity myRingMainActivity) {
        activity = myRingMainActivity;
    }

    // Keeps every group expanded.
    @Override
    public final void onGroupCollapse(int groupPosition) {
        activity.ringListView.expandGroup(groupPosition);
    }

}
