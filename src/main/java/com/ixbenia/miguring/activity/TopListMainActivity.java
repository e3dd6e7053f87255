/*
 * Builds the chart screen as tabs in a ViewPager, one page per chart entry. Entries come from the
 * segment database or, when it is empty, from a default name array. viewNames holds tab names in
 * pager order, and mViewMap maps each name to the page view that TopListPagerAdapter receives. The
 * Context of each page view is the activity hosting that page. This class forwards resume,
 * activity results and load starts to that activity. When a swipe settles, it resets the previous
 * page's pull header, starts the new page's load and updates the selection flags on topic pages.
 */
package com.ixbenia.miguring.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.ixbenia.miguring.R;
import com.ixbenia.miguring.adapter.TopListPagerAdapter;
import com.ixbenia.miguring.db.SegmentsDBAdapter;
import com.ixbenia.miguring.model.ADModel;
import com.ixbenia.miguring.util.ActivityManager;
import com.ixbenia.miguring.util.MiguRingUtils;
import com.ixbenia.miguring.widget.PullToRefreshListView;
import com.ixbenia.miguring.widget.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 排行榜主界面，通过ViewPager展示各榜单页面</br>
 * 该类继承BasicActivity，重写父类的的部分方法，同时实现子界面间的数据交互
 * 
 */
public class TopListMainActivity extends BasicActivity implements ViewPager.OnPageChangeListener{
	/**
	 * Entries for the tabs. In the fallback case each model's index matches its viewNames index.
	 */
	private List<ADModel> modelList;
	/**
	 * Page views keyed by tab name, shared with the pager adapter; every lookup here goes through
	 * viewNames.
	 */
	private Map<String, View> mViewMap;
	private ViewPager mPager;
	private TabPageIndicator mIndicator;
	/**
	 * Updated by onPageSelected while swiping; acted on only once scrolling is idle.
	 */
	private int currentPosition;
	/**
	 * Page whose pull header is reset when the next swipe settles.
	 */
	private int beforePosition;
	private TopListPagerAdapter topListPagerAdapter;
	/**本地数据库操作类*/
	private SegmentsDBAdapter dbHelper;
	private List<String> viewNames;
	
