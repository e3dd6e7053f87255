package com.ixbenia.miguring.net;

import android.content.Context;
import android.os.Bundle;

import com.ixbenia.miguring.Constants;
import com.ixbenia.miguring.asyncTask.ProgressListener;
import com.ixbenia.miguring.exception.NetException;
import com.ixbenia.miguring.model.ApkInfo;
import com.ixbenia.miguring.model.ColorRingModel;
import com.ixbenia.miguring.model.ContactModel;
import com.ixbenia.miguring.model.SyncContactModel;
import com.ixbenia.miguring.model.UserModel;
import com.ixbenia.miguring.util.AspLog;
import com.ixbenia.miguring.util.DES;
import com.ixbenia.miguring.util.KeyGeneratorUtils;
import com.ixbenia.miguring.util.MD5UtilsForUserCenter;
import com.ixbenia.miguring.util.MiguRingUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

public class LMNetworkService {
	private NetHelper helper;
	private boolean isCancel = false;
	private Context context;
	public LMNetworkService(Context context){
		this.context=context;
	}
	/**
	 * 查询即将播出彩铃diy信息
	 * @param context
	 * @param isCmwap 是否是cmwap
	 * @return
	 * @throws XmlPullParserException
	 * @throws IOException
	 * @throws NetException
	 */
	public Bundle queryPlayCrbtDIYRank(Context context,boolean isCmwap) throws XmlPullParserException, IOException, NetException {
		Bundle data = NetRequestBuilder.queryPlayCrbtDIYRank(context,isCmwap);
		String response = doMethod("http://api.example/clt_server/s/xml/security/","queryCrbtDIY", data);
		Bundle bundle = null;
		if (response != null) {
			LMNetworkXMLAnalyse analyse = new LMNetworkXMLAnalyse();
			bundle = analyse.analyseQueryCrbtDIYXML(response);
		}
		return bundle;
	}
	
	
	/**彩铃投票*/
	public Bundle tongVoting(String ids,String suggest) throws XmlPullParserException, IOException, NetException {
		Bundle data = NetRequestBuilder.playVoting(context,ids,suggest);
		String response = doMethod("http://api.example/clt_server/s/xml/","toneVote", data);
		Bundle bundle = null;
		if (response != null) {
			LMNetworkXMLAnalyse analyse = new LMNetworkXMLAnalyse();
			bundle = analyse.analyseBasicStatusAndDescXML(response);
		}
		return bundle;
	}
	
	/**
	 * 登陆接口。
	 * 
	 * @param username
	 *            用户名或手机号码
	 * @param passwd
	 *            用户密码。
	 * @param loginType
	 *            登陆类型。
	 * @param verifyCode
	 *            验证码
	 * @return
	 * @throws XmlPullParserException
	 * @throws IOException
	 * @throws NetException
	 */
	public Bundle login(String username, String passwd, String loginType,
			String verifyCode) throws XmlPullParserException, IOException,
			NetException {
		Bundle data = NetRequestBuilder.login(context, username, passwd,
				loginType, verifyCode);
		String response = doMethod("http://api.example/clt_server/s/xml/","login", data);
		Bundle bundle = null;
		if (response != null) {
			LMNetworkXMLAnalyse analyse = new LMNetworkXMLAnalyse();
			bundle = analyse.analyseLoginRegistXML(response);
		}
		return bundle;
	}

	/**
	 * 初始化接口。
	 * 
	 * @param loginType
	 *            登陆类型。
	 * @param lastUseDuration
	 *            应用上次使用时长。
	 * @return
	 * @throws XmlPullParserException
	 * @throws IOException
	 * @throws NetException
	 */
	public Bundle initLogin(String loginType, String lastUseDuration)
			throws XmlPullParserException, IOException, NetException {
		Bundle data = NetRequestBuilder.initLogin(context, loginType,
				lastUseDuration);
		String response = doMethod("http://api.example/clt_server/s/xml/","init", data);
		Bundle bundle = null;
		if (response != null) {
			LMNetworkXMLAnalyse analyse = new LMNetworkXMLAnalyse();
			bundle = analyse.analyseLoginRegistXML(response);
		}
		return bundle;
	}

	/**
	 * 注册接口。
	 * 
	 * @param nickName
	 *            昵称
	 * @param password
	 *            用户密码
	 * @param phoneNumber
	 *            手机号码
	 * @param veryiCode
	 *            验证码
	 * @return
	 * @throws XmlPullParserException
	 * @throws IOException
	 * @throws NetException
	 */
	public Bundle regist(String nickName, String password, String phoneNumber,
			String veryiCode) throws XmlPullParserException, IOException,
			NetException {
		Bundle data = NetRequestBuilder.regist(context, nickName, password,
				phoneNumber, veryiCode);
		String response = doMethod("http://api.example/clt_server/s/xml/", "registe", data);
		Bundle bundle = null;
		if (response != null) {
			LMNetworkXMLAnalyse analyse = new LMNetworkXMLAnalyse();
			bundle = analyse.analyseLoginRegistXML(response);
		}
		return bundle;
	}

	/**
	 * 检查手机号码注册是否重复。
	 * 
	 * @param phoneNumber
	 *            手机号码
	 * @return
	 * @throws XmlPullParserException
	 * @throws IOException
	 * @throws NetException
	 */
	public Bundle checkPhoneNumber(String phoneNumber)
			throws XmlPullParserException, IOException, NetException {
		Bundle data = NetRequestBuilder
				.checkPhoneNumber(context, phoneNumber);
		String response = doMethod("http://api.example/clt_server/s/xml/",
				"checkNotRepeatPhoneNum", data);
		Bundle bundle = null;
		if (response != null) {
			LMNetworkXMLAnalyse analyse = new LMNetworkXMLAnalyse();
			bundle = analyse.analyseBasicStatusAndDescXML(response);
		}
		return bundle;
	}

	/**
	 * 获取手机验证码。
	 * 
	 * @param phoneNumber
	 *            手机号码。
	 * @param requestType
	 *            请求类型。
	 * @return
	 * @throws XmlPullParserException
	 * @throws IOException
	 * @throws NetException
	 */
	public Bundle getValidateCode(String phoneNumber, String requestType)
			throws XmlPullParserException, IOException, NetException {
		Bundle data = NetRequestBuilder.getValidateCode(context, phoneNumber,
				requestType);
		String response = doMethod("http://api.example/clt_server/s/xml/",
				"getValidateCode", data);
		Bundle bundle = null;
		if (response != null) {
			LMNetworkXMLAnalyse analyse = new LMNetworkXMLAnalyse();
			bundle = analyse.analyseBasicStatusAndDescXML(response);
		}
		return bundle;
	}

	/**
	 * 重设密码。
	 * 
	 * @param phoneNumber
	 *            手机号码
	 * @param password
	 *            新密码
	 * @param validtCode
	 *            验证码
	 * @return
	 * @throws XmlPullParserException
	 * @throws IOException
	 * @throws NetException
	 */
	public Bundle resetPassword(String phoneNumber, String password,
			String validtCode) throws XmlPullParserException, IOException,
			NetException {
		Bundle data = NetRequestBuilder.resetPassword(context, phoneNumber,
				password, validtCode);
		String response = doMethod("http://api.example/clt_server/s/xml/",
				"resetPassword", data);
		Bundle bundle = null;
		if (response != null) {
			LMNetworkXMLAnalyse analyse = new LMNetworkXMLAnalyse();
			bundle = analyse.analyseBasicStatusAndDescXML(response);
		}
		return bundle;
	}

	/**
	 * 获取玩家信息。
	 * 
	 * @param phoneNumbers
	 *            查询的手机号
	 * @param isQueryUserSelf
	 *            是否查询自己
	 * @return
	 * @throws XmlPullParserException
	 * @throws IOException
	 * @throws NetException
	 */
	public Bundle queryUserInfo(String phoneNumbers, boolean isQueryUserSelf)
			throws XmlPullParserException, IOException, NetException {
		Bundle data = NetRequestBuilder.queryUserInfo(context, phoneNumbers,
				isQueryUserSelf);
		String response = doMethod("http://api.example/clt_server/s/xml/",
				"queryUserInfo", data);
		Bundle bundle = null;
		if (response != null) {
			LMNetworkXMLAnalyse analyse = new LMNetworkXMLAnalyse();
			bundle = analyse.analyseQueryUserInfoXML(response, isQueryUserSelf);
		}
		return bundle;
	}

