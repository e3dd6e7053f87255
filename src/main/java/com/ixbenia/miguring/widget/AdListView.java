/*
 * ListView whose intercept decision also asks a GestureDetector built with AdListGestureListener.
 */
package com.ixbenia.miguring.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * 头部带横向滑动广告的列表：只拦截以竖向为主的滑动，横向滑动留给广告条。
 */
public class AdListView extends ListView {

    private GestureDetector gestureDetector;

    public AdListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new AdListGestureListener(this));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Intercepts only when ListView would and the detector agrees. Because && short-circuits,
        // the detector only sees events that ListView would intercept.
        return super.onInterceptTouchEvent(ev) && gestureDetector.onTouchEvent(ev);
    }
}
