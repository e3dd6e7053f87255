package com.ixbenia.miguring.db;

/**
 * These are column names shared by all adapters, which implement this interface to use the
 * constants unqualified. Each value is the SQL column name itself, so changing a value makes the
 * adapters read and write a different column than existing tables hold. Several names serve more
 * than one table. TYPE is the tone type (1 or 2) in media_table but the model type in TOP_LIST.
 * TONE_NAME and SINGER_NAME appear in both media_table and ORDER_NORIFICATION. DOWNlOAD_TIME has a
 * lowercase l in its value as well as its name, and both must stay as they are to match. ID is
 * "_id", the name Android cursor adapters look for as the row key.
 */
public interface MiguringBaseColumns {
	/**
	 * id 
	 * <P>type: INTEGER UNIQUE 自增长</P>
	 */
	  public static final String ID = "_id";
	
    /*------------------------------------媒体--------------------------------------------*/
    /**
     * 文件路径
     * <P>Type: TEXT</P>
     */
    public static final String FILE_PATH =  "FILE_PATH";
    
    /**
     * 媒体ID
     * <p>Type: TEXT</p>
     */
    public static final String MEDIA_ID = "MEDIA_ID";
    
    /**
     * 歌曲名称
     * <P>Type: TXT</P>
     */
    public static final String TONE_NAME = "TONE_NAME";
    
    /**
     * 歌手姓名
     * <P>Type: TXT</P>
     */
    public static final String SINGER_NAME = "SINGER_NAME";
    
    /**
     * 文件名称
     * <P>Type: TXT</P>
     */
    public static final String FILE_NAME = "FILE_NAME";
    
    /**
     * 媒体播放时长
     * <p>Type: INTEGER</p>
     */
    public static final String DURATION = "DURATION";
    
    /**
     * 文件MINE_TYPE
     * <p>Type: TXT</p>
     */
    public static final String MIME_TYPE = "MIME_TYPE";
    
    
    /**
     * 媒体铃声类型
     * <p>Type: INTEGER</p>
     */
    public static final String TYPE = "TYPE";
    
    
    /**
     * 排序索引
     * <P>Type: TEXT</P>
     */
    public static final String SORT_PINYIN = "SORT_PINYIN";
    
    
    
    /*------------------------------------通用--------------------------------------------*/
    /**
     * 文件大小
     * <p>Type: INTEGER</p>
     */
    public static final String FILE_SIZE = "FILE_SIZE";
    
    
    /*------------------------------------------彩铃-------------------------------------*/
    
    /**
     * 电话号码
     * <P>Type: TEXT</P>
     */
    public static final String PHONE_NUMBER = "PHONE_NUMBER";
    
    /**
     * 彩铃ID
     * <P>Type: TEXT</P>
     */
    public static final String CRBT_ID = "CRBT_ID";
    
    /**
     * 生效方式
     * <P>Type: TEXT</P>
     */
    public static final String AUTO_ORDER = "AUTO_ORDER";
    
    /**
     * DIY铃音ID
     * <p>
     * Type: TEXT
     * </p>
     */
    public static final String SONG_DIY_ID = "SONG_DIY_ID";
    
    /**
     * 订购来源
     * <P>Type: TEXT</P>
     */
    public static final String ORDER_FROM = "ORDER_FROM";
    
    /**
     * 通知信息 创建者 电话号码
     * <p>
     * Type: TEXT
     * </p>
     */
    public static final String MESSAGE_CREATER_PHONE_NUMBER = "MESSAGE_CREATER_PHONE_NUMBER";
    
    /**
     * 通知信息 接收者 电话号码
     * <p>
     * Type: TEXT
     * </p>
     */
    public static final String MESSAGE_RECEIVER_PHONE_NUMBER = "MESSAGE_RECEIVER_PHONE_NUMBER";
    
    /**
     * 通知信息 Id
     * <p>
     * Type: TEXT
     * </p>
     */
    public static final String MESSAGE_ID = "MESSAGE_ID";
    
    /**
     * 铃音类型
     * <p>
     * Type: TEXT
     * </p>
     */
    public static final String TONE_TYPE = "TONE_TYPE";
    
    /**
     * 通知信息 铃音截取播放地址
     * <p>
     * Type: TEXT
     * </p>
     */
    public static final String LISTEN_URL = "LISTEN_URL";
    
    /**
     * 通知信息 铃音整曲播放地址
     * <p>
     * Type: TEXT
     * </p>
     */
    public static final String FULL_SONG_LISTEN_URL = "FULL_SONG_LISTEN_URL";
    
    /**
     * 定制提醒 订购时间
     * <P>Type: TEXT</P>
     */
    public static final String ORDER_TIME = "ORDER_TIME";
    
    /*-------------------------------------------多媒体-----------------------------------------*/
    
    /**
     * 下载状态
     * <p>
     * Type: TEXT
     * </p>
     */
    public static final String DOWNLOAD_STATE = "DOWNLOAD_STATE";
    
    /**
     * 上传状态
     * <p>
     * Type: TEXT
     * </p>
     */
    public static final String UPLOAD_STATE = "UPLOAD_STATE";
    
    /**
     * 标签
     * <p>
     * Type: TEXT
     * </p>
     */
    public static final String TONE_TAG = "TONE_TAG";
    
    /**
     * 上传铃音大小
     * <p>
     * Type: TEXT
     * </p>
     */
    public static final String TONE_SIZE = "TONE_SIZE";
    
