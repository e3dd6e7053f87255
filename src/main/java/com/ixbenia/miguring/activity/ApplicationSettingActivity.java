/*
 * Settings screen that builds a list of tappable rows, tags each row with an integer constant, and
 * sends every tap through onClick's switch on that tag. Toggle rows flip a boolean field, save it
 * to LMSharedPreferences at once and redraw the row's icon; onDestroy then starts or stops
 * background services from the final values. Slow work (cache size, cache cleaning, update check,
 * user-info refresh) runs off the UI thread and reports back through mHandler into handleMessage,
 * keyed by msg.what. One progress dialog is shared by several flows, so onCancel works out which
 * flow to abort from whichever tracking field is still set.
 */
package com.ixbenia.miguring.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.belratix.mandroid.Track;
import com.ixbenia.miguring.Constants;
import com.ixbenia.miguring.R;
import com.ixbenia.miguring.Theme;
import com.ixbenia.miguring.asyncTask.CheckUpdateAsyncTask;
import com.ixbenia.miguring.asyncTask.CleanCacheRunnable;
import com.ixbenia.miguring.asyncTask.ComputeCacheSizeAsyncTask;
import com.ixbenia.miguring.asyncTask.QueryUserInfoAsyncTask;
import com.ixbenia.miguring.broadcastReceiver.TokenLoginReceiver;
import com.ixbenia.miguring.db.LMSharedPreferences;
import com.ixbenia.miguring.layoutholder.SettingCleanCacheItemHolder;
import com.ixbenia.miguring.layoutholder.SettingItemHolder;
import com.ixbenia.miguring.model.ContactStatuModel;
import com.ixbenia.miguring.model.OnlineCustomModel;
import com.ixbenia.miguring.model.UserModel;
import com.ixbenia.miguring.model.UserProfile;
import com.ixbenia.miguring.service.HeartbeatService;
import com.ixbenia.miguring.service.UploadManagerService;
import com.ixbenia.miguring.token.TokenService;
import com.ixbenia.miguring.util.ActivityManager;
import com.ixbenia.miguring.util.MiguRingUtils;
import com.ixbenia.miguring.util.OnlineCustomerUtils;
import com.ixbenia.miguring.widget.MiguDialog;
import com.ixbenia.miguring.widget.UpdateDialog;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * Activity 应用设置
 *
 */
