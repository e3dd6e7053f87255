/*
 * Lets the user drag the float view vertically: each move rewrites y in the shared layout params
 * and pushes them to the window manager.
 */
package com.ixbenia.miguring.broadcastReceiver;

import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

/**
 * 点赞浮层的拖动：按住上下移动时，浮层跟着手指改变纵向位置。
 */
final class FloatViewTouchListener implements View.OnTouchListener {

    private PhoneStateReceiver receiver;
    private float downRawY;
    private int downY;

    FloatViewTouchListener(PhoneStateReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        WindowManager.LayoutParams params = PhoneStateReceiver.getLayoutParams();
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            downRawY = event.getRawY();
            // The start point is saved on down, so each move is measured from it rather than added
            // to the last one.
            downY = params.y;
            break;
        case MotionEvent.ACTION_MOVE:
            // For example, a down at raw y 800 with params.y at 100, followed by a move to 850,
            // gives y 150.
            params.y = downY + (int) (event.getRawY() - downRawY);
            if (PhoneStateReceiver.windowManager != null && PhoneStateReceiver.floatView != null) {
                PhoneStateReceiver.windowManager.updateViewLayout(PhoneStateReceiver.floatView, params);
            }
            break;
        }
        // Returning true for every event keeps the move events coming to this listener.
        return true;
    }
}
