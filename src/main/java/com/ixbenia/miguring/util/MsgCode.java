/*
 * Holds constants only: int codes whose names tie them to tasks, dialog buttons, downloads,
 * buffering and UI events, and String status codes grouped by request. The int codes share one
 * number space. Where a handler switches on them, a new code needs a value not used yet, and two
 * constants with equal values cannot both be case labels in one switch.
 */
package com.ixbenia.miguring.util;

public class MsgCode {

    /**
     * The only negative code. It is separate from TASK_QUERY_UPLOADED_SIZE, which is 84.
     */
    public static final int QUERY_UPLOADED_SIZE = -1;
    public static final int EXCEPTION_XML_PULL_PARSER = 1;
    public static final int EXCEPTION_IO = 2;
    public static final int EXPAND_ITEM_TO_PLAY = 4;
    public static final int DELETE_FILE_SUCC = 5;
    public static final int TASK_QUERY_PICWALL = 6;
    public static final int UPDATE_UPLOAD_STATE = 7;//更新上传状态
    public static final int UPLOAD_SINGLE_OVER = 8;//单次上传结果

    /**
     * Dialog codes 9 to 12 take values from the same range as the task codes, so the task codes
     * start at 13.
     */
    public static final int DIALOG_BUTTON_POSITIVE = 9;//custom dialog 点击确定按键
    public static final int DIALOG_BUTTON_NEGATIVE = 10;//取消
    public static final int DIALOG_BUTTON_NEUTRAL = 11;//自定义Dialog
    public static final int DIALOG_ITEM_LIST = 12;//列表

    public static final int TASK_USER_LOGIN = 13;// 用户登陆
    public static final int TASK_SUBSCRIBE_MUSIC_CLUB = 14;
    public static final int TASK_USER_LOGIN_CMWAP = 15;// 用户登陆
    public static final int TASK_USER_REGIST = 16;// 用户注册
    public static final int TASK_GET_VERYFYCODE = 17;// 获取修改密码验证码
    public static final int TASK_RESET_PASSWORD = 18;// 修改用户密码
    public static final int TASK_QUERY_MYTONES = 19;// 查询我的铃声
    public static final int TASK_SHOW_CHART_DETAIL = 20;// 查询榜单细信息
    public static final int TASK_KEYWORD_SEARCH = 21;// 关键字搜索
    public static final int TASK_SHOW_TONE_DETAIL = 22;// 查询单金曲信息
    public static final int TASK_SHOW_MUSICBOX_DETAIL = 23;// 查询炫铃盒信息
    public static final int TASK_ADD_TONES_TO_PLAYLIST = 24;// 添加音乐到播放列表
    public static final int TASK_CHECK_UPDATE = 25;// 系统升级
    public static final int TASK_ORDER_TONE = 26;// 订购彩铃
    public static final int TASK_DELETE_TONES = 27;// 删除我的铃声
    public static final int TASK_WIND_VANE = 28;// 榜单风向标
    public static final int TASK_QUERY_FRIEND_TONES = 29;// 查询好友的彩铃
    public static final int TASK_FEEDBACK = 30;// 建议
    public static final int TASK_SUBSCRIBE_CRBT = 31;// 订购单曲彩铃
    public static final int TASK_UPLOAD_PICTURE = 32;// 上传头像
    public static final int TASK_QUERY_PICTURE_UPLOADED_SIZE = 33;// 上传头像大小
    public static final int TASK_UPDATE_USER_INFO = 34;// 更新用户信息
    public static final int TASK_CONTACT_TYPE_GROUP = 35;// 本地分组
    public static final int TASK_CONTACT_TYPE_PHONE = 36;// 本机联系人
    public static final int TASK_CONTACT_TYPE_SIM = 37;// Sim联系人
    public static final int TASK_GET_TONE_DOWNLOAD_URL = 38;// 获取彩铃下载地址
    /**
     * The numbering skips 39 here and 48 below. The download codes 40 to 42 are kept apart from
     * the listen-buffer codes 43 to 46.
     */
    public static final int TASK_DOWNLOAD_TONE_CANCELLED = 40;//下载取消
    public static final int TASK_DOWNLOAD_TONE_EXCEPTION = 41;//下载异常
    public static final int TASK_DOWNLOAD_TONE_DONE = 42;//下载结束
    public static final int TASK_LISTEN_BUFFER_BEFORE = 43;//缓存
    public static final int TASK_LISTEN_BUFFER_PROGRESS = 44;//缓存进度
    public static final int TASK_LISTEN_BUFFER_DONE = 45;//缓存结束
    public static final int TASK_LISTEN_BUFFER_EXCEPTION = 46;//缓存异常
    public static final int TASK_MOVE_ONETONE_FROM_PLAYLIST = 47; /** 从播放列表移除彩铃 */
    public static final int TASK_GIVE_TONE = 49;//赠送
    public static final int TASK_QUERY_USER_INFO = 50;//查询用户信息
    public static final int TASK_MODIFY_SETTING_LOOP = 51; //播放设置列表全循环
    public static final int TASK_HOT_WORDS = 52;//获取热词数据
    public static final int TASK_ACTIVITY_INVITE = 53; //活动邀请
    public static final int JSCLICK_INTERFACE_CODE = 54;
    public static final int TASK_FRIEND_MSG_SYNC = 55; //好友信息隐私设置同步到服务器
    public static final int TASK_LIKE_USER = 56; //猜你喜欢
    public static final int TASK_LIKE_USER_DETAIL = 57; //猜你喜欢单页
    public static final int TASK_RESTORE_TO_GENERAL_TONE_MODE = 58;//彩铃循环播放的时候用户删除播放列表的时候 需要恢复为普通播放列表播放

