// Stand-in: PullToRefresh 2.1.1's PullToRefreshScrollView (Chris Banes) with refresh and setSwitchView, which the app's copy of the library has.
/*******************************************************************************
 * Copyright 2011, 2012 Chris Banes.
 *
 * Licensed under the Apache License, Version 2.0 (the "License");
 * you may not use this file except in compliance with the License.
 * You may obtain a copy of the License at
 *
 * http://www.apache.org/licenses/LICENSE-2.0
 *
 * Unless required by applicable law or agreed to in writing, software
 * distributed under the License is distributed on an "AS IS" BASIS,
 * WITHOUT WARRANTIES OR CONDITIONS OF ANY KIND, either express or implied.
 * See the License for the specific language governing permissions and
 * limitations under the License.
 *******************************************************************************/
package com.handmark.pulltorefresh.library;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;
import android.util.AttributeSet;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import java.lang.reflect.Field;
import android.widget.ScrollView;

public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

	private View mSwitchView;

	/**
	 * The sliding banner inside the scroll view: a drag that starts on it and goes sideways stays
	 * with the banner.
	 */
	public void setSwitchView(View switchView) {
		mSwitchView = switchView;
	}

	/**
	 * Refreshes as a pull does: shows the refreshing header and calls the refresh listener (2.1.1's
	 * setRefreshing only shows the header).
	 */
	@SuppressWarnings("unchecked")
	public void refresh() {
		setRefreshing();
		try {
			// The library's PullToRefreshScrollView has no refresh method. This one reads
			// PullToRefreshBase's private mOnRefreshListener by reflection after setRefreshing and
			// calls it once, and it throws IllegalStateException if that field cannot be read.
			Field field = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
			field.setAccessible(true);
			OnRefreshListener<ScrollView> listener = (OnRefreshListener<ScrollView>) field.get(this);
			if (listener != null) {
				listener.onRefresh(this);
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	public PullToRefreshScrollView(Context context) {
		super(context);
	}

	public PullToRefreshScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullToRefreshScrollView(Context context, Mode mode) {
		super(context, mode);
	}

	public PullToRefreshScrollView(Context context, Mode mode, AnimationStyle style) {
		super(context, mode, style);
	}

	@Override
	public final Orientation getPullToRefreshScrollDirection() {
		return Orientation.VERTICAL;
	}

	@Override
	protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
		ScrollView scrollView;
		if (VERSION.SDK_INT >= VERSION_CODES.GINGERBREAD) {
			scrollView = new InternalScrollViewSDK9(context, attrs);
		} else {
			scrollView = new ScrollView(context, attrs);
		}

		scrollView.setId(R.id.scrollview);
		return scrollView;
	}

	@Override
	protected boolean isReadyForPullStart() {
		return mRefreshableView.getScrollY() == 0;
	}

	@Override
	protected boolean isReadyForPullEnd() {
		View scrollViewChild = mRefreshableView.getChildAt(0);
		if (null != scrollViewChild) {
			return mRefreshableView.getScrollY() >= (scrollViewChild.getHeight() - getHeight());
		}
		return false;
	}

	@TargetApi(9)
	final class InternalScrollViewSDK9 extends ScrollView {

		private float mDownX, mDownY;
		private boolean mDownOnSwitchView;

		public InternalScrollViewSDK9(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		public boolean onInterceptTouchEvent(MotionEvent ev) {
			// The library's InternalScrollViewSDK9 leaves interception to ScrollView. This one
			// notes on ACTION_DOWN whether the touch, shifted by the scroll position, fell inside
			// the switch view's rect. On a later move that is more sideways than vertical, such as
			// dx 30 and dy 10, it returns false, so the scroll view does not take the drag.
			switch (ev.getAction()) {
				case MotionEvent.ACTION_DOWN:
					mDownX = ev.getX();
					mDownY = ev.getY();
					mDownOnSwitchView = false;
					if (mSwitchView != null && mSwitchView.isShown()) {
						Rect rect = new Rect();
						mSwitchView.getHitRect(rect);
						View parent = (View) mSwitchView.getParent();
						// the banner's rect in the scrolled content's coordinates
						while (parent != null && parent != this) {
							rect.offset(parent.getLeft(), parent.getTop());
							parent = parent.getParent() instanceof View ? (View) parent.getParent() : null;
						}
						mDownOnSwitchView = rect.contains((int) ev.getX() + getScrollX(), (int) ev.getY() + getScrollY());
					}
					break;
				case MotionEvent.ACTION_MOVE:
					if (mDownOnSwitchView && Math.abs(ev.getX() - mDownX) > Math.abs(ev.getY() - mDownY)) {
						return false;
					}
					break;
			}
			return super.onInterceptTouchEvent(ev);
		}

		@Override
		protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
				int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {

			final boolean returnValue = super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX,
					scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);

			// Does all of the hard work...
			OverscrollHelper.overScrollBy(PullToRefreshScrollView.this, deltaX, scrollX, deltaY, scrollY,
					getScrollRange(), isTouchEvent);

			return returnValue;
		}

		/**
		 * Taken from the AOSP ScrollView source
		 */
		private int getScrollRange() {
			int scrollRange = 0;
			if (getChildCount() > 0) {
				View child = getChildAt(0);
				scrollRange = Math.max(0, child.getHeight() - (getHeight() - getPaddingBottom() - getPaddingTop()));
			}
			return scrollRange;
		}
	}
}
