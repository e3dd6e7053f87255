/*
 * Pages a set of views, each found by its title in a name-to-view map; the page count is the
 * larger of the title count and the count from the map size or setCount. instantiateItem attaches
 * the mapped view, detaching it from any other parent first, and destroyItem only removes it, so
 * views survive in the map across page changes. After notifyDataSetChanged, getItemPosition
 * answers POSITION_NONE for as many calls as there are pages, which makes the pager rebuild each
 * page.
 */
package com.ixbenia.miguring.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.ixbenia.miguring.util.MiguRingUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**视图滑动pagerAdapter*/
public class HitSongPagerAdapter extends PagerAdapter {
	protected List<String> mTitleNames = new ArrayList<String>();
	private Context  mContext;
	private Map<String, View> mViewMap;
	private int mCount = 0; 
	private boolean hadTag = false;
	public int mChildCount = 0;

	public HitSongPagerAdapter(Context context, Map<String, View> viewMap,
			List<String> titleNames, boolean hadTag) {
		mContext=context;
		mViewMap = viewMap;
		// Only the map size is counted; titles are copied into a separate list, so later changes
		// to the caller's list don't reach the adapter.
		mCount = mViewMap.keySet().size();
		if(titleNames != null && titleNames.size() > 0) {
			for(String name : titleNames) {
				this.mTitleNames.add(name);
			}
		}
		
		this.hadTag = hadTag;
	}

	@Override
	public int getCount() {
		final int tc = mTitleNames == null ? 0 : mTitleNames.size();
		// With 3 titles and 4 views there are 4 pages, and the position past the titles gets no
		// view.
		return tc < mCount ? mCount : tc;
	}

	public void setCount(final int count) {
		this.mCount = count;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getItemPosition(Object object) {
		if (mChildCount > 0) {
			mChildCount--;
			// Each call consumes one unit of the count set in notifyDataSetChanged, then behaviour
			// returns to the superclass default.
			return POSITION_NONE;
		}
		return super.getItemPosition(object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = null;
		String viewName = position < mTitleNames.size() ? mTitleNames.get(position) : "";
		if (!MiguRingUtils.isEmpty(viewName)) {
			if (mViewMap.containsKey(viewName)) {
				view = mViewMap.get(viewName);
			}
			if (view == null) {
				if (view != null)
					mViewMap.put(viewName, view);
			}
			if (view != null) {
				// A view already in this container is returned without being re-added.
				if (container.indexOfChild(view) == -1) {
					if (view.getParent() != null) {
						ViewParent parentView = view.getParent();
						if (parentView instanceof ViewGroup) {
							((ViewGroup) parentView).removeView(view);
						}
					}
					container.addView(view);
				}
			}
		}

		// Null when the title is missing or empty or has no mapped view.
		return view;
	}
	
	/**
	 * 替换视图名称列表，并将旧名称对应的视图改用新名称
	 * @param oldviewNames 旧名称
	 * @param newviewNames 新名称
	 * @param viewNames 新的名称列表
	 */
	public void setmViewNames(String oldviewNames, String newviewNames, List<String> viewNames) {
		// Renaming 'A' to 'B' moves A's view under key B and replaces every title; an absent old
		// key maps B to null.
		mTitleNames.clear();
		mTitleNames.addAll(viewNames);
		View view = mViewMap.get(oldviewNames);
		mViewMap.remove(oldviewNames);
		mViewMap.put(newviewNames, view);
		notifyDataSetChanged();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// The modulo maps a position past the last title back onto the titles: position 5 with 3
		// titles gives title 2.
		return mTitleNames.get(position % mTitleNames.size());
	}

	@Override
	public void notifyDataSetChanged() {
		// 记录需要重新定位的页面数，使 getItemPosition 返回 POSITION_NONE
		mChildCount = getCount();
		super.notifyDataSetChanged();
	}
	
}
