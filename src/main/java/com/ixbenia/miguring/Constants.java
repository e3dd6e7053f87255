/*
 * Holds the process-wide constants and mutable static state that screens, players and background
 * tasks read and write directly, with no accessors or locking between them. Final strings give
 * request header values, DIY source kinds and the event ids handed to statistics calls. The
 * non-final fields carry client identity, screen size, location, preview playback progress,
 * refresh and red-dot flags, and cached contact and ring data. Many of them hold nothing useful
 * until other code assigns them, and several collections start null, so readers must check before
 * use. Every field is static, so values last until the process ends, not until a screen closes.
 */
package com.ixbenia.miguring;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Build;

import com.ixbenia.miguring.model.ADModel;
import com.ixbenia.miguring.model.AlertToneModel;
import com.ixbenia.miguring.model.ContactModel;
import com.ixbenia.miguring.model.ContactStatuModel;
import com.ixbenia.miguring.model.MessageOrder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 全局常量与进程内共享状态
 *
 */
public class Constants {

    /********
     * 请求头：客户端信息
     */
    public static final String CLIENT_VERSION = AppConfig.userAgent;// 客户端版本，最后一个"-"后为版本号
    /**
     * Not final, so its value is whatever was last assigned; code that sends it must run after the
     * channel setting has been applied.
     */
    public static String CHANNEL = "";// 渠道号，可由配置文件channel_id改写
    public static String SECOND_CHANNEL = "";// 二级渠道号，可由配置文件second_channel改写
    /**
     * These device identifiers are filled in at runtime by other code; anything that reads them
     * earlier sees only the initial value.
     */
    public static String IMEI = "";
    public static String IMSI = "";
    public static String MAC = "";
    /**
     * Build.MODEL does not change while the app runs, so reading it once at class load is enough.
     */
    public static final String MODEL_NAME = Build.MODEL;// 机型

    // 统一认证(migusso)应用标识
    public static final String PASS_APP_ID = "";
    public static final String PASS_APP_KEY = "";

    // 屏幕信息
    public static float density = Resources.getSystem().getDisplayMetrics().density;
    /**
     * Like density just above, these are read from the system display metrics once, when the class
     * loads, in whatever orientation the screen has at that moment. Nothing here refreshes them on
     * rotation, so width and height can swap meaning. Theme avoids this by taking the smaller of
     * the two.
     */
    public static int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
    public static int screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;

    // 定位
    public static boolean locationSucc = false;
    /**
     * Both default to 0.0 until assigned. Because 0,0 is itself a real coordinate, only a separate
     * flag such as locationSucc can tell that no position has been set.
     */
    public static double latitude;
    public static double longitude;

    public static boolean isCMCCSimCard = false;// 是否移动SIM卡
    public static boolean autoLogin = false;
    public static boolean canInitByCmwap = false;
    /**
     * Default 0 until assigned.
     */
    public static int serviceHotWordsVersion;
    /**
     * Null until assigned.
     */
    public static String recommendUrl;// 应用推荐地址

    /********
     * 试听状态
     */
    public static String mCurListenUrl;// 当前试听地址
    public static String lastListenUrl;// 上次试听地址
    /**
     * An int byte count, so it cannot hold lengths of 2 GiB or more; starts at 0.
     */
    public static int lastBufferLength;// 已缓冲的试听文件长度
    public static boolean listen_download = false;// 试听文件已下载
    /**
     * Compared as a plain int. Because 0 is also the field's default, it reads as buffering before
     * anything has assigned it.
     */
    public static int bufferState;// 0：缓冲中 1：缓冲完成 2：缓冲失败 3：开始缓冲
    /**
     * Nothing here clamps the value, so writers must keep it within 0-100.
     */
    public static int bufferProgress;// 缓冲进度 0-100
    /**
     * These codes differ from AppState.playState, where 1 also means playing but 2 means buffering
     * failed, so the two fields must not be mixed. The default 0 is not one of the codes listed
     * here.
     */
    public static int playState;// 1：播放中 2：播放完成 3：播放异常
    public static String windVanePlayPhoneNo;// 风向标正在试听的号码
    /**
     * A static reference keeps this Activity reachable for as long as the field points to it, so
     * replace or clear it once that screen is gone.
     */
    public static Activity mPlayingActivity;// 发起播放的界面

