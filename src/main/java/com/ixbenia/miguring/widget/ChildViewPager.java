/*
 * A ViewPager that takes every touch for itself and tells a registered listener when a touch
 * counts as a tap. onTouchEvent records where the finger went down, tracks the widest drift during
 * moves and asks the parent not to intercept. On release, a short, still touch fires onSingleTouch
 * and is consumed; anything else goes on to normal paging.
 */
package com.ixbenia.miguring.widget;

import android.content.Context;
import android.graphics.PointF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ChildViewPager extends ViewPager {
	PointF downP = new PointF();
	PointF curP = new PointF();

	private boolean isDown = false;
	long downTime;
	OnSingleTouchListener onSingleTouchListener;
	float fastx;
	float fasty;

	public ChildViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ChildViewPager(Context context) {
		super(context);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning true sends every event to onTouchEvent, so child views inside the pages never
		// receive touches.
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent evt) {

		curP.x = evt.getX();
		curP.y = evt.getY();

		if (evt.getAction() == MotionEvent.ACTION_DOWN) {
			// 记录按下时的坐标

			downP.x = evt.getX();
			downP.y = evt.getY();
			isDown = true;
			this.downTime = evt.getDownTime();
			// 每次按下时重置本次手势的最大偏移
			this.fastx = 0;
			this.fasty = 0;

			// Stops an enclosing scrolling parent from taking over the gesture, so the swipe stays
			// with this pager.
			getParent().requestDisallowInterceptTouchEvent(true);

		}

		if (evt.getAction() == MotionEvent.ACTION_MOVE) {
			float cux = Math.abs(curP.x - downP.x);
			float cuy = Math.abs(curP.y - downP.y);
			this.fastx = cux > fastx ? cux : fastx;
			this.fasty = cuy > fasty ? cuy : fasty;

			getParent().requestDisallowInterceptTouchEvent(true);

		}

		if (evt.getAction() == MotionEvent.ACTION_UP) {

			if (isDown) {
				// A tap needs a widest drift under 150 px on each axis, a lift point within 5 px
				// of the down point, and under 200 ms. For example, a touch down at (100,100) and
				// lifted at (103,102) after 120 ms is a tap. Drift is measured only on
				// ACTION_MOVE.
				if (fastx < 150 && fasty < 150
						&& Math.abs(curP.x - downP.x) < 5
						&& Math.abs(curP.y - downP.y) < 5
						&& evt.getEventTime() - downTime < 200) {
					// The UP event is consumed here and is not passed on to the pager's own
					// handling.
					this.onSingleTouch();
					return true;

				} else {
					this.isDown = false;
				}
			}
		}

		return super.onTouchEvent(evt);
	}

	public void onSingleTouch() {
		if (this.onSingleTouchListener != null) {
			this.onSingleTouchListener.onSingleTouch();
		}
	}

	public void setOnSingleTouchListener(
			OnSingleTouchListener onSingleTouchListener) {
		this.onSingleTouchListener = onSingleTouchListener;
	}

	public static interface OnSingleTouchListener {
		public void onSingleTouch();
	}
}