    public static final int TASK_KEYWORD_LIST_BY_PRE = 59;//关键比搜索

    public static final int TASK_SUBSCRIBE_DIY_MONTHLY = 60;//订购DIY包月
    public static final int TASK_UNSUBSCRIBE_DIY_MONTHLY = 61;//退订DIY包月

    public static final int BUBBLE_TO_MAINTAB = 62;//气泡点击跳转到主TAB
    public static final int BUBBLE_GETDATA_BY_NET = 63;//气泡通过网络获取数据
    public static final int BUBBLE_GETDATA_BY_BUNDLE = 64;//气泡通过传递bundle获取数据
    public static final int BUBBLE_CHANGE_QJCL = 65;

    public static final int SINA_SHARE = 66;//新浪分享
    public static final int SINA_GET_TOKEN = 67;//新浪获取token
    public static final int WX_SHARE = 68;//微信分享

    public static final int DOWNLOAD_MUSIC_RESULT = 69;//下载彩铃的结果
    public static final int DOWNLOAD_MANAGER_UPDATE_UI = 70;//更新UI UPDATE_UI
    public static final int DOWNLOAD_MANAGER_UPDATE_PROGRESS = 71;//更新列表进度
    public static final int DOWNLOAD_MANAGER_MOVE_FILE = 72;//移动文件
    public static final int DOWNLOAD_MANAGER_SINGLE_OVER = 73;//单首歌下载完成
    public static final int TASK_DOWNLOAD_TONE_LOG = 74;//下载彩铃信息日志
    public static final int SET_DOWNLOAD_TONE_TOAST_INFO = 75;//彩铃下载过程中添加彩铃出现toast设置提示信息


    /**
     * These two values lie far above every other int code, so they cannot collide with the
     * sequential ones.
     */
    public static final int MSG_DELETED = 3429189;
    public static final int MSG_NOTYCHARTNAME_CHANGE = 3433286;



    /**
     * The declarations are out of order: 78 and 79 come before 76 and 77, and 80 to 89 continue
     * the sequence.
     */
    public static final int RECORD_AUDIO_EXCEPTION = 78; //录音异常
    public static final int TASK_PROGRESS_UPDATE = 79;
    public static final int TASK_GET_TAG_NAME_LIST = 76;
    public static final int TASK_SEARCH_TONE_BY_TAG_ID = 77;
    public static final int TASK_QUERY_CRBT_DIY = 80;
    public static final int TASK_DELETE_CRBT_DIY = 81;
    public static final int TASK_UPLOAD_CRBT_DIY = 82;
    public static final int TASK_RETURN_FILE_HASH = 83;
    public static final int TASK_QUERY_UPLOADED_SIZE = 84;
    public static final int TASK_RE_AUDIT_CRBT_DIY = 85;
    public static final int TASK_SUBSCRIBE_CRBT_MONTHLY = 86;
    public static final int TASK_SCAN_MEDIA_FINISH = 87;

