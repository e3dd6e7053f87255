/*
 * Adjusts a ViewPager's drag handling. AutoSwitchView children are always reported as scrollable,
 * so their own swipes are left to them. On the page registered with setView, a horizontal drag of
 * more than 30 pixels is intercepted by the pager.
 */
package com.ixbenia.miguring.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ixbenia.miguring.widget.loopview.AutoSwitchView;

public class SwitchViewPager extends ViewPager {
	public static String ACTIVITY_TAG = "SwitchViewPager";
	private float preX;
	private View mClassview;
	public SwitchViewPager(Context context) {
    super(context);
  }
  
  public SwitchViewPager(Context context, AttributeSet atts) {
    super(context, atts);
  }
  
  @Override
  protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
	if (v instanceof AutoSwitchView) {
		return true;
	}
    return super.canScroll(v, checkV, dx, x, y);
  }
  
  
  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
	boolean ret = super.onInterceptTouchEvent(ev);
	  switch (ev.getAction()) {
	// preX comes from the last ACTION_DOWN, so the 30 pixel distance is measured from where the
	// gesture started.
	case MotionEvent.ACTION_MOVE:
		if (isCurrentPage(mClassview)) {
			if ( Math.abs(ev.getX() - preX) > 30.0F) {
				ret = true;
		    }
		}
		break;
	case MotionEvent.ACTION_DOWN:
		 preX = ev.getX();
		break;

	default:
		break;
	}
    return ret;
  }
  
  public void setView(View view) {
	  mClassview = view;
  }

  /**
   * A child counts as current when the scroll offset lies within its span; with no padding, a page
   * at left 1080 and width 1080 is current for scrollX 1080 to 2159.
   */
  private boolean isCurrentPage(View view) {
	  if (view == null || view.getParent() != this) {
		  return false;
	  }
	  int left = view.getLeft() - getPaddingLeft();
	  return getScrollX() >= left && getScrollX() < left + view.getWidth();
  }
}
