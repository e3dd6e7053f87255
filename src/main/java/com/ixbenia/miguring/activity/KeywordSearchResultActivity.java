/*
 * Shows paged keyword-search results as an expandable ring-tone list and runs the per-row actions
 * from it: preview playback, ordering, downloading, giving and sharing. KeywordSearchAsyncTask
 * replies come back as handler messages. handleMessage routes them to doBundle, which appends rows
 * and advances page and pages; scrolling near the end or tapping the footer asks for the next
 * page. Typing in the search box fetches keyword predictions, cached in the shared
 * Constants.keywordPreMap. The crbt and give buttons need tone details, which are loaded on demand
 * and cached per login state in two maps. An order reply can lead into an SDK payment whose
 * callback may start an alert-tone download.
 */
package com.ixbenia.miguring.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zendarel.sdk.api.MiguSdk;
import com.zendarel.sdk.api.PayInfo;
import com.ixbenia.miguring.Constants;
import com.ixbenia.miguring.R;
import com.ixbenia.miguring.adapter.ListRingToneAdapter;
import com.ixbenia.miguring.asyncTask.GetDownloadUrlAsyncTask;
import com.ixbenia.miguring.asyncTask.GetSearchKeywordListAsyncTask;
import com.ixbenia.miguring.asyncTask.KeywordSearchAsyncTask;
import com.ixbenia.miguring.asyncTask.OrderToneAsyncTask;
import com.ixbenia.miguring.asyncTask.SendMsgToWXAsyncTask;
import com.ixbenia.miguring.asyncTask.ShowToneDetailAsyncTask;
import com.ixbenia.miguring.asyncTask.UserGetVerifyCodeAsyncTask;
import com.ixbenia.miguring.asyncTask.UserLoginAsyncTask;
import com.ixbenia.miguring.broadcastReceiver.TokenLoginReceiver;
import com.ixbenia.miguring.db.LMSharedPreferences;
import com.ixbenia.miguring.layoutholder.MediaItemOperateListener;
import com.ixbenia.miguring.layoutholder.RingToneItemHolder;
import com.ixbenia.miguring.model.ColorRingModel;
import com.ixbenia.miguring.model.ContactModel;
import com.ixbenia.miguring.model.TagModel;
import com.ixbenia.miguring.model.UserModel;
import com.ixbenia.miguring.model.UserProfile;
import com.ixbenia.miguring.token.TokenService;
import com.ixbenia.miguring.util.ActivityManager;
import com.ixbenia.miguring.util.MiguRingUtils;
import com.ixbenia.miguring.util.RegularExpression;
import com.ixbenia.miguring.util.ToneSettingTools;
import com.ixbenia.miguring.widget.ConfirmSendVerDialog;
import com.ixbenia.miguring.widget.ConfirmSendVerDialogOnClickListener;
import com.ixbenia.miguring.widget.FastLoginDialog;
import com.ixbenia.miguring.widget.FastLoginDialogOnClickListener;
import com.ixbenia.miguring.widget.ListViewAlertToneDialog;
import com.ixbenia.miguring.widget.ListViewCrbtDialog;
import com.ixbenia.miguring.widget.ListViewDialogOnClickListener;
import com.ixbenia.miguring.widget.LoadingStatuView;
import com.ixbenia.miguring.widget.MiguDialog;
import com.ixbenia.miguring.widget.SharePickDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 关键字搜索Activity
 * 
 */