	/***
	 * 查询我的铃声。
	 * 
	 * @param isCmwap
	 *            是否cmwap
	 * @return
	 * @throws XmlPullParserException
	 * @throws IOException
	 * @throws NetException
	 */
	public Bundle queryMyTones(boolean isCmwap) throws XmlPullParserException,
			IOException, NetException {
		Bundle data = NetRequestBuilder.queryMyTones(context, isCmwap);
		String response = doMethod("http://api.example/clt_server/s/xml/security/","showMyTones", data);
		Bundle bundle = null;
		if (response != null) {
			LMNetworkXMLAnalyse analyse = new LMNetworkXMLAnalyse();
			bundle = analyse.analyseQueryMyTonesXML(response);
		}
		return bundle;
	}

	/**
	 * 获取彩铃库明细。
	 * 
	 * @param secondMenuId
	 *            二级栏目Id。
	 * @param pageIndex
	 *            起始位置。
	 * @param isCmwap
	 *            是否cmwap
	 * @param needValidId
	 *            是否需要validId
	 * @param sortOrRandom
	 *            排序方式
	 * @return
	 * @throws NetException
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	public Bundle showChartDetail(String secondMenuId, int pageIndex,
			boolean isCmwap, boolean needValidId, String sortOrRandom)
			throws NetException, XmlPullParserException, IOException {
		// 创建请求参数
		Bundle data = NetRequestBuilder.showChartDetail(context, secondMenuId,
				pageIndex, isCmwap, needValidId, sortOrRandom);
		// 发送请求
		String response = doMethod("http://api.example/clt_server/s/xml/",
				"showChartDetail", data);
		AspLog.i("response", "response=" + response);
		Bundle bundle = null;
		if (response != null) {
			// 解析xml
			LMNetworkXMLAnalyse analyse = new LMNetworkXMLAnalyse();
			bundle = analyse.analyseShowChartDetailXML(response);
		}
		return bundle;
	}

	/**
	 * 获取免费铃声表单详情。
	 * 
	 * @param secondMenuId
	 *            2级表单
	 * @param pageIndex
	 *            起始位置
	 * @param isCmwap
	 *            是否cmwap
	 * @param needValidId
	 *            是否需要validId
	 * @param sortOrRandom
	 *            排序方式
	 * @return
	 * @throws NetException
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	public Bundle showFreeRingDetail(String secondMenuId, int pageIndex,
			boolean isCmwap, boolean needValidId, String sortOrRandom)
			throws NetException, XmlPullParserException, IOException {
		// 创建请求参数
		Bundle data = NetRequestBuilder.showFreeRingDetail(context,
				secondMenuId, pageIndex, isCmwap, needValidId, sortOrRandom);
		// 发送请求
		String response = doMethod("http://api.example/clt_server/s/xml/",
				"showChartDetail", data);
		AspLog.i("response", "response=" + response);
		Bundle bundle = null;
		if (response != null) {
			// 解析xml
			LMNetworkXMLAnalyse analyse = new LMNetworkXMLAnalyse();
			bundle = analyse.analyseShowChartDetailXML(response);
		}
		return bundle;
	}

	/**
	 * 获取DIY表单详情。
	 * 
	 * @param chartId
	 *            2级表单 chartId
	 * @param startIndex
	 *            起始位置
	 * @param isCmwap
	 *            是否cmwap
	 * @param needValidId
	 *            是否需要validId
	 * @param sortOrRandom
	 *            排序方式
	 * @return
	 * @throws NetException
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	public Bundle diyActivity(String chartId, int startIndex, boolean isCmwap,
			boolean needValidId, String sortOrRandom) throws NetException,
			XmlPullParserException, IOException {
		// 创建请求参数
		Bundle data = NetRequestBuilder.diyActivity(context, chartId,
				startIndex, isCmwap, needValidId, sortOrRandom);
		// 发送请求
		String response = doMethod("http://api.example/clt_server/s/xml/",
				"showChartDetail", data);
		AspLog.i("response", "response=" + response);
		Bundle bundle = null;
		if (response != null) {
			// 解析xml
			LMNetworkXMLAnalyse analyse = new LMNetworkXMLAnalyse();
			bundle = analyse.analyseShowChartDetailXML(response);
		}
		return bundle;
	}



	/**
	 * 批量彩铃添加到播放列表。
	 * 
	 * @param ringList
	 *            需要添加的列表项。
	 * @param crbtRingBeginTime
	 *            开始时间
	 * @param crbtRingEndTime
	 *            结束时间
	 * @return
	 * @throws XmlPullParserException
	 * @throws IOException
	 * @throws NetException
	 */
	public Bundle addTonesToPlayList(ArrayList<ColorRingModel> ringList,
			String crbtRingBeginTime, String crbtRingEndTime)
			throws XmlPullParserException, IOException, NetException {
		String data = NetRequestBuilder.addTonesToPlayList(context, ringList,
				crbtRingBeginTime, crbtRingEndTime);
		String response = new NetHelper().postURL(
				"http://api.example/clt_server/s/xml/security/addTonesToPlayList", data);
		Bundle bundle = null;
		if (response != null) {
			LMNetworkXMLAnalyse analyse = new LMNetworkXMLAnalyse();
			bundle = analyse.analyseAddTonesToPlayListXML(response);
		}
		return bundle;
	}

	/**
	 * 彩铃下载预订详情。
	 * 
	 * @param needValidId
	 *            是否需要validId
	 * @param crbtId
	 *            彩铃Id。
	 * @param alertToneId
	 *            注铃Id
	 * @param freeCrbtReceiverPhone
	 *            好友手机号码
	 * @param isCmwap
	 *            是否Cmwap。
	 * @param firstMenu
	 *            一级栏目
	 * @param secondMenu
	 *            二级栏目
	 * @param userSelectInfo
	 *            位置
	 * @return
	 * @throws XmlPullParserException
	 * @throws IOException
	 * @throws NetException
	 */
	public Bundle showToneDetail(boolean needValidId, String crbtId,
			String alertToneId, String freeCrbtReceiverPhone, boolean isCmwap,
			String firstMenu, String secondMenu, String userSelectInfo)
			throws XmlPullParserException, IOException, NetException {
		Bundle data = NetRequestBuilder.showToneDetail(context, needValidId,
				crbtId, alertToneId, freeCrbtReceiverPhone, isCmwap, firstMenu,
				secondMenu, userSelectInfo);
		String response = doMethod("http://api.example/clt_server/s/xml/",
				"showToneDetail", data);
		Bundle bundle = null;
		if (response != null) {
			LMNetworkXMLAnalyse analyse = new LMNetworkXMLAnalyse();
			bundle = analyse.analyseShowToneDetailXML(response);
		}
		return bundle;
	}

	/**
	 * 显示音乐盒详情。
	 * 
	 * @param needValidId
	 *            是否需要validId
	 * @param musicBoxId
	 *            音乐盒Id
	 * @param musicBoxSingerName
	 *            歌手名称
	 * @param musicBoxSongName
	 *            歌曲名称
	 * @return
	 * @throws XmlPullParserException
	 * @throws IOException
	 * @throws NetException
	 */
	public Bundle showMusicBoxDetail(boolean needValidId, String musicBoxId,
			String musicBoxSingerName, String musicBoxSongName)
			throws XmlPullParserException, IOException, NetException {
		Bundle data = NetRequestBuilder.showMusicBoxDetail(context, needValidId,
				musicBoxId, musicBoxSingerName, musicBoxSongName);
		String response = doMethod("http://api.example/clt_server/s/xml/",
				"showMusicBoxDetail", data);
		Bundle bundle = null;
		if (response != null) {
			LMNetworkXMLAnalyse analyse = new LMNetworkXMLAnalyse();
			bundle = analyse.analyseShowMusicBoxDetailXML(response);
		}
		return bundle;
	}

