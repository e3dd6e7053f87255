/*
 * Shows a pull-to-refresh, paged list of UserLikeModel entries. A refresh, a scroll to the end or
 * a tap on the footer calls startThreadToLoadData, which runs UserLikeDetailAsyncTask with an
 * empty start id or the last entry's like-user id. The result comes back as message 57 to
 * doDetailBundle, which merges pages into dataTotalList and updates the paging flags. The
 * LoadingStatuView footer state gates every load. When SyncService's contacts task is running, the
 * display waits for a broadcast. Back hands likeUserSum to the caller.
 */
package com.ixbenia.miguring.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Toast;

import com.ixbenia.miguring.R;
import com.ixbenia.miguring.adapter.UserLikedMessageDetailAdapter;
import com.ixbenia.miguring.asyncTask.UserLikeDetailAsyncTask;
import com.ixbenia.miguring.model.UserLikeModel;
import com.ixbenia.miguring.service.SyncService;
import com.ixbenia.miguring.util.MiguRingUtils;
import com.ixbenia.miguring.widget.LoadingStatuView;
import com.ixbenia.miguring.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class UserLikedMessageDetailActivity extends BasicActivity implements
		AdapterView.OnItemClickListener, AbsListView.OnScrollListener, PullToRefreshListView.OnRefreshListener {
	private PullToRefreshListView listView;
	private UserLikedMessageDetailAdapter adapter;
	/**
	 * Every page loaded since the last refresh, in arrival order. The adapter is given this same
	 * list.
	 */
	private List<UserLikeModel> dataTotalList;
	/**
	 * Size of the first page after a refresh. Any later page smaller than it ends paging: a first
	 * page of 20 followed by one of 12 sets isEnd.
	 */
	private int refrenceCount;
	private boolean isEnd;
	/**
	 * True from the start of a refresh until its result or error arrives. It decides whether the
	 * next result replaces or extends the list.
	 */
	private boolean isRefreshing;
	private LoadingStatuView statuView;
	
	private UserLikeDetailAsyncTask detailAsyncTask;
	
	/**
	 * Set when data arrived while the contacts sync task was running, so the broadcast receiver
	 * knows there are rows waiting to be shown.
	 */
	private boolean isGetDataSucc;
	/**
	 * -1 means no count has been received. onBackPressed returns a result only when it is not -1.
	 */
	private int likeUserSum=-1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_liked_message_detail_activiy);
		
		setActivityTitleType(1);
		
		setShowBackButton(true);
		
		setTitleName(R.string.title_friend_sync_message);
		
		if (dataTotalList == null) {
			dataTotalList = new ArrayList<UserLikeModel>();
		}
		// Registration must come first because onDestroy always unregisters contactReceiver.
		registBroadcastReceiver();
		initWidgetAndData();
		startThreadToLoadData(true);
	}
	
	private void initWidgetAndData() {
		listView = (PullToRefreshListView) findViewById(R.id.lvMessageList);
		statuView = new LoadingStatuView(this);
		// Footer states as this class uses them: 0 idle, 1 loading, 3 server failure on load-more,
		// 4 empty, 5 network error and 6 IO or refresh failure.
		statuView.setViewState(0);
		statuView.setOnClickListener(this);
		listView.addFooterView(statuView);
		adapter = new UserLikedMessageDetailAdapter(this);
		adapter.setRefrenceTime(System.currentTimeMillis());

		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(this);
		listView.setonRefreshListener(this);
	}
	
	/**
	 * Load-more proceeds only when paging has not ended, no refresh is running and the footer is
	 * idle or in an error state. It then sets the footer to 1, which also stops onScroll from
	 * starting it again. A refresh always proceeds, and shows the loading footer only when there
	 * are no rows.
	 */
	private void startThreadToLoadData(boolean isRefresh) {
		boolean isAbleToLoadData = false;
		if(!isRefresh){
			if(!isEnd && !isRefreshing && (statuView.getViewState()==0||statuView.getViewState()==5||statuView.getViewState()==6||statuView.getViewState()==3)){
				isAbleToLoadData = true;
				isRefreshing= false;
				statuView.setViewState(1);
			}
		}else{
			isAbleToLoadData = true;
			isRefreshing = true;
			if(dataTotalList==null||dataTotalList.isEmpty()){
				statuView.setViewState(1);
			}else{
				statuView.setViewState(0);
			}
		}
		
		if (isAbleToLoadData) {
			// Stops a running task first so that its late result cannot mix with the new request.
			if(detailAsyncTask != null && detailAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
				detailAsyncTask.stopTask();
				detailAsyncTask.cancel(true);
				detailAsyncTask = null;
			}
			// A refresh sends an empty start id. Load-more uses the last row's like-user id as the
			// cursor, so dataTotalList must be non-empty; both callers that pass false check this.
			String startId="";
			if(!isRefresh){
				UserLikeModel model = dataTotalList.get(dataTotalList.size()-1);
				startId = model.getLikeUserId();
			}
			detailAsyncTask = new UserLikeDetailAsyncTask(this, mHandler);
			detailAsyncTask.execute(startId);
			
			
		}
	}
	
	@Override
	protected void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		// Message 57 carries the detail task's result bundle.
		case 57:
			Bundle bundle = msg.getData();
			doDetailBundle(bundle);
			break;

		default:
			break;
		}
	}
	
	private void doDetailBundle(Bundle bundle){
		String status = bundle.getString("status");
		String desc = bundle.getString("desc");
		// Only this status updates the list. Any other status goes to the failure branch below.
		if("7900066".equals(status)){
			
			likeUserSum=bundle.getInt("likeUserSum",-1);
			
			List<UserLikeModel>dataList = bundle.getParcelableArrayList("resultList");
			// A successful refresh replaces the list, so the paging counters are reset and the
			// view scrolls to the top.
			if(isRefreshing){
				dataTotalList.clear();
				refrenceCount = 0;
				isEnd = false;
				listView.setSelection(0);
			}
			
			if (dataList!=null&&dataList.size()>0) {
				dataTotalList.addAll(dataList);
			}
			
			// While the contacts sync task runs, the rows are kept in dataTotalList but not
			// displayed until contactReceiver gets a broadcast.
			if (!SyncService.isRunContactsAsyncTask) {
				statuView.setViewState(0);
				listView.onRefreshComplete();
				adapter.setDataList(dataTotalList);
				adapter.notifyDataSetChanged();
			}else{
				isGetDataSucc=true;
			}
			
			// The first page sets refrenceCount. A later null or shorter page sets isEnd. A later
			// page of equal or greater size leaves paging open.
			if(refrenceCount==0&&dataList!=null){
				refrenceCount = dataList.size();
			}else if(dataList==null||dataList.size()<refrenceCount){
				isEnd = true;
			}
			isRefreshing= false;
			
			// An empty result after success shows the empty text in the footer, and isEnd stops
			// further load-more attempts.
			if (dataTotalList==null||dataTotalList.isEmpty()) {
				isEnd = true;
				statuView.setViewState(4);
				statuView.getTextView().setText(R.string.user_like_detail_empty);
			}
		}else{

			// A failed refresh keeps any existing rows and shows the footer as idle, or as 6 when
			// there are none. A failed load-more shows state 3 together with the server's desc.
			if(isRefreshing){
				isRefreshing = false;

				listView.onRefreshComplete();
				if (dataTotalList!=null&&!dataTotalList.isEmpty()) {
					statuView.setViewState(0);
				}else{
					statuView.setViewState(6);
				}
				Toast.makeText(UserLikedMessageDetailActivity.this, R.string.tip_load_data_fail_refresh, Toast.LENGTH_SHORT).show();				
			}else{
				statuView.setViewState(3);
				Toast.makeText(UserLikedMessageDetailActivity.this, desc, Toast.LENGTH_SHORT).show();

			}
		}
	}
	
	
	
	@Override
	protected void onDestroy() {
		// Stopping the task here keeps a late result from reaching a destroyed activity.
		if (detailAsyncTask != null) {
			detailAsyncTask.stopTask();
			detailAsyncTask.cancel(true);
			detailAsyncTask = null;
		}
		
		unregisterReceiver(contactReceiver);
		super.onDestroy();
	}
	
	@Override
	public void onRefresh() {
		// With rows present, an in-flight load-more (footer 1) is stopped and replaced by a
		// refresh. With no rows, only an error footer triggers a retry; otherwise the header is
		// simply closed, for example while the first load is still running.
		if (dataTotalList!=null&&!dataTotalList.isEmpty()) {
			if (statuView.getViewState()==1) {
				if (detailAsyncTask!=null&&detailAsyncTask.getStatus()==AsyncTask.Status.RUNNING) {
					detailAsyncTask.stopTask();
					detailAsyncTask.cancel(true);
					detailAsyncTask=null;
				}
			}
			isRefreshing=true;
			startThreadToLoadData(true);
		}else{
			if(statuView.getViewState()==5||statuView.getViewState()==6||statuView.getViewState()==3){
				isRefreshing=false;
				listView.onRefreshComplete();
				startThreadToLoadData(true);
			}else{
				listView.onRefreshComplete();
			}
		}		
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Fires when the visible range reaches the item just before the last. For example, with 22
		// items, 15 first and 6 visible, 21 ≥ 21 triggers a load, unless paging has ended, the
		// list is in state 2 or 4, or the footer is already loading.
		if (totalItemCount>1&&(firstVisibleItem+visibleItemCount>=totalItemCount-1)&&dataTotalList!=null&&!dataTotalList.isEmpty()) {
			if(!isEnd && (listView.getState()!=2&&listView.getState()!=4) && statuView.getViewState()!=1){
				startThreadToLoadData(false);
			}
		}		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Subtracts one so the row position lines up with the adapter item, clamping position 0 to
		// item 0.
		UserLikeModel model = adapter.getItem(position-1<0?0:position-1);
		if (model!=null) {
			MiguRingUtils.isEmpty(model.getCreaterName());
		}

	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		// A footer tap retries only from an error state. With rows it loads the next page;
		// otherwise it refreshes.
		if (v == statuView) {
			if (statuView.getViewState()==5||statuView.getViewState()==6||statuView.getViewState()==3) {
				if (dataTotalList!=null&&!dataTotalList.isEmpty()) {
					startThreadToLoadData(false);
				} else {
					startThreadToLoadData(true);
				}
			}
		}
	}
	
	@Override
	protected void doExceptionNet(int asytaskKey) {
		if(isRefreshing){
			isRefreshing = false;
				listView.onRefreshComplete();
				if (dataTotalList!=null&&!dataTotalList.isEmpty()) {
					statuView.setViewState(0);
				}else{
					statuView.setViewState(5);
				}
				Toast.makeText(this, R.string.tip_net_io_exception, Toast.LENGTH_SHORT).show();
		}else{
			statuView.setViewState(5);
		}
	}
	@Override
	protected void doExceptionIO(int asyTaskKey) {
		if(isRefreshing){
			isRefreshing = false;

			listView.onRefreshComplete();
			if (dataTotalList!=null&&!dataTotalList.isEmpty()) {
				statuView.setViewState(0);
			}else{
				statuView.setViewState(6);
			}
			Toast.makeText(this, R.string.tip_net_io_exception, Toast.LENGTH_SHORT).show();
		}else{
			statuView.setViewState(6);
		}
	}
	
	
	private void registBroadcastReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("broadcast.action.readContaoctEnd");
		intentFilter.addAction("broadcast.action.contactChanged");
		this.registerReceiver(contactReceiver, intentFilter);
	}
	
	/**
	 * Both actions do the same thing: show rows that were held back while the contacts sync ran.
	 */
	BroadcastReceiver contactReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("broadcast.action.readContaoctEnd".equals(action)) {
				if(isGetDataSucc){
					statuView.setViewState(0);
					listView.onRefreshComplete();
					adapter.setDataList(dataTotalList);
					adapter.notifyDataSetChanged();
				}
			}else if("broadcast.action.contactChanged".equals(action)){
				if(isGetDataSucc){
					statuView.setViewState(0);
					listView.onRefreshComplete();
					adapter.setDataList(dataTotalList);
					adapter.notifyDataSetChanged();
				}
			}
		}
	};
	
	@Override
	public void onBackPressed() {
		// setResult must come before super.onBackPressed finishes the activity, or the caller
		// would not receive the count.
		if(likeUserSum!=-1){
			Intent intent = new Intent();   
			intent.putExtra("likeUserSum", likeUserSum);   
			setResult(RESULT_OK, intent);
		}
		
		super.onBackPressed();
	}
}
