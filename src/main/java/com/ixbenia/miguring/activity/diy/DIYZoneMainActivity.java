/*
 * Runs the DIY ringtone zone screen: a pull-to-refresh page with a rotating banner, a list of
 * featured user tones and a grid of selected tones. On create it restores the last saved reply
 * from preferences and ACache, then refreshes one second later; the refresh starts
 * DIYMainAsyncTask, whose reply reaches handleMessage, is drawn by setData and, on the success
 * status, is cached again. Tapping a row expands it and starts a preview, with the last three
 * tapped row holders kept in static fields so player callbacks can redraw them. Row buttons open
 * order, download and share dialogs; ordering goes through OrderToneAsyncTask and then the Migu
 * payment SDK, with tone details cached per logged-in user.
 */
package com.ixbenia.miguring.activity.diy;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.afinal.simplecache.ACache;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.zendarel.sdk.api.MiguSdk;
import com.zendarel.sdk.api.PayInfo;
import com.belratix.mandroid.Track;
import com.ixbenia.miguring.Constants;
import com.ixbenia.miguring.R;
import com.ixbenia.miguring.Theme;
import com.ixbenia.miguring.activity.BasicActivity;
import com.ixbenia.miguring.activity.MyRingMainActivity;
import com.ixbenia.miguring.activity.ShareSinaActivity;
import com.ixbenia.miguring.activity.TopicMusicListActivity;
import com.ixbenia.miguring.adapter.DIYListRingToneAdapter;
import com.ixbenia.miguring.adapter.DiyZoneWallAdapter;
import com.ixbenia.miguring.adapter.HotRcommendAdapter;
import com.ixbenia.miguring.asyncTask.DIYMainAsyncTask;
import com.ixbenia.miguring.asyncTask.OrderToneAsyncTask;
import com.ixbenia.miguring.asyncTask.SendMsgToWXAsyncTask;
import com.ixbenia.miguring.asyncTask.ShowToneDetailAsyncTask;
import com.ixbenia.miguring.asyncTask.UserGetVerifyCodeAsyncTask;
import com.ixbenia.miguring.bitmap.util.ImageLoaderTools;
import com.ixbenia.miguring.db.LMSharedPreferences;
import com.ixbenia.miguring.layoutholder.DIYRingToneItemHolder;
import com.ixbenia.miguring.layoutholder.MediaItemOperateListener;
import com.ixbenia.miguring.layoutholder.PictureWallLineItemHolder;
import com.ixbenia.miguring.layoutholder.RingToneItemHolder;
import com.ixbenia.miguring.model.ADModel;
import com.ixbenia.miguring.model.ColorRingModel;
import com.ixbenia.miguring.model.ContactModel;
import com.ixbenia.miguring.model.DivChartDetail;
import com.ixbenia.miguring.model.ResponseHeaderModel;
import com.ixbenia.miguring.model.UserModel;
import com.ixbenia.miguring.model.UserProfile;
import com.ixbenia.miguring.net.LMNetworkJsonAnalyse;
import com.ixbenia.miguring.util.ActivityManager;
import com.ixbenia.miguring.util.AspLog;
import com.ixbenia.miguring.util.GridViewHeightUtil;
import com.ixbenia.miguring.util.MiguRingUtils;
import com.ixbenia.miguring.util.ModelUtils;
import com.ixbenia.miguring.util.RegularExpression;
import com.ixbenia.miguring.util.ToneSettingTools;
import com.ixbenia.miguring.util.UTF8toURL;
import com.ixbenia.miguring.widget.ConfirmSendVerDialog;
import com.ixbenia.miguring.widget.ConfirmSendVerDialogOnClickListener;
import com.ixbenia.miguring.widget.DiyZonePopupWindow;
import com.ixbenia.miguring.widget.FastLoginDialog;
import com.ixbenia.miguring.widget.FastLoginDialogOnClickListener;
import com.ixbenia.miguring.widget.ListViewAlertToneDialog;
import com.ixbenia.miguring.widget.ListViewCrbtDialog;
import com.ixbenia.miguring.widget.ListViewDialogOnClickListener;
import com.ixbenia.miguring.widget.ListViewForScrollView;
import com.ixbenia.miguring.widget.MiguDialog;
import com.ixbenia.miguring.widget.SharePickDialog;
import com.ixbenia.miguring.widget.loopview.LoopViewItemClickListener;
import com.ixbenia.miguring.widget.loopview.SwitchViewController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The activity implements many listener interfaces itself, so scroll, refresh, list-click,
 * banner-click, row-button, dialog, share and quick-login callbacks all arrive here and are sent
 * on to the do*Click helpers further down.
 */