	/**
	 * 查询图片墙。
	 * 
	 * @param density
	 *            像素密度
	 * @param picWallVersion
	 *            图片墙版本号
	 * @param picWallIssueId
	 *            当前图片墙Id
	 * @param locationSucc
	 *            是否定位成功
	 * @param latitude
	 *            纬度
	 * @param longitude
	 *            经度
	 * @param type
	 *            类型
	 * @return
	 * @throws NetException
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	public Bundle queryPicWall(float density, int picWallVersion,
			String picWallIssueId, boolean locationSucc, double latitude,
			double longitude, int type) throws NetException,
			XmlPullParserException, IOException {
		// 新建一个请求参数
		Bundle data = NetRequestBuilder.queryPicWall(context, density,
				picWallVersion, picWallIssueId, locationSucc, latitude, longitude,
				type);
		// 发送请求，获取response
		String response = doMethod("http://api.example/clt_server/s/xml/",
				"queryPicWall", data);
		Bundle bundle = null;
		// 当response不为空pullXML
		if (response != null) {
			LMNetworkXMLAnalyse analyse = new LMNetworkXMLAnalyse();
			bundle = analyse.analyseQueryPicWallXML(response);
		}
		// 状态成功时附带原始响应
		if (bundle != null) {
			String status = bundle.getString("status");
			if ("1700000".equals(status)) {
				bundle.putString("response", response);
			}
		}
		return bundle;
	}

	/**
	 * 热词搜索
	 * 
	 * @param searchKeyword
	 *            搜索词
	 * @param pageIndex
	 *            要查询的页
	 * @param perPageCount
	 *            每页查询的条数
	 * @return
	 * @throws NetException
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	public Bundle keywordSearch(String searchKeyword, int pageIndex,
			int perPageCount) throws NetException, XmlPullParserException,
			IOException {
		// 新建一个请求参数
		Bundle data = NetRequestBuilder.keywordSearch(context, searchKeyword,
				pageIndex, perPageCount);
		// 发送请求，获取response
		String response = doMethod("http://api.example/clt_server/s/xml/",
				"keywordSearch", data);
		Bundle bundle = null;
		// 当response不为空pullXML
		if (response != null) {
			LMNetworkXMLAnalyse analyse = new LMNetworkXMLAnalyse();
			bundle = analyse.analyseKeywordSearchXML(response);
		}
		return bundle;
	}

	/**
	 * 获取热词
	 * 
	 * @param hotwordsVersion
	 *            本地热词文件版本
	 * @return
	 * @throws NetException
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	public Bundle showHotWords(int hotwordsVersion) throws NetException,
			XmlPullParserException, IOException {
		// 新建一个请求参数
		Bundle data = NetRequestBuilder.showHotWords(context, hotwordsVersion);
		// 发送请求，获取response
		String response = doMethod("http://api.example/clt_server/s/xml/",
				"showHotWords", data);
		Bundle bundle = null;
		// 当response不为空pullXML
		if (response != null) {
			LMNetworkXMLAnalyse analyse = new LMNetworkXMLAnalyse();
			bundle = analyse.analyseShowHotWordsXML(response);
		}
		return bundle;
	}

	/**
	 * 检查更新。
	 * 
	 * @param isAutoSend
	 *            是否自动发送请求
	 * @param lastQuitTime
	 *            上次退出的时间
	 * @param lastUseDuration
	 *            上次使用的时长
	 * @return
	 * @throws NetException
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	public Bundle checkUpdate(boolean isAutoSend, String lastQuitTime,
			String lastUseDuration) throws NetException,
			XmlPullParserException, IOException {
		// 新建一个请求参数
		Bundle data = NetRequestBuilder.checkUpdate(context, isAutoSend,
				lastQuitTime, lastUseDuration, Constants.locationSucc,
				Constants.latitude, Constants.longitude);
		// 发送请求，获取response
		String response = doMethod("http://api.example/clt_server/s/xml/", "checkUpdate",
				data);
		Bundle bundle = null;
		// 当response不为空pullXML
		if (response != null) {
			LMNetworkXMLAnalyse analyse = new LMNetworkXMLAnalyse();
			bundle = analyse.analyseCheckUpdateXML(response);
		}
		return bundle;
	}

	/**
	 * 订购/下载彩铃。
	 * 
	 * @param toneId
	 *            铃声Id
	 * @param toneType
	 *            铃声类型
	 * @param verifyCode
	 *            验证码
	 * @param firstMenuName
	 *            一级栏目名
	 * @param secondMenuName
	 *            二级栏目名
	 * @param songName
	 *            歌曲名
	 * @param singerName
	 *            歌手名
	 * @param addToPlayList
	 *            是否添加到播放列表
	 * @param sceneToneInPlayListTimeInMinute
	 *            在播放列表中的时长(分钟)
	 * @param position
	 *            位置
	 * @throws NetException
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	public Bundle orderTone(String toneId, String toneType, String verifyCode,
			String firstMenuName, String secondMenuName,
			String songName, String singerName, boolean addToPlayList,
			int sceneToneInPlayListTimeInMinute, String position) throws NetException,
			XmlPullParserException, IOException {
		// 新建一个请求参数
		Bundle data = NetRequestBuilder.orderTone(context, toneId, toneType,
				verifyCode, firstMenuName, secondMenuName, songName,
				singerName, addToPlayList, sceneToneInPlayListTimeInMinute, position);
		// 发送请求，获取response
		String response = doMethod("http://api.example/clt_server/s/xml/security/",
				"orderTone", data);
		Bundle bundle = null;
		// 当response不为空pullXML
		if (response != null) {
			LMNetworkXMLAnalyse analyse = new LMNetworkXMLAnalyse();
			bundle = analyse.analyseBasicStatusAndDescXML(response);
		}
		return bundle;
	}

	/**
	 * 删除下载/订购彩铃接口。
	 * 
	 * @param toneId
	 *            铃声Id
	 * @param toneType
	 *            铃声类型
	 * @return
	 * @throws NetException
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	public Bundle deleteTones(String toneId, String toneType)
			throws NetException, XmlPullParserException, IOException {
		// 新建一个请求参数
		String data = NetRequestBuilder.deleteTones(context, toneId,
				toneType);
		// 发送请求，获取response
		String response = new NetHelper().postURL(
				"http://api.example/clt_server/s/xml/security/deleteTones", data);
		Bundle bundle = null;
		// 当response不为空pullXML
		if (response != null) {
			LMNetworkXMLAnalyse analyse = new LMNetworkXMLAnalyse();
			bundle = analyse.analyseBasicStatusAndDescXML(response);
		}
		return bundle;
	}

	/**
	 * 好友彩铃接口。
	 * 
	 * @param from
	 *            手机号码
	 * @param isCmwap
	 *            是否cmwap
	 * @return
	 * @throws NetException
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	public Bundle queryFriendTones(String from, boolean isCmwap)
			throws NetException, XmlPullParserException, IOException {
		// 新建一个请求参数
		Bundle data = NetRequestBuilder.queryFriendTones(context, from,
				isCmwap);
		// 发送请求，获取response
		String response = doMethod("http://api.example/clt_server/s/xml/",
				"showFriendTones", data);
		Bundle bundle = null;
		// 当response不为空pullXML
		if (response != null) {
			LMNetworkXMLAnalyse analyse = new LMNetworkXMLAnalyse();
			bundle = analyse.analyseQueryFriendTonesXML(response);
		}
		return bundle;
	}

	/**
	 * 查询风向标接口。
	 * 
	 * @param startPosition
	 *            起始位置
	 * @param isCmwap
	 *            是否cmwap
	 * @return
	 * @throws NetException
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	public Bundle windVane(int startPosition, boolean isCmwap) throws NetException,
			XmlPullParserException, IOException {
		// 新建一个请求参数
		Bundle data = NetRequestBuilder.windVane(context, startPosition, isCmwap);
		// 发送请求，获取response
		String response = doMethod("http://api.example/clt_server/s/xml/", "windVane",
				data);
		Bundle bundle = null;
		// 当response不为空pullXML
		if (response != null) {
			LMNetworkXMLAnalyse analyse = new LMNetworkXMLAnalyse();
			bundle = analyse.analyseWindVaneXML(response);
		}
		return bundle;
	}

	/**
	 * 提交反馈接口。
	 * 
	 * @param advice
	 *            反馈内容
	 * @return
	 * @throws NetException
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	public Bundle feedback(String advice) throws NetException,
			XmlPullParserException, IOException {
		// 新建一个请求参数
		Bundle data = NetRequestBuilder.feedBack(context, advice);
		// 发送请求，获取response
		String response = doMethod("http://api.example/clt_server/s/xml/", "sendAdvice",
				data);
		Bundle bundle = null;
		// 当response不为空pullXML
		if (response != null) {
			LMNetworkXMLAnalyse analyse = new LMNetworkXMLAnalyse();
			bundle = analyse.analyseBasicStatusAndDescXML(response);
		}
		return bundle;
	}

	/**
	 * 订购彩铃开通接口。
	 * 
	 * @param validId
	 *            验证码
	 * @return
	 * @throws NetException
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	public Bundle subscribeCrbt(String validId) throws NetException,
			XmlPullParserException, IOException {
		// 新建一个请求参数
		Bundle data = NetRequestBuilder.subscribeCrbt(context, validId);
		// 发送请求，获取response
		String response = doMethod("http://api.example/clt_server/s/xml/security/",
				"subscribeCrbt", data);
		Bundle bundle = null;
		// 当response不为空pullXML
		if (response != null) {
			LMNetworkXMLAnalyse analyse = new LMNetworkXMLAnalyse();
			bundle = analyse.analyseBasicStatusAndDescXML(response);
		}
		return bundle;
	}

	/**
	 * 获取铃声下载地址接口。
	 * 
	 * @param alertToneId
	 *            注铃Id
	 * @param verifyCode
	 *            验证码
	 * @param isCMWAP
	 *            是否cmwap
	 * @param firstMenu
	 *            一级栏目名
	 * @param secondMenu
	 *            二级栏目名
	 * @return
	 * @throws XmlPullParserException
	 * @throws IOException
	 * @throws NetException
	 */
	public Bundle getDownloadUrlForAlertTone(String alertToneId,
			String verifyCode, boolean isCMWAP, String firstMenu,
			String secondMenu) throws XmlPullParserException, IOException,
			NetException {
		Bundle data = NetRequestBuilder.getDownloadUrlForAlertTone(context,
				alertToneId, verifyCode, isCMWAP, firstMenu,
				secondMenu);
		String response = doMethod("http://api.example/clt_server/s/xml/",
				"getDownloadUrlForAlertTone", data);
		Bundle bundle = null;
		if (response != null) {
			LMNetworkXMLAnalyse analyse = new LMNetworkXMLAnalyse();
			bundle = analyse.analyseGetDownloadUrlForAlertToneXML(response);
		}
		return bundle;
	}

