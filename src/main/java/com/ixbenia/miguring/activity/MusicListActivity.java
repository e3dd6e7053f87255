/*
 * Shows the ring tones of one chart, named by the "chartName" extra, one page at a time. The
 * friend chart, named by the friend_crtb_title string, is fetched with QueryPackageTask for the
 * given phoneNumber. Any other chart is fetched with LoadPageTask, starting at songs.size().
 * Results arrive in handleMessage as type 4004 or 4015 and are appended to songs. Regular chart
 * pages are also cached with ChartDao and ColorRingDao, together with a version and an end flag,
 * and onCreate reuses that cache unless it is empty or out of date. The footer's state gates every
 * load: 0 is idle, 1 is loading, and 3, 5 and 6 are errors that a click retries.
 */
package com.ixbenia.miguring.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.ixbenia.miguring.AppConfig;
import com.ixbenia.miguring.R;
import com.ixbenia.miguring.adapter.ColorRingListAdapter;
import com.ixbenia.miguring.model.ColorRingModel;
import com.ixbenia.miguring.storage.ChartDao;
import com.ixbenia.miguring.storage.ColorRingDao;
import com.ixbenia.miguring.task.LoadPageTask;
import com.ixbenia.miguring.task.QueryPackageTask;
import com.ixbenia.miguring.util.ActivityLauncher;
import com.ixbenia.miguring.widget.LoadMoreFooterView;

import java.util.ArrayList;
import java.util.List;