public class DIYZoneMainActivity extends BasicActivity
        implements AbsListView.OnScrollListener,
        PictureWallLineItemHolder.PictureWallNodeOnClickListener,
        PullToRefreshBase.OnRefreshListener<ScrollView>, AdapterView.OnItemClickListener,
        LoopViewItemClickListener, MediaItemOperateListener,
        ListViewDialogOnClickListener,
        SharePickDialog.SharePickClickListener, MiguDialog.ButtonOnClickListener,
        FastLoginDialogOnClickListener {

    /**
     * Also forms the prefix of the ACache key below, and is passed as the source label to the
     * action log in doClickModel.
     */
    public static String TAG = "DIYZoneMainActivity";
    private String mContentType;
    public static final String IMAGE_CACHE_DIR = "thumbs";
    /**
     * Owner tag passed to every playMusic and stopPlayMusic call made from this screen.
     */
    public static final String TAG_TOPIC_MUSIC_LIST_ACTIVITY = "TopicMusicListActivity";
    /**
     * ACache key for the raw JSON of the last successful zone reply; readSavedDbData reads it at
     * start-up and handleMessage writes it after each success, so the value is
     * "DIYZoneMainActivityqueryDiyArea".
     */
    private final String key = TAG + "queryDiyArea";

    private Context mContext;
    // 基础数据对象
    private DiyZoneWallAdapter mAdapter;
    /**
     * -1 means no version has been saved yet; readSavedDbData then skips the cache read entirely.
     */
    private int mSpDiyVersion;// 本地保存的数据版本号
    /**
     * Set to an empty string when no value is saved, so it is never null after readSavedDbData.
     */
    private String mIssueId;// 本地保存的期号
    private int adsVersion;// 请求使用的数据版本号
    /**
     * Issue id sent with each request; it starts as null and is set to the returned id, or an
     * empty string, only after a successful reply.
     */
    private String currentIssueId;
    /**
     * Adapter for the featured-tone list in mListView; its opened position is kept in step with
     * mExpandPosition through setOpenedPosition.
     */
    private DIYListRingToneAdapter mHyunAdapter;

    // 主界面显示对象
    private LinearLayout adLayout = null;
    /**
     * Section around the featured-tone list; it stays hidden until setData receives a non-empty
     * recommendRingList.
     */
    private LinearLayout masterRingLayout = null;
    /**
     * Section around the selected-tone grid; it stays hidden until setData receives a non-empty
     * competitiveRingList.
     */
    private LinearLayout mDIYRingSelectedLayout = null;
    private GridView selectedRingList;// 精选铃声列表
    /**
     * Backs the selected-tone grid; setData hands it each new list through setHotRecommendList.
     */
    private HotRcommendAdapter diyringtoneSelectedAdapter = null;
    // 下拉刷新框
    private PullToRefreshScrollView refreshScrollView;
    private ListViewForScrollView mListView;// 铃声排行列表
    private SwitchViewController mSwitchController;// 轮播图对象

    // 本地数据对象
    private List<ADModel> rollingPicList = new ArrayList<ADModel>();// 轮播图
    /**
     * setData replaces this field with the bundle's list instead of refilling it, so it can be
     * null after a reply without that key.
     */
    private List<DivChartDetail> recommendRingList = new ArrayList<DivChartDetail>();// 推荐铃声列表（大咖铃声）
    /**
     * Replaced, not refilled, by setData in the same way, and also may become null.
     */
    private List<ADModel> DIYRingSelectedList = new ArrayList<ADModel>();// 精选铃声列表
    private int point = 1;
    // 异步任务
    private DIYMainAsyncTask asyncTask;
    private boolean isSegmentItem = false;
    private boolean isCurrentSelected = true;
    private boolean isPlayclick = false;

    /**
     * Passed to the DiyZonePopupWindow constructor as its type argument.
     */
    public static final String DIYTYPE = "ZoneMain";

    /**
     * When true, beginThreadToSendToWxText sends a plain web link with no title instead of a music
     * message; this screen resets it to false in onResume and before each share.
     */
    private boolean isShareActivity = false;

    /**
     * Price from the last orderCrbtClick; orderSDK puts it into PayInfo as the item price. It
     * starts as "0".
     */
    private String currPrice = "0";

    /**
     * Set by onItemClick from the tapped holder: 0 when a state-1 row turns to 2, 1 when a state-2
     * row turns to 1. A value of 1 keeps the tapped row from collapsing, so it is expanded again.
     * It keeps its old value when the holder is in neither state.
     */
    private int OPERATION;

    /**
     * Header of the latest main-data reply; handleMessage treats a null header as a timeout.
     */
    private ResponseHeaderModel responseHeaderModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.diy_zone_main_activity);
        // mContext is the parent activity that hosts this screen, or this activity when it is not
        // embedded. Toasts, dialogs, preferences and the cache all use it.
        mContext = getParent() == null ? this : getParent();
        // firstMenuName is inherited state used as the menu label in every tracking event and in
        // the task menu names.
        firstMenuName = getResources().getString(R.string.tab_name_alert_tone);
        // initWidget must run before readSavedDbData, because setData, reached from the cache
        // path, writes into the views and adapters that initWidget creates.
        initWidget();
        setActivityTitleType(2);
        setTitleName(R.string.tab_name_alert_tone);
        setShowBackButton(false);
        getBtnTitleOptionMenu().setBackgroundResource(
                R.drawable.rightdiy_button_selector);
        getBtnTitleOptionMenu().setText("我要DIY");
        // Sizes are read as pixel offsets, and the text size is applied with COMPLEX_UNIT_PX so it
        // is not scaled a second time.
        int paddingLeftRight = getResources().getDimensionPixelOffset(
                R.dimen.title_btn_padding_lr);
        int paddingTopBottom = getResources().getDimensionPixelOffset(
                R.dimen.title_btn_padding_tb);
        int textsize = getResources().getDimensionPixelOffset(
                R.dimen.title_btn_textsize);

        getBtnTitleOptionMenu().setTextColor(
                getResources().getColor(R.color.titleName_color));
        getBtnTitleOptionMenu().setTextSize(TypedValue.COMPLEX_UNIT_PX,
                textsize);
        getBtnTitleOptionMenu().setPadding(paddingLeftRight, paddingTopBottom,
                paddingLeftRight, paddingTopBottom);
        // Cached content is shown first so the page has data while the network refresh is still
        // running.
        readSavedDbData();
        // Schedules the first network load through the pull-to-refresh view.
        showWaitHint("正在获取数据");
    }

    /**
     * Restores the page from the last cached reply: version and issue id come from preferences,
     * and the raw JSON in ACache is parsed only when a version was saved. Parse errors are caught
     * and dropped, so a broken cache just leaves the sections hidden until the network reply
     * arrives.
     */
    private void readSavedDbData() {
        // 从本地读取保存的数据
        LMSharedPreferences sharedPreferences = new LMSharedPreferences(
                mContext);
        // -1 is returned when no version has been stored, which skips the ACache read below.
        mSpDiyVersion = sharedPreferences.getInt("diy_adsVersion", -1);
        mIssueId = sharedPreferences.getString("diy_currentIssueId");
        if (mIssueId == null) {
            mIssueId = "";
        }
        String responseString = null;
        // 读取保存的返回数据
        if (mSpDiyVersion > -1) {
            responseString = ACache.get(mContext).getAsString(key);
        }
        // 如果缓存数据不为空
        if (!MiguRingUtils.isEmpty(responseString)) {
            // 解析数据
            LMNetworkJsonAnalyse lmNetworkJsonAnalyse = new LMNetworkJsonAnalyse();
            try {
                Bundle bundle = lmNetworkJsonAnalyse
                        .analyDIYMainJson(responseString);
                // The return value of doADsBundle is not needed here because this data already
                // sits in the cache.
                doADsBundle(bundle);
            } catch (Exception e) {
            }

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (refreshScrollView != null) {
            // Ends any refresh animation that was left running while the screen was away.
            refreshScrollView.onRefreshComplete();
        }
        isPlayclick = false;
        isShareActivity = false;
        // Playback may have changed while this screen was paused, so visible rows and the tracked
        // holders are redrawn.
        resetAdapter();
        ImageLoaderTools.resumeImageLoader();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Builds the three adapters, sizes the two section headers with Theme pixel values, hides the
     * banner and both tone sections until data arrives, and wires the click and refresh listeners.
     * It loads no data itself.
     */
    private void initWidget() {

        // bl is true unless the content type is "OTHER"; it becomes the last flag of the
        // featured-tone adapter.
        boolean bl = "OTHER".equals(mContentType) ? false : true;

        mAdapter = new DiyZoneWallAdapter(this);
        mHyunAdapter = new DIYListRingToneAdapter(mContext, recommendRingList,
                false, bl);
        diyringtoneSelectedAdapter = new HotRcommendAdapter(mContext,
                DIYRingSelectedList);
        // mExpandPosition starts at -1, so no row is opened when the list first draws.
        mHyunAdapter.setOpenedPosition(mExpandPosition);
        mAdapter.setNeedPictureThread(true);

        // Shared params giving only the second header a top margin of 25 Theme-scaled units, to
        // space it from the section above.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.topMargin = Theme.pix(25);
        View userring_titleimg1 = findViewById(R.id.userring_titleimg1);
        TextView userring_titletext1 = (TextView) findViewById(R.id.userring_titletext1);
        RelativeLayout userring_titlelayout1 = (RelativeLayout) findViewById(R.id.userring_titlelayout1);
        Theme.setViewSize(userring_titlelayout1, LinearLayout.LayoutParams.MATCH_PARENT,
                Theme.pix(80));
        Theme.setViewSize(userring_titleimg1, Theme.pix(6), Theme.pix(35));
        Theme.setViewMargin(userring_titleimg1, Theme.pix(15), 0, 0, 0);
        Theme.setViewMargin(userring_titletext1, Theme.pix(30), 0, 0, 0);
        Theme.setTextSize(userring_titletext1, Theme.size32);

        View userring_titleimg2 = findViewById(R.id.userring_titleimg2);
        TextView userring_titletext2 = (TextView) findViewById(R.id.userring_titletext2);
        RelativeLayout userring_titlelayout2 = (RelativeLayout) findViewById(R.id.userring_titlelayout2);
        userring_titlelayout2.setLayoutParams(lp);
        Theme.setViewSize(userring_titlelayout2, LinearLayout.LayoutParams.MATCH_PARENT,
                Theme.pix(80));
        Theme.setViewSize(userring_titleimg2, Theme.pix(6), Theme.pix(35));
        Theme.setViewMargin(userring_titleimg2, Theme.pix(15), 0, 0, 0);
        Theme.setViewMargin(userring_titletext2, Theme.pix(30), 0, 0, 0);
        Theme.setTextSize(userring_titletext2, Theme.size32);

        refreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
        adLayout = (LinearLayout) findViewById(R.id.ad_layout);
        masterRingLayout = (LinearLayout) findViewById(R.id.master_ring_layout);

        mListView = (ListViewForScrollView) findViewById(R.id.lvListView);
        mDIYRingSelectedLayout = (LinearLayout) findViewById(R.id.diy_ring_selected_layout);
        selectedRingList = (GridView) findViewById(R.id.diy_gridview);
        // A transparent selector removes the default highlight drawn on grid taps.
        selectedRingList.setSelector(new ColorDrawable(Color.TRANSPARENT));
        masterRingLayout.setVisibility(View.GONE);
        mDIYRingSelectedLayout.setVisibility(View.GONE);
        mSwitchController = new SwitchViewController(mContext);
        mSwitchController.setClickLitener(this);
        // Pulling down calls onRefresh, which starts updateData.
        refreshScrollView.setOnRefreshListener(this);

        refreshScrollView.getRefreshableView().setHorizontalScrollBarEnabled(
                false);
        refreshScrollView.getRefreshableView().setVerticalScrollBarEnabled(
                false);

        mHyunAdapter.setRingListItemOperateClickListener(this);
        mListView.setAdapter(mHyunAdapter);
        mListView.setOnItemClickListener(this);
        selectedRingList.setAdapter(diyringtoneSelectedAdapter);
        // 精选
        selectedRingList
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // The cast relies on the selected-tone adapter returning ADModel items.
                        ADModel model = (ADModel) diyringtoneSelectedAdapter
                                .getItem(position);

                        ModelUtils.Click(model, firstMenuName, mContext);

                        // Keys are the tracker's field names; a null getter result is stored as a
                        // null value, which HashMap allows.
                        HashMap<String, String> infos = new HashMap<String, String>();
                        infos.put("type", model.getType());
                        infos.put("chartName", model.getChartName());
                        infos.put("crbtId", model.getCrbtId());
                        infos.put("toneType", model.getToneType());
                        infos.put("toneName", model.getToneName());
                        infos.put("singerName", model.getSingerName());
                        infos.put("activityId", model.getActivityId());
                        infos.put("activityType", model.getActivityType());
                        infos.put("chartContentType",
                                model.getChartContentType());
                        infos.put("aliasName", model.getAliasName());
                        infos.put("firstMenuName", firstMenuName);

                        Track.onKVEvent(mContext, Constants.MGR_DIY_CRBT_CHOOSE,
                                "flag", infos, "", "", "", "", "", "");
                    }
                });

        // 初始化轮播图布局
        mSwitchController = new SwitchViewController(this);
        mSwitchController.setClickLitener(this);

        // The banner view sits inside adLayout and is also handed to the scroll view through
        // setSwitchView.
        adLayout.addView(mSwitchController.getContentView());
        refreshScrollView.setSwitchView(mSwitchController.getContentView());
        // Kept hidden until setData gets a non-empty rollingPicList.
        adLayout.setVisibility(View.GONE);

        if (mSwitchController != null) {
            mSwitchController.setNeedThread(true);
        }
    }

    /**
     * Posts a refresh of the pull-to-refresh view to run one second after the call; the text
     * argument is not shown by this method.
     */
    private void showWaitHint(String string) {
        refreshScrollView.postDelayed(new Runnable() {

            @Override
            public void run() {
                refreshScrollView.refresh();
            }
        }, 1000);
    }

    /**
     * Single dispatch point for messages on mHandler: buffering notices, the main-data reply, the
     * delayed auto-play after a row expands, tone-detail replies and order replies.
     */
    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);

        switch (msg.what) {
            // 播放音乐缓冲结束
            case 44:
                // Constants.bufferState is static and shared; 0, 1 and 2 are set here for the
                // three buffering messages before the rows are redrawn.
                Constants.bufferState = 0;
                updateListPlayState();
                updateListItemPlayState();
                break;

            // 播放音乐缓冲开始
            case 45:
                Constants.bufferState = 1;
                updateListPlayState();
                updateListItemPlayState();
                break;
            // 播放音乐缓冲出现错误
            case 46:
                Constants.bufferState = 2;
                updateListPlayState();
                updateListItemPlayState();
                Toast.makeText(mContext, R.string.tip_music_buffer_fail,
                        Toast.LENGTH_SHORT).show();
                break;
            // 个彩界面处理返回数据
            case 155:
                // The main-data bundle holds the raw JSON under diy_main_result, the parsed header
                // under responseHeader, the issue id and the parsed section lists.
                Bundle bundle = msg.getData();
                String result = bundle.getString("diy_main_result");
                responseHeaderModel = (ResponseHeaderModel) bundle
                        .getParcelable("responseHeader");

                // A missing header is reported as a timeout and ends the refresh; nothing is drawn
                // or cached.
                if (responseHeaderModel == null) {
                    Toast.makeText(
                            DIYZoneMainActivity.this,
                            getResources().getString(
                                    R.string.tip_connect_out_of_time), 300)
                            .show();
                    refreshScrollView.onRefreshComplete();
                    break;
                }
                // Only this status draws and caches the reply; the other listed status shows the
                // server's description, and any other status just ends the refresh.
                if (responseHeaderModel.getStatus().equals("2053101")) {

                    String tmpCurrentIssueId = bundle
                            .getString("diy_currentIssueId");
                    // The version saved below is always 0; being above -1, it makes
                    // readSavedDbData read the cache on the next start.
                    int tmpCurrVersion = 0;

                    LMSharedPreferences sharedPreferences = new LMSharedPreferences(
                            mContext);
                    // doADsBundle returns true for any non-null bundle, so the preferences are
                    // updated whenever the bundle exists.
                    boolean needRestore = doADsBundle(bundle);
                    if (needRestore) {

                        // 替换写入当前版本号
                        mSpDiyVersion = tmpCurrVersion;
                        if (MiguRingUtils.isEmpty(tmpCurrentIssueId)) {
                            tmpCurrentIssueId = "";
                        }
                        currentIssueId = tmpCurrentIssueId;
                        // Saving the version and issue id next to the cached JSON is what lets
                        // readSavedDbData restore this reply later.
                        sharedPreferences.putInt("diy_adsVersion", mSpDiyVersion);
                        sharedPreferences.putString("diy_currentIssueId",
                                currentIssueId);
                    }

                    // 将获取的数据缓存到本地
                    ACache.get(mContext).put(key, result);
                }

                else if (responseHeaderModel.getStatus().equals("2053102")) {
                    Toast.makeText(mContext, responseHeaderModel.getDesc(), 300)
                            .show();
                }
                // Every path that has a header ends the refresh animation here.
                refreshScrollView.onRefreshComplete();
                break;
            case 4:
                // Posted by onItemClick after the expand animation; playback starts only if that
                // row is still the expanded one, so a quick tap on another row or a collapse (-1)
                // drops the earlier auto-play.
                int position = msg.arg1;
                if (mExpandPosition != -1 && position == mExpandPosition) {
                    // A null view and isVisibleOperateLayout true: stopping is postponed until
                    // playback is certain and toasts are suppressed, since this is not a direct
                    // tap.
                    doPlayIconClick(null, mExpandPosition, false, true);
                }
                break;
            // 试听铃声
            case 22:
                // Tone-detail replies open the CRBT dialog when a listen action is pending.
                doToneDetailBundle(msg.getData());
                break;

            // 提交订购铃声标记
            case 26:
                // Order replies either start payment or report the server's message.
                doOrderCrbtResult(msg.getData());

                break;

            default:
                break;
        }
    }

    /**
     * Draws all three sections from a parsed bundle. Each list field is replaced by the bundle's
     * list; a null or empty list hides its section, otherwise the section is shown and the banner
     * or adapter is given the new list.
     */
    private void setData(Bundle bundle) {
        // 1.设置轮播图
        rollingPicList.clear();
        rollingPicList = bundle.getParcelableArrayList("rollingPicList");
        if (rollingPicList == null || rollingPicList.isEmpty()) {
            if (mSwitchController != null) {
                mSwitchController.clean();
                mSwitchController.getContentView().setVisibility(View.GONE);
                adLayout.setVisibility(View.GONE);
            }
        } else {

            if (mSwitchController != null) {
                mSwitchController.getContentView().setVisibility(View.VISIBLE);
                mSwitchController.setAdModelList(rollingPicList);
                adLayout.setVisibility(View.VISIBLE);
            }
        }

        // 2.设置大咖铃声
        // 1.清除旧数据
        recommendRingList.clear();
        recommendRingList = bundle.getParcelableArrayList("recommendRingList");
        if (recommendRingList == null || recommendRingList.isEmpty()) {
            if (masterRingLayout != null) {
                masterRingLayout.setVisibility(View.GONE);
            }
        } else {
            if (masterRingLayout != null) {
                masterRingLayout.setVisibility(View.VISIBLE);
                // setNewsList is needed because the field now points to a new list object, not the
                // one the adapter was built with.
                mHyunAdapter.setNewsList(recommendRingList);
                mHyunAdapter.notifyDataSetChanged();
            }
        }
        // 3.设置精选铃声
        // 1.清除旧数据
        DIYRingSelectedList.clear();
        DIYRingSelectedList = bundle
                .getParcelableArrayList("competitiveRingList");
        if (DIYRingSelectedList == null || DIYRingSelectedList.isEmpty()) {
            if (mDIYRingSelectedLayout != null) {
                mDIYRingSelectedLayout.setVisibility(View.GONE);
            }
            if (mDIYRingSelectedLayout != null) {
                mDIYRingSelectedLayout.setVisibility(View.GONE);
            }
        } else {
            if (mDIYRingSelectedLayout != null) {
                mDIYRingSelectedLayout.setVisibility(View.VISIBLE);
            }
            if (mDIYRingSelectedLayout != null) {
                mDIYRingSelectedLayout.setVisibility(View.VISIBLE);
                // Same reason as above: the adapter still holds the list it was built with until
                // it is handed the new one.
                diyringtoneSelectedAdapter.setHotRecommendList(DIYRingSelectedList);
                diyringtoneSelectedAdapter.notifyDataSetChanged();
                // Resizes the grid to fit its rows after the data change, since it sits inside the
                // scroll view.
                GridViewHeightUtil.setGridViewHeightBasedOnChildren(selectedRingList);
            }
        }
    }

    /**
     * Called when a task fails with an IO error; it ends the refresh so the pull header closes,
     * then shows the error.
     */
    @Override
    protected void doExceptionIO(int asyTaskKey) {
        super.doExceptionIO(asyTaskKey);
        refreshScrollView.onRefreshComplete();
        Toast.makeText(this, R.string.tip_connect_io_exception,
                Toast.LENGTH_SHORT).show();
    }

    /**
     * Same as doExceptionIO but for network failures, shown with the timeout message.
     */
    @Override
    protected void doExceptionNet(int asyTaskKey) {
        super.doExceptionNet(asyTaskKey);
        refreshScrollView.onRefreshComplete();
        Toast.makeText(this, R.string.tip_connect_out_of_time,
                Toast.LENGTH_SHORT).show();
    }

    /**
     * 处理首界面数据
     *
     * @param bundle 解析后的数据
     * @return 数据是否有效，需要保存
     */
    private boolean doADsBundle(Bundle bundle) {
        boolean needRestore = false;
        if (bundle != null) {
            setData(bundle);
            // Any non-null bundle counts as valid; setData itself hides sections whose lists are
            // missing.
            needRestore = true;
        } else {
            Toast.makeText(this, R.string.tip_load_data_fail_refresh,
                    Toast.LENGTH_SHORT).show();
        }

        return needRestore;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {

    }

    /**
     * Both a manual pull and the delayed refresh from onCreate end up here.
     */
    @Override
    public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
        updateData();
    }

    // 更新数据
    private void updateData() {

        // A request is sent only when a user model exists; without one the old task is still
        // cancelled but none replaces it, so no reply arrives to end the refresh.
        UserModel userModel = UserProfile.getInstance().getUserModel();

        // At most one main-data task is tracked: a running one is stopped and cancelled before the
        // next starts.
        if (asyncTask != null && !asyncTask.isCancelled()) {
            asyncTask.stopTask();
            asyncTask.cancel(true);
            asyncTask = null;
        }
        if (userModel != null) {
            asyncTask = new DIYMainAsyncTask(this, mHandler);
            asyncTask.setUserModel(userModel);
            asyncTask.setAdsVersion(adsVersion);
            asyncTask.setCurrentIssueId(currentIssueId);
            // Constants.density is the only execute argument; the version and issue id are set on
            // the task beforehand.
            asyncTask.execute(Constants.density);
        }
    }

    /**
     * Handles a tap on a featured-tone row: it shifts the click history (botag to boTager to
     * boTTager), toggles the row holder between states 1 and 2, then either collapses the expanded
     * row or expands this one and schedules playback for when the expand animation ends.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        isPlayclick = false;
        // The history shifts before the URL check, so for a row with no listen URL the older
        // entries move while botag keeps its old value.
        if (boTager != null) {
            boTTager = boTager;
        }
        if (botag != null) {
            boTager = botag;
        }
        DivChartDetail model = mHyunAdapter.getItem(position);
        String listenUrl = model.getListenUrl();
        if (MiguRingUtils.isEmpty(listenUrl)) {
            Toast.makeText(mContext, R.string.tip_music_can_not_play,
                    Toast.LENGTH_SHORT).show();
        } else {
            botag = view.getTag();
            if (view.getTag() != null) {
                Object obj = view.getTag();
                if (obj != null && obj instanceof DIYRingToneItemHolder) {
                    DIYRingToneItemHolder holder = (DIYRingToneItemHolder) obj;
                    // OPERATION records which way the row was toggled; the collapse check below
                    // reads it.
                    if (holder.getItemState() == 1) {
                        holder.setItemState(2, true);
                        holder.getLinePgsBar().setVisibility(View.VISIBLE);
                        OPERATION = 0;
                    } else if (holder.getItemState() == 2) {
                        holder.setItemState(1, true);
                        holder.getLinePgsBar().setVisibility(View.INVISIBLE);
                        holder.getBackPgsBar().setVisibility(View.VISIBLE);
                        OPERATION = 1;

                    }
                }

                // 判断Item是否已经展开
                if (mExpandPosition != -1
                        && mExpandPosition == position
                        - mListView.getHeaderViewsCount()
                        && OPERATION != 1) {
                    // 重置item
                    mExpandPosition = -1;
                    // Collapse case: a second tap on the expanded row, unless the holder just went
                    // from state 2 to 1. Example: one header view and mExpandPosition 3, so
                    // tapping list position 4 collapses it.
                    mHyunAdapter.setOpenedPosition(-1);

                    AspLog.d("openedPosition", "openedPosition");

                } else {

                    // Before another row opens, the old one, if on screen, has its back progress
                    // set to 0 and its line bar shown. Its child index is adapter position plus
                    // header count minus first visible position: expanded 3, one header, first
                    // visible 2 gives child 2.
                    if (mExpandPosition != -1) {

                        int firstVisiblePosition = parent
                                .getFirstVisiblePosition();

                        // 重置进度条
                        View opendedView = parent.getChildAt(mExpandPosition
                                + mListView.getHeaderViewsCount()
                                - firstVisiblePosition);
                        if (opendedView != null
                                && opendedView.getTag() != null) {

                            ((DIYRingToneItemHolder) opendedView.getTag())
                                    .getBackPgsBar().setProgress(0);
                            ((DIYRingToneItemHolder) opendedView.getTag())
                                    .getLinePgsBar().setVisibility(
                                    View.VISIBLE);
                        }
                    }

                    // Stored without header views so it can index mHyunAdapter directly.
                    mExpandPosition = position - mListView.getHeaderViewsCount();
                    mHyunAdapter.setOpenedPosition(mExpandPosition);

                    AspLog.d("openedPosition2", "openedPosition2");

                    // 展开动画结束后开始试听
                    Message msg = mHandler.obtainMessage();
                    // The delay equals the list item animation duration; handleMessage checks
                    // again that this row is still expanded before playing.
                    msg.what = 4;
                    msg.arg1 = mExpandPosition;
                    mHandler.sendMessageDelayed(msg, getResources().getInteger(
                            R.integer.animation_listview_item_duration));
                }
            }
        }
    }

    /**
     * 图片墙中节点点击事件
     *
     * @param nodeView
     * @param listViewPosition
     * @param nodePosition
     */
    @Override
    public void nodeOnClick(View nodeView, int listViewPosition,
                            int nodePosition) {
        // Opens the tapped picture-wall node through ModelUtils.Click; a node index past the end
        // of that line's list is ignored.
        int selectedItemPosition = mListView.getSelectedItemPosition();
        List<ADModel> modelList = mAdapter
                .getItem(listViewPosition);

        if (modelList.size() > nodePosition) {
            ADModel model = modelList.get(nodePosition);

            ModelUtils.Click(model, firstMenuName, mContext);
        }
    }

    @Override
    public void startDataThread() {
        // Runs its body once: the first call turns on picture loading in the wall adapter and
        // redraws it, and later calls return early because hasStartDataThread stays true.
        if (!hasStartDataThread) {
            if (mAdapter != null) {
                mAdapter.setNeedPictureThread(true);
                mAdapter.notifyDataSetChanged();
            }
            hasStartDataThread = true;
        }
    }

    /** 记录上上次点击item */
    private static Object boTTager = null;
    /** 记录上一次点击item */
    private static Object boTager = null;
    /** listView中选中的View */
    private static Object botag = null;

    /**
     * Index into mHyunAdapter without header views; -1 means no row is open. Order, download and
     * share actions all act on this row rather than on the tapped one.
     */
    private int mExpandPosition = -1;// 当前展开的选项
    private int openPosition = -1;

    // 弹出菜单
    private DiyZonePopupWindow mPopWindow;

    /**
     * 点击标题栏右侧列表按钮
     */
    @Override
    public void titleOptionMenuBtnOnClick(View v) {
        // The popup is built once and reused; this activity is passed to it, and onClick handles
        // its cancel, upload, edit and record button ids.
        if (mPopWindow == null) {
            mPopWindow = new DiyZonePopupWindow(this, this, DIYTYPE);
        }
        mPopWindow.showAtLocation((View) findViewById(R.id.lvListView), Gravity.BOTTOM
                | Gravity.CENTER, 0, 0);

        Track.onEvent(mContext, Constants.MGR_DIY_IWANT_DIY, "flag", "", "", "",
                "", "", "");
    }

    @Override
    public void onClick(View v) {
        // Handles the DIY popup buttons. Each choice logs the action, closes the popup, opens the
        // matching screen and sets Constants.MUSIC_SOURCE with MUSIC_ENTRA cleared, then sends a
        // tracking event.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btnCancel:
                // 隐藏弹出框
                MiguRingUtils.writeActionLog(this,
                        R.string.mobstat_maintab_diy_cancel, "");
                mPopWindow.dismiss();
                Track.onEvent(mContext, Constants.MGR_DIY_IWANTDIY_CANCEL,
                        "flag", "", "", "", "", "", "");
                break;
            case R.id.btnUpload:
                MiguRingUtils.writeActionLog(this,
                        R.string.mobstat_maintab_diy_edit, "");
                // 简易编辑
                Bundle bundle = new Bundle();
                // This button opens the tone picker with ring type 7 and request code 126; the
                // edit button uses type 4 and request code 125, and the record button opens the
                // record screen with request code 0.
                bundle.putInt("intent_key_ring_type", 7);
                bundle.putInt("intent_upload_source_activity", 1);
                bundle.putString(TopicMusicListActivity.CHARTNAME, null);
                ActivityManager.gotoActivity(this, ActivityManager.ACTIVITY_DIY_SELECT_TONE, bundle, 126, null);
                // 让菜单消失
                mPopWindow.dismiss();
                Constants.MUSIC_SOURCE = Constants.MUSIC_UPLOAD;
                Constants.MUSIC_ENTRA = null;

                Track.onEvent(mContext, Constants.MGR_DIY_IWANTDIY_LAZYMAN,
                        "flag", "", "", "", "", "", "");

                break;
            case R.id.btnEditTone:
                MiguRingUtils.writeActionLog(this,
                        R.string.mobstat_maintab_diy_uploadring, "");
                // 上传铃声
                Bundle bundleEdit = new Bundle();
                bundleEdit.putString(TopicMusicListActivity.CHARTNAME, null);
                bundleEdit.putInt("intent_key_ring_type", 4);
                bundleEdit.putInt("intent_upload_source_activity", 1);

                ActivityManager.gotoActivity(this, ActivityManager.ACTIVITY_DIY_SELECT_TONE, bundleEdit, 125, null);

                // 让菜单消失
                mPopWindow.dismiss();
                Constants.MUSIC_SOURCE = Constants.MUSIC_CLIP;
                Constants.MUSIC_ENTRA = null;
                Track.onEvent(mContext, Constants.MGR_DIY_IWANTDIY_DAREN,
                        "flag", "", "", "", "", "", "");
                break;
            case R.id.btnRecord:
                Bundle bundleRecord = new Bundle();
                bundleRecord.putString(TopicMusicListActivity.CHARTNAME, null);
                MiguRingUtils.writeActionLog(this,
                        R.string.mobstat_maintab_diy_record, "");
                ActivityManager.gotoActivity(this, ActivityManager.ACTIVITY_RECORD, bundleRecord, 0,
                        null);

                // 让菜单消失
                mPopWindow.dismiss();
                Constants.MUSIC_SOURCE = Constants.MUSIC_RECORDING;
                Constants.MUSIC_ENTRA = null;
                Track.onEvent(mContext, Constants.MGR_DIY_IWANTDIY_RECO, "flag",
                        "", "", "", "", "", "");
                break;
            default:
                break;
        }
    }

    @Override
    public void itemOnClick() {
        if (mSwitchController != null) {
            int position = mSwitchController.getCurrentViewPosition();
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
            Track.onKVEvent(this, Constants.MGR_DIY_BANNER, "flag", infos, "",
                    "", "", "", "", "");
        }
    }

    @Override
    public void viewOnClick(View contentView, View clickView, int listPosition,
                            int operateViewType) {
        // Dispatch for buttons inside an expanded row; operateViewType selects the action. For
        // play (262) the clicked view's Integer tag decides: 2 plays the preview, 1 sets the
        // full-song flag. Three types do nothing.
        openPosition = listPosition;
        // Updates the click history like onItemClick but only two deep, because boTTager is not
        // shifted here.
        if (botag != null) {
            boTager = botag;
        }
        botag = contentView.getTag();

        if (262 == operateViewType) {

            Object obj = clickView.getTag();
            if (obj != null) {
                if (2 == (Integer) obj) {
                    isPlayclick = true;
                    doPlayIconClick(contentView, listPosition, false, false);
                } else if (1 == (Integer) obj) {

                    isPlayclick = true;
                    doPlayIconClick(contentView, listPosition, true, false);
                }
            }
        } else if (257 == operateViewType) {
            doCrbtClick(contentView, listPosition);
        } else if (258 == operateViewType) {
            doAlertToneClick(contentView, listPosition);
        } else if (259 == operateViewType) {
            // 不处理
        } else if (260 == operateViewType) {
            isShareActivity = false;
            doShareClick(contentView, listPosition);
        } else if (280 == operateViewType) {
            // 不处理
        } else if (261 == operateViewType) {
            // 不处理
        } else if (5 == operateViewType) {
            doClickModel(listPosition);
        }
    }

    private void doClickModel(int position) {
        // Opens screen 101 with the row's DivChartDetail under diy_userinfo_ui, then logs and
        // tracks the click.
        DivChartDetail mModel = mHyunAdapter.getItem(position);
        Bundle bundle = new Bundle();
        bundle.putParcelable("diy_userinfo_ui", mModel);
        ActivityManager.gotoActivity(DIYZoneMainActivity.this,
                101, bundle, 0, null);

        MiguRingUtils.writeActionLog(DIYZoneMainActivity.this,
                R.string.mobstat_select_onechart, TAG);

        HashMap<String, String> infos = new HashMap<String, String>();
        infos.put("loginName", mModel.getLoginName());
        infos.put("crbtId", mModel.getCrbtId());
        infos.put("toneType", mModel.getToneType());
        infos.put("toneName", mModel.getToneName());
        infos.put("firstMenuName", firstMenuName);

        Track.onKVEvent(this, Constants.MGR_DIY_DAREN_CHART_HEAD, "flag",
                infos, "", "", "", "", "", "");
    }

    // 播放图标点击
    private void doPlayIconClick(View contentView, int listPosition,
                                 boolean isButtonFullSongClick, boolean isVisibleOperateLayout) {

        // 获取当前项Model对象
        DivChartDetail mModel = mHyunAdapter.getItem(listPosition);
        // 1.读取信息
        if (mModel != null) {

            // Plays the preview of row listPosition. Direct taps (isVisibleOperateLayout false)
            // stop playback first and may toast; the delayed auto-play (true) stops only right
            // before playing and stays silent. If the row's URL equals the current one, directly
            // or after splitString, nothing restarts and only the rows are redrawn.
            HashMap<String, String> infos = new HashMap<String, String>();
            infos.put("loginName", mModel.getLoginName());
            infos.put("crbtId", mModel.getCrbtId());
            infos.put("toneType", mModel.getToneType());
            infos.put("toneName", mModel.getToneName());
            infos.put("firstMenuName", firstMenuName);

            Track.onKVEvent(this, Constants.MGR_DIY_DAREN_CHART_PLAY, "flag",
                    infos, "", "", "", "", "", "");

            String listenUrl = mModel.getListenUrl();
            String id = mModel.getCrbtId();
            String currentListenUrl = Constants.mCurListenUrl;
            // Stopping happens before the same-URL check, so a direct tap on the row that is
            // playing stops it and does not restart it.
            if (!isVisibleOperateLayout) {
                stopPlayMusic(TAG_TOPIC_MUSIC_LIST_ACTIVITY);
            }
            // 如果试听地址不为空,并且试听地址不变，则不重新播放
            if (currentListenUrl != null
                    && (currentListenUrl.equals(listenUrl) || (MiguRingUtils
                    .splitString(currentListenUrl)
                    .equals(MiguRingUtils.splitString(listenUrl)) && MiguRingUtils
                    .splitString(currentListenUrl)
                    .equals(MiguRingUtils.splitString(listenUrl))))) {
            } else {
                // 2.1 如果试听地址为空则提示
                if (MiguRingUtils.isEmpty(listenUrl)) {
                    // Toasts are shown only for direct taps; the auto-play path returns quietly.
                    if (!isVisibleOperateLayout) {
                        Toast.makeText(mContext,
                                R.string.tip_music_can_not_play,
                                Toast.LENGTH_SHORT).show();
                    }

                    return;
                }
                // 2.2 判断SDCard是否可用
                else if (!android.os.Environment.getExternalStorageState()
                        .equals(android.os.Environment.MEDIA_MOUNTED)) {
                    // The preview needs mounted external storage; without it a direct tap shows
                    // why and nothing plays.
                    if (!isVisibleOperateLayout) {
                        Toast.makeText(mContext, R.string.tip_sdcard_cannot_use,
                                Toast.LENGTH_SHORT).show();
                    }

                    return;
                }
                // For auto-play the stop is postponed to here, so a failed URL or storage check
                // leaves the current playback running.
                if (isVisibleOperateLayout) {
                    stopPlayMusic(TAG_TOPIC_MUSIC_LIST_ACTIVITY);
                }
                // The URL saved here is what the same-URL check above and the holder state updates
                // compare against.
                Constants.mCurListenUrl = listenUrl;
                ColorRingModel model = new ColorRingModel();

                model.setToneName(mModel.getToneName());
                model.setSingerName(mModel.getLoginName());
                model.setListenUrl(listenUrl);
                // The navigation player model gets the uploader's login name as its singer name.
                MiguRingUtils.setNavPlayData(model);
                playMusic(listenUrl, id, TAG_TOPIC_MUSIC_LIST_ACTIVITY,
                        listPosition);
                // 2.5 记录操作日志

                MiguRingUtils.writeActionLog(mContext, R.string.mobstat_play,
                        R.string.diy_main_xuan_ring);
            }
            // Runs even when nothing new was played, so the toggled rows redraw.
            resetAdapter();
        }
    }

    /**
     * Redraws the play state of every visible row and then of the tracked holders; onResume,
     * player callbacks and doPlayIconClick all call it.
     */
    private void resetAdapter() {
        updateListPlayState();
        updateListItemPlayState();

    }

    private void updateListPlayState() {
        // getChildAt counts visible children, so the loop covers last minus first plus one of
        // them: positions 3 to 7 give children 0 to 4. Children whose tag is not a
        // DIYRingToneItemHolder are skipped.
        int position1 = mListView.getFirstVisiblePosition();
        int position2 = mListView.getLastVisiblePosition();
        for (int i = 0; i <= position2 - position1; i++) {
            View view = mListView.getChildAt(i);
            if (view != null) {
                Object object = view.getTag();
                if (object != null && object instanceof DIYRingToneItemHolder) {
                    DIYRingToneItemHolder recommendHolder = (DIYRingToneItemHolder) object;
                    // RINGBOX rows are left as they are here.
                    if (!"RINGBOX".equals(recommendHolder.getToneType())) {
                        MiguRingUtils.handleListen(mContext, recommendHolder,
                                recommendHolder.getListenUrl(),
                                recommendHolder.getListenUrl(), null, recommendHolder.isDiyTone());
                    }
                }
            }
        }
    }

    /**
     * Updates the holders kept in botag, boTager and boTTager, which may be off screen. The two
     * older ones go back to state 2 when another URL is now playing; the previous one is then also
     * redrawn, and it always gets its line bar shown and clears isCurrentSelected.
     */
    public void updateListItemPlayState() {
        // 当前点击Tag
        if (botag != null && botag instanceof DIYRingToneItemHolder) {
            DIYRingToneItemHolder recommendHolder = (DIYRingToneItemHolder) botag;
            if (!"RINGBOX".equals(recommendHolder.getToneType())) {
                MiguRingUtils.handleListen(mContext, recommendHolder,
                        recommendHolder.getListenUrl(),
                        recommendHolder.getListenUrl(), null, recommendHolder.isDiyTone());
            }
        }
        // 上上次点击Tag
        if (boTTager != null && boTTager instanceof DIYRingToneItemHolder) {
            DIYRingToneItemHolder recommendHolder = (DIYRingToneItemHolder) boTTager;
            if (!"RINGBOX".equals(recommendHolder.getToneType())) {
                // An empty current URL leaves the holder as it is.
                if (!MiguRingUtils.isEmpty(Constants.mCurListenUrl)
                        && !Constants.mCurListenUrl.equals(recommendHolder
                        .getListenUrl())) {
                    recommendHolder.setItemState(2,
                            false);
                }
            }
        }
        // 上次点击Tag
        if (boTager != null && boTager instanceof DIYRingToneItemHolder) {
            DIYRingToneItemHolder recommendHolder = (DIYRingToneItemHolder) boTager;
            if (!"RINGBOX".equals(recommendHolder.getToneType())) {
                if (!MiguRingUtils.isEmpty(Constants.mCurListenUrl)
                        && !Constants.mCurListenUrl.equals(recommendHolder
                        .getListenUrl())) {
                    recommendHolder.setItemState(2,
                            false);
                    MiguRingUtils.handleListen(mContext, recommendHolder,
                            recommendHolder.getListenUrl(),
                            recommendHolder.getListenUrl(), null, recommendHolder.isDiyTone());
                }
                recommendHolder.getLinePgsBar().setVisibility(View.VISIBLE);
                isCurrentSelected = false;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the main-data task and clears the banner before the base class tears down.
        if (asyncTask != null) {
            asyncTask.stopTask();
            asyncTask.cancel(true);
            asyncTask = null;
        }
        if (mSwitchController != null) {
            mSwitchController.clean();
        }
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The player-broadcast flag is turned on in onStart and off here, and any quick-login
        // dialog is closed when the screen leaves view.
        setNeedPlayerBroadcastReceiver(false);
        if (loginDialog != null) {
            loginDialog.dismissDialog();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        setNeedPlayerBroadcastReceiver(true);
    }

    private FastLoginDialog loginDialog;

    // 重写父类方法
    @Override
    public void onListenError() {
        super.onListenError();
        // Redraws rows after the base class handles the listen error.
        resetAdapter();
    }

    @Override
    public void onPlayStop(String key) {

        resetAdapter();
        if (isSegmentItem && !isCurrentSelected) {
            updateListItemState();
        }
    }

    @Override
    public void onPlayCompletion() {
        resetAdapter();

    }

    // 登录按钮类型
    private int mLoginBtnType;

    // 试听类型试听或者点击个彩
    private static final int CRBT_TYPE_LISTEN = 0;

    // 提示对话框
    private MiguDialog mDialogVipTip;

    @Override
    public void diyOnClick() {
        Bundle bundle = new Bundle();
        // Opens screen 87 with secondMenuName under the firstMenuName key, the same call
        // isLoginOrOpenCrbt makes for gateway users.
        bundle.putString("firstMenuName", secondMenuName);
        ActivityManager.gotoActivity(mContext, 87, bundle, 0, null);
    }

    @Override
    public void vipOnClick() {
        // Opens screen 53 without a request code; onButtonClick opens the same screen with request
        // code 12, whose OK result onActivityResult handles.
        ActivityManager.gotoActivity(mContext, 53, null, 0, null);
    }

    // 订购个彩
    private OrderToneAsyncTask mOrderToneTask;

    // 订购之前是否自动下载彩铃
    private boolean mIsAutoDownloadAlertTone = false;

    @Override
    public void orderCrbtClick(ColorRingModel currColorRingModel,
                               boolean isAddPlaylist,
                               boolean isAutoDownloadAlertTone, String mPrice) {
        // Price and auto-download flag are kept for orderSDK and payCallback, which run after the
        // order reply.
        this.currPrice = mPrice;
        this.mIsAutoDownloadAlertTone = isAutoDownloadAlertTone;
        // 添加登录判断
        mLoginBtnType = 0;
        String toneType = currColorRingModel.getToneType();
        UserModel userModel = UserProfile.getInstance().getUserModel();
        // isLoginOrOpenCrbt may itself start login, open another screen or show a dialog when it
        // returns false; nothing is ordered then.
        if (isLoginOrOpenCrbt(toneType)) { // 登录或者开通个彩
            if (UserProfile.getInstance().isNeedBindPhone()) {
                // 提示绑定手机号码
                showPhoneBindDialog(DIYZoneMainActivity.this);
                return;
            } else {
                // The progress dialog stays up until doOrderCrbtResult closes it.
                mPsbDialogType = PSB_DIALOG_ORDERING_TONE;
                showProgressDialog(mContext, null,
                        getString(R.string.tip_ordering_tone), true);
                // Only one order task is kept; a pending one is stopped and cancelled first.
                if (mOrderToneTask != null) {
                    mOrderToneTask.stopTask();
                    mOrderToneTask.cancel(true);
                    mOrderToneTask = null;
                }

                String songName = currColorRingModel.getToneName();
                String singerName = currColorRingModel.getSingerName();
                mOrderToneTask = new OrderToneAsyncTask(mHandler, mContext);
                mOrderToneTask.setMenuName(firstMenuName, secondMenuName);
                // Null ids and names are sent as empty strings, and the last execute argument is
                // the expanded row index as text, e.g. "3".
                mOrderToneTask.setAddToPlayList(isAddPlaylist);
                // 最后一个参数为条目位置
                mOrderToneTask.execute(
                        currColorRingModel.getCrbtId() == null ? "" : currColorRingModel.getCrbtId(),
                        toneType == null ? "" : toneType, "123",
                        songName == null ? "" : songName,
                        singerName == null ? "" : singerName, "",
                        String.valueOf(mExpandPosition));
            }
        }

        // Logged on every call, including when no order was started.
        MiguRingUtils.writeActionLog(mContext, R.string.mobstat_crbt_order,
                R.string.diy_main_xuan_ring);
    }

    @Override
    public void cancelOrderCrbtClick() {
        // -1 marks no pending dialog action, so a late tone-detail reply will not reopen the CRBT
        // dialog.
        if (mDialogCrbt != null) {
            mDialogCrbt.dismissDialog();
        }
        mLoginBtnType = -1;
    }

    @Override
    public void downloadAlertClick(ColorRingModel currentColorRingModel,
                                   boolean isSetRingTone, boolean isSetSmsTone, boolean isSetAlarmTone,
                                   ArrayList<ContactModel> mChoosedContactList, boolean isGenera) {
        // Picks a download URL: the alert-tone URL, else the network-tone URL for NETWORKTONE or
        // the listen URL for DIY. With no URL nothing happens. The URL goes through splitString
        // before the download starts.
        String downUrl = currentColorRingModel.getAlertToneDownloadUrl();
        String toneType = currentColorRingModel.getToneType();
        if (MiguRingUtils.isEmpty(downUrl)) {
            if ("NETWORKTONE".equals(toneType)) {
                downUrl = currentColorRingModel.getNetworkToneDownloadUrl();
            } else if ("DIY".equals(currentColorRingModel.getToneType())) {
                downUrl = currentColorRingModel.getListenUrl();
            }
        }
        if (!MiguRingUtils.isEmpty(downUrl)) {
            // The ringtone, SMS and alarm flags are packed into one string by ToneSettingTools.
            String sets = ToneSettingTools.traSetTypesToString(isSetRingTone,
                    isSetSmsTone, isSetAlarmTone);
            String downUrl_t = MiguRingUtils.splitString(downUrl);
            MiguRingUtils.startToDownload(mContext, currentColorRingModel,
                    downUrl_t, sets,
                    mDialogAlert != null ? mDialogAlert.getChooseContactList()
                            : null, firstMenuName, secondMenuName, mExpandPosition);
            // 关闭对话框
            if (mDialogAlert != null) {
                // Closing the dialog, changing the login type and logging only happen when an
                // alert dialog has been created.
                mDialogAlert.dismissDialog();
                // 修改登录按钮类型
                mLoginBtnType = 1;
                // 记录日志
                MiguRingUtils.writeActionLog(mContext,
                        R.string.diy_tonering_download,
                        R.string.diy_main_xuan_ring);
            }
        }
    }

    @Override
    public void cancelDownloadAlertClick() {
        if (mDialogAlert != null) {
            mDialogAlert.dismissDialog();
        }
        // -1 marks that no dialog action is pending.
        mLoginBtnType = -1;
    }

    @Override
    public void contactOnClick(ArrayList<ContactModel> chooseContactList) {

        // Results of screens started by the dialog come back through onActivityResult, which
        // offers every result to parseSelectContactCallBack.
        if (mDialogAlert != null) {
            mDialogAlert.gotoSelectContact(mContext);
        }
    }

    @Override
    public void crbtMonthlyOnClick() {
        Bundle data = new Bundle();
        // Opens the CRBT introduction screen with type 3 and the non-VIP flag.
        data.putInt("BUNDLE_KEY_introduce_type", 3);
        data.putBoolean("BUNDLE_KEY_introduce_for_vip", false);
        ActivityManager.gotoActivity(this, ActivityManager.ACTIVITY_SCENE_CRBT_INTRODUCE_ACTICITY, data, 0, null);
        Track.onEvent(this, Constants.MGR_MAIN_MY_DIYMONTH, "", "", "", "", "",
                "", "");
    }

    @Override
    public void onShareItemClick(int shareType) {
        // Share targets from SharePickDialog: 769 builds a URL for the expanded row, or a generic
        // one when the adapter returns no item, and passes it to extraShare; 770 goes to Sina
        // Weibo; 771 and 772 send to WeChat with scene type 0 or 1.
        switch (shareType) {
            case 769:
                DivChartDetail model = mHyunAdapter.getItem(mExpandPosition);
                if (model != null) {
                    String toneType = model.getToneType();
                    String crbtId = model.getCrbtId();
                    String shareUrl = MiguRingUtils.getShareUrlAddress(
                            toneType, crbtId, null, null, null,
                            3, false,
                            false, null);
                    MiguRingUtils.extraShare(mContext, model.getToneName(),
                            model.getToneName(), shareUrl);
                } else {
                    String hidenText = MiguRingUtils.getShareUrlAddress(null,
                            null, null, null, null,
                            3, true, false,
                            null);
                    hidenText = UTF8toURL.toUtf8String(hidenText);
                    MiguRingUtils.extraShare(mContext, null, null, hidenText);
                }
                break;
            case 770:
                onSinaWeiboViewClick();
                break;
            case 771:
                beginThreadToSendToWxText(0);
                break;
            case 772:
                beginThreadToSendToWxText(1);
                break;
            default:
                break;
        }
    }

    private SharePickDialog mDialogSharePick;

    // 发送微信监听任务
    private SendMsgToWXAsyncTask mSendWxMsgTask;

    /**
     * The share dialog is built once; the chosen target returns in onShareItemClick, which shares
     * the expanded row, not necessarily listPosition.
     */
    private void doShareClick(View contentView, int listPosition) {
        if (mDialogSharePick == null) {
            mDialogSharePick = new SharePickDialog(mContext);
            mDialogSharePick.setListener(this);
        }

        DivChartDetail model = mHyunAdapter.getItem(listPosition);
        if (model != null) {
            mDialogSharePick.showShareDialog(model.getToneName(), model.getLoginName());
        }
        // 记录日志
        MiguRingUtils.writeActionLog(mContext, R.string.mobstat_share,
                R.string.diy_main_xuan_ring);
    }

    private void doAlertToneClick(View contentView, int listPosition) {
        // NETWORKTONE and DIY tones always get the download dialog; other types need a listen URL,
        // else a toast says they cannot be downloaded.
        boolean showAlertToneDialog = false;
        DivChartDetail model = mHyunAdapter.getItem(listPosition);
        if (model != null) {
            String toneType = model.getToneType();
            if (!"NETWORKTONE".equals(toneType) && !"DIY".equals(toneType)) {
                // 普通铃声需要有试听地址才能下载
                if (MiguRingUtils.isEmpty(model.getListenUrl())) {
                    Toast.makeText(mContext, R.string.tip_current_alert_tone_cannot_download,
                            Toast.LENGTH_SHORT).show();
                } else {
                    showAlertToneDialog = true;
                }
            } else {
                showAlertToneDialog = true;
            }
        }
        if (showAlertToneDialog) {
            if (mDialogAlert == null) {
                mDialogAlert = new ListViewAlertToneDialog(mContext);
                mDialogAlert.setListViewDialogOnClickListener(this);
            }
            // showAlertToneDialog is only set when model is non-null, so model is safe to pass
            // here.
            mDialogAlert.showDialog(model);
        }
    }

    public void onSinaWeiboViewClick() {
        // Opens ShareSinaActivity with visible initialText and a URL-encoded hidenText link for
        // the expanded row; when the adapter returns no item it falls back to a generic link, with
        // a null name in the text.
        DivChartDetail model = mHyunAdapter.getItem(mExpandPosition);
        if (model != null) {
            Intent intent = new Intent(DIYZoneMainActivity.this,
                    ShareSinaActivity.class);

            Bundle bundle = new Bundle();

            String toneName = model.getToneName();
            String initialText = getString(R.string.share_content_for_weibo, toneName);

            String toneType = model.getToneType();
            String crbtId = model.getCrbtId();
            String activityId = null;
            String hidenText = MiguRingUtils.getShareUrlAddress(toneType,
                    crbtId, "", "", null,
                    2, false, false,
                    activityId);
            hidenText = UTF8toURL.toUtf8String(hidenText);
            bundle.putString("initialText", initialText);
            bundle.putString("hidenText", hidenText);

            intent.putExtras(bundle);

            startActivity(intent);
            // 记录日志
            MiguRingUtils.writeActionLog(mContext, R.string.mobstat_share_sina_weibo, R.string.mobstat_topic_detail);
        } else {
            Intent intent = new Intent(DIYZoneMainActivity.this, ShareSinaActivity.class);
            Bundle bundle = new Bundle();

            String activityName = null;
            String initialText = getString(R.string.share_content_for_weibo_activity, activityName);
            String hidenText = MiguRingUtils.getShareUrlAddress(null,
                    null, null, null, null,
                    2, true, false,
                    null);
            hidenText = UTF8toURL.toUtf8String(hidenText);
            bundle.putString("initialText", initialText);
            bundle.putString("hidenText", hidenText);

            intent.putExtras(bundle);

            startActivity(intent);
        }

    }

    public void beginThreadToSendToWxText(int sceneType) {

        // Sends the expanded row to WeChat through SendMsgToWXAsyncTask; scene types 0 and 1 are
        // logged as friend and friends' circle shares, and other values add no sceneType. Nothing
        // happens when the adapter returns no item.
        DivChartDetail model = mHyunAdapter.getItem(mExpandPosition);
        if (model != null) {
            // Only one WeChat task is kept; an earlier one is cancelled first.
            if (mSendWxMsgTask != null) {
                mSendWxMsgTask.cancel(true);
                mSendWxMsgTask = null;
            }
            mSendWxMsgTask = new SendMsgToWXAsyncTask(this, mHandler);

            Bundle bundle = new Bundle();
            String url = MiguRingUtils.getShareUrlAddress(model.getToneType(), model.getCrbtId(), null, null, null,
                    1, false, false, null);
            // Three payloads: a web link with no title, a titled link for RINGBOX tones, or a
            // music message whose stream is the listen URL and whose page is the share URL. A tone
            // "Rain" with a null login name gets the title "Rain-".
            if (isShareActivity) {
                bundle.putString("type", "netUrl");
                bundle.putString("urlOrPath", url);
                bundle.putString("tittle", null);
            } else if ("RINGBOX".equals(model.getToneType())) {
                bundle.putString("type", "netUrl");
                bundle.putString("urlOrPath", url);
                bundle.putString("tittle", model.getToneName() + "-" + (model.getLoginName() == null ? "" : model.getLoginName()));
            } else {
                bundle.putString("type", "music");
                bundle.putString("urlOrPath", model.getListenUrl());
                bundle.putString("musicUrl", url);
                bundle.putString("tittle", model.getToneName() + "-" + (model.getLoginName() == null ? "" : model.getLoginName()));
            }
            // The app's share logo is decoded fresh each time and sent as the thumbnail.
            Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.share_logo);
            bundle.putParcelable("thumb", thumb);

            if (sceneType == 0) {
                bundle.putInt("sceneType", 0);
                MiguRingUtils.writeActionLog(mContext, R.string.mobstat_share_weixin_friend, R.string.mobstat_topic_detail);
            } else if (sceneType == 1) {
                bundle.putInt("sceneType", 1);
                MiguRingUtils.writeActionLog(mContext, R.string.mobstat_share_weixin_friends_circle, R.string.mobstat_topic_detail);
            }

            mSendWxMsgTask.execute(bundle);
        }
    }

    @Override
    public void onButtonClick(MiguDialog miguDialog, View clickView,
                              int position) {
        // For the VIP tip, button 0 opens screen 53 with request code 12 and any button closes the
        // dialog; for the province notice only button 0 closes it.
        if (miguDialog == mDialogVipTip) {
            if (position == 0) {
                ActivityManager.gotoActivity(mContext, 53, null, 12, null);
            }
            miguDialog.dismissDialog();
        }
        if (miguDialog == centerCrbtDialog) {
            if (position == 0) {
                miguDialog.dismissDialog();
            }
        }
    }

    private MiguDialog centerCrbtDialog;

    // 创建所在省份未开通DIY包月的提示对话框
    private void createCenterCrbtDialog(int centerId, String[] btn) {
        // The dialog is built once; its text and buttons are set again on each call before it is
        // shown.
        if (centerCrbtDialog == null) {
            centerCrbtDialog = new MiguDialog(mContext, 2);
            centerCrbtDialog.setTitle(R.string.tip_title);
        }

        centerCrbtDialog.setTextContent("尊敬的用户，您所在的省还未正式推出收费版彩铃DIY包月服务，敬请期待!");
        centerCrbtDialog.setButtonTextArray(btn);
        centerCrbtDialog.showDialog();
        centerCrbtDialog.setButtonOnClickListener(this);
    }

    // 是否已经登录或者开通个彩
    private boolean isLoginOrOpenCrbt(String toneType) {
        // Decides whether ordering may go on. Logged-in users not marked failed pass for DIY tones
        // with VIP music type or a DIY or CRBT monthly plan, and for other tones with VIP or
        // opened CRBT. Otherwise they are sent to screen 87, shown the province notice, the
        // open-CRBT dialog or the login screen, and any CRBT dialog is closed.
        boolean isLoginOrOpen = false;
        if (UserProfile.getInstance().isLogin()
                && !UserProfile.getInstance().isUserFailure()) {
            UserModel userModel = UserProfile.getInstance().getUserModel();
            // A null toneType falls into the non-DIY branch.
            if (toneType != null && "DIY".equals(toneType)) {
                if ("VIP".equals(UserProfile.getInstance().getUserModel()
                        .getMusicVipType())
                        || userModel.isOpenDIYMonthly()
                        || userModel.isOpenCRBTMonthly()
                        || UserProfile.getInstance().getUserModel()
                        .isOpenCRBTMonthly()) {
                    isLoginOrOpen = true;
                } else if (UserProfile.getInstance().getUserModel()
                        .isCenterCrbtGateway()) {

                    Bundle bundle = new Bundle();
                    bundle.putString("firstMenuName", secondMenuName);
                    ActivityManager.gotoActivity(
                            this,
                            87,
                            bundle, 0, null);
                } else {
                    createCenterCrbtDialog(R.string.sub_diy_dialog_putong,
                            new String[]{"确定"});
                }
            } else {
                if ("VIP".equals(UserProfile.getInstance().getUserModel()
                        .getMusicVipType())) {
                    isLoginOrOpen = true;
                } else if (!UserProfile.getInstance().getUserModel()
                        .isOpenCrbt()) {
                    showConfirmOpenVipDialog(false);
                } else {
                    isLoginOrOpen = true;
                }
            }
        } else {
            // 启动登录页面
            MiguRingUtils.startUserLogin(null);
        }
        if (!isLoginOrOpen && mDialogCrbt != null) {
            mDialogCrbt.dismissDialog();
        }
        return isLoginOrOpen;
    }

    @Override
    public void switchFastLogin() {
        MiguRingUtils.startUserLogin(null);
    }

    private String phoneNumber;
    private ConfirmSendVerDialog sendVerDialog;
    private UserGetVerifyCodeAsyncTask veryCodeTask;

    @Override
    public void clickReceiveVerificationCode(String mPhone) {
        // Checks the phone number (non-empty, then RegularExpression.isMobile) before asking for
        // confirmation; on confirm a verify-code request starts and the login dialog's
        // showLastTime is called.
        phoneNumber = mPhone;

        // 1.验证手机号码
        if (MiguRingUtils.isEmpty(phoneNumber)) {
            Toast.makeText(mContext, R.string.login_verify_phone_number_not_null, Toast.LENGTH_SHORT).show();
            return;
        } else if (!RegularExpression.isMobile(phoneNumber)) {
            Toast.makeText(mContext, R.string.login_verify_phone_number_format_fail, Toast.LENGTH_SHORT).show();
            return;
        }

        // The confirm dialog is built once with the first number; later calls pass the current
        // number to showDialog, and getVeryCode reads the phoneNumber field at confirm time.
        if (sendVerDialog == null) {
            sendVerDialog = new ConfirmSendVerDialog(mContext, phoneNumber);
            sendVerDialog.setConfirmSendVerDialogOnClickListener(new ConfirmSendVerDialogOnClickListener() {

                @Override
                public void buttonConfirmSendVerClick() {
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

    private void getVeryCode() {
        // Cancels any earlier request and sends phoneNumber with the "verifyCodeLogin" purpose.
        if (veryCodeTask != null) {
            veryCodeTask.cancel(true);
            veryCodeTask = null;
        }
        veryCodeTask = new UserGetVerifyCodeAsyncTask(this, mHandler);
        veryCodeTask.execute(new String[]{phoneNumber, "verifyCodeLogin"});

    }

    @Override
    public void fastLogin(String phone, String verycode) {
    }

    // 试听弹框
    private ListViewCrbtDialog mDialogCrbt;
    private int mPsbDialogType;// 进度条对话框类型
    // 进度条对话框提示类型
    // 试听
    private static final int PSB_DIALOG_SHOW_TONE_DETAIL = 2;
    // 订购个彩
    private static final int PSB_DIALOG_ORDERING_TONE = 3;

    private ShowToneDetailAsyncTask mToneDetailTask;
    // 创建列表类对象
    private ListViewAlertToneDialog mDialogAlert;
    // 登录用户的详情缓存
    private Map<String, ColorRingModel> mDetailMap_login;
    // 未登录用户的详情缓存
    private Map<String, ColorRingModel> mDetailMap_unlogin;
    // 当前用户ID
    private String mLoginValidId;

    private void doCrbtClick(View contentView, int listPosition) {
        // 设置登录按钮类型触发播放
        mLoginBtnType = CRBT_TYPE_LISTEN;
        // 1.获取当前项Model对象
        DivChartDetail divModel = mHyunAdapter.getItem(listPosition);

        // currModel is also what orderSDK and payCallback use, so it always refers to the last row
        // opened through this method.
        currModel = new ColorRingModel();
        currModel.setCrbtId(divModel.getCrbtId());
        currModel.setListenUrl(divModel.getListenUrl());
        currModel.setToneType(divModel.getToneType());
        currModel.setToneName(divModel.getToneName());
        currModel.setAlertToneDownloadUrl(divModel.getAlertToneDownloadUrl());

        if (currModel != null) {

            // 2.尝试从缓存中读取试听彩铃
            ColorRingModel showModel = getCacheColorRingModel(currModel);
            // 3.展示对话框
            if (showModel != null) {
                if (mDialogCrbt == null) {
                    mDialogCrbt = new ListViewCrbtDialog(mContext);
                    mDialogCrbt.setChartContentType(mContentType);
                    mDialogCrbt.setListViewDialogOnClickListener(this);
                }

                // 展示对话框
                mDialogCrbt.setDiy(true);

                // DIY tones download their listen URL instead of the alert-tone URL.
                String downloadUrl;
                downloadUrl = currModel.getAlertToneDownloadUrl();
                if ("DIY".equals(currModel.getToneType())) {
                    downloadUrl = currModel.getListenUrl();
                }

                mDialogCrbt.showDialog(showModel, downloadUrl);
            } else {
                // With no cached details, a request starts and doToneDetailBundle opens the dialog
                // on reply, since mLoginBtnType was set to CRBT_TYPE_LISTEN above.
                startTheadToLoadToneInfo(currModel.getCrbtId(),
                        currModel.getAlertToneId(), listPosition);
            }
        }

    }

    private ColorRingModel currModel;

    /**
     * 尝试从缓存中获取个彩Model对象
     *
     * @param retryModel
     * @return ColorRingModel
     */
    private ColorRingModel getCacheColorRingModel(ColorRingModel retryModel) {
        // Looks up cached tone details keyed by crbt, alert-tone and network-tone ids. Logged-in
        // users read mDetailMap_login only while their validId matches mLoginValidId; another user
        // clears that map. Logged-out users clear it and read mDetailMap_unlogin. Null means a
        // request is needed.
        ColorRingModel mCurrColorRingModel = null;
        // 处理重试对象
        if (retryModel == null) {
            return null;
        }
        // 生成缓存Key
        String key = MiguRingUtils.getDetailMapKeyForModel(
                retryModel.getCrbtId(), retryModel.getAlertToneId(),
                retryModel.getNetworkToneId());

        if (UserProfile.getInstance().isLogin()) {
            // An empty mLoginValidId means no login has filled the cache yet, so the login map is
            // cleared.
            if (!MiguRingUtils.isEmpty(mLoginValidId)
                    && UserProfile.getInstance().getUserModel().getValidId()
                    .equals(mLoginValidId)) {
                if (mDetailMap_login != null && mDetailMap_login.containsKey(key)) {
                    mCurrColorRingModel = mDetailMap_login.get(key);
                }
            } else {
                mLoginValidId = null;
                if (mDetailMap_login != null && !mDetailMap_login.isEmpty()) {
                    mDetailMap_login.clear();
                }
            }
        } else {
            mLoginValidId = null;
            if (mDetailMap_login != null && !mDetailMap_login.isEmpty()) {
                mDetailMap_login.clear();
            }

            if (mDetailMap_unlogin != null && mDetailMap_unlogin.containsKey(key)) {
                mCurrColorRingModel = mDetailMap_unlogin.get(key);
            }
        }

        return mCurrColorRingModel;
    }

    private void startTheadToLoadToneInfo(String retryCrbtId,
                                          String retryAlertToneId, int listPosition) {
        // 1.关闭下拉列表
        if (mDialogCrbt != null) {
            // Closes the CRBT dialog, shows a loading dialog and keeps a single detail task, with
            // null ids sent as empty strings and the row index as the last argument.
            mDialogCrbt.dismissDialog();
        }
        // 2.展示进度提示框
        mPsbDialogType = PSB_DIALOG_SHOW_TONE_DETAIL;
        showProgressDialog(mContext, null,
                getString(R.string.tip_loading_data), true);
        if (mToneDetailTask != null) {
            mToneDetailTask.stopTask();
            mToneDetailTask.cancel(true);
            mToneDetailTask = null;
        }
        mToneDetailTask = new ShowToneDetailAsyncTask(mContext, true, mHandler);

        String queryCrbtId = retryCrbtId == null ? "" : retryCrbtId;
        String queryAlertToneId = retryAlertToneId == null ? ""
                : retryAlertToneId;
        mToneDetailTask.setMenuName(firstMenuName, secondMenuName);
        // 条目坐标
        mToneDetailTask.execute(queryCrbtId, queryAlertToneId, null,
                String.valueOf(listPosition));
    }

    private void doToneDetailBundle(Bundle bundle) {
        // 1.重置进度状态
        dismissProgressDialog();
        mPsbDialogType = -1;
        if (bundle != null) {
            // 2.读取状态信息
            String status = bundle.getString("status");
            String desc = bundle.getString("desc");
            if ("3000009".equals(status)) {
                ColorRingModel showCrbtModel = bundle
                        .getParcelable("result");

                if (showCrbtModel != null) {

                    // 获取当前展开项
                    DivChartDetail preModel = mHyunAdapter
                            .getItem(mExpandPosition);
                    if (preModel == null) {
                        return;
                    }
                    // The key is built before the row's crbt id is copied over, so it uses the ids
                    // the server returned.
                    String key = MiguRingUtils.getDetailMapKeyForModel(
                            showCrbtModel.getCrbtId(),
                            showCrbtModel.getAlertToneId(),
                            showCrbtModel.getNetworkToneId());
                    showCrbtModel.setToneType(preModel.getToneType());
                    showCrbtModel.setCrbtId(preModel.getCrbtId());

                    showCrbtModel.setListenUrl(preModel.getListenUrl());
                    showCrbtModel.setToneType(preModel.getToneType());
                    showCrbtModel.setToneName(preModel.getToneName());

                    showCrbtModel.setAlertToneDownloadUrl(preModel
                            .getAlertToneDownloadUrl());

                    // 5.将数据写入缓存
                    if (UserProfile.getInstance().isLogin()) {

                        // The user who received the reply becomes mLoginValidId, which
                        // getCacheColorRingModel checks later.
                        mLoginValidId = UserProfile.getInstance().getUserModel()
                                .getValidId();
                        if (mDetailMap_login == null) {
                            mDetailMap_login = new HashMap<String, ColorRingModel>();
                        }
                        // 向缓存中增加Key-value值
                        mDetailMap_login.put(key, showCrbtModel);

                    } else {

                        if (mDetailMap_unlogin == null) {
                            mDetailMap_unlogin = new HashMap<String, ColorRingModel>();
                        }
                        // 向缓存中增加Key-value值
                        mDetailMap_unlogin.put(key, showCrbtModel);
                    }
                    // 6.判断是否需要展示对话框
                    if (mLoginBtnType == CRBT_TYPE_LISTEN) {
                        // The CRBT dialog is created lazily here as in doCrbtClick, with the same
                        // listener and content type.
                        if (mDialogCrbt == null) {
                            mDialogCrbt = new ListViewCrbtDialog(mContext);
                            mDialogCrbt.setChartContentType(mContentType);
                            mDialogCrbt.setListViewDialogOnClickListener(this);
                        }

                        mDialogCrbt.setDiy(true);
                        String downloadUrl = showCrbtModel
                                .getAlertToneDownloadUrl();
                        if ("DIY".equals(showCrbtModel.getToneType())) {
                            downloadUrl = showCrbtModel.getListenUrl();
                        }
                        // 展示对话框
                        mDialogCrbt.showDialog(showCrbtModel, downloadUrl);
                    }
                }
            } else {
                Toast.makeText(mContext, desc, Toast.LENGTH_LONG).show();
            }

            // 修改登录按钮类型
            mLoginBtnType = -1;
        }
    }

    /**
     * Vip用户开通服务界面
     *
     * @param isBuyRing void
     */
    private void showConfirmOpenVipDialog(boolean isBuyRing) {
        // Built once with open and cancel buttons; isBuyRing only picks the message text, and the
        // buttons are handled in onButtonClick.
        if (mDialogVipTip == null) {
            mDialogVipTip = new MiguDialog(mContext, 2);
            mDialogVipTip.setTitle(R.string.tip_title);
            mDialogVipTip.setButtonTextArray(new String[]{
                    getString(R.string.btn_open),
                    getString(R.string.cancel)});
            mDialogVipTip.setButtonOnClickListener(this);
        }
        if (isBuyRing) {
            mDialogVipTip.setTextContent(R.string.tip_user_unopen_vip);
        } else {
            mDialogVipTip.setTextContent(R.string.tip_user_unopen_crbt);
        }
        mDialogVipTip.showDialog();
    }

    // 处理订购结果
    private void doOrderCrbtResult(Bundle bundle) {
        // Closes the progress and CRBT dialogs, then acts on the status: one status hands the
        // transaction to the payment SDK, one reports a full tone list with a broadcast, and
        // others show the server text.
        dismissProgressDialog();
        mPsbDialogType = -1;
        if (mDialogCrbt != null) {
            mDialogCrbt.dismissDialog();
        }
        if (bundle != null) {
            String status = bundle.getString("status");
            String desc = bundle.getString("desc");
            String transiD = bundle.getString("transId");
            String itemExt = bundle.getString("itemExt");
            // 调用SDK支付
            if ("3000014".equals(status)) {
                orderSDK(transiD, itemExt);
            } else if ("3100034".equals(status)) {
                // 个彩列表已满
                Toast.makeText(mContext, desc, Toast.LENGTH_SHORT).show();
                sendBroadcast(new Intent("android.intent.action.MAIN_TAB.TONE_LIBRARY_FULL"));
            } else {
                // 订购失败
                Toast.makeText(mContext, desc, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void orderSDK(String transiD, String itemExt) {
        // Builds PayInfo from currModel, the current user's charge details and currPrice, then
        // starts payment; the result arrives in payCallback.
        if (currModel != null) {
            UserModel userModel = UserProfile.getInstance().getUserModel();
            PayInfo payInfo = new PayInfo();
            payInfo.setCtype("1");
            payInfo.setChannelId(channel_id);
            payInfo.setCpId("");
            payInfo.setContentId(currModel.getCrbtId());
            payInfo.setChargeID(userModel.getPhoneNumber());
            payInfo.setIDType(
                    userModel.getIDType());
            payInfo.setItemId(userModel.getItemIdA());
            payInfo.setItemMethod(
                    userModel.getItemMethod());
            payInfo.setItemPrice(this.currPrice);
            payInfo.setProductName(currModel.getToneName());
            payInfo.setTransId(transiD);
            payInfo.setItemExt(itemExt);
            payInfo.setCookie("");

            MiguSdk.pay(getParent(), "1", payInfo, "",
                    payCallback);
        }
    }

    /**
     * Result code 1 marks success: the user's tone list cache is reset, MyRingMainActivity is
     * flagged for refresh and an order-success broadcast is sent. Code 3 stops the follow-up
     * download; other codes still allow it. With auto-download chosen in orderCrbtClick, the tone
     * is set as ringtone only, not SMS or alarm.
     */
    private MiguSdk.IPayCallback payCallback = new MiguSdk.IPayCallback() {

        @Override
        public void onResult(int resultCode, String transactionId,
                             String desc, String itemId, Object arg4) {

            boolean isCanDown = true;
            switch (resultCode) {
                // 订购成功
                case 1:
                    UserProfile.getInstance().getUserModel().setMyringTypeAndClean("toneList");
                    MyRingMainActivity.isNeedRefresh = true;
                    sendBroadcast(new Intent("android.intent.action.MAIN_TAB.ORDER_SUCC"));

                    break;
                // 取消订购
                case 3:
                    isCanDown = false;
                    break;
                default:
                    break;
            }

            if (mIsAutoDownloadAlertTone && isCanDown) {
                downloadAlertClick(currModel, true, false, false, null, true);
            }

            if (!"".equals(desc)) {
                Toast.makeText(DIYZoneMainActivity.this, desc, Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is first offered to the alert dialog's contact picker. Request code 12 with
        // RESULT_OK, from the VIP screen opened in onButtonClick, reloads the expanded row's tone
        // details if the user is now logged in.
        super.onActivityResult(requestCode, resultCode, data);
        if (mDialogAlert != null) {
            mDialogAlert.parseSelectContactCallBack(requestCode, resultCode,
                    data);
        }

        if (requestCode == 12
                && resultCode == RESULT_OK) {
            if (UserProfile.getInstance().isLogin()) {
                if (mDialogCrbt != null) {
                    mDialogCrbt.dismissDialog();
                }
                // The bounds check keeps getItem within the adapter.
                if (mExpandPosition >= 0 && mExpandPosition < mHyunAdapter.getCount()) {
                    DivChartDetail divModel = (DivChartDetail) mHyunAdapter.getItem(mExpandPosition);

                    ColorRingModel model = new ColorRingModel();
                    model.setCrbtId(divModel.getCrbtId());
                    if (model != null) {
                        startTheadToLoadToneInfo(model.getCrbtId(),
                                model.getAlertToneId(), mExpandPosition);
                    }
                }
            }
        }
    }

    /**
     * 重置已展开但不再播放的列表项
     */
    private void updateListItemState() {

        // 判断Item是否已经展开
        if (mExpandPosition != -1) {

            // Resets the expanded row when it no longer plays: if it is off screen only the index
            // is cleared; if on screen and its holder is a RingToneItemHolder while another URL
            // plays, the row returns to state 2 and the flags and index are cleared.
            int firstVisiblePosition = mListView.getFirstVisiblePosition();

            int lastVisiblePosition = mListView.getLastVisiblePosition();

            if (mExpandPosition < firstVisiblePosition
                    || mExpandPosition > lastVisiblePosition) {
                // 重置条目
                mExpandPosition = -1;

            } else {
                // 播放状态释放
                View opendedView = mListView.getChildAt(mExpandPosition
                        - firstVisiblePosition + mListView.getHeaderViewsCount());
                // The child index adds the header count back: expanded 5, first visible 3, one
                // header gives child 3.
                if (opendedView != null) {
                    Object obj = opendedView.getTag();
                    if (obj != null && obj instanceof RingToneItemHolder) {
                        RingToneItemHolder mRecommendHolder = (RingToneItemHolder) obj;
                        if (!"RINGBOX".equals(mRecommendHolder.getToneType())) {
                            if (!MiguRingUtils.isEmpty(Constants.mCurListenUrl)
                                    && !Constants.mCurListenUrl
                                    .equals(mRecommendHolder.getListenUrl())) {
                                mRecommendHolder.setItemState(
                                        2, false);
                                mRecommendHolder.getLinePgsBar().setVisibility(
                                        View.VISIBLE);
                                isSegmentItem = false;
                                isCurrentSelected = false;
                                mExpandPosition = -1;
                            }
                        }
                    }
                }
            }
        }
    }

}
