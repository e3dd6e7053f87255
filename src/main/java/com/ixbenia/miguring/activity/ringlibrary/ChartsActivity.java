/*
 * Shows a ring-library chart list inside a pull-to-refresh scroll view, first from a cached JSON
 * reply and then from the network. onCreate builds the views and fills them from the ACache entry.
 * A pull or a delayed refresh calls onRefresh, which starts a RingLibraryChartsAsyncTask that
 * reports back through mHandler. handleMessage then updates the list, caches the raw reply and
 * ends the refresh. The scroll view sits in a static field so the static refresh methods, called
 * from outside an instance, can reach it.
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
import com.ixbenia.miguring.Constants;
import com.ixbenia.miguring.R;
import com.ixbenia.miguring.activity.BasicActivity;
import com.ixbenia.miguring.adapter.RingLibraryChartsAdapter;
import com.ixbenia.miguring.asyncTask.RingLibraryChartsAsyncTask;
import com.ixbenia.miguring.model.ADModel;
import com.ixbenia.miguring.model.ResponseHeaderModel;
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
public class ChartsActivity extends BasicActivity implements PullToRefreshBase.OnRefreshListener<ScrollView>{
	private static String TAG = "ChartsActivity";
	/**
	 * Static so showWaitHint and invisibleonResume can reach it; it is null until initView has
	 * run, and each new instance overwrites it.
	 */
	private static PullToRefreshScrollView refreshScrollView;
	private Context mContext;
	private String result;
	/**
	 * Cache key "ChartsActivityqueryTheCharts", written only after a successful network reply and
	 * read once in initViewData.
	 */
	private final String key = TAG + "queryTheCharts";
	private ListView charts_listView;
	private ResponseHeaderModel responseHeaderModel;
	/**
	 * Empty starting list for the adapter; later data reaches the adapter through setChartsList
	 * instead.
	 */
	private List<ADModel> chartsList = new ArrayList<ADModel>();
	private RingLibraryChartsAsyncTask chartsAsyncTask;
	private RingLibraryChartsAdapter chartsAdapter;
	private List<ADModel> theChartsList = new ArrayList<ADModel>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.charts_layout);
		// When embedded in an activity group, getParent returns the host activity, which is used
		// as the context; on its own it is null and the application context is used.
		mContext = getParent();
		if (mContext == null) {
			mContext = getApplicationContext();
		}
		initView();
		initViewData();
	}

	/**
	 * When the shared Constants flag asks for it, schedules one automatic refresh and clears the
	 * flag so it fires once; otherwise it only stops any running refresh indicator.
	 */
	public static void invisibleonResume() {
		if (Constants.ISREFRESH_CHARTS) {
			showWaitHint("正在刷新数据");
			Constants.ISREFRESH_CHARTS = false;
		} else {
			if(refreshScrollView != null){
				refreshScrollView.onRefreshComplete();
			}
		}
		AspLog.d(TAG, "调用onresum");
	}
	
	private void initView() {
		refreshScrollView = (PullToRefreshScrollView) findViewById(R.id.charts_pull_refresh_listview);
		refreshScrollView.setOnRefreshListener(this);
		refreshScrollView.getRefreshableView().setHorizontalScrollBarEnabled(false);
		refreshScrollView.getRefreshableView().setVerticalScrollBarEnabled(false);
		charts_listView = (ListView) findViewById(R.id.charts_listView);
		chartsAdapter = new RingLibraryChartsAdapter(mContext, chartsList);
		charts_listView.setAdapter(chartsAdapter);
	}
	
	private void initViewData() {
		// Shows the last cached reply at once so the list is not blank before a network refresh;
		// with no cache entry nothing is shown.
		String jsonString = ACache.get(mContext).getAsString(key);
		if (jsonString != null && !jsonString.isEmpty()) {
			LMNetworkJsonAnalyse analyse = new LMNetworkJsonAnalyse();
			try {
				Bundle bundle = analyse.analyseChartsData(jsonString);
				result = bundle.getString("queryTheCharts_result");
				responseHeaderModel = bundle.getParcelable("responseHeader");
				// Only a header with status 2051201 lets the cached list through; any other status
				// or a parse error leaves the list untouched.
				if (responseHeaderModel != null && responseHeaderModel.getStatus().equals("2051201")) {
					theChartsList.clear();
					theChartsList = bundle.getParcelableArrayList("theChartsList");
					setViewData();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	public static void showWaitHint(String string) {
		// Waits 500 ms before starting the refresh; it needs refreshScrollView to be set already,
		// or this call throws a NullPointerException.
		refreshScrollView.postDelayed(new Runnable() {
			@Override
			public void run() {
				refreshScrollView.refresh();
				AspLog.i(TAG, "排行榜自动下拉刷新");
			}
		}, 500);
	}
	
	@Override
	public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
		updateData();
	}


	@Override
	protected void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		// Case 156 carries the chart query reply: the raw JSON string, the parsed header and, on
		// success, the parsed list.
		case 156:
			Bundle bundle = msg.getData();
			result = bundle.getString("queryTheCharts_result");
			responseHeaderModel = (ResponseHeaderModel) bundle.getParcelable("responseHeader");
			if (responseHeaderModel == null) {
				Toast.makeText(this, getResources().getString(R.string.tip_connect_out_of_time), 300).show();
			}else {
				if (responseHeaderModel.getStatus().equals("2051201")) {
					theChartsList.clear();
					theChartsList = bundle.getParcelableArrayList("theChartsList");
					setViewData();
					// The raw string is cached only after a successful reply has been shown, so
					// initViewData restores the last good chart.
					ACache.get(mContext).put(key, result);
				} else {
					Toast.makeText(mContext, responseHeaderModel.getDesc(), 300).show();
				}
			}
			// Runs on every outcome, whether success, error status or no header, so the refresh
			// indicator stops after each reply.
			refreshScrollView.onRefreshComplete();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Hides the list when there is nothing to show; otherwise hands the new list to the adapter
	 * and sets the list height from its rows, so the whole list scrolls with the surrounding
	 * scroll view.
	 */
	private void setViewData() {
		if (theChartsList == null || theChartsList.isEmpty()) {
			if (charts_listView != null) {
				charts_listView.setVisibility(View.GONE);
			}
		} else {
			if (charts_listView != null) {
				charts_listView.setVisibility(View.VISIBLE);
				chartsAdapter.setChartsList(theChartsList);
				GridViewHeightUtil.setListViewHeightBasedOnChildren(charts_listView);
			}
		}
	}
	
	private void updateData() {
		UserModel user = UserProfile.getInstance().getUserModel();
		// Stops and drops any task still running so two replies never race to update the list.
		if (chartsAsyncTask != null && !chartsAsyncTask.isCancelled()) {
			chartsAsyncTask.stopTask();
			chartsAsyncTask.cancel(true);
			chartsAsyncTask = null;
		}
		// Without a user model no request is sent.
		if (user != null) {
			chartsAsyncTask = new RingLibraryChartsAsyncTask(ChartsActivity.this, mHandler);
			chartsAsyncTask.setUserModel(user);
			chartsAsyncTask.execute();
		}
	}

}