/** 乐曲列表Activity，包含TabActivity的子Tab乐曲信息 */
public class MusicListActivity extends BasicActivity implements
		AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

	/** 容纳所有歌曲列表的view */
	private ListView listView;

	/** 为空的时候的状态 */
	private ImageView emptyView;

	/** 歌曲列表 */
	private List songs;

	/** 第一次从网络加载到的歌曲数目 */
	private int totalCount;

	/** 是否还有更多数据 */
	private boolean noMoreData;

	/** 歌曲列表适配器 */
	private ColorRingListAdapter adapter;

	/** 加载更多View */
	private LoadMoreFooterView loadMoreFooter;

	/** 分页加载的Task */
	private LoadPageTask loadTask;
	/** 加载好友彩铃的task */
	private QueryPackageTask friendLoadTask;
	/** 当前Tab名 */
	private String chartName;
	/** 如果为好友彩铃，需要查询的手机号码 */
	private String phoneNumber;

	/**
	 * lastPosition is not read anywhere in this class.
	 */
	private int lastPosition = -1;

	/**
	 * 分页加载指定榜单的歌曲
	 */
	private void loadMore(String chartName) {
		// 如果列表尾部为空闲状态，且还有更多数据
		if (loadMoreFooter.getState() == 0
				&& !noMoreData) {
			// Moving the footer to state 1 before starting the task blocks further calls, such as
			// repeated scroll callbacks, until the result resets it.
			loadMoreFooter.setState(1);
			loadMoreFooter.setVisibility(View.VISIBLE);
			// 如果为好友彩铃
			if (chartName
					.equals(getResources().getString(R.string.friend_crtb_title))) {
				if (friendLoadTask != null) {
					friendLoadTask.cancel(true);
					friendLoadTask = null;
				}
				friendLoadTask = new QueryPackageTask(this, handler);
				// The friend query gets only the phone number, with no offset.
				friendLoadTask.execute(new String[] { phoneNumber });
			} else {
				if (loadTask != null) {
					loadTask.cancel(true);
					loadTask = null;
				}
				loadTask = new LoadPageTask(this, handler, chartName);
				// The offset is the number of songs already shown; for example, with 20 loaded the
				// next page starts at 20. Any earlier task is cancelled first.
				loadTask.execute(songs.size());
			}
		}
	}

	@Override
	protected final void onConnectTimeout(int type) {
		// A timeout sets state 5 and an I/O error sets state 6; onClick treats both as retryable.
		loadMoreFooter.setState(5);
	}

	@Override
	protected final void onConnectIoError(int type) {
		loadMoreFooter.setState(6);
	}

	@Override
	protected final void handleMessage(Message msg) {
		super.handleMessage(msg);
		Bundle data = msg.getData();
		if (msg.what == 4004) {
			if (data != null) {
				String status = data.getString("status");
				String desc = data.getString("desc");
				// 如果获取榜单详情成功
				if ("2000001".equals(status)) {
					List resultList = data.getParcelableArrayList("resultList");
					// 创建榜单列表数据库的操作对象
					ChartDao chartDao = new ChartDao(this);
					chartDao.openDatabase();
					// On success the full accumulated list is written to the cache. The tone rows
					// for this chart are deleted and re-inserted, and the chart's version is taken
					// from AppConfig.headerMap, or "0" when there is none.
					if (resultList != null && resultList.size() > 0) {
						songs.addAll(resultList);
						adapter.setItems(songs);
						adapter.notifyDataSetChanged();
						String version = null;
						if (AppConfig.headerMap != null)
							version = (String) AppConfig.headerMap.get(chartName);
						chartDao.updateDetailVersion(chartName, version == null ? "0"
								: version);
						ColorRingDao dao = new ColorRingDao(this);
						dao.openDatabase();
						dao.deleteTones(chartName);
						dao.insertTones(chartName, songs);
					}
					loadMoreFooter.setState(0);
					loadMoreFooter.setVisibility(View.GONE);
					// 第一次加载时记录每页数量，之后返回的数量不足则表示没有更多数据
					if (totalCount == 0 && resultList != null) {
						totalCount = resultList.size();
					} else if (resultList == null
							|| resultList.size() < totalCount) {
						noMoreData = true;
					}
					
					//储存是否已经没有更多数据，没有更多数据则设成true，否则设成false
					if(noMoreData){
						chartDao.updateIsEnd(chartName, true);
					} else {
						chartDao.updateIsEnd(chartName, false);
					}
						
				} else {
					Toast.makeText(this.getParent(), desc, Toast.LENGTH_SHORT)
							.show();
					// On failure the footer goes to the error state so a tap can retry. noMoreData
					// is left unchanged.
					loadMoreFooter.setState(3);
				}
			}

		} else if (msg.what == 4015) {
			// 加载好友彩铃
			if (data != null) {
				String status = data.getString("status");
				String desc = data.getString("desc");
				// 如果成功
				if (status != null && "3000010".equals(status)) {
					List resultList = data.getParcelableArrayList("resultList");
					if (resultList != null && resultList.size() > 0) {
						songs.addAll(resultList);
						adapter.setItems(songs);
						adapter.notifyDataSetChanged();
					}
					loadMoreFooter.setState(0);
					loadMoreFooter.setVisibility(View.GONE);
					// 第一次加载时记录每页数量，之后返回的数量不足则表示没有更多数据
					if (totalCount == 0 && resultList != null) {
						totalCount = resultList.size();
					} else if (resultList == null
							|| resultList.size() < totalCount) {
						noMoreData = true;
					}
					// 好友彩铃为空
				} else if (status != null && "3000011".equals(status)) {
					loadMoreFooter.setState(0);
					loadMoreFooter.setVisibility(View.GONE);
					emptyView.setImageResource(R.drawable.friend_tone_empty);
					listView.setEmptyView(emptyView);
					// 彩铃业务未开通
				} else if (status != null && "3100011".equals(status)) {
					loadMoreFooter.setState(0);
					loadMoreFooter.setVisibility(View.GONE);
					emptyView.setImageResource(R.drawable.friend_tone_notopen);
					listView.setEmptyView(emptyView);
				} else {
					Toast.makeText(this.getParent(), desc, Toast.LENGTH_SHORT)
							.show();
					loadMoreFooter.setState(3);
				}
			}
		}
	}

	@Override
	public final void onPlayStop(String tag) {
		// Stops started by this activity carry its own tag and are skipped, because onClick
		// refreshes the adapter itself.
		if (!(activityTag.equals(tag))) {
			// 播放结束
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public final void onPlayBufferFail() {
		// The list is redrawn so rows show the new play state.
		super.onPlayBufferFail();
		adapter.notifyDataSetChanged();
	}

	@Override
	public final void onPlayCompletion() {
		// 播放结束
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// The footer acts as a retry button only in error states 3, 5 and 6. It is reset to 0
		// first because loadMore only runs from the idle state.
		if (v == loadMoreFooter) {
			/*
			 * 当加载出错时，可用该按钮进行重新加载
			 */
			if (loadMoreFooter.getState() == 3
					|| loadMoreFooter.getState() == 5
					|| loadMoreFooter.getState() == 6) {
				loadMoreFooter.setState(0);
				// 重新加载当前页；
				loadMore(chartName);
			}
		} else if (v.getId() == R.id.ivRingToneIcon) {
			// The icon's tag must be an Integer that adapter.getModel accepts.
			int tag = ((Integer) v.getTag()).intValue();
			ColorRingModel model = adapter.getModel(tag);
			// 如果播放的是当前播放，则停止播放
			if (AppConfig.currentFilePath != null
					&& AppConfig.currentFilePath.equals(model.getShareUrl())) {
				stopPlaying(activityTag);
			} else {
				// 非当前播放，则停止之前的播放
				stopPlaying(activityTag);
				// A null or empty share URL shows a toast and returns before the list refresh
				// below.
				if (model.getShareUrl() == null
						|| "".equals(model.getShareUrl())) {
					Toast.makeText(this, R.string.tip_music_can_not_play, Toast.LENGTH_SHORT)
							.show();
					return;
				}
				Toast.makeText(this, R.string.tip_music_waiting,
						Toast.LENGTH_SHORT).show();
				playTone(model.getShareUrl(), model.getRingId());
				
				//统计
				com.baidu.mobstat.f.a(this, getString(R.string.mobstat_play), chartName);
			}
			// Redraws the rows so the play icons match the new state.
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The tag is set before anything can play, and onPlayStop compares against it.
		activityTag = this.toString();
		// The extras must be present, and chartName must be non-null because it is used in equals
		// calls.
		Bundle b = this.getIntent().getExtras();
		chartName = b.getString("chartName");
		phoneNumber = b.getString("phoneNumber");
		this.setContentView(R.layout.music_list_activiy);
		// 设置标题
		this.setTitleStyle(1);
		this.setTitleText(chartName);
		this.enableBackButton(true);
		// 乐曲列表
		listView = (ListView) this.findViewById(R.id.lvMusicList);
		emptyView = (ImageView) this.findViewById(R.id.ivMusicEmpty);
		loadMoreFooter = new LoadMoreFooterView(this.getParent());
		loadMoreFooter.setState(0);
		loadMoreFooter.setOnClickListener(this);
		loadMoreFooter.setVisibility(View.GONE);
		// The footer is added before setAdapter; older Android versions require that order.
		listView.addFooterView(loadMoreFooter);

		// The adapter is built on this same list, and handleMessage adds to it.
		songs = new ArrayList();
		adapter = new ColorRingListAdapter(this, songs, false);
		adapter.setClickListener(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(this);
		// 看是不是需要请求网络， 如果需要则加载第0页，否则加载数据库
		// 创建榜单列表数据库的操作对象
		ChartDao chartDao = new ChartDao(this);
		chartDao.openDatabase();
		
		//查询本地数据库中是否有当前榜单的版本号
		String detailVersion = chartDao.getDetailVersion(chartName);   // 获取的榜单的详细信息的版本号
		//获取当前榜单是否已经没有更多数据
		boolean isEnd = chartDao.isEnd(chartName);
		
		ColorRingDao toneDao = new ColorRingDao(this);
		toneDao.openDatabase();
		List list = toneDao.getToneList(chartName);
		String toneVersion = null;
		if (AppConfig.headerMap != null)
			toneVersion = (String) AppConfig.headerMap.get(chartName);
		// An empty cache loads from the network. A cache whose two versions are both known and
		// differ, for example stored "3" and header "4", loads again from offset 0. Otherwise the
		// cached tones are shown with the saved end flag.
		if (list.isEmpty()) {
			loadMore(chartName);
		} else {		
			if(detailVersion != null && toneVersion != null && !detailVersion.equals(toneVersion)){                //获取榜单新的版本号并与本地缓存中的版本号进行比较，如果不同则重新从网络获取榜单详细信息
				loadMore(chartName);
			}else{
				songs.clear();
				songs.addAll(list);
				noMoreData = (isEnd) ? true : false;
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The player receiver is on only between onStart and onStop.
		this.setPlayerReceiverEnabled(true);
	}

	@Override
	protected void onStop() {
		super.onStop();
		this.setPlayerReceiverEnabled(false);
	}

	@Override
	protected void onDestroy() {
		// Only the chart task is cancelled here.
		if (loadTask != null && !loadTask.isCancelled()) {
			loadTask.cancel(true);
			loadTask = null;
		}
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position,
			long id) {
		// The header count is subtracted from the list position to get the adapter index. A null
		// model is ignored.
		ColorRingModel model = adapter.getModel(position - listView.getHeaderViewsCount());
		if (model != null) {
			Bundle extra = new Bundle();
			extra.putInt("intentKeyToneFrom", 2);
			extra.putString("intentKeyCrbtId", model.getRingId());
			extra.putString("intentKeyAlertToneId",
					model.getRingName());
			extra.putString("intentKeyFriendPhoneNumber",
					this.phoneNumber);
			// The details screen is opened with the parent as its context and gets the ring id,
			// name and friend phone number.
			ActivityLauncher.openActivity(this.getParent(),
					16,
					extra, 0, null);
			//统计
			com.baidu.mobstat.f.a(this, getString(R.string.mobstat_view_detail), chartName);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// 如果不为好友彩铃
		if (!(chartName.equals(getResources().getString(
				R.string.friend_crtb_title)))) {
			// Loading triggers when the last visible item reaches the second-to-last row; the
			// footer counts as a row. Example: 20 songs plus footer gives 21 rows, so first 12
			// plus 8 visible (20 ≥ 20) loads more. totalItemCount > 1 keeps a footer-only list
			// from triggering, and the friend chart never pages on scroll.
			if (totalItemCount > 1
					&& firstVisibleItem + visibleItemCount >= totalItemCount - 1) {
				loadMore(chartName);
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