	/**
	 * 从播放列表中删除一首歌曲。
	 * 
	 * @param toneId
	 *            铃声Id。
	 * @param toneType
	 *            铃声类型
	 * @return
	 * @throws XmlPullParserException
	 * @throws IOException
	 * @throws NetException
	 */
	public Bundle moveOneToneFromPlaylist(String toneId, String toneType)
			throws XmlPullParserException, IOException, NetException {
		Bundle data = NetRequestBuilder.moveOneToneFromPlaylist(context, toneId,
				toneType);
		String response = doMethod("http://api.example/clt_server/s/xml/security/",
				"moveOneToneFromPlayList", data);
		Bundle bundle = null;
		if (response != null) {
			LMNetworkXMLAnalyse analyse = new LMNetworkXMLAnalyse();
			bundle = analyse.analyseBasicStatusAndDescXML(response);
		}
		return bundle;
	}

	/**
	 * 赠送彩铃接口。
	 * 
	 * @param crbtId
	 *            彩铃ID
	 * @param alertToneId
	 *            注铃ID
	 * @param alertToneCopyrightId
	 *            注铃版权ID
	 * @param senderName
	 *            赠送人名字
	 * @param sendMessage
	 *            赠送信息
	 * @param toneName
	 *            赠送铃声名字
	 * @param alertTonePrice
	 *            注铃价格
	 * @param isCMWap
	 *            是否cmwap
	 * @param crbtReceiverPhones
	 *            彩铃接收者号码列表
	 * @param alertToneReceiverPhones
	 *            注铃接收者号码列表
	 * @return
	 * @throws NetException
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	public Bundle giveTone(String crbtId, String alertToneId,
			String alertToneCopyrightId, String senderName,
			String sendMessage, String toneName, String alertTonePrice,
			String isCMWap, String crbtReceiverPhones,
			String alertToneReceiverPhones) throws NetException,
			XmlPullParserException, IOException {
		// 新建一个请求参数
		Bundle data = NetRequestBuilder.giveTone(context, crbtId, alertToneId,
				alertToneCopyrightId, senderName, sendMessage, toneName,
				alertTonePrice, isCMWap, crbtReceiverPhones,
				alertToneReceiverPhones);
		String response = doMethod("http://api.example/clt_server/s/xml/security/",
				"giveTone", data);
		Bundle bundle = null;
		if (response != null) {
			LMNetworkXMLAnalyse analyse = new LMNetworkXMLAnalyse();
			bundle = analyse.analyseGiveToneXml(response);
		}
		return bundle;
	}

	/**
	 * 放音上报 听歌情况上报
	 * 
	 * @param crbtid
	 *            彩铃id
	 * @param listenDuration
	 *            试听时长
	 * @param firstMenuName
	 *            一级栏目名
	 * @param secondMenuName
	 *            二级栏目名
	 * @param position
	 *            位置
	 * @throws NetException
	 */
	public void sendListenLog(String crbtid, String listenDuration,
			String firstMenuName, String secondMenuName,
			String position) throws NetException {
		// 新建一个请求参数
		Bundle data = NetRequestBuilder.sendListenLog(context, crbtid,
				listenDuration, firstMenuName, secondMenuName, position);
		// 发送请求
		doMethod("http://api.example/clt_server/s/xml/", "listenLog", data);
	}

	/**
	 * 会员用户订购/退订
	 * 
	 * @param typeOfOperation
	 *            操作类型
	 * @param memberLevel
	 *            会员等级
	 * @return
	 * @throws XmlPullParserException
	 * @throws IOException
	 * @throws NetException
	 */
	public Bundle clubUserSubscribe(String typeOfOperation, String memberLevel)
			throws XmlPullParserException, IOException, NetException {
		Bundle data = NetRequestBuilder.clubUserSubscribe(context,
				typeOfOperation, memberLevel);
		String response = doMethod("http://api.example/clt_server/s/xml/security/",
				"clubUserSubscribe", data);
		Bundle bundle = null;
		if (response != null) {
			LMNetworkXMLAnalyse analyse = new LMNetworkXMLAnalyse();
			bundle = analyse.analyseClubUserSubscribeXML(response);
		}
		return bundle;
	}

	/**
	 * 修改用户个性化设置中的铃声循环类型
	 * 
	 * @param type
	 *            循环类型
	 * @return
	 * @throws NetException
	 * @throws IOException
	 * @throws XmlPullParserException
	 */
	public Bundle modifyUserSettingLoop(int type)
			throws XmlPullParserException, IOException, NetException {
		Bundle data = NetRequestBuilder.modifyUserSettingLoop(context, type);
		String response = doMethod("http://api.example/clt_server/s/xml/security/",
				"modifyUserSettingLoopType", data);
		Bundle bundle = null;
		if (response != null) {
			LMNetworkXMLAnalyse analyse = new LMNetworkXMLAnalyse();
			bundle = analyse.analyseBasicStatusAndDescXML(response);
		}
		return bundle;
	}

	/**
	 * @param modelList
	 *            联系人列表
	 * @param senderName
	 *            发送者名称
	 * @param sendMessage
	 *            发送信息
	 * @return
	 * @throws XmlPullParserException
	 * @throws IOException
	 * @throws NetException
	 */
	public Bundle inviteActivity(List<ContactModel> modelList,
			String senderName, String sendMessage)
			throws XmlPullParserException, IOException, NetException {
		String data = NetRequestBuilder.inviteActivity(context, modelList,
				senderName, sendMessage);
		String response = new NetHelper().postURL(
				"http://api.example/clt_server/s/xml/security/invite", data);
		Bundle bundle = null;
		if (response != null) {
			LMNetworkXMLAnalyse analyse = new LMNetworkXMLAnalyse();
			bundle = analyse.analyseInviteActivityXML(response);
		}
		return bundle;
	}

	/**
	 * 发送心跳到server端。
	 * 
	 * @throws NetException
	 */
	public Bundle heartbeat() throws XmlPullParserException, IOException,
			NetException {
		Bundle data = NetRequestBuilder.heartbeat(context);
		String response = doMethod("http://api.example/clt_server/s/xml/", "messageSync",
				data);
		Bundle bundle = null;
		if (response != null) {
			LMNetworkXMLAnalyse analyse = new LMNetworkXMLAnalyse();
			bundle = analyse.analyseHeartbeatXML(response);
		}
		return bundle;

	}

	/**
	 * 同步通讯录到服务器端
	 * 
	 * @param syncContact
	 *            同步的通讯录数据
	 * @return
	 * @throws XmlPullParserException
	 * @throws IOException
	 * @throws NetException
	 */
	public Bundle synchronizeContacter(SyncContactModel syncContact)
			throws XmlPullParserException, IOException, NetException {
		String data = NetRequestBuilder.synchronizeContacter(context,
				syncContact);
		String response = new NetHelper().postURL(
				"http://api.example/clt_server/s/xml/synchronizeContacter", data);
		Bundle bundle = null;
		if (response != null) {
			LMNetworkXMLAnalyse analyse = new LMNetworkXMLAnalyse();
			bundle = analyse.analyseSynchronizeContacterXML(response);
		}
		return bundle;
	}

