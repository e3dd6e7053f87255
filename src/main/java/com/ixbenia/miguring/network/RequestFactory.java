/*
 * Builds the parameters of each server call, either as an Android Bundle of strings or as a
 * methodRequest XML string. Every Bundle starts from createBaseBundle, which adds the client
 * fields and, when asked, validId; it then gets a "name" entry naming the call, plus the call's
 * own arguments. The XML builders write the same client fields as attributes through
 * appendClientInfo and add one item element per argument, with values passed through escapeXml.
 * All shared values are read from AppConfig static fields at build time, so a request built before
 * those fields change keeps the old values.
 */
package com.ixbenia.miguring.network;

import android.os.Bundle;

import com.ixbenia.miguring.AppConfig;
import com.ixbenia.miguring.model.GroupMemberModel;

import java.util.ArrayList;
import java.util.List;

public final class RequestFactory {
	/**
	 * Built without validId, like keywordSearch, showChartDetail, init, login, resetPassword,
	 * registe, getValidateCode and checkUpdate; the other Bundle builders pass true.
	 */
	public static Bundle queryAdsBundle() {
		Bundle parameters=createBaseBundle(false);
		parameters.putString("name", "queryADs");
		return parameters;
	}
	
	public static Bundle showChartNameListBundle(int startPosition) {
		Bundle parameters=createBaseBundle(true);
		// Numbers and booleans become text by string concatenation: startPosition 20 gives "20",
		// and isCmwap false gives "false".
		parameters.putString("startPosition", "" + startPosition);
		parameters.putString("name", "showChartNameList");
		return parameters;
	}
	
	public static Bundle windVaneBundle(int startPosition,boolean isCmwap) {
		Bundle parameters=createBaseBundle(true);
		parameters.putString("startPosition",""+startPosition);
		parameters.putString("isCmwap",""+isCmwap);
		parameters.putString("name", "windVane");	
		return parameters;
	}
	
	public static Bundle queryGroupMemberBundle(String groupNumber) {
		Bundle parameters=createBaseBundle(true);
		parameters.putString("name", "queryGroupMember");
		parameters.putString("groupNumber", groupNumber);
		return parameters;
	}
	
	public static Bundle keywordSearchBundle(String keyword, int page) {
		Bundle parameters=createBaseBundle(false);
		parameters.putString("keyword",keyword);
		parameters.putString("page", ""+ page);
		// The page size is fixed at "10"; only page varies between calls.
		parameters.putString("resultCountPerPage", "10");
		parameters.putString("name", "keywordSearch");
		
		return parameters;
	}
	
	public static Bundle showChartDetailBundle(String chartName,int startPosition,boolean isCmwap) {
		Bundle parameters=createBaseBundle(false);
		parameters.putString("chartName", chartName);
		parameters.putString("startPosition", "" + startPosition);
		parameters.putString("isCmwap", ""+ isCmwap);
		parameters.putString("name", "showChartDetail");
		return parameters;
	}
	
	/**
	 * init and login send the network trio netWorkID, imei and netWorkSys without validId, while
	 * orderTone, subscribeCrbt and listenLog send it with validId.
	 */
	public static Bundle initBundle(String netWorkId, String netWorkSys) {
		Bundle parameters = createBaseBundle(false);
		parameters.putString("netWorkID", netWorkId);
		// The "imei" entry takes AppConfig.toneName, here and in every other builder that sends
		// it.
		parameters.putString("imei", AppConfig.toneName);
		parameters.putString("netWorkSys", netWorkSys);
		parameters.putString("name", "init");
		return parameters;
	}

	public static Bundle resetPasswordBundle(String phoneNumber, String password, String verifyCode) {
		Bundle parameters = createBaseBundle(false);
		parameters.putString("name", "resetPassword");
		parameters.putString("password", password);
		parameters.putString("phoneNumber", phoneNumber);
		parameters.putString("verifyCode", verifyCode);
		return parameters;
	}

