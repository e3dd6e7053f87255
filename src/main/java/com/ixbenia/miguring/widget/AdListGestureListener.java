/*
 * Gesture listener for an AdListView that reports whether a scroll is mostly vertical.
 */
package com.ixbenia.miguring.widget;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * 自定义手势监听器
 */
final class AdListGestureListener extends GestureDetector.SimpleOnGestureListener {
    private AdListView listView;

    AdListGestureListener(AdListView listView) {
        this.listView = listView;
    }

    @Override
    public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // True when vertical movement is at least as large as horizontal; e.g. dx 10 and dy 4 give
        // false.
        return Math.abs(distanceY) >= Math.abs(distanceX);
    }
}
