/*
 * Builds the request payloads this client sends to its server, in three forms. Most methods return
 * an Android Bundle of string keys: each starts from basicRequest, which fills client, device and
 * network fields, then adds its own parameters and puts the server operation under the "name" key.
 * Requests that carry lists return an XML string instead: the root "methodRequest" element gets
 * its attributes, then addBasicToBuilder appends the same client fields and closes the opening
 * tag, then "param"/"item" children follow. The two upload builders return UTF-8 bytes of
 * "key::value" lines ended by CRLF. All forms read shared static state: the Constants fields and
 * the UserProfile singleton, and the chart builders also read ShakeActivity.mChartName and
 * ShakeListenerUtils.Phonenumber.
 */
package com.ixbenia.miguring.net;

import android.content.Context;
import android.os.Bundle;

import com.ixbenia.miguring.Constants;
import com.ixbenia.miguring.activity.ShakeActivity;
import com.ixbenia.miguring.model.ApkInfo;
import com.ixbenia.miguring.model.ColorRingModel;
import com.ixbenia.miguring.model.ConstantSyncModel;
import com.ixbenia.miguring.model.ContactModel;
import com.ixbenia.miguring.model.SyncContactModel;
import com.ixbenia.miguring.model.UserProfile;
import com.ixbenia.miguring.util.MiguRingUtils;
import com.ixbenia.miguring.util.ShakeListenerUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stateless holder of static builders; each call creates a new Bundle, StringBuilder or
 * StringBuffer, so results never share state with one another.
 */
public class NetRequestBuilder {
	
	/**
	 * 播放界面投票
	 * @param context
	 * @param toneId
	 * @param chartName
	 * @return
	 */
	public static Bundle playVoting(Context context, String toneId, String chartName) {
		// Passing true makes basicRequest add the logged-in user's validId; the "name" value
		// "toneVote" is what selects the server operation, and the order of the puts does not
		// matter because a Bundle is keyed.
		Bundle params = basicRequest(context, true);
		params.putString("chartName", chartName);
		params.putString("toneId", toneId);
		params.putString("name", "toneVote");
		return params;
	}
	
	/**
	 * 
	 * @param context
	 * @param userNameOrPhoneNumber
	 * @param password
	 * @param loginType
	 * @param token 短信验证码
	 * @return
	 */
	public static Bundle login(Context context, String userNameOrPhoneNumber, String password,
			String loginType,String token) {
		// Built without validId. A null user name, password or token is replaced by "" so the key
		// carries a string, but loginType is stored as given and may be null.
		Bundle params = basicRequest(context, false);
		params.putString("name", "login");
		params.putString("userNameOrPhoneNumber", userNameOrPhoneNumber==null?"":userNameOrPhoneNumber);
		params.putString("password", password==null?"":password);
		params.putString("loginType",  loginType);
		params.putString("token", token==null?"":token);
		return params;
	}
	
	/**
	 * 应用启动请求数据
	 * @param context
	 * @param loginType
	 * @param lastUseDuration
	 * @return
	 */
	public static Bundle initLogin(Context context, String loginType, String lastUseDuration) {
		// Startup request built without validId; loginType and lastUseDuration are stored exactly
		// as passed, null included.
		Bundle params = basicRequest(context, false);
		params.putString("loginType",loginType );
		params.putString("lastUseDuration", lastUseDuration);
		params.putString("name", "init");
		return params;
	}
	
	/**
	 * 
	 * @param context
	 * @param nickName
	 * @param password
	 * @param phoneNumber
	 * @param verifyCode
	 * @return
	 */
	public static Bundle regist(Context context, String nickName, String password, String phoneNumber, String verifyCode) {
		// The operation name is "registe" as written; all four values are stored without null
		// handling, unlike login.
		Bundle params = basicRequest(context, false);
		params.putString("name", "registe");
		params.putString("nickName", nickName);
		params.putString("password", password);
		params.putString("phoneNumber", phoneNumber);
		params.putString("verifyCode", verifyCode);
		return params;
	}

	/**
	 * 验证电话号码是否已被注册
	 * @param context
	 * @param phoneNumber
	 * @return
	 */
	public static Bundle checkPhoneNumber(Context context, String phoneNumber) {
		// Sends only the phone number plus the basic client fields, with no validId, under the
		// operation "checkNotRepeatPhoneNum".
		Bundle params = basicRequest(context, false);
		params.putString("name", "checkNotRepeatPhoneNum");
		params.putString("phoneNumber", phoneNumber);
		return params;
	}
	
	/**
	 * 获取验证码
	 * @param context
	 * @param phoneNumber
	 * @param type
	 * @return
	 */
	public static Bundle getValidateCode(Context context, String phoneNumber, String type) {
		// The type string is passed through untouched; nothing here checks it against a set of
		// allowed values.
		Bundle params = basicRequest(context, false);
		params.putString("name", "getValidateCode");
		params.putString("type",type );
		params.putString("phoneNumber", phoneNumber);
		return params;
	}
	
	/**
	 * 重置密码
	 * @param context
	 * @param phoneNumber
	 * @param password
	 * @param veryfiCode
	 * @return
	 */
	public static Bundle resetPassword(Context context, String phoneNumber, String password, String veryfiCode) {
		// The parameter veryfiCode is stored under the key "verifyCode", which is the same key
		// regist and subscribeCrbt use.
		Bundle params = basicRequest(context, false);
		params.putString("name", "resetPassword");
		params.putString("password", password);
		params.putString("phoneNumber", phoneNumber);
		params.putString("verifyCode", veryfiCode);
		return params;
	}

	/**
	 * 查询用户个人信息
	 * @param context
	 * @return
	 */
	public static Bundle queryUserInfo(Context context) {
		// Carries only the basic fields, validId and the operation name, with no phone numbers and
		// no isUserSelf key.
		Bundle params = basicRequest(context, true);
		params.putString("name", "queryUserInfo");
		return params;
	}
	
	/**
	 * 查询其他好友个人信息
	 * @param context
	 * @return
	 */
	public static Bundle queryUserInfo(Context context ,String phoneNumbers,boolean isQueryUserSelf) {
		// Uses the same operation name as the one-argument overload. The boolean goes out as
		// "true" or "false" under the key "isUserSelf", and phoneNumbers is one string sent as
		// given.
		Bundle params = basicRequest(context, true);
		params.putString("phoneNumbers", phoneNumbers);
		params.putString("isUserSelf", String.valueOf(isQueryUserSelf));
		params.putString("name", "queryUserInfo");
		return params;
	}
	
	/**
	 * 展示我的彩铃列表
	 * @param context
	 * @param isCmwap
	 * @return
	 */
	public static Bundle queryMyTones(Context context, boolean isCmwap) {
		// isCmwap+"" turns the boolean into "true" or "false"; the other builders that take
		// isCmwap as a boolean convert it to the same text.
		Bundle params = basicRequest(context, true);
		params.putString("isCmwap", isCmwap+"");
		params.putString("name", "showMyTones");
		return params;
	}
	
	
	
