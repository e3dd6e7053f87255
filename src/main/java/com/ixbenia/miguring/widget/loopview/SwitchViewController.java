/*
 * Builds and drives one carousel. The content view is inflated lazily on the first getContentView
 * call, picking a layout by comparing Constants.screenWidth with a reference dimension, and it
 * wires an AutoSwitchView to a PageShowView. The controller receives the switch view's position
 * reports and forwards them to the dots. Data comes in through setAdModelList or updateAdapter,
 * which notify the adapter so its observer rebuilds the pages. The methods that act on the switch
 * view do nothing until the content view exists.
 */
package com.ixbenia.miguring.widget.loopview;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.ixbenia.miguring.Constants;
import com.ixbenia.miguring.R;
import com.ixbenia.miguring.adapter.SwitchViewAdapter;
import com.ixbenia.miguring.model.ADModel;

import java.util.List;

public class SwitchViewController implements SwitchViewPositionListener {

    public static String ACTIVITY_TAG = SwitchViewController.class.getSimpleName();
    private Context mContext = null;
    private SwitchViewAdapter mAdapter = null;

    private View mContentView = null;
    private PageShowView mPageView = null;

    private AutoSwitchView mSwitchView;
    /**
     * 图片点击事件
     */
    private LoopViewItemClickListener mClickLitener;
    /**
     * 通过回调获取当前页面位置
     */
    private int mCurrentViewPosition = 0;

    public SwitchViewController(Context context) {
        this.mContext = context;
    }

    private void initView() {
        if (mContext == null) {
            return;
        }
        Resources resources = mContext.getResources();
        int referenceWidth = resources.getDimensionPixelSize(R.dimen.picture_wall_reference_screenwidth);
        LayoutInflater inflater = LayoutInflater.from(mContext);
        if (Constants.screenWidth >= referenceWidth) {
            mContentView = inflater.inflate(R.layout.switch_view_layout_for_xh, null);
        } else {
            mContentView = inflater.inflate(R.layout.switch_view_layout_for_h, null);
        }

        if (mContentView == null) {
            return;
        }

        mSwitchView = (AutoSwitchView) mContentView.findViewById(R.id.autoSwitchView);
        // The listener is registered before the adapter, so reports made while setAdapter builds
        // the pages reach this controller.
        mSwitchView.setViewPositionListener(this);
        //设置图片点击事件
        mSwitchView.setClickListener(mClickLitener);

        // Found before setAdapter below, so the first position report after the build can already
        // update the dots.
        mPageView = (PageShowView) mContentView.findViewById(R.id.pageView);
        // An adapter created earlier by setAdModelList is reused, keeping its data.
        if (mAdapter == null) {
            mAdapter = new SwitchViewAdapter(mContext);
        }
        mSwitchView.setAdapter(mAdapter);
    }

    /**
     * @return the mContentView
     */
    public View getContentView() {
        if (mContentView == null) {
            initView();
        }
        return mContentView;
    }

    /**
     * 设置轮播图资源
     *
     * @param adModelList 图片资源列表
     */
    public void setAdModelList(List<ADModel> adModelList) {
        if (mAdapter == null) {
            mAdapter = new SwitchViewAdapter(mContext);
        }
        // Once the content view exists, this notify reaches the registered observer and the pages
        // rebuild; before that, the data waits in the adapter until initView attaches it.
        mAdapter.setDataList(adModelList);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 增加Banner广告位
     *
     * @param bannerAd
     */
    public void setBannerAdView(FrameLayout bannerAd) {
        // Ignored before getContentView has run; the ad is spliced in only at the next page
        // rebuild.
        if (mSwitchView != null && bannerAd != null) {
            mSwitchView.setBannerAdView(bannerAd);
        }
    }

    @Override
    public void callBackViewPosition(int position) {
        // Stored even when the views are missing, so getCurrentViewPosition still follows the
        // reports.
        mCurrentViewPosition = position;
        if (mPageView == null || mAdapter == null) {
            return;
        }

        // The dot count is the number of child pages: with two items it is four, since each item
        // is added twice, and it includes an ad page.
        int count = mSwitchView.getChildCount();

        // 更新中间的小点
        mPageView.updateUnderLine(position, count);
    }

    /**
     * 开始轮播
     */
    public void startAutoSwitch() {
        // Like stopAutoSwitch and clean below, this does nothing until the content view exists.
        if (mSwitchView != null) {
            mSwitchView.startAutoSwitch();
        }
    }

    /**
     * 结束轮播
     */
    public void stopAutoSwitch() {
        if (mSwitchView != null) {
            mSwitchView.stopAutoSwitch();
        }
    }

    /**
     * 轮播删除View控件
     */
    public void clean() {
        if (mSwitchView != null) {
            mSwitchView.clean();
        }
    }

    public void setNeedThread(boolean isNeed) {
        if (mAdapter != null) {
            // Passes the flag to the adapter; changeViewData checks adapter.isNeedLoadImage before
            // starting auto-play.
            mAdapter.setNeedLoadImge(isNeed);
        }
    }

    public void updateAdapter() {
        if (mAdapter != null) {
            // Causes a page rebuild through the observer once the content view exists.
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * @return the clickLitener
     */
    public LoopViewItemClickListener getClickLitener() {
        return mClickLitener;
    }

    /**
     * @param clickLitener the clickLitener to set
     */
    public void setClickLitener(LoopViewItemClickListener clickLitener) {
        // Before getContentView this is only stored, and initView hands it to the switch view.
        this.mClickLitener = clickLitener;
        // 轮播图在构造时已建好，之后设置的监听也要交给它
        if (mSwitchView != null) {
            mSwitchView.setClickListener(clickLitener);
        }
    }

    /**
     * 获取当前页面
     *
     * @return
     */
    public int getCurrentViewPosition() {
        return mCurrentViewPosition;
    }
}
