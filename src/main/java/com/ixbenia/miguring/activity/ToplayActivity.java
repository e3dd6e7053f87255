/*
 * Shows one chart or topic as a paged, pull-to-refresh tone list, and handles playing, ordering,
 * downloading and sharing its tones. Pages come from ShowChartDetailAsyncTask as handler message
 * 20; the handler appends them, works out when the list has ended, and writes network pages to the
 * database on a plain thread. Row buttons either use a tone-detail model cached per user or guest,
 * or query one through ShowToneDetailAsyncTask, which answers as message 22. actionType records
 * which button asked for the detail, and pendingAction records which progress dialog is up. Both
 * are read back by the result, failure and cancel callbacks.
 */
package com.ixbenia.miguring.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.ixbenia.miguring.AppState;
import com.ixbenia.miguring.R;
import com.ixbenia.miguring.adapter.ToneListAdapter;
import com.ixbenia.miguring.broadcastReceiver.TokenLoginListener;
import com.ixbenia.miguring.broadcastReceiver.TokenLoginReceiver;
import com.ixbenia.miguring.db.ChartDbHelper;
import com.ixbenia.miguring.holder.ToneActionListener;
import com.ixbenia.miguring.holder.ToneViewHolder;
import com.ixbenia.miguring.image.loader.ImageUtil;
import com.ixbenia.miguring.model.ColorRingModel;
import com.ixbenia.miguring.model.ModelHolder;
import com.ixbenia.miguring.asyncTask.SaveDataToDbRunnable;
import com.ixbenia.miguring.asyncTask.SendMsgToWXAsyncTask;
import com.ixbenia.miguring.asyncTask.ShowChartDetailAsyncTask;
import com.ixbenia.miguring.asyncTask.ShowToneDetailAsyncTask;
import com.ixbenia.miguring.task.ColorRingActionTask;
import com.ixbenia.miguring.token.TokenService;
import com.ixbenia.miguring.util.DownloadModeUtil;
import com.ixbenia.miguring.util.RouteUtil;
import com.ixbenia.miguring.util.StatUtil;
import com.ixbenia.miguring.widget.DeleteConfirmListener;
import com.ixbenia.miguring.widget.DialogButtonListener;
import com.ixbenia.miguring.widget.DownloadCallback;
import com.ixbenia.miguring.widget.LoadingStatuView;
import com.ixbenia.miguring.widget.PullToRefreshListView;
import com.ixbenia.miguring.widget.RefreshListener;
import com.ixbenia.miguring.widget.RingDownloadDialog;
import com.ixbenia.miguring.widget.RingSelectDialog;
import com.ixbenia.miguring.widget.ShareCallback;
import com.ixbenia.miguring.widget.ShareDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 排行榜明细
 * 
 */