	/**
	 * 发送消息接收列表给服务器端
	 * 
	 * @param messageIdList
	 *            消息ID列表
	 * @return
	 * @throws XmlPullParserException
	 * @throws IOException
	 * @throws NetException
	 */
	public Bundle messageReceiveNotify(List<String> messageIdList)
			throws XmlPullParserException, IOException, NetException {
		String data = NetRequestBuilder.messageReceiveNotify(context,
				messageIdList);
		String response = new NetHelper().postURL(
				"http://api.example/clt_server/s/xml/messageReceiveNotify", data);
		Bundle bundle = null;
		if (response != null) {
			LMNetworkXMLAnalyse analyse = new LMNetworkXMLAnalyse();
			bundle = analyse.analyseMessageReceiveNotifyXML(response);
		}
		return bundle;
	}

	/**
	 * 评论和喜欢的歌曲详情。
	 */
	public Bundle songCommentAndLikeSongDetail(Context context, String crbtId,
			String alertToneId, String songCommentStartId)
			throws XmlPullParserException, IOException, NetException {
		Bundle data = NetRequestBuilder.songCommentAndLikeSongDetail(context,
				crbtId, alertToneId, songCommentStartId);
		String response = doMethod("http://api.example/clt_server/s/xml/",
				"songCommentAndLikeSongDetail", data);
		Bundle bundle = null;
		if (response != null) {
			LMNetworkXMLAnalyse analyse = new LMNetworkXMLAnalyse();
			bundle = analyse.analyseSongCommentAndLikeSongDetail(response);
		}
		return bundle;
	}

	/**
	 * 推送消息同步。
	 * 
	 * @param context
	 * @param messageStartId
	 *            推送消息的起始Id
	 * @return
	 * @throws XmlPullParserException
	 * @throws IOException
	 * @throws NetException
	 */
	public Bundle friendMessageSync(Context context,
			String messageStartId) throws XmlPullParserException, IOException,
			NetException {
		Bundle data = NetRequestBuilder.friendMessageSync(context,
				messageStartId);
		String response = doMethod("http://api.example/clt_server/s/xml/",
				"friendMessageSync", data);
		Bundle bundle = null;
		if (response != null) {
			LMNetworkXMLAnalyse analyse = new LMNetworkXMLAnalyse();
			bundle = analyse.analyseFriendMessageSync(response);
		}
		return bundle;
	}

	/**
	 * 向服务器端发起关注请求。
	 * 
	 * @param context
	 * @param likeUserList
	 * @return
	 * @throws XmlPullParserException
	 * @throws IOException
	 * @throws NetException
	 */
	public Bundle likeUser(Context context, List<String[]> likeUserList)
			throws XmlPullParserException, IOException, NetException {
		String data = NetRequestBuilder.likeUser(context, likeUserList);
		String response = new NetHelper().postURL(
				"http://api.example/clt_server/s/xml/likeUser", data);
		Bundle bundle = null;
		if (response != null) {
			LMNetworkXMLAnalyse analyse = new LMNetworkXMLAnalyse();
			bundle = analyse.analyseBasicStatusAndDescXML(response);
		}
		return bundle;
	}

	/**
	 * 查询喜欢的用户的详情列表。
	 * 
	 * @param context
	 *            上下文。
	 * @param startNumber
	 *            起始Id。
	 * @return
	 * @throws XmlPullParserException
	 * @throws IOException
	 * @throws NetException
	 */
	public Bundle likeUserDetail(Context context, String startNumber)
			throws XmlPullParserException, IOException, NetException {
		Bundle data = NetRequestBuilder.likeUserDetail(context, startNumber);
		String response = doMethod("http://api.example/clt_server/s/xml/security/",
				"likeUserDetail", data);
		Bundle bundle = null;
		if (response != null) {
			LMNetworkXMLAnalyse analyse = new LMNetworkXMLAnalyse();
			bundle = analyse.analyseLikeUserDetail(response);
		}
		return bundle;
	}

	/**
	 * 获取启动封面信息数据。
	 * 
	 * @param context
	 *            上下文
	 * @param locationSucc
	 *            是否定位成功
	 * @param latitude
	 *            纬度
	 * @param longitude
	 *            经度
	 * @return
	 * @throws NetException
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	public Bundle getCoverData(Context context, boolean locationSucc,
			double latitude, double longitude) throws NetException,
			XmlPullParserException, IOException {
		Bundle data = NetRequestBuilder.getCoverData(context, locationSucc,
				latitude, longitude);
		// 发送请求。
		String response = doMethod("http://api.example/clt_server/s/xml/",
				"getLoadingImgUrl", data);
		Bundle bundle = null;
		if (response != null) {
			// 解析xml
			LMNetworkXMLAnalyse analyse = new LMNetworkXMLAnalyse();
			bundle = analyse.analyseCoverData(response);
		}
		return bundle;
	}

	/**
	 * 恢复通用模式接口。
	 * 
	 * @return
	 * @throws XmlPullParserException
	 * @throws IOException
	 * @throws NetException
	 */
	public Bundle restoreToGeneralToneMode() throws XmlPullParserException,
			IOException, NetException {
		Bundle data = NetRequestBuilder.restoreToGeneralToneMode(context);
		String response = doMethod("http://api.example/clt_server/s/xml/security/",
				"restoreToGeneralToneMode", data);
		Bundle bundle = null;
		if (response != null) {
			LMNetworkXMLAnalyse analyse = new LMNetworkXMLAnalyse();
			bundle = analyse.analyseQueryMyTonesXML(response);
		}
		return bundle;
	}

	/**
	 * 提交用户应用列表接口
	 * 
	 * @param context
	 *            上下文
	 * @param phoneBallName
	 *            电话球名字
	 * @param smsBallName
	 *            短信球名字
	 * @param clockBallName
	 *            时钟球名字
	 * @param dataList
	 *            应用信息列表
	 * @return
	 * @throws XmlPullParserException
	 * @throws IOException
	 * @throws NetException
	 */
	public Bundle userInstalledApks(Context context, String phoneBallName,
			String smsBallName, String clockBallName, List<ApkInfo> dataList)
			throws XmlPullParserException, IOException, NetException {
		String data = NetRequestBuilder.userInstalledApks(context,
				phoneBallName, smsBallName, clockBallName, dataList);
		String response = new NetHelper().postURL(
				"http://api.example/clt_server/s/xml/userInstalledApks", data);
		Bundle bundle = null;
		if (response != null) {
			LMNetworkXMLAnalyse analyse = new LMNetworkXMLAnalyse();
			bundle = analyse.analyseBasicStatusAndDescXML(response);
		}
		return bundle;
	}

	/**
	 * 根据关键词前缀查询搜索下拉列表
	 * 
	 * @param context
	 *            上下文
	 * @param keywordPrefix
	 *            关键词前缀
	 * @return
	 * @throws XmlPullParserException
	 * @throws IOException
	 * @throws NetException
	 */
	public Bundle getSearchKeywordListByPre(Context context,
			String keywordPrefix) throws XmlPullParserException, IOException,
			NetException {
		Bundle data = NetRequestBuilder.getSearchKeywordListByPre(context,
				keywordPrefix);
		String response = doMethod("http://api.example/clt_server/s/xml/",
				"getSearchKeywordListByPre", data);
		Bundle bundle = null;
		if (response != null) {
			LMNetworkXMLAnalyse analyse = new LMNetworkXMLAnalyse();
			bundle = analyse.analyseGetSearchKeywordListByPre(response);
		}
		return bundle;
	}

	/**
	 * 下载上报接口
	 * 
	 * @param context
	 *            上下文
	 * @param crbtId
	 *            彩铃id
	 * @param alertToneId
	 *            注铃id
	 * @param networkToneId
	 *            网络铃声id
	 * @param songDIYId
	 *            晒歌id
	 * @param firstMenuName
	 *            一级栏目名
	 * @param secondMenuName
	 *            二级栏目名
	 * @param downloadStatus
	 *            下载状态
	 * @param isCmwap
	 *            是否WAP网络
	 * @param position
	 *            位置
	 * @return
	 * @throws XmlPullParserException
	 * @throws IOException
	 * @throws NetException
	 */
	public Bundle downloadToneLog(Context context, String crbtId,
			String alertToneId, String networkToneId,
			String songDIYId, String firstMenuName, String secondMenuName,
			String downloadStatus, String isCmwap, String position)
			throws XmlPullParserException, IOException, NetException {
		Bundle data = NetRequestBuilder.downloadToneLog(context, crbtId,
				alertToneId, networkToneId, songDIYId, firstMenuName,
				secondMenuName, downloadStatus, isCmwap, position);
		String response = doMethod("http://api.example/clt_server/s/xml/",
				"downloadToneLog", data);
		Bundle bundle = null;
		if (response != null) {
			LMNetworkXMLAnalyse analyse = new LMNetworkXMLAnalyse();
			bundle = analyse.analyseBasicStatusAndDescXML(response);
		}
		return bundle;
	}

