/*
 * Drives a LinearLayout child's bottom margin over 300 ms. The constructor measures the view,
 * applies the start margin at once and makes it visible. Each frame then moves the margin linearly
 * toward the end value and requests a layout.
 */
package com.ixbenia.miguring.animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

/**
 * 展开/收缩动画：通过改变底部外边距，把视图从隐藏（-高度）拉出到0，或从0收回到-高度。
 */
public class ViewExpandAnimation extends Animation {

	private View mView;
	private LinearLayout.LayoutParams mLayoutParams;
	private int mMarginStart, mMarginEnd;
	private boolean mExpand;

	public ViewExpandAnimation(View view, boolean expand) {
		setDuration(300);
		mView = view;
		mExpand = expand;
		mLayoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
		// Unspecified specs give the natural full height even while the view is gone; for example,
		// a height of 120 expands from margin -120 to 0.
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		int height = view.getMeasuredHeight();
		mMarginStart = expand ? -height : 0;
		mMarginEnd = expand ? 0 : -height;
		mLayoutParams.bottomMargin = mMarginStart;
		view.setVisibility(View.VISIBLE);
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		super.applyTransformation(interpolatedTime, t);
		if (interpolatedTime < 1.0f) {
			// For example, collapsing a height of 120 at interpolatedTime 0.5 gives 0 + (int)(-120
			// * 0.5) = -60.
			mLayoutParams.bottomMargin = mMarginStart + (int) ((mMarginEnd - mMarginStart) * interpolatedTime);
		} else {
			mLayoutParams.bottomMargin = mMarginEnd;
			// When collapsing, the view is hidden only on the final frame, so it stays visible
			// while it slides.
			if (!mExpand) {
				mView.setVisibility(View.GONE);
			}
		}
		mView.requestLayout();
	}
}
