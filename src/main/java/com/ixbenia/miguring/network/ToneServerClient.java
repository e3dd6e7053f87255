/*
 * Acts as the client for an XML-over-HTTP tone service. Each public method gets its request
 * parameters from RequestFactory, posts them as one XML document to a fixed base path plus the
 * method name, and turns the XML reply into an Android Bundle. Instance methods go through
 * sendRequest, which writes a Bundle of strings as attributes of a single methodRequest element
 * and keeps the HttpTransport it used in httpRequester so that release can cancel it. Static
 * methods build or receive a finished XML string and post it on their own HttpTransport, so
 * release never reaches them. Replies are either handed to ResponseParser or read inline with a
 * pull parser: status and desc come from the response element, and item elements are collected
 * into a list stored under resultList. When the transport returns no body, every method returns
 * null instead of a Bundle.
 */
package com.ixbenia.miguring.network;

import android.os.Bundle;
import android.util.Xml;

import com.ixbenia.miguring.AppConfig;
import com.ixbenia.miguring.error.UnknownErrorException;
import com.ixbenia.miguring.model.ADModel;
import com.ixbenia.miguring.model.CRBTSettingsModel;
import com.ixbenia.miguring.model.ChartModel;
import com.ixbenia.miguring.model.ColorRingModel;
import com.ixbenia.miguring.model.GroupMemberModel;
import com.ixbenia.miguring.model.GroupModel;
import com.ixbenia.miguring.model.WindVaneModel;
import com.ixbenia.miguring.util.RingtoneUtil;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Holds no state except the last transport, so one instance can serve many calls in sequence.
 * Because httpRequester is overwritten on every sendRequest, calls running at the same time on
 * several threads share one cancellable slot.
 */
public final class ToneServerClient {

	/**
	 * Set by sendRequest just before each post and read by release. It stays null until the first
	 * instance request, and the static methods never assign it.
	 */
	private HttpTransport httpRequester;
	
	/**
	 * Posts to the base path without the security segment. The reply is read by
	 * ResponseParser.parseUserInfoResponse, the same reader login and registe use, while
	 * resetPassword and getValidateCode only get a status reply.
	 */
	public final Bundle init(String phoneNumber, String version) throws IOException, XmlPullParserException, UnknownErrorException{
		// RequestFactory decides which attributes go into the request; this method only chooses
		// the path and the reply reader.
		Bundle requestBodyContent = RequestFactory.initBundle(phoneNumber, version);
		String response = sendRequest(
				"http://203.0.113.10/clt_server/s/xml/", "init",
				requestBodyContent);
		Bundle result = null;
		// A null reply leaves result null, so callers must check for null before reading any
		// status from it.
		if (response != null) {
			ResponseParser parser = new ResponseParser();
			result = parser.parseUserInfoResponse(response);
		}
		return result;
	}
	
	/**
	 * Sends the activation code, random code and phone number. Returns the Bundle built by
	 * parseStatusResponse, or null when the transport gave back no body.
	 */
	public final Bundle resetPassword(String actCode, String randomCode,
			String phoneNumber) throws IOException, XmlPullParserException, UnknownErrorException {
		Bundle requestBodyContent = RequestFactory.resetPasswordBundle(actCode,
				randomCode, phoneNumber);
		String response = sendRequest("http://203.0.113.10/clt_server/s/xml/",
				"resetPassword", requestBodyContent);
		Bundle result = null;
		if (response != null) {
			ResponseParser parser = new ResponseParser();
			result = parser.parseStatusResponse(response);
		}
		return result;
	}
	
	/**
	 * The credentials travel as plain attributes of the methodRequest element. The reply is read
	 * as user information, so the returned Bundle has the same shape as the ones from init and
	 * registe.
	 */
	public final Bundle login(String userId, String password,
			String imei, String deviceId) throws IOException, XmlPullParserException, UnknownErrorException {
		Bundle requestBodyContent = RequestFactory.loginBundle(userId, password, imei, deviceId);
		String response = sendRequest("http://203.0.113.10/clt_server/s/xml/", "login", requestBodyContent);
		Bundle result = null;
		if (response != null) {
			ResponseParser parser = new ResponseParser();
			result = parser.parseUserInfoResponse(response);
		}
		return result;
	}
	
	/**
	 * Cancels only the transport of the most recent instance request, and does nothing before the
	 * first one. A later request creates a fresh HttpTransport, so the client can still be used
	 * after a release.
	 */
	public final void release(){
		if(httpRequester!=null){
			httpRequester.cancel();
		}
	}
	  
	/**
	 * Same flow as login, but it sends the activation code, random code, phone number and sponsor;
	 * the reply goes through parseUserInfoResponse.
	 */
	public final Bundle registe(String actCode, String randomCode,
			String phoneNumber, String sponsor) throws IOException, XmlPullParserException, UnknownErrorException {
		Bundle requestBodyContent = RequestFactory.registeBundle(actCode,
				randomCode, phoneNumber, sponsor);
		String response = sendRequest("http://203.0.113.10/clt_server/s/xml/",
				"registe", requestBodyContent);
		Bundle result = null;
		if (response != null) {
			ResponseParser parser = new ResponseParser();
			result = parser.parseUserInfoResponse(response);
		}
		return result;
	}

	/**
	 * Sends phoneNumber and codeType to getValidateCode. Returns the Bundle built by
	 * parseStatusResponse, or null when there is no reply body.
	 */
	public final Bundle getValidateCode(String phoneNumber, String codeType) throws IOException, XmlPullParserException, UnknownErrorException {
		Bundle requestBodyContent = RequestFactory.getValidateCodeBundle(phoneNumber, codeType);
		String response = sendRequest("http://203.0.113.10/clt_server/s/xml/",
				"getValidateCode", requestBodyContent);
		Bundle result = null;
		if (response != null) {
			ResponseParser parser = new ResponseParser();
			result = parser.parseStatusResponse(response);
		}
		return result;
	}
	
	// Writes every param as an attribute of a single methodRequest element and posts it to serverUrl + methodName.
	private String sendRequest(String serverUrl, String methodName,
			Bundle params) throws UnknownErrorException {
		String res = null;
		// Only values pass through RingtoneUtil.escapeXml; keys are appended as they are, so every
		// key RequestFactory puts in the Bundle must already be a valid XML attribute name. For
		// example, a key userId with value 42 adds userId="42" to the element, and an empty Bundle
		// yields a bare methodRequest element.
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		sb.append("<").append("methodRequest");
		// Attribute order follows the Bundle's key set, which has no fixed order. XML attributes
		// carry no order, so only the text of the request differs between runs, not its set of
		// attributes.
		for (String key : params.keySet()) {
			sb.append(" ").append(key).append("=").append("\"")
					.append(RingtoneUtil.escapeXml(params.getString(key))).append("\"");
		}
		sb.append("/>");
		// A new transport is made for each request and stored before send is called, so release
		// can reach this transport while send is still running.
		httpRequester = new HttpTransport();
		// The full URL is the base path with the method name appended, for example the base path
		// followed by login. The result is whatever body send returns, which may be null.
		res = httpRequester.send(
				new StringBuffer(serverUrl).append(methodName).toString(),
				sb.toString());
		return res;
	}
	
