/*
 * Horizontal pager that loops by rotating its children instead of wrapping the scroll offset.
 * Children are laid side by side, one width apart. After every measure, the view rests on page
 * mDefaultPosition (1) whenever it has more than one child. A swipe, a fling, showNextView or
 * showPreView ends in scrollView, which moves the first child to the end or the last child to the
 * front. It shifts the scroll start by one width so the picture does not jump, and settles back on
 * page 1 through mScroller and computeScroll. Each rotation changes mPositionCount and calls
 * computeViewPosition, which subclasses override to report the item shown.
 */
package com.ixbenia.miguring.widget.loopview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import com.ixbenia.miguring.activity.cover.CoverTools;
import com.ixbenia.miguring.util.AspLog;

public class LoopSwitchView extends ViewGroup {

    private Scroller mScroller;
    private VelocityTracker mVelocityTracker;
    private int mWidth;
    /**
     * Last point used for drag deltas; it is updated only when a move is applied, so
     * vertical-leaning moves accumulate until the horizontal change wins.
     */
    private float mLastEventX;
    private float mLastEventY;
    /**
     * Touch-down point, kept until the end of the gesture for the tap test.
     */
    private float mDownX;
    private float mDownY;
    /**
     * System touch slop in pixels; a move must exceed it horizontally before onInterceptTouchEvent
     * records a new last point.
     */
    private int mMinScaleDistance;
    /**
     * 轮播图默认定位页
     */
    protected int mDefaultPosition = 1;
    /**
     * 图片已滚动的总页数
     */
    protected int mPositionCount = mDefaultPosition;
    /**
     * 图片轮播位置回调监听
     */
    protected SwitchViewPositionListener mPositionListener = null;
    /**
     * 图片显示位置
     */
    private int mCurrentPosition = 0;
    /**
     * 图片点击事件
     */
    private LoopViewItemClickListener mClickListener;

    /**
     * mScroller and the touch slop are created by the three-argument constructor.
     */
    public LoopSwitchView(Context context) {
        this(context, null);
    }

    public LoopSwitchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The decelerating interpolator makes each settle slow down as it reaches page 1.
        mScroller = new Scroller(context, new DecelerateInterpolator());
        mMinScaleDistance = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    public LoopSwitchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initViewWidth() {
        // Cached from getWidth before each scroll calculation, because the width is 0 until layout
        // and can change later.
        if (mWidth != getWidth()) {
            mWidth = getWidth();
        }
    }

    /**
     * 控制轮播图切换动画实现
     *
     * @param positionCount 目标位置
     * @param isAnimation   滚动动画是否启用
     */
    private void scrollView(int positionCount, boolean isAnimation) {

        // Targets are clamped to existing pages; with one child, any target becomes 0.
        positionCount = Math.max(0, Math.min(positionCount, getChildCount() - 1));
        initViewWidth();

        int startLeft = getScrollX();
        int finalLeft = positionCount * mWidth;
        int moveLeft = 0;

        // Example with width 100, scroll 100, moving to page 2: the first child moves to the end,
        // so the picture at 100 is now at 0. The start becomes 100 + 100 - 200 = 0, and a scroll
        // of 100 ends back on page 1. Moving to page 0 from scroll 60 puts the last child in
        // front; the scroll starts at 160 and moves -60 to 100.
        if (startLeft != finalLeft) {
            if (positionCount > mDefaultPosition) {
                moveToRight();
                moveLeft = finalLeft - startLeft;
                startLeft += mWidth - finalLeft;
            } else if (positionCount < mDefaultPosition) {
                moveToLeft();
                moveLeft = -startLeft;
                startLeft += mWidth;
            } else {
                // The target is page 1 itself, so there is no rotation; the view just settles back
                // from a partial drag.
                moveLeft = finalLeft - startLeft;
            }
        }
        // The duration is half the distance in milliseconds, for example 100 px takes 50 ms;
        // without animation it jumps in 0 ms.
        mScroller.startScroll(startLeft, 0, moveLeft, 0, !isAnimation ? 0 : (Math.abs(moveLeft) >> 1));
        invalidate();

        // When no distance results, for example when the width is still 0 and both offsets are 0,
        // a non-animated call still rotates once so the counter and the child order advance;
        // target 0 rotates back and any other target rotates forward.
        if (!isAnimation && moveLeft == 0) {
            if (positionCount == 0) {
                moveToLeft();
            } else {
                moveToRight();
            }
        }
    }

