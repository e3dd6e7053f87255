/*
 * Shows a pull-to-refresh list of ad rows, with an optional header built from locally cached ads:
 * a looping ad view when more than one topicActivity ad remains, or a single image row when
 * exactly one does. On create it first renders the last response cached in SettingsStore, then
 * starts a QueryPicWallAsyncTask whose result arrives in handleMessage case 6. That handler
 * re-parses the rows and, only when parsing produced rows, saves the response, version and issue
 * id for the next launch. Network errors and timeouts set a retry status on the footer loading
 * view, which onClick uses to restart loading. Row taps, loop-ad taps and single-ad taps all end
 * in openAd, which picks the target screen by ad type.
 */
package com.ixbenia.miguring.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.ixbenia.miguring.AppConfig;
import com.ixbenia.miguring.R;
import com.ixbenia.miguring.adapter.ToneListAdapter;
import com.ixbenia.miguring.bitmap.util.ImageCache;
import com.ixbenia.miguring.image.loader.ImageLoader;
import com.ixbenia.miguring.listener.ItemListener;
import com.ixbenia.miguring.model.ADModel;
import com.ixbenia.miguring.model.AccountManager;
import com.ixbenia.miguring.model.ColorRingModel;
import com.ixbenia.miguring.parser.ResponseParser;
import com.ixbenia.miguring.storage.SettingsStore;
import com.ixbenia.miguring.asyncTask.QueryPicWallAsyncTask;
import com.ixbenia.miguring.util.ActivityNavigator;
import com.ixbenia.miguring.util.AppUtil;
import com.ixbenia.miguring.widget.LoadingStatuView;
import com.ixbenia.miguring.widget.OptionMenuPopup;
import com.ixbenia.miguring.widget.PullToRefreshListView;
import com.ixbenia.miguring.widget.RefreshListener;
import com.ixbenia.miguring.widget.loopview.LoopAdListener;
import com.ixbenia.miguring.widget.loopview.LoopAdView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * DIY专区首页
 * 
 */
