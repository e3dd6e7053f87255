/*
 * Holds only string constants and no behaviour. A few of them are markup fragments: angle
 * brackets, closing and self-closing tag marks, an equals sign, a double quote, a space, a CRLF
 * line break and a UTF-8 XML declaration. These concatenate into XML text. The rest are names
 * written in camelCase, snake_case or all lower case. Every field is a public static final String
 * set from a literal, so each is a compile-time constant that javac copies into any class reading
 * it; after changing a value, every class that uses it must be recompiled or it keeps the old
 * text.
 */
package com.ixbenia.miguring.net;

/**
 * 说明：常量集合
 */
public class ConstantElement {

	/** 代表">" */
	public static final String END = ">";

	/** 代表"<" */
	public static final String START = "<";

	/** 代表"</" */
	public static final String START_LINE = "</";

	/** 代表"/>" */
	public static final String END_LINE = "/>";

	/** 代表"=" */
	public static final String EQUAL = "=";

	/** 代表双引号 */
	public static final String QUOTATION_MARKS = "\"";

	/** 双冒号分隔符 */
	public static final String TWO_COLON_SEPERATOR = "::";

	/** 空格 */
	public static final String SPACE = " ";

	/** xml 版本 */
	public static final String XML_HEADER = "<?xml version=\"1.0\" encoding=\"utf-8\"?>";

	/** xml 换行 */
	public static final String WRAP = "\r\n";

	/** 编码格式 utf-8 */
	public static final String CODE_FORMAT_UTF_8 = "utf-8";

	/**
	 * Concatenating START, ITEM and END yields <item>; START_LINE, ITEM and END yields </item>;
	 * START, ITEM and END_LINE yields the self-closing <item/>.
	 */
	public static final String ITEM = "item";
	/**
	 * No name value in this class contains <, >, =, a double quote or whitespace, so any of them
	 * can sit between the markup fragments above without escaping.
	 */
	public static final String ID = "id";
	public static final String NAME = "name";
	/**
	 * VERSION is a bare key, separate from CLIENT_VERSION, VERSION_CODE, VERSION_NAME and the
	 * other keys ending in Version; each is its own string.
	 */
	public static final String VERSION = "version";
	public static final String ORDER = "order";
	public static final String STATUS = "status";
	public static final String URL = "url";
	public static final String TONE_LIST = "toneList";
	public static final String NEWSONGLIST = "newSongList";
	/**
	 * REQUESTHEADER and RESPONSEHEADER hold camelCase text although their field names are all
	 * capitals; String.equals is case-sensitive, so matching must use the exact camelCase value.
	 */
	public static final String REQUESTHEADER = "requestHeader";
	public static final String METHOD_NAME = "methodName";
	public static final String METHOD_REQUEST = "methodRequest";
	public static final String CHANNEL = "channel";
	public static final String RESPONSEHEADER = "responseHeader";
	public static final String RESPONSE = "response";
	public static final String CODE = "code";
	public static final String MESSAGE = "message";
	public static final String TONE = "tone";
	public static final String TITLE = "title";
	public static final String COUNT_OF_UPLOAD = "countOfUpload";
	/**
	 * Same text as LISTEN_NUM further down; equal string literals are interned, so both fields
	 * refer to one String instance and compare equal under == as well as equals.
	 */
	public static final String LISTENNUM = "listenNum";
	public static final String ITEMEXT = "itemExt";
	public static final String FILE_SIZE = "fileSize";
	public static final String FILE_TYPE = "fileType";
	public static final String LIKE_SONG_SUM = "likeSongSum";
	public static final String SORTORRANDOM = "sortOrRandom";
	public static final String INSTALL_SHORTCUT = "installShortcut";
    /**
     * RED_POINT holds red_point with an underscore, while RESPONS_REDPOINT below holds redpoint
     * without one, so the two never compare equal.
     */
    public static final String RED_POINT = "red_point";
	public static final String RESPONS_REDPOINT = "redpoint";
	/** 经纬度 */
	public static final String LONGITUDE = "longitude";
	public static final String LATITUDE = "latitude";
	public static final String PROVINCE = "province";
	public static final String CITY = "city";
	/**
	 * IS_CMWAP holds isCmwap; the later CAN_INIT_BY_CMWAP holds canInitByWap, so the two keys do
	 * not share that part of their text.
	 */
	public static final String IS_CMWAP = "isCmwap";

