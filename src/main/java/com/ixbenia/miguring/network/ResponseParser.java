/*
 * Turns a server reply XML string into a Bundle by pull-parsing it to the end and copying the
 * status and desc attributes of the response start tag. parseUserInfoResponse also stores the user
 * fields: validId goes into AppConfig.userId, which RequestFactory then sends, and the rest go
 * into a UserSession saved through ModelManager. parseResultList also collects the isSucc
 * attribute of every item element, in document order.
 */
package com.ixbenia.miguring.network;

import android.os.Bundle;
import android.util.Xml;

import com.ixbenia.miguring.AppConfig;
import com.ixbenia.miguring.model.ModelManager;
import com.ixbenia.miguring.model.UserSession;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

final class ResponseParser {
	public static Bundle parseUserInfoResponse(String xml)
			throws IOException, XmlPullParserException {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new StringReader(xml));
		Bundle result = null;
		String status;
		String desc;
		int eventType = parser.getEventType();

		result = new Bundle();
		// The do-while handles the START_DOCUMENT event first and stops at END_DOCUMENT. If no
		// response tag appears, status and desc are absent and getString returns null for them.
		do {
			switch (eventType) {
			case XmlPullParser.START_TAG:
				if (parser.getName().equals("response")) {
					status = parser.getAttributeValue(null, "status");
					desc = parser.getAttributeValue(null, "desc");
					result.putString("status", status);
					result.putString("desc", desc);
					String validId = parser.getAttributeValue(null, "validId");
					String sponsor = parser.getAttributeValue(null, "sponsor");
					String phoneNumber = parser.getAttributeValue(null,
							"phoneNumber");
					String province = parser.getAttributeValue(null, "province");
					String city = parser.getAttributeValue(null, "city");
					String openCrbt = parser.getAttributeValue(null, "openCRBT");
					String level=parser.getAttributeValue(null, "level");
					parser.getAttributeValue(null, "crbtFee");
					
					// A missing validId attribute sets AppConfig.userId to null, so later requests
					// built with validId carry that null.
					AppConfig.userId=validId;
					UserSession userSession=new UserSession();
					userSession.setPhoneNumber(phoneNumber);
					userSession.setSponsor(sponsor);
					userSession.setProvince(province);
					userSession.setCity(city);
					// Boolean.parseBoolean accepts "true" in any letter case: "TRUE" gives true,
					// while "1" or a missing attribute gives false.
					if (openCrbt!=null&&Boolean.parseBoolean(openCrbt)) {
						userSession.setOpenCrbt(true);
					}else {
						userSession.setOpenCrbt(false);
					}
					userSession.setLevel(level);
					ModelManager.getInstance().saveUserSession(userSession);
				}
				break;
			}
			eventType = parser.next();
		} while (eventType != XmlPullParser.END_DOCUMENT);
		return result;
	}

	public static Bundle parseStatusResponse(String xml)
			throws IOException, XmlPullParserException {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new StringReader(xml));
		Bundle result = null;
		String status;
		String desc;
		int eventType = parser.getEventType();

		result = new Bundle();
		do {
			switch (eventType) {
			case XmlPullParser.START_TAG:
				if (parser.getName().equals("response")) {
					status = parser.getAttributeValue(null, "status");
					desc = parser.getAttributeValue(null, "desc");
					result.putString("status", status);
					result.putString("desc", desc);
				}
				break;
			}
			eventType = parser.next();
		} while (eventType != XmlPullParser.END_DOCUMENT);
		return result;
	}

	public static Bundle parseResultList(String xml)
			throws IOException, XmlPullParserException {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new StringReader(xml));
		Bundle result = null;
		String status;
		String desc;
		ArrayList<String> resultArray=null;
		int eventType = parser.getEventType();
		result = new Bundle();
		do {
			switch (eventType) {
			case XmlPullParser.START_TAG:
				String name=parser.getName();
				if (name.equals("response")) {
					status = parser.getAttributeValue(null, "status");
					desc = parser.getAttributeValue(null, "desc");
					result.putString("status", status);
					result.putString("desc", desc);
					// This break leaves the switch, so a response tag is never also checked as an
					// item.
					break;
				}
				if (name.equals("item")) {
					// The list is created on the first item. With no items, "resultList" is stored
					// as null rather than an empty list, and callers must allow for that.
					if (resultArray==null) {
						resultArray=new ArrayList<String>();
					}
					String isSucc=parser.getAttributeValue(null, "isSucc");
					// A missing isSucc attribute adds null, which keeps positions aligned with the
					// items: three items with "true", no attribute and "false" give ["true", null,
					// "false"].
					resultArray.add(isSucc);
				}
				break;
			}
			eventType = parser.next();
		} while (eventType != XmlPullParser.END_DOCUMENT);
		result.putStringArrayList("resultList", resultArray);
		return result;
	}
}