	public static Bundle loginBundle(String userNameOrPhoneNumber,
			String password, String netWorkId, String netWorkSys) {
		Bundle parameters = createBaseBundle(false);
		parameters.putString("name", "login");
		parameters.putString("userNameOrPhoneNumber", userNameOrPhoneNumber);
		parameters.putString("password", password);
		parameters.putString("netWorkID", netWorkId);
		parameters.putString("imei", AppConfig.toneName);
		parameters.putString("netWorkSys", netWorkSys);
		return parameters;
	}

	public static Bundle orderToneBundle(String toneId, String toneType,
			String verifyCode, String netWorkId, String netWorkSys) {
		Bundle parameters = createBaseBundle(true);
		parameters.putString("toneId", toneId);
		parameters.putString("toneType", toneType);
		parameters.putString("verifyCode", verifyCode);
		parameters.putString("netWorkID", netWorkId);
		parameters.putString("imei", AppConfig.toneName);
		parameters.putString("netWorkSys", netWorkSys);
		parameters.putString("name", "orderTone");
		return parameters;
	}

	public static Bundle alertToneDownloadUrlBundle(String alertToneId,
			String verifyCode, boolean isCmwap, String netWorkId,
			String netWorkSys) {
		Bundle parameters = createBaseBundle(true);
		parameters.putString("alertToneId", alertToneId);
		parameters.putString("verifyCode", verifyCode);
		parameters.putString("isCmwap", "" + isCmwap);
		parameters.putString("netWorkID", netWorkId);
		parameters.putString("imei", AppConfig.toneName);
		parameters.putString("netWorkSys", netWorkSys);
		parameters.putString("name", "getDownloadUrlForAlertTone");
		return parameters;
	}

	public static Bundle showFriendTonesBundle(String friendPhoneNumber,
			boolean isCmwap) {
		Bundle parameters = createBaseBundle(true);
		parameters.putString("isCmwap", "" + isCmwap);
		parameters.putString("name", "showFriendTones");
		parameters.putString("friendPhoneNumber", friendPhoneNumber);
		return parameters;
	}

	public static Bundle showMyTonesBundle(boolean isCmwap) {
		Bundle parameters = createBaseBundle(true);
		parameters.putString("isCmwap", "" + isCmwap);
		parameters.putString("name", "showMyTones");
		return parameters;
	}

	public static Bundle showToneDetailBundle(boolean isNeedValid,
			String crbtId, String alertToneId, String friendPhoneNumber,
			boolean isCmwap) {
		// isNeedValid decides whether validId is added, unlike the other builders, where that
		// choice is fixed.
		Bundle parameters = createBaseBundle(isNeedValid);
		parameters.putString("isCmwap", "" + isCmwap);
		parameters.putString("name", "showToneDetail");
		// Each id is added only when it is non-null and not blank after trimming. The check trims
		// but the stored value does not, so " 7" is stored as " 7" while "  " is left out.
		if (crbtId != null && !crbtId.trim().equals("")) {
			parameters.putString("crbtId", crbtId);
		}
		if (alertToneId != null && !alertToneId.trim().equals("")) {
			parameters.putString("alertToneId", alertToneId);
		}
		if (friendPhoneNumber != null && !friendPhoneNumber.trim().equals("")) {
			parameters.putString("friendPhoneNumber", friendPhoneNumber);
		}
		return parameters;
	}