	/**
	 * Last created instance, published for other code to reach.
	 */
	public static TopListMainActivity topListActivity;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.toplist_activity_layout);
		setActivityTitleType(2);
		setShowBackButton(false);
		getBtnTitleOptionMenu().setBackgroundResource(R.drawable.icon_tittle_search_selector);
		setTitleName(R.string.tab_name_charts);
		mViewMap = new HashMap<String, View>();
		viewNames = new ArrayList<String>();
		
		dbHelper = new SegmentsDBAdapter(this);
		dbHelper.open();
		// Must be read before initWidget, which builds the tabs from it.
		modelList = dbHelper.readData(2);
		initWidget();
		topListActivity = this;
	}
	
	/**
	 * 初始化界面控件</br>
	 * 根据数据库读取的数据构建各tab页，不存在则使用默认的榜单名称构建，构建ViewPager的Adapter,为Pager设置Adapter，初始化为第二个界面，设置indicator的属性值
	 */
	private void initWidget() {
		
		currentPosition = 1;
		
		// Fallback: each default name gets a "charts" model. The first one is typed DIYTIME and
		// the rest OTHER, with names and models added in step.
		if(modelList == null || modelList.isEmpty()){
			if(modelList == null){
				modelList = new ArrayList<ADModel>();
			}
			String [] names = getResources().getStringArray(R.array.top_list_pager_names); 
			for(int i =0;i<names.length;i++){
				ADModel model = new ADModel();
				model.setType("charts");
				model.setChartName(names[i]);
				if(i == 0){
					model.setChartContentType("DIYTIME");
				} else {
					model.setChartContentType("OTHER");
				}
				viewNames.add(names[i]);
				modelList.add(model);
			}
		} else {
			// Entries from the database become tabs only if they are activity entries with a URL
			// (titled by alias) or chart-like entries with a chart name (titled by alias when set,
			// else by chart name). Other types get no tab.
			for(ADModel model : modelList){
				if("activity".equals(model.getType())){
					if(!MiguRingUtils.isEmpty(model.getActivityUrl())){
						viewNames.add(model.getAliasName());
					}
				}else if("charts".equals(model.getType()) ||"networkToneCharts".equals(model.getType())  
						|| "topic".equals(model.getType()) || "topicActivity".equals(model.getType())){
					if(!MiguRingUtils.isEmpty(model.getChartName())) {
						if(!MiguRingUtils.isEmpty(model.getAliasName())) {
							viewNames.add(model.getAliasName());
						}else {
							viewNames.add(model.getChartName());
						}
					}
				}
			}
		}
		
		beforePosition = currentPosition;
		
		topListPagerAdapter = new TopListPagerAdapter(this,mViewMap,viewNames,modelList);
		// The page count follows the tab names, not modelList.
		topListPagerAdapter.setCount(viewNames.size());
		mPager = (ViewPager)findViewById(R.id.pager);
		mPager.setAdapter(topListPagerAdapter);
		
		mIndicator = (TabPageIndicator) findViewById(R.id.indicator);
		mIndicator.setViewPager(mPager);
		mIndicator.setOnPageChangeListener(this);
		
		// A single tab needs no indicator strip.
		if (getViewCount() > 1) {
			mIndicator.setVisibility(View.VISIBLE);
		} else {
			mIndicator.setVisibility(View.GONE);
		}
		// ViewPager limits the requested page to the last one, so the position is read back. For
		// example, with one tab, page 1 becomes 0.
		mPager.setCurrentItem(currentPosition);
		currentPosition = mPager.getCurrentItem();
		beforePosition = currentPosition;
	}
	
	@Override
	public void titleOptionMenuBtnOnClick(View v) {
		super.titleOptionMenuBtnOnClick(v);
		/**跳转到搜索界面*/
		Bundle dataBundle = new Bundle();
 		// Opens the keyword search screen with empty text and the input focused.
 		dataBundle.putString("searchContent", "");
 		dataBundle.putBoolean("isFocus", true);
 		ActivityManager.gotoActivity(this, ActivityManager.ACTIVITY_KEYWORD_SEARCH, dataBundle, 0, null);
	}
	
	/**获取tab页的数量*/
	private int getViewCount(){
		return viewNames.size();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Without tabs there is no page view to look up, so resume is not forwarded.
		if(mPager.getCurrentItem() == -1 || viewNames.isEmpty()){
			return;
		}
		View view = mViewMap.get(viewNames.get(mPager.getCurrentItem()));
		if(view != null){
			Context context = view.getContext();
			if(context != null && context instanceof BasicActivity){
				((BasicActivity) context).onResume();
			} 
			// The page at index 2, when hosted by a topic music list, also refreshes its rows on
			// resume.
			if(mPager.getCurrentItem() == 2 && context instanceof TopicMusicListActivity){
				((TopicMusicListActivity)context).refreshListitem();
			} 
		}
	}
	
	/**
	 * 响应各子界面的返回回调
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		int currentItem = mPager.getCurrentItem();
		String viewName = null;
		// The bounds check prevents an out-of-range index when no page is selected or the name
		// list is shorter than the pager.
		if(viewNames != null && currentItem >= 0 && currentItem < viewNames.size()){
			viewName = viewNames.get(currentItem);
		}
		if(!MiguRingUtils.isEmpty(viewName)){
			View view = null;
			if(mViewMap != null && mViewMap.containsKey(viewName)){
				view = mViewMap.get(viewName);
			}
			if(view != null){
				Context context = view.getContext();
				if(context != null && context instanceof BasicActivity){
					((BasicActivity) context).handleActivityResult(requestCode, resultCode, data);
				}
			} 
		}
	}

	/**
	 * ViewPager滑动停止时，重置之前页面的Header，并启动当前页面的数据加载
	 */
	@Override
	public void onPageScrollStateChanged(int state) {
		// Work waits until the swipe has settled. The old header is reset first because
		// doHeaderRecovery moves beforePosition to the current page.
		if(state == ViewPager.SCROLL_STATE_IDLE){
			doHeaderRecovery();
			doActivityStartDataThread(currentPosition);
			// A topic page that is now current is marked as stopped playing, and the one at index
			// 2 also refreshes its rows.
			String viewName = viewNames.get(currentPosition);
			View view = null;
			if(!MiguRingUtils.isEmpty(viewName)){
				view = mViewMap.get(viewName);
			}
			if(view != null && view.getContext() instanceof TopicMusicListActivity){
				if(currentPosition == 2){
					((TopicMusicListActivity)view.getContext()).refreshListitem();
				} 
				((TopicMusicListActivity)view.getContext()).onPlayCompletion();
			} 
			updateListItem();
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

	/**
	 * 记录当前选中的页面位置
	 */
	@Override
	public void onPageSelected(int position) {
		currentPosition = position;
	}
	
	/**重置header头*/
	private void doHeaderRecovery(){
		// Skipped while beforePosition is not below the number of stored views; beforePosition
		// then keeps its old value.
		if(beforePosition < mViewMap.keySet().size()){
			String viewName = viewNames.get(beforePosition);
			View view = null;
			if(!MiguRingUtils.isEmpty(viewName)){
				view = mViewMap.get(viewName);
			}
			PullToRefreshListView headerListView = null;
			if(view != null){
				// A page is either the pull list itself or, for a topic music list, a layout
				// containing lvMusicList.
				if(view instanceof PullToRefreshListView){
					headerListView = (PullToRefreshListView) view;
				}else{
					if(view.getContext() instanceof TopicMusicListActivity){
						headerListView = ((PullToRefreshListView)view.findViewById(R.id.lvMusicList));
						((TopicMusicListActivity)view.getContext()).onResume();
					} 
				}
				if(headerListView != null){
					headerListView.recoveryHeader();
				}
			}
			beforePosition = currentPosition;
		}
	}
	
	/**启动当前页面的数据加载线程*/
	private void doActivityStartDataThread(int currentIndex){
		// Out-of-range indexes or a missing model list make this a no-op.
		if(currentIndex < 0 || modelList == null || currentIndex >= modelList.size() ){
			return;
		}
		ADModel model = modelList.get(currentIndex);
		// Only chart-like entries with a chart name start loading. Activity entries and fallback
		// entries without a name load nothing here.
		if(model != null
				&& ("charts".equals(model.getType())
						|| "topic".equals(model.getType())
						|| "networkToneCharts".equals(model.getType())
						|| "topicActivity".equals(model.getType())
					)
				&& !MiguRingUtils.isEmpty(model.getChartName())){
			String viewName = viewNames.get(currentIndex);
			View view = null;
			if(!MiguRingUtils.isEmpty(viewName)){
				view = mViewMap.get(viewName);
			}
			// The page view may not be created yet; loading then waits for a later call.
			if(view == null || view.getContext() == null){
				return;
			}
			Context context = view.getContext();
			if(context != null && context instanceof BasicActivity){
				((BasicActivity) context).startDataThread();
			}
		}
	}
	
	/**
	 * 更新专辑页view的属性值
	 */
	private void updateListItem(){
		// Every topic page is flagged as a segment item, and only the page whose name matches the
		// current tab is flagged as selected.
		for(int i=0;i<viewNames.size();i++){
			String viewName = viewNames.get(i);
			View view = null;
			if(!MiguRingUtils.isEmpty(viewName)){
				view = mViewMap.get(viewName);
			}
			if(view != null){
				if(view.getContext() instanceof TopicMusicListActivity){
					((TopicMusicListActivity)view.getContext()).setIsSegmentItem(true);
					if(viewName.equals(viewNames.get(currentPosition))){
						((TopicMusicListActivity)view.getContext()).setIsCurrentSelected(true);
					} else {
						((TopicMusicListActivity)view.getContext()).setIsCurrentSelected(false);
					}
				}
			}
		}
	}
	
}
