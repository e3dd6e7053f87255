/*
 * Pages a ViewPager through the content views of a list of holders, using each view itself as the
 * page key. instantiateItem adds the view to the container, destroyItem removes it, and
 * getItemPosition finds it again by identity. After setmViewList replaces the list,
 * notifyDataSetChanged lets the pager drop views whose holders are no longer listed.
 */
package com.ixbenia.miguring.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.ixbenia.miguring.layoutholder.AdvertisementViewHolder;

import java.util.List;

public class AdViewPagerAdapter extends PagerAdapter {

	private List<AdvertisementViewHolder> mViewHolderList;

	public AdViewPagerAdapter(List<AdvertisementViewHolder> viewList) {

		this.mViewHolderList = viewList;
	}

	@Override
	public int getCount() {
		// A null list gives zero pages, so the pager can be attached before any data arrives.
		return mViewHolderList != null ? mViewHolderList.size() : 0;
	}

	@Override
	public boolean isViewFromObject(View view, Object obj) {
		// Identity comparison works because instantiateItem returns the view itself as the key.
		return view == obj;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The page key is the content view added in instantiateItem, so remove that view.
		container.removeView((View) object);
	}

	@Override
	public int getItemPosition(Object object) {
		// Linear identity scan: a view that moved reports its new index, and a view not found
		// gives POSITION_NONE, so the pager destroys it after notifyDataSetChanged.
		for (int i = 0; i < getCount(); i++) {
			if (mViewHolderList.get(i).getContentView() == object) {
				return i;
			}
		}
		return POSITION_NONE;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {

		View initView = mViewHolderList.get(position).getContentView();
		
		((ViewPager) container).addView(initView, 0);
		return initView;

	}

	/**
	 * Only swaps the reference; the caller must call notifyDataSetChanged for the pager to
	 * rebuild.
	 */
	public void setmViewList(List<AdvertisementViewHolder> mViewList) {
		this.mViewHolderList = mViewList;
	}

}