public class KeywordSearchResultActivity extends BasicActivity implements
		AdapterView.OnItemClickListener, AbsListView.OnScrollListener, TextWatcher,MediaItemOperateListener,
		ListViewDialogOnClickListener,TokenLoginReceiver.TokenLoginListener,
		SharePickDialog.SharePickClickListener,MiguDialog.ButtonOnClickListener ,FastLoginDialogOnClickListener{
	/**
	 * Tag passed to stopPlayMusic and compared in onPlayStop, so stops issued by this activity can
	 * be told apart from stops that come from elsewhere.
	 */
	public static final String TAG_KEYWORD_SEARCH_RESULT_ACTIVITY = "com.ixbenia.muguring.activity.KeywordSearchResultActivity";
	/**
	 * Row count sent with each search request as the task's second argument; the 10-row window in
	 * onScroll is a separate literal.
	 */
	private static final int RESULT_PERPAGE_COUNT = 10;// 搜索结果每页的条数

	private ListView lvSearchList;

	private AutoCompleteTextView editTextSearch;

	private Button ibtnSearch;

	private LinearLayout layoutTagSearch;

	private TextView tvTagSearch;

	private LoadingStatuView statuView;

	private Context mContext;

	private String searchContent;

	/**
	 * Only one search task is kept; startThreadToSearch stops and cancels the previous one before
	 * it starts a new one.
	 */
	private KeywordSearchAsyncTask keywordSearchAsyncTask;

	/**
	 * Index of the last page loaded, taken from the server reply; -1 means no page has arrived for
	 * the current keyword, which holds back onScroll and makes startThreadToSearch ask for page 0.
	 */
	private int page;

	/**
	 * Page count from the server; the starting value of 9 only lets the first request pass the
	 * page < pages-1 check until doBundle replaces it.
	 */
	private int pages;

	private ListRingToneAdapter adapter;

	/**
	 * Created lazily by startThreadToSearch; initWidget builds the adapter while this is still
	 * null, and doBundle hands it over through setRingList.
	 */
	private List<ColorRingModel> dataList;

	/**
	 * Gates whether a prediction result may open the dropdown; cleared when a suggestion is
	 * picked, so a late prediction for that text does not reopen the list, and set back to true by
	 * the next text change or prediction message.
	 */
	private boolean needShowDropdown = true;

	/**
	 * 当前关键字联想任务Map
	 */
	private ConcurrentHashMap<String, GetSearchKeywordListAsyncTask> loadingTaskMap;

	/**
	 * Built by doBundle only when a reply carries both a tag name and a tag type; the tag bar
	 * click forwards it to the tag song list.
	 */
	private TagModel tagModel;

	/** 当前点击的position,用于动画停止判断 */
	private int selectedPosition = -1;

	/** 获取铃音详情AsyncTask */
	private ShowToneDetailAsyncTask detailAsyncTask;
	
	/** 登录后影藏详情dialog的数据源 */
	private Map<String, ColorRingModel> detailModelMap_Login;
	/**
	 * Valid id of the user the login cache was filled for; getCacheColorRingModel empties
	 * detailModelMap_Login when this is missing or differs from the current user's id, so one
	 * account's details are not reused for another.
	 */
	private String loginUserValidId;
	
	/** 未登录影藏详情dialog的数据源 */
	private Map<String, ColorRingModel> detailModelMap_NoLogin;
	
	/**
	 * 令牌登录结果广播接收
	 */
	private TokenLoginReceiver tokenLoginReceiver;
	
	/**
	 * 分享对话框
	 */
	private SharePickDialog sharePickDialog;
	
	/**
	 * currModel is the row whose crbt button was pressed last, used by orderSDK and payCallback;
	 * downCurrModel is the row waiting for a download URL, read back when message 38 arrives.
	 */
	private ColorRingModel currModel,downCurrModel;
	/**
	 * Which progress dialog is showing: 1 token login, 2 detail loading, 3 ordering, -1 none.
	 * onCancel uses it to stop the matching work, and the exception handlers use 2 and 3 to report
	 * by toast instead of on the list footer.
	 */
	private int progressDialogType;
	private GetDownloadUrlAsyncTask downloadTask;
	private SendMsgToWXAsyncTask sendMsgToWXAsyncTask;
	private ListViewAlertToneDialog alertToneDialog;
	/**
	 * Values of buttonClickType that tell doToneDetailBundle what to do with freshly loaded
	 * details.
	 */
	private static final int buttonType_crbt = 0;
	private static final int buttonType_alert_tone = 1;
	private static final int buttonType_give = 2;
	/**
	 * Set to -1 when a dialog is cancelled or a detail reply has been handled; doToneDetailBundle
	 * acts only on the crbt and give values.
	 */
	private int buttonClickType;//各个按钮的标识
	private MiguDialog openVipConfirmDialog,centerCrbtDialog;
	/**
	 * Cleared when a DIY tone cannot be ordered directly, which skips the order task in
	 * orderCrbtClick.
	 */
	private boolean isOrderCrbting;
	private OrderToneAsyncTask orderToneAsyncTask;
	
	/**
	 * Download targets kept by downloadAlertClick, so the second call made after the download URL
	 * arrives (message 38) applies the same choices.
	 */
	private boolean setRingTone;
	private boolean setSmsTone;
	private boolean setAlarmTone;
	
	/**
	 * Last number entered in the fast-login dialog, stored before it is validated; getVeryCode
	 * sends this value.
	 */
	private String phoneNumber;
	
	private ListViewCrbtDialog crbtDialog;
	
	private UserGetVerifyCodeAsyncTask veryCodeTask;
	private FastLoginDialog loginDialog;
	private ConfirmSendVerDialog sendVerDialog;
	private UserLoginAsyncTask loginAsyncTask;
	
	/**
	 * Price from the crbt dialog, passed to the payment SDK as the item price; it stays "0" until
	 * orderCrbtClick sets it.
	 */
	private String currPrice = "0";
	
	/**
	 * Set on each order by orderCrbtClick; when true, payCallback downloads currModel as an alert
	 * tone after any payment result except 3.
	 */
	private boolean mIsAutoDownloadAlertTone = false;//是否要下载铃声

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.mContext = this;
		tag = TAG_KEYWORD_SEARCH_RESULT_ACTIVITY;
		firstMenuName = getString(R.string.keyword_menu_name);
		secondMenuName = getString(R.string.search_result_activity_title);
		setContentView(R.layout.keyword_search_result_activity);

		setActivityTitleType(1);
		setTitleName(R.string.search_result_activity_title);
		setShowBackButton(true);

		// The launching intent must carry a "searchContent" extra; it is the first keyword
		// searched.
		searchContent = getIntent().getExtras().getString("searchContent");
		// page -1 with pages 9 makes the first startThreadToSearch call pass its bound check and
		// request page 0.
		page = -1;
		pages = 9;

		// Must run before startThreadToSearch, which reads the footer's state.
		initWidget();
		
		startThreadToSearch();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-syncs the visible rows with playback that may have changed while the activity was
		// hidden.
		this.updateListPlayState();
		// Refreshes the monthly state only while the crbt dialog is on screen.
		if (this.crbtDialog != null && this.crbtDialog.isShow()) {// 当前可见状态
			this.crbtDialog.updateCrbtMonthly();
		}
	}

	private void initWidget() {
		View view = findViewById(R.id.resultSearchLayout);

		// The activity listens to this box for both text changes (predictions) and suggestion
		// clicks; onItemClick tells suggestion clicks from list clicks by the parent view.
		editTextSearch = (AutoCompleteTextView) view
				.findViewById(R.id.editTextSearch);
		editTextSearch.setText(searchContent);
		editTextSearch.addTextChangedListener(this);
		editTextSearch.setOnItemClickListener(this);

		ibtnSearch = (Button) view.findViewById(R.id.ibtnSearchZoom);
		// Clicks on the search button, footer and tag bar all go to this activity's onClick, which
		// dispatches by view.
		ibtnSearch.setOnClickListener(this);

		layoutTagSearch = (LinearLayout) findViewById(R.id.tag_search_layout);
		tvTagSearch = (TextView) findViewById(R.id.tag_search_tv);
		
		// The tag bar stays hidden until doBundle finds a tag in a reply.
		this.layoutTagSearch.setVisibility(View.GONE);
		
		layoutTagSearch.setOnClickListener(this);

		lvSearchList = (ListView) findViewById(R.id.lvSearchTone);

		// The footer also works as the paging lock: only state 0 lets a new request start, and a
		// click in states 3, 5 or 6 retries.
		statuView = new LoadingStatuView(mContext);
		statuView.setViewState(0);
		statuView.setVisibility(View.GONE);
		statuView.setOnClickListener(this);
		lvSearchList.addFooterView(statuView);
		lvSearchList.setOnItemClickListener(this);
		lvSearchList.setOnScrollListener(this);

		// The adapter starts without rows; doBundle supplies the list once the first page arrives.
		adapter = new ListRingToneAdapter(mContext, dataList, true,false);
		adapter.setOpenedPosition(selectedPosition);
		adapter.setRingListItemOperateClickListener(this);// 绑定item点击监听
		lvSearchList.setAdapter(adapter);
	}

	/**
	 * 开始线程从网络获取数据
	 */
	private void startThreadToSearch() {
		// Stops once the last page is loaded; e.g. after a reply with page 4 of pages 5, 4 < 4
		// fails and no more requests go out.
		if (page < pages-1) {
			if (null == dataList) {
				dataList = new ArrayList<ColorRingModel>();
			}
			// Only state 0 may start a request, so the many onScroll calls while a page is loading
			// cannot start a second one; doBundle puts the footer back to 0 when the page arrives.
			if (statuView.getViewState() == 0) {
				if (MiguRingUtils.isOnline(mContext)) {// 网络状态OK
					// Marks the footer busy for the time the request is out.
					statuView.setViewState(1);
					statuView.setVisibility(View.VISIBLE);
					if (keywordSearchAsyncTask != null) {
						keywordSearchAsyncTask.stopTask();
						keywordSearchAsyncTask.cancel(true);
						keywordSearchAsyncTask = null;
					}
					keywordSearchAsyncTask = new KeywordSearchAsyncTask(
							mContext, mHandler, searchContent);
					// Asks for the page after the last one loaded, RESULT_PERPAGE_COUNT rows at a
					// time.
					keywordSearchAsyncTask.execute(page + 1, RESULT_PERPAGE_COUNT);
				} else {
					// Offline: shows state 6, which a footer click retries.
					statuView.setViewState(6);
					statuView.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Retries only from states 3, 5 and 6; the footer goes back to 0 first because
		// startThreadToSearch ignores every other state.
		if (v == statuView) {
			if (statuView.getViewState() == 3
					|| statuView.getViewState() == 5
					|| statuView.getViewState() == 6) {
				statuView.setViewState(0);
				startThreadToSearch();
			}
		} else if (v.getId() == R.id.ibtnSearchZoom) {//关键词搜索
			String newContent = editTextSearch.getEditableText().toString()
					.trim();
			if (MiguRingUtils.isEmpty(newContent)) {// 提示关键字不能为空
				Toast.makeText(mContext,
						R.string.give_away_song_please_input_keyword,
						Toast.LENGTH_SHORT).show();
			} else {
				// Resetting page, pages and the list makes the next request start again at page 0
				// for the new keyword.
				page = -1;
				pages = 9;
				if (null != dataList && !dataList.isEmpty()) {
					dataList.clear();
				}
				stopPlayMusic(TAG_KEYWORD_SEARCH_RESULT_ACTIVITY);// 停止播放

				selectedPosition = -1;
				adapter.setOpenedPosition(-1);
				adapter.notifyDataSetChanged();
				layoutTagSearch.setVisibility(View.GONE);
	
				// Cached details belong to rows of the old result list.
				if(detailModelMap_NoLogin!=null)
					detailModelMap_NoLogin.clear();
				if(detailModelMap_Login!=null)
					detailModelMap_Login.clear();
				
				editTextSearch.setEnabled(false);
	
				// searchContent must change before the request, because message 21 drops replies
				// whose keyword differs from it.
				searchContent = newContent;
	
				statuView.setViewState(0);
				startThreadToSearch();
				
				editTextSearch.setEnabled(true);
			}
		} else if (v.getId() == R.id.tag_search_layout) {// 标签歌曲查询
			// Reachable only after doBundle built a tagModel; this screen's title goes along as
			// the first menu name.
			if (tagModel != null) {
				Bundle bundle = new Bundle();
				bundle.putParcelable("TAG_MODEL", tagModel);
				bundle.putString(
						"firstMenuName", this.secondMenuName);
				ActivityManager.gotoActivity(mContext,
						68,
						bundle, 0, null);
				MiguRingUtils.writeActionLog(mContext,
						R.string.mobstat_tag_music_list_detail, this.secondMenuName);
			}
		}

	}

	/**
	 * 处理返回数据
	 * 
	 * @param bundle
	 */
	private void doBundle(Bundle bundle) {
		if (bundle != null) {
			String status = bundle
					.getString("status");
			String desc = bundle.getString("desc");
			// Any other status is shown as a toast and leaves the footer in retryable state 3.
			if ("7000000".equals(status)) {
				// 获取标签专辑，并显示&赋值

				String tagName = bundle.getString("tagName");
				String tagType = bundle.getString("tagType");
				
				// The tag bar appears only when both name and type are present; a later page
				// without them leaves it as it is.
				if (!MiguRingUtils.isEmpty(tagName)
						&& !MiguRingUtils.isEmpty(tagType)) {
					tagModel = new TagModel();
					tagModel.setTagName(tagName);
					tagModel.setTagType(tagType);

					tvTagSearch.setText(String.format(
							getString(R.string.search_tag_songs), tagName));
					layoutTagSearch.setVisibility(View.VISIBLE);
				}
				

				// 赋值
				String pageStr = bundle.getString("page");
				String pagesStr = bundle
						.getString("pages");

				if (pageStr != null) {
					page = Integer.parseInt(pageStr);
				}

				if (pagesStr != null) {
					pages = Integer.parseInt(pagesStr);
				}

				List<ColorRingModel> ringList = bundle
						.getParcelableArrayList("resultList");

				// 设置数据
				if (ringList != null) {
					// Rows are appended, so pages build up in the order they arrive.
					this.dataList.addAll(ringList);
				}

				adapter.setRingList(dataList);
				adapter.notifyDataSetChanged();

				// Back to state 0 so the next scroll may fetch more, unless the check below marks
				// the end.
				statuView.setViewState(0);
				
				// E.g. page "0" with pages "1": 0 >= 0, so the footer shows the end state 4, and
				// the no-data text when no rows came back at all.
				if (page >= pages -1) {// 设置状态为没有更多数据
					statuView.setViewState(4);
					if(dataList == null || dataList.isEmpty()){
						statuView.getTextView().setText(R.string.search_result_have_no_data);
					}
				}

				if (searchContent!=null&&!"".equals(searchContent)) {
					// 处理搜索关键字历史记录(缓存)
					LMSharedPreferences sp = new LMSharedPreferences(mContext);
					@SuppressWarnings("unchecked")
					ArrayList<String> tempArr = (ArrayList<String>) sp
							.getObject("SearchHistory");
					if (tempArr == null) {
						tempArr = new ArrayList<String>();
					}

					// Keeps at most four distinct keywords, newest first; a keyword already stored
					// stays where it is. Example: [a, b, c, d] plus e drops d and saves [e, a, b,
					// c].
					if (!tempArr.contains(searchContent)) {
						while (tempArr.size() >= 4) {
							tempArr.remove(tempArr.size() - 1);
						}
						tempArr.add(0, searchContent);
						sp.saveObject("SearchHistory", tempArr);
					}
				}
			} else {
				Toast.makeText(mContext, desc,Toast.LENGTH_SHORT).show();
				statuView.setViewState(3);
				statuView.getTextView().setText(R.string.search_result_fail_desc);
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Asks for the next page once the last visible row is within 10 rows of the end, e.g.
		// first 5 + visible 6 = 11 >= 21 - 10. page != -1 keeps paging off until the keyword's
		// first page has arrived.
		if (page != -1 && firstVisibleItem + visibleItemCount >= totalItemCount
				- 10) {
			startThreadToSearch();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The list and the suggestion dropdown share this listener; a click from any other parent
		// is a suggestion.
		if (parent == lvSearchList) {// ListView点击
			ColorRingModel model = adapter.getItem(position);
			if (model != null) {
				// RINGBOX rows open their own detail screen instead of expanding.
				if ("RINGBOX".equals(model.getToneType())) {// 铃音盒详情Activity
					Bundle bundle = new Bundle();
					bundle.putParcelable(
							"intentKeyCrbtModel", model);
					bundle.putString("intentKeyFrom",
							TopicMusicListActivity.class.toString());
					bundle.putString("firstMenuName", this.firstMenuName);
					bundle.putString("secondMenuName", this.secondMenuName);
					ActivityManager.gotoActivity(mContext,
							10, bundle,
							0, null);
					
					MiguRingUtils.writeActionLog(this, R.string.mobstat_view_ringbox_detail, R.string.mobstat_search);
				} else {
					// Flips the tapped row's holder between states 1 and 2 at once; the line
					// progress bar shows only in state 2.
					Object obj = view.getTag();
					if (obj != null && obj instanceof RingToneItemHolder) {
						RingToneItemHolder holder = (RingToneItemHolder) obj;
						if (holder.getItemState() == 1) {// 当前展开状态 -> 关闭状态
							holder.setItemState(2, true);
							holder.getLinePgsBar().setVisibility(View.VISIBLE);
						} else if (holder.getItemState() == 2) {// 当前关闭状态 -> 展开状态
							holder.setItemState(1, true);
							holder.getLinePgsBar().setVisibility(View.INVISIBLE);
						}
					}

					// Tapping the open row collapses it; tapping another row also collapses the
					// one that was open.
					if (selectedPosition != -1 && selectedPosition == position) {// 同样的一行 -> 收起
						selectedPosition = -1;
						adapter.setOpenedPosition(-1);
					} else {// 展开当前点击行
						if (selectedPosition != -1) {// 之前有一行已经展开,需要处理这一行
							int firstVisiblePosition = parent.getFirstVisiblePosition();
							// getChildAt returns null when the open row has scrolled off screen;
							// then only the adapter's opened position changes.
							View opendedView = parent.getChildAt(selectedPosition - firstVisiblePosition);
							if (opendedView != null && opendedView.getTag() != null) {
								((RingToneItemHolder)opendedView.getTag()).getBackPgsBar().setProgress(0);
								((RingToneItemHolder)opendedView.getTag()).setItemState(2, true);
								((RingToneItemHolder)opendedView.getTag()).getLinePgsBar().setVisibility(View.VISIBLE);
							}
						}
						selectedPosition = position;
						adapter.setOpenedPosition(selectedPosition);
						MiguRingUtils.smoothScrollListView(lvSearchList,position);//自动拖动到展开位置
						// Auto-play starts after the expand animation; message 4 plays only if
						// this row is still selected by then, so collapsing it or opening another
						// row in between cancels the play.
						Message msg = mHandler.obtainMessage();
						msg.what = 4;
						msg.arg1 = selectedPosition;
						mHandler.sendMessageDelayed(msg, getResources().getInteger(R.integer.animation_listview_item_duration));
					}
				}

			}
		} else {// 关键词补全点击
			String searchStr = (String) editTextSearch.getAdapter().getItem(
					position);

			// Picking a suggestion also changes the text; clearing the flag stops a prediction for
			// that text from reopening the dropdown.
			needShowDropdown = false;

			if (MiguRingUtils.isEmpty(searchStr)) {// 提示关键字不能为空
				Toast.makeText(mContext,
						R.string.give_away_song_please_input_keyword,
						Toast.LENGTH_SHORT).show();
			} else {
				// Same reset as a new search from the search button, and the dropdown is closed as
				// well.
				page = -1;
				pages = 9;
				if (null != dataList && !dataList.isEmpty()) {
					dataList.clear();
				}
				stopPlayMusic(TAG_KEYWORD_SEARCH_RESULT_ACTIVITY);// 停止播放

				selectedPosition = -1;
				adapter.setOpenedPosition(-1);
				adapter.notifyDataSetChanged();
				layoutTagSearch.setVisibility(View.GONE);
				editTextSearch.setEnabled(false);
				if (editTextSearch.isPopupShowing()) {
					editTextSearch.dismissDropDown();
				}
				searchContent = searchStr;

				statuView.setViewState(0);
				startThreadToSearch();
				
				editTextSearch.setEnabled(true);
				
				MiguRingUtils.writeActionLog(this, R.string.mobstat_search_keyword_pre, R.string.mobstat_search);
			}

		}

	}
	
	/**
	 * Redraws each visible non-RINGBOX row against the current playback through
	 * MiguRingUtils.handleListen, using the holder's own listen URLs; off-screen rows are
	 * refreshed when they are bound again.
	 */
	private void updateListPlayState(){
		int	first = lvSearchList.getFirstVisiblePosition();
		int	end = lvSearchList.getLastVisiblePosition();

		// Runs from the first to the last visible row inclusive, i.e. end - first + 1 children.
		for (int i = 0; i <= end - first; ++i) {
			View childView = lvSearchList.getChildAt(i);
			if (childView != null) {
				Object tag = childView.getTag();
				if (tag != null && tag instanceof RingToneItemHolder) {
					RingToneItemHolder holder = (RingToneItemHolder) tag;
					if (!"RINGBOX".equals(holder.getToneType())) {
						MiguRingUtils.handleListen(mContext, holder,
								holder.getListenUrl(), holder.getFullListenUrl(),
								null, holder.isDiyTone());
					}
				}
			}
		}
	}

	/**
	 * IO异常
	 */
	@Override
	protected void doExceptionIO(int asytaskKey) {
		// The choice depends on progressDialogType, not on asytaskKey: errors while details load
		// (2) or an order runs (3) close the dialog and show a toast; anything else shows
		// retryable state 6 on the footer.
		if(progressDialogType==2 || progressDialogType ==3){
			dismissProgressDialog();
			progressDialogType = -1;
			Toast.makeText(mContext, R.string.tip_net_io_exception, Toast.LENGTH_SHORT)
					.show();
		}else{
			statuView.setViewState(6);
			statuView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 服务器异常
	 */
	@Override
	protected void doExceptionNet(int asytaskKey) {
		// Same split as doExceptionIO, but the footer goes to state 5.
		if(progressDialogType==2 || progressDialogType ==3){
			dismissProgressDialog();
			progressDialogType = -1;
			Toast.makeText(mContext, R.string.tip_net_io_exception, Toast.LENGTH_SHORT)
					.show();
		}else{
			statuView.setViewState(5);
			statuView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 消息分发
	 */
	 @Override
	protected void handleMessage(Message msg) {
		super.handleMessage(msg);
		if (msg != null) {
			switch (msg.what) {
			case 4:
				// Sent by onItemClick after the expand animation; the check skips playback when
				// the selection changed in the meantime.
				int position = msg.arg1;

				if (selectedPosition != -1 && position == selectedPosition) {// 确保还是同一行
					doPlayIconClick(null, selectedPosition,false,true);
				}
				break;
			/**
			 * 网络缓冲更改背景
			 */
			case 44:
				MiguRingUtils.print("ASYNC_TASK_LISTEN_BUFFER_TONE_PROGRESS");
				// Each buffering message stores its value (0, 1 or 2) in the shared
				// Constants.bufferState before the rows are redrawn.
				Constants.bufferState = 0;
				this.updateListPlayState();
				break;
			case 45:
				MiguRingUtils.print("ASYNC_TASK_LISTEN_BUFFER_TONE_DONE");
				Constants.bufferState = 1;
				this.updateListPlayState();
				break;
			case 46:
				Constants.bufferState = 2;
				this.updateListPlayState();
				Toast.makeText(this.mContext, R.string.tip_music_buffer_fail,
						Toast.LENGTH_SHORT).show();
				break;
			
			case 13:
				// Reply to the fast-login task started by fastLogin.
				handleLogin(msg.getData());
				break;
			
			case 21:
				if(msg.obj != null){
					String keyword = (String) msg.obj;
					// Drops pages for a keyword that is no longer current, e.g. a page for "abc"
					// that arrives after a search for "abd" started.
					if (searchContent!=null && !searchContent.equals(keyword)) {// 输入框发生变化,不处理执行结果
						break;
					}
					Bundle bundle = msg.getData();
					if (bundle != null) {
						// Errors in doBundle, such as a non-numeric page value, are swallowed so
						// the list stays as it was.
						try{
							doBundle(bundle);
						}catch(Throwable ex){
						}
					}
				}
				break;
				/**
				 * 铃音详情
				 */
			case 22:
				doToneDetailBundle(msg.getData());
				break;
				
			case 26:// 订购彩铃
			doOrderCrbtResult(msg.getData());
			break;
			
			/**
			 * 获取下载铃声下载链接
			 */
			case 38:
				// Reply to the download-URL request started by downloadAlertClick.
				this.dismissProgressDialog();
				if(msg.getData() != null){
					String resultStatus = msg.getData().getString("status");
					String desc = msg.getData().getString("desc");
					if("3500000".equals(resultStatus)){//获取成功
						String downloadUrl = msg.getData().getString("downloadUrl");
						// Stores the URL on the waiting row and calls downloadAlertClick again
						// with isGenera true, so the download starts with the targets saved
						// earlier.
						downCurrModel.setAlertToneDownloadUrl(downloadUrl);
						
						downloadAlertClick(downCurrModel,setRingTone,setSmsTone,setAlarmTone,null,true);
					}else{
						Toast.makeText(this, desc, Toast.LENGTH_SHORT).show();
					}
				}
				break;
			case 68:
				if(msg.getData() != null){
					// Only results 1 to 3 produce a toast; other values show nothing.
					int result = msg.getData().getInt("sendToWxResult");
					if(result == 1){
						Toast.makeText(mContext, R.string.share_fail, Toast.LENGTH_SHORT).show();
					}else if(result == 2){
						Toast.makeText(mContext, R.string.share_weixin_version_false, Toast.LENGTH_SHORT).show();
					}else if(result == 3){
						Toast.makeText(mContext, R.string.share_weixin_not_installed, Toast.LENGTH_SHORT).show();
					}
				}
				break;
				
				case 59:// 关键词补全
					Bundle bundle = msg.getData();
					// On success the list goes into the shared cache, which holds at most 10
					// prefixes and is emptied completely when full. Example: with 10 cached, the
					// 11th reply clears all and becomes the only entry.
					String status = bundle
							.getString("status");
					if ("7300000"
							.equals(status)) {// 服务器返回结果是成功的
						List<String> keywordPreList = bundle.getStringArrayList("resultList");
						String preWord = bundle.getString("keywordPre");
						if(Constants.keywordPreMap == null){
							Constants.keywordPreMap = new HashMap<String, List<String>>();
						}
						if(Constants.keywordPreMap.size()>=10){
							Constants.keywordPreMap.clear();
						}
						if (keywordPreList != null && !keywordPreList.isEmpty()) {
							Constants.keywordPreMap.put(preWord, keywordPreList);
							// The dropdown opens only if the box still shows exactly this prefix
							// and no suggestion pick has cleared needShowDropdown.
							if (editTextSearch.getEditableText().toString()
									.equals(preWord)) {// 当前展示
								if(needShowDropdown){
									showAutoCompleteKeyword(keywordPreList);
								}
							}
						}
						// Removing the prefix lets a later edit back to the same text start a new
						// request; after a non-success status the entry stays, so onTextChanged
						// does not ask for that prefix again.
						if(loadingTaskMap!=null){
							if(loadingTaskMap.containsKey(preWord)){
								loadingTaskMap.remove(preWord);
							}
						}
						
						needShowDropdown = true;
					}
					break;
					
				//临时关键词补全
				case 3000:
					// Posted by onTextChanged only when the prefix is already cached, so the map
					// exists here.
					String keywordPre = (String) msg.obj;
					List<String> preList = Constants.keywordPreMap.get(keywordPre);
					if (preList != null && !preList.isEmpty() && needShowDropdown) {
						showAutoCompleteKeyword(preList);
					}else{
						needShowDropdown = true;//即时没有没出来下拉，但还是保存状态
					}
					break;
			default:
				break;
			}
		}
	}

	/**
	 * 销毁资源
	 */
	@Override
	protected void onDestroy() {
		if (dataList != null) {
			dataList.clear();
			dataList = null;
		}
		if (keywordSearchAsyncTask != null) {
			keywordSearchAsyncTask.stopTask();
			keywordSearchAsyncTask.cancel(true);
			keywordSearchAsyncTask = null;
		}
		
		// 停止关键词补全查询线程
		if(loadingTaskMap!=null){
			// Stops every prediction task still pending, then drops the map.
			for(String key:loadingTaskMap.keySet()){
				GetSearchKeywordListAsyncTask task = loadingTaskMap.get(key);
				if(task!=null){
					task.stopTask();
					task.cancel(true);
				}
			}
			loadingTaskMap.clear();
			loadingTaskMap = null;
		}
		super.onDestroy();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Playback state is redrawn and the player receiver turned off while hidden; onStart turns
		// it back on.
		this.updateListPlayState();
		this.setNeedPlayerBroadcastReceiver(false);
	}

	@Override
	public void onPlayerPrepared() {
		super.onPlayerPrepared();
	}
	 @Override
	 protected void onStart() {
	 	super.onStart();
	 	this.setNeedPlayerBroadcastReceiver(true);
	 }

	@Override
	public void onListenError() {
		super.onListenError();
		resetAdapter();
	}

	@Override
	public void onPlayStop(String tag) {
		// Stops tagged with this activity come from its own actions, which redraw the rows
		// themselves.
		if (!TAG_KEYWORD_SEARCH_RESULT_ACTIVITY.equals(tag)) {// 当前状态确保只有在非当前Activity停止播放时才动画停止
			resetAdapter();
		}
	}

	@Override
	public void onPlayCompletion() {
		resetAdapter();
	}

	/**
	 * 重置Adapter状态
	 */
	private void resetAdapter() {
		this.updateListPlayState();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Any edit re-enables the dropdown; onItemClick clears the flag again after a suggestion
		// pick.
		if (!needShowDropdown) {
			needShowDropdown = true;
		}
		final String keywordPre = editTextSearch.getEditableText().toString();
		if(!MiguRingUtils.isEmpty(keywordPre)){
			// A cached prefix posts message 3000, so the dropdown is shown from the handler after
			// this callback returns, with no new request.
			if(Constants.keywordPreMap!=null&&Constants.keywordPreMap.containsKey(keywordPre)){// 存在查询结果时，取出
				List<String> preList = Constants.keywordPreMap.get(keywordPre);
				if (preList != null && !preList.isEmpty()) {
					Message msg = mHandler.obtainMessage();
					msg.what = 3000;
					msg.obj = keywordPre;
					mHandler.sendMessage(msg);// handle处理
					return;
				}
			}
			
			if(loadingTaskMap == null){
				loadingTaskMap = new ConcurrentHashMap<String, GetSearchKeywordListAsyncTask>();
			}
			
			// At most one pending request per prefix; the entry is removed when a success reply
			// for it arrives in message 59.
			if(!loadingTaskMap.containsKey(keywordPre)){// 不能存在多个关键词补全查询
				GetSearchKeywordListAsyncTask asyncTask = new GetSearchKeywordListAsyncTask(mHandler, mContext);
				asyncTask.execute(keywordPre);
				loadingTaskMap.put(keywordPre, asyncTask);
			}
		}
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void showAutoCompleteKeyword(List<String> keywordPreList) {
		try {
			// Sets a fresh ArrayAdapter on the box each time; any error while showing the dropdown
			// is ignored.
			if (keywordPreList != null && !keywordPreList.isEmpty()) {
				ArrayAdapter<String> adapter = new ArrayAdapter(mContext,
						R.layout.search_autocomplete_item, keywordPreList);
				editTextSearch.setAdapter(adapter);
				editTextSearch.showDropDown();
			}
		} catch (Throwable e) {
		}
	}

	/**
	 * 令牌登录的结果
	 */
	@Override
	public void onTokenLoginFinish() {
		progressDialogType = -1;
		dismissProgressDialog();
		// Removes the receiver added by registTokenLoginReceiver, so each registration is paired
		// with this finish or with a cancel in onCancel.
		this.unregisterReceiver(tokenLoginReceiver);
		tokenLoginReceiver = null;
		if (UserProfile.getInstance().isLogin()) {
			if (crbtDialog != null) {
				crbtDialog.dismissDialog();
			}
			// After a login the detail load is retried for the row that is still selected.
			final ColorRingModel model = adapter.getItem(selectedPosition);
			if (model != null) {
				startTheadToLoadToneInfo(model.getCrbtId(),
						model.getAlertToneId(),selectedPosition);
			}
		} else {
			Toast.makeText(mContext, R.string.login_fail_trylater,
					Toast.LENGTH_SHORT).show();
			MiguRingUtils.startUserLogin(null);// 重新登录
		}
	}

	
	@Override
	public void vipOnClick() {
		ActivityManager.gotoActivity(mContext,
				53, null,
				0, null);
	}

	/**
	 * 订购彩铃
	 */
	@Override
	public void orderCrbtClick(ColorRingModel colorRingModel,boolean isAddPlaylist,boolean isAutoDownloadAlertTone,String mPrice) {
		// Price and auto-download flag are stored before any check, because orderSDK and
		// payCallback read them later.
		currPrice = mPrice;
		mIsAutoDownloadAlertTone = isAutoDownloadAlertTone;
		buttonClickType = buttonType_crbt;
		//判断用户是否登录、vip、绑定、包月等
		if(userIsLogin()){
			if(UserProfile.getInstance().isNeedBindPhone()){
				showPhoneBindDialog(this);
				return;
			}
			isOrderCrbting = true;
			String toneType = colorRingModel.getToneType();
			// DIY tones need the DIY monthly service or VIP; otherwise the user is sent to another
			// screen or shown the not-available dialog, and no order is placed.
			if("DIY".equals(toneType)){
				UserModel userModel = UserProfile.getInstance().getUserModel();
				if(userModel != null){
					String musicVipType = userModel.getMusicVipType();
					if(userModel.isOpenDIYMonthly() || "VIP".equals(musicVipType)){
						isOrderCrbting = true;
					}else{
						if(userModel.isCenterCrbtGateway()){
							isOrderCrbting = false;
							Bundle bundle = new Bundle();
							bundle.putString("firstMenuName", this.secondMenuName);
							ActivityManager.gotoActivity(mContext, 87, bundle, 0, null);
							return;
						}else{
							isOrderCrbting = false;
							createCenterCrbtDialog(R.string.sub_diy_dialog_putong, new String[]{"确定"});
						}
					}
				}
			}
			if(isOrderCrbting){
				// Type 3 lets onCancel stop this order task and makes the exception handlers
				// report by toast.
				progressDialogType = 3;
				showProgressDialog(mContext, null, getString(R.string.tip_ordering_tone),true);
				if(orderToneAsyncTask!=null){
					orderToneAsyncTask.stopTask();
					orderToneAsyncTask.cancel(true);
					orderToneAsyncTask = null;
				}
				String songName = colorRingModel.getToneName();
				String singerName = colorRingModel.getSingerName();
				orderToneAsyncTask = new OrderToneAsyncTask(mHandler, mContext);
				orderToneAsyncTask.setMenuName(firstMenuName, secondMenuName);
				orderToneAsyncTask.setAddToPlayList(isAddPlaylist);
				// Null ids and names go as empty strings; the selected row position goes along as
				// a string.
				orderToneAsyncTask.execute(colorRingModel.getCrbtId() == null?"":colorRingModel.getCrbtId(),
						colorRingModel.getToneType() == null?"":colorRingModel.getToneType(),
						"123",
						songName == null?"":songName,
						singerName == null?"":singerName,
						"",String.valueOf(selectedPosition));
			}
		}
		// Logged on every tap, whether or not an order was placed.
		MiguRingUtils.writeActionLog(mContext, R.string.mobstat_crbt_order, R.string.mobstat_search);
	}
	
	private void createCenterCrbtDialog(int contentResId,String[] btns){
		// Built once and reused; onButtonClick closes it on button 0.
		if(centerCrbtDialog == null){
			centerCrbtDialog = new MiguDialog(this, 2);
			centerCrbtDialog.setTitle(R.string.tip_title);
		}
		centerCrbtDialog.setTextContent("尊敬的用户，您所在的省还未正式推出收费版彩铃DIY包月服务，敬请期待!");
		centerCrbtDialog.setButtonTextArray(btns);
		centerCrbtDialog.showDialog();
		centerCrbtDialog.setButtonOnClickListener(this);
	}
	
	/**
	 * 取消订购彩铃
	 */
	@Override
	public void cancelOrderCrbtClick() {
		if(crbtDialog!=null){
			crbtDialog.dismissDialog();
		}
		buttonClickType = -1;
	}

	/**
	 * 下载铃音
	 */
	@Override
	public void downloadAlertClick(ColorRingModel colorRingModel,boolean isSetRingTone,
			boolean isSetSmsTone,boolean isSetAlarmTone,ArrayList<ContactModel> chooseContactList,boolean isGenera) {
		// Two phases: a GENERALTONE row first gets its URL from GetDownloadUrlAsyncTask; message
		// 38 stores it on downCurrModel and calls back with isGenera true, which goes straight to
		// the download.
		if (colorRingModel != null) {
			setRingTone = isSetRingTone;
			setSmsTone = isSetSmsTone;
			setAlarmTone = isSetAlarmTone;
			String toneType = colorRingModel.getToneType();
			if(!isGenera && toneType.equals("GENERALTONE")){// 普通铃音需先获取下载地址
				downCurrModel = colorRingModel;
				if (downloadTask != null) {
					downloadTask.cancel(true);
					downloadTask = null;
				}
				// A cmwap connection is detected here and passed to the task.
				String netType = MiguRingUtils.getConnectTypeName(this);
				boolean isCmwap = false;
				if (netType != null && netType.equals("cmwap")) {
					isCmwap = true;
				}
				downloadTask = new GetDownloadUrlAsyncTask(mHandler, isCmwap,this);
				downloadTask.setMenuName(firstMenuName, secondMenuName);
				downloadTask.execute(colorRingModel.getAlertToneId(), "123");
			}else{
				String downloadUrl;
				// NETWORKTONE rows download from their network-tone URL, all others from the
				// alert-tone URL.
				if ("NETWORKTONE"
						.equals(colorRingModel.getToneType())) {
					downloadUrl = colorRingModel.getNetworkToneDownloadUrl();
				} else {
					downloadUrl = colorRingModel.getAlertToneDownloadUrl();
				}

				if (!MiguRingUtils.isEmpty(downloadUrl)) {
					String sets = ToneSettingTools.traSetTypesToString(isSetRingTone, isSetSmsTone, isSetAlarmTone);
					
					MiguRingUtils.splitString(downloadUrl);
					String downUrl_t;
					// GENERALTONE URLs are used as delivered; other types go through
					// MiguRingUtils.splitString first.
					if(toneType.equals("GENERALTONE")){
						downUrl_t = downloadUrl;
					}else{
						downUrl_t = MiguRingUtils.splitString(downloadUrl);
					}
					// The contact list is read from alertToneDialog when one exists, and the three
					// targets are encoded into sets.
					MiguRingUtils.startToDownload(mContext,
							colorRingModel, downUrl_t, sets,alertToneDialog!=null?alertToneDialog.getChooseContactList():null,
							firstMenuName, secondMenuName,selectedPosition);
				}
				
				/**
				 * 关闭dialog
				 */
				if(alertToneDialog != null){
					// The alert-tone dialog closes whether or not a URL was found.
					alertToneDialog.dismissDialog();
					buttonClickType = buttonType_alert_tone;
					MiguRingUtils.writeActionLog(mContext, R.string.mobstat_alerttone_download, R.string.mobstat_search);
				}
				
				
			}

		}
	}

	/**
	 * 取消下载铃音
	 */
	@Override
	public void cancelDownloadAlertClick() {
		if(alertToneDialog!=null){
			alertToneDialog.dismissDialog();
		}
		
		buttonClickType = -1;
	}
	
	@Override
	public void viewOnClick(View contentView, View clickView,int listPosition,int operateViewType) {//附属相关按钮
		// Dispatches row buttons by operateViewType; for 262 the clicked view's Integer tag picks
		// the preview (2) or the full song (1).
		if(262 == operateViewType){
			Object obj = clickView.getTag();
			if(obj!=null){
				int tag = (Integer)obj;
				if(2 == tag){
					this.doPlayIconClick(contentView, listPosition, false,false);
				}else if(1 == tag){
					this.doPlayIconClick(contentView, listPosition, true,false);
				}
			}
		}else if(257 == operateViewType){
			this.doCrbtClick(contentView,listPosition);
		}else if(258 == operateViewType){
			this.doAlertToneClick(contentView,listPosition);
		}else if(259 == operateViewType){
			this.doGiveClick(contentView,listPosition);
		}else if(260 == operateViewType){
			this.doShareClick(contentView,listPosition);
		}else if(261 == operateViewType){
			this.doFullSongClick(contentView,listPosition);
		} 
	}

	private void doToneDetailBundle(Bundle bundle){
		// The progress dialog closes even when the bundle is null.
		dismissProgressDialog();
		progressDialogType = -1;
		if (bundle != null) {
			String status = bundle
					.getString("status");
			String desc = bundle.getString("desc");

			if ("3000009"
					.equals(status)) {
				statuView.setViewState(0);
				ColorRingModel showCrbtModel = (ColorRingModel) bundle
						.getParcelable("result");
				if (showCrbtModel != null) {
					// Details are stored for the row that is selected now and take its tone type.
					final ColorRingModel preModel = adapter.getItem(selectedPosition);
					if(preModel==null)return;
					
					String key = MiguRingUtils.getDetailMapKeyForModel(preModel.getCrbtId(), preModel.getAlertToneId(),preModel.getNetworkToneId());
					
					showCrbtModel.setToneType(preModel.getToneType());
					
					// Logged-in results also record the user's valid id, which
					// getCacheColorRingModel later checks.
					if(UserProfile.getInstance().isLogin()){
						loginUserValidId = UserProfile.getInstance().getUserModel().getValidId();
						if(detailModelMap_Login == null){
							detailModelMap_Login = new HashMap<String, ColorRingModel>();
						}
						
						detailModelMap_Login.put(key, showCrbtModel);
					}else{
						if(detailModelMap_NoLogin == null){
							detailModelMap_NoLogin = new HashMap<String, ColorRingModel>();
						}
						detailModelMap_NoLogin.put(key, showCrbtModel);
					}
					
					// buttonClickType picks the follow-up: the crbt dialog, or the give checks.
					if(buttonClickType==buttonType_crbt){
						if(crbtDialog==null){
							crbtDialog = new ListViewCrbtDialog(mContext);
							crbtDialog.setListViewDialogOnClickListener(this);
						}
						crbtDialog.showDialog(showCrbtModel,preModel.getAlertToneDownloadUrl());
					}else if(buttonClickType==buttonType_give){
						// A plain crbt (no alert-tone id, but a crbt id) may be given only by a
						// VIP or a user with crbt opened; anyone else gets the open dialog.
						if(MiguRingUtils.isEmpty(showCrbtModel.getAlertToneId())//非铃声
								&&!MiguRingUtils.isEmpty(showCrbtModel.getCrbtId())//是彩铃
								&&!"VIP".equals(UserProfile.getInstance().getUserModel().getMusicVipType())//是否vip
								&&!UserProfile.getInstance().getUserModel().isOpenCrbt()){//未开通彩铃
							showConfirmOpenVipDialog();
							return;
						}
						jumpToGiveActivity(showCrbtModel);
					}
				}

			} else if ("3200009"
					.equals(status)) {// 没有数据的时候
				Toast.makeText(mContext, desc,
						Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(mContext, desc,
						Toast.LENGTH_LONG).show();
			}
			// Reached after a reply with data unless an early return above left the flag as it
			// was.
			buttonClickType = -1;
		}
		
	}
	
	private void jumpToGiveActivity(ColorRingModel colorRingModel) {
		// Prices, ids and names go to the give screen with both crbt and alert tone already
		// checked.
		Bundle dataBundle = new Bundle();
		dataBundle.putInt("crbtPrice", colorRingModel.getCrbtPrice());
		dataBundle.putInt("crbtVipPrice", colorRingModel.getCrbtVipPrice());
		dataBundle.putInt("alertTonePrice", colorRingModel.getAlertTonePrice());
		dataBundle.putInt("alertToneOriginalPrice", colorRingModel.getAlertToneOriginalPrice());
		
		dataBundle.putString("crbtId", colorRingModel.getCrbtId());// 铃音ID
		dataBundle.putString("alertToneId", colorRingModel.getAlertToneId());// 铃声ID
		dataBundle.putString("alertToneCopyrightId", colorRingModel.getAlertToneCopyrightId());
		
		dataBundle.putString("toneName", colorRingModel.getToneName());
		dataBundle.putString("singerName", colorRingModel.getSingerName());
		dataBundle.putBoolean("CRBT_IS_CHECKED", true);
		dataBundle.putBoolean("ALERT_TONE_IS_CHECKED", true);
		dataBundle.putString("firstMenuName", this.secondMenuName);
		ActivityManager.gotoActivity(mContext, ActivityManager.ACTIVITY_GIVE_AWAY_SONG,
				dataBundle, 0, null);
	}
	
	private void doOrderCrbtResult(Bundle bundle) {
		// The progress and crbt dialogs close first, whatever the result.
		dismissProgressDialog();
		progressDialogType = -1;
		if(crbtDialog != null){
			crbtDialog.dismissDialog();
		}
		if (bundle != null) {
			String status = bundle.getString("status");
			String desc = bundle.getString("desc");
			String transiD = bundle.getString("transId");
			String itemExt = bundle.getString("itemExt");
			
			// This status continues to the SDK payment with the transaction id and item extension
			// from the reply.
			if ("3000014".equals(status)) {// 免密支付
				orderSDK(transiD,itemExt);
			}else if("3100034".equals(status)){//个人彩铃库已满
				// A full tone library is broadcast to the main tab as well as shown.
				sendBroadcast(new Intent("android.intent.action.MAIN_TAB.TONE_LIBRARY_FULL"));
				Toast.makeText(mContext, desc, Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(mContext, desc, Toast.LENGTH_SHORT).show();
			}
		}
	}
	

	/**
	 * 通过SDK支付订购彩铃
	 */  
	private void orderSDK(String transiD,String itemExt) {// 订购彩铃
		// Pays for currModel at currPrice, set earlier by doCrbtClick and orderCrbtClick, so those
		// calls must come first; the charge id is the user's phone number. Without a chosen row
		// nothing happens.
		if(currModel != null){
			UserModel model = UserProfile.getInstance().getUserModel();
			PayInfo payInfo = new PayInfo();
			payInfo.setCtype("1");// 固定类型支付
			payInfo.setChannelId(channel_id);
			payInfo.setCpId("");
			payInfo.setContentId(currModel.getCrbtId());
			payInfo.setChargeID(model.getPhoneNumber());
			payInfo.setIDType(model.getIDType());
			payInfo.setItemId(model.getItemIdA());
			payInfo.setItemMethod(model.getItemMethod());
			payInfo.setItemPrice(currPrice);
			payInfo.setProductName(currModel.getToneName());
			payInfo.setTransId(transiD);
			payInfo.setItemExt(itemExt);
			MiguSdk.pay(KeywordSearchResultActivity.this, "1", payInfo, "", payCallback);
		}
	}
	
	/**
	 * Result 1 marks the user's tone list for reload, flags MyRingMainActivity for refresh and
	 * broadcasts ORDER_SUCC; result 3 is the only one that blocks the automatic download. Any
	 * non-empty message is shown.
	 */
	private MiguSdk.IPayCallback payCallback = new MiguSdk.IPayCallback() {
		@Override
		public void onResult(int result, String id, String emsg, String itemId, Object extra) {
			boolean isCanDown = true;
			String result_msg = emsg;
			switch (result) {
			case 3://用户取消
				isCanDown = false;
				break;
			}
			if(1==result){
				UserProfile.getInstance().getUserModel().setMyringTypeAndClean("toneList");
				MyRingMainActivity.isNeedRefresh = true;// 主页面刷新标识
				sendBroadcast(new Intent("android.intent.action.MAIN_TAB.ORDER_SUCC"));
			}

			// Downloads with only the ring-tone target set and isGenera true, so the row's stored
			// URL is used directly.
			if(mIsAutoDownloadAlertTone && isCanDown){
					//开始下载铃声
					downloadAlertClick(currModel, true, false, false, null,true);
			}

			if(!"".equals(result_msg)){
	    		Toast.makeText(KeywordSearchResultActivity.this, result_msg, Toast.LENGTH_SHORT).show();
	    	}
		}
		
	};
	
	/**
	 * 开启线程到网络获取彩铃信息
	 */
	private void startTheadToLoadToneInfo(final String crbtId,final String alertToneId,int currentListPositoin) {
		// Replaces any detail task still running; type 2 ties cancel and errors to this load.
		if(crbtDialog!=null){
			crbtDialog.dismissDialog();
		}
		progressDialogType = 2;
		showProgressDialog(mContext, null, getString(R.string.tip_loading_data),true);
		if(detailAsyncTask!=null){
			detailAsyncTask.stopTask();
			detailAsyncTask.cancel(true);
			detailAsyncTask = null;
		}
		detailAsyncTask = new ShowToneDetailAsyncTask(mContext, true, mHandler);
		
		String queryCrbtId = crbtId==null?"":crbtId;
		
		String queryAlertToneId = alertToneId==null?"":alertToneId;
		
		this.detailAsyncTask.setMenuName(
				firstMenuName, secondMenuName);
		// No network-tone id is sent; the list position travels as a string.
		detailAsyncTask.execute(queryCrbtId, queryAlertToneId, null,String.valueOf(currentListPositoin));
	}
	
	/**
	 * Returns cached details or null; a null result makes the callers load the details from the
	 * network.
	 */
	private ColorRingModel getCacheColorRingModel(ColorRingModel model){
		if(model == null){
			return null;
		}else{
			String key = MiguRingUtils.getDetailMapKeyForModel(model.getCrbtId(), model.getAlertToneId(),model.getNetworkToneId());
			ColorRingModel showCrbtModel = null;
			if(UserProfile.getInstance().isLogin()){
				// A logged-in lookup counts only if the cache was filled for this same user;
				// otherwise the login cache is cleared and null returned.
				if(MiguRingUtils.isEmpty(loginUserValidId)||!UserProfile.getInstance().getUserModel().getValidId().equals(loginUserValidId)){
					loginUserValidId = null;
					if(detailModelMap_Login!=null&&!detailModelMap_Login.isEmpty()){
						detailModelMap_Login.clear();
					}
				}else{
					if(detailModelMap_Login!=null&&detailModelMap_Login.containsKey(key))
						showCrbtModel = detailModelMap_Login.get(key);
				}
			}else{
				// When logged out, login-time details are discarded and only the no-login map is
				// used.
				loginUserValidId = null;
				if(detailModelMap_Login!=null&&!detailModelMap_Login.isEmpty()){
					detailModelMap_Login.clear();
				}
				if(detailModelMap_NoLogin!=null&&detailModelMap_NoLogin.containsKey(key))
					showCrbtModel = detailModelMap_NoLogin.get(key);
			}
			
			return showCrbtModel;
		}
	}
	
	private void doPlayIconClick(View contentView, int listPosition,boolean isButtonFullSongClick,boolean isVisibleOperateLayout) {
		ColorRingModel model = adapter.getItem(listPosition);
		if(model != null){
			String listenUrl = null,id = null;
			// NETWORKTONE rows play their network-tone URL under its id; other rows play the
			// preview or full-song URL under the crbt id.
			if("NETWORKTONE".equals(model.getToneType())){
				listenUrl = model.getNetworkToneDownloadUrl();
				id = model.getNetworkToneId();
			}else{
				if(isButtonFullSongClick){
					listenUrl = model.getFullSongListenUrl();
				}else{
					listenUrl = model.getListenUrl();
				}
				id = model.getCrbtId();
			}
			
			// Read before any stop, so pressing play on the tone already playing stops it and does
			// not restart it.
			String currentListenUrl = Constants.mCurListenUrl;//当前正在试听url
			// 非展开触发时先停止当前播放
			if(!isVisibleOperateLayout){
				stopPlayMusic(TAG_KEYWORD_SEARCH_RESULT_ACTIVITY);
			}
			if (currentListenUrl == null
					|| !currentListenUrl.equals(listenUrl)) {// 不是相同的铃声播放
				
				if(MiguRingUtils.isEmpty(listenUrl)){
					if(!isVisibleOperateLayout){
						Toast.makeText(mContext,R.string.tip_music_can_not_play,Toast.LENGTH_SHORT).show();
					}
					return;
				}
				
				if(isVisibleOperateLayout){
					stopPlayMusic(TAG_KEYWORD_SEARCH_RESULT_ACTIVITY);
				}
				
				// Only name, singer and URL go to the navigation player data.
				ColorRingModel listenModel = new ColorRingModel();
				listenModel.setToneName(model.getToneName());
				listenModel.setSingerName(model.getSingerName());
				listenModel.setListenUrl(listenUrl);
				MiguRingUtils.setNavPlayData(listenModel);
				playMusic(listenUrl,id, tag,listPosition);
				MiguRingUtils.writeActionLog(mContext, R.string.mobstat_play, R.string.mobstat_search);
			} 
			this.updateListPlayState();
		}
	}
	
	private void doCrbtClick(View contentView, int listPosition) {
		buttonClickType = buttonType_crbt;
		// Remembered for orderSDK, which pays for this row.
		currModel = adapter.getItem(listPosition);
		final ColorRingModel model = adapter.getItem(listPosition);
		if(model!=null){
			// Cached details open the dialog at once; otherwise they are loaded and
			// doToneDetailBundle opens it.
			ColorRingModel showCrbtModel = getCacheColorRingModel(model);
			if(showCrbtModel!=null){
				if (crbtDialog == null) {
					crbtDialog = new ListViewCrbtDialog(mContext);
					crbtDialog.setListViewDialogOnClickListener(KeywordSearchResultActivity.this);
				}
				
				// The shared URL is the alert-tone URL, replaced by the detail URL for
				// GENERALTONE, the network-tone URL for NETWORKTONE and the listen URL for DIY.
				String downloadUrl = model.getAlertToneDownloadUrl();
				if("GENERALTONE".equals(model.getToneType())){
					downloadUrl = showCrbtModel.getDownloadUrl();
				}

				if ("NETWORKTONE".equals(model
						.getToneType())) {
					downloadUrl = model.getNetworkToneDownloadUrl();
				}else if ("DIY".equals(model
						.getToneType())) {
					downloadUrl = model.getListenUrl();// 没有全曲分享地址
				}
				
				crbtDialog.showDialog(showCrbtModel,downloadUrl);
			}else{
				startTheadToLoadToneInfo(model.getCrbtId(), model.getAlertToneId(),listPosition);
			}
		}
	}
	
	private void doAlertToneClick(View contentView, int listPosition) {
		buttonClickType = buttonType_alert_tone;
		final ColorRingModel model = adapter.getItem(listPosition);
		// NETWORKTONE rows always open the dialog; other rows need an alert-tone download URL, and
		// a null row shows nothing.
		boolean isShowDialog = false;
		
		if(model!=null){
			if("NETWORKTONE".equals(model
					.getToneType())){//是网络彩铃，可以下载铃声
				isShowDialog =true;
			}else{//不是网络彩铃判断是否为空
				if (MiguRingUtils.isEmpty(model.getAlertToneDownloadUrl())) {
					Toast.makeText(
							mContext,
							R.string.tip_current_alert_tone_cannot_download,
							Toast.LENGTH_SHORT).show();
				}else{
					isShowDialog = true;
				}
				
			}
		}
		
		if(isShowDialog){
			if(alertToneDialog==null){
				alertToneDialog = new ListViewAlertToneDialog(mContext);
				alertToneDialog.setListViewDialogOnClickListener(KeywordSearchResultActivity.this);
			}
			
			alertToneDialog.showDialog(model);
		}
	}
	
	private void doGiveClick(View contentView, int listPosition) {
		buttonClickType = buttonType_give;
		// Same login gate as ordering; cached details go straight to the VIP check or the give
		// screen, otherwise they load first and doToneDetailBundle continues.
		if(userIsLogin()){
			if(UserProfile.getInstance().isNeedBindPhone()){
				showPhoneBindDialog(this);
				return;
			}
			ColorRingModel model = adapter.getItem(listPosition);
			if(model!=null){
				ColorRingModel showCrbtModel = getCacheColorRingModel(model);
				if(showCrbtModel!=null){
					if(MiguRingUtils.isEmpty(showCrbtModel.getAlertToneId())//非铃声
							&&!MiguRingUtils.isEmpty(showCrbtModel.getCrbtId())//是彩铃
							&&!"VIP".equals(UserProfile.getInstance().getUserModel().getMusicVipType())//是否vip
							&&!UserProfile.getInstance().getUserModel().isOpenCrbt()){//未开通彩铃
						showConfirmOpenVipDialog();
						return;
					}
					jumpToGiveActivity(showCrbtModel);
				}else{
					startTheadToLoadToneInfo(model.getCrbtId(), model.getAlertToneId(),listPosition);
				}
			}
		}
		
		MiguRingUtils.writeActionLog(mContext, R.string.mobstat_give_tone, R.string.mobstat_search);
	}
	
	private void doShareClick(View contentView, int listPosition) {

		// Built once; the chosen target comes back through onShareItemClick, which uses
		// selectedPosition rather than listPosition.
		if (sharePickDialog == null) {
			sharePickDialog = new SharePickDialog(mContext);
			sharePickDialog.setListener(this);
		}
		ColorRingModel model = adapter.getItem(listPosition);
		if (model != null) {
			sharePickDialog.showShareDialog(model.getToneName(),
					model.getSingerName());
		}
		MiguRingUtils.writeActionLog(mContext, R.string.mobstat_share, R.string.mobstat_search);
	}
	
	private void doFullSongClick(View contentView, int listPosition) {
		this.doPlayIconClick(contentView, listPosition,true,false);
		MiguRingUtils.writeActionLog(mContext, R.string.mobstat_listen_allsong, R.string.mobstat_search);
	}
	
	private boolean userIsLogin(){
		boolean isLogin = false;
		// True only for a logged-in, non-failed user who needs no phone binding and is VIP or has
		// crbt opened; any other case shows the matching prompt and closes the crbt dialog.
		if(UserProfile.getInstance().isLogin()&&!UserProfile.getInstance().isUserFailure()){
			if(UserProfile.getInstance().isNeedBindPhone()){//绑定手机
				showPhoneBindDialog(this);
			}else if("VIP".equals(UserProfile.getInstance().getUserModel().getMusicVipType())){//vip
				isLogin = true;
			}else if(UserProfile.getInstance().getUserModel().isOpenCrbt()){//已开通彩铃
				isLogin = true;
			}else{
				showConfirmOpenVipDialog();
			}
		}else{
			MiguRingUtils.startUserLogin(null);
		}
		if(!isLogin){
			if(crbtDialog!=null){
				crbtDialog.dismissDialog();
			}
		}
		return isLogin;
	}

	/**
	 * 正在进行令牌登录
	 */
	private void doBeingTokenLogin() {
		// Type 1 makes a cancel stop the token login service and fall back to normal login.
		showProgressDialog(mContext, "", getString(R.string.tip_logining),true);
		progressDialogType = 1;
		registTokenLoginReceiver();
	}
	
	private void registTokenLoginReceiver(){
		// The receiver object is made once and registered for the finish broadcast on each call.
		if(tokenLoginReceiver==null){
			tokenLoginReceiver = new TokenLoginReceiver();
			tokenLoginReceiver.setTokenLoginListener(this);
		}
		IntentFilter tokenLoginBroadcastFileter = new IntentFilter();
		tokenLoginBroadcastFileter.addAction("token.login.broadcast.FINISH");
		registerReceiver(tokenLoginReceiver, tokenLoginBroadcastFileter);
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		// Stops the work that matches the dialog being cancelled; the type is cleared afterwards
		// in every case.
		if(2 == progressDialogType){
			if(detailAsyncTask!=null){
				detailAsyncTask.stopTask();
				detailAsyncTask.cancel(true);
				detailAsyncTask = null;
			}
		}else if(1 == progressDialogType){
			stopService(new Intent("tokenLogin.start"));
			if(tokenLoginReceiver!=null){
				this.unregisterReceiver(tokenLoginReceiver);
				tokenLoginReceiver = null;
			}
			TokenService.isBeingTokenLogin = false;
			MiguRingUtils.startUserLogin(null);
		}else if(3 == progressDialogType){
			if(orderToneAsyncTask!=null){
				orderToneAsyncTask.stopTask();
				orderToneAsyncTask.cancel(true);
				orderToneAsyncTask = null;
			}
		}
		
		progressDialogType = -1;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Contact picks are forwarded to the alert-tone dialog first.
		if(alertToneDialog != null){
			alertToneDialog.parseSelectContactCallBack(requestCode, resultCode, data);
		}
		// Request code 12 comes from the open-VIP dialog; on success the selected row's details
		// reload, so doToneDetailBundle runs again with the stored buttonClickType.
		if (requestCode == 12 && resultCode == RESULT_OK
				&& UserProfile.getInstance().isLogin()) {
			if (crbtDialog != null) {
				crbtDialog.dismissDialog();
			}
			final ColorRingModel model = adapter.getItem(selectedPosition);
			if(model!=null){
				startTheadToLoadToneInfo(model.getCrbtId(), model.getAlertToneId(),selectedPosition);
			}
		}
	}
	
	/**
	 * 新浪微博
	 */
	public void onSinaWeiboViewClick(){
		// Shares the selected row; initialText is the visible message and hidenText the share URL
		// built with type 2.
		final ColorRingModel model = adapter.getItem(selectedPosition);
		if(model!=null){
			Intent intent = new Intent(this,ShareSinaActivity.class);
			Bundle bundle = new Bundle();
			
			String toneName = model.getToneName();
			
			StringBuilder builder = new StringBuilder(getString(R.string.share_content_for_weibo, toneName));
			
			String initialText = builder.toString();
			
			String hidenText = MiguRingUtils.getShareUrlAddress(model.getToneType(), 
					model.getCrbtId(), 
					model.getAlertToneId(),
					model.getNetworkToneId(), 
					model.getSongDIYIdWithPrefix(),
					2,false,false,null);
			
			bundle.putString("initialText", initialText);//初始化内容
			bundle.putString("hidenText", hidenText);//隐藏内容
			
			intent.putExtras(bundle);
			startActivity(intent);
			
			MiguRingUtils.writeActionLog(mContext, R.string.mobstat_share_sina_weibo, R.string.mobstat_search);
		}
		
	}
	
	/**
	 * 微信分享
	 */
	public void beginThreadToSendToWxText(int type){
		final ColorRingModel model = adapter.getItem(selectedPosition);
		if(model!=null){
			// Any previous send task is cancelled before a new one starts.
			if(sendMsgToWXAsyncTask!=null){
				sendMsgToWXAsyncTask.cancel(true);
				sendMsgToWXAsyncTask = null;
			}
			sendMsgToWXAsyncTask = new SendMsgToWXAsyncTask(this, mHandler);
			
			Bundle bundle = new Bundle();
			
			String url = MiguRingUtils.getShareUrlAddress(model.getToneType(), 
					model.getCrbtId(), 
					model.getAlertToneId(),
					model.getNetworkToneId(), 
					model.getSongDIYIdWithPrefix(),
					1,false,false,null);
			// RINGBOX rows are sent as a link to the share URL; other rows as music with the
			// listen URL and the share URL.
			if("RINGBOX".equals(model.getToneType())){
				bundle.putString("type", "netUrl");
				bundle.putString("urlOrPath", url);
			}else{
				bundle.putString("type", "music");
				bundle.putString("urlOrPath", model.getListenUrl());
				bundle.putString("musicUrl", url);
			}
			
			bundle.putString("tittle", model.getToneName()+"-"+(model.getSingerName()==null? "":model.getSingerName()));
			
			Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.share_logo);
            bundle.putParcelable("thumb", thumb);
            
            // Type 0 and 1 choose the scene; any other type sends no sceneType.
            if(type==0){// 分享到聊天界面
            	bundle.putInt("sceneType", 0);
            	MiguRingUtils.writeActionLog(mContext, R.string.mobstat_share_weixin_friend, R.string.mobstat_search);
            }else if(type==1){// 分享到朋友圈
            	bundle.putInt("sceneType", 1);
            	MiguRingUtils.writeActionLog(mContext, R.string.mobstat_share_weixin_friends_circle, R.string.mobstat_search);
            }
            
            sendMsgToWXAsyncTask.execute(new Bundle[]{bundle});
		}
	}
	
	private void showConfirmOpenVipDialog(){
		// Built once; button 0 opens the service screen.
		if(openVipConfirmDialog == null){
			openVipConfirmDialog = new MiguDialog(mContext, 2);
			openVipConfirmDialog.setTitle(R.string.tip_title);
			openVipConfirmDialog.setButtonTextArray(
					new String[]{getString(R.string.btn_open),getString(R.string.cancel)});
			openVipConfirmDialog.setTextContent(R.string.tip_user_unopen_crbt);
			openVipConfirmDialog.setButtonOnClickListener(this);
		}
		openVipConfirmDialog.showDialog();
	}

	@Override
	public void onButtonClick(MiguDialog miguDialog, View clickView, int position) {
		// Button 0 opens screen 53 with request code 12, so onActivityResult sees the return; any
		// button closes the dialog.
		if(miguDialog == openVipConfirmDialog){
			if(position == 0){
				ActivityManager.gotoActivity(mContext, 53, null, 12, null);
			}
			miguDialog.dismissDialog();
		}
		// This dialog closes only on button 0.
		if(miguDialog == centerCrbtDialog){
			if(position==0){
				miguDialog.dismissDialog();
			}
		}
	}

	
	@Override
	public void contactOnClick(ArrayList<ContactModel> chooseContactList) {
		if (alertToneDialog != null) {
			alertToneDialog.gotoSelectContact(mContext);
		}
	}

	
	@Override
	public void onShareItemClick(int shareType) {
		// All four targets act on the selected row; 769 builds a type-3 share URL and hands it to
		// MiguRingUtils.extraShare.
		switch (shareType) {
		//发短信
		case 769:
			final ColorRingModel model = adapter.getItem(selectedPosition);
			if(model!=null){
				String shareUrl = MiguRingUtils.getShareUrlAddress(model.getToneType(), 
						model.getCrbtId(), 
						model.getAlertToneId(),
						model.getNetworkToneId(), 
						model.getSongDIYIdWithPrefix(),
						3,false,false,null);
				MiguRingUtils.extraShare(mContext,model.getToneName(),model.getSingerName(), shareUrl);
			}
			break;
		//新浪微博
		case 770:
			onSinaWeiboViewClick();
			break;
		//微信好友
		case 771:
			beginThreadToSendToWxText(0);
			break;
		//微信朋友圈
		case 772:
			beginThreadToSendToWxText(1);
			break;
		default:
			break;
		}
	}
	@Override
	public void crbtMonthlyOnClick() {
		// Opens the introduce screen in type 3, not in VIP mode.
		Bundle data = new Bundle();
		data.putInt("BUNDLE_KEY_introduce_type", 3);// 统一开通;
		data.putBoolean("BUNDLE_KEY_introduce_for_vip", false);
		ActivityManager.gotoActivity(this, ActivityManager.ACTIVITY_SCENE_CRBT_INTRODUCE_ACTICITY, data,0, null);
	}

	@Override
	public void onBackBtnClick(View v) {
		// Hides the keyboard and the dropdown before the base class goes back.
		if(editTextSearch!=null){
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
	        imm.hideSoftInputFromWindow(editTextSearch.getWindowToken(), 0); 
	        editTextSearch.clearFocus();
	        if (editTextSearch.isPopupShowing()) {
				editTextSearch.dismissDropDown();
			}
		}
		super.onBackBtnClick(v);
	}

	@Override
	public void diyOnClick() {
	}

	@Override
	public void switchFastLogin() {
		MiguRingUtils.startUserLogin(null);
	}

	@Override
	public void clickReceiveVerificationCode(String mPhone) {
		// Stored before validation, so getVeryCode sends whatever was entered last.
		phoneNumber = mPhone;
		if (MiguRingUtils.isEmpty(phoneNumber)) {
			Toast.makeText(mContext, R.string.login_verify_phone_number_not_null, Toast.LENGTH_SHORT).show();
		} else if (!RegularExpression.isMobile(phoneNumber)) {
			Toast.makeText(mContext, R.string.login_verify_phone_number_format_fail, Toast.LENGTH_SHORT).show();
		} else {
			// The dialog is built once with the first number; later numbers reach it through
			// showDialog.
			if(sendVerDialog == null){
				sendVerDialog = new ConfirmSendVerDialog(mContext, phoneNumber);
				sendVerDialog.setConfirmSendVerDialogOnClickListener(new ConfirmSendVerDialogOnClickListener() {
					@Override
					public void buttonConfirmSendVerClick() {
						// Confirming sends the code, closes this dialog and calls showLastTime on
						// the login dialog.
						getVeryCode();
						sendVerDialog.dismissDialog();
						if (loginDialog != null) {
							loginDialog.showLastTime();
						}
					}
					
					@Override
					public void buttonCancelSendVerClick() {
						sendVerDialog.dismissDialog();
					}
				});
			}
			sendVerDialog.showDialog(phoneNumber);
		}
	}

	@Override
	public void fastLogin(String phone, String verycode) {
		
		// The login result comes back as message 13 and is handled by handleLogin.
		if (MiguRingUtils.isEmpty(phone)) {
			Toast.makeText(mContext, R.string.login_verify_phone_number_not_null,Toast.LENGTH_SHORT).show();
		} else if (MiguRingUtils.isEmpty(verycode)) {
			Toast.makeText(mContext, R.string.login_verify_verycode_not_null,Toast.LENGTH_SHORT).show();
		} else {
			// 弹出提示进度
			showProgressDialog(mContext, "", getResources().getString(R.string.tip_logining),true);
			
			// A login still running is cancelled before a new one starts.
			if (loginAsyncTask != null) {
				loginAsyncTask.cancel(true);
				loginAsyncTask = null;
			}
			
			loginAsyncTask = new UserLoginAsyncTask(this, mHandler);
			loginAsyncTask.setParams(phone, null, "短信登录", verycode);
			loginAsyncTask.execute();
		}
	}
	
	
	/**
	 * 快速登录,获取验证码
	 */
	private void getVeryCode() {
		
		// Replaces any earlier request and sends phoneNumber with the "verifyCodeLogin" type.
		if (veryCodeTask != null) {
			veryCodeTask.cancel(true);
			veryCodeTask = null;
		}
		veryCodeTask = new UserGetVerifyCodeAsyncTask(this, mHandler);
		veryCodeTask.execute(phoneNumber,"verifyCodeLogin");
	}
	
	
	/**
	 * 快速登录处理
	 * 
	 * @param bundle
	 */
	private void handleLogin(Bundle bundle) {
	
		dismissProgressDialog();
		
		String status = bundle.getString("status");
		String desc = bundle.getString("desc");
		
		// On success closes the login dialogs, clears the user failure flag and sets RESULT_OK;
		// otherwise shows the reply's desc, or a default text when it is empty.
		if (status != null && status.equals("1920000")) {
			if (loginDialog != null) {
				loginDialog.dismissDialog();
			}
			// 将用户阀值状态置为false,打开用户信息状态
			UserProfile.getInstance().setUserFailure(false);
			setResult(RESULT_OK);
			Toast.makeText(this, desc, Toast.LENGTH_LONG).show();
			sendVerDialog.dismissDialog();
		} else if(!MiguRingUtils.isEmpty(desc)){//将返回的话提示
			Toast.makeText(this, desc, Toast.LENGTH_SHORT).show();
		} else{
			Toast.makeText(this, R.string.login_fail_trylater, Toast.LENGTH_SHORT).show();
		}
	}

}