    public static final int TASK_OPERATE_MEDIA_FINISH = 88; //结束彩铃操作

    public static final int PLAY_TONG_VOTING = 89;

    /**
     * The codes jump to 151 here. From 151 to 159 they cover the keyboard, picture wall, tag,
     * chart, activity picture wall and red-point tasks.
     */
    public static final int TASK_CHECK_PHONE_NUMBER = 151; //校验电话号码和校验码是否都正确
    public static final int SOFT_KEYBOARD_GONE = 152;//隐藏输入法
    public static final int SOFT_KEYBOARD_VISIBLE = 153;//显示输入法


    public static final int TASK_QUERYPICWALL = 154; // 获取图贴墙
    /**
     * Each request family pairs an int task code with String status codes. Because these are
     * Strings, matching them needs equals, not ==.
     */
    public static final String TASK_QUERYPICWAALL_REUQESTING = "1700002"; // 获取图贴墙中
    public static final String TASK_QUERYPICWALL_SUCCESS = "1700000"; // 已获取图贴墙
    public static final String TASK_QUERYPICWALL_FAIL = "1700001"; // 获取图贴墙失败
    public static final String TASK_QUERYPICWAALL_DEFAULT = "1700003"; // 获取图贴

    public static final int TASK_QUERYTAGNAMELIST = 155; // 获取色块数据 指定日期
    public static final String TASK_QUERYTAGNAMELIST_SUCCESS = "2051301"; // 获取色块成功状态
    public static final String TASK_QUERYTAGNAMELIST_FAIL = "2051302"; // 获取色块数据失败

    public static final int TASK_QUERYTHECHARTS = 156; // 获取榜单数据
    public static final String TASK_QUERYTHECHARTS_SUCCESS = "2051201"; // 获取榜单成功状态
    public static final String TASK_QUERYTHECHARTS_FAIL = "2051202"; // 获取榜单失败

    /**
     * Shares the value 155 with TASK_QUERYTAGNAMELIST, so the two cannot be told apart by value.
     */
    public static final int TASK_QUERY_DIY_PICWALL = 155; //查询DIY幅图墙

    public static final int TASK_QUERY_PIC_ACTIVITY = 157; // 获取活动图贴墙

    /**
     * 0x9F below is also 159, so TASK_SERVICE_PASSPORT_UPGRADE equals this code.
     */
    public static final int TASK_REDPOINT = 159; // 点击红点

    /**
     * A lone value of 96, outside both the 1–89 run and the 151–159 run.
     */
    public static final int TASK_SHOW_PLAY_RINK_DETAIL = 96; //显示播放栏的单页

    public static final String REDPOINT_FAIL = "2055102"; // 点击红点失败
    public static final String REDPOINT_SUCCESS = "2055101"; // 点击红点成功

    public static final String TASK_DIYMAIN_SUCCESS = "2053101"; // DIY图和乐统计成功状态
    public static final String TASK_DIYMAIN_FAIL = "2053102"; // DIY图和乐统计失败状态

    /**
     * Values 258 to 260 follow EXCEPTION_NET (0x100, which is 256) and TASK_AD (0x101, which is
     * 257).
     */
    public static final int TASK_UPGRADE_DIY_MONTHLY = 258; // 升级DIY包月
    public static final int TASK_JOIN_DIY = 259;
    public static final int TASK_BIND_PHONE = 260; //绑定手机号码


    /**
     * The ad status codes use a dotted string form unlike the other status strings, so matching
     * needs the exact text, dots included.
     */
    public static final String AD_SUCCESS = "2016.54.01";
    public static final String AD_REQUESTING = "2016.54.02";
    public static final String AD_FAIL = "2016.54.03";
    public static final String AD_DEFAULT = "2016.54.04";

    /**
     * These are hex literals: 0x9F is 159, 0x101 is 257 and 0x100 is 256.
     */
    public static final int TASK_SERVICE_PASSPORT_UPGRADE = 0x9F;
    public static final int TASK_AD = 0x101;
    public static final int EXCEPTION_NET = 0x100;


}