    // 刷新标记
    public static boolean ISREFRESH_RECOMMEND = true;
    /**
     * All three start true, so the first check of each finds a refresh pending. They are plain
     * booleans, not volatile, so a write on one thread is not guaranteed to be seen at once on
     * another.
     */
    public static boolean ISREFRESH_CHARTS = true;
    public static boolean ISREFRESH_CLASSIFY = true;
    public static boolean isCoverServiceRunning = false;
    /**
     * Starts false; it changes only when some code assigns it.
     */
    public static boolean showBannerAd = false;

    // 红点
    public static boolean showDownloadRedPoint = false;
    /**
     * The red-dot flags start false and keep their value for the life of the process, not just of
     * the screen that shows them.
     */
    public static boolean showUploadRedPoint = false;
    public static boolean showUserCbtRedPoint = false;

    // 情景彩铃倒计时
    public static String currentCountdownTime;
    /**
     * Paired with currentCountdownTime above; both are plain statics with no change notification,
     * so readers have to poll them.
     */
    public static boolean needUpdateCountdownTime = false;

    /********
     * 好友与联系人
     */
    public static List<ContactModel> contactListAll = new ArrayList<ContactModel>();
    /**
     * Plain ArrayLists without synchronization. Fill and read them on one thread, or guard them,
     * because iterating while another thread adds can throw ConcurrentModificationException or
     * return partial data.
     */
    public static List<ContactModel> contactListCmcc = new ArrayList<ContactModel>();
    /**
     * HashSet drops duplicates through ContactModel's equals and hashCode. Two ContactModel
     * objects count as one contact only if those methods treat them as equal.
     */
    public static Set<ContactModel> contactCrbtList = new HashSet<ContactModel>();// 已开通彩铃的联系人
    public static Set<ContactModel> notContactCrbtList = new HashSet<ContactModel>();// 未开通彩铃的联系人
    /**
     * Null until assigned, so the first writer has to create the map before putting entries.
     */
    public static HashMap<String, ContactStatuModel> contactQueried;// 已查询过的联系人状态
    /**
     * The only collection here built for concurrent access. It still starts null, so the first
     * writer must create it, and the inner Sets get only whatever guarantees the writer's own Set
     * provides.
     */
    public static ConcurrentHashMap<String, Set<MessageOrder>> friendsOrderToneMap;// 好友推荐的铃音
    /**
     * Used together with needPositionContact below; null until assigned.
     */
    public static String newestFriendPhoneNo;// 需要定位的新好友
    public static boolean needPositionContact = false;
    /**
     * Null until assigned, so readers must check before calling contains.
     */
    public static HashSet<String> unCmccPhoneSet;// 非移动号段

    /**
     * Both maps start null and must be created before first use.
     */
    public static HashMap<String, ADModel> hitSongSegmentMap;
    public static HashMap<String, List<String>> keywordPreMap;// 关键字联想缓存
    /**
     * Starts as an empty list, never null; it is a plain ArrayList with no synchronization.
     */
    public static ArrayList<AlertToneModel> mLocalDIYDataList = new ArrayList<AlertToneModel>();// 本地DIY铃音

    /********
     * DIY来源
     */
    public static String MUSIC_SOURCE;
    /**
     * Both start null and have no link in the code to the four fixed kinds below.
     */
    public static String MUSIC_ENTRA;
    /**
     * Compare against these with equals rather than ==, since a source string built at runtime is
     * not the same object as the literal.
     */
    public static final String MUSIC_UPLOAD = "upload";// 上传
    public static final String MUSIC_CLIP = "clip";// 剪辑
    public static final String MUSIC_RECORDING = "recording";// 录音
    public static final String MUSIC_ACTIVITY = "activity";// 活动