	/** 封面模式 */
	public static final String COVER_MODEL = "coverModel";
	/**
	 * Unlike most camelCase values here, fullscreenstate is all lower case; a lookup written as
	 * fullScreenState would not match it.
	 */
	public static final String FULLSCREEN_STATE_KEY = "fullscreenstate";
	/** 打开彩铃类型 */
	public static final String CRBT_STATUS = "crbtStatus";
	public static final String LISTEN_DURATION = "listenDuration";
	public static final String SPECIAL_CALL = "specialCall";
	public static final String FRIEND_NAME = "friendName";
	public static final String PHONE = "phone";
	public static final String ONLY_ONETONE_IN_PLAYLIST = "onlyOneToneInPlayList";
	/**
	 * The HANDLER_ values are short and do not echo the field names: HANDLER_MESSAGE is msg and
	 * HANDLER_MESSAGE_WHAT is what, so a search for a key's text must use the value, not the name.
	 */
	public static final String HANDLER_MESSAGE = "msg";
	public static final String HANDLER_MESSAGE_WHAT = "what";
	public static final String HANDLER_MESSAGE_ASYTASK_KEY = "asytaskKey";
	public static final String HANDLER_DATA = "data";
	/**
	 * These two HANDLER_DATA_ values use snake_case with a data_ prefix, unlike HANDLER_DATA
	 * itself, which is just data.
	 */
	public static final String HANDLER_DATA_ALL_CONTACT_ID_LIST = "data_all_contact_id_list";
	public static final String HANDLER_DATA_ONLY_CMCC = "data_only_cmcc";

    /** 消息内容 */
	public static final String CONTENT = "content";
	/**
	 * Same text as BINDINGPHONE_NUMBER; through interning they are one String instance, so code
	 * reading a key cannot tell which constant supplied it.
	 */
	public static final String PHONE_NUMBER = "phoneNumber";
	/** 排行类型 */
	public static final String CHART_TYPE = "chartType";
	public static final String PAGE = "page";
	public static final String RESULT_COUNT_PER_PAGE = "resultCountPerPage";
    public static final String CHARTS = "charts";
	public static final String CHANGE_ALERT_TONE_IS_SUCC="changeAlertToneIsSucc";
	/**
	 * GIVE_ALERT_TONE_IS_SUCC and GIVE_CRBT_IS_SUCC carry the same trailing remark but hold
	 * different texts, so they name two separate keys.
	 */
	public static final String GIVE_ALERT_TONE_IS_SUCC="giveAlertToneIsSucc";// 是否是赠送彩铃
	public static final String GIVE_CRBT_IS_SUCC="giveCrbtIsSucc";// 是否是赠送彩铃
	public static final String FILE_PATH = "filePath"; // 文件路径
	public static final String ALERT_TONE_PRICE = "alertTonePrice"; // 彩铃价格
	/**
	 * ALERT_TONE_RECEIVER_PHONES and CRBT_RECEIVER_PHONES differ only in their first word,
	 * alertTone versus crbt.
	 */
	public static final String ALERT_TONE_RECEIVER_PHONES = "alertToneReceiverPhones";// 彩铃的接收用户号码
	public static final String CRBT_RECEIVER_PHONES = "crbtReceiverPhones";// 彩印接收用户号码
	public static final String ALERT_TONE_ORIGINAL_PRICE = "alertToneOriginalPrice"; // 彩铃原价格
	/**
	 * alertToneDownloadUrl ends in DownloadUrl with a capital D, so endsWith(DOWNLOAD_URL) is
	 * false for it; the same holds for networkToneDownloadUrl.
	 */
	public static final String ALERT_TONE_DOWNLOAD_URL = "alertToneDownloadUrl";
	public static final String ALERT_TONE_ID = "alertToneId";
	public static final String ALERT_TONE_DESC = "alertToneDesc";
	public static final String CHART_ID = "chartId";
	public static final String USER_NAME = "userName";
	public static final String DEVICE_ID = "deviceId";
	public static final String CLIENT_VERSION = "clientVersion";
	public static final String VERSION_CODE = "versionCode";
	public static final String VERSION_NAME = "versionName";
	public static final String DENSITY = "density";
	public static final String TONE_ID = "toneId";
	public static final String TONE_TYPE = "toneType";
	public static final String ALERT_TONE_COPYRIGHT_ID = "alertToneCopyrightId";
	public static final String CHART_NAME = "chartName";
	public static final String KEYWORD = "keyword";
	public static final String WINDD_VANE = "windVane";
	public static final String MESSAGE_RECEIVER = "messageReceiver";
	public static final String MESSAGE_CREATER= "messageCreater";
	public static final String MESSAGE_ID = "messageId";

