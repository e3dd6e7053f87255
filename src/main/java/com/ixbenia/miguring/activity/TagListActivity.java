/*
 * Shows a pull-to-refresh list of tag names and opens a tag's music list when a row is tapped. On
 * creation it loads the last saved list from a local database, plus a version number from shared
 * preferences, so the list can be shown before any network call. startDataThread begins the first
 * load. Results arrive as message 76 through handleMessage, which replaces the list, stores the
 * new version and rewrites the database on a background thread. Footer states 3, 5 and 6 mark
 * failed loads that a footer tap or a pull can retry. State 1 marks a load in progress, and 0
 * marks idle. isRefresh separates a header pull from a footer load so that errors are reported in
 * the right place.
 */
package com.ixbenia.miguring.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.ixbenia.miguring.R;
import com.ixbenia.miguring.activity.ringlibrary.HitSongActivityGroup;
import com.ixbenia.miguring.adapter.TagDataListAdapter;
import com.ixbenia.miguring.asyncTask.GetTagNameListAsyncTask;
import com.ixbenia.miguring.db.LMSharedPreferences;
import com.ixbenia.miguring.db.TagListDBAdapter;
import com.ixbenia.miguring.model.TagModel;
import com.ixbenia.miguring.util.ActivityManager;
import com.ixbenia.miguring.util.MiguRingUtils;
import com.ixbenia.miguring.widget.LoadingStatuView;
import com.ixbenia.miguring.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class TagListActivity extends BasicActivity implements AdapterView.OnItemClickListener, PullToRefreshListView.OnRefreshListener {
	
	/**模块进入码，作为BasicActivity的唯一标识：“com.ixbenia.miguring.activity.TagListActivity”*/
	public static final String TAG_TAG_LIST_ACTIVITY = "com.ixbenia.miguring.activity.TagListActivity";
	
	/**
	 * Same list object given to the adapter, so it is cleared and refilled in place rather than
	 * replaced.
	 */
	private ArrayList<TagModel> ringList;
	private TagDataListAdapter adapter;
	private Context mContext;
	private PullToRefreshListView listView;							//自定义的List控件，支持下拉头部和上拉尾部的显示和隐藏
	private LoadingStatuView statuView;								// 底部状态显示View
	private GetTagNameListAsyncTask tagAsyncTask;					// 获取标签名称列表异步类
	private LMSharedPreferences sp;									// SharedPreferences存储类
	private TagListDBAdapter dbAdapter;								// 获取标签名称列表的数据库操作类
	/**
	 * Sent with every tag request and replaced by the tagsVersion of each successful response.
	 */
	private int tagVersion;											// 获取标签列表的版本号，默认值为-1
	/**
	 * True only while a header pull started through onRefresh with a non-empty list is in flight.
	 */
	private boolean isRefresh;										// ListView控件是否处在刷新状态
	
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Prefers the parent activity, such as a hosting activity group, as the context for views,
		// toasts and navigation.
		mContext = getParent();
		if(mContext == null){
			mContext = TagListActivity.this;
		}
		if(mContext == null){
			mContext = getApplicationContext();
		}
		tag = TAG_TAG_LIST_ACTIVITY;
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			firstMenuName = bundle.getString("firstMenuName");
		}else{
			firstMenuName = "";
		}
		secondMenuName = getString(R.string.tag_list_name);
		setContentView(R.layout.tag_list_activiy);							// 设置布局
		setActivityTitleType(1);											// 设置标题栏类型
		setTitleName(secondMenuName);										// 设置标题名
		setShowBackButton(true);
		
		// Must run before initView, because the adapter is built from the ringList read here.
		readSavedDbData();									// 从本地数据库读取保存的上次浏览的数据
		initView();											// 初始化其他界面元素
	}
	
	/**初始化界面数据*/
	private void initView() {
		listView = (PullToRefreshListView) findViewById(R.id.lvMusicList);
		statuView = new LoadingStatuView(mContext);		// 底部状态显示View
		// The footer starts in state 1 (loading) until the first result or error changes it.
		statuView.setViewState(1);
		statuView.setOnClickListener(this);
		listView.addFooterView(statuView);
		adapter = new TagDataListAdapter(mContext, ringList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setonRefreshListener(this);
	}
	
	/**读取本地数据库，获取上次浏览的数据
	 */
	private void readSavedDbData(){
		sp = new LMSharedPreferences(mContext);
		// -1 is used when no version has been stored yet.
		tagVersion = sp.getInt("tagsVersion", -1);
		// The database is opened only once per activity, and then only to read the cached tags.
		if(dbAdapter == null){
			dbAdapter = new TagListDBAdapter(mContext);
			dbAdapter.open();
		}
		ringList = dbAdapter.fetchTagDataList();
	}
	
	/**开启线程，获取列表数据
	 * <p>
	 * @param type 1：进入应用的初始获取数据
	 * 		2：手动下拉刷新数据
	 */
	private void startThreadToLoadData(int type) {
		if(type == 1){													
			// A footer load starts only before the first start or when the footer is idle (0) or
			// in an error state (3, 5, 6). This keeps two initial loads from overlapping.
			if(hasStartDataThread == false || statuView.getViewState() == 0 
					|| statuView.getViewState() == 5 || statuView.getViewState() == 6 
					|| statuView.getViewState() == 3){
				
				statuView.setViewState(1);
				// Any task still running is stopped and dropped before the new one starts, so only
				// one task posts to mHandler.
				if(tagAsyncTask != null && tagAsyncTask.getStatus() == AsyncTask.Status.RUNNING){
					tagAsyncTask.stopTask();
					tagAsyncTask.cancel(true);
					tagAsyncTask = null;
				}
				tagAsyncTask = new GetTagNameListAsyncTask(mContext, mHandler);
				tagAsyncTask.execute(tagVersion);
			}
		}else if(type == 2){
			// A pull refresh starts without the state check; onRefresh has already cancelled any
			// running initial load.
			tagAsyncTask = new GetTagNameListAsyncTask(mContext, mHandler);
			tagAsyncTask.execute(tagVersion);
		}
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Only a footer showing a failure (3 server, 5 network, 6 IO) reacts to a tap, by retrying
		// the footer load.
		if(v == statuView){
			if (statuView.getViewState() == 3 
					||	statuView.getViewState() == 5 
					||	statuView.getViewState() == 6) {
				startThreadToLoadData(1);
			}
		}
	}
	
	/**异步网络异常信息
	 */
	@Override
	protected void doExceptionNet(int asytaskKey) {
		// A failed pull keeps the cached rows, resets the footer to idle and shows a toast. A
		// failed footer load switches the footer to the retryable state 5.
		if(isRefresh == true){
			isRefresh = false;
			listView.onRefreshComplete();
			statuView.setViewState(0);
			Toast.makeText(mContext, R.string.tip_net_io_exception, Toast.LENGTH_SHORT).show();
		}else{
			statuView.setViewState(5);
		}
	}
	
	/**异步IO异常信息 */
	@Override
	protected void doExceptionIO(int asytaskKey) {
		// Same split as the network case, except a failed footer load shows state 6.
		if(isRefresh == true){
			isRefresh = false;
			listView.onRefreshComplete();
			statuView.setViewState(0);
			Toast.makeText(mContext, R.string.tip_net_io_exception, Toast.LENGTH_SHORT).show();
		}else{
			statuView.setViewState(6);
		}
	}
	
	@Override
	protected void onDestroy() {
		// Stops a running task so that it does not deliver results to a destroyed activity.
		if(tagAsyncTask != null && tagAsyncTask.getStatus() == AsyncTask.Status.RUNNING){
			tagAsyncTask.stopTask();
			tagAsyncTask.cancel(true);
			tagAsyncTask = null;
		}
		super.onDestroy();
	}
	
	/**异步返回消息处理*/
	protected void handleMessage(Message msg) {
		super.handleMessage(msg);
		Bundle bundle = msg.getData();
		switch(msg.what){
			case 76:
				doChartDetailMessageBundle(bundle);
				break;
		}
	}
	
	/**
	 * 处理获取标签列表的异步返回结果
	 */
	private void doChartDetailMessageBundle(Bundle bundle){
		if(bundle != null){
			String status = bundle.getString("status");
			String desc = bundle.getString("desc");
			// Only this status string counts as success; any other value, or a missing one, takes
			// the failure branch.
			if("8000111".equals(status)){
				tagVersion = bundle.getInt("tagsVersion");
				List<TagModel> dataList = bundle.getParcelableArrayList("resultList");
				
				// On a pull, the header is closed first. Old rows are dropped and the list is
				// scrolled to the top only when new rows arrived.
				if(isRefresh == true){
					listView.onRefreshComplete();
					MiguRingUtils.isEmpty(desc);
					if(dataList != null && dataList.size() > 0){
						ringList.clear();
						listView.setSelection(0);
					}
				}
				// An empty or missing result list keeps the current rows, and the new version is
				// then not written to preferences.
				if (dataList != null && dataList.size() > 0) {
					if(ringList == null){
						ringList = new ArrayList<TagModel>();
					}else{
						ringList.clear();
					}
					ringList.addAll(dataList);
					adapter.setRingList(ringList);
					adapter.notifyDataSetChanged();
					if(sp == null){
						sp = new LMSharedPreferences(mContext);
					}
					// The version is saved only together with new data, so the stored version
					// always matches the cached rows.
					sp.putInt("tagsVersion", tagVersion);
					
					// Rewrites the database off the UI thread, using the list received in the
					// message rather than ringList.
					Runnable run = new SaveDataToDbRunnable(mContext, dataList);
					Thread thread = new Thread(run);
					thread.start();
				}
				statuView.setViewState(0);
			}else{
				if(isRefresh == true){
					isRefresh = false;
					listView.onRefreshComplete();
					statuView.setViewState(0);
					Toast.makeText(mContext, R.string.tip_load_data_fail_refresh, Toast.LENGTH_SHORT).show();
				}else{
					statuView.setViewState(3);
					Toast.makeText(mContext, desc, Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The click position is shifted down by one before indexing the adapter, so row 1 maps to
		// item 0.
		TagModel model = adapter.getItem(position - 1); 
		if(model != null){
			Bundle bundle = new Bundle();
			bundle.putParcelable("TAG_MODEL", model);
			bundle.putString("firstMenuName", secondMenuName);
			ActivityManager.gotoActivity(mContext, ActivityManager.ACTIVITY_TAG_MUSIC_LIST, bundle, 0, HitSongActivityGroup.group);
			MiguRingUtils.writeActionLog(mContext, R.string.mobstat_tag_music_list_detail, secondMenuName);
		} 
	}

	@Override
	public void onRefresh() {
		// With nothing cached there is nothing to refresh. The header closes at once, and a footer
		// reload starts only if the last load failed.
		if(ringList == null || ringList.isEmpty()){
			if(statuView.getViewState() == 5 
					|| statuView.getViewState() == 6 || statuView.getViewState() == 3){
				isRefresh = false;
				startThreadToLoadData(1);
			}
			listView.onRefreshComplete();
		}else{
			// A pull on a populated list cancels a footer load still in progress (state 1) before
			// starting its own request.
			if(statuView.getViewState() == 1 && tagAsyncTask != null 
					&& tagAsyncTask.getStatus() == AsyncTask.Status.RUNNING){
				tagAsyncTask.stopTask();
				tagAsyncTask.cancel(true);
				tagAsyncTask = null;
			}
			isRefresh = true;
			startThreadToLoadData(2);
		}
	}
	
	/**异步执行的类的开启时操作 */
	@Override
	public void startDataThread() {
		// Runs once per activity instance. It loads through the footer when the list is empty, or
		// through the list's own refresh when cached rows exist.
		if(hasStartDataThread == false){
			if(ringList == null || ringList.isEmpty()){
				startThreadToLoadData(1);
			}else{
				listView.setListViewRefresh();
			}
			hasStartDataThread = true;
		} 
	}
	
	/**负责保存数据到数据库的线程类*/
	class SaveDataToDbRunnable implements Runnable{
		private Context context;
		/**需要保存的数据*/
		private List<TagModel> dataList;
		
		public SaveDataToDbRunnable(Context context, List<TagModel> dataList){
			this.context = context;
			this.dataList = dataList;
		}
		@Override
		public void run() {
			TagListDBAdapter tagListDbAdapter = new TagListDBAdapter(context);
			tagListDbAdapter.open();
			// All rows are deleted before inserting, so an empty dataList leaves the table empty.
			tagListDbAdapter.deleteAllData();
			if(dataList != null && !dataList.isEmpty()){
				tagListDbAdapter.insertTagList(dataList);
			}
		}
	}
}
