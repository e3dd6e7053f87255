/*
 * Shows a paged list of hot tones under a scrolling header that holds an ad banner and a search
 * box, plus a second search bar that appears once the header has scrolled under the title. On
 * first resume it requests ads. It then either reuses the tones cached in the database for channel
 * "HotTones" or starts a LoadPageTask. Replies arrive in handleMessage, which appends tones and
 * rewrites the cache, the stored version and the end flag. Scrolling near the bottom calls
 * loadMore, which the footer state and reachedEnd gate so only one page request runs at a time.
 * After a failure the footer doubles as a retry button.
 */
package com.ixbenia.miguring.activity;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ixbenia.miguring.AppConfig;
import com.ixbenia.miguring.R;
import com.ixbenia.miguring.adapter.ColorRingListAdapter;
import com.ixbenia.miguring.model.ADModel;
import com.ixbenia.miguring.model.ChartModel;
import com.ixbenia.miguring.model.ColorRingModel;
import com.ixbenia.miguring.storage.ChartDao;
import com.ixbenia.miguring.storage.ColorRingDao;
import com.ixbenia.miguring.task.LoadPageTask;
import com.ixbenia.miguring.task.RefreshTask;
import com.ixbenia.miguring.util.ActivityLauncher;
import com.ixbenia.miguring.widget.AdBanner;
import com.ixbenia.miguring.widget.AdListView;
import com.ixbenia.miguring.widget.LoadMoreFooterView;
import com.ixbenia.miguring.widget.OnAdClickListener;

import java.util.ArrayList;
import java.util.List;