	/** 验证码 */
	public static final String VERIFY_CODE = "verifyCode";
	/**
	 * The tab padding between the names and the equals signs in this run is source layout only;
	 * none of the values contain whitespace.
	 */
	public static final String PASSWORD	  ="password";
	public static final String TOKEN	  ="token";
	public static final String TONE_IDS	  ="toneIds";
	public static final String USER_ID	  ="userId";
	public static final String PARAM	  ="param";
	public static final String ARG	  ="arg";
	public static final String MESSAGE_CONTENT = "messageContent";
	public static final String FRIENDS = "friends";
	public static final String FRIEND_PHONENUMBER = "friendPhoneNumber";
	public static final String PHONE_NUMBERS = "phoneNumbers";
	public static final String IS_USER_SELF = "isUserSelf";
	public static final String IS_PHONE = "isPhone";
	public static final String USER_NAME_OR_PHONENUMBER = "userNameOrPhoneNumber";
	public static final String LINE_COUNT = "lineCount";
	public static final String LAST_UPDATE_TIME = "lastUpdateTime";
	public static final String START_MESSAGE_ID = "startMessageId";
	/**
	 * Holds the same text as METHOD_NAME_SELF_MESSAGE; the two fields are one interned String and
	 * are equal under both == and equals.
	 */
	public static final String SELF_MESSAGE = "selfMessage";
	/**
	 * contentid is all lower case, unlike nearby ID keys such as messageId and tagId, so it must
	 * be matched with that exact case.
	 */
	public static final String CONTENT_ID = "contentid";
	public static final String GROUP_NAME = "groupName";
	public static final String GROUP_NUMBER = "groupNumber";
	public static final String MEMBER_LEVEL = "memberLevel";
	public static final String LEVEL = "level";
	public static final String GROUP_MEMBER_NAME = "groupMemberName";
	public static final String GROUP_MEMBER_PHONE_NUMBER = "groupMemberPhoneNumber";
	public static final String GROUP_MEMBER_COUNT = "groupMemberCount";
	/**
	 * KEY_DIY_ZONE_RESPONSE and KEY_ADS_RESPONSE keep the key prefix inside their values,
	 * keyDiyZoneResponse and keyAdsResponse.
	 */
	public static final String KEY_DIY_ZONE_RESPONSE="keyDiyZoneResponse";
	public static final String KEY_ADS_RESPONSE="keyAdsResponse";
	public static final String LAST_QUIT_TIME = "lastQuitTime";
	public static final String LAST_USE_DURATION = "lastUseDuration";
	public static final String NETWORK_TONE = "networkTone";
	public static final String NETWORK_TONE_CHARTS = "networkToneCharts";
	public static final String NETWORK_TONE_ID = "networkToneId";
	public static final String TAG = "tag";
	public static final String TAG_NAME = "tagName";
	public static final String TAG_TYPE = "tagType";
	public static final String TAG_ID = "tagId";
	public static final String SIZE_OF_ATTACHMENT = "sizeOfAttachment";
	public static final String FILE_HASH = "fileHash";
	/**
	 * START_POSITION and START_POSITION_OF_ATTACHMENT are separate keys, startPosition and
	 * startPositionOfAttachment, as are POSITION and SIZE_OF_ATTACHMENT nearby.
	 */
	public static final String START_POSITION = "startPosition";
	public static final String START_POSITION_OF_ATTACHMENT = "startPositionOfAttachment";
	public static final String POSITION = "position";
	public static final String ORDER_TIME = "orderTime";
	public static final String ORDER_NUM = "orderNum";
	public static final String VALID_DAY = "validDay";
	public static final String VALID_ID = "validId";
	/**
	 * The value isVipFreeForDiy carries an is prefix and ends in Diy; matching works on that text,
	 * not on the field name.
	 */
	public static final String VIP_FREEFORDI="isVipFreeForDiy";
    /**
     * These camelCase wall keys differ from the snake_case PICWALL_VERSION, DIYWALL_VERSION,
     * PICWALL_ISSUEID and DIYWALL_ISSUEID further down; for example, picWallVersion and
     * pic_Wall_Version are unequal strings.
     */
    public static final String DIYWALLISSUEID="diyWallIssueId";
    public static final String DIYWALLVERSION="diyWallVersion";
    public static final String PICWALLISSUEID="picWallIssueId";
    public static final String PICWALLVERSION="picWallVersion";
	public static final String ISSUCC = "isSucc";
	public static final String NOTIFY = "notify";
	public static final String ADD_SUCC = "addSucc";
	public static final String CREATE_SUCC = "createSucc";
	public static final String USER_IMG = "userImg";
	public static final String IS_TOP_LIST_ITEM = "isTopListItem";
	public static final String SENDER_NAME = "senderName";
	public static final String SEND_MESSAGE = "sendMessage";
	public static final String OTHER_MESSAGE = "otherMessage";
	public static final String MODIFY= "modify";
	public static final String OPERATION = "operation";
	public static final String GROUP_MEMBER_NEW_PHONE_NUMBER = "groupMemberNewPhoneNumber";
	public static final String ADD_TO_PLAYLIST = "addToPlayList";
	public static final String IS_INPLAYLIST = "isInPlayList";
	public static final String ALIAS_NAME = "aliasName";
	public static final String ADD = "add";
	public static final String AUTO_ORDER = "autoOrder";
	public static final String OPR_TYPE = "oprType";
	public static final String COLOR = "color";
	public static final String COLOR_POSITION = "colorPosition";
	/** 赠送号码 */
	public static final String ORDER_PHONE = "orderPhone";
	/**
	 * The text crbt is also the start of crbtId, crbtNumber, crbtPrice and other values here, so a
	 * startsWith test on CRBT would match those too.
	 */
	public static final String CRBT = "crbt";
	public static final String CRBT_ID = "crbtId";
	/** 交易唯一标识 */
	public static final String TRANSID = "transId";
	public static final String FACE_ID = "faceId";
	public static final String SPONSOR = "sponsor";
	public static final String NICK_NAME = "nickName";
	/**
	 * OPEN_CRBT and OPEN_CRBT_MONTHLY keep CRBT in upper case inside the value, openCRBT and
	 * openCRBTMonthly, unlike the lower-case crbt in most other keys.
	 */
	public static final String OPEN_CRBT = "openCRBT";
	public static final String OPEN_CRBT_MONTHLY= "openCRBTMonthly";
	public static final String CRBT_MONTHLY_FEE= "crbtMonthlyFee";
	public static final String CRBT_MONTHLY_LEVEL_DISCOUNTS= "crbtMonthlyLevelDiscounts";
	