	/**
	 * 获取tag标签列表接口
	 * 
	 * @param context
	 * @param isCmwap
	 *            是否cmwap
	 * @param tagVersion
	 *            标签版本
	 * @return
	 * @throws XmlPullParserException
	 * @throws IOException
	 * @throws NetException
	 */
	public Bundle getTagNameList(Context context, boolean isCmwap,
			int tagVersion) throws XmlPullParserException, IOException,
			NetException {
		Bundle data = NetRequestBuilder.getTagNameList(context, isCmwap,
				tagVersion);
		String response = doMethod("http://api.example/clt_server/s/xml/",
				"getTagNameList", data);
		Bundle bundle = null;
		if (response != null) {
			LMNetworkXMLAnalyse analyse = new LMNetworkXMLAnalyse();
			bundle = analyse.analyseGetTagNameListXML(response);
		}
		return bundle;
	}

	/**
	 * 查询tag标签歌曲列表接口
	 * 
	 * @param context
	 *            上下文
	 * @param tagId
	 *            标签Id
	 * @param tagName
	 *            标签名
	 * @param tagType
	 *            标签类型
	 * @param page
	 *            页码
	 * @param resultCountPerPage
	 *            每页条数
	 * @param isCmwap
	 *            是否cmwap
	 * @return
	 * @throws XmlPullParserException
	 * @throws IOException
	 * @throws NetException
	 */
	public Bundle searchSongByTagId(Context context, String tagId,
			String tagName, String tagType, String page,
			String resultCountPerPage, boolean isCmwap)
			throws XmlPullParserException, IOException, NetException {
		Bundle data = NetRequestBuilder.searchSongByTagId(context, tagId,
				tagName, tagType, page, resultCountPerPage, isCmwap);
		String response = doMethod("http://api.example/clt_server/s/xml/",
				"searchSongByTagId", data);
		Bundle bundle = null;
		if (response != null) {
			LMNetworkXMLAnalyse analyse = new LMNetworkXMLAnalyse();
			bundle = analyse.analyseSearchSongByTagIdXML(response);
		}
		return bundle;
	}
	/**
	 * 查询个人diy铃声
	 */
	public Bundle queryCrbtDIY(Context context,boolean isCMWAP)throws XmlPullParserException, IOException, NetException {
		Bundle data = NetRequestBuilder.queryCrbtDIY(context, isCMWAP);
		String response = doMethod("http://api.example/clt_server/s/xml/security/",
				"queryCrbtDIY", data);		
		Bundle bundle = null;
		if (response != null) {
			LMNetworkXMLAnalyse analyse = new LMNetworkXMLAnalyse();
			bundle = analyse.analyseQueryCrbtDIYXML(response);
		}
		return bundle;
	}
	/**
	 * 查询个人diy铃声
	 */
	public Bundle queryPersonCrbtDIY(Context context,boolean isCMWAP, String diyType)throws XmlPullParserException, IOException, NetException {
		Bundle data = NetRequestBuilder.queryCrbtDIY(context, isCMWAP);
		data.putString("chartName", diyType);
		String response = doMethod("http://api.example/clt_server/s/xml/security/",
				"queryCrbtDIY", data);		
		Bundle bundle = null;
		if (response != null) {
			LMNetworkXMLAnalyse analyse = new LMNetworkXMLAnalyse();
			bundle = analyse.analyseQueryCrbtDIYXML(response);
		}
		return bundle;
	}

	/**
	 * 查询个人diy铃声 
	 */
	public Bundle queryPersonVerifyCrbtDIY(Context context,boolean isCMWAP, String verifyStatus)throws XmlPullParserException, IOException, NetException {
		Bundle data = NetRequestBuilder.queryCrbtDIY(context, isCMWAP);
		data.putString("chartName", verifyStatus);
		String response = doMethod("http://api.example/clt_server/s/xml/security/",
				"queryCrbtDIY", data);		
		Bundle bundle = null;
		if (response != null) {
			LMNetworkXMLAnalyse analyse = new LMNetworkXMLAnalyse();
			bundle = analyse.analyseQueryVerifyCrbtDIYXML(response);
		}
		return bundle;
	}
	
	/**重新审核DIY铃声*/
	public Bundle reAuditCrbtDIY(Context context,String id)throws XmlPullParserException, IOException, NetException {
		Bundle data = NetRequestBuilder.reAuditCrbtDIY(context, id);
		String response = doMethod("http://api.example/clt_server/s/xml/security/",
				"reviewCrbtDIY", data);
		Bundle bundle = null;
		if (response != null) {
			LMNetworkXMLAnalyse analyse = new LMNetworkXMLAnalyse();
			bundle = analyse.analyseBasicStatusAndDescXML(response);
		}
		return bundle;
	}
	/**删除个人DIY铃声*/
	public Bundle deleteCrbtDIY(Context context,boolean isCmwap, String songDIYId,String crbtId) throws XmlPullParserException, IOException, NetException {
		Bundle data = NetRequestBuilder.deleteCrbtDIY(context, isCmwap, songDIYId, crbtId);
		String response = doMethod("http://api.example/clt_server/s/xml/security/",
				"deleteCrbtDIY", data);
		Bundle bundle = null;
		if (response != null) {
			LMNetworkXMLAnalyse analyse = new LMNetworkXMLAnalyse();
			bundle = analyse.analyseBasicStatusAndDescXML(response);
		}
		return bundle;
	}
	
	/**获取已上传文件的大小*/
	public Bundle queryUploadedSize(Context context,String firstMenuName,String secondMenuName,String songName,String fileType,String fileHash,long uploadTime,long sizeOfAttachment) 
			throws XmlPullParserException, IOException, NetException {
		Bundle data = NetRequestBuilder.queryUploadedSize(context, firstMenuName, secondMenuName, songName, fileType, fileHash, uploadTime, sizeOfAttachment);
		String response = doMethod("http://api.example/clt_server/s/xml/security/",
				"queryUploadedSize", data);
		Bundle bundle = null;
		if (response != null) {
			LMNetworkXMLAnalyse analyse = new LMNetworkXMLAnalyse();
			bundle = analyse.analyseQueryUploadedSizeXML(response);
		}
		return bundle;
	}
	
	/**获取已上传图片的大小*/
	public Bundle queryPictureUploadedSize(Context context,String firstMenuName,String secondMenuName,String fileType,String fileHash,long uploadTime,long sizeOfAttachment) 
			throws XmlPullParserException, IOException, NetException {
		Bundle data = NetRequestBuilder.queryPictureUploadedSize(context, firstMenuName, secondMenuName, fileType, fileHash, uploadTime, sizeOfAttachment);
		String response = doMethod("http://api.example/clt_server/s/xml/security/",
				"queryPictureUploadedSize", data);
		Bundle bundle = null;
		if (response != null) {
			LMNetworkXMLAnalyse analyse = new LMNetworkXMLAnalyse();
			bundle = analyse.analyseQueryUploadedSizeXML(response);
		}
		return bundle;
	}