public class HotRecomMainActivity extends BasicActivity implements
		View.OnFocusChangeListener, AbsListView.OnScrollListener,
		AdapterView.OnItemClickListener, OnAdClickListener {

	private ImageButton topSearchButton;
	private ImageButton bottomSearchButton;
	private EditText topSearchEdit;
	private EditText bottomSearchEdit;
	private AdListView listView;
	private LinearLayout headerLayout;
	private LinearLayout searchLayout;

	private String channelId; // 热播channelId
	private boolean reachedEnd; // 是否已经取完所有的数据
	private boolean loadingMore; // 是否正在加载更多
	private boolean dataLoaded = false; // 是否加载过数据
	private LoadPageTask toneTask;
	/**
	 * Holds every tone loaded so far, in order; its size is the offset sent with the next page
	 * request.
	 */
	private List toneList;
	/**
	 * Set from the first successful page; a later page shorter than this, or with no list, marks
	 * the end of the data.
	 */
	private int firstPageSize; // 第一页的大小

	private ColorRingListAdapter toneAdapter;
	private LoadMoreFooterView footerView;

	// AD
	private RefreshTask adTask;
	private AdBanner adBanner;
	/**
	 * Set on ad failure, timeout or I/O error; while true, a banner click requests ads again
	 * instead of opening an ad.
	 */
	private boolean adLoadFailed;
	private List adList;
	private View adContainer;
	/**
	 * Top of the visible display frame, measured on the first scroll while still 0 and then
	 * reused.
	 */
	private int windowTop = 0;
	private int[] screenLocation = new int[2];

	@Override
	public final void onPlayCompletion() {
		toneAdapter.notifyDataSetChanged();
	}

	@Override
	public final void onPlayStop(String activityTag) {
		// activityTag equals channelId, so stops this screen caused itself are skipped here; its
		// own icon clicks refresh the adapter in onClick instead.
		if (!channelId.equals(activityTag)) {
			toneAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public final void onPlayBufferFail() {
		super.onPlayBufferFail();
		toneAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hot_recom_main_activity);
		setTitleStyle(1);
		setTitleRes(R.string.tab_name_hot_recom);
		// channelId is also the player tag, the database key for cached tones and the key looked
		// up in AppConfig.headerMap for the current version.
		channelId = "HotTones";
		activityTag = channelId;

		// The header is inflated on its own so it can be added as a list header and scroll with
		// the tones; its search box is the top one.
		headerLayout = (LinearLayout) LayoutInflater.from(
				getApplicationContext()).inflate(
				R.layout.hot_top_ad_search_layout, null);
		adContainer = headerLayout.findViewById(R.id.layoutAdView);
		adBanner = new AdBanner(this, adContainer);
		Drawable drawable = getResources().getDrawable(
				R.drawable.default_ad_drawable);
		adBanner.setDefaultDrawable(drawable);
		adBanner.setOnAdClickListener(this);
		topSearchEdit = (EditText) headerLayout
				.findViewById(R.id.editTextSearch);
		topSearchEdit.setOnFocusChangeListener(this);
		topSearchButton = (ImageButton) headerLayout
				.findViewById(R.id.ibtnSearchZoom);
		topSearchButton.setOnClickListener(this);

		listView = (AdListView) findViewById(R.id.lvHotRingTone);

		// The header and this bar reuse the same view ids, so each lookup is scoped to its own
		// container.
		searchLayout = (LinearLayout) findViewById(R.id.layoutSearch);
		bottomSearchEdit = (EditText) searchLayout
				.findViewById(R.id.editTextSearch);
		bottomSearchEdit.setOnFocusChangeListener(this);
		bottomSearchButton = (ImageButton) searchLayout
				.findViewById(R.id.ibtnSearchZoom);
		bottomSearchButton.setOnClickListener(this);

		// The footer starts hidden in state 0, the only state in which loadMore sends a request.
		footerView = new LoadMoreFooterView(getParent());
		footerView.setState(0);
		footerView.setVisibility(View.GONE);
		footerView.setOnClickListener(this);

		toneList = new ArrayList();
		toneAdapter = new ColorRingListAdapter(getParent(), toneList, true);
		toneAdapter.setClickListener(this);

		// The header takes list position 0, which is why onItemClick subtracts one before asking
		// the adapter.
		listView.addHeaderView(headerLayout);
		listView.addFooterView(footerView);
		listView.setAdapter(toneAdapter);
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(this);

		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		AppConfig.downloadProgress = dm.widthPixels;
		AppConfig.ringtoneType = dm.heightPixels;
	}

	@Override
	protected final void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case 4004: // 热播铃音
			// Cleared first so a later timeout or I/O error does not rewrite the footer for a
			// request that has already answered.
			loadingMore = false;
			Bundle b = msg.getData();
			if (b != null) {
				String status = b.getString("status");
				String desc = b.getString("desc");
				if ("2000001".equals(status)) { // 成功
					// This local list is only the new page and shadows the field; this.toneList is
					// the accumulated list.
					ArrayList toneList = b.getParcelableArrayList("resultList");
					ChartDao cd = new ChartDao(this);
					cd.openDatabase();
					if (toneList != null) {
						this.toneList.addAll(toneList);
						toneAdapter.setItems(this.toneList);
						toneAdapter.notifyDataSetChanged();
						String version = AppConfig.headerMap == null ? null
								: (String) AppConfig.headerMap
										.get(channelId);
						ChartModel chartModel = new ChartModel();
						chartModel.setId(channelId);
						// The chart tag is replaced with the current header version, or "0" when
						// none is known, and the whole accumulated list is saved, not just this
						// page.
						cd.deleteChart(channelId); // 删除旧版本的tag
						cd.insertChart(chartModel, version == null ? "0"
								: version); // 插入新版本的TAG
						ColorRingDao cd2 = new ColorRingDao(this);
						cd2.openDatabase();
						cd2.deleteTones(channelId);
						cd2.insertTones(channelId, this.toneList); // 保存数据
					}
					footerView.setState(0);
					footerView.setVisibility(View.GONE);
					// Example: a first page of 20 sets firstPageSize to 20; a later page of 12
					// sets reachedEnd, while a later page of 20 leaves it false.
					if (firstPageSize == 0) {
						firstPageSize = (toneList == null ? 0 : toneList.size());
					} else if (toneList == null
							|| toneList.size() < firstPageSize) {
						reachedEnd = true;
					}
					// Storing the flag lets onResume restore reachedEnd together with the cached
					// list.
					cd.updateIsEnd(channelId, reachedEnd); // 更新数据库中是否已到达底部
				} else { // 失败
					Toast.makeText(getParent(), desc, Toast.LENGTH_SHORT).show();
					// State 3 keeps the footer showing and makes it clickable, so onClick can
					// retry.
					footerView.setState(3);
				}
			}
			break;
		case 4005: // 广告
			Bundle bundle = msg.getData();
			if (bundle != null) {
				String status = bundle.getString("status");
				if ("1800000".equals(status)) {
					adLoadFailed = false;
					ArrayList fromInternet = bundle
							.getParcelableArrayList("resultList");
					// The ad list is replaced, not appended; the banner only gets new images and
					// restarts scrolling when the result is non-empty.
					adList.clear();
					if (fromInternet != null) {
						adList.addAll(fromInternet);
					}
					if (!adList.isEmpty()) {
						List<String> adUrls = new ArrayList<String>();
						for (ADModel model : (List<ADModel>) adList) {
							adUrls.add(model.getImageUrl());
						}
						adBanner.setImageUrls(adUrls);
						adBanner.startAutoScroll();
					}
				} else {
					adLoadFailed = true;
				}
			}
			break;
		case 260: // 重新加载广告
			updateBackButton();
			break;
		}
	}

	// 加载广告
	private void updateBackButton() {
		// Starts a fresh ad request: it clears the failure flag, makes sure adList exists, and
		// cancels any running ad task so only the newest one posts to handler.
		adLoadFailed = false;
		if (adList == null) {
			adList = new ArrayList();
		}
		if (adTask != null) {
			adTask.cancel(true);
			adTask = null;
		}
		adTask = new RefreshTask(handler); // 获取广告资源
		adTask.execute("");

	}

	@Override
	public void onStart() {
		super.onStart();
		setPlayerReceiverEnabled(true);
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	// 连接超时
	@Override
	protected final void onConnectTimeout(int status) {
		// Any timeout marks ads as failed, whichever request it came from, so the next banner
		// click retries them; a page load in flight leaves the footer in state 5, which a footer
		// click accepts as retryable.
		if (!adLoadFailed) {
			adLoadFailed = true;
		}
		if (loadingMore) {
			loadingMore = false;
			footerView.setState(5);
			footerView.setVisibility(View.VISIBLE);
		}
	}

	// 链接中断
	@Override
	protected final void onConnectIoError(int status) {
		if (!adLoadFailed) {
			adLoadFailed = true;
		}
		// Same as a timeout, but the footer goes to state 6.
		if (loadingMore) {
			loadingMore = false;
			footerView.setState(6);
			footerView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		if (view == topSearchButton) { // 搜索彩铃
			String content = topSearchEdit.getEditableText()
					.toString().trim();
			// Blank text is ignored; otherwise the keyboard is hidden, the box cleared and the
			// text passed as "searchContent", the key KeywordSearchActivity reads.
			if (content != null && content.length() > 0) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(topSearchEdit.getWindowToken(), 0);
				topSearchEdit.setText(null);
				topSearchEdit.clearFocus();
				Bundle bundle = new Bundle();
				bundle.putString("searchContent", content);
				ActivityLauncher.openActivity(this, 3,
						bundle, 0, HotRecomActivityGroup.current);
				// mobstat
				com.baidu.mobstat.f.a(this,
						getString(R.string.mobstat_search),
						getString(R.string.tab_name_hot_recom));
			}
		} else if (view == bottomSearchButton) { // 搜索彩铃
			String content = bottomSearchEdit.getEditableText()
					.toString().trim();
			if (content != null && content.length() > 0) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(bottomSearchEdit.getWindowToken(),
						0);
				bottomSearchEdit.setText(null);
				bottomSearchEdit.clearFocus();
				Bundle bundle = new Bundle();
				bundle.putString("searchContent", content);
				ActivityLauncher.openActivity(this, 3,
						bundle, 0, HotRecomActivityGroup.current);
				// mobstat
				com.baidu.mobstat.f.a(this,
						getString(R.string.mobstat_search),
						getString(R.string.tab_name_hot_recom));
			}
		} else if (view == footerView) { // 加载更多
			// Only states 3, 5 and 6 allow a retry; resetting to 0 first lets loadMore pass its
			// gate, so clicks while idle or loading do nothing.
			if (footerView.getState() == 3
					|| footerView.getState() == 5
					|| footerView.getState() == 6) {
				footerView.setState(0);
				loadMore();
			}
		} else if (view.getId() == R.id.ivRingToneIcon) { // 播放
			// The icon's tag is an adapter position with no header offset; tapping the tone now
			// playing, matched by share URL, only stops it.
			int position = (Integer) view.getTag();
			ColorRingModel item = toneAdapter.getModel(position);
			if (AppConfig.currentFilePath != null
					&& AppConfig.currentFilePath
							.equals(item.getShareUrl())) {
				stopPlaying(channelId);
			} else {
				stopPlaying(channelId);
				if (item.getShareUrl() == null || "".equals(item.getShareUrl())) {
					Toast.makeText(this, R.string.tip_music_can_not_play,
							Toast.LENGTH_SHORT).show();
					return;
				}
				Toast.makeText(this, R.string.tip_music_waiting,
						Toast.LENGTH_SHORT).show();
				playTone(item.getShareUrl(), item.getRingId());
				// mobstat
				com.baidu.mobstat.f.a(this, getString(R.string.mobstat_play),
						getString(R.string.tab_name_hot_recom));
			}
			// Redraws the rows so the play state shown matches the player.
			toneAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs once per instance; dataLoaded stays true afterwards, so later resumes do not
		// reload.
		if (!dataLoaded) {
			updateBackButton();
			ChartDao cd = new ChartDao(this);
			cd.openDatabase();
			String version = cd.getDetailVersion(channelId);
			boolean end = cd.isEnd(channelId);
			ColorRingDao cd2 = new ColorRingDao(this);
			cd2.openDatabase();
			List toneList = cd2.getToneList(channelId);
			String currVersion = AppConfig.headerMap == null ? null
					: (String) AppConfig.headerMap.get(channelId);
			// If the cache is empty, the version stored with it differs from the header version,
			// or the two are not both known, a fetch is made. Example: stored "3" and current "4"
			// leave this.toneList empty, so loadMore asks from offset 0 and the reply rewrites the
			// cache.
			if (toneList.isEmpty()) {
				loadMore();
			} else if (version == null || currVersion == null
					|| version.equals(currVersion)) {
				this.toneList.clear();
				this.toneList.addAll(toneList);
				reachedEnd = end;
				toneAdapter.notifyDataSetChanged();
			} else {
				loadMore();
			}
			dataLoaded = true;
		}
	}

	private void loadMore() {
		// Skipped while a request is in flight (state 1), after a failure until retried, or once
		// the end is reached.
		if (footerView.getState() == 0
				&& !reachedEnd) {
			loadingMore = true;
			footerView.setState(1);
			footerView.setVisibility(View.VISIBLE);
			// Any earlier task is cancelled so only one page request posts results.
			if (toneTask != null) {
				toneTask.cancel(true);
				toneTask = null;
			}
			toneTask = new LoadPageTask(this, handler, channelId);
			// Example: with 40 tones loaded, the request asks from offset 40.
			toneTask.execute(new Integer[] { this.toneList.size() });
		}
	}

	@Override
	public void onFocusChange(View view, boolean hasFocus) {
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view,
			int position, long id) {
		// 减去列表头部
		ColorRingModel item = toneAdapter.getModel(position - 1);
		if (item != null) {
			Bundle bundle = new Bundle();
			bundle.putInt("intentKeyToneFrom", 2);
			bundle.putString("intentKeyCrbtId", item.getRingId());
			bundle.putString("intentKeyAlertToneId", item.getRingName());
			ActivityLauncher.openActivity(getParent(), 16, bundle, 0, null);
			// mobstat
			com.baidu.mobstat.f.a(this,
					getString(R.string.mobstat_view_crbt_detail),
					getString(R.string.tab_name_hot_recom));
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (windowTop == 0) {
			Rect frame = new Rect();
			getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
			windowTop = frame.top;
		}
		adContainer.getLocationOnScreen(screenLocation);
		int top = screenLocation[1];
		// Example: windowTop 50, ad height 300 and title height 60 give a threshold of -190; once
		// the ad's top reaches -190 the bottom bar shows. The zero-height check waits for layout.
		if (adContainer.getHeight() != 0
				&& top <= windowTop
						- adContainer.getHeight()
						+ getResources().getDimension(
								R.dimen.activity_tile_layout_height)) {
			if (searchLayout.getVisibility() == View.GONE) {
				// Text is copied only on a switch, and focus moves with it, so a typed query
				// survives when the bars swap.
				bottomSearchEdit.setText(topSearchEdit.getText().toString());
			}
			searchLayout.setVisibility(View.VISIBLE);
			if (topSearchEdit.isFocused()) {
				bottomSearchEdit.requestFocus();
			}
		} else {
			if (searchLayout.getVisibility() == View.VISIBLE) {
				topSearchEdit.setText(bottomSearchEdit.getText().toString());
			}
			if (bottomSearchEdit.isFocused()) {
				topSearchEdit.requestFocus();
			}
			searchLayout.setVisibility(View.GONE);
		}
		// totalItemCount includes header and footer. Example: 22 items (header, 20 tones, footer)
		// with first 15 and 6 visible gives 21 ≥ 21, so loading starts one row early; loadMore's
		// gate stops repeats.
		if (firstVisibleItem + visibleItemCount >= totalItemCount - 1) {
			loadMore();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public final void onAdClick(int position) {
		if (adLoadFailed) {
			updateBackButton();
		} else {
			com.baidu.mobstat.f.a(this,
					getString(R.string.mobstat_clickAd),
					getString(R.string.tab_name_hot_recom));
			// The position is checked against the list size; "charts" opens screen 2 by chart
			// name, "tone" opens screen 16, and any other type does nothing.
			if (adList != null && !adList.isEmpty() && position < adList.size()) {
				ADModel model = (ADModel) adList.get(position);
				String type = model.getType();
				if ("charts".equals(type)) {
					Bundle bundle1 = new Bundle();
					bundle1.putString("chartName", model.getChartName());
					ActivityLauncher
							.openActivity(
									this,
									2,
									bundle1, 0,
									HotRecomActivityGroup.current);
				} else if ("tone".equals(type)) {
					if (model != null) {
						Bundle bundle2 = new Bundle();
						bundle2.putInt("intentKeyToneFrom", 2);
						bundle2.putString("intentKeyCrbtId", model.getCrbtId());
						bundle2.putString("intentKeyAlertToneId", model.getAlertToneId());
						ActivityLauncher.openActivity(getParent(), 16,
								bundle2, 0, null);
					}
				}
			}
		}
	}
}
