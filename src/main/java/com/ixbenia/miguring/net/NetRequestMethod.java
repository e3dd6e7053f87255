/*
 * Holds the service's operation names as string constants. A request builder writes one of these
 * values into the "name" field of the request header to say which call a JSON body is for.
 * NetJsonRequestBuilder passes METHOD_NAME_QUERY_PIC_WALL, METHOD_NAME_UPGRADE_DIY_MONTHLY,
 * METHOD_NAME_JOIN_DIY, METHOD_NAME_RINGLIBRARY_CHARTS, METHOD_NAME_RINGLIBRARY_CLASSIFY and
 * METHOD_NAME_QUERY_PIC_ACTIVITY directly, and its other builders take a name from their caller.
 * Identifiers and values do not always match. METHOD_NAME_RINGLIBRARY_QUERYPICWALL and
 * METHOD_NAME_QUERY_PIC_WALL share the value "queryPicWall", and METHOD_NAME_RINGLIBRARY_CLASSIFY
 * holds "queryTagNameList", which differs from the "getTagNameList" of
 * METHOD_NAME_GET_TAG_NAME_LIST. Only the string reaches the server, so renaming an identifier is
 * local but editing a value changes the request.
 */
package com.ixbenia.miguring.net;

/**
 * 
 * 服务方法名（统一管理分类）
 * 
 */
public class NetRequestMethod {

	// 验证码
	public static final String METHOD_NAME_GET_VALIDATE_CODE = "getValidateCode";

	// 注册
	public static final String METHOD_NAME_REGIST = "registe";

	// 登录
	public static final String METHOD_NAME_LOGIN = "login";

	// 登录信息
	public static final String METHOD_NAME_INIT_LOGIN = "init";

	// 升级包检查
	public static final String METHOD_NAME_CHECK_UPDATE = "checkUpdate";
	// 检查用户安装应用
	public static final String METHOD_NAME_USER_INSTALLED_APKS = "userInstalledApks";

	// 检查手机号码是否重复
	public static final String METHOD_NAME_CHECK_NUMBER = "checkNotRepeatPhoneNum";

	// 已有铃音排行榜
	public static final String METHOD_NAME_SHOW_CHART_NAME_LIST = "showChartNameList";

	// 铃音排行榜详情
	public static final String METHOD_NAME_SHOW_CHART_DETAIL = "showChartDetail";

	// 我听过的铃音 //->音乐盒-我设置的铃音
	public static final String METHOD_NAME_SHOW_MYTONES = "showMyTones";

	// 排行榜，精选集，推荐
	public static final String METHOD_NAME_SHOW_MUSIC_BOX_DETAIL = "showMusicBoxDetail";

	// 搜索热词
	public static final String METHOD_NAME_SHOW_HOT_WORDS = "showHotWords";

	// 搜索关键字(模糊联想搜索)
	public static final String METHOD_NAME_KEY_WORD_SEARCH = "keywordSearch";

	// 搜索关键字--孔雀
	public static final String METHOD_NAME_GET_SEARCH_KEYWORD_LIST_BY_PRE = "getSearchKeywordListByPre";
	// 搜索标签--孔雀
	public static final String METHOD_NAME_GET_TAG_NAME_LIST = "getTagNameList";
	// 搜索根据标签--孔雀
	public static final String METHOD_NAME_SEARCH_SONG_BY_TAG_ID = "searchSongByTagId";

	// 解绑，设置，下载铃音
	public static final String METHOD_NAME_ORDER_TONE = "orderTone";

	// 获取铃音回音下载地址
	public static final String METHOD_NAME_GET_DOWNLOAD_URL_FOR_ALERT_TONE = "getDownloadUrlForAlertTone";

	// 赠送铃音
	public static final String METHOD_NAME_SEND_GIVE_TONE = "giveTone";

	// 铃音详情
	public static final String METHOD_NAME_SHOW_TONE_DETAIL = "showToneDetail";

	// 铃音打分
	public static final String METHOD_NAME_TONE_VOTE = "toneVote";

	// 推荐铃音
	public static final String METHOD_NAME_SHOW_FRIENDTONES = "showFriendTones";

	// 风向标
	public static final String METHOD_NAME_WIND_VANE = "windVane";

	// 邀请
	public static final String METHOD_NAME_INVITE_ACTIVITY = "invite";