	/**
	 * 展示好友铃音列表
	 * @param context
	 * @param friendPhoneNumber
	 * @param isCmwap
	 * @return
	 */
	public static Bundle queryFriendTones(Context context, String friendPhoneNumber, boolean isCmwap) {
		// The friend's number goes under "friendPhoneNumber"; no check is made for null or empty.
		Bundle params = basicRequest(context, true);
		params.putString("isCmwap", isCmwap+"");
		params.putString("name", "showFriendTones");
		params.putString("friendPhoneNumber", friendPhoneNumber);
		return params;
	}
	
	/**
	 * 添加铃音到播放列表
	 * @param context
	 * @param tonesList
	 * @param startTime
	 * @param endTime
	 * @return
	 */
	public static String addTonesToPlayList(Context context, ArrayList<ColorRingModel> tonesList,
			String startTime, String endTime) {
		// Returns XML rather than a Bundle because the request carries a list. With startTime "S",
		// endTime "E" and one tone whose crbtId is "T1" and toneType "1", the body after the
		// client attributes is <param name="toneIds"><item toneId="T1"
		// toneType="1"/></param></methodRequest>.
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");

		sb.append("<" + "methodRequest" + " " + "name" + "=" + "\""
				+ "addTonesToPlayList" + "\"" + " " + "validId" + "=" + "\"");
		// getUserModel() must return a non-null model here, otherwise getValidId() throws
		// NullPointerException; the same holds in every XML builder that writes validId.
		sb.append(UserProfile.getInstance().getUserModel().getValidId());
		sb.append("\"" + " " + "startTime" + "=" + "\"");
		sb.append(startTime);
		sb.append("\"" + " " + "endTime" + "=" + "\"");
		sb.append(endTime);
		// The last root attribute's closing quote is written before addBasicToBuilder, which
		// appends more attributes and then the ">" that ends the opening tag; any attribute added
		// after that call would end up outside the tag.
		sb.append("\"");

		addBasicToBuilder(context, sb);

		sb.append("<" + "param" + " " + "name" + "=" + "\"" + "toneIds" + "\""
				+ ">");
		// One item per tone, in list order. An empty list still gives <param
		// name="toneIds"></param>, and a null list throws NullPointerException from the for-each.
		for (ColorRingModel item : tonesList) {
			sb.append("<" + "item" + " " + "toneId" + "=" + "\"");
			sb.append(item.getCrbtId());
			sb.append("\"" + " " + "toneType" + "=" + "\"");
			sb.append(item.getToneType());
			sb.append("\"" + "/>");
		}
		sb.append("</" + "param" + ">");
		sb.append("</" + "methodRequest" + ">");
		return sb.toString();
	}

	/**
	 * 铃音的详情介绍
	 * @param context
	 * @param crbtId
	 * @param alertToneId
	 * @param phoneNumber
	 * @param isCmwap
	 * @return
	 */
	public static Bundle showToneDetail(Context context, boolean needValidId,
		String crbtId, String alertToneId, String phoneNumber, boolean isCmwap, String firstMenuName, String secondMenuName, String position) {
		// The caller decides whether validId is sent. Each ID is added only when it is non-null
		// and not blank after trim, so "  " is dropped, but a kept value is stored untrimmed. The
		// menu names and position are always put, even when null.
		Bundle params = basicRequest(context, needValidId);
		params.putString("isCmwap", isCmwap+"");
		params.putString("name", "showToneDetail");
		params.putString("firstMenuName", firstMenuName);
		params.putString("secondMenuName", secondMenuName);
		if(crbtId!= null && !crbtId.trim().equals("")){
			params.putString("crbtId", crbtId);
		}
		if(alertToneId!= null && !alertToneId.trim().equals("")){
			params.putString("alertToneId", alertToneId);
		}
		if(phoneNumber!= null && !phoneNumber.trim().equals("")){
			// The phone number parameter goes under the key "friendPhoneNumber", not
			// "phoneNumber".
			params.putString("friendPhoneNumber", phoneNumber);
		}
		params.putString("position", position);
		return params;
	}
	
	public static Bundle showMusicBoxDetail(Context context, boolean needValidId,
			String musicBoxId, String musicBoxSingerName, String musicBoxSongName) {
			// All three music-box values are stored as given, with no empty checks, unlike
			// showToneDetail.
			Bundle params = basicRequest(context, needValidId);
			params.putString("musicBoxId", musicBoxId);
			params.putString("musicBoxSingerName", musicBoxSingerName);
			params.putString("musicBoxSongName", musicBoxSongName);
			params.putString("name", "showMusicBoxDetail");
			return params;
		}
	
	/**
	 * 根据节目单名称查询节目详情
	 * @param context
	 * @param chartId
	 * @return
	 */
	public static Bundle showChartDetail(Context context, String chartId, int position, boolean isCmwap, boolean needValidId, String sortOrRandom) {
		// chartId is sent under "chartName", and position becomes decimal text, so 20 is sent as
		// "20". chartId must be non-null because equals is called on it below.
		Bundle params = basicRequest(context, needValidId);
		params.putString("chartName", chartId);
		params.putString("startPosition", position+"");
		params.putString("isCmwap", isCmwap+"");
		params.putString("sortOrRandom", sortOrRandom);
		params.putString("name", "showChartDetail");
		// 摇一摇榜单附带手机号
		if (chartId.equals(ShakeActivity.mChartName)) {
			params.putString("phoneNumber", ShakeListenerUtils.Phonenumber);
		}
		return params;
	}
	/**
	 * 点播
	 * @param context
	 * @param chartId
	 * @return
	 */
	public static Bundle showFreeRingDetail(Context context, String chartId, int position, boolean isCmwap, boolean needValidId, String sortOrRandom) {
		// Same keys as showChartDetail, still under the operation "showChartDetail"; it also adds
		// a fixed "chartId" key, so both "chartName" from the argument and "chartId" are sent.
		Bundle params = basicRequest(context, needValidId);
		params.putString("chartName", chartId);
		params.putString("startPosition", position+"");
		params.putString("isCmwap", isCmwap+"");
		params.putString("sortOrRandom", sortOrRandom);
		params.putString("name", "showChartDetail");
		params.putString("chartId", "10000000");//点播固定榜单ID
		// 摇一摇榜单附带手机号
		if (chartId.equals(ShakeActivity.mChartName)) {
			params.putString("phoneNumber", ShakeListenerUtils.Phonenumber);
		}
		return params;
	}
    /**
     * diy
     * @param context
     * @param chartId
     * @param position
     * @param isCmwap
     * @param needValidId
     * @param sortOrRandom
     * @return
     */
    public static Bundle diyActivity(Context context, String chartId, int position, boolean isCmwap, boolean needValidId, String sortOrRandom) {
        // Produces exactly the keys and values showChartDetail produces for the same arguments,
        // including the shake-chart phone number.
        Bundle params = basicRequest(context, needValidId);
        params.putString("chartName", chartId);
        params.putString("startPosition", position+"");
        params.putString("isCmwap", isCmwap+"");
        params.putString("sortOrRandom", sortOrRandom);
        params.putString("name", "showChartDetail");
        // 摇一摇榜单附带手机号
        if (chartId.equals(ShakeActivity.mChartName)) {
            params.putString("phoneNumber", ShakeListenerUtils.Phonenumber);
        }
        return params;
    }
	