public class DIYZoneMainActivity extends BasicActivity implements AbsListView.OnScrollListener,
		AdapterView.OnItemClickListener, ItemListener, RefreshListener, LoopAdListener {

	private Context context;

	/**
	 * Filled by loadAds from the cached "keyAdsResponse" and pruned to topicActivity entries;
	 * stays null when there is no cache, the status does not match or lineCount is 0.
	 */
	private List adList = null;

	private PullToRefreshListView listView;

	private ToneListAdapter adapter;

	private QueryPicWallAsyncTask loadTask;

	/**
	 * One entry per "resultList_i" row list, rebuilt by parseLines; whether it is empty decides if
	 * a failure shows a footer status or only a toast.
	 */
	private List dataList;

	private LoadingStatuView loadingView;

	private OptionMenuPopup optionMenu;

	private LoopAdView loopView;

	/**
	 * -1 means no saved response; the cached list is read only when this is 0 or more, and the
	 * value is sent to the task as the ads version.
	 */
	private int version;

	private String issueId;

	private DisplayImageOptions imageOptions = null;

	private ImageCache imageCache = null;

	/**
	 * Offset subtracted from list positions in onItemClick; it starts at 1 and becomes 2 when an
	 * ad header view is added in onCreate.
	 */
	private int headerCount = 1;
	
	/**
	 * Kept in a field because the single-ad click listener reads it after onCreate returns.
	 */
	ADModel adModel;

	// 是否正在读取中
	private boolean loading = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.diy_zone_main_activity);
		context = this;
		firstMenuName = "";
		if (adapter == null) {
			adapter = new ToneListAdapter(this);
		}
		adapter.reset();
		listView = (PullToRefreshListView) this.findViewById(R.id.lvListView);
		loadingView = new LoadingStatuView(context);
		// Status 1 is the value loadDiyZone checks together with loading; statuses 3, 5 and 6 are
		// the retry states that onClick acts on.
		loadingView.setStatus(1);
		loadingView.setOnClickListener(this);
		loopView = new LoopAdView(context);
		// Must run before the header choice below, since that choice reads adList; loopView is
		// created first so loadAds can hide it when there is no cache.
		loadAds();
		// More than one ad gets the rotating view, exactly one gets a static row, and none adds no
		// header, which leaves headerCount at 1.
		if (adList != null && adList.size() > 1) {
			loopView.setLoopAdListener(this);
			listView.addHeaderView(loopView.getView());
			if (loopView != null && loopView != null) {
				loopView.getView().setVisibility(View.VISIBLE);
				loopView.setAdList(adList);
			}
			headerCount = 2;
		}else if(adList != null && adList.size() ==1 ){
			if (imageOptions == null) {
				imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).resetViewBeforeLoading(true).build();
			}
			if (imageCache == null) {
				imageCache = new ImageCache();
			}
			// The line-item layout is reused for the single ad, with its name label hidden so that
			// only the image shows.
			View singleAdView = LayoutInflater.from(context).inflate(R.layout.diy_zone_line_item_layout_xh, null);
			singleAdView.findViewById(R.id.tvNodeName).setVisibility(View.GONE);
			adModel = (ADModel) adList.get(0);
			if(adModel!=null){				
				ImageLoader.displayImage(adModel.getImageUrl(),(ImageView)singleAdView.findViewById(R.id.ivNodeView), imageOptions, context, imageCache);
			}
			listView.addHeaderView(singleAdView);
			singleAdView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					openAd(adModel);
					
				}
			});
			headerCount = 2;
		}

		// The footer doubles as the loading or retry indicator; clicks on it go to onClick.
		listView.addFooterView(loadingView);
		listView.setDataAdapter(adapter);
		listView.setOnRefreshListener(this);
		listView.setOnScrollListener(this);
		listView.setOnItemClickListener(this);
		// 修正顶部标题栏样式
		this.setTitleBarStyle(2);
		this.setTitleText(R.string.diy_zone);
		this.showTitleOptionButton(true);
		this.getTitleOptionButton().setText(R.string.btn_diy_tone);
		this.getTitleOptionButton().setBackgroundResource(R.drawable.blue_button_selector);
		this.getTitleOptionButton().setTextColor(this.getResources().getColor(R.color.white_color));
		int leftRightPadding = this.getResources()
				.getDimensionPixelOffset(R.dimen.title_btn_padding_lr);
		int topBottomPadding = this.getResources()
				.getDimensionPixelOffset(R.dimen.title_btn_padding_tb);
		int textSize = this.getResources().getDimensionPixelOffset(R.dimen.title_btn_textsize);
		this.getTitleOptionButton().setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		this.getTitleOptionButton().setPadding(leftRightPadding, topBottomPadding, leftRightPadding,
				topBottomPadding);
		// 显示本地数据
		SettingsStore settings = new SettingsStore(context);
		// The cached response is written only together with a non-negative version, so the default
		// -1 also skips reading a stale response.
		version = settings.getInt("diyZoneVersion", -1);
		this.issueId = settings.getString("currentIssueId");
		if (this.issueId == null) {
			this.issueId = "";
		}
		String response = null;
		if (version >= 0) {
			response = settings.getString("keyDiyZoneResponse");
		}
		// Cached rows are shown before the request starts, so the list is filled while loading; a
		// cache that cannot be parsed is skipped silently.
		if (response != null && !response.trim().equals("")) {
			Bundle bundle = null;
			new ResponseParser();
			try {
				bundle = ResponseParser.parse(response);
				this.parseLines(bundle);
			} catch (Exception e) {
				// 本地缓存无法解析时忽略
			}
		}
		// 发起请求
		this.loadDiyZone();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The global image loader is resumed only when it has been initialised and no query is
		// running.
		if (!loading && com.nostra13.universalimageloader.core.ImageLoader.getInstance().isInited()) {
			com.nostra13.universalimageloader.core.ImageLoader.getInstance().resume();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * 检查本地广告数据
	 */
	private void loadAds() {
		// Reads only the local cache; no network request happens here.
		SettingsStore settings = new SettingsStore(context);
		String response = settings.getString("keyAdsResponse");
		if (response != null && !"".equals(response)) {
			Bundle bundle = null;
			new ResponseParser();
			try {
				bundle = ResponseParser.parse(response);
				if (bundle != null) {
					if ("1700000".equals(bundle.getString("status"))) {
						int lineCount = bundle.getInt("lineCount");
						if (lineCount > 0) {
							// Iterates over a copy while removing from adList, which avoids a
							// ConcurrentModificationException; for example, types [topicActivity,
							// tone, topicActivity] leave two entries.
							List list = new ArrayList();
							adList = bundle.getParcelableArrayList("adItem");
							list.addAll(adList);
							// 只保留话题活动类型的广告
							Iterator it = list.iterator();
							while (it.hasNext()) {
								ADModel model = (ADModel) it.next();
								if (!"topicActivity".equals(model.getType())) {
									adList.remove(model);
								}
							}
						}
					}
				}
			} catch (Exception e) {
				// 本地广告数据无法解析时忽略
			}
		} else if (loopView != null) {
			// With no cached ads the loop view is hidden, which matters when this is called again
			// from onRefresh.
			loopView.getView().setVisibility(View.GONE);
		}
	}

	@Override
	protected void onDestroy() {
		// The running query is stopped, cancelled and dropped before the base teardown, and the
		// loop view's rotation is stopped.
		if (this.loadTask != null) {
			this.loadTask.stopTask();
			this.loadTask.cancel(true);
			this.loadTask = null;
		}
		if (loopView != null) {
			loopView.stop();
		}
		super.onDestroy();
	}

	/**
	 * 启动加载DIY专区委托
	 */
	private void loadDiyZone() {
		// With no network nothing happens here; onRefresh checks the network itself to close the
		// pull indicator.
		if (AppUtil.isNetworkAvailable(context)) {// 有网络
			if (loading && 1 == loadingView.getStatus()) {
				listView.onRefreshComplete();
			}
			// At most one query runs at a time: a new task starts only when there is none, or the
			// last one was cancelled or has finished; otherwise the call starts nothing.
			if (loadTask == null || loadTask.isCancelled() || loadTask.getStatus() == AsyncTask.Status.FINISHED) {
				this.loadTask = new QueryPicWallAsyncTask(context, handler, 1);
				loadTask.setCurrentIssueId(issueId);
				loadTask.setAdsVersion(version);
				loadTask.execute(AppConfig.screenDensity);
				loading = true;
				// The footer shows the loading status only when no rows are displayed, so cached
				// rows stay visible during a refresh.
				if (dataList == null || dataList.isEmpty()) {
					loadingView.setStatus(1);
				}
			}
		}
	}

	/**
	 * 消息处理程序
	 */
	@Override
	protected final void handleMessage(Message msg) {
		super.handleMessage(msg);
		Bundle bundle = null;
		switch (msg.what) {
			case 6:
				// msg.what 6 carries the query result; the pull indicator and the loading flag are
				// reset whatever the status.
				listView.onRefreshComplete();// 取消下拉
				loading = false;
				bundle = msg.getData();
				if (bundle != null) {
					if ("1700000".equals(bundle.getString("status"))) {
						// These locals shadow the fields and are copied into them only when
						// parseLines reports rows.
						int version = bundle.getInt("adsVersion", -1);
						String issueId = bundle.getString("currentIssueId");
						String response = bundle.getString("response");
						SettingsStore settings = new SettingsStore(context);
						boolean success = this.parseLines(bundle);
						// 如果成功的读取到数据才更新本地数据
						if (success) {
							this.version = version;
							this.issueId = issueId;
							// A blank issue id is stored as "", matching how onCreate normalises a
							// missing one.
							if (this.issueId == null || this.issueId.trim().equals("")) {
								this.issueId = "";
							}
							// Saved only on success, so a response without rows never replaces a
							// usable cache.
							settings.putString("keyDiyZoneResponse", response);
							settings.putInt("diyZoneVersion", this.version);
							settings.putString("currentIssueId", this.issueId);
						}
						loadingView.setStatus(0);
						loadingView.setVisibility(View.GONE);
					} else {
						// When nothing is shown, the footer gets retry status 3; when rows exist,
						// they are kept and a toast is shown instead.
						if (dataList == null || dataList.isEmpty()) {
							loadingView.setStatus(3);
						} else {
							Toast.makeText(context, R.string.tip_load_data_fail_refresh,
									Toast.LENGTH_SHORT).show();
						}
					}
				}
				break;
		}
	}

	@Override
	protected final void onNetworkError(int type) {
		super.onNetworkError(type);
		switch (type) {
			case 6:
				// Network failure leaves existing rows in place and sets retry status 6 only when
				// the list is empty.
				listView.onRefreshComplete();// 取消下拉
				loading = false;
				Toast.makeText(this, R.string.tip_connect_io_exception, Toast.LENGTH_SHORT).show();
				if (dataList == null || dataList.isEmpty()) {// 如果没有数据，则显示状态图标
					loadingView.setStatus(6);
				}
				break;
		}
	}

	@Override
	protected final void onTimeout(int type) {
		super.onTimeout(type);
		switch (type) {
			case 6:
				// Same as the network-error path, but with retry status 5.
				listView.onRefreshComplete();// 取消下拉
				loading = false;
				Toast.makeText(this, R.string.tip_connect_out_of_time, Toast.LENGTH_SHORT).show();
				if (dataList == null || dataList.isEmpty()) {// 如果没有数据，则显示状态图标
					loadingView.setStatus(5);
				}
				break;
		}
	}

	/**
	 * 解析返回的歌曲列表数据
	 * 
	 * @param bundle
	 */
	private boolean parseLines(Bundle bundle) {
		// Returns true only when the status matches and lineCount is positive; otherwise dataList
		// and the adapter are left unchanged.
		boolean success = false;
		if (bundle != null) {
			if ("1700000".equals(bundle.getString("status"))) {
				int lineCount = bundle.getInt("lineCount");
				if (lineCount > 0) {
					// The same list instance is cleared and reused, so the adapter keeps its
					// reference to it.
					if (dataList == null) {
						dataList = new ArrayList();
					} else {
						dataList.clear();
					}
					List list = null;
					// Keys are 1-based: with lineCount 3 it reads resultList_1 to resultList_3
					// into dataList indexes 0 to 2, and the adapter is refreshed after each row.
					for (int i = 1; i <= lineCount; i++) {
						list = bundle.getParcelableArrayList("resultList_" + i);
						dataList.add(list);
						adapter.setLines(dataList);
						adapter.refreshLines();
						adapter.notifyDataSetChanged();
					}
					success = true;
				}
			} else {
				// Only the cached path in onCreate can reach this, because handleMessage checks
				// the same status before calling here.
				Toast.makeText(this, R.string.tip_load_data_fail_refresh, Toast.LENGTH_SHORT).show();
			}
		}
		return success;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
	}

	@Override
	public final void onRefresh() {
		// Without network only the pull indicator is closed; otherwise the ad cache is re-read
		// before the list query starts.
		if (!AppUtil.isNetworkAvailable(this)) {
			listView.onRefreshComplete();
		} else {
			loadAds();
			loadDiyZone();
		}
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// Only views with a tag are treated as data rows.
		if (view.getTag() != null) {
			int lineIndex = position - headerCount;
			List rowData = adapter.getLine(lineIndex);
			// A tap on a row opens the first ad in that row.
			if (rowData.size() > 0) {
				ADModel adModel = (ADModel) rowData.get(0);
				this.openAd(adModel);
			}
		}
	}

	@Override
	public final void onAdSelected(int position, int item) {
		listView.getSelectedItemPosition();
		List rowData = (List) adapter.getLine(position);
		// The item index is checked against the row size before the lookup.
		if (rowData.size() > item) {
			ADModel adModel = (ADModel) rowData.get(item);
			this.openAd(adModel);
		}
	}

	/**
	 * 打开广告资源
	 * 
	 * @param adModel
	 */
	private void openAd(ADModel adModel) {
		// Dispatches on ad type; a type matching none of the branches opens nothing.
		final String type = adModel.getType();
		if ("charts".equals(type) || "networkToneCharts".equals(type) || "topic".equals(type)
				|| "topicActivity".equals(type)) {// 排行榜或话题

			Bundle bundle = new Bundle();
			bundle.putString("firstMenuName", firstMenuName);
			bundle.putString("chartName", adModel.getName());
			bundle.putString("aliasName", adModel.getAliasName());
			bundle.putString("type", type);
			ActivityNavigator.openActivity(this, 65, bundle, 0, null);
			AppUtil.trackEvent(this, R.string.mobstat_select_onechart, adModel.getName());
		} else if ("tone".equals(type) || "networkTone".equals(type)) {// 彩铃或三方彩铃
			ColorRingModel tone = new ColorRingModel();
			tone.setToneId(adModel.getToneId());
			tone.setToneName(adModel.getToneName());
			tone.setSinger(adModel.getSinger());
			tone.setListenUrl(adModel.getListenUrl());
			tone.setToneType(adModel.getToneType());
			tone.setValidDate(adModel.getValidDate());
			tone.setFullSongId(adModel.getFullSongId());
			tone.setFullSongName(adModel.getFullSongName());
			tone.setAlbumId(Long.valueOf(adModel.getAlbumId()));
			Bundle bundle = new Bundle();
			bundle.putParcelable("intentKeyCrbtModel", tone);
			// 标识打开的来源
			bundle.putString("intentKeyFrom", PicWallMainActivity.class.toString());
			bundle.putString("firstMenuName", firstMenuName);
			bundle.putString("secondMenuName", null);
			// RINGBOX tones open screen 10; all other tones open screen 16.
			ActivityNavigator.openActivity(this, "RINGBOX".equals(adModel.getToneType()) ? 10 : 16, bundle, 0,
					null);
			AppUtil.trackEvent(this, R.string.mobstat_view_detail, R.string.mobstat_picwall);
		} else if ("windVane".equals(type)) {
			Bundle bundle = new Bundle();
			bundle.putString("chartName", adModel.getName());
			bundle.putString("firstMenuName", firstMenuName);
			// This screen opens inside the static hitSongGroup set by HitSongActivityGroup.
			ActivityNavigator.openActivity(this, 29, bundle, 0, HitSongActivityGroup.hitSongGroup);
		} else if ("activity".equals(type)) {
			String activityUrl = adModel.getActivityUrl();
			// An empty activity URL opens nothing.
			if (!TextUtils.isEmpty(activityUrl)) {
				Bundle bundle = new Bundle();
				bundle.putString("activityUrl", activityUrl);
				ActivityNavigator.openActivity(this, 52, bundle, 0, null);
			}
		} else if ("sceneCharts".equals(type)) {
			// A user with a non-blank number and userType "VIP" goes to screen 56; everyone else
			// goes to screen 55.
			String numberStr = AccountManager.getInstance().getUser().getNumber();
			// 号码不为空且为VIP时进入定制分类列表，否则进入彩铃场景首页
			if (numberStr != null && !numberStr.trim().equals("")
					&& "VIP".equals(AccountManager.getInstance().getUser().getUserType())) {
				ActivityNavigator.openActivity(this, 56, null, 0, null);
			} else {
				ActivityNavigator.openActivity(this, 55, null, 0, null);
			}
			AppUtil.trackEvent(this, R.string.mobstat_sceneCRBT, R.string.mobstat_picwall);
		}
	}

	// ListView加载完成
	@Override
	public final void onLoadFinished() {
		// Runs once, guarded by the inherited initialized flag: it resets the adapter and the list
		// header on the first load.
		if (!initialized) {
			if (adapter != null) {
				adapter.reset();
				adapter.notifyDataSetChanged();
			}
			listView.resetHeader();
			initialized = true;
		}
	}

	@Override
	public void titleOptionMenuBtnOnClick(View v) {
		// The popup is created on first use and then reused; this activity is passed as its click
		// handler, so its buttons reach onClick.
		if (optionMenu == null) {
			optionMenu = new OptionMenuPopup(this, this, "ZoneMain");
		}
		optionMenu.showAtLocation(findViewById(R.id.lvListView), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Only the failure statuses 3, 5 and 6, set by handleMessage, onTimeout and
		// onNetworkError, trigger a retry from the footer.
		if (v == loadingView) {// 点击更多列表加载状态图标
			if (loadingView.getStatus() == 6
					|| loadingView.getStatus() == 5
					|| loadingView.getStatus() == 3) {
				loadDiyZone();
			}
		}
		Bundle bundle = null;
		// These ids come from the option popup, so optionMenu already exists when they arrive.
		switch (v.getId()) {
			case R.id.btnUpload:
				AppUtil.trackEvent(this, R.string.mobstat_maintab_diy_edit, "");
				bundle = new Bundle();
				bundle.putInt("intent_key_ring_type", 7);
				bundle.putString(TopicMusicListActivity.FIRST_NAME, null);
				ActivityNavigator
						.openActivity(this, 36, bundle, 125, null);
				optionMenu.dismiss();
				// AppConfig.diySource records which DIY entry was chosen; each branch sets its own
				// value.
				AppConfig.diySource = AppConfig.diySourceUpload;
				break;
			case R.id.btnEditTone:
				AppUtil.trackEvent(this, R.string.mobstat_maintab_diy_uploadring, "");
				bundle = new Bundle();
				bundle.putString(TopicMusicListActivity.FIRST_NAME, null);
				bundle.putInt("intent_key_ring_type", 4);
				bundle.putInt("intent_upload_source_activity", 2);
				ActivityNavigator
						.openActivity(this, 36, bundle, 125, null);
				optionMenu.dismiss();
				AppConfig.diySource = AppConfig.diySourceEditTone;
				break;
			case R.id.btnRecord:
				bundle = new Bundle();
				bundle.putString(TopicMusicListActivity.FIRST_NAME, null);
				AppUtil.trackEvent(this, R.string.mobstat_maintab_diy_record, "");
				ActivityNavigator.openActivity(this, 69, bundle, 0, null);
				optionMenu.dismiss();
				AppConfig.diySource = AppConfig.diySourceRecord;
				break;
			case R.id.btnCancel:
				AppUtil.trackEvent(this, R.string.mobstat_maintab_diy_cancel, "");
				optionMenu.dismiss();
				break;
		}
	}

	@Override
	public final void onLoopAdSelected() {
		if (loopView != null) {
			// The current item indexes adList directly; this listener is set only when adList
			// holds more than one ad.
			int item = loopView.getCurrentItem();
			ADModel model = (ADModel) adList.get(item);
			openAd(model);
		}
	}
}
