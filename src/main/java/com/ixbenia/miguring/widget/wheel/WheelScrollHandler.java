/*
 * Drives a WheelView's scroller animation one message at a time: each message applies the distance
 * moved since the last step, so lastScrollY 300 and current 280 scroll by 20. It reposts itself
 * until the scroller finishes, then justifies the wheel for message 0 or finishes scrolling
 * otherwise.
 */
package com.ixbenia.miguring.widget.wheel;

import android.os.Handler;
import android.os.Message;

final class WheelScrollHandler extends Handler {
	private WheelView wheel;
    
    WheelScrollHandler(WheelView wheelview) {
        wheel = wheelview;
    }
    
    @Override
    public final void handleMessage(Message message) {
        wheel.scroller.computeScrollOffset();
        int i = wheel.scroller.getCurrY();
        int j = wheel.lastScrollY - i;
        wheel.lastScrollY = i;
        if (j != 0) {
            wheel.doScroll(j);
        }
        if (Math.abs(i - wheel.scroller.getFinalY()) <= 0) {
            wheel.scroller.getFinalY();
            wheel.scroller.forceFinished(true);
        }
        if (!wheel.scroller.isFinished()) {
            wheel.animationHandler.sendEmptyMessage(message.what);
        } else if (message.what == 0) {
            wheel.justify();
        } else {
            wheel.finishScrolling();
        }
    }
}