	/**
	 * crbt详情相关开始
	 */
	public static final String RESULT_LIST = "resultList";
	/**
	 * RESULT is a prefix of resultList and resultUrl, so a startsWith test on RESULT would also
	 * match RESULT_LIST and RESULT_URL.
	 */
	public static final String RESULT= "result";
	public static final String IMAGE_URL = "imageUrl";
	/**
	 * crbt详情相关结束
	 */
	
	
	public static final String DOWNLOAD_URL = "downloadUrl";
	public static final String CRBT_NUMBER = "crbtNumber";
	
	/** 验证码获取方式 */
	public static final String VER_CODE_TYPE="verCodeType";
	/** 验证码获取方式：注册 */
	public static final String VER_CODE_TYPE_REGISTER="register";
	
	/** 验证码获取方式：登录 */
	public static final String VER_CODE_TYPE_VERY_LOGIN="veryLogin";
	
	/** 验证码获取方式：重置密码 */
	public static final String VER_CODE_TYPE_RESET_PASSWORD="resetPassword";
	
	/** 验证码获取方式：升级至咪咕通行证 */
	public static final String VER_CODE_PASSPORT_UPGRADE = "passportUpgrade";
	
	/** 是否是咪咕通行证 */
	public static final String IS_MIGU_PASSPORT = "isMiguPassport";	
	public static final String IS_FROM_DB = "isFromDb";
	public static final String LOGIN_TYPE = "loginType";
	public static final String LOGIN_ID_TYPE = "loginType";
	public static final String SEARCH_CONTENT = "searchContent";
	/**动态壁纸*/
	public static final String DIY_ZONE_VERSION="diyZoneVersion";//动态壁纸
	
	/** 彩印/彩铃 列表 */
	/**彩印/彩铃 列表 的页面 */
	public static final String PAGES = "pages";
	public static final String ACTION_CONTENT = "actionContent";
	
	/**广告信息*/
	public static final String AD_ITEM="adItem";
	public static final String PICTURE_ID="pictureId";
	public static final String PICTURE_URL="pictureUrl";
	public static final String RESULT_URL="resultUrl";
	public static final String LOOP_TYPE="loopType";
	public static final String DESC="desc";
	public static final String PICTURE_USED_TYPE="pictureUsedType";
	