	/**
	 * groupNameArray is a raw list whose elements are cast to String in the loop, so any other
	 * element type throws ClassCastException; an empty list gives an empty param element.
	 */
	public static String createGroupXml(ArrayList groupNameArray) {
		StringBuilder xml = new StringBuilder();

		xml.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		// The start tag is left open here. appendClientInfo adds the client attributes and the
		// closing ">", so it must come after every other methodRequest attribute and before param.
		xml.append("<").append("methodRequest").append(" ").append("name")
				.append("=").append("\"").append("createGroup").append("\"")
				.append(" ").append("validId").append("=").append("\"")
				.append(AppConfig.userId).append("\"");
		appendClientInfo(xml);

		xml.append("<").append("param").append(">");
		for (String groupName : (ArrayList<String>) groupNameArray) {
			// A null group name is written as the text "null", because escapeXml returns null and
			// StringBuilder appends that as "null".
			xml.append("<").append("item").append(" ").append("groupName")
					.append("=").append("\"").append(escapeXml(groupName)).append("\"")
					.append("/>");
		}
		xml.append("</").append("param").append(">").append("</")
				.append("methodRequest").append(">");
		return xml.toString();
	}

	/**
	 * startTime and endTime are escaped and written as attributes of methodRequest itself. Unlike
	 * createGroup, the param element here carries name="toneIds".
	 */
	public static String addTonesToPlayListXml(ArrayList toneIdArray,
			String startTime, String endTime) {
		StringBuilder xml = new StringBuilder();

		xml.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		xml.append("<").append("methodRequest").append(" ").append("name")
				.append("=").append("\"").append("addTonesToPlayList")
				.append("\"").append(" ").append("validId").append("=")
				.append("\"").append(AppConfig.userId).append("\"").append(" ")
				.append("startTime").append("=").append("\"").append(escapeXml(startTime))
				.append("\"").append(" ").append("endTime").append("=")
				.append("\"").append(escapeXml(endTime)).append("\"");
		appendClientInfo(xml);
		xml.append("<").append("param").append(" ").append("name").append("=")
				.append("\"").append("toneIds").append("\"").append(">");
		// Each id becomes an item with a toneId attribute, in list order.
		for (String toneId : (ArrayList<String>) toneIdArray) {
			xml.append("<").append("item").append(" ").append("toneId")
					.append("=").append("\"").append(escapeXml(toneId)).append("\"")
					.append("/>");
		}
		xml.append("</").append("param").append(">").append("</")
				.append("methodRequest").append(">");
		return xml.toString();
	}

	/**
	 * members is a raw list whose elements are cast to GroupMemberModel. Each member gives one
	 * item holding its escaped name and phone number.
	 */
	public static String addGroupMemberXml(List members) {
		StringBuilder xml = new StringBuilder();

		xml.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		xml.append("<").append("methodRequest").append(" ").append("name")
				.append("=").append("\"").append("addGroupMember").append("\"")
				.append(" ").append("validId").append("=").append("\"")
				.append(AppConfig.userId).append("\"");
		appendClientInfo(xml);
		xml.append("<").append("param").append(">");
		for (GroupMemberModel member : (List<GroupMemberModel>) members) {
			xml.append("<").append("item").append(" ")
					.append("groupMemberName").append("=").append("\"")
					.append(escapeXml(member.getName())).append("\"").append(" ")
					.append("groupMemberPhoneNumber").append("=").append("\"")
					.append(escapeXml(member.getPhoneNumber())).append("\"").append("/>");
		}
		xml.append("</").append("param").append(">").append("</")
				.append("methodRequest").append(">");
		return xml.toString();
	}

	/**
	 * For memberPhoneNumbers {"123"} this yields the XML declaration, then <methodRequest
	 * name="deleteGroupMember" validId="…" clientVersion="…" …><param><item
	 * groupMemberPhoneNumber="123"/></param></methodRequest>.
	 */
	public static String deleteGroupMemberXml(String[] memberPhoneNumbers) {
		StringBuilder xml = new StringBuilder();
		xml.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		xml.append("<").append("methodRequest").append(" ").append("name")
				.append("=").append("\"").append("deleteGroupMember")
				.append("\"").append(" ").append("validId").append("=")
				.append("\"").append(AppConfig.userId).append("\"");
		appendClientInfo(xml);
		xml.append("<").append("param").append(">");
		// A null array throws NullPointerException in the loop, and an empty one gives
		// <param></param>.
		for (String phoneNumber : memberPhoneNumbers) {
			xml.append("<").append("item").append(" ")
					.append("groupMemberPhoneNumber").append("=").append("\"")
					.append(escapeXml(phoneNumber)).append("\"").append("/>");
		}
		xml.append("</").append("param").append(">").append("</")
				.append("methodRequest").append(">");
		return xml.toString();
	}