	/**
	 * Reads a reply in which each result element describes one setting and holds nested item
	 * elements for its tones. The settings end up as a list of CRBTSettingsModel under resultList,
	 * each carrying its own tone list.
	 */
	public final Bundle queryUserToneSettings() throws IOException, XmlPullParserException, UnknownErrorException {
		Bundle bodyContent = RequestFactory.queryUserToneSettingsBundle();
		String response = sendRequest("http://203.0.113.10/clt_server/s/xml/security/", "queryUserToneSettings",
				bodyContent);
		Bundle bundle = null;
		if (null != response) {
			XmlPullParser parser = Xml.newPullParser();
			
			parser.setInput(new StringReader(response));
			
			// The pull parser starts on START_DOCUMENT, so the first pass through the loop creates
			// the Bundle before any tag is read; every later branch relies on bundle being
			// non-null.
			int eventType = parser.getEventType();
			
			// spar is the setting currently being filled, and toneList gathers the items seen
			// since the last result end tag. Both live outside the loop because one setting spans
			// several parser events.
			ArrayList<CRBTSettingsModel> sparList = null;
			CRBTSettingsModel spar = null;
			ArrayList<ColorRingModel> toneList = null;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					bundle = new Bundle();
					break;
				case XmlPullParser.START_TAG:
					// Only response, result and item tags are acted on; any other element passes
					// through with no effect.
					String name = parser.getName();
					if (name.equals("response")) {
						String status = parser.getAttributeValue(null,
								"status");
						String desc = parser.getAttributeValue(null,
								"desc");
						bundle.putString("status", status);
						bundle.putString("desc", desc);
					} else if (name.equals("result")) {
						// The list is created lazily, so a reply with no result elements leaves
						// resultList null in the Bundle rather than an empty list.
						if(sparList == null){
							sparList = new ArrayList<CRBTSettingsModel>();
						}
						
						String specialType = parser.getAttributeValue(null,
								"specialType");
						String loopType = parser.getAttributeValue(null,
								"loopType");
						String startTime = parser.getAttributeValue(null,
								"startTime");
						String endTime = parser.getAttributeValue(null,
								"endTime");
						String specialCall = parser.getAttributeValue(null,
								"specialCall");
						
						// A new model is made for each result, so attributes from one setting
						// never carry over into the next.
						spar = new CRBTSettingsModel();
						spar.setSpecialType(specialType);
						spar.setSpecialCall(specialCall);
						// full timestamps are cut down to their time part
						if(startTime != null && startTime.length() > 8){
							startTime = startTime.substring(11);
						}
						spar.setStartTime(startTime);
						if(endTime != null && endTime.length() > 8){
							endTime = endTime.substring(11);
						}
						spar.setEndTime(endTime);
						spar.setLoopType(loopType);
						
					} else if(name.equals("item")){
						// Items are collected into toneList until the enclosing result closes; a
						// result with no items hands a null tone list to its setting.
						if(toneList == null){
							toneList = new ArrayList<ColorRingModel>();
						}
						String crbtId = parser.getAttributeValue(null,"crbtId");
						String singerName = parser.getAttributeValue(null,"singerName");
						String toneName =  parser.getAttributeValue(null,"toneName");
						
						ColorRingModel crm = new ColorRingModel();
						crm.setCrbtId(crbtId);
						crm.setSingerName(singerName);
						crm.setToneName(toneName);
						
						toneList.add(crm);
						
					}
					break;
				case XmlPullParser.END_TAG:
					String endName = parser.getName();
					// Closing a result attaches the collected tones, adds the finished setting to
					// the list and clears toneList, so the next result starts with no tones.
					if(endName.endsWith("result")){
						spar.setToneList(toneList);
						
						sparList.add(spar);
						toneList = null;
					}
					break;
				default:
					break;
				}
				eventType = parser.next();
			}
			
