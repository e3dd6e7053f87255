/*
 * Turns a SwitchViewAdapter into the pages of the looping pager and adds timed auto-play on top.
 * changeViewData rebuilds the children whenever setAdapter is called or the adapter reports a
 * change. It orders them so the page at the default position shows item 0, and it can splice in a
 * banner ad. computeViewPosition maps the parent's running page counter back to a 0-based item
 * index and reports it to the position listener. Auto-play is a self-reposting AutoSwitchRunnable
 * that reads isInTouch, mSwitchRunnable and mSwitchDelayTime directly; touches pause it, and clean
 * disables automatic restarts.
 */
package com.ixbenia.miguring.widget.loopview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.ixbenia.miguring.Constants;
import com.ixbenia.miguring.adapter.SwitchViewAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AutoSwitchView extends LoopSwitchView {

    /**
     * Set between ACTION_DOWN and ACTION_UP or ACTION_CANCEL in dispatchTouchEvent;
     * AutoSwitchRunnable reads it to skip a step and end its repost chain.
     */
    boolean isInTouch = false;

    /**
     * 自动轮播任务
     */
    Runnable mSwitchRunnable = new AutoSwitchRunnable(this);
    /**
     * 轮播视图数据
     */
    SwitchViewAdapter mAdapter = null;
    /**
     * Adapter结构更改后的回调监听
     */
    DataSetObserver mDataObserver = new SwitchAdapterObserver(this);
    /**
     * 轮播数据切换间隔时间
     */
    public int mSwitchDelayTime = 5000;
    /**
     * 图片数据数量
     */
    private int mViewCount = 0;
    /**
     * 取消自动轮播
     */
    private boolean isCancelAutoSwitch = false;
    /**
     * 轮播中的广告位
     */
    private FrameLayout bannerAdView;

    /**
     * 当前实际显示的位置
     */
    private int mActralCurrentPosition = 0;

    /**
     * 滚动广告条
     *
     * @param context
     */
    public AutoSwitchView(Context context) {
        super(context);
    }

    public AutoSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private AutoSwitchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Appends every view as a full-size page in list order, then reports the position for the new
     * page count; a null or empty list adds nothing and reports nothing.
     */
    private void addViewData(List<View> viewList) {
        if (viewList == null || viewList.isEmpty()) {
            return;
        }
        Iterator<View> iterator = viewList.iterator();
        while (iterator.hasNext()) {
            addView(iterator.next(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        if (viewList.size() == 1) {
            computeViewPosition(1);
        } else {
            computeViewPosition(viewList.size());
        }

    }

    /**
     * 适配器数据更改后删除原有数据并添加新数据
     */
    public void changeViewData() {

        // Restarts the page counter so the rebuilt pages line up with mDefaultPosition, and drops
        // any pending auto step before the children change.
        mPositionCount = mDefaultPosition;
        removeCallbacks(mSwitchRunnable);
        removeAllViews();
        mViewCount = mAdapter.getCount();
        List<View> viewList = new ArrayList<View>();
        // Two items are added as pages 1,0,1,0 so the loop has four pages to rotate through; at
        // the default page 1, item 0 is shown and both neighbours exist.
        if (mViewCount == 2) {
            int i = 1;
            for (; i >= 0; i--) {
                viewList.add(mAdapter.getView(i, null, null));
            }
            i = 1;
            for (; i >= 0; i--) {
                viewList.add(mAdapter.getView(i, null, null));
            }
        } else if (mViewCount != 0) {
            // Otherwise the last item goes first, followed by items 0 to n-2. For example, three
            // items give pages 2,0,1, so item 0 sits at the default page 1 with the last item to
            // its left. One item gives a single page.
            viewList.add(mAdapter.getView(mViewCount - 1, null, null));
            for (int i = 0; i < mViewCount - 1; i++) {
                viewList.add(mAdapter.getView(i, null, null));
            }
        }

        /*
         * 增加广告位
         */
        if (viewList.size() >= 2) {
            if (Constants.showBannerAd && bannerAdView != null) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                // The ad goes at index 2, right after the page at the default position, and
                // mViewCount counts it as one more entry so the position math includes it.
                viewList.add(2, bannerAdView);
                mViewCount++;
            }
        }

        addViewData(viewList);
        requestLayout();

        // Auto-play starts only with more than one entry, only if clean has not run, and only when
        // the adapter's isNeedLoadImage returns true.
        if (mViewCount > 1 && !isCancelAutoSwitch) {
            if (mViewCount >= 2) {
                if(mAdapter.isNeedLoadImage()){
                    isCancelAutoSwitch = false;
                    startAutoSwitch();
                }
            }
        }
    }

    /**
     * 开始自动轮播
     */
    public void startAutoSwitch() {
        // Removing first leaves at most one pending step from this call, so repeated calls restart
        // the delay instead of stacking runnables.
        removeCallbacks(mSwitchRunnable);
        // 间隔时间后启动轮播
        postDelayed(mSwitchRunnable, mSwitchDelayTime);
    }

    /**
     * 停止自动轮播
     */
    public void stopAutoSwitch() {
        removeCallbacks(mSwitchRunnable);
    }

    /**
     * 改变轮播画面切换的时间间隔
     *
     * @param delayTime
     */
    public void changeSwitchDelayTime(int delayTime) {
        // Used at the next posting of the auto step; a step already queued keeps its old delay.
        this.mSwitchDelayTime = delayTime;
    }

    /**
     * 设置适配器
     *
     * @param adapter SwitchViewAdapter
     */
    public void setAdapter(SwitchViewAdapter adapter) {
        // A null adapter is ignored. The observer is taken off the previous adapter first so that
        // adapter's later changes no longer rebuild this view; then the new adapter is watched and
        // the pages are built at once.
        if (adapter != null) {
            if (mAdapter != null) {
                mAdapter.unregisterDataSetObserver(mDataObserver);
            }
            this.mAdapter = adapter;
            mAdapter.registerDataSetObserver(mDataObserver);
            changeViewData();
        }
    }

    /**
     * 获取适配器
     *
     * @return BaseAdapter 适配器
     */
    public BaseAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    protected void computeViewPosition(int pageCount) {
        super.computeViewPosition(pageCount);
        // The base method does nothing, so the listener is told only here; with no listener, or
        // with no pages, nothing is reported.
        if (mPositionListener == null || pageCount == 0) {
            return;
        }

        // Trace for three items and no ad: counter 1 gives 1, index 0; counter 3 gives 0, lifted
        // to 3, index 2; counter -1 gives -1, lifted to 2, index 1.
        int position = mPositionCount % pageCount;

        // 只有两张图时按两张取位置
        if (mViewCount == 2) {
            // Pages are 1,0,1,0: counter 2 gives 2 mod 4 = 2, then mod 2 = 0, lifted to 2, index
            // 1; counter 1 gives index 0.
            position = position % 2;
        } else if (pageCount > mViewCount) {
            // Two items plus the ad fill five pages but only three entries, so the page is folded
            // back onto them.
            if (position < 0) {
                position += pageCount;
            }
            // Two items plus the ad, counter 3: 3 mod 5 = 3, then 3 mod 3 = 0, lifted to 3 below,
            // index 2.
            position = position % mViewCount;
        }
        // Java's remainder keeps the sign, so zero and small negatives are shifted into
        // 1..mViewCount before 1 is subtracted to get a 0-based index.
        if (position <= 0) {
            position += mViewCount;
        }
        mActralCurrentPosition = position - 1;
        setmCurrentPosition(mActralCurrentPosition);
        mPositionListener.callBackViewPosition(mActralCurrentPosition);
    }

    public void clean() {
        // Nothing in this class clears the flag again, so after clean neither changeViewData nor a
        // touch release restarts auto-play; only a direct startAutoSwitch call does.
        isCancelAutoSwitch = true;
        removeCallbacks(mSwitchRunnable);
        removeAllViews();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        // Seen here before children or onTouchEvent handle the event, so the pause applies to
        // every touch on the view, including taps on child views.
        if (action == MotionEvent.ACTION_DOWN) {
            isInTouch = true;
        } else if (action == MotionEvent.ACTION_UP ||
                action == MotionEvent.ACTION_CANCEL) {
            // Release restarts the timer from a full delay unless clean has run.
            isInTouch = false;
            if (!isCancelAutoSwitch) {
                startAutoSwitch();
            }

        }
        return super.dispatchTouchEvent(ev);
    }

    private float preX;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                preX = event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                /*
                 * 只包含一张轮播图时，横向滑动不处理
                 */
                if (getChildCount() == 1 && Math.abs(event.getX() - preX) > 1F) {
                    // Any horizontal drift over one pixel is refused, so the parent's drag never
                    // scrolls a lone page.
                    return false;
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    public FrameLayout getBannerAdView() {
        return bannerAdView;
    }

    public void setBannerAdView(FrameLayout bannerAdView) {
        // Only stored; it is used at the next changeViewData, so an ad view set after the pages
        // are built appears only after the adapter reports a change.
        this.bannerAdView = bannerAdView;
    }
}
