/*
 * Collapse listener that expands a group again as soon as it collapses, reaching the list through
 * the activity's expandList field, so groups stay open.
 */
package com.ixbenia.miguring.activity;

import android.widget.ExpandableListView;

/**
 * 彩铃变更分组折叠时监听器
 */
final class ChangeCRBTGroupCollapseListener implements ExpandableListView.OnGroupCollapseListener {

    /** 彩铃变更Activity */
    private ChangeCRBTActivity activity;

    /**
     * 构造函数
     * 
     * @param activity
     *            彩铃Activity
     */
    ChangeCRBTGroupCollapseListener(ChangeCRBTActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onGroupCollapse(int groupPosition) {

        activity.expandList.expandGroup(groupPosition);
    }

}
