/*
 * Turns touch gestures on a WheelView into scrolling by writing directly to the wheel's
 * package-visible fields. A drag moves the wheel by the finger's distance, a fling starts the
 * wheel's scroller and its message loop, and a touch down while scrolling stops the scroller and
 * drops pending messages.
 */
package com.ixbenia.miguring.widget.wheel;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class WheelGestureListener extends GestureDetector.SimpleOnGestureListener {
	private WheelView wheel;
    
    WheelGestureListener(WheelView wheelview) {
        wheel = wheelview;
    }
    
    @Override
    public final boolean onDown(MotionEvent motionevent) {
        boolean flag;
        if (wheel.isScrollingPerformed) {
            wheel.scroller.forceFinished(true);
            wheel.clearMessages();
            flag = true;
        } else {
            flag = false;
        }
        return flag;
    }
    
    @Override
    public final boolean onFling(MotionEvent motionevent, MotionEvent motionevent1, float f, float f1) {
        // The fling starts from the wheel's current position in pixels. A non-cyclic wheel is
        // bounded by 0 and the full content height, so 20 items of 50 pixels allow 0 to 1000.
        wheel.lastScrollY = wheel.currentItem * wheel.getItemHeight() + wheel.scrollingOffset;
        int i;
        int j;
        if (wheel.isCyclic) {
            i = java.lang.Integer.MAX_VALUE;
        } else {
            i = wheel.adapter.getItemsCount() * wheel.getItemHeight();
        }
        if (wheel.isCyclic) {
            j = -i;
        } else {
            j = 0;
        }
        wheel.scroller.fling(0, wheel.lastScrollY, 0, (int)(-f1) / 2, 0, 0, j, i);
        wheel.setNextMessage(0);
        return true;
    }
    
    @Override
    public final boolean onScroll(MotionEvent motionevent, MotionEvent motionevent1, float f, float f1) {
        wheel.startScrolling();
        wheel.doScroll((int)(-f1));
        return true;
    }
}