	/**
	 * 查询图片墙
	 * @param context
	 * @param density
	 * @param adsVersion
	 * @param currentIssueId
	 * @param locationSucc
	 * @param latitude
	 * @param longitude
	 * @param type
	 * @return
	 */
	public static Bundle queryPicWall(Context context, float density,
			int adsVersion, String currentIssueId, boolean locationSucc,
			double latitude, double longitude, int type) {
		// isCmwap is hard-set to "false" here whatever the network. density goes out as float
		// text, so 1.5f is sent as "1.5".
		Bundle params = basicRequest(context, true);
		params.putString("density", density+"");
		params.putString("isCmwap", "false");
		params.putString("adsVersion", adsVersion+"");
		// Omitted when the shared isEmpty helper reports the issue ID as empty, so the key is
		// absent rather than blank.
		if (!MiguRingUtils.isEmpty(currentIssueId)) {
			params.putString("currentIssueId", currentIssueId);
		}
		// When locationSucc is false the latitude and longitude arguments are ignored and neither
		// key is sent; the same rule applies in checkUpdate and getCoverData.
		if (locationSucc) {
			params.putString("latitude", String.valueOf(latitude));
			params.putString("longitude", String.valueOf(longitude));
		}
		// The only value in this class stored with putInt instead of putString, so a reader of
		// this Bundle must fetch "type" as an int.
		params.putInt("type", type);
		params.putString("name", "queryPicWall");
		return params;
	}
	
	/**
	 * 关键字搜索
	 * @param context
	 * @param keyword
	 * @param page
	 * @param resultCountPerPage
	 * @return
	 */
	public static Bundle keywordSearch(Context context, String keyword,
			int page, int resultCountPerPage) {
		// Sent without validId. A non-positive page size is replaced by 10, so 0 or -5 gives "10"
		// and 25 gives "25"; page is not checked.
		Bundle params = basicRequest(context, false);
		params.putString("keyword", keyword);
		params.putString("page", page+"");
		params.putString("resultCountPerPage",
				String.valueOf(resultCountPerPage > 0 ? resultCountPerPage : 10));
		params.putString("name", "keywordSearch");
		return params;
	}

	/**
	 * 显示搜索热字
	 * @param context
	 * @param hotWordsVersion
	 * @return
	 */
	public static Bundle showHotWords(Context context,int hotWordsVersion) {
		// The version number goes out as decimal text; a value of 0 is still sent, unlike the tag
		// version in getTagNameList.
		Bundle params = basicRequest(context, false);
		params.putString("hotWordsVersion",hotWordsVersion+"");
		params.putString("name", "showHotWords");
		return params;
	}
	
	/**
	 * 检查应用版本号
	 * @param context
	 * @param isAutoSend
	 * @param lastQuitTime
	 * @return
	 */
	public static Bundle checkUpdate(Context context, boolean isAutoSend, String lastQuitTime, String lastUseDuration,
			boolean locationSucc, double latitude, double longitude) {
		// No validId. A null lastQuitTime becomes "". The lastUseDuration key is always present
		// but carries the value only when isAutoSend is true, so isAutoSend false with duration
		// "300" sends "".
		Bundle params = basicRequest(context, false);
		params.putString("name", "checkUpdate");
		params.putString("isAutoSend", String.valueOf(isAutoSend));
		params.putString("lastQuitTime", lastQuitTime == null ? "" : lastQuitTime);
		params.putString("lastUseDuration", isAutoSend ? lastUseDuration : "");
		if (locationSucc) {
			params.putString("latitude", String.valueOf(latitude));
			params.putString("longitude", String.valueOf(longitude));
		}
		return params;
	}
	
	/**
	 * 删除铃音
	 * @param context
	 * @param toneId
	 * @param toneType
	 * @return
	 */
	public static String deleteTones(Context context, String toneId, String toneType) {
		// Single-tone XML request under the operation "deleteTones". A null toneId or toneType is
		// written as the text "null", because StringBuilder.append of a null String appends those
		// four letters.
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");

		sb.append("<" + "methodRequest" + " " + "name" + "=" + "\""
				+ "deleteTones" + "\"" + " " + "validId" + "=" + "\"");
		sb.append(UserProfile.getInstance().getUserModel().getValidId());
		sb.append("\"" + " " + "needRecommend" + "=" + "\"");
		// Appending the boolean literal writes "false", so the needRecommend attribute is the same
		// on every call.
		sb.append(false);
		sb.append("\"");

		addBasicToBuilder(context, sb);

		sb.append("<" + "param" + " " + "name" + "=" + "\"" + "toneIds" + "\""
				+ ">");
		sb.append("<" + "item" + " " + "toneId" + "=" + "\"");
		sb.append(toneId);
		sb.append("\"" + " " + "toneType" + "=" + "\"");
		sb.append(toneType);
		sb.append("\"" + "/>");
		sb.append("</" + "param" + ">");
		sb.append("</" + "methodRequest" + ">");
		return sb.toString();
	}

	/**
	 * 设置铃音
	 * @param context
	 * @param toneId
	 * @param toneType
	 * @param verifyCode
	 * @param firstMenuName
	 * @param secondMenuName
	 * @param reportedSongName
	 * @param reportedSongSingerName
	 * @return
	 */
	public static Bundle orderTone(Context context, String toneId,
			String toneType, String verifyCode, String firstMenuName,
			String secondMenuName, String reportedSongName,
			String reportedSongSingerName, boolean addToPlayList,int sceneToneInPlayListTimeInMinute, String position) {
		// The songName and singerName keys get "" for null names; addToPlayList goes out as "true"
		// or "false".
		Bundle params = basicRequest(context, true);
		params.putString("toneId", toneId);
		params.putString("toneType", toneType);
		params.putString("verifyCode", verifyCode);
		params.putString("firstMenuName", firstMenuName);
		params.putString("secondMenuName", secondMenuName);
		params.putString("songName", reportedSongName==null?"":reportedSongName);
		params.putString("singerName", reportedSongSingerName==null?"":reportedSongSingerName);
		params.putString("addToPlayList", String.valueOf(addToPlayList));
		// The scene duration is sent only when positive, so 30 gives "30" while 0 or a negative
		// value leaves the key out entirely.
		if(sceneToneInPlayListTimeInMinute > 0){
			params.putString("sceneToneInPlayListTimeInMinute", String.valueOf(sceneToneInPlayListTimeInMinute));
		}
		params.putString("position", position);
		params.putString("name", "orderTone");
		return params;
	}
	
	/**
	 * 查询风行榜单
	 * @param context
	 * @param startPosition
	 * @param isCmwap
	 * @return
	 */
	public static Bundle windVane(Context context, int startPosition, boolean isCmwap) {
		// startPosition goes out as decimal text, e.g. 0 as "0"; it is not range-checked.
		Bundle params = basicRequest(context, true);
		params.putString("startPosition", startPosition+"");
		params.putString("isCmwap", isCmwap+"");
		params.putString("name", "windVane");
		return params;
	}
	