			// Stored even when null, so readers of resultList must allow for a missing list.
			bundle.putParcelableArrayList("resultList", sparList);
		}
		return bundle;
	}
	
	/**
	 * Lists the user's tones as ColorRingModel entries under resultList, with status and desc
	 * beside them. queryAllTone is passed to RequestFactory and does not change how the reply is
	 * read.
	 */
	public final Bundle showMyTones(boolean queryAllTone) throws IOException, XmlPullParserException, UnknownErrorException {
		Bundle bodyContent = RequestFactory.showMyTonesBundle(queryAllTone);
		 String response = sendRequest(
		 "http://203.0.113.10/clt_server/s/xml/security/",
		 "showMyTones", bodyContent);
		Bundle bundle = null;
		if (null != response) {
			XmlPullParser parser = Xml.newPullParser();
			
			parser.setInput(new StringReader(response));
			
			int eventType = parser.getEventType();
			
			// Created on the first item, so a reply with no items stores resultList as null.
			ArrayList<ColorRingModel> userList = null;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					bundle = new Bundle();
					break;
				case XmlPullParser.START_TAG:
					String name = parser.getName();
					if (name.equals("response")) {
						String status = parser.getAttributeValue(null,
								"status");
						String desc = parser.getAttributeValue(null,
								"desc");
						bundle.putString("status", status);
						bundle.putString("desc", desc);
					} else if (name.equals("item")) {
						if(userList == null){
							userList = new ArrayList<ColorRingModel>();
						}
						ColorRingModel model = new ColorRingModel();
						
						String crbtId = parser.getAttributeValue(null,
								"crbtId");
						String toneName = parser.getAttributeValue(null,
								"toneName");
						String singerName = parser.getAttributeValue(null,
								"singerName");
						String orderDay = parser.getAttributeValue(null,
								"orderDay");
						String validDay = parser.getAttributeValue(null,
								"validDay");
						String isInPlayList = parser.getAttributeValue(null,
								"isInPlayList");
						String buyType = parser.getAttributeValue(null,
								"buyType");
						String toneType = parser.getAttributeValue(null,
								"toneType");
						String specialType = parser.getAttributeValue(null,
								"specialType");
						String price = parser.getAttributeValue(null,
								"price");
						String listenUrl = parser.getAttributeValue(null, "listenUrl");
						String needClientRequestStr = parser.getAttributeValue(null, "needClientRequest");
						// Only a non-empty needClientRequest is parsed. Boolean.parseBoolean gives
						// true only for the text true in any letter case, so yes, 1 or a missing
						// value all leave the flag false.
						boolean needClientDownload = false;
						if(needClientRequestStr != null && !"".equals(needClientRequestStr)){
							needClientDownload = Boolean.parseBoolean(needClientRequestStr);
						}
						
						model.setCrbtId(crbtId);
						model.setIsInPlayList(isInPlayList);
						model.setToneName(toneName);
						model.setSingerName(singerName);
						model.setOrderDay(orderDay);
						model.setValidDay(validDay);
						model.setSpecialType(specialType);
						model.setBuyType(buyType);
						model.setToneType(toneType);
						// A missing or empty price becomes 0, and a value such as 300 becomes 300.
						// Any other text makes Integer.parseInt throw NumberFormatException, which
						// is unchecked and ends this method without a result.
						model.setPrice(price ==null || price.equals("")?0:Integer.parseInt(price));
						model.setListenUrl(listenUrl);
						model.setNeedClientRequest(needClientDownload);
						
						userList.add(model);
					}
					break;
				default:
					break;
				}
				eventType = parser.next();
			}
			
			bundle.putParcelableArrayList("resultList", userList);
		}
		return bundle;
	}

	/**
	 * Sends the tone's id, name, singer, price and type to orderTone. Returns the parsed status
	 * reply, or null when there is no body.
	 */
	public final Bundle orderTone(String crbtId, String toneName,
			String singerName, String price, String toneType)
			throws IOException, XmlPullParserException, UnknownErrorException {
		Bundle bodyContent = RequestFactory.orderToneBundle(crbtId, toneName, singerName,
						price, toneType);
		String response = sendRequest(
				"http://203.0.113.10/clt_server/s/xml/security/",
				"orderTone", bodyContent);
		Bundle result = null;
		if (response != null) {
			ResponseParser parser = new ResponseParser();
			result = parser.parseStatusResponse(response);
		}
		return result;
	}

	/**
	 * Reads only the response element, copying status, desc and downloadUrl into the Bundle;
	 * downloadUrl is null when the reply lacks that attribute, and no list is produced.
	 */
	public final Bundle getDownloadUrlForAlertTone(String crbtId, String toneName,
			boolean toneIsInPlayList, String alertToneId, String toneType) throws IOException, XmlPullParserException, UnknownErrorException {
		Bundle bodyContent = RequestFactory.alertToneDownloadUrlBundle(crbtId,
				toneName, toneIsInPlayList, alertToneId, toneType);
		String response = sendRequest(
				"http://203.0.113.10/clt_server/s/xml/security/",
				"getDownloadUrlForAlertTone", bodyContent);
		Bundle bundle = null;
		if (null != response) {
			XmlPullParser parser = Xml.newPullParser();
			
			parser.setInput(new StringReader(response));
			
			int eventType = parser.getEventType();
			
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				// The Bundle exists from the first event, so a reply without a response element
				// still returns an empty Bundle rather than null.
				case XmlPullParser.START_DOCUMENT:
					bundle = new Bundle();
					break;
				case XmlPullParser.START_TAG:
					String name = parser.getName();
					if (name.equals("response")) {
						String status = parser.getAttributeValue(null,
								"status");
						String desc = parser.getAttributeValue(null,
								"desc");
						String downloadUrl = parser.getAttributeValue(null, "downloadUrl");
						bundle.putString("status", status);
						bundle.putString("desc", desc);
						bundle.putString("downloadUrl", downloadUrl);
					}
					break;
				default:
					break;
				}
				eventType = parser.next();
			}
		}
		return bundle;
	}

	/**
	 * Builds one GroupModel per item, holding its name, number and member count, and stores the
	 * list under resultList.
	 */
	public final Bundle queryGroup() throws IOException, XmlPullParserException, UnknownErrorException {
		Bundle bodyContent = RequestFactory.queryGroupBundle();
		String response = sendRequest(
				"http://203.0.113.10/clt_server/s/xml/security/",
				"queryGroup", bodyContent);
		Bundle bundle = null;
		if (response != null) {
			XmlPullParser parser = Xml.newPullParser();
			
			parser.setInput(new StringReader(response));
			
			int eventType = parser.getEventType();
			
			ArrayList<GroupModel> groupList = null;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					bundle = new Bundle();
					break;
				case XmlPullParser.START_TAG:
					String name = parser.getName();
					if (name.equals("response")) {
						String status = parser.getAttributeValue(null,
								"status");
						String desc = parser.getAttributeValue(null,
								"desc");
						bundle.putString("status", status);
						bundle.putString("desc", desc);
					} else if (name.equals("item")) {
						if(groupList == null){
							groupList = new ArrayList<GroupModel>();
						}
						GroupModel model = new GroupModel();
						
						String groupName = parser.getAttributeValue(null,
								"groupName");
						String groupNumber = parser.getAttributeValue(null,
								"groupNumber");
						String groupMemberCount = parser.getAttributeValue(null,
								"groupMemberCount");
						
						model.setGroupName(groupName);
						model.setGroupNumber(groupNumber);
						// A count that RingtoneUtil.isBlank rejects becomes 0, and
						// groupMemberCount 5 is stored as 5. A non-numeric count throws
						// NumberFormatException.
						model.setGroupMemberCount(RingtoneUtil.isBlank(groupMemberCount)?0:Integer.parseInt(groupMemberCount));
						
						groupList.add(model);
					}
					break;
				default:
					break;
				}
				eventType = parser.next();
			}
			
			bundle.putParcelableArrayList(
					"resultList", groupList);
		}
		return bundle;
	}

	/**
	 * Static: the request XML comes ready-made from RequestFactory.createGroupXml and is posted
	 * straight to the createGroup URL with a new HttpTransport, so it shares nothing with
	 * httpRequester or release.
	 */
	public static Bundle createGroup(ArrayList list) throws IOException, XmlPullParserException, UnknownErrorException {
		String bodyContent = RequestFactory.createGroupXml(list);
		String response = new HttpTransport().send("http://203.0.113.10/clt_server/s/xml/security/createGroup", bodyContent);
		Bundle bundle = null;
		if (null != response) {
			XmlPullParser parser = Xml.newPullParser();
			
			parser.setInput(new StringReader(response));
			
			int eventType = parser.getEventType();
			
			ArrayList<GroupModel> groupList = null;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					bundle = new Bundle();
					break;
				case XmlPullParser.START_TAG:
					String name = parser.getName();
					if (name.equals("response")) {
						String status = parser.getAttributeValue(null,
								"status");
						String desc = parser.getAttributeValue(null,
								"desc");
						bundle.putString("status", status);
						bundle.putString("desc", desc);
					} else if (name.equals("item")) {
						if(groupList == null){
							groupList = new ArrayList<GroupModel>();
						}
						
						String groupName = parser.getAttributeValue(null,
								"groupName");
						String groupNumber = parser.getAttributeValue(null,
								"groupNumber");
						// Boolean.parseBoolean turns a missing createSucc into false, so an item
						// without that attribute counts as not created.
						boolean createSucc = Boolean.parseBoolean(parser.getAttributeValue(null,
								"createSucc"));
						String failDesc = parser.getAttributeValue(null,
								"failDesc");
						
						// Only items whose createSucc reads true are kept. For example, three
						// items with true, false and true yield a list of two groups. If every
						// item fails, the list exists but is empty, while a reply with no items
						// leaves it null.
						if(createSucc){
							GroupModel model = new GroupModel();
							model.setGroupName(groupName);
							model.setGroupNumber(groupNumber);
							
							groupList.add(model);
						}
					}
					break;
				default:
					break;
				}
				eventType = parser.next();
			}
			
			bundle.putParcelableArrayList("resultList", groupList);
		}
		return bundle;
	}

	/**
	 * Sends groupNumber and userId to deleteGroup and returns the parsed status reply, or null
	 * when there is no body.
	 */
	public final Bundle deleteGroup(String groupNumber, String userId) throws IOException, XmlPullParserException, UnknownErrorException {
		Bundle bodyContent = RequestFactory.deleteGroupBundle(groupNumber, userId);
		String response = sendRequest(
				"http://203.0.113.10/clt_server/s/xml/security/",
				"deleteGroup", bodyContent);
		
		Bundle result = null;
		if (response != null) {
			ResponseParser parser = new ResponseParser();
			result = parser.parseStatusResponse(response);
		}
		return result;
	}

	/**
	 * Sends oldGroupNumber and newGroupName to modifyGroup and returns the parsed status reply.
	 */
	public final Bundle modifyGroup(String oldGroupNumber, String newGroupName) throws IOException, XmlPullParserException, UnknownErrorException {
		Bundle bodyContent = RequestFactory.modifyGroupBundle(oldGroupNumber, newGroupName);
		String response = sendRequest(
				"http://203.0.113.10/clt_server/s/xml/security/",
				"modifyGroup", bodyContent);
		Bundle result = null;
		if (response != null) {
			ResponseParser parser = new ResponseParser();
			result = parser.parseStatusResponse(response);
		}
		return result;
	}
	
	/**
	 * Takes no arguments because RequestFactory builds the whole parameter set; the reply carries
	 * status only.
	 */
	public final Bundle unSubscribeCrbt() throws IOException, XmlPullParserException, UnknownErrorException {
		Bundle bodyContent = RequestFactory.unSubscribeCrbtBundle();
		String response = sendRequest(
				"http://203.0.113.10/clt_server/s/xml/security/",
				"unSubscribeCrbt", bodyContent);
		Bundle result = null;
		if (response != null) {
			ResponseParser parser = new ResponseParser();
			result = parser.parseStatusResponse(response);
		}
		return result;
	}
	
	/**
	 * Static like createGroup: it posts the XML from deleteTonesXml on its own transport, so
	 * release cannot cancel it, and it returns the status reply.
	 */
	public static Bundle deleteTones(String toneId, String toneName) throws IOException, XmlPullParserException, UnknownErrorException {
		String bodyContent = RequestFactory.deleteTonesXml(toneId, toneName);
		String response = new HttpTransport().send("http://203.0.113.10/clt_server/s/xml/security/deleteTones", bodyContent);
		
		Bundle result = null;
		if (response != null) {
			ResponseParser parser = new ResponseParser();
			result = parser.parseStatusResponse(response);
		}
		return result;
	}

	/**
	 * Sends one tone id and name and returns the parsed status reply, or null when there is no
	 * body.
	 */
	public final Bundle moveOneToneFromPlayList(String crbtId, String toneName) throws IOException, XmlPullParserException, UnknownErrorException {
		Bundle bodyContent = RequestFactory.moveOneToneFromPlayListBundle(crbtId, toneName);
		String response = sendRequest(
				"http://203.0.113.10/clt_server/s/xml/security/",
				"moveOneToneFromPlayList", bodyContent);
		Bundle result = null;
		if (response != null) {
			ResponseParser parser = new ResponseParser();
			result = parser.parseStatusResponse(response);
		}
		return result;
	}
	
	/**
	 * Posted to the base path without the security segment. sendRequest escapes the advice text
	 * like every other value.
	 */
	public final Bundle sendAdvice(String advice) throws IOException, XmlPullParserException, UnknownErrorException {
		Bundle bodyContent = RequestFactory.sendAdviceBundle(advice);
		
		String response = sendRequest(
				"http://203.0.113.10/clt_server/s/xml/",
				"sendAdvice", bodyContent);
		Bundle result = null;
		if (response != null) {
			ResponseParser parser = new ResponseParser();
			result = parser.parseStatusResponse(response);
		}
		return result;
	}

	/**
	 * Builds its nested request by hand: a methodRequest element with attributes, a param named
	 * toneIds and one item for each id in list. It then posts the request on a fresh transport and
	 * reads the reply with ResponseParser.parseResultList.
	 */
	public static Bundle addSpecialCallToGroup(List<String> list, String groupNumber) throws IOException, XmlPullParserException, UnknownErrorException {
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"")
				.append("utf-8").append("\"?>");
		sb.append("<").append("methodRequest");
		sb.append(" ").append("name").append("=").append("\"")
				.append("addTonesToPlayList").append("\"");
		sb.append(" ").append("validId").append("=").append("\"")
				.append(AppConfig.userId).append("\"");
		sb.append(" ").append("groupNumber").append("=").append("\"")
				.append(RingtoneUtil.escapeXml(groupNumber)).append("\"");
		sb.append(">");
		sb.append("<").append("param");
		sb.append(" ");
		sb.append("name").append("=").append("\"");
		sb.append("toneIds").append("\"");
		sb.append(">");
		// Each id becomes an empty item element, so ids a and b produce two item elements inside
		// param, and an empty list yields an empty param element.
		for (String id : list) {
			sb.append("<").append("item");
			sb.append(" ");
			sb.append("toneId").append("=").append("\"");
			sb.append(id).append("\"");
			sb.append("/>");
		}
		sb.append("</").append("param").append(">");
		sb.append("</").append("methodRequest").append(">");

		Bundle result = null;
		String response = new HttpTransport().send("http://203.0.113.10/clt_server/s/xml/security/addSpecialCallToGroup", sb.toString());
		if (response != null) {
			ResponseParser parser = new ResponseParser();
			result = parser.parseResultList(response);
		}
		return result;
	}

	/**
	 * Static: sends the ids with specialType and specialCall through addTonesToPlayListXml.
	 * Returns one isSucc string per item element, in reply order, under resultList.
	 */
	public static Bundle addTonesToPlayList(ArrayList toneIds, String specialType, String specialCall) throws IOException, XmlPullParserException, UnknownErrorException {
		String bodyContent = RequestFactory.addTonesToPlayListXml(toneIds, specialType, specialCall);
		String response = new HttpTransport().send("http://203.0.113.10/clt_server/s/xml/security/addTonesToPlayList", bodyContent);
		Bundle bundle = null;
		if (null != response) {
			XmlPullParser parser = Xml.newPullParser();
			
			parser.setInput(new StringReader(response));
			
			int eventType = parser.getEventType();
			
			ArrayList<String> resultList = null;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					bundle = new Bundle();
					break;
				case XmlPullParser.START_TAG:
					String name = parser.getName();
					if (name.equals("response")) {
						String status = parser.getAttributeValue(null,
								"status");
						String desc = parser.getAttributeValue(null,
								"desc");
						bundle.putString("status", status);
						bundle.putString("desc", desc);
					} else if (name.equals("item")) {
						if(resultList == null){
							resultList = new ArrayList<String>();
						}
						// The raw attribute text is kept without parsing, so a missing isSucc adds
						// a null entry and each index still matches the item's position in the
						// reply.
						resultList.add(parser.getAttributeValue(null, "isSucc"));
					}
					break;
				default:
					break;
				}
				eventType = parser.next();
			}
			
			// Stored with putStringArrayList because the entries are plain strings, unlike the
			// model lists elsewhere; it is null when the reply had no items.
			bundle.putStringArrayList("resultList", resultList);
		}
		return bundle;
	}
    
	/**
	 * Reads update information from three places. The response element gives status, desc,
	 * updateType, canInitByWap and chartVersion. The result element gives the update URL, version
	 * and description. The item elements give a nested Bundle that maps each chart name to its
	 * detail version.
	 */
	public final Bundle checkUpdate() throws IOException, XmlPullParserException, UnknownErrorException{
		Bundle bodyContent = RequestFactory.checkUpdateBundle();
		String response = sendRequest(
				"http://203.0.113.10/clt_server/s/xml/",
				"checkUpdate", bodyContent);
		Bundle bundle = null;
		if (response != null) {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(response));
			int eventType = parser.getEventType();

			Bundle chartVersionBundle = null;
			String chartName;
			String chartVersion;
			// Here the Bundle is made before the loop instead of at START_DOCUMENT, so every
			// reply, even one with no tags, returns a non-null Bundle.
			bundle = new Bundle();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					String name = parser.getName();
					if (name.equals("response")) {
						String status = parser.getAttributeValue(null,
								"status");
						String desc = parser.getAttributeValue(null,
								"desc");
						String updateType = parser.getAttributeValue(null,
								"updateType");
						String canInitByWap = parser.getAttributeValue(null,
								"canInitByWap");
						String chartVersionStr = parser.getAttributeValue(null, "chartVersion");
						bundle.putString("status", status);
						bundle.putString("desc", desc);
						bundle.putString("updateType", updateType);
						bundle.putString("canInitByWap", canInitByWap);
						bundle.putString("chartVersion", chartVersionStr);
					} else if (name.equals("result")) {
						String updateUrl = parser.getAttributeValue(null,
								"updateUrl");
						String version = parser.getAttributeValue(null,
								"version");
						String updateDescription = parser.getAttributeValue(null, "updateDescription");
						bundle.putString("updateUrl", updateUrl);
						bundle.putString("version", version);
						bundle.putString("updateDescription", updateDescription);
					} else if (name.equals("item")) {
						// The nested Bundle is keyed by chartName, and a repeated name overwrites
						// the earlier version. Items A with 1, B with 2 and A with 3 leave A
						// mapped to 3 and B to 2.
						if(chartVersionBundle == null){
							chartVersionBundle = new Bundle();
						}
						
						chartName = parser.getAttributeValue(null, "chartName");
						chartVersion = parser.getAttributeValue(null, "chartDetailVersion");
						
						chartVersionBundle.putString(chartName, chartVersion);
						
					}
					break;
				default:
					break;
				}
				eventType = parser.next();
			}
			
			// Stored under chartDetailVersion even when null, which happens when no item elements
			// were present.
			bundle.putBundle("chartDetailVersion", chartVersionBundle);
		}
		
		return bundle;
	}
	
	/**
	 * Static: posts the XML from addGroupMemberXml and keeps only the members whose addSucc reads
	 * true.
	 */
	public static Bundle addGroupMember( List list) throws IOException, XmlPullParserException, UnknownErrorException{
		String bodyContent = RequestFactory.addGroupMemberXml(list);
		String response = new HttpTransport().send("http://203.0.113.10/clt_server/s/xml/security/addGroupMember", bodyContent);
		Bundle bundle = null;
		if (null != response) {
			XmlPullParser parser = Xml.newPullParser();
			
			parser.setInput(new StringReader(response));
			
			int eventType = parser.getEventType();
			
			ArrayList<GroupMemberModel> userList = null;
			// model is declared outside the loop but replaced for each kept item, so no values
			// carry over between items.
			GroupMemberModel model = null;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					bundle = new Bundle();
					break;
				case XmlPullParser.START_TAG:
					String name = parser.getName();
					if (name.equals("response")) {
						String status = parser.getAttributeValue(null,
								"status");
						String desc = parser.getAttributeValue(null,
								"desc");
						bundle.putString("status", status);
						bundle.putString("desc", desc);
					} else if (name.equals("item")) {
						if(userList == null){
							userList = new ArrayList<GroupMemberModel>();
						}
						
						String groupMemberName = parser.getAttributeValue(null,
								"groupMemberName");
						String groupMemberPhoneNumber = parser.getAttributeValue(null,
								"groupMemberPhoneNumber");
						boolean addSucc = Boolean.parseBoolean(parser.getAttributeValue(null,
								"addSucc"));
						String failDesc = parser.getAttributeValue(null,
								"failDesc");
						
						// Items that are not marked as added are dropped. With two items where
						// only the second has addSucc true, the list holds one member; if all
						// fail, it is empty but not null.
						if(addSucc){
							model = new GroupMemberModel();
							model.setGroupMemberName(groupMemberName);
							model.setGroupMemberPhoneNumber(groupMemberPhoneNumber);
							
							userList.add(model);
						}
						
					}
					break;
				default:
					break;
				}
				eventType = parser.next();
			}
			
			bundle.putParcelableArrayList("resultList", userList);
		}
		return bundle;
		
	}

	/**
	 * The reply body is ignored, so the caller learns nothing about the outcome except through
	 * UnknownErrorException or an unchecked exception.
	 */
	public final void listenLog(String phoneNumber, String crbtId, String onlineTime) throws UnknownErrorException {
		Bundle bodyContent = RequestFactory.listenLogBundle(phoneNumber, crbtId, onlineTime);
		sendRequest("http://203.0.113.10/clt_server/s/xml/",
				"listenLog", bodyContent);
	}

	/**
	 * Sends the tone id, name and type to subscribeCrbt and returns the parsed status reply.
	 */
	public final Bundle subscribeCrbt(String crbtId, String crbtName,
			String toneType) throws IOException, XmlPullParserException, UnknownErrorException {
		Bundle bodyContent = RequestFactory.subscribeCrbtBundle(crbtId, crbtName, toneType);
		String response = sendRequest(
				"http://203.0.113.10/clt_server/s/xml/security/",
				"subscribeCrbt", bodyContent);
		Bundle result = null;
		if (response != null) {
			ResponseParser parser = new ResponseParser();
			result = parser.parseStatusResponse(response);
		}
		return result;
	}

	/**
	 * Static: posts the XML from deleteGroupMemberXml on its own transport and returns the status
	 * reply.
	 */
	public static Bundle deleteGroupMember(String groupNumber, String groupMemberName, String[] groupMemberPhoneNumbers) throws IOException, XmlPullParserException, UnknownErrorException {
		String bodyContent = RequestFactory.deleteGroupMemberXml(groupMemberPhoneNumbers);
		String response = new HttpTransport().send("http://203.0.113.10/clt_server/s/xml/security/deleteGroupMember", bodyContent);
		
		Bundle result = null;
		if (response != null) {
			
			ResponseParser parser = new ResponseParser();
			result = parser.parseStatusResponse(response);
		}
		return result;
	}

	/**
	 * Sends the group number with the old and new phone numbers and returns the parsed status
	 * reply.
	 */
	public final Bundle modifyGroupMember(String groupNumber, String oldPhoneNumber, String newPhoneNumber) throws IOException, XmlPullParserException, UnknownErrorException {
		Bundle bodyContent = RequestFactory.modifyGroupMemberBundle(groupNumber,oldPhoneNumber, newPhoneNumber);
		String response = sendRequest(
				"http://203.0.113.10/clt_server/s/xml/security/",
				"modifyGroupMember", bodyContent);
		Bundle result = null;
		if (response != null) {
			ResponseParser parser = new ResponseParser();
			result = parser.parseStatusResponse(response);
		}
		return result;
	}

	/**
	 * Returns a GroupMemberModel with name and phone number for every item, without the success
	 * filter that addGroupMember applies.
	 */
	public final Bundle queryGroupMember(String groupNumber) throws IOException, XmlPullParserException, UnknownErrorException {
		Bundle bodyContent = RequestFactory.queryGroupMemberBundle(groupNumber);
		String response = sendRequest(
				"http://203.0.113.10/clt_server/s/xml/security/",
				"queryGroupMember", bodyContent);
		Bundle bundle = null;
		if (response != null) {
			XmlPullParser parser = Xml.newPullParser();
			
			parser.setInput(new StringReader(response));
			
			int eventType = parser.getEventType();
			
			ArrayList<GroupMemberModel> userList = null;
			GroupMemberModel model = null;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					bundle = new Bundle();
					break;
				case XmlPullParser.START_TAG:
					String name = parser.getName();
					if (name.equals("response")) {
						String status = parser.getAttributeValue(null,
								"status");
						String desc = parser.getAttributeValue(null,
								"desc");
						bundle.putString("status", status);
						bundle.putString("desc", desc);
					} else if (name.equals("item")) {
						if(userList == null){
							userList = new ArrayList<GroupMemberModel>();
						}
						
						String groupMemberName = parser.getAttributeValue(null,
								"groupMemberName");
						String groupMemberPhoneNumber = parser.getAttributeValue(null,
								"groupMemberPhoneNumber");
						
						model = new GroupMemberModel();
						model.setGroupMemberName(groupMemberName);
						model.setGroupMemberPhoneNumber(groupMemberPhoneNumber);
						
						userList.add(model);
						
						
					}
					break;
				default:
					break;
				}
				eventType = parser.next();
			}
			
			bundle.putParcelableArrayList("resultList", userList);
		}
		return bundle;
		
	}

	/**
	 * Besides status and desc, copies openCRBT, sponsor and level from the response element as
	 * strings. It then reads each item as showMyTones does, except that isInPlayList is not read.
	 */
	public final Bundle showFriendTones(String friendPhoneNumber, boolean getAllFan) throws IOException, XmlPullParserException, UnknownErrorException {
		Bundle bodyContent = RequestFactory.showFriendTonesBundle(friendPhoneNumber,getAllFan);
		String response = sendRequest(
				"http://203.0.113.10/clt_server/s/xml/",
				"showFriendTones", bodyContent);
		Bundle bundle = null;
		if (null != response) {
			XmlPullParser parser = Xml.newPullParser();
			
			parser.setInput(new StringReader(response));
			
			int eventType = parser.getEventType();
			
			ArrayList<ColorRingModel> userList = null;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					bundle = new Bundle();
					break;
				case XmlPullParser.START_TAG:
					String name = parser.getName();
					if (name.equals("response")) {
						String status = parser.getAttributeValue(null,
								"status");
						String desc = parser.getAttributeValue(null,
								"desc");
						String openCRBT = parser.getAttributeValue(null,
								"openCRBT");
						String sponsor = parser.getAttributeValue(null,
								"sponsor");
						String level =  parser.getAttributeValue(null,
								"level");
						bundle.putString("status", status);
						bundle.putString("desc", desc);
						bundle.putString("openCRBT", openCRBT);
						bundle.putString("sponsor", sponsor);
						bundle.putString("level", level);
					} else if (name.equals("item")) {
						if(userList == null){
							userList = new ArrayList<ColorRingModel>();
						}
						ColorRingModel model = new ColorRingModel();
						
						String crbtId = parser.getAttributeValue(null,
								"crbtId");
						String toneName = parser.getAttributeValue(null,
								"toneName");
						String singerName = parser.getAttributeValue(null,
								"singerName");
						String orderDay = parser.getAttributeValue(null,
								"orderDay");
						String validDay = parser.getAttributeValue(null,
								"validDay");
						String buyType = parser.getAttributeValue(null, "buyType");
						String toneType = parser.getAttributeValue(null, "toneType");
						String specialType = parser.getAttributeValue(null, "specialType");
						String price = parser.getAttributeValue(null, "price");
						String listenUrl = parser.getAttributeValue(null, "listenUrl");
						String needClientRequestStr = parser.getAttributeValue(null, "needClientRequest");
						boolean needClientDownload = false;
						if(needClientRequestStr != null && !"".equals(needClientRequestStr)){
							needClientDownload = Boolean.parseBoolean(needClientRequestStr);
						}
						
						model.setCrbtId(crbtId);
						model.setToneName(toneName);
						model.setSingerName(singerName);
						model.setOrderDay(orderDay);
						model.setValidDay(validDay);
						model.setSpecialType(specialType);
						model.setBuyType(buyType);
						model.setToneType(toneType);
						// Same price rule as showMyTones: a missing or empty price becomes 0.
						model.setPrice(price ==null || price.equals("")?0:Integer.parseInt(price));
						model.setListenUrl(listenUrl);
						model.setNeedClientRequest(needClientDownload);
						
						userList.add(model);
					}
					break;
				default:
					break;
				}
				eventType = parser.next();
			}
			
			bundle.putParcelableArrayList("resultList", userList);
		}
		return bundle;
	}
	
	/**
	 * Reads a single result element into one ColorRingModel stored under result. If the reply has
	 * several, the last one wins; if it has none, the key is absent from the Bundle.
	 */
	public final Bundle showToneDetail(boolean toneIsInPlayList, String crbtId, String toneName, String singerName, boolean needDetailInfo) throws IOException, XmlPullParserException, UnknownErrorException {
		Bundle bodyContent = RequestFactory.showToneDetailBundle(toneIsInPlayList, crbtId, toneName, singerName, needDetailInfo);
		String response = sendRequest(
				"http://203.0.113.10/clt_server/s/xml/",
				"showToneDetail", bodyContent);
		Bundle bundle = null;
		if (null != response) {
			XmlPullParser parser = Xml.newPullParser();
			
			parser.setInput(new StringReader(response));
			
			int eventType = parser.getEventType();
			
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					bundle = new Bundle();
					break;
				case XmlPullParser.START_TAG:
					String name = parser.getName();
					if (name.equals("response")) {
						String status = parser.getAttributeValue(null,
								"status");
						String desc = parser.getAttributeValue(null,
								"desc");
						bundle.putString("status", status);
						bundle.putString("desc", desc);
					} else if (name.equals("result")) {
						String _toneName = parser.getAttributeValue(null,
								"toneName");
						String _singerName = parser.getAttributeValue(null,
								"singerName");
						String listenUrl = parser.getAttributeValue(null,
								"listenUrl");
						String _crbtId = parser.getAttributeValue(null,
								"crbtId");
						String _orderDay = parser.getAttributeValue(null,
								"orderDay");
						String _validDay = parser.getAttributeValue(null,
								"validDay");
						String _buyType = parser.getAttributeValue(null,
								"buyType");
						String crbtPriceStr =  parser.getAttributeValue(null,
								"crbtPrice");
						// Absent prices become -1 here, not 0 as in the list methods, which keeps
						// a missing price distinct from a zero one. For example, crbtPrice 200
						// gives 200 and an empty attribute gives -1.
						int crbtPrice = -1;
						if(crbtPriceStr != null && !"".equals(crbtPriceStr)){
							crbtPrice = Integer.parseInt(crbtPriceStr);
						}
						String _toneType = parser.getAttributeValue(null,
								"toneType");
						String alertToneId =  parser.getAttributeValue(null,
								"alertToneId");
						String alertTonePriceStr = parser.getAttributeValue(null,
								"alertTonePrice");
						int alertTonePrice = -1;
						if(alertTonePriceStr != null && !"".equals(alertTonePriceStr)){
							alertTonePrice = Integer.parseInt(alertTonePriceStr);
						}
						// The variable named priceType holds needClientRequest and is parsed with
						// the same true-only rule as in the list methods.
						String priceType = parser.getAttributeValue(null,
								"needClientRequest");
						boolean needClientDownload = false;
						if(priceType != null && !"".equals(priceType)){
							needClientDownload = Boolean.parseBoolean(priceType);
						}
						String downloadUrl = parser.getAttributeValue(null,
								"downloadUrl");
						
						String fileSizeStr = parser.getAttributeValue(null, "fileSize");
						// A missing or empty fileSize becomes 0; Long.parseLong accepts sizes
						// beyond the int range.
						long fileSize = fileSizeStr!=null&&!"".equals(fileSizeStr)?Long.parseLong(fileSizeStr):0;
						
						ColorRingModel model = new ColorRingModel();
						model.setToneName(_toneName);
						model.setSingerName(_singerName);
						model.setListenUrl(listenUrl);
						model.setCrbtId(_crbtId);
						model.setOrderDay(_orderDay);
						model.setValidDay(_validDay);
						model.setBuyType(_buyType);
						model.setPrice(crbtPrice);
						model.setToneType(_toneType);
						model.setAlertToneId(alertToneId);
						model.setAlertTonePrice(alertTonePrice);
						model.setNeedClientRequest(needClientDownload);
						model.setDownloadUrl(downloadUrl);
						model.setFileSize(Long.valueOf(fileSize));
						// The whole model is stored as one Parcelable, so the caller reads it back
						// with getParcelable under result.
						bundle.putParcelable("result", model);
						
					} 
					break;
				default:
					break;
				}
				eventType = parser.next();
			}
			
		}
		return bundle;
	}

	/**
	 * Returns one page of search hits. page and pages come as strings from the resultList element,
	 * and each item becomes a ColorRingModel with name, singer, id, type, alert tone id, listen
	 * URL and the download flag.
	 */
	public final Bundle keywordSearch(String keyword,
			int startPageIndex) throws IOException, XmlPullParserException, UnknownErrorException {
		Bundle bodyContent = RequestFactory.keywordSearchBundle(keyword, startPageIndex);
		String response = sendRequest(
				"http://203.0.113.10/clt_server/s/xml/",
				"keywordSearch", bodyContent);
		Bundle bundle = null;
		if (response != null) {
			XmlPullParser parser = Xml.newPullParser();
			
			parser.setInput(new StringReader(response));
			
			int eventType = parser.getEventType();
			
			ArrayList<ColorRingModel> userList = null;
			
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					bundle = new Bundle();
					break;
				case XmlPullParser.START_TAG:
					String name = parser.getName();
					if (name.equals("response")) {
						String status = parser.getAttributeValue(null,
								"status");
						String desc = parser.getAttributeValue(null,
								"desc");
						bundle.putString("status", status);
						bundle.putString("desc", desc);
					} else if(name.equals("resultList")){
						String page = parser.getAttributeValue(null,
								"page");
						String pages = parser.getAttributeValue(null,
								"pages");
						bundle.putString("page", page);
						bundle.putString("pages", pages);
					} else if (name.equals("item")) {
						if(userList == null){
							userList = new ArrayList<ColorRingModel>();
						}
						
						String toneName = parser.getAttributeValue(null,
								"toneName");
						String singerName = parser.getAttributeValue(null,
								"singerName");
						String crbtId = parser.getAttributeValue(null,
								"crbtId");
						String toneType = parser.getAttributeValue(null,
								"toneType");
						String alertTOneId = parser.getAttributeValue(null, "alertToneId");
						String listenUrl = parser.getAttributeValue(null, "listenUrl");
						String priceType = parser.getAttributeValue(null,
								"needClientRequest");
						boolean needClientDownload = false;
						if(priceType != null && !"".equals(priceType)){
							needClientDownload = Boolean.parseBoolean(priceType);
						}
						
						ColorRingModel model = new ColorRingModel();
						model.setToneName(toneName);
						model.setSingerName(singerName);
						model.setCrbtId(crbtId);
						model.setToneType(toneType);
						model.setAlertToneId(alertTOneId);
						model.setListenUrl(listenUrl);
						model.setNeedClientRequest(needClientDownload);
						
						userList.add(model);
					}
					break;
				default:
					break;
				}
				eventType = parser.next();
			}
			
			bundle.putParcelableArrayList("resultList", userList);
		}
		return bundle;
	}
	
	/**
	 * Maps each item to an ADModel with its type, image URL, chart name and tone fields. No
	 * attribute is parsed, so every field stays a string or null.
	 */
	public final Bundle queryADs() throws IOException, XmlPullParserException, UnknownErrorException{
		Bundle bodyContent = RequestFactory.queryAdsBundle();
		 String response = sendRequest(
		 "http://203.0.113.10/clt_server/s/xml/",
		 "queryADs", bodyContent);
		Bundle bundle = null;
		if (response != null) {
			
			XmlPullParser parser = Xml.newPullParser();
			
			parser.setInput(new StringReader(response));
			
			int eventType = parser.getEventType();
			
			ArrayList<ADModel> userList = null;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					bundle = new Bundle();
					break;
				case XmlPullParser.START_TAG:
					String name = parser.getName();
					if (name.equals("response")) {
						String status = parser.getAttributeValue(null,
								"status");
						String desc = parser.getAttributeValue(null,
								"desc");
						bundle.putString("status", status);
						bundle.putString("desc", desc);
					} else if (name.equals("item")) {
						if(userList == null){
							userList = new ArrayList<ADModel>();
						}
						
						String type = parser.getAttributeValue(null, "type");
						String imgUrl = parser.getAttributeValue(null,
								"imgUrl");
						
						String chartName = parser.getAttributeValue(null,
								"chartName");
						String toneName = parser.getAttributeValue(null,
								"toneName");
						String singerName = parser.getAttributeValue(null, "singerName");
						String crbtId = parser.getAttributeValue(null, "crbtId");
						String toneType = parser.getAttributeValue(null, "toneType");
						String alertToneId = parser.getAttributeValue(null, "alertToneId");
						
						ADModel model = new ADModel();
						model.setToneName(toneName);
						model.setSingerName(singerName);
						model.setCrbtId(crbtId);
						model.setToneType(toneType);
						model.setType(type);
						model.setImgUrl(imgUrl);
						model.setChartName(chartName);
						model.setAlertToneId(alertToneId);
						
						userList.add(model);
					}
					break;
				default:
					break;
				}
				eventType = parser.next();
			}
			bundle.putParcelableArrayList(
					"resultList", userList);
		}
		return bundle;
		
	}
	
	/**
	 * type only shapes the request. Each item becomes a ChartModel with name, description, type
	 * and image URL.
	 */
	public final Bundle showChartNameList(int type) throws IOException, XmlPullParserException, UnknownErrorException{
		Bundle bodyContent = RequestFactory.showChartNameListBundle(type);
		 String response = sendRequest(
		 "http://203.0.113.10/clt_server/s/xml/",
		 "showChartNameList", bodyContent);
		Bundle bundle = null;
		if (response != null) {
			
			XmlPullParser parser = Xml.newPullParser();
			
			parser.setInput(new StringReader(response));
			
			int eventType = parser.getEventType();
			
			ArrayList<ChartModel> userList = null;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					bundle = new Bundle();
					break;
				case XmlPullParser.START_TAG:
					String name = parser.getName();
					if (name.equals("response")) {
						String status = parser.getAttributeValue(null,
								"status");
						String desc = parser.getAttributeValue(null,
								"desc");
						bundle.putString("status", status);
						bundle.putString("desc", desc);
					} else if (name.equals("item")) {
						if(userList == null){
							userList = new ArrayList<ChartModel>();
						}
						
						ChartModel model = new ChartModel();
						
						String chartName = parser.getAttributeValue(null,
								"chartName");
						String chartDesc = parser.getAttributeValue(null,
								"chartDesc");
						String chartType = parser.getAttributeValue(null,
								"chartType");
						String imgUrl = parser.getAttributeValue(null, "imgUrl");
						model.setChartName(chartName);
						model.setChartDesc(chartDesc);
						model.setChartType(chartType);
						model.setImgUrl(imgUrl);
						userList.add(model);
					}
					break;
				default:
					break;
				}
				eventType = parser.next();
			}
			bundle.putParcelableArrayList(
					"resultList", userList);
		}
		return bundle;
	}
	
	/**
	 * Reads chart entries the same way as keywordSearch, but without page counts; startIndex and
	 * containAlertTone only shape the request.
	 */
	public final Bundle showChartDetail(String chartName,
			int startIndex, boolean containAlertTone) throws IOException, XmlPullParserException, UnknownErrorException {
		Bundle bodyContent = RequestFactory.showChartDetailBundle(chartName, startIndex,
				containAlertTone);
		String response = sendRequest(
				"http://203.0.113.10/clt_server/s/xml/",
				"showChartDetail", bodyContent);
		Bundle bundle = null;
		if (response != null) {
			
			XmlPullParser parser = Xml.newPullParser();
			
			parser.setInput(new StringReader(response));
			
			int eventType = parser.getEventType();
			
			ArrayList<ColorRingModel> userList = null;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					bundle = new Bundle();
					break;
				case XmlPullParser.START_TAG:
					String name = parser.getName();
					if (name.equals("response")) {
						String status = parser.getAttributeValue(null,
								"status");
						String desc = parser.getAttributeValue(null,
								"desc");
						bundle.putString("status", status);
						bundle.putString("desc", desc);
					} else if (name.equals("item")) {
						if(userList == null){
							userList = new ArrayList<ColorRingModel>();
						}
						
						String toneName = parser.getAttributeValue(null,
								"toneName");
						String singerName = parser.getAttributeValue(null,
								"singerName");
						String crbtId = parser.getAttributeValue(null,
								"crbtId");
						String toneType = parser.getAttributeValue(null,
								"toneType");
						String alertTOneId = parser.getAttributeValue(null, "alertToneId");
						String listenUrl = parser.getAttributeValue(null, "listenUrl");
						String priceType = parser.getAttributeValue(null,
								"needClientRequest");
						boolean needClientDownload = false;
						if(priceType != null && !"".equals(priceType)){
							needClientDownload = Boolean.parseBoolean(priceType);
						}
						
						ColorRingModel model = new ColorRingModel();
						model.setToneName(toneName);
						model.setSingerName(singerName);
						model.setCrbtId(crbtId);
						model.setToneType(toneType);
						model.setAlertToneId(alertTOneId);
						model.setListenUrl(listenUrl);
						model.setNeedClientRequest(needClientDownload);
						
						userList.add(model);
					}
					break;
				default:
					break;
				}
				eventType = parser.next();
			}
			bundle.putParcelableArrayList(
					"resultList", userList);
		}
		return bundle;
	}
	
	/**
	 * Posts to windVane and turns each item into a WindVaneModel with the phone number, update
	 * time, buy type description and tone fields. needClientRequest follows the same true-only
	 * parsing as elsewhere.
	 */
	public final Bundle getWindVane(int startIndex, boolean containAnnounce) throws IOException, XmlPullParserException, UnknownErrorException{
		Bundle bodyContent = RequestFactory.windVaneBundle(startIndex, containAnnounce);
		 String response = sendRequest(
		 "http://203.0.113.10/clt_server/s/xml/",
		 "windVane", bodyContent);
		Bundle bundle = null;
		if (response != null) {
			
			XmlPullParser parser = Xml.newPullParser();
			
			parser.setInput(new StringReader(response));
			
			int eventType = parser.getEventType();
			
			ArrayList<WindVaneModel> userList = null;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					bundle = new Bundle();
					break;
				case XmlPullParser.START_TAG:
					String name = parser.getName();
					if (name.equals("response")) {
						String status = parser.getAttributeValue(null,
								"status");
						String desc = parser.getAttributeValue(null,
								"desc");
						bundle.putString("status", status);
						bundle.putString("desc", desc);
					} else if (name.equals("item")) {
						if(userList == null){
							userList = new ArrayList<WindVaneModel>();
						}
						
						String phoneNumber = parser.getAttributeValue(null,
								"phoneNumber");
						String updateTime = parser.getAttributeValue(null,
								"updateTime");
						String buyTypeDesc = parser.getAttributeValue(null,
								"buyTypeDesc");
						String toneName = parser.getAttributeValue(null, "toneName");
						String crbtId = parser.getAttributeValue(null, "crbtId");
						String toneType = parser.getAttributeValue(null, "toneType");
						String alertToneId = parser.getAttributeValue(null, "alertToneId");
						String listenUrl = parser.getAttributeValue(null, "listenUrl");
						String needClientRequestStr = parser.getAttributeValue(null, "needClientRequest");
						boolean needClientDownload = false;
						if(needClientRequestStr != null && !"".equals(needClientRequestStr)){
							needClientDownload = Boolean.parseBoolean(needClientRequestStr);
						}
						
						WindVaneModel model = new WindVaneModel();
						model.setPhoneNumber(phoneNumber);
						model.setUpdateTime(updateTime);
						model.setBuyTypeDesc(buyTypeDesc);
						model.setToneName(toneName);
						model.setCrbtId(crbtId);
						model.setToneType(toneType);
						model.setAlertToneId(alertToneId);
						model.setListenUrl(listenUrl);
						model.setNeedClientRequest(needClientDownload);
						userList.add(model);
					}
					break;
				default:
					break;
				}
				eventType = parser.next();
			}
			// As in the other list readers, resultList is null when the reply had no item
			// elements.
			bundle.putParcelableArrayList(
					"resultList", userList);
		}
		return bundle;
	}

}