	/**
	 * 上传文件。
	 * @param methodType  0表示上传音频，1表示上传图片
	 * @param requestParam 请求参数
	 * @param fileSize 文件内容的长度
	 * @param filePath 文件路径
	 * @param progressListener
	 * @param startPosition 开始位置
	 * @return
	 * @throws NetException
	 */
	public Bundle uploadFile(int methodType,byte[] requestParam,int fileSize, String filePath,ProgressListener progressListener,long startPosition) throws NetException{
		HttpURLConnection urlConnection = null;
		try{
			String methodName = null;
			String desKey = null;

			Bundle dataMap =  null;
			
			if(methodType==0){
				methodName = "uploadCrbtDIY";
			}else if(methodType==1){
				methodName = "uploadPicture";
			}
			
			if(methodName!=null){
				
				//request
				URL url = new URL("http://api.example/clt_server/b/binary/security/" + methodName);
				urlConnection = (HttpURLConnection) url.openConnection();
				urlConnection.setDoOutput(true);
				urlConnection.setDoInput(true);
				urlConnection.setRequestMethod("POST");
				urlConnection.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded");
				urlConnection.setRequestProperty("Connection", "close");
				System.setProperty("http.keepAlive", "false");
				
				// 随机种子
				String newuuid = UUID.randomUUID().toString();
				String md5Sign = MD5UtilsForUserCenter.getMD5String(newuuid + "YOUR_SIGN_KEY");
				urlConnection.setRequestProperty("seed", newuuid);
				urlConnection.setRequestProperty("identifyCode", md5Sign);
				
				urlConnection.setFixedLengthStreamingMode(requestParam.length+fileSize);  
				urlConnection.setUseCaches(false);
				urlConnection.setDefaultUseCaches(false);
				urlConnection.setAllowUserInteraction(false);
				
				urlConnection.connect(); 
				
				OutputStream os = urlConnection.getOutputStream();
				BufferedOutputStream dos = new BufferedOutputStream(os);
				if (requestParam != null) { 
					MiguRingUtils.print("uploadFile 准备写入数据");
					dos.write(requestParam, 0, requestParam.length);  
					dos.flush();
					
					FileInputStream fis = new FileInputStream(filePath);
					
					int offset=0;
					int contentLength=fis.available();
					byte buffer[] = new byte[1024]; 

					int length = 0;
					boolean isSkip = false;
					if(startPosition==0){
						isSkip = true;
					}
					
					if(startPosition<contentLength){
						while ((length = fis.read(buffer)) != -1) {
							//写了length
							offset += length;
							
							if(!isSkip){
								//需要跳过，但还未达到跳过的位置
								if(offset<startPosition){
									continue;
								}
								
								//刚好是需要跳过的长度
								if(offset == startPosition){
									isSkip = true;
									continue;
								}
								
								int tempUploadCount = (int)(offset - startPosition);
								int tempSkipCount = length-tempUploadCount;
								dos.write(buffer, tempSkipCount, tempUploadCount);
								dos.flush();
								isSkip = true;								
							}else{
								dos.write(buffer, 0, length);
								dos.flush();
							}

							MiguRingUtils.print("upload uploadFile " + "offset = " + offset + "| contentLength = "+ contentLength);

							progressListener.transferred(offset, contentLength);
							
							if(offset==contentLength){
								break;
							}
							
						    buffer = new byte[1024];
							
							Thread.sleep(100);
						}
					}
					
					fis.close();
					dos.close();
					
					progressListener.transferred(contentLength, contentLength);
				}

				int responseCode = urlConnection.getResponseCode();
				
				if(responseCode == HttpURLConnection.HTTP_OK){
					BufferedInputStream in = new BufferedInputStream(urlConnection.getInputStream());
					String result = null;
					if (in != null) {
						StringBuffer strBuffer = new StringBuffer();
						int c = 0;
						char ch1 = '\u0000';
						// 读到回车符为止
						while (ch1 != '\r' && (c = in.read()) != -1) {
							ch1 = (char) c;
							strBuffer.append(ch1);
						}
						String str = new String(strBuffer.toString().getBytes("iso-8859-1"), "utf-8");

						result = str;
					}		
					urlConnection.disconnect();
					desKey = KeyGeneratorUtils.generateKeyByInitKeyAndSeed("YOUR_SIGN_KEY", newuuid);
					String decryptXml = DES.decryptDES(result,desKey,"utf-8");
					if (decryptXml != null) {
						LMNetworkXMLAnalyse analyse = new LMNetworkXMLAnalyse();
						if(methodType==0){
							dataMap = analyse.analyseUploadCrbtDIYXML(decryptXml);
						}else if(methodType==1){
							dataMap = analyse.analyseUploadPictureXML(decryptXml);
						}
					}
					
				}else{
					MiguRingUtils.print("upload uploadFile " + "无效的响应，响应码: "+ responseCode );
					throw new NetException(-20001, "无效的响应，响应码: "+ responseCode );
				}
			}

			return dataMap;
		} catch (NetException e) {
			throw e;
		} catch (UnsupportedEncodingException e) {
			MiguRingUtils.print("upload uploadFile " + "exception " + e);
			throw new NetException(-20002, "不支持的编码格式。", e);
		} catch (ClientProtocolException e) {
			MiguRingUtils.print("upload uploadFile " + "exception  " + e);
			throw new NetException(-20002,"客户端协议异常。", e);
		} catch (ConnectTimeoutException e) {
			MiguRingUtils.print("upload uploadFile " + "exception  " + e);
			throw new NetException(-20004, "连接超时。", e);
		} catch (IOException e) {
			MiguRingUtils.print("upload uploadFile " + "exception  " + e);
			throw new NetException(-20002,"联网错误,请检查网络状态。", e);
		} catch (Exception e) {
			MiguRingUtils.print("upload uploadFile " + "exception  " + e);
			throw new NetException(-20002, "加解密xml出错。", e);
		}
	}
	
	/**开通梦网彩铃包月*/
	public Bundle subscribeCRBTMonthly (Context context,String crbtid,String alertToneCopyrightId) throws XmlPullParserException, IOException, NetException {
		Bundle data = NetRequestBuilder.subscribeCRBTMonthly(context, crbtid, alertToneCopyrightId);
		String response = doMethod("http://api.example/clt_server/s/xml/security/",
				"subscribeCRBTMonthly", data);
		Bundle bundle = null;
		if (response != null) {
			LMNetworkXMLAnalyse analyse = new LMNetworkXMLAnalyse();
			bundle = analyse.analyseBasicStatusAndDescXML(response);
		}
		return bundle;
	}
	/**
	 * 更新用户头像和昵称
	 */
	public Bundle updateUserInfo (Context context,String nickName,String fileId) throws XmlPullParserException, IOException, NetException {
		Bundle data = NetRequestBuilder.updateUserInfo(context, nickName, fileId);
		String response = doMethod("http://api.example/clt_server/s/xml/security/",
				"updateUserInfo", data);
		Bundle bundle = null;
		if (response != null) {
			LMNetworkXMLAnalyse analyse = new LMNetworkXMLAnalyse();
			bundle = analyse.analyseUpdateUserInfoXML(response);
		}
		return bundle;
	}
	/**开通DIY包月*/
	public Bundle subscribeDIYMonthly (Context context,String songDIYId,String dIYcoupon) throws XmlPullParserException, IOException, NetException {
		Bundle data = NetRequestBuilder.subscribeDIYMonthly(context, songDIYId, dIYcoupon);
		String response = doMethod("http://api.example/clt_server/s/xml/security/",
				"subscribeDIYMonthly", data);
		Bundle bundle = null;
		if (response != null) {
			LMNetworkXMLAnalyse analyse = new LMNetworkXMLAnalyse();
			bundle = analyse.analyseBasicStatusAndDescXML(response);
		}
		return bundle;
	}
	
	/**取消DIY包月*/
	public Bundle unsubscribeDIYMonthly(Context context,String songDIYId,String gettype) throws XmlPullParserException, IOException, NetException {
		Bundle data = NetRequestBuilder.unsubscribeDIYMonthly(context, songDIYId, gettype);
		String response = doMethod("http://api.example/clt_server/s/xml/security/",
				"unsubscribeDIYMonthly", data);
		Bundle bundle = null;
		if (response != null) {
			LMNetworkXMLAnalyse analyse = new LMNetworkXMLAnalyse();
			bundle = analyse.analyseBasicStatusAndDescXML(response);
		}
		return bundle;
	}
	
	/**
	 * 通行证升级的接口
	 */
	public Bundle servicePassportUpgrade(String nickName, String userName, String password, String phoneNumber,
			String veryfiCode) throws XmlPullParserException, IOException, NetException {
		Bundle data = NetRequestBuilder.servicePassportUpgrade(context, nickName, userName, password,
				phoneNumber, veryfiCode);
		String response = doMethod("http://api.example/clt_server/s/xml/", 
				"servicePassportUpgrade", data);
		Bundle bundle = null;
		if (response != null) {
			LMNetworkXMLAnalyse analyse = new LMNetworkXMLAnalyse();
			bundle = analyse.analyseLoginRegistXML(response);
		}
		return bundle;
	}


	/**
	 * 发送请求。
	 * @param url 服务器地址。
	 * @param methodName 方法名。
	 * @param bundle 请求参数。
	 * @return
	 * @throws NetException
	 */
	private String doMethod(String url,String methodName,Bundle  bundle) throws NetException {
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		sb.append("<");
		sb.append("methodRequest");
		Object value;
		for (String key : bundle.keySet()) {
			sb.append(" ");
			sb.append(key);
			sb.append("=");
			sb.append("\"");
			value = bundle.get(key);
			sb.append(MiguRingUtils.escapeXML(String.valueOf(value)));
			sb.append("\"");
		}
		sb.append("/>");
		String response=null;
		if (!isCancel) {
			helper = new NetHelper();
			AspLog.d("queryMyTones", "url=======>" +url);
			AspLog.d("queryMyTones", "request======>"+methodName+sb.toString());
			AspLog.d("showChartDetail", "request="+sb.toString());
			response = helper.postURL(url+methodName, sb.toString());
		}
		return response;
	}
	