    /**
     * 已上传大小 
     * <p>
     * Type: TEXT
     * </p>
     */
    public static final String UPLOADED_SIZE = "UPLOADED_SIZE";
    
    /**
     * 铃音语音描述
     * <p>
     * Type: TEXT
     * </p>
     */
    public static final String TONE_DESC = "TONE_DESC";
    
    /**
     * 文件类型
     * <p>
     * Type: TEXT
     * </p>
     */
    public static final String FILE_TYPE = "FILE_TYPE";
    
    /**
     * 上传时间
     * <p>
     * Type: TEXT
     * </p>
     */
    public static final String UPLOAD_TIME = "UPLOAD_TIME";
    
    /**
     * 分享联系人
     * <p>
     * Type: TEXT
     * </p>
     */
    public static final String DOWNLOAD_CONTACT_IDS = "DOWNLOAD_CONTACT_IDS";
    
    
    
    /*-------------------------------------------通用-----------------------------------------*/
    
    /**
     * 标签类型
     * <p>
     * Type: TEXT
     * </p>
     */
    public static final String TAG_TYPE = "TAG_TYPE";
    
    /**
     * 标签ID
     * <p>
     * Type: TEXT
     * </p>
     */
    public static final String TAG_ID = "TAG_ID";
    
    /**
     * 标签名称
     * <p>
     * Type: TEXT
     * </p>
     */
    public static final String TAG_NAME = "TAG_NAME";
    
    
    /*-------------------------------------------全网下载-----------------------------------------*/
    /**
     * 下载URL
     * <p>
     * Type: TEXT
     * </p>
     */
    public static final String DOWNLOAD_URL = "DOWNLOAD_URL";
    
    /**
     * 下载时间
     * <p>
     * Type: TEXT
     * </p>
     */
    public static final String DOWNlOAD_TIME = "DOWNlOAD_TIME";
    
    /**
     * 铃音ID
     * <p>
     * Type: TEXT
     * </p>
     */
    public static final String ALERT_TONE_ID = "ALERT_TONE_ID";
    
    /**
     * 铃音价格
     * <p>
     * Type: TEXT
     * </p>
     */
    public static final String ALERT_TONE_PRICE = "ALERT_TONE_PRICE";
    
    /**
     * 网络铃音ID
     */
    public static final String NETWORK_TONE_ID = "NETWORK_TONE_ID";
    
    /**
     * 铃音销售价格
     * <p>
     * Type: TEXT
     * </p>
     */
    public static final String CRBT_PRICE = "CRBT_PRICE";
    
    
    /**
     * MD5 码
     * <p>
     * Type: TEXT
     * </p>
     */
    public static final String FILE_HASH = "FILE_HASH";
    
    /**
     * ATV的活动类型
     * <P>
     * type: TEXT
     * </P>
     */
    public static final String ACTIVITY_TYPE = "ACTIVITY_TYPE";
    
    /**
     * ATV的活动链接
     * <P>
     * type: TEXT
     * </P>
     */
    public static final String ACTIVITY_URL = "ACTIVITY_URL";
    
   
    /**
     * 图片url
     * <P>
     * type: TEXT
     * </P>
     */
    public static final String PICTURE_URL = "PICTURE_URL";
    
  
    
    /**
     * 点击量
     * <P>
     * type: TEXT
     * </P>
     */
    public static final String LISTEN_NUM = "LISTEN_NUM";
    
    /**
     * 图片ID
     * <P>
     * type: TEXT
     * </P>
     */
    public static final String PICTURE_ID = "PICTURE_ID";
    
    
    
    /**
     * 赞
     * <P>
     * type: TEXT
     * </P>
     */
    public static final String VOTES = "VOTES";
    
    /*-------------------------------------------排行榜-----------------------------------------*/
    
    /**
     * 榜单名称
     * <P>
     * type: TEXT
     * </P>
     */
    public static final String CHART_NAME = "CHART_NAME";
    
    /**
     * These are chart columns. TOP_LIST reads CHART_NAME, ALIAS_NAME, TYPE, CHART_DETAIL_VERSION,
     * ACTIVITY_TYPE, ACTIVITY_URL and DATA1. CHART_DETAIL_VERSION is stored there and parsed back
     * to an int on read, so it must hold a decimal integer.
     */
    public static final String CHART_TYPE = "CHART_TYPE";
    public static final String CHART_DESC = "CHART_DESC";
    public static final String CHART_ICON_URL = "CHART_ICON_URL";
    public static final String CHART_ISEND = "CHART_ISEND";
    public static final String CHART_DETAIL_VERSION = "CHART_DETAIL_VERSION";
    public static final String POSITION = "POSITION";
    public static final String FIRST_MENU_NAME = "FIRST_MENU_NAME";
    public static final String SECOND_MENU_NAME = "SECOND_MENU_NAME";
    /**
     * Written as "" when the model has no alias, so TOP_LIST reads never see null here.
     */
    public static final String ALIAS_NAME = "ALIAS_NAME";
    public static final String ORDER_NUM = "ORDER_NUM";
    
    /**
     * These are generic columns whose meaning depends on the table. In TOP_LIST, DATA1 holds the
     * chart content type and DATA2 holds the conditionKey as text, for example "2" for
     * FIRST_TAB_TYPE_TOPLIST. Reads compare DATA2 as a string.
     */
    public static final String DATA1 = "DATA1";
    public static final String DATA2 = "DATA2";
    public static final String DATA3 = "DATA3";
    
    /*-------------------------------------------单榜单订购-----------------------------------------*/
    public static final String CHARTNAME = "CHARTNAME";
    
}