	// 修改用户声音盒模式
	public static final String METHOD_NAME_MODIFY_USER_SETTING_LOOPTYPE = "modifyUserSettingLoopType";

	/**
	 * No NetJsonRequestBuilder method refers to this constant or to the next four playlist and
	 * tone-setting constants directly. Whoever sends them supplies the name.
	 */
	public static final String METHOD_NAME_ADDTONES_TOPLAYLIST = "addTonesToPlayList";

	/**
	 * The value names moving a single tone out of the play list, and it is sent exactly as written
	 * in the header.
	 */
	public static final String METHOD_NAME_MOVE_ONETONE_FROM_PLAYLIST = "moveOneToneFromPlayList";

	/**
	 * Like the constants around it, its value has the same words as its identifier, here written
	 * in camel case as queryUserToneSettings.
	 */
	public static final String METHOD_NAME_QUERY_USERTONE_SETTINGS = "queryUserToneSettings";

	/**
	 * The value is plural, deleteTones, in contrast to the single-tone move above.
	 */
	public static final String METHOD_NAME_DELETE_TONES = "deleteTones";

	/**
	 * The value restoreToGeneralToneMode is sent unchanged as the header name.
	 */
	public static final String METHOD_NAME_RESTORE_TO_GENERAL_TONE_MODE = "restoreToGeneralToneMode";

	// 音乐人喜欢（关注）
	public static final String METHOD_NAME_LIKE_USER = "likeUser";

	// 音乐人喜欢（关注）详情
	public static final String METHOD_NAME_LIKE_USER_DETAIL = "likeUserDetail";

	// 服务密码升级
	public static final String METHOD_NAME_SERVICE_PASSPORT_UPGRADE = "servicePassportUpgrade";

	// 判断相关推荐歌曲是否已被赠送，和只推荐未被赠送歌曲
	public static final String METHOD_NAME_FRIEND_MESSAGE_SYNC = "friendMessageSync";
	// 初始同步短信信息
	public static final String METHOD_NAME_MESSAGE_SYNC = "messageSync";

	// 服务方送究竟是谁赠送了这首歌给自己，调用方发送是给赠送该彩铃的好友
	public static final String METHOD_NAME_MESSAGE_RECEIVE_NOTIFY = "messageReceiveNotify";

	// 发送意见
	public static final String METHOD_NAME_SEND_ADVICE = "sendAdvice";

	/**
	 * The identifier says SEND, but the value is just "listenLog". Only that string goes into the
	 * header.
	 */
	public static final String METHOD_NAME_SEND_LISTEN_LOG = "listenLog";

	/**
	 * The value is "downloadToneLog", and like listenLog it has no fixed builder in
	 * NetJsonRequestBuilder.
	 */
	public static final String METHOD_NAME_DOWNLOAD_TONE_LOG = "downloadToneLog";

	// 彩铃DIY
	public static final String METHOD_NAME_JOIN_DIY = "joinDiyActivity";

	// 俱乐部
	public static final String METHOD_NAME_CLUB_USER_SUBSCRIBE = "clubUserSubscribe";

	// 铃音查询
	public static final String METHOD_NAME_QUERY_CRBT_DIY = "queryCrbtDIY";

	// ----------------------群相关的API----------------------
	// 创建群
	public static final String METHOD_NAME_CREATE_GROUP = "createGroup";
	// 删除群
	public static final String METHOD_NAME_DELETE_GROUP = "deleteGroup";
	// 修改群
	public static final String METHOD_NAME_MODIFY_GROUP = "modifyGroup";
	// 查询群
	public static final String METHOD_NAME_QUERY_GROUP = "queryGroup";
	// 添加群成员
	public static final String METHOD_NAME_ADD_GROUP_MEMBER = "addGroupMember";
	// 删除群成员
	public static final String METHOD_NAME_DELETE_GROUP_MEMBER = "deleteGroupMember";
	// 修改群成员信息
	public static final String METHOD_NAME_MODIFY_GROUP_MEMBER = "modifyGroupMember";
	// 查询群成员
	public static final String METHOD_NAME_QUERY_GROUP_MEMBER = "queryGroupMember";
	// ----以下交换短信发送彩铃到群组专用-----
	// 添加通话记录到群组
	public static final String METHOD_NAME_ADD_SPECIAL_CALL_TO_GROUP = "addSpecialCallToGroup";
	// 歌曲评论和点赞
	public static final String METHOD_NAME_SONG_COMMENT_AND_LIKE_SONG_DETAIL = "songCommentAndLikeSongDetail";
	// 自制铃音
	public static final String METHOD_NAME_DELETE_CRBT_DIY = "deleteCrbtDIY";
	/**
	 * The identifier says re-audit, but the value sent is "reviewCrbtDIY". Code refers to the
	 * constant, so the identifier can be renamed freely, while changing the string changes the
	 * operation the server receives.
	 */
	public static final String METHOD_NAME_RE_AUDIT_CRBT_DIY = "reviewCrbtDIY";
	/**
	 * The value ends in upper-case DIY, unlike the "joinDiyActivity" of METHOD_NAME_JOIN_DIY, so
	 * copy the exact spelling when adding related names.
	 */
	public static final String METHOD_NAME_UPLOAD_CRBT_DIY = "uploadCrbtDIY";

