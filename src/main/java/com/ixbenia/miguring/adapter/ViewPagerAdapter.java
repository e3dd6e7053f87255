package com.ixbenia.miguring.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * ViewPager视图列表adapter
 */
public final class ViewPagerAdapter extends PagerAdapter {

    /** 视图列表 */
    private List items;

    /**
     * 构造函数
     * 
     * @param views
     *            视图列表
     */
    public ViewPagerAdapter(List views) {

        items = views;
    }

    /**
     * 获得视图个数
     * 
     * @return 视图个数
     */
    @Override
    public final int getCount() {

        return items != null ? items.size() : 0;
    }

    @Override
    public final boolean isViewFromObject(View view, Object object) {

        // An identity test works because instantiateItem returns the list's own view as the page
        // key.
        return view == object;
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {

        container.addView((View) items.get(position), 0);
        return items.get(position);
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {

        container.removeView((View) object);
    }

    @Override
    public final int getItemPosition(Object object) {

        // indexOf yields -1 for a view no longer in the list, which is reported as
        // POSITION_NONE so the page is destroyed.
        int index = items.indexOf(object);
        return index >= 0 ? index : POSITION_NONE;
    }

    /**
     * 设置视图列表
     * 
     * @param items
     *            视图列表
     */
    public final void setItems(List items) {

        // This does not notify; callers must call notifyDataSetChanged afterwards.
        this.items = items;
    }

}