	/**
	 * Writes the same five client fields as createBaseBundle, under the same keys, then closes the
	 * open tag. These AppConfig values go in as they are, without escapeXml, and a null one is
	 * written as "null".
	 */
	private static void appendClientInfo(StringBuilder xml) {
		xml.append(" ").append("clientVersion").append("=").append("\"")
				.append(AppConfig.userAgent).append("\"").append(" ")
				.append("channel").append("=").append("\"")
				.append(AppConfig.environment).append("\"").append(" ")
				.append("secondChannel").append("=").append("\"")
				.append(AppConfig.ringName).append("\"").append(" ")
				.append("deviceId").append("=").append("\"")
				.append(AppConfig.cachedPhone).append("\"").append(" ")
				.append("modelName").append("=").append("\"")
				.append(AppConfig.channelId).append("\"").append(">");
	}

	/**
	 * 转义XML属性值中的特殊字符, null 原样返回.
	 */
	private static String escapeXml(String value) {
		if (value == null) {
			return null;
		}
		// The ampersand is replaced first, so the entities added by the later replacements are not
		// escaped twice: A&B<1" becomes A&amp;B&lt;1&quot;. Single quotes are left as they are,
		// which is enough because every attribute here is wrapped in double quotes.
		return value.replace("&", "&amp;").replace("<", "&lt;")
				.replace(">", "&gt;").replace("\"", "&quot;");
	}

	public static Bundle queryUserToneSettingsBundle() {
		Bundle parameters = createBaseBundle(true);
		parameters.putString("name", "queryUserToneSettings");

		return parameters;
	}

	public static Bundle sendAdviceBundle(String advice) {
		Bundle parameters = createBaseBundle(true);
		parameters.putString("name", "sendAdvice");
		parameters.putString("advice", advice);
		return parameters;
	}

	public static Bundle getValidateCodeBundle(String phoneNumber, String type) {
		Bundle parameters = createBaseBundle(false);
		parameters.putString("name", "getValidateCode");
		parameters.putString("type", type);
		parameters.putString("phoneNumber", phoneNumber);
		return parameters;
	}

	/**
	 * All three member values are put as given, with none of the blank checks used in
	 * showToneDetailBundle.
	 */
	public static Bundle modifyGroupMemberBundle(String memberName,
			String memberPhoneNumber, String newPhoneNumber) {
		Bundle parameters = createBaseBundle(true);
		parameters.putString("name", "modifyGroupMember");
		parameters.putString("groupMemberName", memberName);
		parameters.putString("groupMemberPhoneNumber", memberPhoneNumber);
		parameters.putString("groupMemberNewPhoneNumber", newPhoneNumber);
		return parameters;
	}

	public static Bundle registeBundle(String userName, String password,
			String phoneNumber, String verifyCode) {
		Bundle parameters = createBaseBundle(false);
		parameters.putString("name", "registe");
		parameters.putString("userName", userName);
		parameters.putString("password", password);
		parameters.putString("phoneNumber", phoneNumber);
		parameters.putString("verifyCode", verifyCode);
		return parameters;
	}

	/**
	 * The keys deviceId and modelName take AppConfig.cachedPhone and AppConfig.channelId. validId
	 * comes from AppConfig.userId, which ResponseParser.parseUserInfoResponse overwrites with the
	 * validId of a parsed reply.
	 */
	private static Bundle createBaseBundle(boolean needCookie) {
		Bundle parameters = new Bundle();
		parameters.putString("clientVersion", AppConfig.userAgent);
		parameters.putString("channel", AppConfig.environment);
		parameters.putString("secondChannel", AppConfig.ringName);
		parameters.putString("deviceId", AppConfig.cachedPhone);
		parameters.putString("modelName", AppConfig.channelId);
		if (needCookie)
			parameters.putString("validId", AppConfig.userId);
		return parameters;
	}