    /**
     * 将最后一个子View移到最前
     */
    private void moveToLeft() {
        int size = getChildCount();
        // The counter moves and the position is reported before the child is moved, since
        // computeViewPosition depends only on the counter and the page count. With no children,
        // getChildAt returns null and only the counter changes.
        mPositionCount--;
        computeViewPosition(size);
        View view = getChildAt(size - 1);
        if (view != null) {
            removeViewAt(size - 1);
            addView(view, 0);
        }
    }

    /**
     * 将第一个子View移到最后
     */
    private void moveToRight() {
        int size = getChildCount();
        mPositionCount++;
        computeViewPosition(size);
        View view = getChildAt(0);
        if (view != null) {
            removeViewAt(0);
            // After removal, size - 1 equals the remaining child count, so the view is appended at
            // the end.
            addView(view, size - 1);
        }
    }

    /**
     * 设置轮播位置变换回调监听
     * 复写computeViewPosition 方法
     *
     * @param positionListener 图片位置监听
     */
    public final void setViewPositionListener(SwitchViewPositionListener positionListener) {
        this.mPositionListener = positionListener;
        // Reports at once so a new listener learns the current position without waiting for a
        // scroll.
        computeViewPosition(getChildCount());
    }

    /**
     * <p>Title: computeViewPosition</p>
     * <p>Description: 计算当前滚动到的图片位置（子类实现）</p>
     *
     * @param pageCount
     */
    protected void computeViewPosition(int pageCount) {
    }

