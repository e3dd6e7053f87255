/*
 * A single-line scroll selector. Touches go to a gesture detector, and on release justify animates
 * the leftover pixel offset toward a whole item. doScroll adds pixel deltas to scrollingOffset and
 * moves currentItem each time a whole item height is crossed, wrapping when cyclic and clamping
 * otherwise. The scroller and the handler's messages carry later frames, and onDraw paints only
 * the adapter label, shifted by the offset.
 */
package com.ixbenia.miguring.widget.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

/**
 * 滚轮选择控件：上下拖动或甩动切换当前项，停下后对齐到整项。
 * 手势由WheelGestureListener处理，滚动动画由WheelScrollHandler逐帧推进（消息0为甩动，1为对齐）。
 */
public class WheelView extends View {

    /** 可见项数 */
    private static final int VISIBLE_ITEMS = 5;
    /** 对齐时少于这么多像素就直接停下 */
    private static final int MIN_DELTA_FOR_SCROLLING = 1;

    /**
     * Must be set before justify runs, since justify reads the item count without a null check.
     */
    WheelAdapter adapter;
    int currentItem;
    boolean isCyclic;
    /**
     * True during a drag. While set, doScroll clamps at the ends and shrinks count, so the unused
     * offset stays in scrollingOffset.
     */
    boolean isScrollingPerformed;
    /**
     * Pixel offset of the wheel from currentItem. It is positive when dragged down.
     */
    int scrollingOffset;
    /**
     * Set to 0 by justify before each new scroller run, which starts from 0.
     */
    int lastScrollY;
    Scroller scroller;
    /**
     * Created with this view. Its messages drive the frames between touches.
     */
    Handler animationHandler = new WheelScrollHandler(this);
    private GestureDetector gestureDetector;
    private int itemHeight;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new WheelGestureListener(this));
        // Long-press is turned off so that holding still does not interrupt a drag.
        gestureDetector.setIsLongpressEnabled(false);
        scroller = new Scroller(context);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(16 * context.getResources().getDisplayMetrics().density);
    }

    final int getItemHeight() {
        if (itemHeight == 0) {
            // Cached from the first call made with a non-zero height: a 250px view gives 50px
            // items. Before layout nothing is cached and 1 is returned, so callers never divide by
            // zero.
            itemHeight = getHeight() / VISIBLE_ITEMS;
        }
        return itemHeight == 0 ? 1 : itemHeight;
    }

    /**
     * Removes both animation kinds, so after setNextMessage at most one message is pending.
     */
    final void clearMessages() {
        animationHandler.removeMessages(0);
        animationHandler.removeMessages(1);
    }

    final void setNextMessage(int message) {
        clearMessages();
        animationHandler.sendEmptyMessage(message);
    }

    final void startScrolling() {
        if (!isScrollingPerformed) {
            isScrollingPerformed = true;
        }
    }

    final void finishScrolling() {
        if (isScrollingPerformed) {
            isScrollingPerformed = false;
        }
        scrollingOffset = 0;
        invalidate();
    }

    /** 滚动delta像素，跨过整项时移动当前项 */
    final void doScroll(int delta) {
        scrollingOffset += delta;
        // With 50px items, an offset of 120 gives count 2, so item 7 becomes item 5 and 20px
        // remain.
        int count = scrollingOffset / getItemHeight();
        int pos = currentItem - count;
        int itemsCount = adapter == null ? 0 : adapter.getItemsCount();
        if (isCyclic && itemsCount > 0) {
            // Cyclic wrap: -1 with 10 items becomes 9.
            while (pos < 0) {
                pos += itemsCount;
            }
            pos %= itemsCount;
        } else if (isScrollingPerformed) {
            // At an end, count is cut to what reaches it. The rest stays in scrollingOffset as
            // overscroll.
            if (pos < 0) {
                count = currentItem;
                pos = 0;
            } else if (pos >= itemsCount) {
                count = currentItem - itemsCount + 1;
                pos = itemsCount - 1;
            }
        } else {
            // Outside a drag the position is only clamped and count is kept. An empty adapter
            // leaves pos at -1.
            pos = Math.max(pos, 0);
            pos = Math.min(pos, itemsCount - 1);
        }
        int offset = scrollingOffset;
        if (pos != currentItem) {
            currentItem = pos;
        }
        scrollingOffset = offset - count * getItemHeight();
        // An offset larger than the view is folded: 620 in a 250px view becomes 120 + 250 = 370.
        if (scrollingOffset > getHeight()) {
            scrollingOffset = scrollingOffset % getHeight() + getHeight();
        }
        invalidate();
    }

    /** 停下后滚到最近的整项 */
    final void justify() {
        lastScrollY = 0;
        int offset = scrollingOffset;
        int height = getItemHeight();
        boolean needToIncrease = offset > 0 ? currentItem < adapter.getItemsCount() : currentItem > 0;
        // Past half an item the target moves a whole item further. With 50px items, an offset of
        // 30 becomes 30 - 51 = -21.
        if ((isCyclic || needToIncrease) && Math.abs((float) offset) > (float) height / 2) {
            if (offset < 0) {
                offset += height + MIN_DELTA_FOR_SCROLLING;
            } else {
                offset -= height + MIN_DELTA_FOR_SCROLLING;
            }
        }
        if (Math.abs(offset) > MIN_DELTA_FOR_SCROLLING) {
            // Scrolls by offset over 400ms. Message 1 then advances the justify frames.
            scroller.startScroll(0, 0, 0, offset, 400);
            setNextMessage(1);
        } else {
            // With at most 1px left, the wheel stops at once with no animation.
            finishScrolling();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (adapter == null) {
            // Touches are consumed even with no adapter, so views behind the wheel never receive
            // them.
            return true;
        }
        // justify runs on release only when the gesture detector reports the up event as
        // unhandled.
        if (!gestureDetector.onTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP) {
            justify();
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (adapter != null && adapter.getLabel() != null) {
            // The label's baseline moves with scrollingOffset, so the text follows the finger
            // while dragging.
            canvas.drawText(adapter.getLabel(), getWidth() / 2, getHeight() / 2 + scrollingOffset, paint);
        }
    }
}
