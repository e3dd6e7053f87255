/*
 * Shared constants: login-method labels, verification-code purpose keys, widget keys and state
 * codes, scene tone titles, download links, and package and launcher names of two other apps.
 * Fields in an interface are implicitly public static final, so even the ones declared here
 * without final cannot be reassigned. Because they are compile-time constants, callers inline
 * their values and must be recompiled when a value changes.
 */
package com.ixbenia.miguring;

/**
 * 常量类
 *
 */
public interface AppConstants {

    /**
     * 登录方式---cmwap
     */
    public static final String LOGIN_TYPE_CMWAP = "cmwap";
    /**
     * 登录方式---token登录
     */
    public static final String LOGIN_TYPE_TOKEN = "token登录";

    /**
     * 登录方式---短信登录
     */
    public static final String LOGIN_TYPE_SMS = "短信登录";

    /**
     * 登录方式---密码登录
     */
    public static final String LOGIN_TYPE_PASSWORD = "帐号密码";

    /**
     * 验证码标识：用户登录
     */
    public static String VERIFYCODE_TYPE_LOGIN = "verifyCodeLogin";

    /**
     * 验证码标识：用户注册
     */
    public static String VERIFYCODE_TYPE_REGISTE = "registe";
    /**
     * 验证码标识：绑定手机号
     */
    public static String VERIFYCODE_TYPE_BINDINGPHONENUMBER = "bindingPhoneNumber";

    /**
     * 验证码标识：重置密码
     */
    public static String VERIFYCODE_TYPE_RESET_PWD = "resetPassword";

    /**
     * 验证码标识：帐号升级
     */
    public static String VERIFYCODE_TYPE_PASSPORT_UPGRADE = "passportUpgrade";

    /**
     * Although it has no final modifier, this is implicitly final, so the value 10 is fixed and
     * inlined wherever it is read.
     */
    public static int DATA_NEXTPAGE_REFERENCE_POSITION = 10;

    // Widget start
    public final static String APPWIDGET_STATE = "widgetState";
    /**
     * Keys such as this one and those that follow are plain strings, so whoever reads a value must
     * use the exact same spelling as the writer.
     */
    public final static String APPWIDGET_LOGIN = "appwidget_login";

    public final static String APPWIDGET_TONE_LIST = "toneList";
    public final static String APPWIDGET_FREE_TONE_LIST = "freeToneList";

    public final static String APPWIDGET_CLICKED = "isClickedResult";

    public final static String APPWIDGET_COUNTDOWN_IN_SECOND = "countdown_in_second"; // 成功订购彩铃后铃音列表刷新倒计时时长秒
    /**
     * Widget state codes cover 0 through 5 with no repeats: 0 and 1 are the loading codes declared
     * below, and 2 to 5 are the display codes.
     */
    public final static int APPWIDGET_SHOW_TONES = 2; // 显示动态铃音列表
    public final static int APPWIDGET_SHOW_SCENTONE = 3; // 显示情景铃音
    public final static int APPWIDGET_SHOW_NO_TONE = 4; // 无铃音
    public final static int APPWIDGET_NOT_LOGIN = 5; // 未登录
    public final static int APPWIDGET_LOADING_STATE = 0; // 未加载
    public final static int APPWIDGET_LOADING_FALSE = 1; // 有铃音
    public final static String APPWIDGET_LOOPTYPE = "loopType";
    public final static String APPWIDGET_RINGTYPE = "ringType";
    public final static String APPWIDGET_LIST_POSITION = "list_position";

    // 情景铃音
    public final static String APPWIDGET_QJ_STR_XIUJIA = "正在休假"; // 休假
    /**
     * Three of these titles (FEIJI, SHANGKE, VIDEO) carry a (男) suffix, so an exact string
     * comparison must include it.
     */
    public final static String APPWIDGET_QJ_STR_CHUCHAI = "正在出差"; // 出差
    public final static String APPWIDGET_QJ_STR_FEIJI = "乘飞机(男)"; // 飞机
    public final static String APPWIDGET_QJ_STR_KAICHE = "正在开车"; // 开车
    public final static String APPWIDGET_QJ_STR_KAIHUI = "正在开会"; // 开会
    public final static String APPWIDGET_QJ_STR_SHANGKE = "上课(男)"; // 上课
    public final static String APPWIDGET_QJ_STR_VIDEO = "看电影(男)"; // 看电影
    public final static String APPWIDGET_QJ_STR_MANGLU = "现在很忙"; // 很忙

    /**
     * Caps a keyword map at 10 entries. It happens to share the value 10 with
     * DATA_NEXTPAGE_REFERENCE_POSITION, but the two constants are independent.
     */
    public final static int MAX_KEYWORD_PRE_MAP_SIZE = 10;
    // Widget end

    public final static String DOWNLOAD_URL_MUSIC="http://downloads.example/index.do?model=detail&tid=833&type=sst_d_down&cid=014002C&ucid=mglsup";
    /**
     * The three download links differ only in their tid and cid query parameters; all three use
     * the same ucid value.
     */
    public final static String DOWNLOAD_URL_AICHANGE = "http://downloads.example/index.do?model=detail&tid=6790&type=sst_d_down&cid=0146585&ucid=mglsup";
    //主题美图壁纸软件
    public final static String DOWNLOAD_URL_ZAZHI="http://downloads.example/index.do?model=detail&tid=6890&type=sst_d_down&cid=014000C&ucid=mglsup";

    //我的e音
    public final static String MIGU_AI_CHANG_PACKAGE_NAME = "com.iflytek.ihou.chang.app";
    /**
     * Each package constant is paired with a launcher constant whose class name begins with that
     * same package.
     */
    public final static String MIGU_AI_CHANG_LAUNCHER_NAME = "com.iflytek.ihou.chang.app.SplashActivty";

    //咪咕音乐包名
    public final static String MIGU_MUSIC_PACKAGE_NAME= "cmccwm.mobilemusic";
    //使用INTENT脚咪咕音乐约定Launcher页
    public final static String MIGU_MUSIC_LAUNCHER_NAME= "cmccwm.mobilemusic.ui.activity.PreSplashActivityMigu";
}