	/**
	 * 取消网络连接
	 */
	public void cancel() {
		if (helper != null) {
			helper.cancel();
		}
		isCancel = true;
	}
	/**
	 * 登陆接口，用于json-web通信时
	 * 
	 * @return 始终为null
	 * @throws JSONException 
	 * @throws NetException 
	 */
	public Bundle JsonLogin(String username,String passwd,String netWorkID,String netWorkSys,String loginType,
			String verifyCode) throws JSONException, NetException{
		JSONObject jsonObject = null;
		jsonObject = new JSONObject();
		jsonObject.put("name", "login");
		if(!MiguRingUtils.isEmpty(Constants.IMEI)){
			jsonObject.put("imei", Constants.IMEI);
		}
		jsonObject.put("netWorkID", netWorkID);
		jsonObject.put("netWorkSys", netWorkSys);
		jsonObject.put("clientVersion", Constants.CLIENT_VERSION);  //客户端版本
		jsonObject.put("channel", "0140014");
		jsonObject.put("secondChannel",  Constants.SECOND_CHANNEL);
		jsonObject.put("deviceId", Constants.IMSI);  //IMSI
		jsonObject.put("modelName", Constants.MODEL_NAME); 
		
		if(!MiguRingUtils.isEmpty(username)){
			jsonObject.put("userNameOrPhoneNumber", username);
		}
		// 密码
		if(!MiguRingUtils.isEmpty(passwd)){
			jsonObject.put("password", passwd);
		}
		jsonObject.put("loginType", loginType);
		if(!MiguRingUtils.isEmpty(verifyCode)){
			jsonObject.put("verifyCode",verifyCode);
		}
		
		helper = new NetHelper();
		String response = helper.postURL("http://api.example/clt_server/s/xml/login", jsonObject.toString());
		
		if(response!=null){
			MiguRingUtils.print("响应登录返回："+response);
		}
		
		return null;
	}
	
	/**
	 * 查询图片墙接口
	 */
	public String queryJsonPicWall(float density, int previousVersion, String previousIssueId, UserModel mUserModel) throws NetException, JSONException, IOException {
		String json = NetJsonRequestBuilder.queryPicWall(context, previousVersion, density, previousIssueId, mUserModel);
		
		AspLog.i("HttpRequest", "queryPicWall==>>"+json);
		String response = doJsonMethod("http://api.example/clt_server/s/json/","queryPicWall", json);
		AspLog.i("HttpService","queryPicWall==>>"+response);
		
		return response;
	}
	
	public String queryJsonUpgradeDiy(UserModel mUserModel) throws NetException, JSONException, IOException{
		String json = NetJsonRequestBuilder.queryUpgradeDiy(context, mUserModel);
		AspLog.i("HttpRequest", "queryUpgrade==>>"+json);
		String response = doJsonMethod("http://api.example/clt_server/s/json/","upgradeCRBTMonthly", json);
		AspLog.i("HttpService","queryUpgrade==>>"+response);
		return response;
	}
	
	public String queryJsonDiyApply(String crbtId, String chartName, UserModel mUserModel) throws NetException, JSONException, IOException{
		String json = NetJsonRequestBuilder.queryJoinDiy(context, crbtId, chartName, mUserModel);
		AspLog.i("HttpRequest", "queryJoinDiy==>>"+json);
		String response = doJsonMethod("http://api.example/clt_server/s/json/","joinDiyActivity", json);
		AspLog.i("HttpService","queryJoinDiy==>>"+response);
		return response;
	}
	
	/**
	 * 查询彩铃diy信息
	 * 
	 * @param context
	 * @param isCMWAP
	 *            是否CMWAP网路
	 * @param validId
	 *            validId
	 * @param userId
	 *            用户Id
	 * @return
	 * @throws XmlPullParserException
	 * @throws IOException
	 * @throws NetException
	 */
	public Bundle queryPersonDIY(Context context,boolean isCMWAP, String validId,String userId)
			throws XmlPullParserException, IOException, NetException {
		Bundle data = NetRequestBuilder.basicRequest(context, false);
		data.putString("validId", validId);
		data.putString("userId", userId);
		data.putString("isCmwap", Boolean.toString(isCMWAP));
		data.putString("name", "queryCrbtDIY");
		String response = doMethod("http://api.example/clt_server/s/xml/security/",
				"queryCrbtDIY", data);
		Bundle bundle = null;
		if (response != null) {
			LMNetworkXMLAnalyse analyse = new LMNetworkXMLAnalyse();
			bundle = analyse.analyseQueryCrbtDIYXML(response);
		}
		return bundle;
	}
	/**
	 * 榜单请求
	 */
	public String queryTheCharts(UserModel mUserModel) throws NetException, JSONException, IOException {
		String json = NetJsonRequestBuilder.queryTheCharts(context, mUserModel);
		AspLog.i("HttpRequest", "queryTheCharts==>>"+json);
		String response = doJsonMethod("http://api.example/clt_server/s/json/","queryTheCharts", json);
		AspLog.i("HttpService","queryTheCharts==>>"+response);
		return response;
	}
	/*
	 * tag列表请求
	 * */
	public String queryTagNameList(String tagVersion, UserModel mUserModel) throws NetException, JSONException, IOException {
		String json = NetJsonRequestBuilder.queryTagNameList(context, tagVersion, mUserModel);
		AspLog.i("HttpRequest", "queryTagNameList==>>"+json);
		String response = doJsonMethod("http://api.example/clt_server/s/json/","queryTagNameList", json);
		AspLog.i("HttpService","queryTagNameList==>>"+response);
		return response;
	}
	/*
	 * 图片活动请求
	 * */
	public Bundle queryPicActivity() throws NetException, JSONException, IOException{
		
		String json = NetJsonRequestBuilder.queryPicActivity(context);
		String response = doJsonMethod("http://api.example/clt_server/s/json/","queryPicActivity", json);
		Bundle bundle = null;
		if(response!=null){
		LMNetworkJsonAnalyse netJsonAnalyse = new LMNetworkJsonAnalyse();
		bundle =  netJsonAnalyse.analysePicActivity(response);
		}
		return bundle;
	}
	/**
	 * 发送json请求。
	 * @param url 服务器地址。
	 * @param methodName 方法名。
	 * @param json 请求参数。
	 * @return
	 * @throws NetException
	 */
	private String doJsonMethod(String url,String methodName,String json) throws NetException {
		String response=null;
		if (!isCancel) {
			helper = new NetHelper();
			response = helper.postJsonURL(url+methodName, json);
		}
		return response;
	}
	/**查询DIY专区*/
	public String diygetJsonMethod(float density, int picWallVersion,
			String picWallIssueId, boolean locationSucc, double latitude,
			double longitude, UserModel mUserModel) throws NetException, JSONException, IOException {
		
		String json = NetJsonRequestBuilder.diyMainRequest(context, density, picWallVersion, picWallIssueId, locationSucc, latitude, longitude,mUserModel,"queryDiyArea");
		AspLog.i("HttpRequest", "diyMain==>>"+json);
		String response = doJsonMethod("http://api.example/clt_server/s/json/","queryDiyArea", json);
		AspLog.i("HttpService","diyMain==>>"+response);
		return response;
	}
	/**
	 * 查询当前是否有新内容显示在小红点中
	 */
	public String redPointgetJsonMethod(String picWallVersion, String picWallIssueId, String diyWallVersion, String diyWallIssueId, String discoveryLastTime, UserModel mUserModel) throws NetException, JSONException, IOException {
		String json = NetJsonRequestBuilder.redPointRequest(context, picWallVersion, picWallIssueId, diyWallVersion, diyWallIssueId, discoveryLastTime, mUserModel, "checkContentUpdates");
		AspLog.i("HttpRequest", "diyMain==>>"+json);
		String response = doJsonMethod("http://api.example/clt_server/s/json/","checkContentUpdates", json);
		AspLog.i("HttpService","diyMain==>>"+response);
		return response;
	}
	/**
	 * 绑定手机
	 */
	public String bindPhoneJsonMethod(String phoneNum, String loginAccount, String valCode) throws NetException, JSONException, IOException {
		String json = NetJsonRequestBuilder.bindPhoneRequest(context, phoneNum, loginAccount, valCode, "bindingPhoneNumber");
		AspLog.i("HttpRequest", "bindPhone==>>"+json);
		String response = doJsonMethod("http://api.example/clt_server/s/json/","bindingPhoneNumber", json);
		AspLog.i("HttpService","bindPhone==>>"+response);
		return response;
	}
	
}