    /********
     * 统计事件
     */
    public static final String DOWNLOAD_MUSIC = "download_music";
    /**
     * Each value is the event id itself. Renaming a constant changes nothing at runtime, but
     * editing its string changes the id that callers pass on.
     */
    public static final String DOWNLOAD_MUSIC_SUCCEED = "download_music_succeed";
    public static final String UPLOAD_MUSIC = "upload_music";
    public static final String UPLOAD_MUSIC_SUCCEED = "upload_music_succeed";
    public static final String ORDER_TONE = "order_tone";
    public static final String SEARCH = "search";
    public static final String SHARE_SINA_WEIBO = "share_sina_weibo";
    public static final String SHARE_WEIXIN_FRIEND = "share_weixin_friend";
    public static final String SHARE_WEIXIN_CIRCLE = "share_weixin_circle";
    public static final String SHARE_OTHER = "share_other";
    public static final String CLUB_USER_SUBSCRIBE_SUCCEED = "club_user_subscribe_succeed";
    public static final String CLUB_USER_SUBSCRIBE_FAILURE = "club_user_subscribe_failure";

    /**
     * In this group, as in the statistics ids above, every value is its constant's name in lower
     * case. New ids that follow the same pattern are easy to find from either side.
     */
    public static final String MGR_LOGIN = "mgr_login";
    public static final String MGR_GIVE = "mgr_give";
    public static final String MGR_CRBT = "mgr_crbt";
    public static final String MGR_UPLOADPICTURE_HEADPICTURE = "mgr_uploadpicture_headpicture";
    public static final String MGR_USER_UPGRADE_SUCCEED = "mgr_user_upgrade_succeed";
    // 设置
    public static final String MGR_APPSET = "mgr_appset";
    public static final String MGR_APPSET_ABOUT = "mgr_appset_about";
    public static final String MGR_APPSET_ADVICE = "mgr_appset_advice";
    public static final String MGR_APPSET_APPRECOM = "mgr_appset_apprecom";
    public static final String MGR_APPSET_CHECKUPDATE = "mgr_appset_checkupdate";
    public static final String MGR_APPSET_CLEARCACHE = "mgr_appset_clearcache";
    public static final String MGR_APPSET_COLORDIY = "mgr_appset_colordiy";
    public static final String MGR_APPSET_FRIENDING_MESSNOTICE = "mgr_appset_friending_messnotice";
    public static final String MGR_APPSET_HELP = "mgr_appset_help";
    public static final String MGR_APPSET_LOGIN = "mgr_appset_login";
    public static final String MGR_APPSET_LOGOUT = "mgr_appset_logout";
    public static final String MGR_APPSET_ONLINE_CUSTOMER = "mgr_appset_online_customer";
    public static final String MGR_APPSET_OPENCLUBUSER = "mgr_appset_openclubuser";
    public static final String MGR_APPSET_RESETPASSWORD = "mgr_appset_resetpassword";
    public static final String MGR_APPSET_START_MUSIC = "mgr_appset_start_music";
    public static final String MGR_APPSET_TOPICACTIVITY_MESSNOTICE = "mgr_appset_topicactivity_messnotice";
    public static final String MGR_APPSET_WINDOWFLOAT = "mgr_appset_windowfloat";
    // 发现
    public static final String MGR_DISCOVER_FRIENDRING_OPEN = "mgr_discover_friendring_open";
    public static final String MGR_DISCOVER_FRIENDRING_NOTOPEN = "mgr_discover_friendring_notopen";
    public static final String MGR_DISCOVER_FRIENDRING_OPEN_TACRBT = "mgr_discover_friendring_open_tacrbt";
    // DIY
    public static final String MGR_DIY_BANNER = "mgr_diy_banner";
    public static final String MGR_DIY_CRBT_CHOOSE = "mgr_diy_crbt_choose";
    public static final String MGR_DIY_DAREN_CHART_HEAD = "mgr_diy_daren_chart_head";
    public static final String MGR_DIY_DAREN_CHART_PLAY = "mgr_diy_daren_chart_play";
    public static final String MGR_DIY_DIYACTIVITY = "mgr_diy_diyactivity";
    public static final String MGR_DIY_DIYACTIVITYMYMATCH_CANCEL = "mgr_diy_diyactivitymymatch_cancel";
    public static final String MGR_DIY_DIYACTIVITYMYMATCH_RECO = "mgr_diy_diyactivitymymatch_reco";
    public static final String MGR_DIY_DIYACTIVITY_CHARTS = "mgr_diy_diyactivity_charts";
    public static final String MGR_DIY_DIYACTIVITY_HEAD = "mgr_diy_diyactivity_head";
    public static final String MGR_DIY_DIYACTIVITY_MATCHLIST = "mgr_diy_diyactivity_matchlist";
    public static final String MGR_DIY_DIYACTIVITY_MYMATCH = "mgr_diy_diyactivity_mymatch";
    public static final String MGR_DIY_DIYACTIVITY_MYMATCH_DAREN = "mgr_diy_diyactivity_mymatch_daren";
    public static final String MGR_DIY_DIYACTIVITY_PLAY = "mgr_diy_diyactivity_play";
    public static final String MGR_DIY_IWANTDIY_CANCEL = "mgr_diy_iwantdiy_cancel";
    public static final String MGR_DIY_IWANTDIY_DAREN = "mgr_diy_iwantdiy_daren";
    public static final String MGR_DIY_IWANTDIY_LAZYMAN = "mgr_diy_iwantdiy_lazyman";
    public static final String MGR_DIY_IWANTDIY_RECO = "mgr_diy_iwantdiy_reco";
    public static final String MGR_DIY_IWANT_DIY = "mgr_diy_iwant_diy";
    public static final String MGR_DIY_MAJOR_BACK = "mgr_diy_major_back";
    public static final String MGR_DIY_MAJOR_CANCEL = "mgr_diy_major_cancel";
    public static final String MGR_DIY_MAJOR_FINISH = "mgr_diy_major_finish";
    public static final String MGR_DIY_MAJOR_PLAY = "mgr_diy_major_play";
    public static final String MGR_DIY_SELECTRING_BACK = "mgr_diy_selectring_back";
    public static final String MGR_DIY_SELECTRING_YES = "mgr_diy_selectring_yes";
    public static final String MGR_DIY_SPEC_BABY = "mgr_diy_spec_baby";
    public static final String MGR_DIY_SPEC_BACK = "mgr_diy_spec_back";
    public static final String MGR_DIY_SPEC_BATHROOM = "mgr_diy_spec_bathroom";
    public static final String MGR_DIY_SPEC_BOY = "mgr_diy_spec_boy";
    public static final String MGR_DIY_SPEC_CANCEL = "mgr_diy_spec_cancel";
    public static final String MGR_DIY_SPEC_CANYOU = "mgr_diy_spec_canyou";
    public static final String MGR_DIY_SPEC_CINEMA = "mgr_diy_spec_cinema";
    public static final String MGR_DIY_SPEC_CONCERT = "mgr_diy_spec_concert";
    public static final String MGR_DIY_SPEC_ELECT = "mgr_diy_spec_elect";
    public static final String MGR_DIY_SPEC_EMPTYHOUSE = "mgr_diy_spec_emptyhouse";
    public static final String MGR_DIY_SPEC_FINISH = "mgr_diy_spec_finish";
    public static final String MGR_DIY_SPEC_GIRL = "mgr_diy_spec_girl";
    public static final String MGR_DIY_SPEC_KTV = "mgr_diy_spec_ktv";
    public static final String MGR_DIY_SPEC_OLDMAN = "mgr_diy_spec_oldman";
    public static final String MGR_DIY_SPEC_PLAY = "mgr_diy_spec_play";
    public static final String MGR_DIY_SPEC_PLAYHOUSE = "mgr_diy_spec_playhouse";
    public static final String MGR_DIY_SPEC_RECOROOM = "mgr_diy_spec_recoroom";
    public static final String MGR_DIY_SPEC_ROBOT = "mgr_diy_spec_robot";
    public static final String MGR_DIY_SPEC_SKY = "mgr_diy_spec_sky";
    public static final String MGR_DIY_SPEC_SPEAKER = "mgr_diy_spec_speaker";
    public static final String MGR_DIY_WORKING_UPCRBT_BACK = "mgr_diy_working_upcrbt_back";
    public static final String MGR_DIY_WORKING_UPCRBT_CONTACT = "mgr_diy_working_upcrbt_contact";
    public static final String MGR_DIY_WORKING_UPCRBT_SAVELOCAL = "mgr_diy_working_upcrbt_savelocal";
    public static final String MGR_DIY_WORKING_UPCRBT_SETCLOCK = "mgr_diy_working_upcrbt_setclock";
    public static final String MGR_DIY_WORKING_UPCRBT_SETCRBT = "mgr_diy_working_upcrbt_setcrbt";
    public static final String MGR_DIY_WORKING_UPCRBT_SETRING = "mgr_diy_working_upcrbt_setring";
    public static final String MGR_DIY_WORKING_UPCRBT_SETSMS = "mgr_diy_working_upcrbt_setsms";
    // 我的
    public static final String MGR_MAIN_LOGIN = "mgr_main_login";
    public static final String MGR_MAIN_REGIST_SUCCEED = "mgr_main_regist_succeed";
    public static final String MGR_MAIN_START_RECOM = "mgr_main_start_recom";
    public static final String MGR_MAIN_MY_CLUBUSER = "mgr_main_my_clubuser";
    public static final String MGR_MAIN_MY_CRBTMONTH = "mgr_main_my_crbtmonth";
    public static final String MGR_MAIN_MY_DIYMONTH = "mgr_main_my_diymonth";
    public static final String MGR_MAIN_MY_DIYWORKS = "mgr_main_my_diyworks";
    public static final String MGR_MAIN_MY_DIYWORKS_DIYCRBT = "mgr_main_my_diyworks_diycrbt";
    public static final String MGR_MAIN_MY_DIYWORKS_DIYCRBT_CLUBUSER = "mgr_main_my_diyworks_diycrbt_clubuser";
    public static final String MGR_MAIN_MY_DIYWORKS_DIYCRBT_DIYMONTH = "mgr_main_my_diyworks_diycrbt_diymonth";
    public static final String MGR_MAIN_MY_DIYWORKS_LOCALDIY = "mgr_main_my_diyworks_localdiy";
    public static final String MGR_MAIN_MY_DIYWORKS_LOCALDIY_ALLDELETE = "mgr_main_my_diyworks_localdiy_alldelete";
    public static final String MGR_MAIN_MY_DIYWORKS_LOCALDIY_DELETE = "mgr_main_my_diyworks_localdiy_delete";
    public static final String MGR_MAIN_MY_DIYWORKS_LOCALDIY_SETCLOCK = "mgr_main_my_diyworks_localdiy_setclock";
    public static final String MGR_MAIN_MY_DIYWORKS_LOCALDIY_SETRING = "mgr_main_my_diyworks_localdiy_setring";
    public static final String MGR_MAIN_MY_DIYWORKS_LOCALDIY_SETSMS = "mgr_main_my_diyworks_localdiy_setsms";
    public static final String MGR_MAIN_MY_DOWN = "mgr_main_my_down";
    public static final String MGR_MAIN_MY_DOWN_ALLDELETE = "mgr_main_my_down_alldelete";
    public static final String MGR_MAIN_MY_DOWN_CONTACT = "mgr_main_my_down_contact";
    public static final String MGR_MAIN_MY_DOWN_DELETE = "mgr_main_my_down_delete";
    public static final String MGR_MAIN_MY_DOWN_SETCLOCK = "mgr_main_my_down_setclock";
    public static final String MGR_MAIN_MY_DOWN_SETRING = "mgr_main_my_down_setring";
    public static final String MGR_MAIN_MY_DOWN_SETSMS = "mgr_main_my_down_setsms";
    public static final String MGR_MAIN_MY_HEADPICTURE = "mgr_main_my_headpicture";
    public static final String MGR_MAIN_MY_HEADPIC_FROMPICLIB = "mgr_main_my_headpic_frompiclib";
    public static final String MGR_MAIN_MY_HEADPIC_TAKEPHOTO = "mgr_main_my_headpic_takephoto";
    public static final String MGR_MAIN_MY_PLAYALARMRING = "mgr_main_my_playalarmring";
    public static final String MGR_MAIN_MY_PLAYCOMERING = "mgr_main_my_playcomering";
    public static final String MGR_MAIN_MY_PLAYNOTICERING = "mgr_main_my_playnoticering";
    public static final String MGR_MAIN_MY_SETALARMRING = "mgr_main_my_setalarmring";
    public static final String MGR_MAIN_MY_SETCOMERING = "mgr_main_my_setcomering";
    public static final String MGR_MAIN_MY_SETCRBT = "mgr_main_my_setcrbt";
    public static final String MGR_MAIN_MY_SETNOTICERING = "mgr_main_my_setnoticering";
    public static final String MGR_MAIN_MY_USERINFO = "mgr_main_my_userinfo";
    // 用户信息
    public static final String MGR_MYUSER_INFO = "mgr_myuser_info";
    public static final String MGR_MYUSER_INFO_CLUBUSER = "mgr_myuser_info_clubuser";
    public static final String MGR_MYUSER_INFO_CRBTMONTH = "mgr_myuser_info_crbtmonth";
    public static final String MGR_MYUSER_INFO_DIYMONTH = "mgr_myuser_info_diymonth";
    public static final String MGR_MYUSER_INFO_HEADPICTURE = "mgr_myuser_info_headpicture";
    public static final String MGR_MYUSER_INFO_HEADPIC_FROMPICLIB = "mgr_myuser_info_headpic_frompiclib";
    public static final String MGR_MYUSER_INFO_HEADPIC_TAKEPHOTO = "mgr_myuser_info_headpic_takephoto";
    public static final String MGR_MYUSER_INFO_LOGOUT = "mgr_myuser_info_logout";
    public static final String MGR_MYUSER_INFO_MODIFY_NICKNAME = "mgr_myuser_info_modify_nickname";
    public static final String MGR_MYUSER_INFO_MODIFY_PASSWORD = "mgr_myuser_info_modify_password";
    public static final String MGR_MYUSER_INFO_REFRESH = "mgr_myuser_info_refresh";
    public static final String MGR_MYUSER_INFO_UPGRADE_MIGUUSER = "mgr_myuser_info_upgrade_miguuser";
    // 铃音库
    public static final String MGR_RINGLIBRARY_CHARTS = "mgr_ringlibrary_charts";
    public static final String MGR_RINGLIBRARY_CHARTS_CHART = "mgr_ringlibrary_charts_chart";
    public static final String MGR_RINGLIBRARY_FREERING = "mgr_ringlibrary_freering";
    public static final String MGR_RINGLIBRARY_KIND = "mgr_ringlibrary_kind";
    public static final String MGR_RINGLIBRARY_KIND_CLICK = "mgr_ringlibrary_kind_click";
    public static final String MGR_RINGLIBRARY_RECOM = "mgr_ringlibrary_recom";
    public static final String MGR_RINGLIBRARY_RECOM_BANNER = "mgr_ringlibrary_recom_banner";
    public static final String MGR_RINGLIBRARY_RECOM_HOT = "mgr_ringlibrary_recom_hot";
    public static final String MGR_RINGLIBRARY_RECOM_ONE = "mgr_ringlibrary_recom_one";
    public static final String MGR_RINGLIBRARY_RECOM_RINGBOX = "mgr_ringlibrary_recom_ringbox";
    public static final String MGR_RINGLIBRARY_RECOM_WELLCHOSEN = "mgr_ringlibrary_recom_wellchosen";
    // 专题活动
    public static final String MGR_TOPICACTIVITY_CHARTS = "mgr_topicactivity_charts";
    public static final String MGR_TOPICACTIVITY_MATCHLIST = "mgr_topicactivity_matchlist";
    public static final String MGR_TOPICACTIVITY_MYMATCH = "mgr_topicactivity_mymatch";
    public static final String MGR_TOPICACTIVITY_MYMATCH_CANCEL = "mgr_topicactivity_mymatch_cancel";
    public static final String MGR_TOPICACTIVITY_MYMATCH_DAREN = "mgr_topicactivity_mymatch_daren";
    public static final String MGR_TOPICACTIVITY_MYMATCH_RECO = "mgr_topicactivity_mymatch_reco";
}