	/**动态壁纸 */
	public static final String DIY_USERINFO_UI="diy_userinfo_ui";
	/**
	 * The keys from DOWNLOAD_STATUS to SONG_NAME mix casing: songDIYUrl, songDIYId and songDIYDesc
	 * keep DIY in capitals, while diyTime and diyMusic elsewhere use lower case.
	 */
	public static final String DOWNLOAD_STATUS="downloadStatus";
	public static final String CLOCK_BALL_NAME="clockBallName";
	public static final String PHONE_BALL_NAME="phoneBallName";
	public static final String SMS_BALL_NAME="smsBallName";
	public static final String SONG_DIY_URL="songDIYUrl";
	public static final String SONG_DIY_ID="songDIYId";
	public static final String SONG_DIY_DESC="songDIYDesc";
	public static final String SONG_NAME="songName";
	/**
	 * VIPFREEDIYNOTICEURL holds the longer text vipFreeForDiyDeadlineNoticeUrl, which starts with
	 * a lower-case v, unlike isVipFreeForDiy above.
	 */
	public static final String VIPFREEDIYNOTICEURL="vipFreeForDiyDeadlineNoticeUrl";

	public static final String FIRST_MENU_NAME="firstMenuName";
	public static final String SECOND_MENU_NAME="secondMenuName";
	/**
	 * SONG_DIY_ID_WITH_PREFIX holds songDIYIdWithPrefix, which begins with the text of
	 * SONG_DIY_ID, so songDIYIdWithPrefix.startsWith(SONG_DIY_ID) is true.
	 */
	public static final String SONG_DIY_ID_WITH_PREFIX="songDIYIdWithPrefix";
	public static final String SECOND_CHANNEL="secondChannel";
	public static final String DIY_TIME="diyTime";
	public static final String PACKAGE_NAME="packageName";
	/**
	 * MP3_MAX_FILE_SIZE and WAV_MAX_FILE_SIZE are separate keys, mp3MaxFileSize and
	 * wavMaxFileSize, and both are distinct from FILE_SIZE.
	 */
	public static final String MP3_MAX_FILE_SIZE="mp3MaxFileSize";
	public static final String WAV_MAX_FILE_SIZE="wavMaxFileSize";
	public static final String USER_PHONE = "userPhone";

	public static final String CREATER_NAME = "createrName";
	public static final String CREATE_TIME = "createTime";
	public static final String UPDATE_TIME = "updateTime";
	public static final String RECOMMEND_URL = "recommendUrl";
	public static final String VOTES = "votes";
	public static final String SYNC_FRIEND = "syncFriend";
	public static final String NEW_GROUP_NAME="newGroupName";
	public static final String HOT_WORDS_VERSION = "hotWordsVersion";
	public static final String HOT_WORDS = "hotWords";
	public static final String KEYWORD_PRE = "keywordPre";
	/**
	 * netWorkSys and netWorkID put capitals mid-word, unlike networkTone and networkToneId above,
	 * so a lookup by networkId would miss NETWORK_ID.
	 */
	public static final String NETWORK_SYS = "netWorkSys";
	public static final String NETWORK_ID = "netWorkID";
	public static final String CRBT_DESC = "crbtDesc";
	/**
	 * isactivityshare is entirely lower case, so isActivityShare would not match it.
	 */
	public static final String ISACTIVITYSHARE = "isactivityshare";
	public static final String DIY_MUSIC = "diyMusic";
	/**
	 * DOWNLOADING_MODEL_ID holds downloadModelId, which starts with downloadModel, the text of
	 * DOWNLOAD_MODEL declared further down.
	 */
	public static final String DOWNLOADING_MODEL_ID = "downloadModelId";
	
	/** 后台服务心跳间隔时间 */
	public static final String HEARTBEAT_INTERVAL_TIME = "heartbeatIntervalTime";
	public static final String MODEL_NAME = "modelName";
	/** 首次安装时间 */
	public static final String FIRST_INSTALL_TIME = "firstInstallTime";
	
	public static final String ONLINE_CUSTOM_MODEL = "onlineCustomModel";
	
	
	/**
	 * These hold bare texts with no METHOD_NAME prefix; for instance, METHOD_NAME_FRIEND_MESSAGE
	 * is just friendMessage.
	 */
	public static final String METHOD_NAME_FRIEND_MESSAGE = "friendMessage";
	public static final String METHOD_NAME_SELF_MESSAGE = "selfMessage";
	public static final String METHOD_NAME_SYNCHRONIZED_CONTACTER = "synchronizedContacter";
	
