/*
 * Builds the ring library's recommendation page. A pull-to-refresh scroll view holds a picture
 * carousel, a new-songs list, a hot-recommend grid, an editor's list and a music-box list, all
 * filled from one parsed response bundle. On create it renders the last response kept in ACache. A
 * pull, or invisibleonResume while Constants.ISREFRESH_RECOMMEND is set, starts both a
 * RecommendAsyncTask and a native ad load. Both results come back as handler messages, and
 * doAdShow returns early while either request is still marked as started, so the carousel is drawn
 * once both are back, with the ad banner at position 1 when an ad loaded. The static adStatu and
 * rollingPicStatu strings carry that request state between callbacks, and Constants.showBannerAd
 * tells itemOnClick whether carousel positions are shifted by the banner.
 */
package com.ixbenia.miguring.activity.ringlibrary;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.afinal.simplecache.ACache;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.zendarel.voiceads.AdError;
import com.zendarel.voiceads.MIGUNativeAd;
import com.zendarel.voiceads.MIGUNativeListener;
import com.zendarel.voiceads.NativeADDataRef;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.belratix.mandroid.Track;
import com.ixbenia.miguring.Constants;
import com.ixbenia.miguring.R;
import com.ixbenia.miguring.Theme;
import com.ixbenia.miguring.activity.BasicActivity;
import com.ixbenia.miguring.adapter.EditorMotivedAdapter;
import com.ixbenia.miguring.adapter.HotRcommendAdapter;
import com.ixbenia.miguring.adapter.NewSongsAdapter;
import com.ixbenia.miguring.adapter.UniqueMusicBoxAdapter;
import com.ixbenia.miguring.asyncTask.RecommendAsyncTask;
import com.ixbenia.miguring.bitmap.util.AnimateFirstDisplayListener;
import com.ixbenia.miguring.bitmap.util.ImageLoaderTools;
import com.ixbenia.miguring.db.LMSharedPreferences;
import com.ixbenia.miguring.model.ADModel;
import com.ixbenia.miguring.model.ResponseHeaderModel;
import com.ixbenia.miguring.model.UserModel;
import com.ixbenia.miguring.model.UserProfile;
import com.ixbenia.miguring.net.LMNetworkJsonAnalyse;
import com.ixbenia.miguring.util.AspLog;
import com.ixbenia.miguring.util.GridViewHeightUtil;
import com.ixbenia.miguring.util.MiguRingUtils;
import com.ixbenia.miguring.util.ModelUtils;
import com.ixbenia.miguring.widget.loopview.AdViewItemClickListener;
import com.ixbenia.miguring.widget.loopview.LoopViewItemClickListener;
import com.ixbenia.miguring.widget.loopview.SwitchViewController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 推荐铃声库
 */
