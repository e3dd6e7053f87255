/*
 * Code values for tone tags, download states, playback and buffering status, club levels, tone
 * types, progress kinds, loop modes and ad targets. Every field is a public static final String or
 * int compile-time constant, so callers inline the values and must be recompiled when one changes.
 * Groups reuse the same small integers, so a value only has meaning together with the group it is
 * checked against.
 */
package com.ixbenia.miguring;

/**
 * 彩铃订购下载类型常量
 *
 */
public class TypeConstants {

    /**
     * The eleven tag values are distinct lowercase words.
     */
    public static final String TONE_TAG_PREMIERE = "premiere";// 最新
    public static final String TONE_TAG_HOT = "hot";// 最热
    public static final String TONE_TAG_RECOMMEND = "recommend";// 推荐
    public static final String TONE_TAG_EXCLUSIVE = "exclusive";// 独家
    public static final String TONE_TAG_MATE = "mate";// 朋友
    public static final String TONE_TAG_LOVER = "lover";// 情人
    public static final String TONE_TAG_LEADER = "leader";// 领导
    public static final String TONE_TAG_CUSTOMER = "customer";// 客户
    public static final String TONE_TAG_ELDER = "elder";// 父母
    public static final String TONE_TAG_FRIEND = "friend";// 亲友
    public static final String TONE_TAG_NEW = "new";// 彩蛋

    /**
     * Download states cover 0 through 7 with no gaps or repeats. MAX is 5, which is below FILESIZE
     * (6) and USER_FAILURE (7).
     */
    public static final int DOWN_UP_STATE_ONGOING = 0;// 下载中
    public static final int DOWN_UP_STATE_FAILURE = 1;// 下载失败
    public static final int DOWN_UP_STATE_OVER = 2;// 下载完成
    public static final int DOWN_UP_STATE_WAITING = 3;// 等待下载
    public static final int DOWN_UP_STATE_PAUSE = 4;// 暂停下载
    public static final int DOWN_UP_STATE_MAX = 5;// 正下载
    public static final int DOWN_UP_STATE_FILESIZE = 6;// 文件过大
    public static final int DOWN_UP_STATE_USER_FAILURE = 7;// 用户异常
    // 播放状态
    public static final int PLAY_ICON_TAG_FULL_SONG = 1;// 正在播放整首歌
    /**
     * Icon tags 1 and 2 share their values with PLAY_STATE_GOING and PLAY_STATE_ERROR, so the
     * value alone cannot tell the two groups apart.
     */
    public static final int PLAY_ICON_TAG_CRBT = 2;// 正在试听彩铃

    // 播放状态
    public static final int PLAY_STATE_GOING = 1;// 正在播放
    public static final int PLAY_STATE_ERROR = 2;// 播放失败
    public static final int PLAY_STATE_DONE = 3;// 播放完成

    // 缓冲状态
    public static final int BUFFER_STATE_DONE = 1;// 缓冲完成
    /**
     * Buffer codes cover 0 to 3 but are declared in the order 1, 2, 0, 3. BEFORE (3) is the
     * highest value.
     */
    public static final int BUFFER_STATE_EXCEPTION = 2;// 缓冲异常
    public static final int BUFFER_STATE_GOING = 0;// 缓冲中
    public static final int BUFFER_STATE_BEFORE = 3;// 准备中

    /********
     * 圈子
     *
     */
    public static final String CULB_LEVEL_NONMEMBER="NONMEMBER";            //按钮：申请加入
    /**
     * Each level string equals the last word of its constant name.
     */
    public static final String CLUB_LEVEL_MEMBER="MEMBER";                //按钮：立即加入
    public static final String CLUB_LEVEL_SUPERMEMBER="SUPERMEMBER";    //按钮：发帖子
    public static final String CLUB_LEVEL_VIP="VIP";                    //按钮：立即加入


//    彩铃类型：ALERTTONE(提示音)/GENERALTONE(普通全曲、包月彩铃、普通彩铃)/NETWORKTONE(网络彩铃)/SCENETONE(情景彩铃)/RINGBOX(泛音)/DIY(个人专属定制铃声）/TOPTONE(推荐歌手)
    public static final String TONE_TYPE_ALERTTONE="ALERTTONE";
    /**
     * There are seven tone type strings, each identical to the suffix of its constant name. A
     * lookup must match this uppercase spelling exactly.
     */
    public static final String TONE_TYPE_GENERALTONE="GENERALTONE";
    public static final String TONE_TYPE_NETWORKTONE="NETWORKTONE";
    public static final String TONE_TYPE_SCENETONE="SCENETONE";
    public static final String TONE_TYPE_RINGBOX="RINGBOX";
    public static final String TONE_TYPE_DIY="DIY";
    public static final String TONE_TYPE_TOPTONE="TOPTONE";

    /**
     * Progress kinds start at 1, so 0 is not a valid progress type.
     */
    public static final int PROGRESS_TYPE_TOKEN_LOGIN = 1;// token登录
    public static final int PROGRESS_TYPE_LOAD_DETAIL = 2;//加载铃音详情
    public static final int PROGRESS_TYPE_ORDER_CRBT = 3;//订购彩铃

    /**
     * Loop modes start at 0, unlike the play and progress codes, which start at 1.
     */
    public static final int CRBT_LOOP_TYPE_CIRCLE = 0;//列表循环
    public static final int CRBT_LOOP_TYPE_RANDOM = 1;//随机播放

    /***********
     * 广告按钮
     */

    public static final String AD_TYPE_TOPIC="topic";
    /**
     * topic is a prefix of topicActivity, and networkTone is a prefix of networkToneCharts, so
     * only whole-string equality can tell them apart.
     */
    public static final String AD_TYPE_DIY_ACTIVITY="diyActivity";
    public static final String AD_TYPE_TONE="tone";
    public static final String AD_TYPE_SCENE_CHARTS="sceneCharts";
    public static final String AD_TYPE_CHARTS="charts";
    public static final String AD_TYPE_TAG_CHARTS="tagCharts";
    public static final String AD_TYPE_TOPIC_ACTIVITY="topicActivity";
    public static final String AD_TYPE_ACTIVITY="activity";
    public static final String AD_TYPE_WINDVANE="windVane";
    public static final String AD_TYPE_NETWORKTONE="networkTone";
    /**
     * This closes a set of eleven distinct, case-sensitive ad type values.
     */
    public static final String AD_TYPE_NETWORKTONE_CHARTS="networkToneCharts";
}