	public static final String DOWNLOAD_MODEL = "downloadModel";
	
	/** 音乐盒歌手名 */
	public static final String MUSIC_BOX_SINGER_NAME = "musicBoxSingerName";
	/** 音乐盒歌曲名 */
	public static final String MUSIC_BOX_SONG_NAME = "musicBoxSongName";
	public static final String UNIQUEMUSICBOXLIST = "uniqueMusicBoxList";
	
	/**
	 * The four NEED_ keys all begin with need, so a startsWith test on need matches every one of
	 * them.
	 */
	public static final String NEED_CLIENT_REQUEST = "needClientRequest";
	public static final String NEED_LOAD_DATA = "needLoadData";
	public static final String NEED_RECOMMEND = "needRecommend";
	public static final String NEED_USE_DATA_CACHE = "needUseDataCache";
	public static final String CENTER_CRBT_GATEWAY = "centerCrbtGateway";
	
	public static final String SCENE_TONE_LIST = "sceneToneList";
	public static final String URL_ITEM = "urlItem";
	
	public static final String ACTIVITY_AREA_LIST = "activityAreaList";
	public static final String COVER_VERSION = "coverVersion";
	public static final String ACTIVITY_URL = "activityUrl";
	public static final String OPEN_DIY_MONTHLY = "openDIYMonthly";
	public static final String CAN_USE_DIY_MUSIC= "canUseDIYMusic";
	public static final String CAN_USE_CRBT_MONTHLY= "canUseCRBTMonthly";
	/**
	 * CHART_NAME_IN_TOP_LIST and CHART_NAME_IN_HOME_PAGE_LIST both begin with chartName, the value
	 * of CHART_NAME, so startsWith(CHART_NAME) is true for all three.
	 */
	public static final String CHART_NAME_IN_TOP_LIST = "chartNameInTopList";
	public static final String CHART_NAME_IN_HOME_PAGE_LIST = "chartNameInHomePageList";
	
	public static final String CHART_DETAIL_VERSION = "chartDetailVersion";
	public static final String IMEI = "imei";
	public static final String MAC = "mac";
	
	public static final String CHART_VERSION = "chartVersion";
	
	public static final String ORDERACCESS = "orderAccess";

	public static final String CAN_INIT_BY_CMWAP = "canInitByWap";
	/**
	 * MYRING_TYPE uses snake_case, myring_type, unlike the camelCase keys around it.
	 */
	public static final String MYRING_TYPE = "myring_type";
	
	public static final String IDENTITY_ID = "identityID";
	/**
	 * VIP_ENABLE holds openVipEnable, so its text starts with open, like OPEN_CRBT and
	 * OPEN_DIY_MONTHLY.
	 */
	public static final String VIP_ENABLE = "openVipEnable";
	
	/** 链接地址 */
	public static final String ACTIVITY = "activity";
	/**
	 * TONE_IMAGE_URL holds toneImgUrl, which abbreviates Image to Img, and differs from IMAGE_URL
	 * (imageUrl) and IMG_URL (imgUrl).
	 */
	public static final String TONE_IMAGE_URL = "toneImgUrl";
	public static final String TONE_NAME = "toneName";
	public static final String ACTIVITY_LIST = "activityList";
	public static final String ACTIVITY_TYPE = "activityType";
	public static final String FULL_SONG_LISTEN_URL = "fullSongListenUrl";
	public static final String LISTEN_ON_LINE = "listenOnline";

