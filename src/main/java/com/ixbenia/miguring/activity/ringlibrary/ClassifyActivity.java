/*
 * Shows ring-library tag areas as a list inside a pull-to-refresh scroll view, first from a cached
 * JSON reply and then from the network. onCreate builds the views, the image display options and
 * the cached data. A pull or a delayed refresh calls onRefresh, which starts a
 * RingLibraryClassifyAsyncTask that reports through mHandler. handleMessage then drops areas
 * without tags, shows the rest, caches the raw reply and ends the refresh. The scroll view is
 * static so the static refresh methods, called from outside an instance, can reach it.
 */
package com.ixbenia.miguring.activity.ringlibrary;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Toast;

import com.afinal.simplecache.ACache;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.ixbenia.miguring.Constants;
import com.ixbenia.miguring.R;
import com.ixbenia.miguring.activity.BasicActivity;
import com.ixbenia.miguring.adapter.RingLibraryClassifyLanmuAdapter;
import com.ixbenia.miguring.asyncTask.RingLibraryClassifyAsyncTask;
import com.ixbenia.miguring.bitmap.util.AnimateFirstDisplayListener;
import com.ixbenia.miguring.model.ResponseHeaderModel;
import com.ixbenia.miguring.model.TagAreaModel;
import com.ixbenia.miguring.model.UserModel;
import com.ixbenia.miguring.model.UserProfile;
import com.ixbenia.miguring.net.LMNetworkJsonAnalyse;
import com.ixbenia.miguring.util.AspLog;
import com.ixbenia.miguring.util.GridViewHeightUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