    @Override
    public void computeScroll() {
        // While the scroller runs, each frame applies its offset and asks for another frame; this
        // stops once the scroll is done.
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();
        }
    }

    /**
     * <p>Title: showNextView</p>
     * <p>Description: 控制图片向左滑动一页</p>
     */
    public final void showNextView() {
        // Animated one page forward; scrollView rotates and then eases back to page 1.
        scrollView(mDefaultPosition + 1, true);
    }

    /**
     * <p>Title: showPreView</p>
     * <p>Description: 控制图片向右滑动一页</p>
     */
    public final void showPreView() {

        // Not animated: with a non-zero width, the last child moves to the front and a 0 ms scroll
        // lands straight back on page 1.
        scrollView(mDefaultPosition - 1, false);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With one child or none, every event is intercepted so children never receive touches.
        if (getChildCount() <= 1) {
            super.onInterceptTouchEvent(ev);
            return true;
        }

        int action = ev.getAction();

        // z starts true, so only ACTION_DOWN passes through to children; every move, up and cancel
        // is intercepted, and a move beyond the slop also records a new last point.
        boolean z = true;

        float x = ev.getX();
        float y = ev.getY();

        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                z = false;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                int scalDistance = (int) (Math.abs(mLastEventX - x));
                if (scalDistance > mMinScaleDistance) {
                    z = true;
                    mLastEventX = x;
                    mLastEventY = y;
                }
                break;
            }
        }
        return z;
    }

    @Override
    protected void onLayout(boolean isChacnge, int left, int top, int right, int bottom) {

        final int childCount = getChildCount();
        int currWidth = 0;
        View childView;
        // Visible children are placed left to right at their measured widths; GONE children take
        // no space, so later children shift left.
        for (int i = 0; i < childCount; i++) {
            childView = getChildAt(i);
            if (childView.getVisibility() != View.GONE) {
                final int childWidth = childView.getMeasuredWidth();
                childView.layout(currWidth, 0, currWidth + childWidth, childView.getMeasuredHeight());
                currWidth += childWidth;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int childCount = 0;
        int totalCount = getChildCount();
        for (childCount = 0; childCount < totalCount; childCount++) {
            View childView = getChildAt(childCount);
            // Each child is measured with this view's own specs, so with an exact width every page
            // is one full width.
            childView.measure(widthMeasureSpec, heightMeasureSpec);
        }

        setMeasuredDimension(widthSize, heightSize);
        if (totalCount > 1) {
            // Every measure pass snaps the scroll to page 1, for example width 720 gives scrollX
            // 720, which also drops any partial drag offset.
            scrollTo(mDefaultPosition * widthSize, 0);
        } else {
            scrollTo(0, 0);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Touches that arrive while a settle is animating, or when there are no children, are
        // consumed and ignored.
        if (!mScroller.isFinished() || getChildCount() <= 0) {
            return true;
        }

        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        final int action = event.getAction();

        float eventX = event.getX();
        float eventY = event.getY();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                AspLog.i("LoopSwitchView", "--- onTouchEvent action down事件");
                if (!mScroller.isFinished()) {
                    mScroller.abortAnimation();
                }

                mLastEventX = eventX;
                mLastEventY = eventY;

                mDownX = eventX;
                mDownY = eventY;
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // 点击事件
                if (mClickListener != null) {
                    boolean isInClickRect = CoverTools.isInClickRect(mDownX, mDownY, eventX, eventY);
                    long intervalTime = event.getEventTime() - event.getDownTime();
                    // A tap needs CoverTools.isInClickRect to accept the down and up points and no
                    // more than 200 ms since the down; the event still falls through to the settle
                    // logic below.
                    if (isInClickRect && intervalTime <= 200) {
                        mClickListener.itemOnClick();
                    }
                }

                if (mVelocityTracker != null) {
                    // Velocity is in pixels per second. A horizontal-leaning fling faster than 600
                    // to the right goes to page 0, the previous item; one faster than 600 to the
                    // left goes to page 2, the next item.
                    mVelocityTracker.computeCurrentVelocity(1000);
                    int velocityX = (int) mVelocityTracker.getXVelocity();
                    int velocityY = (int) mVelocityTracker.getYVelocity();
                    if (Math.abs(velocityX) >= Math.abs(velocityY) && velocityX > 600 && mDefaultPosition > 0) {
                        scrollView(mDefaultPosition - 1, true);
                        if (mVelocityTracker != null) {
                            mVelocityTracker.recycle();
                            mVelocityTracker = null;
                        }
                    } else if (Math.abs(velocityX) >= Math.abs(velocityY) && velocityX < -600 && mDefaultPosition < getChildCount() - 1) {
                        scrollView(mDefaultPosition + 1, true);
                    } else {
                        initViewWidth();

                        int currX = getScrollX();
                        // Otherwise the view settles on the nearest page: with width 100, scroll
                        // 140 gives 190 / 100 = 1 and stays; 160 gives 2, the next page; 40 gives
                        // 0, the previous page.
                        int whichScreen = (currX + (mWidth / 2)) / mWidth;
                        scrollView(whichScreen, true);
                    }
                }
                break;

            case MotionEvent.ACTION_MOVE:
                // The delta is positive when the finger moves left, which scrolls content forward;
                // it is applied only when the horizontal change exceeds the vertical one.
                int scalDistance = (int) (mLastEventX - eventX);
                int prevLastYScalDistance = (int) (mLastEventY - eventY);
                if (Math.abs(prevLastYScalDistance) < Math.abs(scalDistance)) {
                    mLastEventX = eventX;
                    mLastEventY = eventY;
                    scrollBy(scalDistance, 0);
                }
                break;
        }
        // All events are consumed so the gesture stays with this view.
        return true;
    }

    /**
     * @return the clickListener
     */
    public LoopViewItemClickListener getClickListener() {
        return mClickListener;
    }

    /**
     * @param clickListener the clickListener to set
     */
    public void setClickListener(LoopViewItemClickListener clickListener) {
        this.mClickListener = clickListener;
    }

    /**
     * @return the mCurrentPosition
     */
    public int getmCurrentPosition() {
        return mCurrentPosition;
    }

    /**
     * @param mCurrentPosition the mCurrentPosition to set
     */
    public void setmCurrentPosition(int mCurrentPosition) {
        this.mCurrentPosition = mCurrentPosition;
    }
}