public class RecommendActivity extends BasicActivity
    implements PullToRefreshBase.OnRefreshListener<ScrollView>, LoopViewItemClickListener,
    MIGUNativeListener, AdViewItemClickListener {
  /**
   * Intent extras read in onCreate; when they are null, mChartName, aliasName and firstMenuName
   * are left as they were.
   */
  Bundle bundle;

  /**
   * Log tag and also the prefix of the ACache key, so the cache key is
   * "RecommendActivityqueryPicWall".
   */
  private static String TAG = "RecommendActivity";
  /**
   * Value that spAdsVersion is reset to on every load and after every applied response; it is what
   * gets sent with the request and written to preferences under "adsVersion".
   */
  private static final int INITIAL_ADS_VERSION = 0;
  /**
   * Issue id read from LMSharedPreferences and sent with each request; it is replaced and
   * persisted when a response is applied, and a null or empty value is stored as "".
   */
  private String currentIssueId;
  private String aliasName;
  /**
   * 铃声库推荐页数据的本地缓存 key
   */
  private final String key = TAG + "queryPicWall";

  /**
   * Carousel items; itemOnClick indexes this list by carousel position, so it must be the same
   * list last passed to mSwitchController.setAdModelList.
   */
  private List<ADModel> rollingPicList = new ArrayList<ADModel>();
  /**
   * doADsBundle replaces each of these section lists with the list from the response and hands the
   * new reference to the matching adapter, so the click listeners in doClick index exactly the
   * rows on screen.
   */
  private List<ADModel> newSongList = new ArrayList<ADModel>();
  private List<ADModel> hotRecommendList = new ArrayList<ADModel>();
  private List<ADModel> editorMotivedList = new ArrayList<ADModel>();
  private List<ADModel> uniqueMusicBoxList = new ArrayList<ADModel>();

  private ResponseHeaderModel responseHeaderModel;

  private SwitchViewController mSwitchController;

  /**
   * Static so that the static invisibleonResume and showWaitHint can reach it; it holds the scroll
   * view of whichever instance last ran initView.
   */
  private static PullToRefreshScrollView refreshScrollView;

  private LinearLayout rootView;

  private ListView newSongsListView;
  private NewSongsAdapter newSongsAdapter;

  private LinearLayout hotRecommendView;
  private LinearLayout rollingBottomLayout;
  private LinearLayout userring_greydivider_hot;
  private LinearLayout userring_greydivider_editor;

  private GridView hotRecommendGridView;
  private HotRcommendAdapter hotRcommendAdapter;

  private LinearLayout editorView;
  private ListView editor_listView;
  private EditorMotivedAdapter editorMotivedAdapter;

  private ListView unique_musicBox_view;
  private UniqueMusicBoxAdapter uniqueMusicBoxAdapter;

  /**
   * Ad request state, shared through a static field. updateAds sets "2016.54.02" once loadAd has
   * been called. onADLoaded sets "2016.54.01", while onAdFailed or a load exception sets
   * "2016.54.03". doAdShow and initView set "2016.54.04".
   */
  private static String adStatu = "2016.54.03";// 广告请求状态

  /**
   * Created on the first updateAds call and reused by later loads.
   */
  private MIGUNativeAd nativeAd;
  /**
   * First ad of the latest load. It is cleared before each new load, so while it is null doAdShow
   * inserts no banner and itemOnClick's banner branch is never reached through it.
   */
  private NativeADDataRef adItem;

  /**
   * The ad_layout pieces are inflated once in initView; doAdShow reassembles adLayout and
   * spreadLinear inside adFLayout before passing it to the carousel.
   */
  private LinearLayout adLayout;
  private FrameLayout adFLayout;
  private ImageView adImage;
  private LinearLayout spreadLinear;

  private DisplayImageOptions mOptions;
  private AnimateFirstDisplayListener mListener;

  /**
   * Carousel request state. updateData sets "1700002" when a task starts. handleMessage sets
   * "1700000" or "1700001" when a response arrives, and doAdShow sets "1700003" after drawing.
   */
  private String rollingPicStatu;// 滚动图请求状态
  private RecommendAsyncTask asyncTask;
  /**
   * Ads version passed to RecommendAsyncTask; readSavedDbData and a successful response both set
   * it to INITIAL_ADS_VERSION.
   */
  private int spAdsVersion;
  /**
   * Raw response string of the last message 154; on a "1700000" status it is stored in ACache
   * under key for the next onCreate.
   */
  private String result;
  /**
   * Context handed to adapters, click handling, preferences and the cache; it is the parent
   * activity when this one is embedded, otherwise the application context.
   */
  private Context mContext;
  private String mChartName;

  /**
   * Builds the image options and first-display listener only once, using the same default_big_bg
   * placeholder while loading, on failure and for an empty URI; only the ad image is shown with
   * them.
   */
  private void initDiplayOption() {
    if (mOptions == null) {
      mOptions = new DisplayImageOptions.Builder()
          .cacheInMemory(true)
          .cacheOnDisk(true)
          .showImageOnLoading(R.drawable.default_big_bg)
          .showImageOnFail(R.drawable.default_big_bg)
          .showImageForEmptyUri(R.drawable.default_big_bg)
          .resetViewBeforeLoading(true)
          .build();
    }
    if (mListener == null) {
      mListener = new AnimateFirstDisplayListener();
    }
  }


  /**
   * Reads the extras, builds the views, then fills them from the cache; initView must run first
   * because doADsBundle writes into the views and adapters it creates.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.recommend);
    // getParent is non-null only when this activity is hosted inside another, so the fallback
    // keeps mContext usable in the standalone case.
    mContext = getParent();
    if (mContext == null) {
      mContext = getApplicationContext();
    }
    aliasName = null;
    bundle = this.getIntent().getExtras();
    if (bundle != null) {
      mChartName = bundle.getString("chartName");
      aliasName = bundle.getString("aliasName");
      firstMenuName = bundle.getString("firstMenuName");
    }
    initView();
    readSavedDbData();
  }

  /**
   * When the global refresh flag is set, it schedules a delayed pull-to-refresh and clears the
   * flag so that only one refresh is queued; otherwise it just ends any refresh indicator still
   * showing.
   */
  public static void invisibleonResume() {
    if (Constants.ISREFRESH_RECOMMEND) {
      showWaitHint("正在刷新数据");
      Constants.ISREFRESH_RECOMMEND = false;
    } else {
      if (refreshScrollView != null) {
        refreshScrollView.onRefreshComplete();
      }
    }
  }

  private void initView() {

    View userring_titleimg1 = findViewById(R.id.userring_titleimg1);
    TextView userring_titletext1 = (TextView) findViewById(R.id.userring_titletext1);
    RelativeLayout userring_titlelayout1 = (RelativeLayout) findViewById(R.id.userring_titlelayout1);
    // Both section title bars get the same Theme.pix based sizes, margins and text size, so they
    // scale together with screen density.
    Theme.setViewSize(userring_titlelayout1, LinearLayout.LayoutParams.MATCH_PARENT, Theme.pix(80));
    Theme.setViewSize(userring_titleimg1, Theme.pix(6), Theme.pix(35));
    Theme.setViewMargin(userring_titleimg1, Theme.pix(15), 0, 0, 0);
    Theme.setViewMargin(userring_titletext1, Theme.pix(30), 0, 0, 0);
    Theme.setTextSize(userring_titletext1, Theme.size32);

    View userring_titleimg2 = findViewById(R.id.userring_titleimg2);
    TextView userring_titletext2 = (TextView) findViewById(R.id.userring_titletext2);
    RelativeLayout userring_titlelayout2 = (RelativeLayout) findViewById(R.id.userring_titlelayout2);
    Theme.setViewSize(userring_titlelayout2, LinearLayout.LayoutParams.MATCH_PARENT, Theme.pix(80));
    Theme.setViewSize(userring_titleimg2, Theme.pix(6), Theme.pix(35));
    Theme.setViewMargin(userring_titleimg2, Theme.pix(15), 0, 0, 0);
    Theme.setViewMargin(userring_titletext2, Theme.pix(30), 0, 0, 0);
    Theme.setTextSize(userring_titletext2, Theme.size32);

    // Assigning the static field here points invisibleonResume at this instance's scroll view.
    refreshScrollView = (PullToRefreshScrollView) this.findViewById(R.id.pull_refresh_scrollview);

    refreshScrollView.setOnRefreshListener(this);
    rootView = (LinearLayout) this.findViewById(R.id.content_layout);
    rootView.setBackgroundColor(Color.parseColor("#efeff4"));
    // Scroll bars are turned off on the inner ScrollView, which is the view that actually scrolls
    // the page.
    refreshScrollView.getRefreshableView().setHorizontalScrollBarEnabled(false);
    refreshScrollView.getRefreshableView().setVerticalScrollBarEnabled(false);

    newSongsListView = (ListView) findViewById(R.id.newSongs_listView);
    newSongsAdapter = new NewSongsAdapter(mContext, newSongList);
    newSongsListView.setAdapter(newSongsAdapter);

    hotRecommendView = (LinearLayout) findViewById(R.id.hotRecommendView);
    rollingBottomLayout = (LinearLayout) findViewById(R.id.rollingBottomLayout);
    userring_greydivider_hot = (LinearLayout) findViewById(R.id.userring_greydivider_hot);
    userring_greydivider_editor = (LinearLayout)findViewById(R.id.userring_greydivider_editor);
    hotRecommendGridView = (GridView) findViewById(R.id.hotRecommendGridView);
    // A ColorDrawable of 0 is transparent, so grid cells show no selection highlight when pressed.
    hotRecommendGridView.setSelector(new ColorDrawable(0));
    hotRcommendAdapter = new HotRcommendAdapter(mContext, hotRecommendList);
    hotRecommendGridView.setAdapter(hotRcommendAdapter);

    editorView = (LinearLayout) findViewById(R.id.editorView);
    editor_listView = (ListView) findViewById(R.id.editor_listView);
    editorMotivedAdapter = new EditorMotivedAdapter(mContext, editorMotivedList);
    editor_listView.setAdapter(editorMotivedAdapter);

    unique_musicBox_view = (ListView) findViewById(R.id.unique_musicBox_view);
    uniqueMusicBoxAdapter = new UniqueMusicBoxAdapter(mContext, uniqueMusicBoxList);
    unique_musicBox_view.setAdapter(uniqueMusicBoxAdapter);

    // The carousel's view is added to the page and also given to the pull-to-refresh view, and
    // this activity receives its item clicks through itemOnClick.
    mSwitchController = new SwitchViewController(this);
    mSwitchController.setClickLitener(this);
    rootView.addView(mSwitchController.getContentView());
    refreshScrollView.setSwitchView(mSwitchController.getContentView());
    if (mSwitchController != null) {
      mSwitchController.setNeedThread(true);
    }
    // Resets the static ad state. Otherwise a "2016.54.02" left by an earlier instance would make
    // doAdShow return early for this one.
    adStatu = "2016.54.04";
    // Inflated with no parent so that doAdShow can attach adLayout and spreadLinear to adFLayout
    // and hand the frame to the carousel.
    adFLayout = (FrameLayout) LayoutInflater.from(mContext).inflate(R.layout.ad_layout, null);
    adLayout = (LinearLayout) adFLayout.findViewById(R.id.ad_linear);
    adImage = (ImageView) adFLayout.findViewById(R.id.ad_image);
    spreadLinear = (LinearLayout) adFLayout.findViewById(R.id.spread_linear);

    // Listeners go on after the adapters exist; the refresh flag is checked last so that the
    // delayed refresh finds a fully built page.
    doClick();
    if (Constants.ISREFRESH_RECOMMEND) {
      invisibleonResume();
    }
  }

  /**
   * Ends a refresh indicator that may have been left spinning while the page was in the
   * background.
   */
  @Override
  protected void onResume() {
    super.onResume();
    if (refreshScrollView != null) {
      AspLog.i("onResume", "onResume");
      refreshScrollView.onRefreshComplete();
    }
  }

  /**
   * Wires the four section lists to the same handling: the tapped model goes to ModelUtils.Click
   * with firstMenuName, and a tracking event is logged with its fields. The only differences
   * between them are the source list and the event constant.
   */
  private void doClick() {

    newSongsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position is used directly as an index, which holds because each list has no header
        // rows and its adapter was given this same list.
        ADModel model = newSongList.get(position);
        ModelUtils.Click(model, firstMenuName, mContext);
        //stonesun埋点
        HashMap<String, String> infos = new HashMap<String, String>();
        infos.put("type", model.getType());
        infos.put("chartName", model.getChartName());
        infos.put("crbtId", model.getCrbtId());
        infos.put("toneType", model.getToneType());
        infos.put("toneName", model.getToneName());
        infos.put("singerName", model.getSingerName());
        infos.put("activityId", model.getActivityId());
        infos.put("activityType", model.getActivityType());
        infos.put("chartContentType", model.getChartContentType());
        infos.put("aliasName", model.getAliasName());
        infos.put("firstMenuName", firstMenuName);
        Track.onKVEvent(mContext, Constants.MGR_RINGLIBRARY_RECOM_ONE, "flag", infos, "", "","", "", "", "");
      }
    });

    hotRecommendGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ADModel model = hotRecommendList.get(position);
        ModelUtils.Click(model, firstMenuName, mContext);
        HashMap<String, String> infos = new HashMap<String, String>();
        infos.put("type", model.getType());
        infos.put("chartName", model.getChartName());
        infos.put("crbtId", model.getCrbtId());
        infos.put("toneType", model.getToneType());
        infos.put("toneName", model.getToneName());
        infos.put("singerName", model.getSingerName());
        infos.put("activityId", model.getActivityId());
        infos.put("activityType", model.getActivityType());
        infos.put("chartContentType", model.getChartContentType());
        infos.put("aliasName", model.getAliasName());
        infos.put("firstMenuName", firstMenuName);
        Track.onKVEvent(mContext, Constants.MGR_RINGLIBRARY_RECOM_HOT, "flag", infos, "", "","", "", "", "");

      }
    });

    editor_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ADModel model = editorMotivedList.get(position);
        ModelUtils.Click(model, firstMenuName, mContext);
        HashMap<String, String> infos = new HashMap<String, String>();
        infos.put("type", model.getType());
        infos.put("chartName", model.getChartName());
        infos.put("crbtId", model.getCrbtId());
        infos.put("toneType", model.getToneType());
        infos.put("toneName", model.getToneName());
        infos.put("singerName", model.getSingerName());
        infos.put("activityId", model.getActivityId());
        infos.put("activityType", model.getActivityType());
        infos.put("chartContentType", model.getChartContentType());
        infos.put("aliasName", model.getAliasName());
        infos.put("firstMenuName", firstMenuName);
        Track.onKVEvent(mContext, Constants.MGR_RINGLIBRARY_RECOM_WELLCHOSEN, "flag", infos, "", "","", "", "", "");

      }
    });

    unique_musicBox_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ADModel model = uniqueMusicBoxList.get(position);
        ModelUtils.Click(model, firstMenuName, mContext);
        HashMap<String, String> infos = new HashMap<String, String>();
        infos.put("type", model.getType());
        infos.put("chartName", model.getChartName());
        infos.put("crbtId", model.getCrbtId());
        infos.put("toneType", model.getToneType());
        infos.put("toneName", model.getToneName());
        infos.put("singerName", model.getSingerName());
        infos.put("activityId", model.getActivityId());
        infos.put("activityType", model.getActivityType());
        infos.put("chartContentType", model.getChartContentType());
        infos.put("aliasName", model.getAliasName());
        infos.put("firstMenuName", firstMenuName);
        Track.onKVEvent(mContext, Constants.MGR_RINGLIBRARY_RECOM_RINGBOX, "flag", infos, "", "","", "", "", "");

      }
    });

  }

  /**
   * 获取本地的缓存铃声数据
   */
  private void readSavedDbData() {

    LMSharedPreferences sharedPreferences = new LMSharedPreferences(mContext);
    // Because spAdsVersion has just been set to INITIAL_ADS_VERSION (0), the test below is false
    // and the cached response is what gets read.
    spAdsVersion = INITIAL_ADS_VERSION;
    // A missing or empty stored issue id becomes "" before it is sent with the next request.
    currentIssueId = sharedPreferences.getString("currentIssueId");
    if (MiguRingUtils.isEmpty(currentIssueId)) {
      currentIssueId = "";
    }
    String jsonResponse = null;

    if (spAdsVersion == -1 || spAdsVersion < 0) {
      spAdsVersion = INITIAL_ADS_VERSION;
      String channel360 = getString(R.string.channel_360);
      if (channel360.equals(Constants.CHANNEL)) {
        jsonResponse = getDefaultXmlResponse(true);
      }
      else {
        jsonResponse = getDefaultXmlResponse(false);
      }
    }
    else {
      jsonResponse = ACache.get(mContext).getAsString(key);
    }

    // Only a non-empty cached string is parsed; any exception while parsing or applying it is
    // swallowed, which leaves the page as initView built it.
    if (jsonResponse != null && !"".equals(jsonResponse)) {
      LMNetworkJsonAnalyse analyse = new LMNetworkJsonAnalyse();
      Bundle responseBundle = null;
      try {
        responseBundle = analyse.analysequeryPicWallJson(jsonResponse);
        doADsBundle(responseBundle);
      }
      catch (Exception e) {
      }
    }
    else {
      // With nothing cached, the carousel is hidden until a refresh brings data.
      if (mSwitchController != null) {
        mSwitchController.getContentView().setVisibility(View.GONE);
      }
    }
  }

  public String getDefaultXmlResponse(boolean is360Channel) {
    return null;
  }


  /**
   * 调用铃声库推荐接口成功后的 各项数据视图刷新
   *
   * @param responseBundle
   */
  private boolean doADsBundle(Bundle responseBundle) {
    // Returns true only when the header is present and its status is "1700000", that is, when
    // every section was rebuilt; handleMessage persists the issue id only in that case.
    boolean needRestore = false;
    responseHeaderModel = responseBundle.getParcelable("responseHeader");
    // A missing header shows a timeout toast and leaves all sections unchanged.
    if (responseHeaderModel == null) {
      Toast.makeText(this,
          getResources().getString(R.string.tip_connect_out_of_time), 300).show();
    }
    else {
      if (responseHeaderModel.getStatus().equals("1700000")) {

        // The carousel is updated first through doAdShow, which may return early when a request is
        // still marked as started.
        rollingPicList.clear();
        rollingPicList = responseBundle.getParcelableArrayList("rollingPicList");
        doAdShow(rollingPicList);
        newSongList.clear();
        newSongList = responseBundle.getParcelableArrayList("newSongList");
        // 最新上架
        if (newSongList != null && !newSongList.isEmpty()) {
          if (newSongsListView != null) {
            newSongsListView.setVisibility(View.VISIBLE);
            newSongsAdapter.setNewSongList(newSongList);
            // A measure with no constraints is taken as the height of one row and multiplied by
            // the item count, so that the list shows every row inside the scroll view; for
            // example, 3 items measuring 120 px each give a 360 px list.
            newSongsListView.measure(0, 0); // 必须先测量
            int height = newSongsListView.getMeasuredHeight();
            LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, newSongList.size() * height);
            newSongsListView.setLayoutParams(params);
          }
        }
        else {
          // With no new songs, the carousel's bottom strip and the divider above the hot section
          // are hidden; the hot branch below turns that divider back on if it has items.
          if (newSongsListView != null) {
            newSongsListView.setVisibility(View.GONE);
            rollingBottomLayout.setVisibility(View.GONE);
            userring_greydivider_hot.setVisibility(View.GONE);
          }
        }

        hotRecommendList.clear();
        hotRecommendList = responseBundle.getParcelableArrayList("hotRecommendList");
        //最热推荐
        if (hotRecommendList != null && !hotRecommendList.isEmpty()) {
          userring_greydivider_hot.setVisibility(View.VISIBLE);
          if (hotRecommendView != null) {
            hotRecommendView.setVisibility(View.VISIBLE);
          }
          if (hotRecommendGridView != null) {
            hotRecommendGridView.setVisibility(View.VISIBLE);
            hotRcommendAdapter.setHotRecommendList(hotRecommendList);
            // The grid's height is set from its children so that it shows every cell inside the
            // outer ScrollView instead of scrolling on its own.
            GridViewHeightUtil.setGridViewHeightBasedOnChildren(hotRecommendGridView);
          }
        }
        else {
          if (hotRecommendView != null) {
            hotRecommendView.setVisibility(View.GONE);
          }
          if (hotRecommendGridView != null) {
            hotRecommendGridView.setVisibility(View.GONE);
          }
          // An empty hot section hides the editor divider, but the editor branch below runs
          // afterwards and shows it again when editor items exist, so its result wins.
          userring_greydivider_editor.setVisibility(View.GONE);
        }

        editorMotivedList.clear();
        editorMotivedList = responseBundle.getParcelableArrayList("editorMotivedList");
        //编辑推荐
        if (editorMotivedList != null && !editorMotivedList.isEmpty()) {
          userring_greydivider_editor.setVisibility(View.VISIBLE);
          if (editorView != null) {
            editorView.setVisibility(View.VISIBLE);
          }
          if (editor_listView != null) {
            editor_listView.setVisibility(View.VISIBLE);
            editorMotivedAdapter.setEditorMotivedList(editorMotivedList);
            // As with the grid, this list is sized to all of its rows so that it does not scroll
            // inside the page.
            GridViewHeightUtil.setListViewHeightBasedOnChildren(editor_listView);
          }
        }
        else {
          if (editorView != null) {
            editorView.setVisibility(View.GONE);
          }
          if (editor_listView != null) {
            editor_listView.setVisibility(View.GONE);
          }
        }

        uniqueMusicBoxList.clear();
        uniqueMusicBoxList = responseBundle.getParcelableArrayList("uniqueMusicBoxList");
        //独有曲库
        if (uniqueMusicBoxList != null && !uniqueMusicBoxList.isEmpty()) {
          if (unique_musicBox_view != null) {
            unique_musicBox_view.setVisibility(View.VISIBLE);
            uniqueMusicBoxAdapter.setUniqueMusicBoxList(uniqueMusicBoxList);
            GridViewHeightUtil.setListViewHeightBasedOnChildren(unique_musicBox_view);
          }
        }
        else {
          if (unique_musicBox_view != null) {
            unique_musicBox_view.setVisibility(View.GONE);
          }
        }

        // Reached only on status "1700000" after all four sections are processed; any other status
        // shows the failure toast and returns false.
        needRestore = true;
      }
      else {
        Toast.makeText(this,
            R.string.tip_show_pic_wall_fail, Toast.LENGTH_SHORT).show();
      }
    }
    return needRestore;
  }

  /**
   * 滚动图以及图片广告数据展现
   */
  private void doAdShow(List<ADModel> rollingPicList) {

    // Skips drawing while the ad load or the data request is still marked as started. Whichever
    // result arrives last then draws the carousel, and the banner is included if an ad loaded.
    if ((adStatu != null && adStatu.equals("2016.54.02")) || (rollingPicStatu != null
        && rollingPicStatu.equals("1700002"))) {
      return;
    }

    // An empty or null list clears and hides the carousel and its bottom strip.
    if (rollingPicList != null && !rollingPicList.isEmpty()) {
      if (mSwitchController != null) {
        if (adItem != null) {
          // The banner is only built right after a successful load ("2016.54.01") with an ad item
          // present; after this call adStatu is "2016.54.04", so later calls keep the carousel as
          // it is until the next load.
          if (adStatu.equals("2016.54.01") && adFLayout != null) {
            adFLayout.removeAllViews();
            if (adLayout != null) {
              // Each piece is detached from any current parent before addView, because Android's
              // addView throws when a child already has a parent.
              ViewParent viewParent = adLayout.getParent();
              if (viewParent != null) {
                if (viewParent instanceof ViewGroup) {
                  ((ViewGroup) adLayout.getParent()).removeView(adLayout);
                }
              }
              adFLayout.addView(adLayout, new LinearLayout.LayoutParams(
                  LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
            }

            if (spreadLinear != null) {
              if (spreadLinear.getParent() != null) {
                ((ViewGroup) spreadLinear.getParent()).removeView(spreadLinear);
              }
              adFLayout.addView(spreadLinear);
            }
            // Setting showBannerAd tells itemOnClick that carousel position 1 is now the ad.
            mSwitchController.setBannerAdView(adFLayout);
            Constants.showBannerAd = true;
          }
        }

        // Shown and refilled whether or not a banner was inserted.
        mSwitchController.getContentView().setVisibility(View.VISIBLE);
        mSwitchController.setAdModelList(rollingPicList);
      }
      if (rollingBottomLayout != null) {
        rollingBottomLayout.setVisibility(View.VISIBLE);
      }
    }
    else {
      if (mSwitchController != null) {
        mSwitchController.clean();
        mSwitchController.getContentView().setVisibility(View.GONE);
      }
      if (rollingBottomLayout != null) {
        rollingBottomLayout.setVisibility(View.GONE);
      }
    }
    // Resetting both states lets later calls draw, and stops them from rebuilding the banner until
    // a new ad load succeeds.
    adStatu = "2016.54.04";
    rollingPicStatu = "1700003";
  }

  /**
   * 延迟触发下拉刷新
   *
   * @param string
   */
  private static void showWaitHint(String string) {
    // Calls refresh on the pull-to-refresh view 500 ms later, from the view's own message queue,
    // so that it runs after the current frame; nothing is scheduled when no scroll view exists
    // yet.
    if (refreshScrollView != null) {
      refreshScrollView.postDelayed(new Runnable() {
        @Override
        public void run() {
          refreshScrollView.refresh();
        }
      }, 500);
    }
  }

  /**
   * 铃声的请求 
   */
  private void updateData() {
    UserModel userModel = UserProfile.getInstance().getUserModel();
    // Any running task is stopped and cancelled before a new one starts, so that only the newest
    // request's result is kept.
    if (asyncTask != null && !asyncTask.isCancelled()) {
      asyncTask.stopTask();
      asyncTask.cancel(true);
      asyncTask = null;
    }
    // Without a user model no request is sent and rollingPicStatu is left as it was.
    if (userModel != null) {
      asyncTask = new RecommendAsyncTask(this, mHandler);
      asyncTask.setUserModel(userModel);
      asyncTask.setAdsVersion(spAdsVersion);
      asyncTask.setCurrentIssueId(currentIssueId);
      // The screen density is passed as the task's only parameter.
      asyncTask.execute(new Float[]{Float.valueOf(Constants.density)});
      // Set after execute; it holds doAdShow off until handleMessage records the response status.
      rollingPicStatu = "1700002";
    }
  }

  /**
   * Starts a native ad load unless one is already marked as started ("2016.54.02"). The previous
   * ad item is dropped first, and the banner flag is cleared so carousel positions are not shifted
   * while loading. Any exception marks the load as failed ("2016.54.03").
   */
  private void updateAds() {
    try {
      if (adStatu == null || (adStatu != null && !adStatu.equals("2016.54.02"))) {
        if (nativeAd == null) {
          String adId = "YOUR_MIGU_AD_ID";
          nativeAd = new MIGUNativeAd(this, adId, this);
        }
        if (adItem != null) {
          adItem = null;
        }
        // Requests one ad; its result arrives in onADLoaded or onAdFailed.
        nativeAd.loadAd(1);
        adStatu = "2016.54.02";
        Constants.showBannerAd = false;
        AspLog.i(TAG, "请求广告");
      }
    }
    catch (Exception e) {
      AspLog.e(TAG, "请求广告异常");
      adStatu = "2016.54.03";
    }
  }

  /**
   * Starts the data request and then the ad load; because doAdShow waits for both, the order of
   * their results does not change what is drawn.
   */
  @Override
  public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
    updateData();
    updateAds();
  }

  @Override
  public void itemOnClick() {

    if (mSwitchController != null) {
      // When the banner is shown, position 1 is the ad, and positions from 2 upward are shifted
      // down by one to index rollingPicList. For example, position 3 maps to index 2, while
      // position 0 keeps index 0.
      int position = mSwitchController.getCurrentViewPosition();
      if (Constants.showBannerAd) {
        if (position == 1) {
          adItemOnClick();
          return;
        }
        else if (position >= 2) {
          position = position - 1;
        }
      }

      // Carousel taps follow the same click and tracking path as the section lists, using the
      // banner event constant.
      ADModel model = rollingPicList.get(position);
      ModelUtils.Click(model, firstMenuName, mContext);
      HashMap<String, String> infos = new HashMap<String, String>();
      infos.put("type", model.getType());
      infos.put("chartName", model.getChartName());
      infos.put("crbtId", model.getCrbtId());
      infos.put("toneType", model.getToneType());
      infos.put("toneName", model.getToneName());
      infos.put("singerName", model.getSingerName());
      infos.put("activityId", model.getActivityId());
      infos.put("activityType", model.getActivityType());
      infos.put("chartContentType", model.getChartContentType());
      infos.put("aliasName", model.getAliasName());
      infos.put("firstMenuName", firstMenuName);
      Track.onKVEvent(this, Constants.MGR_RINGLIBRARY_RECOM_BANNER, "flag", infos, "", "","", "", "", "");

    }
    AspLog.i(TAG, TAG + ">>>>轮播  ： itemOnClick");
  }

  /**
   * 处理推荐接口返回与广告加载结果的消息
   */
  @Override
  protected void handleMessage(Message msg) {
    super.handleMessage(msg);
    // Message 154 carries a recommendation response bundle, and 0x101 is posted by onADLoaded and
    // onAdFailed once an ad load ends.
    switch (msg.what) {
      case 154:
        Bundle responseBundle = msg.getData();
        result = responseBundle.getString("queryPicWall_result");
        responseHeaderModel = responseBundle.getParcelable("responseHeader");
        // A missing header ends the refresh and marks the carousel request with "1700001", which
        // lets a pending ad result draw.
        if (responseHeaderModel == null) {
          Toast.makeText(this,
              getResources().getString(R.string.tip_connect_out_of_time), 300).show();
          refreshScrollView.onRefreshComplete();
          rollingPicStatu = "1700001";
          break;
        }
        else if (responseHeaderModel.getStatus().equals("1700000")) {
          // The status must change before doADsBundle; otherwise doAdShow would still see
          // "1700002" and skip the carousel.
          rollingPicStatu = "1700000";
          responseBundle.getInt("adsVersion", 0);
          // This local shadows the field; the field is updated only after doADsBundle reports that
          // the sections were rebuilt.
          String currentIssueId = responseBundle.getString("currentIssueId");
          LMSharedPreferences sharedPreferences = new LMSharedPreferences(mContext);
          boolean hadRestore = doADsBundle(responseBundle);
          if (hadRestore) {
            // The applied version and issue id are saved to preferences so that the next request
            // starts from them.
            spAdsVersion = INITIAL_ADS_VERSION;
            if (MiguRingUtils.isEmpty(currentIssueId)) {
              currentIssueId = "";
            }
            this.currentIssueId = currentIssueId;
            sharedPreferences.putInt("adsVersion", spAdsVersion);
            sharedPreferences.putString("currentIssueId", this.currentIssueId);
          }
          // The raw response is cached under key, which is what readSavedDbData parses on the next
          // onCreate.
          ACache.get(mContext).put(key, result);
        }
        else if (responseHeaderModel.getStatus().equals("1700001")) {
          Toast.makeText(mContext,
              responseHeaderModel.getDesc(), 300).show();
          rollingPicStatu = "1700001";
        }
        refreshScrollView.onRefreshComplete();
        AspLog.i(TAG, "查询铃声库推荐接口成功==" + result);
        break;
      case 0x101:
        // After a failed load the banner flag is cleared, so that itemOnClick uses unshifted
        // positions.
        if (adStatu.equals("2016.54.03")) {
          Constants.showBannerAd = false;
        }
        // Redraws the carousel with the current list; if the data request is still marked as
        // started, doAdShow returns and the later response draws it.
        doAdShow(rollingPicList);
        AspLog.d("NativeData", rootView.isShown() + "");
        // An exposure is reported only when an ad item exists, passing the page's root view.
        if (adItem != null) {
          adItem.onExposured(rootView);
        }
        break;
      default:
        break;
    }
  }

  @Override
  public void onADLoaded(List<NativeADDataRef> list) {
    AspLog.i(TAG, "加载广告成功");
    if (list.size() > 0) {
      adItem = list.get(0);
      initDiplayOption();
      ImageLoaderTools.displayImage(adItem.getImage(), adImage, mOptions, mContext);
    }
    adStatu = "2016.54.01";
    Message msg = mHandler.obtainMessage();
    msg.what = 0x101;
    msg.sendToTarget();
  }

  @Override
  public void onAdFailed(AdError errorCode) {
    adStatu = "2016.54.03";
    if (errorCode.getErrorCode() == 70204) {
      AspLog.i(TAG, "没有广告位填充 ");
    }
    else {
      AspLog.i(TAG, "加载广告失败");
    }
    Message msg = mHandler.obtainMessage();
    msg.what = 0x101;
    msg.sendToTarget();
  }

  @Override
  public void adItemOnClick() {
    adItem.onClicked(adFLayout);
  }
}