@SuppressLint("NewApi")
public class ClassifyActivity extends BasicActivity implements PullToRefreshBase.OnRefreshListener<ScrollView>{
	/**
	 * Null until initView has run; the static refresh methods depend on it being set.
	 */
	private static PullToRefreshScrollView classifyPullToRefreshScrollView;
	private static String TAG = "ClassifyActivity";
	private Context mContext;
	private String result;
	private ResponseHeaderModel responseHeaderModel;
	/**
	 * Cache key "ClassifyActivityqueryTagNameList", written only after a reply with a non-empty
	 * area list.
	 */
	private final String key = TAG + "queryTagNameList";
	private RingLibraryClassifyAsyncTask classifyAsyncTask;
	private ListView lanmuListView;
	private RingLibraryClassifyLanmuAdapter adapter;
	/**
	 * Created in onCreate before initView because the adapter is built on it; later replaced by
	 * the list read from each reply.
	 */
	List<TagAreaModel> tagAreaList;
	private TagAreaModel tagAreaModel;
	private DisplayImageOptions mOptions = null;
	private AnimateFirstDisplayListener mListener = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.classify_layout);
		// Inside an activity group the host activity serves as the context; otherwise getParent is
		// null and the application context is used.
		mContext = getParent();
		if (mContext == null) {
			mContext = getApplicationContext();
		}
		tagAreaList = new ArrayList<TagAreaModel>();
		initView();
		initDiplayOption();
		initViewData();
	}

	/**
	 * Builds the image options once: default_bg shows while loading, on failure and for an empty
	 * URI; images are cached in memory and on disk, and the view is reset before each load. The
	 * null checks stop repeated calls from rebuilding them.
	 */
	private void initDiplayOption(){
		if(mOptions == null){
			mOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_bg)
	                   .showImageOnFail(R.drawable.default_bg)
	                   .showImageForEmptyUri(R.drawable.default_bg)
	                   .cacheInMemory(true)
	                   .cacheOnDisk(true) 
	                   .resetViewBeforeLoading(true)
	                   .build();
		}
		
		if(mListener == null){
			mListener = new AnimateFirstDisplayListener();
		}
	}
	
	private void updateData() {
		UserModel userModel = UserProfile.getInstance().getUserModel();
		// Cancels any task still running so only the newest request can update the list.
		if (classifyAsyncTask != null && !classifyAsyncTask.isCancelled()) {
			classifyAsyncTask.stopTask();
			classifyAsyncTask.cancel(true);
			classifyAsyncTask = null;
		}
		if (userModel != null) {
			classifyAsyncTask = new RingLibraryClassifyAsyncTask(ClassifyActivity.this, mHandler);
			classifyAsyncTask.setUserModel(userModel);
			classifyAsyncTask.setTagsVersion("");
			classifyAsyncTask.execute();
		}
	}
	
	private void initView() {
		classifyPullToRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.classify_pull_refresh_scrolltview);
		classifyPullToRefreshScrollView.setOnRefreshListener(this);
		classifyPullToRefreshScrollView.getRefreshableView().setHorizontalScrollBarEnabled(false);
		classifyPullToRefreshScrollView.getRefreshableView().setVerticalScrollBarEnabled(false);
		lanmuListView = (ListView) findViewById(R.id.lanmuListView);
		adapter = new RingLibraryClassifyLanmuAdapter(mContext, tagAreaList,this);
		lanmuListView.setAdapter(adapter);
	}
	
	public static void showWaitHint(String string) {
		// Starts the refresh after a 1000 ms delay; throws if initView has not yet set the static
		// scroll view.
		classifyPullToRefreshScrollView.postDelayed(new Runnable() {
			@Override
			public void run() {
				classifyPullToRefreshScrollView.refresh();
				AspLog.i(TAG, "分类自动下拉刷新");
			}
		}, 1000);
	}
	
	/**
	 * Consumes the shared Constants flag: when set, it schedules one automatic refresh and clears
	 * itself; when unset, it only stops a running refresh indicator.
	 */
	public static void invisibleonResume() {
		if (Constants.ISREFRESH_CLASSIFY) {
			showWaitHint("正在刷新数据");
			Constants.ISREFRESH_CLASSIFY = false;
		} else {
			if(classifyPullToRefreshScrollView != null){
				classifyPullToRefreshScrollView.onRefreshComplete();
				AspLog.d(TAG, "调用onresum");
			}
		}
	}
	
	@Override
	public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
		AspLog.i(TAG, "分类刷新");
		updateData();
	}

	@Override
	protected void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		// Case 155 carries the tag query reply: the raw JSON, the parsed header and, on success,
		// the parsed area list.
		case 155:
			Bundle bundle = msg.getData();
			result = bundle.getString("queryTagNameList_result");
			responseHeaderModel = (ResponseHeaderModel) bundle.getParcelable("responseHeader");
			// A missing header means no usable reply and is reported as a connection timeout.
			if (responseHeaderModel == null) {
				Toast.makeText(this, getResources().getString(R.string.tip_connect_out_of_time), 300).show();
				classifyPullToRefreshScrollView.onRefreshComplete();
			}else {
				// Only status 2051301 replaces the list; any other status shows the server's
				// description and keeps the old list on screen.
				if (responseHeaderModel.getStatus().equals("2051301")) {
					if (tagAreaList != null) {
						tagAreaList.clear();
					}
					tagAreaModel = null;			
					tagAreaList = bundle.getParcelableArrayList("tagAreaList");
					// A null or empty list hides the list view and is not cached, so the cache
					// keeps the last non-empty reply.
					if (tagAreaList == null || tagAreaList.isEmpty()) {
						lanmuListView.setVisibility(View.GONE);
					} else {
						if(lanmuListView != null){
							lanmuListView.setVisibility(View.VISIBLE);
							// The adapter gets only areas that have tags, while tagAreaList keeps
							// the full reply.
							adapter.setTagAreaList(handleTagAreaListIsNull(tagAreaList));
							GridViewHeightUtil.setListViewHeightBasedOnChildren(lanmuListView);
						}
						ACache.get(mContext).put(key, result);
					}
				}else {
					Toast.makeText(mContext, responseHeaderModel.getDesc(), 300).show();
				}
			}
			// Runs on every outcome so the refresh indicator always stops after a reply.
			classifyPullToRefreshScrollView.onRefreshComplete();
			AspLog.i(TAG, "查询铃声库推荐接口成功==" + result);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Returns a new list holding, in order, only areas whose tag list is non-null and non-empty.
	 * For areas with tag lists of sizes 2, 0 and null, only the first is kept. A null or empty
	 * input gives an empty list, and the argument is never changed.
	 */
	private List<TagAreaModel> handleTagAreaListIsNull(List<TagAreaModel> tagAreaList) {
		List<TagAreaModel> tagList_new = new ArrayList<TagAreaModel>();
		if (tagAreaList == null || tagAreaList.size() == 0) {
			return tagList_new;
		} else {
			for (int i = 0; i < tagAreaList.size(); i++) {
				if (tagAreaList.get(i).getTagList() != null && tagAreaList.get(i).getTagList().size() != 0) {
					tagList_new.add(tagAreaList.get(i));
				}
			}
			return tagList_new;
		}
	}
	
	private void initViewData() {
		// Restores the last cached reply at start-up with the same status check and filtering as
		// handleMessage, but does not cache it again; a missing entry or a parse error leaves the
		// list empty.
		String jsonString = ACache.get(mContext).getAsString(key);
		if (jsonString != null && !jsonString.isEmpty()) {
			LMNetworkJsonAnalyse analyse = new LMNetworkJsonAnalyse();
			try {
				Bundle b = analyse.analyseClassifyData(jsonString);
				result = b.getString("queryTagNameList_result");
				responseHeaderModel = b.getParcelable("responseHeader");
				if (responseHeaderModel != null && responseHeaderModel.getStatus().equals("2051301")) {
					tagAreaList.clear();
					tagAreaModel = null;			
					tagAreaList = b.getParcelableArrayList("tagAreaList");
					if (tagAreaList == null || tagAreaList.isEmpty()) {
						if(lanmuListView != null){
							lanmuListView.setVisibility(View.GONE);
						}
					} else {
						if(lanmuListView != null){
							lanmuListView.setVisibility(View.VISIBLE);
							adapter.setTagAreaList(handleTagAreaListIsNull(tagAreaList));
							GridViewHeightUtil.setListViewHeightBasedOnChildren(lanmuListView);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
	}
}