	public static Bundle checkUpdateBundle() {
		Bundle parameters = createBaseBundle(false);
		parameters.putString("name", "checkUpdate");
		return parameters;
	}

	public static Bundle subscribeCrbtBundle(String verifyCode,
			String netWorkId, String netWorkSys) {
		Bundle parameters = createBaseBundle(true);
		parameters.putString("name", "subscribeCrbt");
		parameters.putString("verifyCode", verifyCode);
		parameters.putString("netWorkID", netWorkId);
		parameters.putString("imei", AppConfig.toneName);
		parameters.putString("netWorkSys", netWorkSys);
		return parameters;
	}

	public static String deleteTonesXml(String toneId, String toneType) {
		StringBuilder xml = new StringBuilder();
		xml.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>").append("<")
				.append("methodRequest").append(" ").append("name")
				.append("=").append("\"").append("deleteTones").append("\"")
				.append(" ").append("validId").append("=").append("\"")
				.append(AppConfig.userId).append("\"").append(" ")
				.append("needRecommend").append("=").append("\"")
				.append(false).append("\"");
		appendClientInfo(xml);
		// Exactly one item is sent, carrying both toneId and toneType, inside a param named
		// toneIds.
		xml.append("<").append("param").append(" ").append("name").append("=")
				.append("\"").append("toneIds").append("\"").append(">")
				.append("<").append("item").append(" ").append("toneId")
				.append("=").append("\"").append(escapeXml(toneId)).append("\"")
				.append(" ").append("toneType").append("=").append("\"")
				.append(escapeXml(toneType)).append("\"").append("/>").append("</")
				.append("param").append(">").append("</")
				.append("methodRequest").append(">");
		return xml.toString();
	}

	public static Bundle queryGroupBundle() {
		Bundle parameters = createBaseBundle(true);
		parameters.putString("name", "queryGroup");
		return parameters;
	}

	public static Bundle modifyGroupBundle(String groupNumber, String groupName) {
		Bundle parameters = createBaseBundle(true);
		parameters.putString("name", "modifyGroup");
		parameters.putString("groupNumber", groupNumber);
		parameters.putString("newGroupName", groupName);
		return parameters;
	}

	public static Bundle listenLogBundle(String toneId, String netWorkId,
			String netWorkSys) {
		Bundle parameters = createBaseBundle(true);
		// The tone id goes under "crbtId" here, not under "toneId" as in orderTone and
		// moveOneToneFromPlayList.
		parameters.putString("crbtId", toneId);
		parameters.putString("netWorkID", netWorkId);
		parameters.putString("imei", AppConfig.toneName);
		parameters.putString("netWorkSys", netWorkSys);
		parameters.putString("name", "listenLog");
		return parameters;
	}

	public static Bundle unSubscribeCrbtBundle() {
		Bundle parameters = createBaseBundle(true);
		parameters.putString("name", "unSubscribeCrbt");
		return parameters;
	}

	/**
	 * deleteGroup sends both the group name and the number, while modifyGroup sends the number and
	 * newGroupName.
	 */
	public static Bundle deleteGroupBundle(String groupName, String groupNumber) {
		Bundle parameters = createBaseBundle(true);
		parameters.putString("name", "deleteGroup");
		parameters.putString("groupName", groupName);
		parameters.putString("groupNumber", groupNumber);
		return parameters;
	}

	public static Bundle moveOneToneFromPlayListBundle(String toneId,
			String toneType) {
		Bundle parameters = createBaseBundle(true);
		parameters.putString("toneId", toneId);
		parameters.putString("toneType", toneType);
		parameters.putString("name", "moveOneToneFromPlayList");
		return parameters;
	}
}