	/**
	 * 意见反馈
	 * @param context
	 * @param advice
	 * @return
	 */
	public static Bundle feedBack(Context context, String advice) {
		// The advice text goes under the operation "sendAdvice" with no length or null check.
		Bundle params = basicRequest(context, true);
		params.putString("name", "sendAdvice");
		params.putString("advice", advice);
		return params;
	}
	
	/**
	 * 订购彩铃
	 * @param context
	 * @param veryCode
	 * @return
	 */
	public static Bundle subscribeCrbt(Context context, String veryCode) {
		// veryCode is stored under "verifyCode" together with the user's validId.
		Bundle params = basicRequest(context, true);
		params.putString("name", "subscribeCrbt");
		params.putString("verifyCode", veryCode);
		return params;
	}

	/**
	 * Must be called exactly once per XML request, after the root's own attributes and before any
	 * child element, because it ends with ">". Each value is wrapped in double quotes after a
	 * leading space. "deviceId" carries Constants.IMSI, as in basicRequest, and the network ID and
	 * type are looked up from the context on every call.
	 */
	private static void addBasicToBuilder(Context context, StringBuilder sb) {
		sb.append(" ").append("clientVersion").append("=").append("\"")
				.append(Constants.CLIENT_VERSION).append("\"").append(" ")
				.append("channel").append("=").append("\"")
				.append(Constants.CHANNEL).append("\"").append(" ")
				.append("secondChannel").append("=").append("\"")
				.append(Constants.SECOND_CHANNEL).append("\"").append(" ")
				.append("imei").append("=").append("\"").append(Constants.IMEI)
				.append("\"").append(" ").append("deviceId").append("=")
				.append("\"").append(Constants.IMSI).append("\"").append(" ")
				.append("mac").append("=").append("\"").append(Constants.MAC)
				.append("\"").append(" ").append("netWorkID").append("=")
				.append("\"").append(MiguRingUtils.getNetWorkID(context))
				.append("\"").append(" ").append("netWorkSys").append("=")
				.append("\"").append(MiguRingUtils.getNetWorkType(context))
				.append("\"").append(" ").append("modelName").append("=")
				.append("\"").append(Constants.MODEL_NAME).append("\"")
				.append(">");
	}