	public static final String NETWORK_TONE_DOWNLOAD_URL = "networkToneDownloadUrl";
	public static final String FAIL_DESC = "failDesc";
	public static final String FAIL_REASON = "failReason";
	public static final String MIGU_MUSIC_DOWNLOAD_URL = "miguMusicDownloadUrl";
	public static final String MIGU_MAGAZINE_DOWNLOAD_URL = "miguMagazineDownloadUrl";
	public static final String MIGU_SING_DOWNLOAD_URL = "miguSingDownloadUrl";
	/** 大首页 */
	public static final String ROLLINGPICLIST = "rollingPicList";
	public static final String HOTRECOMMENDLIST = "hotRecommendList";
	public static final String HOMEPAGE_LIST = "homePageList";
	public static final String HOMEPAGE_LINE_COUNT = "homePageLineCount";
	public static final String THECHARTSLIST = "theChartsList";
	/**
	 * queryTheCharts_result mixes camelCase with a _result suffix; QUERY_PICWALRESULT,
	 * QUERY_DIYUPGRADERESULT and QUERYTAGNAMELISTRESULT below follow the same pattern, while
	 * QUERY_DIYMAIN_RESULT is fully snake_case.
	 */
	public static final String QUERYTHECHARTSRESULT = "queryTheCharts_result";
	public static final String HOMEPAGE_ITEM = "homePageItem";
	public static final String LABEL_NAME = "labelName";
	/**大首页*/
	public static final String CHART_DESC = "chartDesc";
	public static final String CHART_ISEND = "chartIsEnd";
	public static final String CHART_CONTENT_TYPE = "chartContentType";
	/**
	 * Same text as ROLLINGPICLIST above, rollingPicList, so both fields refer to one interned
	 * String and cannot be told apart by value.
	 */
	public static final String DIY_MAIN_ROLLINGPICLIST = "rollingPicList";
	public static final String DIY_MAIN_RECOMMENDRINGLIST = "recommendRingList";
	public static final String DIY_MAIN_COMPETITIVERINGLIST = "competitiveRingList";
	public static final String EDITORMOTIVEDLIST = "editorMotivedList";
	public static final String CURRENT_ISSUE_ID = "currentIssueId";
	public static final String ACTIVITY_ID = "activityId";
	public static final String QUERY_PIC_ACTIVITY_REQ = "queryPicActivity";
	public static final String QUERY_INVITE_RECORD_URL = "queryInviteRecordUrl";
	public static final String IS_END = "isEnd";
	public static final String ORDER_CRBT = "orderCrbt";
	
	
	public static final String PAY_TYPE="idType";
	public static final String PAY_THINK="itemMethod";
	
	/**
	 * The tab between String and the field name in these three lines is layout only; the 4 in the
	 * values is a literal digit in the text, as in toneImgUrl4SceneMode.
	 */
	public static final String	BUBBLE_LIST_IMGURL="bubbleListImgUrl";
	
	public static final String	TONE_IMGURL_4_SCENE_MODE="toneImgUrl4SceneMode";
	public static final String	BUBBLE_IMGURL_4_SCENE_MODE="bubbleImgUrl4SceneMode";
	
	/**
	 * The four ORDER_*_CODE values differ only in their final capital letter, itemIdA to itemIdD;
	 * a lower-case itemida would match none of them.
	 */
	public static final String ORDER_CRBT_CODE="itemIdA";
	public static final String ORDER_CRBT_BOX_CODE="itemIdB";
	public static final String ORDER_VIP_CODE="itemIdC";
	public static final String ORDER_CRBT_MONTH_CODE="itemIdD";
	
	/**	升级接口 */
	public static final String UPDATE_TYPE = "updateType";
	public static final String UPDATE_URL = "updateUrl";
	public static final String UPDATE_DESCRIPTION = "updateDescription";
	public static final String ADVICE = "advice";
    public static final String TOP_LIST = "topList";

	public static final String IMG_ID = "imgId";
	public static final String IMG_URL = "imgUrl";
	public static final String START_TIME  = "startTime";
	public static final String END_TIME  = "endTime";
	/**
	 * COUNTDOWN_IN_SECOND holds countDownInSecond with a capital D in Down, so countdownInSecond
	 * would not match.
	 */
	public static final String COUNTDOWN_IN_SECOND  = "countDownInSecond";

	public static final String UPLOAD_DIY_MUSIC_MAX_NUM  = "uploadDIYMusicMaxNum";
	public static final String UPLOAD_SIZE  = "uploadSize";
	public static final String UPLOAD_TIME  = "uploadTime";
	/**
	 * The value is uploadBy, separate from uploadUserId, which UPLOAD_USER_ID holds further down.
	 */
	public static final String UPLOAD_USER_By  = "uploadBy";
	
	public static final String QUERY_PICWALRESULT = "queryPicWall_result";
	/**
	 * These snake_case wall keys also mix case inside words, as in pic_Wall_Version and
	 * pic_Wall_issueid, so each must be matched letter for letter.
	 */
	public static final String PICWALL_VERSION = "pic_Wall_Version";
	public static final String DIYWALL_VERSION = "diy_Wall_Version";
	public static final String PICWALL_ISSUEID = "pic_Wall_issueid";
	public static final String DIYWALL_ISSUEID = "diy_Wall_issueid";