public class ToplayActivity extends BasicActivity implements AbsListView.OnScrollListener,
		AdapterView.OnItemClickListener, TokenLoginListener, ToneActionListener, RefreshListener, ShareCallback,
		DownloadCallback, DialogButtonListener {
	/** 是否为排行榜列表项 */
	public static boolean topListItem = false;
	/** 当前登录用户标识 */
	public static String loginUserId = "";

	
	/**
	 * Host context: the parent activity when this one is embedded, otherwise this activity.
	 * Dialogs, tasks, toasts and routing all use it.
	 */
	private Context context;
	private PullToRefreshListView listView;
	private LoadingStatuView statusView;
	private TokenLoginReceiver tokenLoginReceiver;

	/**
	 * This is only a default. onCreate overwrites it from the "chartName" extra whenever extras
	 * exist, even if that extra is null.
	 */
	private String chartName = "六一童音大赛";
	private String chartType;
	/**
	 * Passed as the second parameter to every load task. It is -1 when the extra is absent.
	 */
	private int chartDetailVersion;
	/**
	 * Backing list shared with the adapter. Message 20 appends pages to it and clears it on a
	 * refresh that returns data. Its size is the offset for the next load-more.
	 */
	private ArrayList models;
	ToneListAdapter adapter;
	/**
	 * Size of the first network page, or 0 while unknown. A later network page shorter than this
	 * marks the end, e.g. a first page of 20 sets 20, and a later page of 7 sets reachedEnd.
	 */
	private int pageSize;
	/**
	 * While true, load-more requests are ignored. Only a refresh that returns data resets it.
	 */
	private boolean reachedEnd;
	/**
	 * Set from extras, with "OTHER" used when missing or blank. It decides whether row buttons
	 * show, and "DIY"/"DIYTIME" pages are never written to the database.
	 */
	private String contentType;

	/**
	 * At most one chart load is kept. A new load-more cancels a running one, and onDestroy cancels
	 * it.
	 */
	private ShowChartDetailAsyncTask listLoadTask;
	private ShowToneDetailAsyncTask queryToneTask;
	/**
	 * When false, network pages are not saved to the database after loading.
	 */
	private boolean useDataCache = true;

	/** 是否需要加载数据 */
	private boolean needLoadData = false;

	/** 当前选中的列表项 */
	int selectedPosition = -1;

	/** 在列表上方展示专题信息 */
	private View headerLayout;
	private ImageView headerImage;
	private TextView headerDesc;

	/**
	 * Last header description applied. A different incoming value triggers a database save and a
	 * redraw.
	 */
	private String topicDesc = "";
	/**
	 * Last header image URL applied, compared the same way as topicDesc.
	 */
	private String topicImageUrl = "";

	/**
	 * True from a pull-to-refresh until its first response or failure. It makes message 20 replace
	 * the list instead of appending.
	 */
	private boolean refreshing;

	/** 等待进行的操作 */
	private int pendingAction;

	/**
	 * Tone-detail models from message 22, keyed by StatUtil.buildCacheKey. They are valid only for
	 * cachedUserId, and findCachedModel clears them when the login changes.
	 */
	private Map userModelCache;
	/**
	 * Tone-detail models fetched while no user was logged in. This cache is never cleared on login
	 * changes.
	 */
	private Map guestModelCache;
	/**
	 * User id that userModelCache belongs to. It is set only when a logged-in detail result
	 * arrives.
	 */
	private String cachedUserId;

	private boolean awaitingPlay = false;
	private boolean skipScrollReset = true;

	/**
	 * Which button started the current detail request: 0 select dialog, 1 download, 2 order page,
	 * -1 none. Message 22 branches on 0 and 2.
	 */
	private int actionType;

	/** 振铃下载对话框 */
	private RingDownloadDialog alertToneDialog;

	/** 选择对话框 */
	RingSelectDialog ringSelectDialog;

	private ShareDialog shareDialog;

	private DeleteConfirmListener openCrbtDialog;
	/**
	 * Makes loadChart read loginUserId only once per instance.
	 */
	private boolean userIdResolved = false;
	/**
	 * Checked in onItemClick before showing a row's indicator.
	 */
	private int buttonVisibility = View.VISIBLE;
	private SendMsgToWXAsyncTask shareTask;
	private ColorRingActionTask ringTask;

	/**
	 * Reads extras, builds the list with its optional topic header and status footer, then starts
	 * the first page unless loading is deferred to onFirstShow.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Falls back from parent to this activity to the application context, so context is never
		// null for the views and tasks built below.
		context = getParent();
		if (context == null)
			context = this;
		if (context == null)
			context = getApplicationContext();

		pageName = "TopicMusicListActivity";
		Bundle bundle = getIntent().getExtras();

		String title = null;
		if (bundle != null) {
			chartName = bundle.getString("chartName");
			// The title is fixed whenever extras exist. chartName is used as the title only when
			// there are no extras or the title is blank.
			title = "六一童音大赛";
			chartType = bundle.getString("type");
			chartDetailVersion = bundle.getInt("chartDetailVersion", -1);
			
			firstMenuName = bundle.getString("firstMenuName");
			// Static, so the value is shared with every other instance of this class. When true,
			// loading waits for onFirstShow unless needLoadData is set.
			topListItem = bundle.getBoolean("isTopListItem", false);

			useDataCache = bundle.getBoolean("needUseDataCache", true);
			needLoadData = bundle.getBoolean("needLoadData", false);
			contentType = bundle.getString("chartContentType");

			if (contentType == null || contentType.trim().equals(""))
				contentType = "OTHER";
		}
		secondMenuName = chartName;
		setContentView(R.layout.activity_toplay);
		setNavigation(1);
		setTitleText(title == null || title.trim().equals("") ? chartName : title);
		setBackVisible(true);
		listView = (PullToRefreshListView) findViewById(R.id.lvMusicList);

		// Footer states as this class sets them: 1 loading, 0 idle, 3 server error, 4 end of list,
		// 5 network failure, 6 load failure.
		statusView = new LoadingStatuView(this.context);
		statusView.setState(1);
		// Tapping the footer goes to onClick, which retries only from states 3, 5 and 6.
		statusView.setOnClickListener(this);

		// 专题类型的，把专题信息放在列表头部
		if ("topic".equals(chartType) || "topicActivity".equals(chartType)) {
			// Topic charts get a header row. It shifts every list position by one, so onItemClick
			// and row lookups subtract getHeaderViewsCount.
			View root = LayoutInflater.from(context).inflate(R.layout.topic_header_view_layout, null);
			headerLayout = root.findViewById(R.id.layoutTopicContentll);
			headerImage = (ImageView) root.findViewById(R.id.ivTopicImage);
			headerDesc = (TextView) root.findViewById(R.id.tvTopicChartDesc);
			listView.addHeaderView(root);
			// The header starts hidden and stays hidden until a topic response is processed.
			headerLayout.setVisibility(View.GONE);
		}

		listView.addFooterView(statusView);
		models = new ArrayList();
		// Row buttons show for every content type except the "OTHER" default.
		boolean showButtons = !"OTHER".equals(contentType);
		adapter = new ToneListAdapter(context, models, false, showButtons);
		adapter.setSelectedPosition(selectedPosition);
		adapter.setActionListener(this);
		adapter.setContentType(contentType);

		listView.setListAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(this);
		listView.setOnRefreshListener(this);

		// The inherited loaded flag keeps onCreate and onFirstShow from both starting the first
		// load.
		if (!topListItem || needLoadData) {
			if (!this.loaded) {
				loadChart(chartName, 1);
				this.loaded = true;
			}
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Regaining focus redraws visible rows so their play icons match the shared player state.
		this.refreshVisibleItems();
	}

	/**
	 * 加载榜单数据
	 * 
	 * @param chartName
	 *            榜单名称
	 * @param LoadTaskType
	 *            加载类型，1为加载更多，2为刷新
	 */
	private void loadChart(String chartName, int LoadTaskType) {
		// Caches the static loginUserId once, using "" for guests, because other classes may read
		// it.
		if (!userIdResolved) {
			loginUserId = ModelHolder.getInstance().isLoggedIn() ? ModelHolder.getInstance().getUser().getUserId() : null;
			loginUserId = (loginUserId == null ? "" : loginUserId);
			userIdResolved = true;
		}

		// Type 1 (append) runs only on the first load or when the footer is idle or in an error
		// state. Footer states 1 (loading) and 4 (end) block duplicate requests.
		if (LoadTaskType == 1) {
			int sta = statusView.getState();
			if (!this.loaded || sta == 0 || sta == 5 || sta == 6 || sta == 3) {
				// 没有在加载更多的时候才进行加载动作
				if (!this.reachedEnd) {
					statusView.setState(1);
					// Cancels a running load before replacing it, so only one task posts message
					// 20.
					if (listLoadTask != null && listLoadTask.getStatus() == AsyncTask.Status.RUNNING) {
						listLoadTask.stopTask();
						listLoadTask.cancel(true);
						listLoadTask = null;
					}
					listLoadTask = new ShowChartDetailAsyncTask(context, handler, chartName, useDataCache);
					listLoadTask.setChartContentType(contentType);
					// Parameters are offset, version and load type. With 40 rows loaded, the next
					// page is requested from offset 40.
					listLoadTask.execute(models.size(), chartDetailVersion, 1);
				}
			}
		} else if (LoadTaskType == 2) {
			// A refresh always restarts at offset 0. onRefresh has already cancelled any load-more
			// in flight.
			listLoadTask = new ShowChartDetailAsyncTask(context, handler, chartName, useDataCache);
			listLoadTask.setChartContentType(contentType);
			listLoadTask.execute(0, chartDetailVersion, 2);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Retry is offered only for the footer itself, and only in its error states.
		if (v == statusView) {
			int state = statusView.getState();
			if (state == 3 || state == 5 || state == 6) {
				loadChart(chartName, 1);
			}
		}
	}

	@Override
	protected final void handleMessage(Message msg) {
		super.handleMessage(msg);

		Bundle data = msg.getData();
		// Message codes: 4 delayed play after selection, 20 chart page, 44/45/46 player state, 22
		// tone detail, 26 order result, 68 share result.
		switch (msg.what) {
			case 4:// 选中列表项
				int pos = msg.arg1;
				// The message carries the position that was selected when it was posted. If
				// another click changed the selection during the delay, the stale message is
				// ignored.
				if (selectedPosition != -1 && pos == selectedPosition) {
					this.playItem(selectedPosition, false, true);
				}
				break;
			case 20:
				if (data != null) {
					String code = data.getString("status");
					boolean isFromDb = data.getBoolean("isFromDb", false);
					// "2000001" is the success code. Any other status goes to the failure branch
					// below.
					if ("2000001".equals(code)) {

						String desc = data.getString("chartDesc");
						String imageUrl = data.getString("imgUrl");
						List resultList = data.getParcelableArrayList("resultList");
						// A refresh replaces rows only when the new page is non-empty. An empty
						// refresh keeps the old list but still closes the refresh header.
						if (refreshing) {
							if (resultList != null && !resultList.isEmpty()) {
								models.clear();
								pageSize = 0;
								reachedEnd = false;
							}
							listView.onRefreshComplete();
							listView.setSelection(0);
						}

						// 处理专题信息
						if ((models == null || models.isEmpty()) && "topic".equals(chartType) && "topicActivity".equals(chartType)) {
							desc = desc == null ? "" : desc;
							imageUrl = imageUrl == null ? "" : imageUrl;
							boolean refreshDesc = !desc.equals(topicDesc);
							if (refreshDesc) {
								topicDesc = desc;
							}
							boolean refreshImage = !imageUrl.equals(topicImageUrl);
							if (refreshImage) {
								topicImageUrl = imageUrl;
							}

							if (refreshDesc || refreshImage) {
								ChartDbHelper dbHelper = new ChartDbHelper(this.context);
								dbHelper.open();

								if (refreshDesc) {
									dbHelper.saveChartDesc(chartName, topicDesc);
								}
								if (refreshImage) {
									dbHelper.saveChartImage(chartName, topicImageUrl);
								}

								if ((topicImageUrl == null || topicImageUrl.trim().equals(""))
										&& (topicDesc == null || topicDesc.trim().equals(""))) {
									headerLayout.setVisibility(View.GONE);
								} else {
									headerLayout.setVisibility(View.GONE);// 设置为标题头完全不显示
									if (topicDesc == null || topicDesc.trim().equals("")) {
										headerDesc.setVisibility(View.GONE);
									} else if (refreshDesc) {
										headerDesc.setVisibility(View.VISIBLE);
										headerDesc.setText(Html.fromHtml(topicDesc));
										headerDesc.setMovementMethod(LinkMovementMethod.getInstance());
									}

									if (topicImageUrl == null || topicImageUrl.trim().equals("")) {
										headerImage.setVisibility(ImageView.GONE);
									} else if (refreshImage) {
										headerImage.setVisibility(ImageView.VISIBLE);
										DisplayImageOptions option = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).resetViewBeforeLoading(true).displayer(new FadeInBitmapDisplayer(1000))
												.showImageOnLoading(R.drawable.detail_default_pic).build();
										ImageUtil.displayImage(this.topicImageUrl, headerImage, option, this.context);
									}
								}
							}
						}
						// 刷新当前列表
						if (resultList != null && resultList.size() > 0) {
							// New rows are appended after any reset above, so a refresh's page
							// becomes the whole list.
							models.addAll(resultList);
							adapter.setItems(models);
							adapter.notifyDataSetChanged();
						}
						statusView.setState(0);

						// Pages read from the database carry their own end flag and never set
						// pageSize.
						if (isFromDb) {
							this.reachedEnd = data.getBoolean("isEnd", false);
							if (reachedEnd)
								statusView.setState(4);
						} else {
							// 判断是否可加载更多
							if (pageSize == 0 && resultList != null) {
								pageSize = resultList.size();
							} else if (resultList == null || resultList.size() < pageSize) {
								statusView.setState(4);
								reachedEnd = true;
							}
							if (!"DIYTIME".equals(contentType) && !"DIY".equals(contentType)
									&& useDataCache && !isFromDb) {

								// Only the first non-empty refresh response asks the saver to
								// clear old cached rows, and it also ends the refresh state here.
								boolean needClearCache = false;
								if (refreshing && resultList != null && !resultList.isEmpty()) {
									refreshing = false;
									needClearCache = true;
								}
								SaveDataToDbRunnable cacheRun = new SaveDataToDbRunnable(this.context, chartName,
										chartDetailVersion, needClearCache, reachedEnd, resultList);
								// The database write runs on its own thread so the UI thread is
								// not blocked. It receives the same list instance that was just
								// appended.
								new Thread(cacheRun).start();
							} else {
								refreshing = false;
							}
						}
					} else {
						// During a refresh a failure keeps the existing list and only toasts.
						// Otherwise the footer goes to state 3 so a tap can retry.
						if (refreshing) {
							refreshing = false;
							listView.onRefreshComplete();
							statusView.setState(0);
							Toast.makeText(this.context, R.string.tip_load_data_fail_refresh,
									Toast.LENGTH_SHORT).show();
						} else {
							statusView.setState(3);
						}
					}
				}
				break;
			case 44:
				// AppState.playState is shared across screens. Each player message sets it and
				// then redraws the visible rows.
				AppState.playState = 0;
				this.refreshVisibleItems();
				break;

			case 45:
				AppState.playState = 1;
				this.refreshVisibleItems();
				break;

			case 46:
				AppState.playState = 2;
				this.refreshVisibleItems();
				Toast.makeText(this.context, R.string.tip_music_buffer_fail, Toast.LENGTH_SHORT).show();
				break;
			case 22:
				Bundle resultData = msg.getData();
				// The progress dialog and pendingAction are cleared before the result is checked,
				// so the dialog closes on both success and error.
				this.dismissProgress();
				this.pendingAction = -1;
				if (resultData != null) {
					String code = resultData.getString("status");
					String desc = resultData.getString("desc");
					// "3000009" is the success code for a tone-detail query.
					if ("3000009".equals(code)) {
						statusView.setState(0);
						ColorRingModel model = (ColorRingModel) resultData.getParcelable("result");
						if (model != null) {
							// The result is tied to the row at selectedPosition, not to the
							// position sent with the query. If that row is gone, the method
							// returns and actionType is not reset.
							ColorRingModel item = adapter.getModel(selectedPosition);
							if (item == null)
								return;

							// Caching under the list item's ids lets findCachedModel answer the
							// next button press on this row without a query.
							String toneKey = StatUtil.buildCacheKey(item.getCrbtId(),
									item.getAlertToneId(), item.getToneCode());

							// The fetched model takes its type from the list item, because the
							// dialogs branch on it.
							model.setType(item.getType());
							if (ModelHolder.getInstance().isLoggedIn()) {
								cachedUserId = ModelHolder.getInstance().getUser().getUserId();
								if (userModelCache == null)
									userModelCache = new HashMap();
								userModelCache.put(toneKey, model);
							} else {
								if (guestModelCache == null)
									guestModelCache = new HashMap();
								guestModelCache.put(toneKey, model);
							}

							if (actionType == 0) {
								if (ringSelectDialog == null) {
									ringSelectDialog = new RingSelectDialog(this.context);
									ringSelectDialog.setContentType(contentType);
									ringSelectDialog.setListener(this);
								}

								String playUrl = item.getDownloadUrl();
								// DIY tones preview through their listen URL. Other tones use the
								// download URL.
								if ("DIY".equals(item.getType())) {
									playUrl = item.getListenUrl();
								}
								ringSelectDialog.show(model, playUrl);
							} else if (actionType == 2) {
								// 对没有开通彩铃的用户做提示
								String alertToneId = model.getAlertToneId();
								if (alertToneId == null || alertToneId.trim().equals("")) {
									String crbtId = model.getCrbtId();
									if (crbtId != null && !crbtId.trim().equals("")
											&& !"VIP".equals(ModelHolder.getInstance().getUser().getMemberType())
											&& !ModelHolder.getInstance().getUser().isCrbtOpened()) {
										this.showCrbtNotOpenDialog();
										return;
									}
								}
								this.openOrderActivity(model);
							}
						}
					} else {
						// Errors show the server's description as given.
						Toast.makeText(this.context, desc, Toast.LENGTH_LONG).show();
					}
					this.actionType = -1;
				}
				break;
			case 26:
				// Order result: the progress and select dialogs close, and the server's text is
				// always toasted.
				resultData = msg.getData();
				this.dismissProgress();
				this.pendingAction = -1;
				if (this.ringSelectDialog != null)
					this.ringSelectDialog.dismiss();

				if (resultData != null) {
					String code = resultData.getString("status");
					String desc = resultData.getString("desc");

					Toast.makeText(this.context, desc, Toast.LENGTH_SHORT).show();
					// "3000014" clears the user's cached tone list, flags MyRingMainActivity to
					// reload and broadcasts ORDER_SUCC. "3100034" broadcasts TONE_LIBRARY_FULL.
					if ("3000014".equals(code)) {
						ModelHolder.getInstance().getUser().clearCache("toneList");
						MyRingMainActivity.isNeedRefresh = true;
						Intent intent = new Intent("android.intent.action.MAIN_TAB.ORDER_SUCC");
						sendBroadcast(intent);

					} else if ("3100034".equals(code)) {
						Intent intent = new Intent("android.intent.action.MAIN_TAB.TONE_LIBRARY_FULL");
						sendBroadcast(intent);
					}
				}
				break;
			case 68:
				if (data == null)
					return;
				// Share result codes 1, 2 and 3 each get their own toast. Any other value is
				// silent.
				int status = data.getInt("sendToWxResult");
				if (status == 1) {
					Toast.makeText(this.context, R.string.share_fail, Toast.LENGTH_SHORT).show();
				} else if (status == 2) {
					Toast.makeText(this.context, R.string.share_weixin_version_false, Toast.LENGTH_SHORT).show();
				} else if (status == 3) {
					Toast.makeText(this.context, R.string.share_weixin_not_installed, Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Starts load-more within 10 rows of the end, e.g. total 50, first 35, visible 6 gives 41
		// >= 40. It is skipped while the list is empty, ended, loading, or the pull header is in
		// state 2 or 4.
		if (totalItemCount > 1 && firstVisibleItem + visibleItemCount >= totalItemCount - 10 && models != null
				&& !models.isEmpty() && !reachedEnd
				&& listView.getState() != 2
				&& listView.getState() != 4
				&& statusView.getState() != 1) {
			// 加载更多项目列表
			loadChart(chartName, 1);
		}
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// Header rows are ignored. The adapter index is the list position minus the header count.
		if (position >= listView.getHeaderViewsCount()) {
			ColorRingModel tone = adapter.getModel(position
					- listView.getHeaderViewsCount());
			if (tone != null) {
				// Ring box rows open their detail screen through route 10 instead of being
				// selected.
				if ("RINGBOX".equals(tone.getType())) {
					Bundle bundle = new Bundle();
					bundle.putParcelable("intentKeyCrbtModel", tone);
					bundle.putString("intentKeyFrom", TopicMusicListActivity.class.toString());
					bundle.putString("firstMenuName", firstMenuName);
					bundle.putString("secondMenuName", secondMenuName);
					RouteUtil.navigate(this.context, 10, bundle, 0, null);
					StatUtil.logEventWithLabel(this.context, Integer.valueOf(R.string.mobstat_view_ringbox_detail),
							chartName);
				} else {
					Object tag = view.getTag();
					ToneViewHolder holder = null;
					if (tag != null && tag instanceof ToneViewHolder) {
						holder = (ToneViewHolder) tag;
						if (buttonVisibility == View.VISIBLE)
							holder.getIndicator().setVisibility(View.VISIBLE);
						// Toggles the clicked row between status 1 and 2 and shows or hides its
						// play icon to match.
						if (holder.getStatus() == 1) {
							holder.setStatus(2, true);
							holder.getPlayIcon().setVisibility(View.VISIBLE);
						} else if (holder.getStatus() == 2) {
							holder.setStatus(1, true);
							holder.getPlayIcon().setVisibility(View.INVISIBLE);
						}
					}

					// Tapping the selected row again deselects it and posts no play message.
					if (selectedPosition != -1 && selectedPosition == position - listView.getHeaderViewsCount()) {
						// 被点击的是正在选中的列表项则取消其选择状态
						selectedPosition = -1;
						adapter.setSelectedPosition(selectedPosition);
					} else {
						if (selectedPosition != -1) {
							// 取消其他选择的列表项状态
							int firstVisiblePosition = parent.getFirstVisiblePosition();
							View lastSelected = parent.getChildAt(
									selectedPosition + listView.getHeaderViewsCount() - firstVisiblePosition);
							if (lastSelected != null && lastSelected.getTag() != null) {
								((ToneViewHolder) lastSelected.getTag()).getProgressBar().setProgress(0);
								((ToneViewHolder) lastSelected.getTag()).setStatus(2, true);
								((ToneViewHolder) lastSelected.getTag()).getPlayIcon().setVisibility(View.VISIBLE);
							}
						}

						selectedPosition = position - listView.getHeaderViewsCount();
						adapter.setSelectedPosition(selectedPosition);
						if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO) {
							// Scrolls to one past the clicked position so the expanded row stays
							// in view.
							listView.smoothScrollToPosition(position + 1);
						}
						// Play is deferred by the row animation time through message 4, which
						// checks that the selection has not changed.
						Message message = this.handler.obtainMessage();
						message.what = 4;
						message.arg1 = selectedPosition;
						this.handler.sendMessageDelayed(message, this.getResources().getInteger(
								R.integer.animation_listview_item_duration));
					}
				}
			}
		}
	}

	/**
	 * Walks the on-screen children, where child 0 is the first visible position and the count runs
	 * last − first inclusive. Views without a ToneViewHolder tag, such as the header and footer,
	 * are skipped.
	 */
	private void refreshVisibleItems() {
		int from = listView.getFirstVisiblePosition();
		int to = listView.getLastVisiblePosition();

		for (int i = 0, count = to - from; i <= count; ++i) {
			View v = listView.getChildAt(i);
			if (v != null) {
				// 刷新列表项的播放状态
				Object tag = v.getTag();
				if (tag == null || !(tag instanceof ToneViewHolder))
					continue;
				ToneViewHolder holder = (ToneViewHolder) tag;
				// Ring box rows have no playable audio, so only the other rows are redrawn from
				// play state.
				if (!"RINGBOX".equals(holder.getType())) {
					StatUtil.refreshToneItem(this.context, holder, holder.getPlayUrl(), holder.getResourceId(), null,
							holder.getToneName());
				}
			}
		}
	}

	@Override
	protected final void onNetworkFailure(int errCode) {

		// A refresh failure keeps the list and toasts. A failure during a query (pendingAction 2
		// or 3) closes its progress dialog. Anything else shows footer state 5 so a tap retries.
		if (this.refreshing) {
			this.refreshing = false;
			listView.onRefreshComplete();
			statusView.setState(0);
			Toast.makeText(this.context, R.string.tip_net_io_exception, Toast.LENGTH_SHORT).show();
		} else {
			if (pendingAction == 2 || pendingAction == 3) {
				this.dismissProgress();
				this.pendingAction = -1;
				Toast.makeText(this.context, R.string.tip_net_io_exception, Toast.LENGTH_SHORT).show();
			} else
				statusView.setState(5);
		}
	}

	@Override
	protected final void onLoadFailure(int errCode) {

		// Mirrors onNetworkFailure, but the fallback footer state is 6.
		if (this.refreshing) {
			this.refreshing = false;
			listView.onRefreshComplete();
			statusView.setState(0);
			Toast.makeText(this.context, R.string.tip_net_io_exception, Toast.LENGTH_SHORT).show();
		} else {
			if (this.pendingAction == 2 || this.pendingAction == 3) {
				this.dismissProgress();
				this.pendingAction = -1;
				Toast.makeText(this.context, R.string.tip_net_io_exception, Toast.LENGTH_SHORT).show();
			} else
				statusView.setState(6);
		}

	}

	@Override
	protected void onDestroy() {
		// Stops the chart load so no page message arrives after destroy.
		if (listLoadTask != null) {
			listLoadTask.stopTask();
			listLoadTask.cancel(true);
			listLoadTask = null;
		}
		// Returns RESULT_OK to whichever screen started this one.
		setResult(RESULT_OK);
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// setActive, inherited, is toggled with visibility in onStart and onStop.
		this.setActive(false);
	}

	@Override
	protected void onStart() {
		super.onStart();
		this.setActive(true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		this.refreshVisibleItems();
		// A select dialog left open while in the background is refreshed on return.
		if (this.ringSelectDialog != null && this.ringSelectDialog.isShowing()) {
			this.ringSelectDialog.refresh();
		}
	}

	@Override
	public final void onRefreshState() {
		super.onRefreshState();
		this.refreshVisibleItems();
	}

	@Override
	public final void onPlayStatusChanged(String url) {
		// Any playback change first redraws the visible rows' icons.
		this.refreshVisibleItems();

		if (awaitingPlay && !this.skipScrollReset && selectedPosition != -1) {
			int first = listView.getFirstVisiblePosition();
			int last = listView.getLastVisiblePosition();
			if (selectedPosition < first || selectedPosition > last) {
				selectedPosition = -1;
				return;
			}

			View view = listView.getChildAt(selectedPosition - first + listView.getHeaderViewsCount());
			if (view != null) {
				Object tag = view.getTag();
				if (tag != null && tag instanceof ToneViewHolder) {
					ToneViewHolder holder = (ToneViewHolder) tag;
					if (!"RINGBOX".equals(holder.getType())
							&& AppState.playingUrl != null && !AppState.playingUrl.trim().equals("")
							&& !AppState.playingUrl.equals(holder.getPlayUrl())) {
						holder.setStatus(2, false);
						holder.getPlayIcon().setVisibility(View.VISIBLE);
						awaitingPlay = false;
						this.skipScrollReset = false;
						selectedPosition = -1;
					}
				}
			}
		}
	}

	@Override
	public final void onMusicStatusUpdate() {
		this.refreshVisibleItems();
	}

	@Override
	public final void onRefresh() {
		// With no rows, a pull acts as a retry of the first page only from an error footer.
		// Otherwise the header just closes.
		if (models == null || models.isEmpty()) {
			if (statusView.getState() == 5
					|| statusView.getState() == 6
					|| statusView.getState() == 3) {
				this.refreshing = false;
				listView.onRefreshComplete();
				loadChart(chartName, 1);
			} else {
				listView.onRefreshComplete();
			}
		} else {
			// Cancels an in-flight load-more so its page cannot land while refreshing is true and
			// be taken as the refresh.
			if (statusView.getState() == 1 && listLoadTask != null) {
				listLoadTask.stopTask();
				listLoadTask.cancel(true);
				listLoadTask = null;
			}
			this.refreshing = true;
			this.loadChart(chartName, 2);
		}
	}

	/** 按钮点击实现 */
	@Override
	public final void onItemButtonClick(View parent, View target, int dataPos, int action) {
		// Button actions: 262 play by button tag, 257 select dialog, 258 download, 259 order page,
		// 260 share, 261 full song.
		if (262 == action) {
			Object tag = target.getTag();
			if (tag != null) {
				// The button tag must be an Integer. A tag of 2 plays the listen clip and 1 plays
				// the full song.
				int type = (Integer) tag;
				if (2 == type)
					this.playItem(dataPos, false, false);
				else if (1 == type)
					this.playItem(dataPos, true, false);
			}
		} else if (257 == action) {
			actionType = 0;
			ColorRingModel item = adapter.getModel(dataPos);
			if (item != null) {
				// A cache hit opens the dialog at once. A miss starts queryToneModel, and message
				// 22 finishes the job using actionType.
				ColorRingModel model = this.findCachedModel(item);
				if (model != null) {
					if (this.ringSelectDialog == null) {
						this.ringSelectDialog = new RingSelectDialog(this.context);
						this.ringSelectDialog.setContentType(contentType);
						this.ringSelectDialog.setListener(this);
					}
					String playUrl = item.getDownloadUrl();
					if ("DIY".equals(item.getType())) {
						playUrl = item.getListenUrl();
					}
					ringSelectDialog.show(model, playUrl);
				} else {
					this.queryToneModel(item.getCrbtId(), item.getAlertToneId(), dataPos);
				}
			}
		} else if (258 == action) {
			actionType = 1;
			ColorRingModel item = adapter.getModel(dataPos);
			boolean canDownload = false;
			if (item != null) {
				String type = item.getType();
				// NETWORKTONE and DIY tones skip the URL check, because onDownloadConfirm falls
				// back to their own URLs.
				if ("NETWORKTONE".equals(type) || "DIY".equals(type)) {
					// DIY对象、网络铃声对象可以直接下载
					canDownload = true;
				} else {
					// 非DIY对象需要判断是否可以下载
					String url = item.getDownloadUrl();
					if (url == null || url.trim().equals("")) {
						Toast.makeText(this.context, R.string.tip_current_alert_tone_cannot_download,
								Toast.LENGTH_SHORT).show();
					} else {
						canDownload = true;
					}
				}
			}
			if (canDownload) {
				if (alertToneDialog == null) {
					alertToneDialog = new RingDownloadDialog(this.context);
					alertToneDialog.setDownloadCallback((DownloadCallback) this);
				}
				alertToneDialog.show(item);
			}
		} else if (259 == action) {
			actionType = 2;
			// If login is not ready, nothing more happens now. After login, onTokenLoginFinished
			// or onActivityResult re-queries the row at selectedPosition, not dataPos.
			if (ensureLoggedIn()) {
				ColorRingModel item = adapter.getModel(dataPos);
				if (item != null) {
					ColorRingModel model = this.findCachedModel(item);
					if (model != null) {
						// 对没有开通彩铃的用户做提示
						String alertToneId = model.getAlertToneId();
						if (alertToneId == null || alertToneId.trim().equals("")) {
							String crbtId = model.getCrbtId();
							if (crbtId != null && !crbtId.trim().equals("")
									&& !"VIP".equals(ModelHolder.getInstance().getUser().getMemberType())
									&& !ModelHolder.getInstance().getUser().isCrbtOpened()) {
								this.showCrbtNotOpenDialog();
								return;
							}
						}
						this.openOrderActivity(model);
					} else {
						this.queryToneModel(item.getCrbtId(), item.getAlertToneId(), dataPos);
					}
				}
			}
			// The event is logged whether or not the order flow proceeded.
			StatUtil.logEvent(this.context, Integer.valueOf(R.string.mobstat_give_tone),
					Integer.valueOf(R.string.mobstat_topic_detail));
		} else if (260 == action) {
			if (shareDialog == null) {
				shareDialog = new ShareDialog(this.context);
				shareDialog.setListener(this);
			}
			// The dialog shows this row's names only. The share itself later reads the row at
			// selectedPosition.
			ColorRingModel model = adapter.getModel(dataPos);
			if (model != null) {
				shareDialog.show(model.getToneName(), model.getSingerName());
			}
			StatUtil.logEvent(this.context, Integer.valueOf(R.string.mobstat_share),
					Integer.valueOf(R.string.mobstat_topic_detail));
		} else if (261 == action) {
			this.playItem(dataPos, true, false);
			StatUtil.logEvent(this.context, Integer.valueOf(R.string.mobstat_listen_allsong),
					Integer.valueOf(R.string.mobstat_topic_detail));
		}
	}

	private void playItem(int dataPos, boolean isToneValue, boolean forceToStart) {
		// NETWORKTONE plays its network tone URL keyed by tone code. Other types play the listen
		// clip or full song, chosen by isToneValue, keyed by crbt id.
		ColorRingModel tone = this.adapter.getModel(dataPos);
		if (tone != null) {
			String playUrl = null;
			String toneCode = null;
			if ("NETWORKTONE".equals(tone.getType())) {
				// 网络铃声播放的是彩铃试听
				playUrl = tone.getNetworkToneUrl();
				toneCode = tone.getToneCode();
			} else {
				playUrl = isToneValue ? tone.getFullSongUrl() : tone.getListenUrl();
				toneCode = tone.getCrbtId();
			}

			String urlStr = AppState.playingUrl;

			// User-started plays report the page before the checks. Forced plays (message 4)
			// report only after passing them, and they never toast on failure.
			if (!forceToStart)
				this.reportPage("TopicMusicListActivity");
			// If this URL is already the current one, no new play is requested and only the rows
			// are redrawn.
			if (urlStr == null || !urlStr.equals(playUrl)) {
				// 检查音乐Url是否可用
				if (playUrl == null || playUrl.trim().equals("")) {
					if (!forceToStart)
						Toast.makeText(this.context, R.string.tip_music_can_not_play, Toast.LENGTH_SHORT).show();
					return;
				}
				// 检查sdcard是否可用
				if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					if (!forceToStart)
						Toast.makeText(this.context, R.string.tip_sdcard_cannot_use, Toast.LENGTH_SHORT).show();
					return;
				}

				if (forceToStart)
					this.reportPage("TopicMusicListActivity");

				// The URL is recorded before queryPlay so the row redraw below marks this row as
				// playing.
				AppState.playingUrl = playUrl;
				ColorRingModel param = new ColorRingModel();
				param.setToneName(tone.getToneName());
				param.setSingerName(tone.getSingerName());
				param.setListenUrl(playUrl);
				// Now-playing name, singer and URL are copied into static fields on
				// MoreInfoMainActivity.
				MoreInfoMainActivity.playingSongName = param.getToneName();
				MoreInfoMainActivity.playingArtName = param.getSingerName();
				MoreInfoMainActivity.playingURL = param.getListenUrl();
				this.queryPlay(playUrl, toneCode, dataPos);
				StatUtil.logEvent(this.context, Integer.valueOf(R.string.mobstat_play),
						Integer.valueOf(R.string.mobstat_topic_detail));
			}
			refreshVisibleItems();
		}
	}

	/**
	 * Same logged-in user: look in userModelCache. Different user: clear that cache and miss.
	 * Guest: clear the user cache and look in guestModelCache. Returns null on any miss or a null
	 * model.
	 */
	private ColorRingModel findCachedModel(ColorRingModel model) {
		ColorRingModel result = null;
		if (model != null) {
			String key = StatUtil.buildCacheKey(model.getCrbtId(), model.getAlertToneId(),
					model.getToneCode());

			// 读取缓存
			if (ModelHolder.getInstance().isLoggedIn()) {
				// Example: results cached for user A, then B logs in. The ids differ, so A's
				// entries are dropped and B's first press queries again.
				if (cachedUserId != null && !cachedUserId.trim().equals("")
						&& ModelHolder.getInstance().getUser().getUserId().equals(cachedUserId)) {
					if (this.userModelCache != null && userModelCache.containsKey(key))
						result = (ColorRingModel) userModelCache.get(key);
				} else {
					// 登录用户不同，清除缓存
					cachedUserId = null;
					if (this.userModelCache != null && !userModelCache.isEmpty())
						userModelCache.clear();
				}
			} else {
				// 清除其他用户的缓存
				cachedUserId = null;
				if (this.userModelCache != null && !userModelCache.isEmpty())
					userModelCache.clear();

				// 查找游客用户的缓存
				if (this.guestModelCache != null && guestModelCache.containsKey(key)) {
					result = (ColorRingModel) guestModelCache.get(key);
				}
			}
		}
		return result;
	}

	/** 开始查询铃声 */
	final void queryToneModel(String toneCode, String toneCopyrightCode, int itemPosition) {
		// The select dialog is closed before the progress dialog replaces it.
		if (this.ringSelectDialog != null)
			this.ringSelectDialog.dismiss();

		// pendingAction 2 lets onCancel stop this query and lets the failure callbacks close its
		// progress dialog.
		this.pendingAction = 2;

		this.showProgress(this.context, this.getString(R.string.tip_loading_data), true);

		// Only one detail query runs at a time. A new request cancels the previous one.
		if (this.queryToneTask != null) {
			this.queryToneTask.stopTask();
			this.queryToneTask.cancel(true);
			this.queryToneTask = null;
		}

		queryToneTask = new ShowToneDetailAsyncTask(this.context, true, this.handler);

		// Null ids become "" before being passed to the task.
		toneCode = toneCode == null ? "" : toneCode;
		toneCopyrightCode = toneCopyrightCode == null ? "" : toneCopyrightCode;

		queryToneTask.setMenuName(firstMenuName, secondMenuName);
		// Task parameters are crbt id, alert tone id, null and the row position as text. The
		// result arrives as message 22.
		queryToneTask.execute(new String[] { toneCode, toneCopyrightCode, null, String.valueOf(itemPosition) });
	}

	private void openOrderActivity(ColorRingModel model) {
		Bundle b = new Bundle();
		// Opens route 48 with prices, ids and names, with both the crbt and alert tone options
		// pre-checked.
		b.putInt("crbtPrice", model.getCrbtPrice());
		b.putInt("crbtVipPrice", model.getCrbtVipPrice());
		b.putInt("alertTonePrice", model.getAlertTonePrice());
		b.putInt("alertToneOriginalPrice", model.getAlertToneOriginalPrice());
		b.putString("crbtId", model.getCrbtId());
		b.putString("alertToneId", model.getAlertToneId());
		b.putString("alertToneCopyrightId", model.getAlertToneCopyrightId());
		b.putString("toneName", model.getToneName());
		b.putString("singerName", model.getSingerName());
		b.putBoolean("CRBT_IS_CHECKED", true);
		b.putBoolean("ALERT_TONE_IS_CHECKED", true);
		RouteUtil.navigate(context, 48, b, 0, null);
	}

	@Override
	public final void openCrbtPage() {
		// Route 53 is also used when the user accepts the not-opened prompt.
		RouteUtil.navigate(context, 53, null, 0, null);
	}

	@Override
	public final void onCrbtOrder(ColorRingModel tone, boolean verifyTone) {
		actionType = 0;
		if (ensureLoggedIn()) {
			tone.getType();
		}
		// The order event is logged whether or not the login check passed.
		StatUtil.logEvent(this.context, Integer.valueOf(R.string.mobstat_crbt_order),
				Integer.valueOf(R.string.mobstat_topic_detail));
	}

	@Override
	public final void onOrderCancel() {
		// Cancelling the select dialog clears actionType so a late message 22 opens nothing.
		if (this.ringSelectDialog != null)
			this.ringSelectDialog.dismiss();
		actionType = -1;
	}

	@Override
	public final void onDownloadConfirm(ColorRingModel tone, boolean hasCrbt, boolean hasAlertTone,
			boolean isRingbox) {
		// An empty download URL falls back to the network tone URL or the DIY listen URL. Other
		// types keep the empty value and skip logging.
		String url = tone.getDownloadUrl();
		String type = tone.getType();
		if (url == null || url.trim().equals("")) {
			if ("NETWORKTONE".equals(type)) {
				url = tone.getNetworkToneUrl();
			} else if ("DIY".equals(type)) {
				url = tone.getListenUrl();
			}
		}
		if (url != null && !url.trim().equals("")) {
			// The mode string is built from the three chosen options and logged with the dialog's
			// selected option and selectedPosition.
			String modeStr = DownloadModeUtil.modeOf(hasCrbt, hasAlertTone, isRingbox);
			StatUtil.logDownload(this.context, tone, url, modeStr,
					alertToneDialog != null ? alertToneDialog.getSelectedOption() : null, firstMenuName,
					secondMenuName, selectedPosition);
		}
		// Only an existing dialog is dismissed, and the download event is logged only then.
		if (alertToneDialog != null) {
			alertToneDialog.dismiss();
			this.actionType = 1;
			StatUtil.logEvent(this.context, Integer.valueOf(R.string.mobstat_alerttone_download),
					Integer.valueOf(R.string.mobstat_topic_detail));
		}
	}

	@Override
	public final void onAlertToneCancel() {
		if (alertToneDialog != null) {
			alertToneDialog.dismiss();
		}
		actionType = -1;
	}

	/** 确保用户已经登录 */
	private boolean ensureLoggedIn() {
		// Returns true only for a live login that is VIP or has crbt opened. A live login without
		// either shows the prompt. A login in progress waits for a broadcast. Otherwise the user
		// is sent to log in with request code 12.
		boolean result = false;
		if (ModelHolder.getInstance().isLoggedIn() && !ModelHolder.getInstance().isLoginExpired()) {
			if (!"VIP".equals(ModelHolder.getInstance().getUser().getMemberType())
					&& !ModelHolder.getInstance().getUser().isCrbtOpened()) {
				this.showCrbtNotOpenDialog();
			} else {
				result = true;
			}
		} else if (TokenService.loggingIn) {
			// 等待登录完成的通知
			this.showProgress(this.context, this.getString(R.string.tip_logining), true);
			this.pendingAction = 1;
			// The receiver is created once and reused for later waits.
			if (tokenLoginReceiver == null) {
				tokenLoginReceiver = new TokenLoginReceiver();
				tokenLoginReceiver.setListener(this);
			}
			final IntentFilter filter = new IntentFilter();
			filter.addAction("token.login.broadcast.FINISH");
			// Listens for the token login finish broadcast. onTokenLoginFinished and onCancel
			// unregister it.
			this.registerReceiver(tokenLoginReceiver, filter);
		} else {
			// 促使用户登录
			StatUtil.requireLogin(new LoginCallback(this), this, 12);
		}
		return result;
	}

	@Override
	public final void onTokenLoginFinished() {
		// Clears the waiting state and unregisters before acting on the outcome, so a second
		// broadcast is not handled.
		this.pendingAction = -1;
		this.dismissProgress();
		unregisterReceiver(tokenLoginReceiver);
		tokenLoginReceiver = null;

		if (ModelHolder.getInstance().isLoggedIn()) {
			if (this.ringSelectDialog != null)
				this.ringSelectDialog.dismiss();
			// Resumes by querying the row at selectedPosition, whatever button started the wait.
			ColorRingModel model = adapter.getModel(selectedPosition);
			if (model != null) {
				this.queryToneModel(model.getCrbtId(), model.getAlertToneId(), selectedPosition);
			}
		} else {
			Toast.makeText(this.context, R.string.login_fail_trylater, Toast.LENGTH_SHORT).show();
			// A failed token login falls back to route 27 with request code 12, which returns
			// through onActivityResult.
			RouteUtil.navigate(context, 27, null, 12, null);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The download dialog receives every result first, because it may have started its own
		// screens.
		if (alertToneDialog != null)
			alertToneDialog.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 12) {
			if (resultCode == RESULT_OK && ModelHolder.getInstance().isLoggedIn()) {

				if (this.ringSelectDialog != null)
					this.ringSelectDialog.dismiss();
				// The bounds check keeps a deselected (-1) or stale position from querying a row.
				if (selectedPosition >= 0 && selectedPosition < adapter.getCount()) {
					ColorRingModel model = adapter.getModel(selectedPosition);
					if (model != null)
						this.queryToneModel(model.getCrbtId(), model.getAlertToneId(), selectedPosition);
				}
			}
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		// Cancelling the progress dialog undoes whatever pendingAction says is running: 2 the
		// detail query, 1 the token login, 3 the ring task.
		if (2 == this.pendingAction) {
			if (this.queryToneTask != null) {
				this.queryToneTask.stopTask();
				this.queryToneTask.cancel(true);
				this.queryToneTask = null;
			}
		} else if (1 == this.pendingAction) {
			// Aborting token login stops the service, drops the receiver, clears the global
			// loggingIn flag, and then opens route 27 for a manual login.
			Intent intent = new Intent("tokenLogin.start");
			stopService(intent);
			if (tokenLoginReceiver != null) {
				this.unregisterReceiver(tokenLoginReceiver);
				tokenLoginReceiver = null;
			}
			TokenService.loggingIn = false;
			RouteUtil.navigate(context, 27, null, 12, null);
		} else if (3 == pendingAction) {
			if (ringTask != null) {
				ringTask.cancelRequest();
				ringTask.cancel(true);
				ringTask = null;
			}
		}
		// Always reset, so a later failure callback does not close a dialog that is no longer
		// shown.
		pendingAction = -1;
	}

	/**
	 * Shares the row at selectedPosition through the share task. Type 0 sends scene 0 and type 1
	 * sends scene 1. The result returns as message 68.
	 */
	private void shareTone(int type) {
		ColorRingModel tone = adapter.getModel(selectedPosition);
		if (tone != null) {
			// Cancels a previous share still running.
			if (shareTask != null) {
				shareTask.cancel(true);
				shareTask = null;
			}

			shareTask = new SendMsgToWXAsyncTask(this, handler);

			Bundle params = new Bundle();

			String url = StatUtil.buildUrl(tone.getType(), tone.getCrbtId(), tone.getAlertToneId(),
					tone.getToneCode(), tone.getShareCode(), 1, false, false, null);
			// Ring boxes share a page link. Other tones share their listen URL as media, with the
			// built page link as musicUrl.
			if ("RINGBOX".equals(tone.getType())) {
				params.putString("type", "netUrl");
				params.putString("urlOrPath", url);
			} else {
				params.putString("type", "music");
				params.putString("urlOrPath", tone.getListenUrl());
				params.putString("musicUrl", url);
			}

			// The title is "name-singer", with a missing singer left empty. The key is spelled
			// "tittle" because the task reads that key.
			params.putString("tittle", tone.getToneName() + "-"
					+ (tone.getSingerName() == null ? "" : tone.getSingerName()));
			params.putParcelable("thumb", BitmapFactory.decodeResource(getResources(), R.drawable.share_logo));
			if (type == 0) {
				params.putInt("sceneType", 0);
				StatUtil.logEvent(this.context, Integer.valueOf(R.string.mobstat_share_weixin_friend),
						Integer.valueOf(R.string.mobstat_topic_detail));
			} else if (type == 1) {
				params.putInt("sceneType", 1);
				StatUtil.logEvent(this.context, Integer.valueOf(R.string.mobstat_share_weixin_friends_circle),
						Integer.valueOf(R.string.mobstat_topic_detail));
			}

			shareTask.execute(new Bundle[] { params });
		}
	}

	private void showCrbtNotOpenDialog() {
		// The prompt is created once. Its message is set again on every show.
		if (this.openCrbtDialog == null) {
			this.openCrbtDialog = new DeleteConfirmListener(context, 2);
			this.openCrbtDialog.setTitle(R.string.tip_title);
			this.openCrbtDialog.setButtons(new String[] {
					this.getString(R.string.btn_open), this.getString(R.string.cancel) });
			this.openCrbtDialog.setListener(this);
		}
		this.openCrbtDialog.setMessage(R.string.tip_user_unopen_crbt);
		this.openCrbtDialog.show();
	}

	@Override
	public final void onDialogButton(DeleteConfirmListener dialog, final int button) {
		// Button 0 opens route 53 with request code 12. Any button dismisses the dialog.
		if (dialog == this.openCrbtDialog) {
			if (button == 0) {
				RouteUtil.navigate(context, 53, null, 12, null);
			}
			dialog.dismiss();
		}
	}

	@Override
	public final void onAlertToneSelected() {
		// The download dialog's context is reset to this activity's host context when an alert
		// tone is picked.
		if (this.alertToneDialog != null)
			this.alertToneDialog.setContext(this.context);
	}

	@Override
	public final void onShareAction(int position) {
		// Share targets: 772 and 771 go to shareTone with scene 1 and 0. 770 opens
		// ShareSinaActivity. 769 uses StatUtil.shareText. Each uses the row at selectedPosition,
		// and the buildUrl argument is 1, 2 or 3 per target.
		switch (position) {
			case 772:
				// 微信朋友圈分享
				shareTone(1);
				break;
			case 771:
				// 微信好友分享
				shareTone(0);
				break;
			case 770:
				// 新浪微博分享
				ColorRingModel tone = adapter.getModel(selectedPosition);
				if (tone != null) {
					Intent intent = new Intent(this, ShareSinaActivity.class);

					Bundle params = new Bundle();
					// The visible text holds the tone name. The built link travels separately
					// under the "hidenText" key.
					String initText = this.getString(R.string.share_content_for_weibo, tone.getToneName());
					String hideText = StatUtil.buildUrl(tone.getType(), tone.getCrbtId(), tone.getAlertToneId(),
							tone.getToneCode(), tone.getShareCode(), 2, false, false, null);
					params.putString("initialText", initText);
					params.putString("hidenText", hideText);

					intent.putExtras(params);

					startActivity(intent);
					StatUtil.logEvent(this.context, Integer.valueOf(R.string.mobstat_share_sina_weibo),
							Integer.valueOf(R.string.mobstat_topic_detail));
				}
				break;
			case 769:
				// 其他分享
				tone = adapter.getModel(selectedPosition);
				if (tone != null) {
					String url = StatUtil.buildUrl(tone.getType(), tone.getCrbtId(), tone.getAlertToneId(),
							tone.getToneCode(), tone.getShareCode(), 3, false, false, null);
					String toneName = tone.getToneName();
					tone.getSingerName();
					StatUtil.shareText(this.context, toneName, url);
				}
				break;
			default:
				break;
		}
	}

	@Override
	public final void openIntroduce() {
		// 打开介绍页面
		Bundle data = new Bundle();
		// Route 55 opens the introduction with type 3 and the non-VIP variant.
		data.putInt("BUNDLE_KEY_introduce_type", 3);
		data.putBoolean("BUNDLE_KEY_introduce_for_vip", false);
		RouteUtil.navigate(this, 55, data, 0, null);
	}

	@Override
	public final void onFirstShow() {
		// The deferred first load for top-list items runs the first time the item is shown, unless
		// onCreate already loaded.
		if (!this.loaded) {
			this.loadChart(chartName, 1);
			this.loaded = true;
		}
	}
}