	// 铃声图片墙
	// 最新最热图片墙
	public static final String METHOD_NAME_RINGLIBRARY_QUERYPICWALL = "queryPicWall";
	// 检测铃声图片墙更新
	public static final String METHOD_MAIN_RED_POINT = "checkContentUpdates";
	// 上传彩铃图片获取sid
	public static final String METHOD_NAME_UPLOAD_PITURE = "uploadPicture";
	// 查询彩铃已上传字节
	public static final String METHOD_NAME_QUERY_UPLOADED_SIZE = "queryUploadedSize";
	// 彩铃图片查询字节
	public static final String METHOD_NAME_QUERY_PICTURE_UPLOADED_SIZE = "queryPictureUploadedSize";
	// 彩铃制作图片墙
	public static final String METHOD_NAME_RINGLIBRARY_CLASSIFY = "queryTagNameList";
	/**
	 * NetJsonRequestBuilder.queryTheCharts uses this as its fixed operation name, and that body
	 * carries nothing but the header.
	 */
	public static final String METHOD_NAME_RINGLIBRARY_CHARTS = "queryTheCharts";

	/**
	 * The identifier says DIY charts, while the value is "queryDiyArea". No builder here fixes
	 * this name, though diyMainRequest and redPointRequest accept one chosen by the caller.
	 */
	public static final String METHOD_MAIN_DIY_CHARTS = "queryDiyArea";
	// 查询图片墙
	public static final String METHOD_NAME_QUERY_PIC_WALL = "queryPicWall";
	// 绑定手机号码
	public static final String METHOD_BIND_PHONE_NUMBER = "bindingPhoneNumber";
	// 获取loading图片url
	public static final String METHOD_DOWN_LOADING_IMG_URL = "getLoadingImgUrl";
	// 修改用户信息
	public static final String METHOD_NAME_UPDATE_USER_INFO = "updateUserInfo";
	// 查询用户信息
	public static final String METHOD_NAME_QUERY_USERINFO = "queryUserInfo";
	// 查询图片活动栏
	public static final String METHOD_NAME_QUERY_PIC_ACTIVITY = "queryPicActivity";
	// 重置密码/找回密码
	public static final String METHOD_NAME_RESET_PASSWORD = "resetPassword";

	/**
	 * 包月升级申请
	 */
	public static final String METHOD_NAME_UPGRADE_DIY_MONTHLY = "upgradeCRBTMonthly";
	/**
	 * 包月订购
	 */
	public static final String METHOD_NAME_SUBSCRIBE_DIY_MONTHLY = "subscribeDIYMonthly";
	/**
	 * 包月退订
	 */
	public static final String METHOD_NAME_UNSUBSCRIBE_DIY_MONTHLY = "unsubscribeDIYMonthly";
	/**
	 * 基地包月
	 */
	public static final String METHOD_NAME_SUBSCRIBE_CRBT_MONTHLY = "subscribeCRBTMonthly";

	/**
	 * 单曲订购
	 */
	public static final String METHOD_NAME_SUBSCRIBE_CRBT = "subscribeCrbt";
	/**
	 * 单曲取消订购
	 */
	public static final String METHOD_NAME_UNSUBSCRIBE_CRBT = "unSubscribeCrbt";
	/**
	 * 同步通讯录
	 */
	public static final String METHOD_NAME_SYNC_CONTACTER = "synchronizeContacter";
}
