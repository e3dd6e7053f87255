/*
 * Builds the JSON request bodies the client sends to its service and returns each one as a string.
 * Every builder first calls headerJson for a shared header object and nests it under
 * "requestHeader", then adds that call's own fields at the top level. The header holds the
 * operation name, the user's validId, client and device values from Constants, the network id and
 * type, and a cmwap flag. The operation name comes either from a fixed NetRequestMethod constant
 * or from the caller's methodName argument. Each method catches and prints JSONException, so a
 * failure returns whatever was put before it rather than throwing.
 */
package com.ixbenia.miguring.net;

import android.content.Context;

import com.ixbenia.miguring.Constants;
import com.ixbenia.miguring.model.UserModel;
import com.ixbenia.miguring.model.UserProfile;
import com.ixbenia.miguring.util.MiguRingUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 服务信息请求类（集中处理每个接口的请求数据信息）
 * 
 */
public class NetJsonRequestBuilder {
	/**
	 * Serialises a header whose name is the empty string, for callers that need the header alone
	 * as text rather than nested in a body.
	 */
	public static String headerJson(Context context,UserModel userModel){
		return headerJson(context,userModel, "").toString();
	}
	/**
	 * 请求头
	 * @return
	 */
	public static JSONObject headerJson(Context context,UserModel userModel,
			String methodName){

		// Network id and type are read from the Context on every call, so each header reflects the
		// connection at the time it is built.
		String netWorkId = MiguRingUtils.getNetWorkID(context);
		String netWorkSys = MiguRingUtils.getNetWorkType(context);
		
		String name = MiguRingUtils.getConnectTypeName(context);
		boolean isCmwap= false;
		// This is an exact, case-sensitive match, and calling equals on the literal means a null
		// connect type name just leaves isCmwap false.
		if("cmwap".equals(name)) {
			isCmwap = true;
		}
		JSONObject requestHeader = new JSONObject();
		try {
			requestHeader.put("name", methodName);
			// userModel must be non-null here, because getValidId is called on it.
			requestHeader.put("validId", userModel.getValidId());
			requestHeader.put("clientVersion", Constants.CLIENT_VERSION);
			requestHeader.put("channel", Constants.CHANNEL);
			requestHeader.put("secondChannel", Constants.SECOND_CHANNEL);
			// deviceId is filled from Constants.IMSI, while Constants.IMEI goes under its own imei
			// key.
			requestHeader.put("deviceId", Constants.IMSI);
			requestHeader.put("modelName", Constants.MODEL_NAME);
			requestHeader.put("mac", Constants.MAC);
			requestHeader.put("imei", Constants.IMEI);
			requestHeader.put("netWorkID", netWorkId);
			requestHeader.put("netWorkSys", netWorkSys);
			requestHeader.put("isCmwap", isCmwap);
			requestHeader.put("name", methodName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return requestHeader;
	}

	/**
	 * 铃声图片墙接口
	 * @param context
	 * @param adsVersion 未使用，固定传0
	 * @param density 未使用，取Constants.density
	 * @param diyid diy列表的issueID 默认为0，有就传，没有就是传0
	 * @return
	 */
	public static String queryPicWall(Context context, int adsVersion,
			float density, String diyid, UserModel userModel){
		// The adsVersion and density arguments play no part in the body, which sends
		// Constants.density and the string "0". diyMainRequest differs here and sends its int
		// adsversion argument.
		JSONObject requestHeader = NetJsonRequestBuilder.headerJson(context, userModel, NetRequestMethod.METHOD_NAME_QUERY_PIC_WALL);
				
		JSONObject json = new JSONObject();

		try {
			json.put("requestHeader", requestHeader);
			json.put("density", Constants.density);
			json.put("adsVersion", "0");
			// With org.json, putting a null value removes the key, so a null diyid leaves
			// currentIssueId out of the body instead of sending null.
			json.put("currentIssueId", diyid);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return json.toString();

	}
	
	/**
	 * 包月升级申请
	 * @param context
	 * @param userModel
	 * @return
	 */
	public static String queryUpgradeDiy(Context context, UserModel userModel){
		JSONObject requestHeader = NetJsonRequestBuilder.headerJson(context, userModel, NetRequestMethod.METHOD_NAME_UPGRADE_DIY_MONTHLY);
		JSONObject json = new JSONObject();
		try {
			json.put("requestHeader", requestHeader);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return json.toString();

	}
	
	
	/**
	 * 参与主流榜
	 * @param context
	 * @param crbtid 铃音编码
	 * @param chartsid 排行榜名称
	 * @param userModel
	 * @return
	 */
	public static String queryJoinDiy(Context context, String crbtid,String chartsid, UserModel userModel){
		JSONObject requestHeader = NetJsonRequestBuilder.headerJson(context, userModel, NetRequestMethod.METHOD_NAME_JOIN_DIY);
				
		JSONObject json = new JSONObject();

		try {
			json.put("requestHeader", requestHeader);
			json.put("crbtId", crbtid);
			// The chartsid argument is sent under the key chartName.
			json.put("chartName", chartsid);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return json.toString();

	}
	
	/**
	 * The body holds only the header, with the operation name fixed to
	 * METHOD_NAME_RINGLIBRARY_CHARTS.
	 */
	public static String queryTheCharts(Context context,UserModel userModel){
		JSONObject requestHeader = NetJsonRequestBuilder.headerJson(context, userModel, NetRequestMethod.METHOD_NAME_RINGLIBRARY_CHARTS);
				
		JSONObject json = new JSONObject();

		try {
			json.put("requestHeader", requestHeader);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return json.toString();
	}
	
	public static String queryTagNameList(Context context, String tagsversion,UserModel userModel){
		JSONObject requestHeader = NetJsonRequestBuilder.headerJson(context, userModel, NetRequestMethod.METHOD_NAME_RINGLIBRARY_CLASSIFY);
				
		JSONObject json = new JSONObject();
		

		try {
			json.put("requestHeader", requestHeader);
			// The tagsversion argument is ignored, and tagsVersion is always sent as the string
			// "0".
			json.put("tagsVersion", "0");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return json.toString();
	}

	/**
	 * 铃声DIY主页列表
	 * @param context
	 * @param dpi
	 * @param adsversion 广告ID，无广告时填0
	 * @param diyid diy列表的issueID 默认为0，有就传，没有就是传0
	 * @param islocation 是否已定位
	 * @param lat 纬度
	 * @param lon 经度
	 * @return
	 */
	public static String diyMainRequest(Context context, float dpi,
			int adsversion, String diyid, boolean islocation,double lat,double lon, UserModel userModel, String methodName){
		// Only density (from Constants), adsVersion and currentIssueId are sent. The dpi,
		// islocation, lat and lon arguments are accepted but never put into the body.
		JSONObject requestHeader = NetJsonRequestBuilder.headerJson(context, userModel, methodName);
				
		JSONObject json = new JSONObject();

		try {
			json.put("requestHeader", requestHeader);
			json.put("density", Constants.density);
			json.put("adsVersion", adsversion);
			json.put("currentIssueId", diyid);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return json.toString();

	}
	
	/**
	 * 
	 * @param context
	 * @param picwall_version
	 * @param picwall_issueId
	 * @param diywall_version
	 * @param diywall_issueId
	 * @return
	 */
	public static String redPointRequest(Context context, String picwall_version, String picwall_issueId,
			String diywall_version, String diywall_issueId, String discoveryLastTime, UserModel userModel, String methodName){
		// Each of the five version, issue id and time strings is copied to the body as given, and
		// the operation name is whatever the caller passes.
		JSONObject requestHeader = NetJsonRequestBuilder.headerJson(context, userModel, methodName);
				
		JSONObject json = new JSONObject();

		try {
			json.put("requestHeader", requestHeader);
			json.put("picWallVersion", picwall_version);
			json.put("picWallIssueId", picwall_issueId);
			json.put("diyWallVersion", diywall_version);
			json.put("diyWallIssueId", diywall_issueId);
			json.put("discoveryLastTime", discoveryLastTime);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return json.toString();

	}

	/**
	 * 查询活动栏目
	 * @param context
	 * @return
	 */
	public static String queryPicActivity(Context context){
		// The user comes from the UserProfile singleton instead of a parameter. That profile must
		// already hold a non-null user model, because headerJson calls getValidId on it.
		JSONObject requestHeader = NetJsonRequestBuilder.headerJson(context, UserProfile.getInstance().getUserModel(), NetRequestMethod.METHOD_NAME_QUERY_PIC_ACTIVITY);
				
		JSONObject json = new JSONObject();

		try {
			json.put("requestHeader", requestHeader);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return json.toString();

	}
	
	public static String bindPhoneRequest(Context context, String phone_number, String loginAccount, String valCode, String methodName){
		// This uses the same singleton user source as queryPicActivity, and puts the phone number,
		// login account and validation code next to the header.
		JSONObject requestHeader = NetJsonRequestBuilder.headerJson(context, UserProfile.getInstance().getUserModel(), methodName);
		JSONObject json = new JSONObject();
		try {
			json.put("requestHeader", requestHeader);
			json.put("phoneNumber", phone_number);
			json.put("loginAccount", loginAccount);
			json.put("validateCode", valCode);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return json.toString();
	}
}