    /**
     * The diy_ values here are snake_case; diy_adsVersion and adsVersion (ADS_VERSION) are
     * different keys.
     */
    public static final String QUERY_DIYMAIN_RESULT= "diy_main_result";
    public static final String DIY_CURRENT_ISSUE_ID = "diy_currentIssueId";
    public static final String DIY_ADS_VERSION = "diy_adsVersion";
    public static final String LIKED_BY_USER_COUNT = "likedByUserCount";
    public static final String QUERY_DIYUPGRADERESULT = "queryDiyUpGrade_result";
    public static final String ADS_VERSION = "adsVersion";
    public static final String MUSIC_BOX_ID = "musicBoxId";
    public static final String SCENE_TONE_IN_PLAYLIST_TIME_IN_MINUTE = "sceneToneInPlayListTimeInMinute";
    /**
     * BINDING_PHONE_NUMBER holds bindingPhoneNumber, whereas BINDINGPHONE_NUMBER a few lines down
     * holds phoneNumber, so the two near-identical names give unequal strings.
     */
    public static final String BINDING_PHONE_NUMBER = "bindingPhoneNumber";
    public static final String BINDING_PHONE_RESULT = "bindingPhoneResult";
    public static final String BINDINGPHONE_LOGINACCOUNT = "loginAccount";
    public static final String BINDINGPHONE_NUMBER = "phoneNumber";
    public static final String BINDINGPHONE_VALCODE = "validateCode";
    public static final String TAGS_VERSION = "tagsVersion";
    public static final String TAGAREEALIST = "tagAreaList";
    public static final String QUERYTAGNAMELISTRESULT = "queryTagNameList_result";
    public static final String SINGER_NAME = "singerName";
    public static final String TYPE = "type";

    public static final String LIKE_SONG_RECORD = "likeSongRecord";
	public static final String LIKE_USER_RECORD = "likeUserRecord";
	public static final String TOP_LIST_ITEM = "topListItem";
	
	public static final String LIKED_USER_NAME = "likedUserName";
	public static final String LISTEN_NUM = "listenNum";
	public static final String LIKE_USER_ID = "likeUserId";
	/**
	 * IS_LIKE_BY_SELF holds isLikedBySelf, with Liked rather than Like, so isLikeBySelf would not
	 * match.
	 */
	public static final String IS_LIKE_BY_SELF = "isLikedBySelf";
	public static final String LIKE_USER = "likeUser";
	public static final String LISTEN_URL = "listenUrl";
	
	/**
	 * LIKE_USER_SUM and LIKE_SONG_SUM are distinct keys, likeUserSum and likeSongSum, as are
	 * LIKE_USER and LIKE_USER_ID.
	 */
	public static final String LIKE_USER_SUM = "likeUserSum";
	public static final String IS_AUTO_SEND = "isAutoSend";

	public static final String UPLOAD_USER_ID = "uploadUserId";

	public static final String COMMENT_SUM = "commentSum";
	public static final String START_ID = "startId";
	public static final String START_COMMENT_ID = "startCommentId";
	public static final String COMMENT = "comment";

	/**
	 * discoveryLastTime and discovery_lasttime are unequal strings that differ in both separator
	 * and case.
	 */
	public static final String DISCOVERYLASTTIME = "discoveryLastTime";
	public static final String DISCOVERY_LASTTIME = "discovery_lasttime";

	public static final String DELETE = "delete";

	public static final String PRICE = "price";
	public static final String CRBT_PRICE = "crbtPrice";
	/**
	 * The three IS_SET_ keys differ only in the tone kind: isSetSmsTone, isSetAlarmTone and
	 * isSetRingTone.
	 */
	public static final String IS_SET_SMS_TONE= "isSetSmsTone";
	public static final String IS_SET_ALARM_TONE= "isSetAlarmTone";
	public static final String IS_SET_RING_TONE= "isSetRingTone";
	public static final String COMMENT_ID = "commentId";

	public static final String PASS_ID  = "passId";
	/**
	 * Both SCENCE_ values are lower-case snake_case, scence_response and scence_version, and share
	 * no text with SCENE_TONE_LIST (sceneToneList).
	 */
	public static final String SCENCE_RESPONSE = "scence_response";
	public static final String SCENCE_VERSION = "scence_version";

	/**
	 * CRBT_VIP_PRICE, CRBT_PRICE and PRICE are three distinct keys; crbtVipPrice does not start
	 * with crbtPrice, so a prefix test on CRBT_PRICE would not catch it.
	 */
	public static final String CRBT_VIP_PRICE = "crbtVipPrice";

}
