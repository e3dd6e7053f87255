/*
 * Builds a four-page swipe screen (recommend, charts, free ring, classify) whose pages are the
 * windows of child activities started through the LocalActivityManager of
 * HitSongActivityGroup.group. Each decor view is stored in a map keyed by its page title, and
 * viewNames fixes the page order that the pager adapter, the tracking switch and
 * handlePageSelected all rely on. Resume calls and activity results are forwarded by hand to the
 * child activity behind a page. A MessageCenter message can rename the third page. If the group is
 * null nothing is built, mPager stays null and the later lifecycle methods return early.
 */
package com.ixbenia.miguring.activity;

import android.annotation.SuppressLint;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.afinal.simplecache.ACache;
import com.belratix.mandroid.Track;
import com.ixbenia.miguring.Constants;
import com.ixbenia.miguring.R;
import com.ixbenia.miguring.activity.ringlibrary.ChartsActivity;
import com.ixbenia.miguring.activity.ringlibrary.ClassifyActivity;
import com.ixbenia.miguring.activity.ringlibrary.FreeRingActivity;
import com.ixbenia.miguring.activity.ringlibrary.HitSongActivityGroup;
import com.ixbenia.miguring.activity.ringlibrary.RecommendActivity;
import com.ixbenia.miguring.adapter.HitSongPagerAdapter;
import com.ixbenia.miguring.db.SegmentsDBAdapter;
import com.ixbenia.miguring.model.ADModel;
import com.ixbenia.miguring.util.ActivityManager;
import com.ixbenia.miguring.util.MessageCenter;
import com.ixbenia.miguring.util.MiguRingUtils;
import com.ixbenia.miguring.widget.SwitchViewPager;
import com.ixbenia.miguring.widget.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class HitSongMainActivity extends BasicActivity implements ViewPager.OnPageChangeListener {
	/**
	 * Set in onCreate to the instance being created.
	 */
	public static HitSongMainActivity topListActivity;
	private ADModel testModel;
	
	private SwitchViewPager mPager;// 页卡内容
	private List<ADModel> modelList;
	private HitSongPagerAdapter hitSongPagerAdapter;// 适配器
	private TabPageIndicator mIndicator;
	private SegmentsDBAdapter dbHelper;
	/**
	 * Keys are page titles, so two pages with the same title would share one entry and the later
	 * put wins.
	 */
	private Map<String, View> mViewMap; // 页卡
	private List<String> viewNames;
	/**
	 * Starts at 0 and is updated by onPageSelected; initWidget opens the pager at this position.
	 */
	private int currentPosition;
	private int beforePosition;
	private Intent myIntent;
	private Context mContext;
	
	private String jsonResponse;
	private String picWalName;
	private String charts;
	private String freering;
	private String classify;
	/**
	 * Passed to the adapter and decides which page onResume always forwards to.
	 */
	private boolean hasTag = false; // 是否有图片展示墙
	private LocalActivityManager manager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hitsong_activity_layout);
		mContext = this;
		// Must run after mContext is set (it reads the cache through it) and before initWidget,
		// which reads testModel.
		setFreeRingData();
		setActivityTitleType(2);
		setShowBackButton(false);
		getBtnTitleOptionMenu().setBackgroundResource(R.drawable.icon_tittle_search_selector);
		setTitleName(R.string.tab_name_top_list);
		mViewMap = new HashMap<String, View>();
		viewNames = new ArrayList<String>();
		dbHelper = new SegmentsDBAdapter(this);
		dbHelper.open();
		this.modelList = dbHelper.readData(1);
		topListActivity = this;
		initWidget();
		
		// Paired with removeHandler in onDestroy so this activity stops receiving messages once
		// destroyed.
		MessageCenter.getInstance().addHandler(mHandler);
	}

	@Override
	protected void handleMessage(Message msg) {
		super.handleMessage(msg);
		Bundle bundle = msg.getData();
		switch (msg.what) {
		// Rebuilds the titles in the same four-slot order with the new name at index 2, then gives
		// the adapter the old name, the new name and the list, and refreshes the tabs. Before
		// initWidget has built the adapter, the message is ignored.
		case 3433286:
			if (viewNames != null && hitSongPagerAdapter != null) {
				String oldviewNames = bundle.getString("oldviewNames");
				String newviewNames = bundle.getString("newviewNames");
				viewNames.clear();
				viewNames.add(picWalName);
				viewNames.add(charts);
				viewNames.add(newviewNames);
				viewNames.add(classify);
				this.hitSongPagerAdapter.setmViewNames(oldviewNames,
						newviewNames, viewNames);
				this.mIndicator.notifyDataSetChanged();
			}
			break;
		}
	}
	
	/**
	 * The chart name comes from the cached "FreeRingActivity_charName" value when it is non-empty,
	 * otherwise from a fixed default. The alias gets the raw cached value, which may be null or
	 * empty.
	 */
	private void setFreeRingData() {
		testModel = new ADModel();
		testModel.setType("charts");
		String jsonResponse = ACache.get(mContext).getAsString("FreeRingActivity_charName");
		if (jsonResponse != null && !jsonResponse.isEmpty()) {
			testModel.setChartName(jsonResponse);
		} else {
			testModel.setChartName("免费彩铃");
		}
		testModel.setChartDetailVersion(0);
		testModel.setFileSize(0L);
		testModel.setHasColor(false);
		testModel.setColor(0);
		testModel.setAliasName(jsonResponse);		
	}

	/**
	 * Does nothing unless the activity group exists, so every widget field below may remain null.
	 */
	private void initWidget() {
		ActivityGroup ag = HitSongActivityGroup.group;
		if (ag != null) {
			myIntent = new Intent(this,FreeRingActivity.class);
			
			myIntent.putExtra("chartName", testModel.getChartName());
			myIntent.putExtra("aliasName", testModel.getAliasName());
			myIntent.putExtra("type", testModel.getType());
			myIntent.putExtra("firstMenuName", mContext.getString(R.string.tab_name_top_list));

			// Starts from testModel's version (0). If Constants.hitSongSegmentMap has an entry
			// under the chart name with a different version, that version is sent instead; for
			// example a map version of 5 makes the intent carry 5.
			int chartDetailVersion = testModel.getChartDetailVersion();
			if (Constants.hitSongSegmentMap != null && !MiguRingUtils.isEmpty(testModel.getChartName())) {
				ADModel topModel = Constants.hitSongSegmentMap.get(testModel.getChartName());
				if (topModel != null && topModel.getChartDetailVersion() != chartDetailVersion) {
					chartDetailVersion = topModel.getChartDetailVersion();
				}
			}
			myIntent.putExtra("chartDetailVersion", chartDetailVersion);
			
			myIntent.putExtra("chartType", testModel.getType());
			myIntent.putExtra("activityType", testModel.getActivityType());
			myIntent.putExtra("activityUrl", testModel.getActivityUrl());
			myIntent.putExtra("isTopListItem", false);
			myIntent.putExtra("chartContentType", testModel.getChartContentType());
			// Same key as the put above, so FreeRingActivity receives the recommend tab's title as
			// firstMenuName.
			myIntent.putExtra("firstMenuName", mContext.getString(R.string.tab_name_ringlibrary_recommend));

			// 将视图添加到视图列表里面
			manager = ag.getLocalActivityManager();
			Intent intent1 = new Intent(this, RecommendActivity.class);
			intent1.putExtra("firstMenuName", mContext.getString(R.string.tab_name_top_list));
			
			picWalName = getString(R.string.top_list_pic_wall_name);
			charts = getString(R.string.ringlibrary_charts);
			// Rereads the same cache key as setFreeRingData, so the free-ring page title matches
			// the chart name given to that page.
			jsonResponse = ACache.get(mContext).getAsString("FreeRingActivity_charName");
			freering = null;
			if (jsonResponse != null && !jsonResponse.isEmpty()) {
				freering = jsonResponse;
			} else {
				freering = getString(R.string.ringlibrary_freering);
			}
			classify = getString(R.string.ringlibrary_classify);
			// Insertion order here and in viewNames gives positions 0 to 3: recommend, charts,
			// free ring, classify.
			mViewMap.put(picWalName, manager.startActivity("RecommendActivity", intent1).getDecorView());
			Intent intent2 = new Intent(this, ChartsActivity.class);
			mViewMap.put(charts, manager.startActivity("ChartsActivity", intent2).getDecorView());
			Intent intent3 = new Intent(this, FreeRingActivity.class);
			// Uses myIntent rather than intent3, so the free-ring child gets the chart extras
			// built above.
			mViewMap.put(freering, manager.startActivity("FreeRingActivity",myIntent).getDecorView());
			Intent intent4 = new Intent(this, ClassifyActivity.class);
			mViewMap.put(classify, manager.startActivity("ClassifyActivity",	intent4).getDecorView());
			viewNames.add(picWalName);
			viewNames.add(charts);
			viewNames.add(freering);
			viewNames.add(classify);
			beforePosition = currentPosition;
			
			hitSongPagerAdapter = new HitSongPagerAdapter(this, mViewMap, viewNames, hasTag); // 构造adapter
			// Four titles are added above, so the count is 4.
			hitSongPagerAdapter.setCount(viewNames.size());
			mPager = (SwitchViewPager) findViewById(R.id.pager);
			mPager.setAdapter(hitSongPagerAdapter); // 设置adapter
			// Keeps one page on each side of the current one alive.
			mPager.setOffscreenPageLimit(1);
			mPager.setView(manager.startActivity("ClassifyActivity", intent4).getDecorView());
			
			mIndicator = (TabPageIndicator) findViewById(R.id.indicator);
			mIndicator.setViewPager(mPager);
			mIndicator.setOnPageChangeListener(this);
			// After the four adds above, this branch always makes the tab strip visible.
			if (getViewCount() > 1) {
				mIndicator.setVisibility(View.VISIBLE);
			} else {
				mIndicator.setVisibility(View.GONE);
			}
			mPager.setCurrentItem(currentPosition);
			// Reads back the position the pager actually took and logs the tracking event for that
			// page, in the same order as handlePageSelected.
			int nTmp = mPager.getCurrentItem();
			if (nTmp == 0) {
				Track.onEvent(mContext,
						Constants.MGR_RINGLIBRARY_RECOM, "flag", "",
						"", "", "", "", "");
			} else if (nTmp == 1) {
				Track.onEvent(mContext,
						Constants.MGR_RINGLIBRARY_CHARTS, "flag", "",
						"", "", "", "", "");
			} else if (nTmp == 2) {
				Track.onEvent(mContext,
						Constants.MGR_RINGLIBRARY_FREERING,
						"flag", "", "", "", "", "", "");
			} else if (nTmp == 3) {
				Track.onEvent(mContext,
						Constants.MGR_RINGLIBRARY_KIND, "flag",
						"", "", "", "", "", "");
			}
		}
	}

	private int getViewCount() {
		return viewNames.size();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mPager == null) {
			return;
		}
		// Child activities run embedded, so their onResume is called directly here.
		int picPosition = 0;
		// hasTag is never changed in this class, so page 0 is resumed.
		if (hasTag) {
			picPosition = 1;
		}
		View v = null;
		v = mViewMap.get(viewNames.get(picPosition));
		if (v != null) {
			Context context = v.getContext();
			if (context != null && context instanceof BasicActivity) {
				BasicActivity basicActivity = (BasicActivity) context;
				basicActivity.onResume();
			}
		}
		// Also resumes the visible page when it differs from page 0; for example, on page 2 both
		// page 0 and page 2 get onResume.
		if(mPager.getCurrentItem()!=0){
			View view = mViewMap.get(viewNames.get(mPager.getCurrentItem()));
			if (view != null) {
				Context context = view.getContext();
				if (context != null && context instanceof BasicActivity) {
					BasicActivity basicActivity = (BasicActivity) context;
					basicActivity.onResume();
				}
			}
		}
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (mPager == null) {
			return;
		}
		// The bounds check keeps a stale or negative index from reaching viewNames.get.
		int currentItem = mPager.getCurrentItem();
		String name = null;
		if (viewNames != null && currentItem >= 0
				&& currentItem < viewNames.size()) {
			name = viewNames.get(currentItem);
		}
		if (!MiguRingUtils.isEmpty(name)) {
			View view = null;
			if (mViewMap != null && mViewMap.containsKey(name)) {
				view = mViewMap.get(name);
			}
			if (view != null) {
				Context context = view.getContext();
				if (context != null && context instanceof BasicActivity) {
					BasicActivity basicActivity = (BasicActivity) context;
					// This request code makes the child restart its data load instead of handling
					// the result.
					if (requestCode == 559) {
						basicActivity.startDataThread();
					} else {
						basicActivity.handleActivityResult(requestCode, resultCode, data);
					}
				}
			}
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}
	
	@Override
	public void onPageSelected(int position) {
		// Remembered so a later initWidget call would reopen the pager on this page.
		currentPosition = position;
		handlePageSelected(position);
	}
	
	/**
	 * Each case logs the page's tracking event, and all pages except free ring reset the child's
	 * static state. Free ring's reset happens in onPause instead.
	 */
	private void handlePageSelected(int position) {
		if (mPager == null ) {
			return;
		}
		switch (position) {
		case 0:
			// 推荐页面重置状态
			RecommendActivity.invisibleonResume();
			Track.onEvent(mContext,
					Constants.MGR_RINGLIBRARY_RECOM, "flag", "", "", "", "", "", "");
			break;
		case 1:
			// 歌曲排行重置状态
			ChartsActivity.invisibleonResume();
			Track.onEvent(mContext,
					Constants.MGR_RINGLIBRARY_CHARTS, "flag",  "", "", "", "",  "", "");
			break;
		case 2:
			// 免费彩铃
			Track.onEvent(mContext,
					Constants.MGR_RINGLIBRARY_FREERING, "flag", "", "", "", "", "", "");
			break;
		case 3:
			// 歌曲分类重置状态
			ClassifyActivity.invisibleonResume();
			Track.onEvent(mContext,
					Constants.MGR_RINGLIBRARY_KIND, "flag", "", "", "", "", "", "");
			break;
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Resets the free-ring page state whenever this screen leaves the foreground, whichever
		// page is showing.
		FreeRingActivity.tabChangeResetState();
		
	}
	
	@Override
	protected void onDestroy() {
		MessageCenter.getInstance().removeHandler(mHandler);
		super.onDestroy();
	}
	
	/**
	 * 搜索结果
	 */
	@Override
	public void titleOptionMenuBtnOnClick(View v) {
		super.titleOptionMenuBtnOnClick(v);
		// Opens keyword search with an empty query, asking the search field to take focus, with
		// request code 0.
		Bundle datebBundle = new Bundle();
		datebBundle.putString("searchContent", "");
		datebBundle.putBoolean("isFocus", true);
		ActivityManager.gotoActivity(this, ActivityManager.ACTIVITY_KEYWORD_SEARCH, datebBundle, 0, null);
	}
	
}
