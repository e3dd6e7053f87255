/*
 * Backs a ViewPager of chart pages, each page being the content of an activity embedded through
 * the local activity manager of TopListActivityGroup.group. A page is first looked up by its title
 * in the shared view map. Only on a miss does createView start the activity for the ad model at
 * that position, pull out its content view and cache it under the title. Pages are never removed
 * from the container, and getItemPosition makes the pager re-instantiate every page on each data
 * change, which then reuses the cached views.
 */
package com.ixbenia.miguring.adapter;

import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;

import com.ixbenia.miguring.R;
import com.ixbenia.miguring.activity.TagListActivity;
import com.ixbenia.miguring.activity.TopListActivityGroup;
import com.ixbenia.miguring.activity.TopicMusicListActivity;
import com.ixbenia.miguring.activity.WebViewActivity;
import com.ixbenia.miguring.model.ADModel;
import com.ixbenia.miguring.util.MiguRingUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TopListPagerAdapter extends PagerAdapter {

	protected List<String> mTitleNames = new ArrayList<String>();
	private int mCount = 0;
	private Context mContext;
	/**
	 * Shared with the caller and written to by instantiateItem, keyed by page title.
	 */
	private Map<String, View> mViewMap; // 缓存视图
	private List<ADModel> mModelList;

	public TopListPagerAdapter(Context pContext,
			Map<String, View> pViewMap, // 创建页面时需传入缓存视图map
			List<String> viewNames, // 创建页面时同时传入各页面标题
			List<ADModel> modelList) {
		mContext = pContext;
		mViewMap = pViewMap;
		mModelList = modelList;
		// Taken from the map size at construction; getCount reports the larger of this and the
		// model count.
		mCount = mViewMap.keySet().size();
		if (viewNames != null && viewNames.size() > 0) {
			for (String name : viewNames) {
				mTitleNames.add(name);
			}
		}
	}

	@Override
	public int getCount() {
		int count = mModelList == null ? 0 : mModelList.size();
		// Example: 3 models and a map with 5 entries give 5 pages; 3 models and an empty map give
		// 3.
		return count < mCount ? mCount : count;
	}

	public void setCount(int count) {
		mCount = count;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {

	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {

		View view = null;
		// The modulo maps positions beyond the title count back onto the titles, so the title list
		// must not be empty.
		String name = mTitleNames.get(position % mTitleNames.size());
		if (!MiguRingUtils.isEmpty(name)) {
			if (mViewMap.containsKey(name)) {
				view = mViewMap.get(name);
			}
			if (view == null) {
				view = createView(position);
				if (view != null) {
					mViewMap.put(name, view);
				}
			}
			// A view can have only one parent, so a cached view still attached elsewhere is
			// detached before it is added; a view already in this container isn't added again.
			if (view != null && container.indexOfChild(view) == -1) {
				if (view.getParent() != null) {
					ViewParent p = view.getParent();
					if (p instanceof ViewGroup) {
						((ViewGroup) p).removeView(view);
					}
				}
				container.addView(view);
			}
		}
		// Null when the title is empty or no view could be created.
		return view;
	}

	/**
	 * 创建view
	 */
	private View createView(int position) {
		// A position outside the model list yields no page.
		if (mModelList == null || mModelList.isEmpty()
				|| position < 0 || position >= mModelList.size()) {
			return null;
		}

		ADModel model = mModelList.get(position);
		if (model == null) {
			return null;
		} else {
			Class mActivityClass = null;
			boolean isWebView = false;
			// The type decides the embedded activity. Chart and topic types open
			// TopicMusicListActivity, "activity" opens WebViewActivity only when it has a URL,
			// "tagCharts" opens TagListActivity, and any other type yields no page.
			if ("charts".equals(model.getType()) || "networkToneCharts".equals(model.getType()) || "topic".equals(model.getType())
					|| "topicActivity".equals(model.getType())) {
				mActivityClass = TopicMusicListActivity.class;
			} else if ("activity".equals(model.getType())) {
				isWebView = true;
				if (!MiguRingUtils.isEmpty(model.getActivityUrl()))
					mActivityClass = WebViewActivity.class;
			} else if ("tagCharts".equals(model.getType())) {
				mActivityClass = TagListActivity.class;
			}

			if (mActivityClass == null){
				return null;
			}

			// 开启对应的Activity
			Intent myIntent = new Intent(mContext, mActivityClass);
			myIntent.putExtra("chartName", model.getChartName());
			myIntent.putExtra("aliasName", model.getAliasName());
			myIntent.putExtra("type", model.getType());
			myIntent.putExtra("firstMenuName", mContext.getString(R.string.tab_name_charts));

			int chartDetailVersion = model.getChartDetailVersion();
			myIntent.putExtra("chartDetailVersion", chartDetailVersion);
			myIntent.putExtra("chartType", model.getType());
			myIntent.putExtra("activityType", model.getActivityType());
			myIntent.putExtra("activityUrl", model.getActivityUrl());
			myIntent.putExtra("isTopListItem", true);
			// Only the page at position 1 is told to load its data.
			if (position == 1) {
				myIntent.putExtra("needLoadData", true);
			}
			myIntent.putExtra("chartContentType", model.getChartContentType());
			// The id is the activity class name, then "_", then the chart name; for example, a
			// chart named hot shown in TagListActivity gets
			// com.ixbenia.miguring.activity.TagListActivity_hot. This id keys the embedded
			// activity in the manager.
			String id = new StringBuilder(mActivityClass.getName()).append("_")
					.append(model.getChartName()).toString();
			LocalActivityManager manager = TopListActivityGroup.group
					.getLocalActivityManager();
			Window wd = manager.startActivity(id,
					myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			View view = wd.getDecorView();
			// The embedded activity's own title bar is hidden, so only its content shows inside
			// the page.
			if (view.findViewById(R.id.layoutActivityTitle) != null)
				view.findViewById(R.id.layoutActivityTitle).setVisibility(View.GONE);
			View contentView = view.findViewById(R.id.contentLayoutView);
			if (contentView != null) {
				// Non-web pages use only the music list inside the content layout; the web page
				// uses the whole content layout.
				if (!isWebView) {
					contentView = contentView.findViewById(R.id.lvMusicList);
				}
				if (contentView != null) {
					// The content is detached so it can be added to the pager. If it has no
					// ViewGroup parent, or a layout part is missing, the whole decor view is
					// returned instead.
					ViewParent parent = contentView.getParent();
					if (parent != null && parent instanceof ViewGroup) {
						((ViewGroup) parent).removeView(contentView);
					}else {
						return view;
					}
				}else {
					return view;
				}
			}else {
				return view;
			}
			return contentView;
		}
	}

	public void setmViewNames(List<String> viewNames) {
		mTitleNames = viewNames;
	}

	@Override
	public CharSequence getPageTitle(int pPosition) {
		// Uses the same modulo mapping as instantiateItem, so titles repeat when there are more
		// pages than titles.
		return mTitleNames.get(pPosition % mTitleNames.size());
	}
}