public class ApplicationSettingActivity extends BasicActivity
                implements MiguDialog.ButtonOnClickListener, TokenLoginReceiver.TokenLoginListener{

    /** 设置项的标签：登陆*/
    private static final int SET_ITEM_TAG_LOGIN = 1;
    /** 设置项的标签：VIP*/
    private static final int SET_ITEM_TAG_VIP = 2;
    /** 设置项的标签：修改密码*/
    private static final int SET_ITEM_TAG_RESET_PWD = 3;
    /** 设置项的标签：注销*/
    private static final int SET_ITEM_TAG_LOGOUT = 4;
    /** 设置项的标签：好友设置消息提醒*/
    private static final int SET_FRIEND_ITEM_TAG_NOTIFICATION = 5;
    /** 设置项的标签：话题消息提醒*/
    private static final int SET_TOPIC_ITEM_TAG_NOTIFICATION = 19;
    /** 设置项的标签：美铃助手*/
    private static final int SET_ITEM_TAG_LAUNCHER_HELPER = 6;
    /** 设置项的标签：清理缓存*/
    private static final int SET_ITEM_TAG_CLEAN_CACHE = 8;
    /** 设置项的标签：意见反馈*/
    private static final int SET_ITEM_TAG_FEEDBACK = 9;
    /** 设置项的标签：检查更新*/
    private static final int SET_ITEM_TAG_CHECK_UPDATE = 16;
    /** 设置项的标签：使用帮助*/
    private static final int SET_ITEM_TAG_HELP = 17;
    /** 设置项的标签：关于我们*/
    private static final int SET_ITEM_TAG_ABOUT_US = 18;
    /** 设置项的标签：个性化铃音*/
    private static final int SET_ITEM_TAG_DIY = 20;
    /** 设置项的标签：开机拉起音乐开关*/
    private static final int SET_ITEM_TAG_LAUNCHER_Music = 21;
    /** 设置项的标签：安卓市场版没有的推荐下载*/
    private static final int SET_ITEM_TAG_MOREAPPREDUCE = 22;
    /** 设置项的标签：在线客服*/
    private static final int SET_ITEM_TAG_ONlINECUSTOM = 23;
    /**设置项的标签  ：在线服务的常见问题*/
    private static final int SET_ITEM_TAG_ONlINEFAQ = 24;
    /**提示退出的对话框*/
    private MiguDialog logoutDialog;
    /**是否点击了某个设置项*/
    private boolean isClicked = false;

    /**
     * Set only when the user taps login while a token login is already running. onCancel checks it
     * before anything else, so cancelling the progress dialog in that state aborts the token login
     * rather than a cache or update task.
     */
    private boolean isWaitingTokenLogin = false;

    /**
     * Non-null exactly while the receiver is registered. registTokenLoginReceiver treats null as
     * "not registered", so a second call does not register twice, and both unregister paths set it
     * back to null.
     */
    private TokenLoginReceiver tokenLoginReceiver;

    /**
     * Created lazily in readUserSettings, which onCreate calls before any row can be tapped, so
     * the toggle cases in onClick use it without a null check.
     */
    private LMSharedPreferences sharedPreferences;

    /**
     * Toggle states loaded by readUserSettings, each defaulting to true when nothing is stored.
     * onClick flips and saves them, and onDestroy reads the final values to decide which services
     * run.
     */
    private boolean isOpenFriendBellNotification;
    private boolean isOpenTopicNotification;
    private boolean isOpenlaunchmusic;
    /**
     * Read from preferences but changed by no row on this screen; it only feeds the summary action
     * log written in onDestroy.
     */
    private boolean isOpenCallHelper;
    private boolean isOpenBubble;

    /**
     * Each holder wraps a row view found in initWeidght. updateNotificationSettingUI,
     * updateUserInfoUI and updateCacheStatus dereference them without null checks, so initWeidght
     * must run before any of these.
     */
    private SettingItemHolder holderLogin;
    private SettingItemHolder holderVip;
    private SettingItemHolder holderResetPwd;
    private SettingItemHolder holderLogout;
    private SettingItemHolder holderFriendNotification;
    private SettingItemHolder holderTopicNotification;
    private SettingItemHolder holderLauncherHelper;
    private SettingItemHolder holderLauncherMusic;
    /**
     * Stays null when the channel flag is set, which is why initWeidght guards this row's click
     * listener with the same flag.
     */
    private SettingItemHolder holderMoreAppreduce;
    private SettingCleanCacheItemHolder holderCleanCache;
    private SettingItemHolder holderFeedback;
    private SettingItemHolder holderCheckUpdate;
    private SettingItemHolder holderHelp;
    private SettingItemHolder holderAboutUs;
    private SettingItemHolder holderDiy;
    private SettingItemHolder holderOnlineCustome;
    private SettingItemHolder holderOnlineFAQ;

    /**
     * Task references are kept so a new request can cancel the previous one and so onCancel and
     * onDestroy can stop one still running; null means no task is tracked.
     */
    private CheckUpdateAsyncTask checkUpdateAsyncTask;
    private ComputeCacheSizeAsyncTask cacheSizeAsyncTask;
    private QueryUserInfoAsyncTask queryUserInfoAsyncTask;

    /**
     * Runs on a plain Thread rather than an AsyncTask. Stopping is requested through
     * setStop(true), and the field is cleared right after, so onCancel's else-if chain no longer
     * matches it.
     */
    private CleanCacheRunnable cleanCacheRunnable;

    /**
     * Set in onCreate before initWeidght, which reads it to hide the recommendation row, so the
     * order of those two calls matters.
     */
    private boolean isAnZhiChannel;

    /**
     * Keeps titleOptionMenuBtnOnClick from stacking refreshes: showRefreshAnimation sets it, and
     * closeRefreshAnimation clears it when message 50 arrives.
     */
    private boolean isRefreshingUserInfo = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setnotification_activity);
        setActivityTitleType(2);
        setShowBackButton(true);
        setTitleName(R.string.setting);
        secondMenuName = getString(R.string.setting);
        // Loads the toggle flags here so that onResume, which runs after onCreate, draws each
        // switch with its stored state.
        readUserSettings();
        // If a token login was already running when the screen opened, listen for its finish
        // broadcast so the account rows refresh when it completes, even if the user never taps
        // login.
        if(TokenService.isBeingTokenLogin){
            registTokenLoginReceiver();
        }
        String anzhishichang=this.getString(R.string.channel_anzhi);
        String anzhuoshichang=this.getString(R.string.channel_anzhuoshichang);
        String manzhuo=this.getString(R.string.channel_360);
        // A match on any of the three channel strings read from resources marks a build in which
        // the app-recommendation row is hidden.
        if(Constants.CHANNEL.equals(anzhishichang)||
           Constants.CHANNEL.equals(anzhuoshichang)||
           Constants.CHANNEL.equals(manzhuo)){
            isAnZhiChannel = true;
        }
        // Must run before updateCacheStatus, which writes into holderCleanCache.
        initWeidght();
        // Shows the spinner in place of the size text until the size task reports back with
        // message 8738.
        updateCacheStatus(true, 0);
        startThreadToComputeCacheSize();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs every time the screen comes back, so the account rows and the toggle icons are
        // redrawn after returning from login or other screens.
        updateUserInfoUI();
        updateNotificationSettingUI();
    }

    /**
     * 开启异步任务计算缓存大小
     */
    private void startThreadToComputeCacheSize(){
        // Starts a task only while none is tracked. The field is set back to null only where a
        // running task is cancelled (doCleanCache, onDestroy).
        if(cacheSizeAsyncTask==null){
            cacheSizeAsyncTask = new ComputeCacheSizeAsyncTask(this, mHandler);
            // The result does not come from this call; the task posts it to mHandler, and
            // handleMessage reads the byte count from msg.obj.
            cacheSizeAsyncTask.execute("");
        }
    }

    /**
     * 读取设置
     */
    private void readUserSettings(){
        // Lazy creation keeps a single preferences wrapper for the lifetime of the activity.
        if(sharedPreferences==null){
            sharedPreferences = new LMSharedPreferences(this);
        }
        // Every read defaults to true, so with no stored values every switch starts out on.
        isOpenFriendBellNotification = sharedPreferences.getBooleanSettings("FRIEND_BELL_HEARTBEAT_IS_RUN", true);
        isOpenTopicNotification = sharedPreferences.getBooleanSettings("SPECIAL_HEARTBEAT_IS_RUN", true);
        isOpenBubble = sharedPreferences.getBooleanSettings("bubble_floatview_show", true);
        isOpenlaunchmusic = sharedPreferences.getBooleanSettings("Launch_music_show", true);
        isOpenCallHelper = sharedPreferences.getBooleanSettings("phone_helper_show",true);
    }

    /**
     * 通知消息提醒设置的UI
     */
    private void updateNotificationSettingUI(){
         // 好友设置消息提醒
        if(isOpenFriendBellNotification){
            // The row's end icon switching between the on and off drawables is the only visible
            // state of a toggle; there is no separate switch widget.
            holderFriendNotification.getIvSettingEnd().setImageResource(R.drawable.setting_icon_on);
        }else{
            holderFriendNotification.getIvSettingEnd().setImageResource(R.drawable.setting_icon_off);
        }
         // 话题消息提醒
        if(isOpenTopicNotification){
            holderTopicNotification.getIvSettingEnd().setImageResource(R.drawable.setting_icon_on);
        }else{
            holderTopicNotification.getIvSettingEnd().setImageResource(R.drawable.setting_icon_off);
        }
         // 开机拉起音乐
        if(isOpenlaunchmusic){
            holderLauncherMusic.getIvSettingEnd().setImageResource(R.drawable.setting_icon_on);
        }else{
            holderLauncherMusic.getIvSettingEnd().setImageResource(R.drawable.setting_icon_off);
        }
   }
    /**
     * 美铃助手设置的UI
     */
    private void updateBubbleSettingUI(){
        // The assistant row is shown only when the user is logged in, isCMCC() is true and the
        // music VIP type is "VIP"; not logged in or not isCMCC() hides it. A logged-in user whose
        // model is null leaves the visibility unchanged.
        if(UserProfile.getInstance().isLogin() && UserProfile.getInstance().isCMCC()){
            UserModel usermodel = UserProfile.getInstance().getUserModel();
            if(usermodel != null){
                // 仅VIP用户显示美铃助手
                if("VIP".equals(usermodel.getMusicVipType())){
                    holderLauncherHelper.getContentView().setVisibility(View.VISIBLE);
                    if(isOpenBubble){
                        holderLauncherHelper.getIvSettingEnd().setImageResource(R.drawable.setting_icon_on);
                    }else{
                        holderLauncherHelper.getIvSettingEnd().setImageResource(R.drawable.setting_icon_off);
                    }
                }else{
                    holderLauncherHelper.getContentView().setVisibility(View.GONE);
                }
            }
       }else{
           holderLauncherHelper.getContentView().setVisibility(View.GONE);
       }
    }

    /**
     * 更新用户信息的UI
     *
     */
    private void updateUserInfoUI(){
        //隐藏刷新按钮
        getBtnTitleOptionMenu().setVisibility(View.INVISIBLE);
        // Every call makes the refresh button invisible and unclickable and hides all five account
        // rows, whatever the login state. It is called after token login finishes, on refresh
        // results, on logout, on message 13 and on a matching activity result.
        getBtnTitleOptionMenu().setClickable(false);
        //隐藏用户信息
        holderLogin.getContentView().setVisibility(View.GONE);
        holderVip.getContentView().setVisibility(View.GONE);
        holderDiy.getContentView().setVisibility(View.GONE);
        holderResetPwd.getContentView().setVisibility(View.GONE);
        holderLogout.getContentView().setVisibility(View.GONE);
    }

    /**
     * 更新缓存状态的UI
     * @param isComputeCacheSize
     * @param cacheSize
     */
    private void updateCacheStatus(boolean isComputeCacheSize,long cacheSize){
        // 计算缓存中
        if(isComputeCacheSize){
            // While computing, the spinner replaces the size text; the two views are always
            // switched together so only one shows.
            holderCleanCache.getTvCacheSize().setVisibility(View.GONE);
            holderCleanCache.getPbCleanCache().setVisibility(View.VISIBLE);
        }
        // 已计算完成
        else{
            holderCleanCache.getPbCleanCache().setVisibility(View.GONE);
            holderCleanCache.getTvCacheSize().setVisibility(View.VISIBLE);
            // The bytes are divided by 1048576 in float, then rounded to one decimal with
            // HALF_DOWN. Example: 3670016 bytes is exactly 3.5, giving "3.5M"; 1310720 bytes is
            // exactly 1.25, and HALF_DOWN turns the tie into "1.2M"; 0 gives "0.0M".
            String sizeStr =  new BigDecimal(((float)cacheSize)/(1024*1024)).setScale(1, BigDecimal.ROUND_HALF_DOWN).toString();
            holderCleanCache.getTvCacheSize().setText(sizeStr+"M");
        }
    }

    @Override
    public void titleOptionMenuBtnOnClick(View v) {
        // Taps are ignored while a refresh is in flight; the flag clears only when message 50
        // reaches handleMessage.
        if (!isRefreshingUserInfo) {
            MiguRingUtils.writeActionLog(this, R.string.mobstat_refresh, R.string.setting);
            showRefreshAnimation();
            Toast.makeText(this, R.string.tip_loading_data, Toast.LENGTH_SHORT).show();
            // The previous query is asked to cancel and dropped before a new one starts, so two
            // queries are not tracked at once.
            if (queryUserInfoAsyncTask != null) {
                queryUserInfoAsyncTask.cancel(true);
                queryUserInfoAsyncTask = null;
            }
            queryUserInfoAsyncTask = new QueryUserInfoAsyncTask(this, mHandler, true);
            // getUserModel() is dereferenced without a check; a null phone number is sent as an
            // empty string.
            String phoneNumber = UserProfile.getInstance().getUserModel().getPhoneNumber();
            queryUserInfoAsyncTask.execute(phoneNumber==null ? "" : phoneNumber);
        }
    }

    /**
     * 显示刷新的动画
     *
     */
    public void showRefreshAnimation() {
        // Paired with closeRefreshAnimation: the title progress indicator and isRefreshingUserInfo
        // always change together.
        setShowProgressing(true);
        isRefreshingUserInfo = true;
    }

    /**
     * 关闭刷新的动画
     *
     */
    public void closeRefreshAnimation() {
        setShowProgressing(false);
        isRefreshingUserInfo = false;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Views without a tag are ignored here. The tag is the row constant set in initWeidght.
        if(v.getTag()!=null){
            // Stays 0 for rows that write no action log (logout, online customer, FAQ), and the
            // check after the switch then skips logging.
            int actionLogType = 0;
            // The tag is cast to Integer; initWeidght stores int constants, which autobox, so the
            // cast holds for every row set up there.
            switch ((Integer) v.getTag()) {
                // 登录
                case SET_ITEM_TAG_LOGIN:
                    doLoginClick();
                    actionLogType = R.string.mobstat_login;
                    Track.onEvent(this, Constants.MGR_APPSET_LOGIN, "","","","","","","");
                    break;

                // VIP
                case SET_ITEM_TAG_VIP:
                    actionLogType = R.string.mobstat_viewVip;
                    Track.onEvent(this, Constants.MGR_APPSET_OPENCLUBUSER, "","","","","","","");
                    ActivityManager.gotoActivity(ApplicationSettingActivity.this, 53, null, 0, null);
                    break;
                
                // 修改密码
                case SET_ITEM_TAG_RESET_PWD:
                    actionLogType = R.string.mobstat_resetpass;
                    Track.onEvent(this, Constants.MGR_APPSET_RESETPASSWORD, "","","","","","","");
                    ActivityManager.gotoActivity(ApplicationSettingActivity.this, ActivityManager.ACTIVITY_USER_RESET_PASSWORD, null, 0, null);
                    break;
                
                // 注销
                case SET_ITEM_TAG_LOGOUT:
                    Track.onEvent(this, Constants.MGR_APPSET_LOGOUT, "","","","","","","");
                    // Logout does not happen here; only the confirm button of the dialog (position
                    // 0, handled in onButtonClick) logs the user out.
                    showLogoutConfirmDialog();
                    break;
                // 好友设置消息提醒
                case SET_FRIEND_ITEM_TAG_NOTIFICATION:
                    // Records that some toggle changed, so onDestroy writes the summary action
                    // logs only in that case.
                    isClicked = true;
                    isOpenFriendBellNotification = !isOpenFriendBellNotification;
                    // Saved immediately, so the new value is persisted even before onDestroy
                    // applies it to the heartbeat service.
                    sharedPreferences.saveBooleanSettings("FRIEND_BELL_HEARTBEAT_IS_RUN", isOpenFriendBellNotification);
                    updateNotificationSettingUI();
                    actionLogType = R.string.mobstat_notification;
                    // The tracking event carries the new state as the string "true" or "false"
                    // under the key "flag".
                    HashMap<String, String> infos = new HashMap<String, String>();
                    if(isOpenFriendBellNotification){
                        infos.put("flag", "true");
                    }else{
                        infos.put("flag", "false");
                    }
                    Track.onKVEvent(this,  Constants.MGR_APPSET_FRIENDING_MESSNOTICE, "flag", infos, "", "", "", "", "", "");
                    break;
                // 话题消息提醒
                case SET_TOPIC_ITEM_TAG_NOTIFICATION:
                    isClicked = true;
                    isOpenTopicNotification = !isOpenTopicNotification;
                    // Same pattern as the friend toggle: flip, save under its own key, redraw, and
                    // send the new state under "flag".
                    sharedPreferences.saveBooleanSettings("SPECIAL_HEARTBEAT_IS_RUN", isOpenTopicNotification);
                    updateNotificationSettingUI();
                    actionLogType = R.string.mobstat_notification;
                    HashMap<String, String> topicinfos = new HashMap<String, String>();
                    if(isOpenTopicNotification){
                        topicinfos.put("flag", "true");
                    }else{
                        topicinfos.put("flag", "false");
                    }
                    Track.onKVEvent(this,  Constants.MGR_APPSET_TOPICACTIVITY_MESSNOTICE, "flag", topicinfos, "", "", "", "", "", "");
                    break;
                // 美铃助手
                case SET_ITEM_TAG_LAUNCHER_HELPER:
                    isClicked = true;
                    isOpenBubble = !isOpenBubble;
                    sharedPreferences.saveBooleanSettings("bubble_floatview_show", isOpenBubble);
                    // Unlike the other toggles, this one redraws through updateBubbleSettingUI,
                    // which may also hide the row if the user no longer qualifies for it.
                    updateBubbleSettingUI();
                    actionLogType = R.string.mobstat_bubble;
                    HashMap<String, String> floatinfos = new HashMap<String, String>();
                    if(isOpenBubble){
                        floatinfos.put("flag", "true");
                    }else{
                        floatinfos.put("flag", "false");
                    }
                    Track.onKVEvent(this,  Constants.MGR_APPSET_WINDOWFLOAT, "flag", floatinfos, "", "", "", "", "", "");
                    break;
                // 开机拉起音乐
                case SET_ITEM_TAG_LAUNCHER_Music:
                       isClicked = true;
                       isOpenlaunchmusic = !isOpenlaunchmusic;
                       sharedPreferences.saveBooleanSettings("Launch_music_show", isOpenlaunchmusic);
                       // The launch-music icon is drawn by updateNotificationSettingUI, which
                       // redraws all three of its switches at once.
                       updateNotificationSettingUI();
                       actionLogType = R.string.mobstat_launchmusic;
                       HashMap<String, String> launchmusicinfos = new HashMap<String, String>();
                       if(isOpenlaunchmusic){
                           launchmusicinfos.put("flag", "true");
                       }else{
                           launchmusicinfos.put("flag", "false");
                       }
                       Track.onKVEvent(this,  Constants.MGR_APPSET_START_MUSIC, "flag", launchmusicinfos, "", "", "", "", "", "");
                       break;

                // 清理缓存
                case SET_ITEM_TAG_CLEAN_CACHE:
                    // Cancels any running size computation, shows the progress dialog and starts
                    // the cleaning thread; completion arrives as message 1312.
                    doCleanCache();
                    actionLogType = R.string.mobstat_clean_cache;
                    Track.onEvent(this, Constants.MGR_APPSET_CLEARCACHE, "","","","","","","");
                    break;

                // 意见反馈
                case SET_ITEM_TAG_FEEDBACK:
                    ActivityManager.gotoActivity(ApplicationSettingActivity.this, ActivityManager.ACTIVITY_FEEDBACK, null, 0, null);
                    Track.onEvent(this, Constants.MGR_APPSET_ADVICE, "","","","","","","");
                    actionLogType = R.string.mobstat_feedback;

                    break;

                // 检查更新
                case SET_ITEM_TAG_CHECK_UPDATE:
                    doCheckUpdate();
                    actionLogType = R.string.mobstat_checkupdate;
                    Track.onEvent(this, Constants.MGR_APPSET_CHECKUPDATE, "","","","","","","");
                    break;

                // 使用帮助
                case SET_ITEM_TAG_HELP:
                    doUseHelp();
                    actionLogType = R.string.mobstat_help;
                    Track.onEvent(this, Constants.MGR_APPSET_HELP, "","","","","","","");
                    break;
                // 在线客服
                 case SET_ITEM_TAG_ONlINECUSTOM:
                     doOnlineCustom();
                     Track.onEvent(this, Constants.MGR_APPSET_ONLINE_CUSTOMER, "","","","","","","");
                     break;
                 // 在线帮助中心
                 case SET_ITEM_TAG_ONlINEFAQ:
                     doOnlineFAQ();
                     break;

                // 关于我们
                case SET_ITEM_TAG_ABOUT_US:
                    ActivityManager.gotoActivity(ApplicationSettingActivity.this, ActivityManager.ACTIVITY_ABOUT_US, null, 0, null);
                    actionLogType = R.string.mobstat_aboutus;
                    Track.onEvent(this, Constants.MGR_APPSET_ABOUT, "","","","","","","");
                    break;
                
                // 个性化铃音
                case SET_ITEM_TAG_DIY:
                    actionLogType = R.string.mobstat_viewDiy;
                    Bundle bundle=new Bundle();
                    bundle.putString("firstMenuName",secondMenuName);
                    ActivityManager.gotoActivity(ApplicationSettingActivity.this, 87,bundle, 0, null);
                    Track.onEvent(this, Constants.MGR_APPSET_COLORDIY, "","","","","","","");
                    break;
                case SET_ITEM_TAG_MOREAPPREDUCE:
                    //应用推荐
                    String url = "http://apps.example/yyq/mgls.html";
                    // The built-in page is used unless Constants.recommendUrl holds a non-empty
                    // value, which then takes over.
                    if (!MiguRingUtils.isEmpty(Constants.recommendUrl)) {
                        url = Constants.recommendUrl;
                    }
                    Bundle bundleMoreAppreduce= new Bundle();
                    bundleMoreAppreduce.putString("activityUrl", url);
                    bundleMoreAppreduce.putString("request_type", "other");
                    bundleMoreAppreduce.putBoolean("isSeeResult", true);
                    ActivityManager.gotoActivity(ApplicationSettingActivity.this, ActivityManager.ACTIVITY_WEBVIEW, bundleMoreAppreduce, 0, null);
                    actionLogType = R.string.mobstat_appintroduce;
                    // This row writes two action logs: this one against the more-info tab name,
                    // and the shared one after the switch against the settings name.
                    MiguRingUtils.writeActionLog(ApplicationSettingActivity.this, R.string.mobstat_appintroduce, R.string.tab_name_more_info);
                    Track.onEvent(this, Constants.MGR_APPSET_APPRECOM, "","","","","","","");
                    break;
            }
            // One shared logging step for every row that set a non-zero log type.
            if(actionLogType!=0){
               MiguRingUtils.writeActionLog(ApplicationSettingActivity.this, actionLogType, R.string.setting);
            }
        }
    }

    /// 点击登录设置项的处理
    private void doLoginClick() {
        // Does nothing when the user is already logged in. While a token login is running it waits
        // for that one instead of starting a second login flow.
        if (!UserProfile.getInstance().isLogin()) {
            // 判断是否正在登录
            if (TokenService.isBeingTokenLogin) {
                doBeingTokenLogin();
            } else {
				MiguRingUtils.startUserLogin(mHandler);
            }
        }
    }

    private void doCheckUpdate() {
        // A check still tracked is cancelled and replaced. The progress dialog shown here is the
        // one onCancel watches, and message 25 closes it and passes the result to
        // doCheckUpdateResponse.
        if (checkUpdateAsyncTask != null) {
            checkUpdateAsyncTask.cancel(true);
            checkUpdateAsyncTask = null;
        }
        showProgressDialog(this, getString(R.string.tip_title), getString(R.string.tip_checking_update), true);
        checkUpdateAsyncTask = new CheckUpdateAsyncTask(this, mHandler);
        checkUpdateAsyncTask.execute();
    }

    // 版本更新的响应
    private void doCheckUpdateResponse(Bundle checkUpdateBundle) {
        // A null bundle is ignored; the progress dialog has already been dismissed in
        // handleMessage by then.
        if (checkUpdateBundle != null) {
            String updateStatus = checkUpdateBundle.getString("status");
            String updateDesc = checkUpdateBundle.getString("desc");

            // 获得服务器是否支持Cmwap联网，存入常量
            String canInitbyCmwap = checkUpdateBundle.getString("canInitByWap");
            // Only a non-empty value overrides the stored flag; Boolean.parseBoolean turns
            // anything other than "true", ignoring case, into false.
            if (!MiguRingUtils.isEmpty(canInitbyCmwap)) {
                Constants.canInitByCmwap = Boolean.parseBoolean(canInitbyCmwap);
            }
            // Bundle.getInt returns 0 when the key is missing, so a response without this key sets
            // the version to 0.
            Constants.serviceHotWordsVersion = checkUpdateBundle.getInt("hotWordsVersion");

            // 如果有更新
            if ("1600000".equals(updateStatus)) {
                String updateType = checkUpdateBundle.getString("updateType");
                String version = checkUpdateBundle.getString("version");
                String updateUrl = checkUpdateBundle.getString("updateUrl");
                String updateDes = checkUpdateBundle.getString("updateDescription");
                String miguMusicDownloadUrl = checkUpdateBundle.getString("miguMusicDownloadUrl");
                String miguMagazineDownloadUrl = checkUpdateBundle.getString("miguMagazineDownloadUrl");
                String miguSingDownloadUrl = checkUpdateBundle.getString("miguSingDownloadUrl");
                UpdateDialog update = new UpdateDialog(this);
                // 设置更新类型
                update.setForceFlag(updateType);
                update.showUpdateDialog(version, updateDes, updateUrl);
                // 如果为强制更新,退出应用
                if ((updateType != null) && updateType.equals("1")) {
                    update.getDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            ExitController exitController = new ExitController(ApplicationSettingActivity.this);
                            exitController.exit();
                        }
                    });
                }
            } else {
                Toast.makeText(this, updateDesc, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 正在进行TOKEN登录
     */
    private void doBeingTokenLogin(){
        // The dialog is shown before registering so the user can cancel the wait; onCancel then
        // sees isWaitingTokenLogin and falls back to the normal login flow.
        showProgressDialog(this, "", getString(R.string.tip_logining), true);
        isWaitingTokenLogin = true;
        registTokenLoginReceiver();
    }

    /**
     * 注册Token登录的广播接收器
     */
    private void registTokenLoginReceiver(){
        // Registers only when no receiver is tracked, filtered on the single finish action; the
        // receiver reports back through onTokenLoginFinish via the listener set here.
        if(tokenLoginReceiver==null){
            tokenLoginReceiver = new TokenLoginReceiver();
            tokenLoginReceiver.setTokenLoginListener(this);
            IntentFilter tokenLoginBroadcastFileter = new IntentFilter();
            tokenLoginBroadcastFileter.addAction("token.login.broadcast.FINISH");
            registerReceiver(tokenLoginReceiver, tokenLoginBroadcastFileter);
        }
    }

    @Override
    public void onTokenLoginFinish() {
        // Clears the waiting flag, closes the dialog, unregisters and drops the receiver, then
        // redraws the account rows. It is reached through the listener set on the registered
        // receiver.
        isWaitingTokenLogin = false;
        dismissProgressDialog();
        unregisterReceiver(tokenLoginReceiver);
        tokenLoginReceiver = null;
        updateUserInfoUI();
    }

    /**
     * 显示注销的确认框
     *
     */
    private void showLogoutConfirmDialog() {
        // Built once and reused on later taps. The button array puts confirm first, which is why
        // onButtonClick treats position 0 as confirmation.
        if (logoutDialog == null) {
            logoutDialog = new MiguDialog(this, 2);
            logoutDialog.setTitle(R.string.tip_title);
            logoutDialog.setTextContent(R.string.tip_islogout);
            logoutDialog.setButtonTextArray(new String[] { getString(R.string.confirm), getString(R.string.cancel) });
            logoutDialog.setButtonOnClickListener(this);
        }
        logoutDialog.showDialog();
    }

    /**
     * 点击使用帮助事件
     */
    private void doUseHelp() {
        // 未检测到网络连接
        if (!MiguRingUtils.isOnline(this)) {
            ActivityManager.gotoActivity(ApplicationSettingActivity.this, ActivityManager.ACTIVITY_USE_HELP, null, 0, null);
        } else {
            String url = "http://help.example/clt_server/web/help/helpClient.do";
            Bundle bundle = new Bundle();
            bundle.putString("activityUrl", url);
            bundle.putString("request_type", "other");
            bundle.putBoolean("isSeeResult", false);
            ActivityManager.gotoActivity(ApplicationSettingActivity.this, ActivityManager.ACTIVITY_WEBVIEW, bundle, 0, null);
        }
    }

    /**
     * 清理缓存
     */
    private void doCleanCache() {

        // 停止计算缓存大小的任务
        if (cacheSizeAsyncTask != null && cacheSizeAsyncTask.getStatus() != AsyncTask.Status.FINISHED) {
            cacheSizeAsyncTask.cancel(true);
            cacheSizeAsyncTask = null;
            updateCacheStatus(false, 0);
        }

        showProgressDialog(ApplicationSettingActivity.this, null, getString(R.string.being_delete_cache), true);
        // An earlier cleaning runnable is asked to stop through setStop before being replaced; its
        // thread is not waited for.
        if(cleanCacheRunnable!=null){
            cleanCacheRunnable.setStop(true);
            cleanCacheRunnable = null;
        }
        cleanCacheRunnable = new CleanCacheRunnable(this, mHandler);
        // Each clean uses a new raw thread; the result comes back only through mHandler.
        Thread thread = new Thread(cleanCacheRunnable);
        thread.start();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Only cancelling the shared progress dialog is handled. The branches are checked in a
        // fixed order: token-login wait first, then cache cleaning, then a running update check.
        if(dialog==getProgressDialog()){
            if(isWaitingTokenLogin){
                // Stops the service by its action string, clears TokenService.isBeingTokenLogin so
                // later taps do not wait again, and opens the normal login flow instead.
                stopService(new Intent("tokenLogin.start"));
                isWaitingTokenLogin = false;
                if(tokenLoginReceiver!=null){
                    unregisterReceiver(tokenLoginReceiver);
                    tokenLoginReceiver = null;
                }
                TokenService.isBeingTokenLogin = false;
                MiguRingUtils.startUserLogin(mHandler);
            }else if(cleanCacheRunnable!=null){//清理缓存
                cleanCacheRunnable.setStop(true);
                cleanCacheRunnable = null;
                //计算缓存
                updateCacheStatus(true, 0);
                startThreadToComputeCacheSize();
            }else if(checkUpdateAsyncTask != null &&
                     checkUpdateAsyncTask.getStatus() == AsyncTask.Status.RUNNING){
                checkUpdateAsyncTask.stopTask();
                checkUpdateAsyncTask.cancel(true);
                checkUpdateAsyncTask = null;
            }
        }
    }

    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);

        // Each code below is posted to mHandler by a task, runnable or other caller that received
        // it; codes not listed are left to super.handleMessage.
        switch (msg.what) {
            case 13:
                updateUserInfoUI();
                break;
            case 50:
                Bundle bundle = msg.getData();
                closeRefreshAnimation();
                // The refresh animation closes for every message 50, even when the bundle is null
                // or the status fails, so the refresh button can be used again.
                if (bundle != null) {
                    String status = bundle.getString("status");
                    String desc = bundle.getString("desc");
                    //在用户资料更新后，更新本地个人中心界面的当前用户信息
                    if ("1200000".equals(status)) {
                        ArrayList<ContactStatuModel> contactStatusModelList = bundle.getParcelableArrayList("resultList");
                        if (contactStatusModelList != null && !contactStatusModelList.isEmpty()) {
                            // Only the first entry is used. Its VIP level and CRBT flag are copied
                            // only when its phone number matches the current user's, so a result
                            // for another number leaves the model unchanged.
                            ContactStatuModel contactStatuModel = contactStatusModelList.get(0);
                            String statusPhoneNumber = contactStatuModel.getPhoneNumber();
                            // The current user model is dereferenced without a null check on this
                            // path.
                            UserModel currentUserModel = UserProfile.getInstance().getUserModel();
                            if(!MiguRingUtils.isEmpty(statusPhoneNumber)&&
                               statusPhoneNumber.equals(currentUserModel.getPhoneNumber())){
                                currentUserModel.setMusicVipType(contactStatuModel.getLevel());
                                currentUserModel.setOpenCrbt(contactStatuModel.isOpenCRBT());
                            }
                            // Profile and monthly-package fields are copied only when the bundle
                            // marks the query as the user's own. Missing boolean keys fall back to
                            // false, and the int keys to 0.
                            boolean isQueryUserSelf = bundle.getBoolean("isUserSelf", false);
                            if (isQueryUserSelf) {
                                boolean canUserCRBTMonthly = bundle.getBoolean("canUseCRBTMonthly", false);
                                boolean openCRBTMonthly = bundle.getBoolean("openCRBTMonthly", false);
                                int cRBTMonthlyFee = bundle.getInt("crbtMonthlyFee", 0);
                                String cRBTMonthlyLevelDiscounts = bundle.getString("crbtMonthlyLevelDiscounts");
                                String nickname = bundle.getString("nickName");
                                String imgUrl = bundle.getString("imgUrl");
                                int countOfUpload = bundle.getInt("countOfUpload");
                                int crbtNumber = bundle.getInt("crbtNumber");
                                boolean openDIYMonthly = bundle.getBoolean("openDIYMonthly", false);
                                boolean centerCrbtGateway = bundle.getBoolean("centerCrbtGateway", false);
                                
                                //更新用户客户端包月信息
                                currentUserModel.setCanUseCRBTMonthly(canUserCRBTMonthly);
                                currentUserModel.setOpenCRBTMonthly(openCRBTMonthly);
                                currentUserModel.setCRBTMonthlyFee(cRBTMonthlyFee);
                                currentUserModel.setCRBTMonthlyLevelDiscounts(cRBTMonthlyLevelDiscounts);
                                currentUserModel.setNickName(nickname);
                                currentUserModel.setAvatarImgUrl(imgUrl);
                                currentUserModel.setCountOfUpload(countOfUpload);
                                currentUserModel.setCountOfCrbt(crbtNumber);
                                currentUserModel.setOpenDIYMonthly(openDIYMonthly);
                                currentUserModel.setCenterCrbtGateway(centerCrbtGateway);
                            }
                            // The in-memory model is updated first, then the rows are redrawn and
                            // the model is persisted.
                            updateUserInfoUI();
                            // 保存用户信息
                            MiguRingUtils.saveUserModel(ApplicationSettingActivity.this, null);
                        }
                    }

                    // The desc text is shown for every message 50 that has a bundle, whether the
                    // status succeeded or not.
                    Toast.makeText(ApplicationSettingActivity.this, desc, Toast.LENGTH_SHORT).show();
                }
                break;
                //清理缓存响应
            case 1312:
                // Cleaning finished: the dialog closes and the size row is set to 0 bytes, which
                // shows "0.0M".
                dismissProgressDialog();
                Toast.makeText(ApplicationSettingActivity.this, R.string.clear_cache_succ, Toast.LENGTH_SHORT).show();
                updateCacheStatus(false, 0);
                break;
            // Shows the same success toast but leaves the progress dialog and the size row
            // untouched.
            case 1111:
                Toast.makeText(ApplicationSettingActivity.this, R.string.clear_cache_succ, Toast.LENGTH_SHORT).show();
                break;
            //计算缓存
            case 8738:
                // msg.obj must be a Long byte count; another type throws ClassCastException, and
                // null throws NullPointerException on unboxing.
                long size = (Long)(msg.obj);
                updateCacheStatus(false,size);
                break;
            case 25:
                Bundle checkUpdateBundle = msg.getData();
                // The checking dialog is closed before the response is handled, so the update
                // dialog or toast shows on its own.
                dismissProgressDialog();
                doCheckUpdateResponse(checkUpdateBundle);
                break;
        }

    }

    @Override
    public void onButtonClick(MiguDialog miguDialog, View clickView, int position) {
        // 注销
        if (miguDialog == logoutDialog && position == 0) {
            UserProfile.getInstance().logOut();
            // After UserProfile logs out, the saved model is overwritten with an empty string, the
            // two static red-point flags are cleared, and the account rows are redrawn.
            MiguRingUtils.saveUserModel(this, "");
            Constants.showUploadRedPoint = false;
            Constants.showUserCbtRedPoint = false;
            MiguRingUtils.writeActionLog(this, R.string.mobstat_logout, R.string.setting);
            updateUserInfoUI();
            Toast.makeText(ApplicationSettingActivity.this, R.string.logout_success, Toast.LENGTH_SHORT).show();
            //清除上传信息的后台任务。
            if(UploadManagerService.uploadManagerService!=null){
                UploadManagerService.uploadManagerService.stopSelf();
                UploadManagerService.uploadManagerService = null;
            }
        }
        // Runs for every button, so the dialog always closes after a choice.
        miguDialog.dismissDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Toggles take effect here, when the screen closes: the heartbeat service stops only if
        // both friend and topic notifications are off, and if either is on it is started with the
        // heartbeat action.
        if(!this.isOpenFriendBellNotification && !this.isOpenTopicNotification){
            Intent intent = new Intent(ApplicationSettingActivity.this,
                    HeartbeatService.class);
            stopService(intent);
        } else {
             Intent intent = new Intent(ApplicationSettingActivity.this,
                    HeartbeatService.class);
             intent.setAction("heartbeatActionStartHeartbeat");
            MiguRingUtils.startService(ApplicationSettingActivity.this, intent);
        }
        // The assistant service is driven the same way through implicit action intents: an update
        // request when the switch is on, a stop when it is off.
        if(isOpenBubble){//如果美铃助手设置开关打开，则通过网络更新数据
            Intent intent = new Intent("com.ixbenia.miguring.servie.bubbleUpdateDataByNet");
            MiguRingUtils.startService(this, intent);
        }else{
            Intent in = new Intent("com.ixbenia.miguring.servie.bubbleStop");
            stopService(in);
        }
        // Written only if some toggle was tapped: five entries, each a setting title with the on
        // or off suffix, including the call-helper flag that this screen never changes.
        if (isClicked){
            // 记录用户更改的推送情况
            MiguRingUtils.writeActionLog(this, R.string.mobstat_setting, getString(R.string.setting_title_friend_notification)
                    + (isOpenFriendBellNotification ? "开" : "关"));
            MiguRingUtils.writeActionLog(this, R.string.mobstat_setting, getString(R.string.setting_title_topic_notification)
                    + (isOpenTopicNotification ? "开" : "关"));
            MiguRingUtils.writeActionLog(this, R.string.mobstat_setting, getString(R.string.setting_title_call_helper)
                    + (isOpenCallHelper ? "开" : "关"));
            MiguRingUtils.writeActionLog(this, R.string.mobstat_setting, getString(R.string.setting_title_launcher_helper)
                    + (isOpenBubble ? "开" : "关"));
            MiguRingUtils.writeActionLog(this, R.string.mobstat_setting, getString(R.string.setting_title_Launcher_Music)
                    + (isOpenlaunchmusic ? "开" : "关"));
        }
        //中止异步任务
        if (queryUserInfoAsyncTask != null && queryUserInfoAsyncTask.getStatus() != AsyncTask.Status.FINISHED) {
            queryUserInfoAsyncTask.cancel(true);
            queryUserInfoAsyncTask = null;
        }
        if (cacheSizeAsyncTask != null && cacheSizeAsyncTask.getStatus() != AsyncTask.Status.FINISHED) {
            cacheSizeAsyncTask.cancel(true);
            cacheSizeAsyncTask = null;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK with request code 12 redraws the account rows; other results are ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case 12:
                updateUserInfoUI();
                break;
            }
        }
    }
    private void initWeidght(){
        // Every row follows the same steps: find the view, tag it with its constant, wrap it in a
        // holder, then set icon and title. The tag set here is what onClick switches on.
        View viewLogin = findViewById(R.id.settingItemLogin);
        viewLogin.setTag(SET_ITEM_TAG_LOGIN);
        holderLogin = new SettingItemHolder(viewLogin);
        holderLogin.getIvSettingLogo().setImageResource(R.drawable.setting_logo_login);
        holderLogin.getTvSettingTitle().setText(R.string.setting_title_login);
        holderLogin.getBottomLine().setVisibility(View.VISIBLE);
        
        // VIP
        View viewVip = findViewById(R.id.settingItemVip);
        // The VIP row gets a tag and a holder but no icon or title here.
        viewVip.setTag(SET_ITEM_TAG_VIP);
        holderVip = new SettingItemHolder(viewVip);

        // 个性化铃音
        View viewDiy = findViewById(R.id.settingItemDiy);
        viewDiy.setTag(SET_ITEM_TAG_DIY);
        holderDiy = new SettingItemHolder(viewDiy);
        holderDiy.getIvSettingLogo().setImageResource(R.drawable.setting_logo_diy);
        holderDiy.getTvSettingTitle().setText(R.string.sub_diy_title);

        // 修改密码
        View viewResetPwd = findViewById(R.id.settingItemResetPassword);
        viewResetPwd.setTag(SET_ITEM_TAG_RESET_PWD);
        holderResetPwd = new SettingItemHolder(viewResetPwd);
        holderResetPwd.getIvSettingLogo().setImageResource(R.drawable.setting_logo_reset_password);
        holderResetPwd.getTvSettingTitle().setText(R.string.setting_title_reset_password);

        // 注销
        View viewLogout = findViewById(R.id.settingItemLogout);
        viewLogout.setTag(SET_ITEM_TAG_LOGOUT);
        holderLogout = new SettingItemHolder(viewLogout);
        holderLogout.getIvSettingLogo().setImageResource(R.drawable.setting_logo_logout);
        holderLogout.getTvSettingTitle().setText(R.string.setting_title_logout);

       // 好友设置消息提醒
       View viewFriendNotification = findViewById(R.id.settingFriendItemNotification);
       viewFriendNotification.setTag(SET_FRIEND_ITEM_TAG_NOTIFICATION);
       holderFriendNotification = new SettingItemHolder(viewFriendNotification);
       holderFriendNotification.getIvSettingLogo().setImageResource(R.drawable.setting_friend_logo_notification);
       holderFriendNotification.getTvSettingTitle().setText(R.string.setting_title_friend_notification);
       //话题消息提醒
       View viewTopicNotification = findViewById(R.id.settingTopicItemNotification);
       viewTopicNotification.setTag(SET_TOPIC_ITEM_TAG_NOTIFICATION);
       holderTopicNotification = new SettingItemHolder(viewTopicNotification);
       holderTopicNotification.getIvSettingLogo().setImageResource(R.drawable.setting_topic_logo_notification);
       holderTopicNotification.getTvSettingTitle().setText(R.string.setting_title_topic_notification);

        // 美铃助手
        View viewLauncherHelper = findViewById(R.id.settingItemLauncherHelper);
        viewLauncherHelper.setTag(SET_ITEM_TAG_LAUNCHER_HELPER);
        holderLauncherHelper = new SettingItemHolder(viewLauncherHelper);
        holderLauncherHelper.getIvSettingLogo().setImageResource(R.drawable.setting_logo_launcher_helper);
        holderLauncherHelper.getTvSettingTitle().setText(R.string.setting_title_launcher_helper);
        // Starts hidden; updateBubbleSettingUI is the only code here that makes it visible.
        holderLauncherHelper.getContentView().setVisibility(View.GONE);

        // 开机拉起音乐
        View viewLauncherMusic = findViewById(R.id.settingItemLaunchMusic);
        viewLauncherMusic.setTag(SET_ITEM_TAG_LAUNCHER_Music);
        holderLauncherMusic = new SettingItemHolder(viewLauncherMusic);
        holderLauncherMusic.getIvSettingLogo().setImageResource(R.drawable.setting_logo_launchmusic);
        holderLauncherMusic.getTvSettingTitle().setText(R.string.setting_title_Launcher_Music);

        //推荐下载
        View viewMoreappreduce = findViewById(R.id.settingItemMoreappreduce);
        // A separate holder on the same view sets the end-icon padding before the channel check,
        // so the padding applies in both branches.
        SettingItemHolder holderMoreAppreduceRight = new SettingItemHolder(viewMoreappreduce);
        holderMoreAppreduceRight.getIvSettingEnd().setPadding(0, 0, Theme.size28, 0);
        // When hidden, the row gets no tag and holderMoreAppreduce stays null; the listener setup
        // below relies on that.
        if(isAnZhiChannel){
            viewMoreappreduce.setVisibility(View.GONE);
        }else{
            viewMoreappreduce.setTag(SET_ITEM_TAG_MOREAPPREDUCE);
            holderMoreAppreduce = new SettingItemHolder(viewMoreappreduce);
            holderMoreAppreduce.getIvSettingLogo().setImageResource(R.drawable.setting_logo_moreappreduce);
            holderMoreAppreduce.getTvSettingTitle().setText(R.string.setting_title_moreappreduce);
        }

        // 清理缓存
        View viewCleanCache = findViewById(R.id.settingItemCleanCache);
        // The clean-cache row has its own holder type, so its arrow is found by id and padded with
        // the same Theme.size28 as the other rows' end icons.
        viewCleanCache.findViewById(R.id.arrowCleanCache).setPadding(0, 0, Theme.size28, 0);
        viewCleanCache.setTag(SET_ITEM_TAG_CLEAN_CACHE);
        holderCleanCache = new SettingCleanCacheItemHolder(viewCleanCache);
        holderCleanCache.getIvCleanCacheLogo().setImageResource(R.drawable.setting_logo_clean_cache);
        holderCleanCache.getTvCleanCacheTitle().setText(R.string.setting_title_clean_cache);

        
        View viewOnlineCustome = findViewById(R.id.settingItemOnlineCustome);
        viewOnlineCustome.setTag(SET_ITEM_TAG_ONlINECUSTOM);
        holderOnlineCustome = new SettingItemHolder(viewOnlineCustome);
        holderOnlineCustome.getIvSettingLogo().setImageResource(R.drawable.setting_logo_onlinecustom);
        holderOnlineCustome.getTvSettingTitle().setText(R.string.setting_title_onlinecustom);
        holderOnlineCustome.getIvSettingEnd().setPadding(0, 0, Theme.size28, 0);
        
        View viewOnlineFAQ = findViewById(R.id.settingItemOnlineFAQ);
        viewOnlineFAQ.setTag(SET_ITEM_TAG_ONlINEFAQ);
        holderOnlineFAQ = new SettingItemHolder(viewOnlineFAQ);
        holderOnlineFAQ.getIvSettingLogo().setImageResource(R.drawable.setting_logo_faq);
        holderOnlineFAQ.getTvSettingTitle().setText(R.string.setting_title_onlinefaq);
        holderOnlineFAQ.getIvSettingEnd().setPadding(0, 0, Theme.size28, 0);

        // 意见反馈
        View viewFeedback = findViewById(R.id.settingItemFeedback);
        viewFeedback.setTag(SET_ITEM_TAG_FEEDBACK);
        holderFeedback = new SettingItemHolder(viewFeedback);
        holderFeedback.getIvSettingLogo().setImageResource(R.drawable.setting_logo_feedback);
        holderFeedback.getTvSettingTitle().setText(R.string.setting_title_feedback);
        holderFeedback.getIvSettingEnd().setPadding(0, 0, Theme.size28, 0);

        // 检查更新
        View viewCheckUpdate = findViewById(R.id.settingItemCheckUpdate);
        viewCheckUpdate.setTag(SET_ITEM_TAG_CHECK_UPDATE);
        holderCheckUpdate = new SettingItemHolder(viewCheckUpdate);
        holderCheckUpdate.getIvSettingLogo().setImageResource(R.drawable.setting_logo_checkupdate);
        holderCheckUpdate.getTvSettingTitle().setText(R.string.checkUpdate);
        holderCheckUpdate.getIvSettingEnd().setPadding(0, 0, Theme.size28, 0);

        // 使用帮助
        View viewHelp = findViewById(R.id.settingItemHelp);
        viewHelp.setTag(SET_ITEM_TAG_HELP);
        holderHelp = new SettingItemHolder(viewHelp);
        holderHelp.getIvSettingLogo().setImageResource(R.drawable.setting_logo_help);
        holderHelp.getTvSettingTitle().setText(R.string.setting_title_help);
        holderHelp.getIvSettingEnd().setPadding(0, 0, Theme.size28, 0);

        // 关于我们
        View viewAboutUs = findViewById(R.id.settingItemAboutUs);
        viewAboutUs.setTag(SET_ITEM_TAG_ABOUT_US);
        holderAboutUs = new SettingItemHolder(viewAboutUs);
        holderAboutUs.getIvSettingLogo().setImageResource(R.drawable.setting_logo_about_us);
        holderAboutUs.getTvSettingTitle().setText(R.string.setting_title_about_us);
        holderAboutUs.getBottomLine().setVisibility(View.VISIBLE);
        holderAboutUs.getIvSettingEnd().setPadding(0, 0, Theme.size28, 0);


        // Every row reports to this activity's onClick, which tells the rows apart by the view's
        // tag.
        holderLogin.getContentView().setOnClickListener(this);
        holderVip.getContentView().setOnClickListener(this);
        holderDiy.getContentView().setOnClickListener(this);
        holderResetPwd.getContentView().setOnClickListener(this);
        holderLogout.getContentView().setOnClickListener(this);
       //好友设置消息提醒
        holderFriendNotification.getContentView().setOnClickListener(this);
       //话题消息提醒
        holderTopicNotification.getContentView().setOnClickListener(this);
        holderLauncherHelper.getContentView().setOnClickListener(this);
        holderLauncherMusic.getContentView().setOnClickListener(this);
        // Matches the null holderMoreAppreduce left by the channel branch above.
        if(!isAnZhiChannel){
            holderMoreAppreduce.getContentView().setOnClickListener(this);
        }
        holderCleanCache.getContentView().setOnClickListener(this);
        holderFeedback.getContentView().setOnClickListener(this);
        holderCheckUpdate.getContentView().setOnClickListener(this);
        holderHelp.getContentView().setOnClickListener(this);
        holderAboutUs.getContentView().setOnClickListener(this);
        holderOnlineCustome.getContentView().setOnClickListener(this);
        holderOnlineFAQ.getContentView().setOnClickListener(this);
    }
    
    /**
     * 打开在线客服
     */
    private void doOnlineCustom(){
		OnlineCustomModel model = new OnlineCustomModel();
		// The sequence is the current time as two digits each for month, day, hour, minute and
		// second, plus three for milliseconds: 13 characters.
		String seq = new SimpleDateFormat("MMddHHmmssSSS")
				.format(Calendar.getInstance().getTime());
		String channelId = getString(R.string.online_custom_channelId);
		String servicetype = getString(R.string.online_custom_servicetype);
		String appid = getString(R.string.online_custom_appid);
		String usertype;
		String userId = "";
		String msisdn = "";
		String account = "";
		String email = "";
		String nickname = "";
		String detail = "";
		// 如果用户登录了,获取用户信息
		if (UserProfile.getInstance().isLogin()) {
			UserModel userModel = UserProfile.getInstance().getUserModel();
			boolean isMiguPassport = userModel.isMiguPassport();
			// 如果是通行证用户
			if (isMiguPassport) {
				usertype = getString(R.string.online_custom_usertype_integrate);
				userId = userModel.getPassId();
			}
			// 否则是音乐用户
			else {
				usertype = getString(R.string.online_custom_usertype_music);
				userId = userModel.getIdentityId();
			}
			msisdn = userModel.getPhoneNumber();
			nickname = userModel.getNickName();
		}
		// 否则是匿名用户
		else {
			usertype = getString(R.string.online_custom_usertype_anonymity);
		}
		// An empty user id forces the anonymous type even for a logged-in user, while the phone
		// number and nickname are still sent.
		if (MiguRingUtils.isEmpty(userId)) {
			usertype = this.getString(R.string.online_custom_usertype_anonymity);
		}
		model.setSeq(seq);
		model.setChannelId(channelId);
		model.setServicetype(servicetype);
		model.setAppid(appid);
		model.setUsertype(usertype);
		model.setUserId(userId);
		model.setMsisdn(msisdn);
		model.setAccount(account);
		model.setEmail(email);
		model.setNickname(nickname);
		model.setDetail(detail);
		// The signing string is OnlineCustomerUtils.concat over the model (called with true and
		// "hash") followed by the key from resources. Its MD5 hex is stored in the model before
		// the query string is built, so the hash goes out with the other fields.
		String hashSrc = OnlineCustomerUtils.concat(model, true, "hash") + getString(R.string.online_custom_baseKey);
		String hash = md5(hashSrc);
		model.setHash(hash);
		String url = "http://service.example/api/onlineWap?";
		// The same concat builds the query string, here called with "=" and "&", and appends it to
		// the service address.
		url += OnlineCustomerUtils.concat(model, false, "", "=", "&");
		Bundle bundle = new Bundle();
		bundle.putString("activityUrl", url);
		bundle.putString("request_type", "onlinecustomer");
		bundle.putBoolean("isSeeResult", true);
		ActivityManager.gotoActivity(ApplicationSettingActivity.this,
				52, bundle, 0, null);
    }
	/**
	 * Returns 32 lowercase hex characters for the UTF-8 bytes of the input. Both checked
	 * exceptions are wrapped in RuntimeException, and a null input throws NullPointerException
	 * from getBytes.
	 */
	public static String md5(String string) {
		byte[] hash;
		try {
			hash = MessageDigest.getInstance("MD5").digest(
					string.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException("MD5 should be supported?", e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException("UTF-8 should be supported?", e);
		}
		StringBuilder hex = new StringBuilder(hash.length * 2);
		for (byte b : hash) {
			// Masking with 0xFF makes negative bytes positive (-1 becomes 255, "ff"), and values
			// below 0x10 get a leading zero because toHexString drops it: 0x0A becomes "0a", not
			// "a".
			if ((b & 0xFF) < 0x10)
				hex.append("0");
			hex.append(Integer.toHexString(b & 0xFF));
		}
		return hex.toString();
	}
	private void doOnlineFAQ(){
		// A fixed page with no user data, opened in the web view with request_type "onlinefaq" and
		// isSeeResult false.
		String url ="http://service.example/api/knowledgeWap?channelId=1104";
		Bundle bundle = new Bundle();
		bundle.putString("activityUrl", url);
		bundle.putString("request_type", "onlinefaq");
		bundle.putBoolean("isSeeResult", false);
		ActivityManager.gotoActivity(ApplicationSettingActivity.this, ActivityManager.ACTIVITY_WEBVIEW, bundle, 0, null);
	}
}