	/**
	 * 转义XML属性值中的特殊字符，null原样返回
	 * @param value
	 * @return
	 */
	private static String escapeXml(String value) {
		// Returning null means a caller that appends the result writes the text "null" into the
		// attribute, since StringBuilder appends null that way.
		if (value == null) {
			return null;
		}
		// Starting at the input length fits text with nothing to escape; the builder grows when an
		// entity such as "&quot;" expands one character into six.
		StringBuilder out = new StringBuilder(value.length());
		// A single pass replaces the five characters XML reserves, so entities already produced
		// are never escaped a second time. For example, "a&b<c" becomes "a&amp;b&lt;c".
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '&':
				out.append("&amp;");
				break;
			case '<':
				out.append("&lt;");
				break;
			case '>':
				out.append("&gt;");
				break;
			case '"':
				out.append("&quot;");
				break;
			case '\'':
				out.append("&apos;");
				break;
			default:
				out.append(c);
			}
		}
		return out.toString();
	}

	/**
	 * 获取试听引导下载地址
	 * @param context
	 * @param alertToneId
	 * @param verifyCode
	 * @param isCmwap
	 * @param firstMenuName
	 * @param secondMenuName
	 * @return
	 */
	public static Bundle getDownloadUrlForAlertTone(Context context,
			String alertToneId, String verifyCode, boolean isCmwap, String firstMenuName,String secondMenuName) {
		// isCmwap is converted with String.valueOf to "true" or "false"; alertToneId and
		// verifyCode are stored without empty checks.
		Bundle params = basicRequest(context, true);
		params.putString("alertToneId", alertToneId);
		params.putString("verifyCode", verifyCode);
		params.putString("isCmwap", String.valueOf(isCmwap));
		params.putString("firstMenuName", firstMenuName);
		params.putString("secondMenuName", secondMenuName);
		params.putString("name", "getDownloadUrlForAlertTone");
		return params;
	}
	
	/**
	 * 从播放列表移出铃音
	 * @param context
	 * @param toneId
	 * @return
	 */
	public static Bundle moveOneToneFromPlaylist(Context context, String toneId,String toneType) {
		// Note the operation name's capital L in "PlayList"; toneId and toneType are stored as
		// given.
		Bundle params = basicRequest(context, true);
		params.putString("toneId", toneId);
		params.putString("toneType", toneType);
		params.putString("name", "moveOneToneFromPlayList");
		return params;
	}

	/**
	 * 发送试听日志
	 * @param context
	 * @param crbtId
	 * @param listenDuration
	 * @param firstMenuName
	 * @param secondMenuName
	 * @return
	 */
	public static Bundle sendListenLog(Context context, String crbtId,
			String listenDuration, String firstMenuName, String secondMenuName, String position) {
		// listenDuration is already a string and is sent as given; no numeric check is made.
		Bundle params = basicRequest(context, true);
		params.putString("crbtId", crbtId);
		params.putString("listenDuration", listenDuration);
		params.putString("firstMenuName", firstMenuName);
		params.putString("secondMenuName", secondMenuName);
		params.putString("position", position);
		params.putString("name", "listenLog");
		return params;
	}
	
	/**
	 * 俱乐部会员订购
	 * @param context
	 * @param oprType
	 * @param memberLevel
	 * @return
	 */
	public static Bundle clubUserSubscribe(Context context, String oprType, String memberLevel) {
		// oprType and memberLevel are both passed through as strings, without validation.
		Bundle params = basicRequest(context, true);
		params.putString("oprType", oprType);
		params.putString("memberLevel", memberLevel);
		params.putString("name", "clubUserSubscribe");
		return params;
	}
	
	/**
	 * 用户设置
	 * @param context
	 * @param loopType
	 * @return
	 */
	public static Bundle modifyUserSettingLoop(Context context, int loopType) {
		// loopType is sent as decimal text, e.g. 2 as "2", under the operation
		// "modifyUserSettingLoopType".
		Bundle params = basicRequest(context, true);
		params.putString("loopType", loopType+"");
		params.putString("name", "modifyUserSettingLoopType");
		return params;
	}

	/**
	 * 赠送铃音
	 * @param context
	 * @param crbtId
	 * @param alertToneId
	 * @param alertToneCopyrightId
	 * @param senderName
	 * @param sendMessage
	 * @param toneName
	 * @param alertTonePrice
	 * @param isCmwap
	 * @param crbtReceiverPhones
	 * @param alertToneReceiverPhones
	 * @return
	 */
	public static Bundle giveTone(Context context, String crbtId,
			String alertToneId, String alertToneCopyrightId, String senderName, String sendMessage,
			String toneName, String alertTonePrice, String isCmwap,
			String crbtReceiverPhones, String alertToneReceiverPhones) {
		// The ringback part and the alert-tone part are each added only when their ID is non-null
		// and not exactly "" (no trim here, so " " counts as present); both, one or neither may be
		// sent. isCmwap arrives already as a string.
		Bundle params = basicRequest(context, true);
		if(crbtId != null && !crbtId.equals("")){
			params.putString("crbtId", crbtId);
			params.putString("crbtReceiverPhones",crbtReceiverPhones);
		}
		if(alertToneId!= null && !alertToneId.equals("")){
			params.putString("alertToneId", alertToneId);
			params.putString("alertToneCopyrightId", alertToneCopyrightId);
			params.putString("alertTonePrice", alertTonePrice);
			params.putString("alertToneReceiverPhones", alertToneReceiverPhones);
		}
		params.putString("senderName",senderName);
		params.putString("sendMessage",sendMessage);
		params.putString("toneName",toneName);
		params.putString("isCmwap",isCmwap);
		params.putString("name", "giveTone");
		return params;
	}
	
	
	/**
	 * 邀请活动
	 * @param senderName
	 * @param sendMessage
	 * @return
	 */
	public static String inviteActivity(Context context,List<ContactModel> itemList,String senderName,String sendMessage) {
		// Unlike addTonesToPlayList, the sender text and each contact field pass through
		// escapeXml, so a message like Tom & "Jerry" becomes Tom &amp; &quot;Jerry&quot; and
		// cannot end the attribute early. itemList must be non-null; an empty list gives an empty
		// "friends" param.
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");

		sb.append("<" + "methodRequest" + " " + "name" + "=" + "\""
				+ "invite" + "\"" + " " + "validId" + "=" + "\"");
		sb.append(UserProfile.getInstance().getUserModel().getValidId());
		sb.append("\"" + " " + "senderName" + "=" + "\"");
		sb.append(escapeXml(senderName));
		sb.append("\"" + " " + "sendMessage" + "=" + "\"");
		sb.append(escapeXml(sendMessage));
		sb.append("\"");
		addBasicToBuilder(context, sb);

		sb.append("<" + "param" + " " + "name" + "=" + "\"" + "friends" + "\""
				+ ">");
		for (ContactModel item : itemList) {
			sb.append("<" + "item" + " " + "phoneNumber" + "=" + "\"");
			sb.append(escapeXml(item.getPhoneNumber()));
			sb.append("\"" + " " + "friendName" + "=" + "\"");
			sb.append(escapeXml(item.getDisplayName()));
			sb.append("\"" + "/>");
		}
		sb.append("</" + "param" + ">");
		sb.append("</" + "methodRequest" + ">");

		return sb.toString();
	}
	
	
	/**
	 * 心跳同步更新
	 * @param context
	 * @return
	 */
	public static Bundle heartbeat(Context context) {
		// Carries only the basic fields and validId, under the operation name "messageSync".
		Bundle params = basicRequest(context, true);
		params.putString("name", "messageSync");
		return params;
	}
	
	
	/**
	 * Contact sync as XML. The "synchronizedContacter" param is written only when a model is given
	 * and its list has entries; otherwise the root closes right after the client attributes.
	 */
	public static String synchronizeContacter(Context context,
			SyncContactModel syncContactModel) {
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");

		sb.append("<" + "methodRequest" + " " + "name" + "=" + "\""
				+ "synchronizeContacter" + "\"" + " " + "validId" + "=" + "\"");
		sb.append(UserProfile.getInstance().getUserModel().getValidId());
		sb.append("\"");
		addBasicToBuilder(context, sb);
		List<ConstantSyncModel> dataList;
		// Short-circuit evaluation means getSyncContactList() is called only for a non-null model,
		// and dataList is assigned inside the condition. A non-null model whose list getter
		// returns null would throw here.
		if (syncContactModel != null
				&& (dataList = syncContactModel.getSyncContactList()).size() > 0) {
			sb.append("<" + "param" + " " + "name" + "=" + "\""
					+ "synchronizedContacter" + "\"" + ">");
			for (ConstantSyncModel item : dataList) {
				sb.append("<" + "item" + " " + "phoneNumber" + "=" + "\"");
				sb.append(escapeXml(item.getPhoneNumber()));
				sb.append("\"" + " " + "name" + "=" + "\"");
				sb.append(escapeXml(item.getDisplayName()));
				sb.append("\"" + " " + "operation" + "=" + "\"");
				// The operation value is appended as whatever type getOperation returns, without
				// escapeXml, unlike the phone number and name above.
				sb.append(item.getOperation());
				sb.append("\"" + "/>");
			}
			sb.append("</" + "param" + ">");
		}
		sb.append("</" + "methodRequest" + ">");

		return sb.toString();
	}
	
	/**
	 * 消息接收通知
	 * @param context
	 * @param data 消息ID列表
	 * @return
	 */
	public static String messageReceiveNotify(Context context, List<String> data) {
		// The ID list is written as a "param" element without a name attribute, one "messageId"
		// item per entry; a null or empty list leaves the param out.
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");

		sb.append("<" + "methodRequest" + " " + "name" + "=" + "\""
				+ "messageReceiveNotify" + "\"" + " " + "validId" + "=" + "\"");
		sb.append(UserProfile.getInstance().getUserModel().getValidId());
		sb.append("\"");
		
		addBasicToBuilder(context, sb);
		
		if (data != null && data.size()> 0) {
			sb.append("<" + "param" + ">");
			for (String item : data) {
				sb.append("<" + "item" + " " + "messageId" + "=" + "\"");
				sb.append(item);
				sb.append("\"" + "/>");
			}
			sb.append("</" + "param" + ">");
		}
		sb.append("</" + "methodRequest" + ">");

		return sb.toString();
	}
	
	/**
	 * Each of the three IDs is added only when it is not empty, so a call with all three empty
	 * sends just the basic fields, validId and the operation name.
	 */
	public static Bundle songCommentAndLikeSongDetail(Context context, String crbtId, String alertToneId, String startCommentId) {
		Bundle bundle = basicRequest(context, true);
		if(!MiguRingUtils.isEmpty(crbtId)) {
			bundle.putString("crbtId", crbtId);
		}
		if(!MiguRingUtils.isEmpty(alertToneId)) {
			bundle.putString("alertToneId", alertToneId);
		}
		if(!MiguRingUtils.isEmpty(startCommentId)) {
			bundle.putString("startCommentId", startCommentId);
		}
		bundle.putString("name", "songCommentAndLikeSongDetail");
		return bundle;
	}
	
	/**
	 * startMessageId is sent only when non-empty; without it the request carries no starting ID.
	 */
	public static Bundle friendMessageSync(Context context, String startMessageId) {
		Bundle bundle = basicRequest(context, true);
		if (!MiguRingUtils.isEmpty(startMessageId)) {
			bundle.putString("startMessageId", startMessageId);
		}
		bundle.putString("name", "friendMessageSync");
		return bundle;
	}
	
	/**
	 * Each array is read by position: [0] is userPhone, [1] is faceId and [2] is createTime. An
	 * array shorter than three throws ArrayIndexOutOfBoundsException, and any extra entries are
	 * ignored. A null or empty list omits the param.
	 */
	public static String likeUser(Context context, List<String[]> likeUserList) {
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");

		sb.append("<" + "methodRequest" + " " + "name" + "=" + "\""
				+ "likeUser" + "\"" + " " + "validId" + "=" + "\"");
		sb.append(UserProfile.getInstance().getUserModel().getValidId());
		sb.append("\"");
		
		addBasicToBuilder(context, sb);
		
		if (likeUserList != null && likeUserList.size() > 0) {
			sb.append("<").append("param").append(">");
			for (String[] item : likeUserList) {
				sb.append("<").append("item")
					.append(" ")
					.append("userPhone")
					.append("=")
					.append("\"")
					.append(item[0])
					.append("\"")
					.append(" ")
					.append("faceId")
					.append("=")
					.append("\"")
					.append(item[1])
					.append("\"")
					.append(" ")
					.append("createTime")
					.append("=")
					.append("\"")
					.append(item[2])
					.append("\"")
					.append("/>");
			}
			sb.append("</").append("param").append(">");
		}
		sb.append("</").append("methodRequest").append(">");

		return sb.toString();
	}
	
	/**
	 * This root carries no validId attribute, unlike the other XML builders. The three optional
	 * ball names are written only when non-empty and must come before addBasicToBuilder closes the
	 * tag; with only phoneBallName "P", the tag reads name="userInstalledApks" phoneBallName="P"
	 * followed by the client attributes.
	 */
	public static String userInstalledApks(Context context, String phoneBallName, String smsBallName, String clockBallName, List<ApkInfo> dataList) {
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");

		sb.append("<").append( "methodRequest").append(" ").append("name")
				.append("=").append("\"").append("userInstalledApks").append("\"");

		if (!MiguRingUtils.isEmpty(phoneBallName)) {
			sb.append(" ")
				.append("phoneBallName")
				.append("=")
				.append("\"")
				.append(phoneBallName)
				.append("\"");
			
		}
		
		if (!MiguRingUtils.isEmpty(smsBallName)) {
			sb.append(" ")
				.append("smsBallName")
				.append("=")
				.append("\"")
				.append(smsBallName)
				.append("\"");
			
		}
		
		if (!MiguRingUtils.isEmpty(clockBallName)) {
			sb.append(" ")
				.append("clockBallName")
				.append("=")
				.append("\"")
				.append(clockBallName)
				.append("\"");
			
		}
		addBasicToBuilder(context, sb);
		
		if (dataList != null && !dataList.isEmpty()) {
			sb.append("<").append("param").append(">");
			// Only the label and version name go through escapeXml. Package name, version code and
			// the two times are appended as their getters return them, and the version code and
			// times are written by StringBuilder's own conversion of their types.
			for (ApkInfo apkInfo : dataList) {
				sb.append("<").append("item")
				.append(" ")
				.append("labelName")
				.append("=")
				.append("\"")
				.append(escapeXml(apkInfo.getAppName()))
				.append("\"")
				.append(" ")
				.append("packageName")
				.append("=")
				.append("\"")
				.append(apkInfo.getPackageName())
				.append("\"")
				.append(" ")
				.append("versionCode")
				.append("=")
				.append("\"")
				.append(apkInfo.getVersionCode())
				.append("\"")
				.append(" ")
				.append("versionName")
				.append("=")
				.append("\"")
				.append(escapeXml(apkInfo.getVersionName()))
				.append("\"")
				.append(" ")
				.append("firstInstallTime")
				.append("=")
				.append("\"")
				.append(apkInfo.getFirstInstallTime())
				.append("\"")
				.append(" ")
				.append("lastUpdateTime")
				.append("=")
				.append("\"")
				.append(apkInfo.getLastUpdateTime()).append("\"")
				
				.append("/>");
			}
			sb.append("</").append("param").append(">");
		}
		sb.append("</").append("methodRequest").append(">");

		return sb.toString();
	}
	
	/**
	 * startId is added only when non-empty; the operation is "likeUserDetail".
	 */
	public static Bundle likeUserDetail(Context context, String startId) {
		Bundle bundle = basicRequest(context, true);
		if (!MiguRingUtils.isEmpty(startId)) {
			bundle.putString("startId", startId);
		}
		bundle.putString("name", "likeUserDetail");
		return bundle;
	}
	
	/**
	 * Carries no parameters beyond the basic fields, validId and the operation name.
	 */
	public static Bundle restoreToGeneralToneMode(Context context) {
		Bundle bundle = basicRequest(context, true);
		bundle.putString("name", "restoreToGeneralToneMode");
		return bundle;
	}
	
	public static Bundle getSearchKeywordListByPre(Context context, String keywordPre) {
		// Unlike keywordSearch, this sends validId; the prefix is stored as given, even when empty
		// or null.
		Bundle bundle = basicRequest(context,true);
		bundle.putString("keywordPre", keywordPre);
		bundle.putString("name", "getSearchKeywordListByPre");
		return bundle;
	}
	
	public static Bundle downloadToneLog(Context context, String crbtId, String alertToneId, String networkToneId, String songDIYId, String firstMenuName, String secondMenuName, String downloadStatus, String isCmwap, String position) {
		// Every ID and menu field is put even when null, so the receiver sees all keys. isCmwap
		// and downloadStatus arrive already as strings.
		Bundle bundle = basicRequest(context, true);
		bundle.putString("crbtId", crbtId);
		bundle.putString("alertToneId", alertToneId);
		bundle.putString("networkToneId", networkToneId);
		bundle.putString("songDIYId", songDIYId);
		bundle.putString("firstMenuName", firstMenuName);
		bundle.putString("secondMenuName", secondMenuName);
		bundle.putString("downloadStatus", downloadStatus);
		bundle.putString("isCmwap", isCmwap);
		bundle.putString("position", position);
		bundle.putString("name", "downloadToneLog");
		return bundle;
	}

	/**
	 * @param context
	 * @param isCmwap
	 * @param tagVersion
	 * @return
	 */
	public static Bundle getTagNameList(Context context, boolean isCmwap, int tagVersion) {
		// The version is sent under the plural key "tagsVersion" only when positive, so 0 omits
		// it; isCmwap becomes "true" or "false".
		Bundle params = basicRequest(context, true);
		params.putString("isCmwap", Boolean.toString(isCmwap));
		if (tagVersion > 0) {
			params.putString("tagsVersion", Integer.toString(tagVersion));
		}
		params.putString("name", "getTagNameList");
		return params;
	}
	
	/**
	 * @param context
	 * @param tagId
	 * @param tagName
	 * @param tagType
	 * @param page
	 * @param resultCountPerPage
	 * @param isCmwap
	 * @return
	 */
	public static Bundle searchSongByTagId(Context context, String tagId, String tagName,
			String tagType, String page, String resultCountPerPage,
			boolean isCmwap) {
		// page and resultCountPerPage are already strings and get no default, unlike
		// keywordSearch's fallback to 10.
		Bundle params = basicRequest(context, true);
		params.putString("tagId", tagId);
		params.putString("tagName", tagName);
		params.putString("tagType", tagType);
		params.putString("page", page);
		params.putString("resultCountPerPage", resultCountPerPage);
		params.putString("isCmwap", Boolean.toString(isCmwap));
		params.putString("name", "searchSongByTagId");
		return params;
	}
	
	public static Bundle queryCrbtDIY(Context context, boolean isCmwap) {
		// isCmwap is converted with Boolean.toString to "true" or "false" under the operation
		// "queryCrbtDIY".
		Bundle bundle = basicRequest(context, true);
		bundle.putString("isCmwap", Boolean.toString(isCmwap));
		bundle.putString("name", "queryCrbtDIY");
		return bundle;
	}
	
	public static Bundle queryPlayCrbtDIYRank(Context context, boolean isCmwap) {
		// Builds the same keys and values as queryCrbtDIY, including the operation name
		// "queryCrbtDIY".
		Bundle bundle = basicRequest(context, true);
		bundle.putString("isCmwap", Boolean.toString(isCmwap));
		bundle.putString("name", "queryCrbtDIY");
		return bundle;
	}
	public static Bundle reAuditCrbtDIY(Context context,String songDIYId) {
		// The operation sent is "reviewCrbtDIY"; an empty songDIYId leaves the ID key out.
		Bundle bundle = basicRequest(context, true);
		if(!MiguRingUtils.isEmpty(songDIYId)) {
			bundle.putString("songDIYId", songDIYId);
		}
		bundle.putString("name", "reviewCrbtDIY");
		return bundle;
	}
	
	public static Bundle deleteCrbtDIY(Context context, boolean isCmwap,String songDIYId, String crbtId) {
		// Either ID, both or neither may be sent, each only when non-empty.
		Bundle bundle = basicRequest(context, true);
		bundle.putString("isCmwap", Boolean.toString(isCmwap));
		if(!MiguRingUtils.isEmpty(songDIYId)) {
			bundle.putString("songDIYId", songDIYId);
		}
		if(!MiguRingUtils.isEmpty(crbtId)) {
			bundle.putString("crbtId", crbtId);
		}
		bundle.putString("name", "deleteCrbtDIY");
		return bundle;
	}
	
	
	public static Bundle queryUploadedSize(Context context, String firstMenuName, String secondMenuName, String songName,
			String fileType, String fileHash, long uploadTime, long sizeOfAttachment) {
		// The two long values go out as decimal text, so a size of 1048576 is sent as "1048576";
		// fileHash and fileType are passed through as given.
		Bundle bundle = basicRequest(context, true);
		
		bundle.putString("firstMenuName", firstMenuName);
		bundle.putString("secondMenuName", secondMenuName);
		bundle.putString("songName", songName);
		bundle.putString("fileType", fileType);
		bundle.putString("fileHash", fileHash);
		bundle.putString("uploadTime", String.valueOf(uploadTime));
		bundle.putString("sizeOfAttachment", String.valueOf(sizeOfAttachment));
		bundle.putString("name", "queryUploadedSize");
		return bundle;
	}
	
	public static Bundle queryPictureUploadedSize(Context context, String firstMenuName, String secondMenuName, String fileType,
			String fileHash, long uploadTime, long sizeOfAttachment) {
		// Same as queryUploadedSize but without songName and with its own operation name.
		Bundle bundle = basicRequest(context, true);
		
		bundle.putString("firstMenuName", firstMenuName);
		bundle.putString("secondMenuName", secondMenuName);
		bundle.putString("fileType", fileType);
		bundle.putString("fileHash", fileHash);
		bundle.putString("uploadTime", String.valueOf(uploadTime));
		bundle.putString("sizeOfAttachment", String.valueOf(sizeOfAttachment));
		bundle.putString("name", "queryPictureUploadedSize");
		return bundle;
	}
	
	public static Bundle subscribeCRBTMonthly(Context context, String firstMenuName, String secondMenuName) {
		// Only the two menu names are added to the basic fields and validId.
		Bundle bundle = basicRequest(context, true);
		
		bundle.putString("firstMenuName", firstMenuName);
		bundle.putString("secondMenuName", secondMenuName);
		bundle.putString("name", "subscribeCRBTMonthly");
		return bundle;
	}

	public static Bundle subscribeDIYMonthly(Context context, String firstMenuName, String secondMenuName) {
		// Same shape as subscribeCRBTMonthly, differing only in the operation name.
		Bundle bundle = basicRequest(context, true);
		
		bundle.putString("firstMenuName", firstMenuName);
		bundle.putString("secondMenuName", secondMenuName);
		bundle.putString("name", "subscribeDIYMonthly");
		return bundle;
	}
	
	public static Bundle unsubscribeDIYMonthly(Context context, String firstMenuName, String secondMenuName) {
		// Same shape as subscribeDIYMonthly, under the operation "unsubscribeDIYMonthly".
		Bundle bundle = basicRequest(context, true);
		
		bundle.putString("firstMenuName", firstMenuName);
		bundle.putString("secondMenuName", secondMenuName);
		bundle.putString("name", "unsubscribeDIYMonthly");
		return bundle;
	}
	
	public static Bundle updateUserInfo(Context context, String nickName, String avatarImgId) {
		// Each field is sent only when non-empty, and the avatar ID goes under "imgId"; with both
		// empty only the basic fields, validId and the name go out.
		Bundle bundle = basicRequest(context, true);
		if (!MiguRingUtils.isEmpty(nickName)) {
			bundle.putString("nickName", nickName);
		}
		if (!MiguRingUtils.isEmpty(avatarImgId)) {
			bundle.putString("imgId", avatarImgId);
		}
		bundle.putString("name", "updateUserInfo");
		return bundle;
	}
	
	public static byte[] buildUploadCrbtDIYHeader(Context context, String pictureId, String crbtDesc, String songName, String chartName, 
			String firstMenuName, String secondMenuName, String fileType, String fileHash,
			long uploadTime, long startPositionOfAttachment, long sizeOfAttachment, boolean autoOrder) throws UnsupportedEncodingException {
		// Each field is one line "key::value" ended by CRLF, including the last, and no blank line
		// follows. Numbers and the boolean are appended as text, e.g. size 4096 gives
		// "sizeOfAttachment::4096", and a null string field gives "key::null".
		StringBuffer sb = new StringBuffer();

		sb.append("methodName").append("::").append("uploadCrbtDIY").append("\r\n");
		sb.append("pictureId").append("::").append(pictureId).append("\r\n");
		sb.append("crbtDesc").append("::").append(crbtDesc).append("\r\n");
		
		sb.append("validId").append("::").append(UserProfile.getInstance().getUserModel().getValidId()).append("\r\n");
		
		// As in basicRequest, the "deviceId" line carries Constants.IMSI.
		sb.append("deviceId").append("::").append(Constants.IMSI).append("\r\n");
		sb.append("imei").append("::").append(Constants.IMEI).append("\r\n");
		sb.append("clientVersion").append("::").append(Constants.CLIENT_VERSION).append("\r\n");
		sb.append("channel").append("::").append(Constants.CHANNEL).append("\r\n");
		sb.append("secondChannel").append("::").append(Constants.SECOND_CHANNEL).append("\r\n");
		sb.append("modelName").append("::").append(Constants.MODEL_NAME).append("\r\n");
		
		String netWorkID = MiguRingUtils.getNetWorkID(context);
		sb.append("netWorkID").append("::").append(netWorkID).append("\r\n");
		String netWorkSys = MiguRingUtils.getNetWorkType(context);
		sb.append("netWorkSys").append("::").append(netWorkSys).append("\r\n");
		
		sb.append("songName").append("::").append(songName).append("\r\n");
		sb.append("chartName").append("::").append(chartName).append("\r\n");
		
		sb.append("autoOrder").append("::").append(autoOrder).append("\r\n");
		sb.append("firstMenuName").append("::").append(firstMenuName).append("\r\n");
		sb.append("secondMenuName").append("::").append(secondMenuName).append("\r\n");
		sb.append("mac").append("::").append(Constants.MAC).append("\r\n");
		
		sb.append("fileType").append("::").append(fileType).append("\r\n");
		sb.append("fileHash").append("::").append(fileHash).append("\r\n");
		
		sb.append("uploadTime").append("::").append(uploadTime).append("\r\n");
		sb.append("startPositionOfAttachment").append("::").append(startPositionOfAttachment).append("\r\n");
		sb.append("sizeOfAttachment").append("::").append(sizeOfAttachment).append("\r\n");
		sb.toString();
		
		// Byte length can exceed character count: in UTF-8 each Chinese character in, say,
		// songName takes three bytes, so a two-character name adds six bytes. getBytes with the
		// name "utf-8" declares UnsupportedEncodingException, although UTF-8 is a charset every
		// Java platform must support.
		return sb.toString().getBytes("utf-8");
	}
	
	/**
     * 上传图片的请求头
     * @param context
     * @param firstMenuName
     * @param secondMenuName
     * @param fileType
     * @param fileHash
     * @param uploadTime
     * @param fileUsedType
     * @param startPositionOfAttachment
     * @param sizeOfAttachment
     * @return
     * @throws UnsupportedEncodingException
     */
    public static byte[] buildUploadPictureHeader(Context context,String firstMenuName,String secondMenuName,String fileType,String fileHash,
            long uploadTime,int fileUsedType ,long startPositionOfAttachment, long sizeOfAttachment) throws UnsupportedEncodingException {
        // Same line format as buildUploadCrbtDIYHeader. This header has no pictureId, crbtDesc,
        // songName, chartName or autoOrder lines, and it sends fileUsedType under the key
        // "pictureUsedType".
        StringBuffer sb = new StringBuffer();
        sb.append("methodName").append("::").append("uploadPicture").append("\r\n");

        sb.append("validId").append("::").append(UserProfile.getInstance().getUserModel().getValidId()).append("\r\n");

        sb.append("deviceId").append("::").append(Constants.IMSI).append("\r\n");
        sb.append("imei").append("::").append(Constants.IMEI).append("\r\n");
        sb.append("clientVersion").append("::").append(Constants.CLIENT_VERSION).append("\r\n");
        sb.append("channel").append("::").append(Constants.CHANNEL).append("\r\n");
        sb.append("secondChannel").append("::").append(Constants.SECOND_CHANNEL).append("\r\n");
        sb.append("modelName").append("::").append(Constants.MODEL_NAME).append("\r\n");

        String netWorkID = MiguRingUtils.getNetWorkID(context);
        sb.append("netWorkID").append("::").append(netWorkID).append("\r\n");
        String netWorkSys = MiguRingUtils.getNetWorkType(context);
        sb.append("netWorkSys").append("::").append(netWorkSys).append("\r\n");

        sb.append("firstMenuName").append("::").append(firstMenuName).append("\r\n");
        sb.append("secondMenuName").append("::").append(secondMenuName).append("\r\n");
        sb.append("mac").append("::").append(Constants.MAC).append("\r\n");

        sb.append("fileType").append("::").append(fileType).append("\r\n"); 
        sb.append("fileHash").append("::").append(fileHash).append("\r\n");
        sb.append("pictureUsedType").append("::").append(fileUsedType).append("\r\n");

        sb.append("uploadTime").append("::").append(uploadTime).append("\r\n");
        sb.append("startPositionOfAttachment").append("::").append(startPositionOfAttachment).append("\r\n");
        sb.append("sizeOfAttachment").append("::").append(sizeOfAttachment).append("\r\n");

        return sb.toString().getBytes("utf-8");
    }
    
	/**
	 * Package-private base for every Bundle builder, returning a fresh Bundle that callers extend.
	 * The network ID and type are read from the context on each call, and validId is added only
	 * when requested, in which case getUserModel() must be non-null.
	 */
	static Bundle basicRequest(Context context, boolean needValidId) {
		Bundle params = new Bundle();
		params.putString("clientVersion", Constants.CLIENT_VERSION);
		params.putString("channel", Constants.CHANNEL);
		params.putString("secondChannel", Constants.SECOND_CHANNEL);
		params.putString("deviceId", Constants.IMSI);
		params.putString("imei", Constants.IMEI);
		String netWorkID = MiguRingUtils.getNetWorkID(context);
		String netWorkSys = MiguRingUtils.getNetWorkType(context);
		params.putString("netWorkID", netWorkID);
		params.putString("netWorkSys", netWorkSys);
		params.putString("modelName", Constants.MODEL_NAME);
		params.putString("mac", Constants.MAC);
		if (needValidId) {
			params.putString("validId", UserProfile.getInstance().getUserModel().getValidId());
		}
		return params;
	}

	/**
	 * 获取启动封面
	 * @param context
	 * @param locationSucc
	 * @param latitude
	 * @param longitude
	 * @return
	 */
	public static Bundle getCoverData(Context context, boolean locationSucc,
			double latitude, double longitude) {
		// The operation name is "getLoadingImgUrl"; without a location fix only the basic fields,
		// validId and the name are sent.
		Bundle params = basicRequest(context, true);
		if (locationSucc) {
			params.putString("latitude", String.valueOf(latitude));
			params.putString("longitude", String.valueOf(longitude));
		}
		params.putString("name", "getLoadingImgUrl");
		return params;
	}
	
	/**
	 * 服务密码升级
	 * @param context
	 * @param nickName
	 * @param userNameOrPhoneNumber
	 * @param password
	 * @param phoneNumber
	 * @param verifyCode
	 * @return
	 */
	public static Bundle servicePassportUpgrade(Context context, String nickName, String userNameOrPhoneNumber, String password, String phoneNumber, String verifyCode) {
		// Sent with validId; userNameOrPhoneNumber is stored under the key "userName", and all
		// values are stored as given without null handling.
		Bundle params = basicRequest(context, true);
		params.putString("name", "servicePassportUpgrade");
		params.putString("nickName", nickName);
		params.putString("userName", userNameOrPhoneNumber);
		params.putString("password", password);
		params.putString("phoneNumber", phoneNumber);
		params.putString("verifyCode", verifyCode);
		
		return params;
	}

}
