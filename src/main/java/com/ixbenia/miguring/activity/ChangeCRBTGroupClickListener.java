/*
 * Group-click listener for the change-CRBT expandable list that consumes every group tap, so a
 * click never toggles a group's expanded state.
 */
package com.ixbenia.miguring.activity;

import android.view.View;
import android.widget.ExpandableListView;

/**
 * 彩铃变更分组点击时监听器
 */
final class ChangeCRBTGroupClickListener implements ExpandableListView.OnGroupClickListener {

    /** 彩铃变更Activity */
    private ChangeCRBTActivity activity;

    /**
     * 构造函数
     * 
     * @param activity
     *            彩铃Activity
     */
    ChangeCRBTGroupClickListener(ChangeCRBTActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        // 消费分组点击，分组不随点击折叠
        return true;
    }

}
