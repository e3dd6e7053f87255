/*
 * Turns XML replies from the server into Android Bundles that hold strings, numbers and lists of
 * Parcelable models. Most public methods follow one pattern: they build a fresh XmlPullParser over
 * a StringReader, loop over events until END_DOCUMENT, and read attributes by name from start tags
 * such as response, result, resultList and item, putting status and desc under keys of the same
 * name. The class has no fields, so calls share nothing inside it, but several methods write
 * shared state elsewhere: analyseLoginRegistXML replaces the UserProfile user model and sets
 * AppConfig values, analyseUpdateUserInfoXML and analyseCoverData later change that same model,
 * analyseCheckUpdateXML sets Constants.recommendUrl, and the static parserConfig sets the channel
 * constants through a DOM parse. Private helpers build one model from the element the parser is
 * on, or map a tag word to a number, without moving the parser.
 */
package com.ixbenia.miguring.net;

import android.os.Bundle;
import android.util.Log;
import android.util.Xml;

import com.ixbenia.miguring.AppConfig;
import com.ixbenia.miguring.Constants;
import com.ixbenia.miguring.activity.cover.CoverTools;
import com.ixbenia.miguring.model.ADModel;
import com.ixbenia.miguring.model.ColorRingModel;
import com.ixbenia.miguring.model.CommentInfoModel;
import com.ixbenia.miguring.model.ContactStatuModel;
import com.ixbenia.miguring.model.CoverModel;
import com.ixbenia.miguring.model.CrbtDIYToneModel;
import com.ixbenia.miguring.model.GiveToneModel;
import com.ixbenia.miguring.model.MessageComment;
import com.ixbenia.miguring.model.MessageDiyMusic;
import com.ixbenia.miguring.model.MessageLikeOrListenSongRecord;
import com.ixbenia.miguring.model.MessageLikeUserRecord;
import com.ixbenia.miguring.model.MessageModel;
import com.ixbenia.miguring.model.MessageNotify;
import com.ixbenia.miguring.model.MessageOrder;
import com.ixbenia.miguring.model.MessageQueryModel;
import com.ixbenia.miguring.model.MusicBoxToneItemModel;
import com.ixbenia.miguring.model.TagModel;
import com.ixbenia.miguring.model.UserLikeModel;
import com.ixbenia.miguring.model.UserModel;
import com.ixbenia.miguring.model.UserProfile;
import com.ixbenia.miguring.model.WindVaneModel;
import com.ixbenia.miguring.util.AspLog;
import com.ixbenia.miguring.util.MiguRingUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A stateless set of parse routines; any instance can parse any reply, and parallel calls on one
 * instance do not interfere through the class itself, only through the shared singletons and
 * static fields some methods write.
 */
public class LMNetworkXMLAnalyse {

	/** 
	 * analyse return xml
	 * @param xml
	 * @return bundle-> status,desc; the user info is stored in UserProfile
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	public Bundle analyseLoginRegistXML(String xml) throws XmlPullParserException ,IOException {
		
		// Each call builds its own pull parser over the string, so nothing carries over between
		// calls; a null xml makes the StringReader constructor throw NullPointerException before
		// any parsing happens.
		XmlPullParser parser = Xml.newPullParser();
		
		StringReader sr = new StringReader(xml);
		parser.setInput(sr);
		
		// A new parser reports START_DOCUMENT first; the do-while treats it as an ignored event
		// and advances with next(), ending on END_DOCUMENT. Malformed XML surfaces as
		// XmlPullParserException thrown from next().
		int eventType = parser.getEventType();
		
		Bundle bundle = new Bundle();
		
		do {
			switch(eventType) {
			case XmlPullParser.START_TAG:
				String tag = parser.getName();
				// Everything comes from the attributes of the response element; child elements are
				// walked but not read. If a document held several response elements, each one
				// would rebuild and republish the profile and the last would win.
				if(tag.equals("response")) {
					//basic description
					String status = parser.getAttributeValue(null, "status");
					String desc = parser.getAttributeValue(null, "desc");
					
					// Only status and desc are returned to the caller; every other value read
					// below goes into the shared UserProfile model and the AppConfig fields.
					bundle.putString("status", status);
					bundle.putString("desc", desc);
					
					//add other description
					String validId = parser.getAttributeValue(null, "validId");
					String sponsor = parser.getAttributeValue(null, "sponsor");
					String phoneNumber = parser.getAttributeValue(null, "phoneNumber");
					String province = parser.getAttributeValue(null, "province");
					String city = parser.getAttributeValue(null, "city");
					String openCRBT = parser.getAttributeValue(null, "openCRBT");
					String level = parser.getAttributeValue(null, "level");
					String vipEnable=parser.getAttributeValue(null, "openVipEnable");
					String loopTypeStr = parser.getAttributeValue(null, "loopType");
					String inviteRecordUrl = parser.getAttributeValue(null, "queryInviteRecordUrl");
					String nickName = parser.getAttributeValue(null, "nickName");
					String avatarImgUrl = parser.getAttributeValue(null, "imgUrl");
					String countOfUpload = parser.getAttributeValue(null, "countOfUpload");
					String crbtNumber = parser.getAttributeValue(null, "crbtNumber");
					String itemIdA = parser.getAttributeValue(null, "itemIdA");		
					String itemIdB = parser.getAttributeValue(null, "itemIdB");		
					String itemIdC = parser.getAttributeValue(null, "itemIdC");		
					String itemIdD = parser.getAttributeValue(null, "itemIdD");							
					String IDType = parser.getAttributeValue(null,"idType");		
					String itemMethod = parser.getAttributeValue(null,"itemMethod");	
					// A missing loopType gives 0; a non-numeric value makes Integer.parseInt throw
					// NumberFormatException, which is unchecked and reaches the caller instead of
					// the declared parser exceptions. The same holds for every numeric attribute
					// parsed in this method.
					int loopType=0;
					if(!MiguRingUtils.isEmpty(loopTypeStr)){
						loopType=Integer.parseInt(loopTypeStr);
					}
					
					// DIY music use starts as allowed and is only turned off when the attribute is
					// present and parses to false, whereas the monthly, gateway and passport flags
					// below start as false.
					boolean canUseDIYMusic = true;
					String mp3MaxFileSizeStr = parser.getAttributeValue(null, "mp3MaxFileSize");
					long mp3MaxFileSize = 0;
					if(!MiguRingUtils.isEmpty(mp3MaxFileSizeStr)){
						mp3MaxFileSize = Long.parseLong(mp3MaxFileSizeStr);
					}
					
					String wavMaxFileSizeStr = parser.getAttributeValue(null, "wavMaxFileSize");
					long wavMaxFileSize = 0;
					if(!MiguRingUtils.isEmpty(wavMaxFileSizeStr)){
						wavMaxFileSize = Long.parseLong(wavMaxFileSizeStr);
					}
					
					String uploadDIYMusicMaxNumStr = parser.getAttributeValue(null, "uploadDIYMusicMaxNum");
					// Starts at -1 and keeps it when the attribute is missing, so an absent limit
					// stays distinguishable from a limit of 0 sent by the server.
					int uploadDIYMusicMaxNum = -1;
					if (!MiguRingUtils.isEmpty(uploadDIYMusicMaxNumStr)) {
						uploadDIYMusicMaxNum = Integer.parseInt(uploadDIYMusicMaxNumStr);
					}
					
					String canUseDIYMusicStr = parser.getAttributeValue(null, "canUseDIYMusic");
					if(!MiguRingUtils.isEmpty(canUseDIYMusicStr)) {
						// Boolean.parseBoolean ignores case, so "TRUE" gives true, while any other
						// text such as "yes" or "1" gives false.
						canUseDIYMusic = Boolean.parseBoolean(canUseDIYMusicStr);
					}
					
					boolean canUseCRBTMonthly = false;
					String canUseCRBTMonthlyStr = parser.getAttributeValue(null, "canUseCRBTMonthly");
					if(!MiguRingUtils.isEmpty(canUseCRBTMonthlyStr)) {
						canUseCRBTMonthly = Boolean.parseBoolean(canUseCRBTMonthlyStr);
					}
					
					boolean openCRBTMonthly = false;
					String openCRBTMonthlyStr = parser.getAttributeValue(null, "openCRBTMonthly");
					if(!MiguRingUtils.isEmpty(openCRBTMonthlyStr)) {
						openCRBTMonthly = Boolean.parseBoolean(openCRBTMonthlyStr);
					}
					
					int CRBTMonthlyFee = 0;
					String CRBTMonthlyFeeStr = parser.getAttributeValue(null, "crbtMonthlyFee");
					if(!MiguRingUtils.isEmpty(CRBTMonthlyFeeStr)) {
						CRBTMonthlyFee = Integer.parseInt(CRBTMonthlyFeeStr);
					}
					
					String CRBTMonthlyLevelDiscounts = parser.getAttributeValue(null, "crbtMonthlyLevelDiscounts");
					
					boolean openDIYMonthly = false;
					String openDIYMonthlyStr = parser.getAttributeValue(null, "openDIYMonthly");
					if (!MiguRingUtils.isEmpty(openDIYMonthlyStr)) {
						openDIYMonthly = Boolean.parseBoolean(openDIYMonthlyStr);
					}
					
					boolean centerCrbtGateway = false;
					String centerCrbtGatewayStr = parser.getAttributeValue(null, "centerCrbtGateway");
					if (!MiguRingUtils.isEmpty(centerCrbtGatewayStr)) {
						centerCrbtGateway = Boolean.parseBoolean(centerCrbtGatewayStr);
					}
					
					boolean isMiguPassport = false;
					String isMiguPassportStr = parser.getAttributeValue(null, "isMiguPassport");
					if (!MiguRingUtils.isEmpty(isMiguPassportStr)) {
						isMiguPassport = Boolean.parseBoolean(isMiguPassportStr);
					}
					
					String passId=parser.getAttributeValue(null, "passId");
					String identityId=parser.getAttributeValue(null, "identityID");
					String loginidtype=parser.getAttributeValue(null, "loginType");
					String bindPhoneNumber=parser.getAttributeValue(null, "bindingPhoneNumber");
					

					// A fresh UserModel replaces whatever UserProfile held, so any value a
					// previous session or analyseCoverData wrote onto the old model is not carried
					// over; each field below is filled from this reply, with the defaults chosen
					// above for missing attributes.
					UserModel userModel = new UserModel();
					userModel.setPhoneNumber(phoneNumber);
					userModel.setServiceName(sponsor);
					userModel.setProvince(province);
					userModel.setCity(city);
					userModel.setValidId(validId);
					// Boolean.parseBoolean already returns false for null, so both branches amount
					// to storing the parsed openCRBT value, with a missing attribute meaning
					// false.
					if(openCRBT != null && Boolean.parseBoolean(openCRBT)){
						userModel.setOpenCrbt(true);
					}else{
						userModel.setOpenCrbt(false);
					}
					// vipEnable is written only when the attribute exists, so a missing one leaves
					// whatever default a new UserModel has.
					if(vipEnable != null){
						userModel.setVipEnable(Boolean.parseBoolean(vipEnable));
					}
					userModel.setMusicVipType(level);
					userModel.setInviteRecordUrl(inviteRecordUrl);
					userModel.setLoopType(loopType);
					userModel.setMp3MaxFileSize(mp3MaxFileSize);
					userModel.setWavMaxFileSize(wavMaxFileSize);
					userModel.setUploadDIYMuisMaxNum(uploadDIYMusicMaxNum);
					userModel.setCanUseDIYMusic(canUseDIYMusic);
					userModel.setCanUseCRBTMonthly(canUseCRBTMonthly);
					userModel.setOpenCRBTMonthly(openCRBTMonthly);
					userModel.setCRBTMonthlyFee(CRBTMonthlyFee);
					userModel.setCRBTMonthlyLevelDiscounts(CRBTMonthlyLevelDiscounts);
					userModel.setNickName(nickName);
					userModel.setAvatarImgUrl(avatarImgUrl);
					// Both counters fall back to 0 for a missing attribute; note that the
					// crbtNumber attribute is what feeds setCountOfCrbt.
					userModel.setCountOfUpload(MiguRingUtils.isEmpty(countOfUpload) ? 0 : Integer.parseInt(countOfUpload));
					userModel.setCountOfCrbt(MiguRingUtils.isEmpty(crbtNumber) ? 0 : Integer.parseInt(crbtNumber));
					userModel.setOpenDIYMonthly(openDIYMonthly);
					userModel.setCenterCrbtGateway(centerCrbtGateway);
					userModel.setMiguPassport(isMiguPassport);
					userModel.setPassId(passId);
					userModel.setIdentityId(identityId);
					userModel.setItemIdA(itemIdA);
					userModel.setItemIdB(itemIdB);
					userModel.setItemIdC(itemIdC);
					userModel.setItemIdD(itemIdD);
					userModel.setIDType(IDType);
					userModel.setItemMethod(itemMethod);
					userModel.setLoginType(loginidtype);
					userModel.setBindingPhoneNumber(bindPhoneNumber);
					// Publishing into the singleton makes this the current user that
					// analyseUpdateUserInfoXML and analyseCoverData later read back with
					// getUserModel and modify in place.
					UserProfile.getInstance().setUserModel(userModel);
					// The other client version's screens and requests read the session as
					// AppConfig.userId (the validId) and AppConfig.userAccount.
					AppConfig.userId = validId;
					AppConfig.userAccount = phoneNumber;
				}
				break;
			}
			eventType = parser.next();
			
		} while(eventType != XmlPullParser.END_DOCUMENT);
		
		// The bundle comes back empty when the document has no response element.
		return bundle;
	}

	
	/**
	 * analyse query user crbt status xml
	 * @param xml
	 * @return
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	public Bundle analyseQueryUserInfoXML(String xml,boolean isUserSelf) throws XmlPullParserException, IOException{
		// Stays null until the first item element, so a reply without items returns no resultList
		// key at all rather than an empty list.
		ArrayList<ContactStatuModel> resultList = null;
		
		XmlPullParser parser = Xml.newPullParser();
		
		StringReader sr = new StringReader(xml);
		parser.setInput(sr);
		
		int eventType = parser.getEventType();
		
		Bundle bundle = new Bundle();
		do {
			switch (eventType) {
			case XmlPullParser.START_TAG:
				
				String tag = parser.getName();
				if(tag.equals("response")) {									//response
					String status = parser.getAttributeValue(null, "status");
					String desc = parser.getAttributeValue(null, "desc");
					
					bundle.putString("status", status);
					bundle.putString("desc", desc);
					
				} else if(tag.equals("item")) {									//item
					
					// Each item element becomes one ContactStatuModel, appended in document order,
					// whatever the value of isUserSelf.
					String phoneNumber = parser.getAttributeValue(null, "phoneNumber");
					String openCRBT = parser.getAttributeValue(null, "openCRBT");
					String level = parser.getAttributeValue(null, "level");
					String isPhone = parser.getAttributeValue(null, "isPhone");
					String itemIdA = parser.getAttributeValue(null, "itemIdA");
					String itemIdB = parser.getAttributeValue(null, "itemIdB");
					String itemIdC = parser.getAttributeValue(null, "itemIdC");
					String itemIdD = parser.getAttributeValue(null, "itemIdD");
					String IDType = parser.getAttributeValue(null,"idType");
					String itemMethod = parser.getAttributeValue(null,"itemMethod");
					
					ContactStatuModel statuModel = new ContactStatuModel();
					statuModel.setPhoneNumber(phoneNumber);
					// A missing openCRBT or isPhone attribute reads as false.
					statuModel.setOpenCRBT(openCRBT == null ? false : Boolean.parseBoolean(openCRBT));
					statuModel.setPhone(isPhone == null ? false : Boolean.parseBoolean(isPhone));
					statuModel.setLevel(level);
					statuModel.setItemIdA(itemIdA);
					statuModel.setItemIdB(itemIdB);
					statuModel.setItemIdC(itemIdC);
					statuModel.setItemIdD(itemIdD);
					statuModel.setIDType(IDType);
					statuModel.setItemMethod(itemMethod);
					
					if(resultList == null) {
						resultList = new ArrayList<ContactStatuModel>();
					}
					resultList.add(statuModel);
					// With isUserSelf set, the same item's account attributes are also copied into
					// top-level bundle keys; if the reply holds several items, each later item
					// overwrites the keys written by earlier ones, so the last item wins.
					if(isUserSelf){
						boolean canUseCRBTMonthly = false;
						String canUseCRBTMonthlyStr = parser.getAttributeValue(null, "canUseCRBTMonthly");
						if(MiguRingUtils.isEmpty(canUseCRBTMonthlyStr)) {
							canUseCRBTMonthly = false;
						} else {
							canUseCRBTMonthly = Boolean.parseBoolean(canUseCRBTMonthlyStr);
						}
						
						boolean openCRBTMonthly = false;
						String openCRBTMonthlyStr = parser.getAttributeValue(null, "openCRBTMonthly");
						if(MiguRingUtils.isEmpty(openCRBTMonthlyStr)) {
							openCRBTMonthly = false;
						} else {
							openCRBTMonthly = Boolean.parseBoolean(openCRBTMonthlyStr);
						}
						
						int CRBTMonthlyFee = 0;
						String CRBTMonthlyFeeStr = parser.getAttributeValue(null, "crbtMonthlyFee");
						if(MiguRingUtils.isEmpty(CRBTMonthlyFeeStr)) {
							CRBTMonthlyFee = 0;
						} else {
							CRBTMonthlyFee = Integer.parseInt(CRBTMonthlyFeeStr);
						}
						
						String CRBTMonthlyLevelDiscounts = parser.getAttributeValue(null, "crbtMonthlyLevelDiscounts");
						String nickname=parser.getAttributeValue(null, "nickName");
						// The avatar comes from the imageUrl attribute here, whereas
						// analyseLoginRegistXML reads imgUrl; both end up under the name imgUrl,
						// here as a bundle key.
						String  imgUrl=parser.getAttributeValue(null, "imageUrl");
						String countOfUploadStr = parser.getAttributeValue(null, "countOfUpload");
						int countOfUpload = 0;
						if(!MiguRingUtils.isEmpty(countOfUploadStr)){
							countOfUpload = Integer.parseInt(countOfUploadStr);
						}
						String crbtNumberStr = parser.getAttributeValue(null, "crbtNumber");
						 int crbtNumber=0;
						if(!MiguRingUtils.isEmpty(crbtNumberStr)){
							crbtNumber=Integer.parseInt(crbtNumberStr);
						}
						
						String openDIYMonthlyStr = parser.getAttributeValue(null, "openDIYMonthly");
						boolean openDIYMonthly;
						openDIYMonthly = MiguRingUtils.isEmpty(openDIYMonthlyStr) ? false : Boolean
								.parseBoolean(openDIYMonthlyStr);
						
						String centerCrbtGatewayStr = parser.getAttributeValue(null, "centerCrbtGateway");
						boolean centerCrbtGateway;
						centerCrbtGateway = MiguRingUtils.isEmpty(centerCrbtGatewayStr) ? false : Boolean
								.parseBoolean(centerCrbtGatewayStr);
						String isMiguPassportStr = parser.getAttributeValue(null, "isMiguPassport");
						boolean isMiguPassport;
						isMiguPassport = MiguRingUtils.isEmpty(isMiguPassportStr) ? false : Boolean
								.parseBoolean(isMiguPassportStr);
						
						String passId=parser.getAttributeValue(null, "passId");
						String identityId=parser.getAttributeValue(null, "identityID");
						String loginidtype=parser.getAttributeValue(null, "loginType");
						String bindPhoneNumber=parser.getAttributeValue(null, "bindingPhoneNumber");
						
						// Unlike the login parser, nothing is written to UserProfile; the caller
						// receives these values only through the bundle keys.
						bundle.putBoolean("canUseCRBTMonthly", canUseCRBTMonthly);
						bundle.putBoolean("openCRBTMonthly", openCRBTMonthly);
						bundle.putInt("crbtMonthlyFee", CRBTMonthlyFee);
						bundle.putString("crbtMonthlyLevelDiscounts", CRBTMonthlyLevelDiscounts);
						bundle.putString("nickName", nickname);
						bundle.putString("imgUrl", imgUrl);
						bundle.putInt("countOfUpload", countOfUpload);
						bundle.putInt("crbtNumber", crbtNumber);
						// This runs only inside the isUserSelf branch, so the key is either absent
						// or true; a caller reading it with getBoolean gets false when it is
						// absent.
						bundle.putBoolean("isUserSelf", isUserSelf);
						bundle.putBoolean("openDIYMonthly", openDIYMonthly);
						bundle.putBoolean("centerCrbtGateway", centerCrbtGateway);
						bundle.putBoolean("isMiguPassport", isMiguPassport);
						bundle.putString("identityID", identityId);
						bundle.putString("passId", passId);
						bundle.putString("loginType", loginidtype);
						bundle.putString("bindingPhoneNumber", bindPhoneNumber);
					
					}
				}
				break;
			default:
				break;
			}
			
			eventType = parser.next();
			
		} while(eventType != XmlPullParser.END_DOCUMENT);
		
		// The guard keeps the key absent, rather than mapped to null, when no item was seen.
		if(resultList != null) {
			bundle.putParcelableArrayList("resultList", resultList);
		}
		
		return bundle;
	}
	
	/**
	 * analyse query my tones xml
	 * @param xml
	 * @return resultList->tone list data, myring_type->type of the parsed list
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	public Bundle analyseQueryMyTonesXML(String xml) throws XmlPullParserException, IOException {
		
		// Shared by both list branches below, so if a reply held both a sceneToneList and a
		// toneList their items would land in one list, labelled only by the last myring_type
		// recorded.
		ArrayList<ColorRingModel> resultList = null;
		String myring_type=null;
		XmlPullParser parser = Xml.newPullParser();
		StringReader sr = new StringReader(xml);
		parser.setInput(sr);
		
		int eventType = parser.getEventType();
		
		Bundle bundle = new Bundle();
		
		do {
			switch(eventType) {
			case XmlPullParser.START_TAG:
				String node_name = parser.getName();
				// All response attributes are passed on as raw strings, including flags and
				// counts; conversion is left to the caller, and a missing attribute is stored as
				// null.
				if(node_name.equals("response")) {
					String status = parser.getAttributeValue(null, "status");
					String desc = parser.getAttributeValue(null, "desc");
					String likedByUserCount = parser.getAttributeValue(null, "likedByUserCount");
					String onlyOneToneInPlayList = parser.getAttributeValue(null, "onlyOneToneInPlayList");
					String isOpenCrbt = parser.getAttributeValue(null, "openCRBT");
					String level = parser.getAttributeValue(null, "level");
					String loopType = parser.getAttributeValue(null, "loopType");
					String countOfUpload = parser.getAttributeValue(null, "countOfUpload");
					String countOfCrbt = parser.getAttributeValue(null, "crbtNumber");
					String isOpenDiyMothy = parser.getAttributeValue(null, "openDIYMonthly");
					
					bundle.putString("openDIYMonthly", isOpenDiyMothy);
					bundle.putString("likedByUserCount", likedByUserCount);
					bundle.putString("status", status);
					bundle.putString("desc", desc);
					bundle.putString("onlyOneToneInPlayList", onlyOneToneInPlayList);
					bundle.putString("openCRBT", isOpenCrbt);
					bundle.putString("level", level);
					bundle.putString("loopType", loopType);
					bundle.putString("countOfUpload", countOfUpload);
					bundle.putString("crbtNumber", countOfCrbt);
				} else if(node_name.equals("resultList")) {

					// The name attribute selects the list kind. A resultList with any other name
					// is not read: its items are skipped, because the outer switch only matches
					// response and resultList elements.
					String nodeName = parser.getAttributeValue(null, "name");
					
					String countDownInSecond=parser.getAttributeValue(null, "countDownInSecond");
					// Read from every resultList, so the last one in the document decides
					// countDownInSecond, possibly null.
					bundle.putString("countDownInSecond", countDownInSecond);
					if("sceneToneList".equals(nodeName)) {
						myring_type="sceneToneList";
						// nextTag moves directly between tags and skips whitespace-only text, but
						// throws XmlPullParserException on non-whitespace text or other content,
						// so the list body must hold only elements.
						int child_start_tag = parser.nextTag();
						// The loop consumes events up to and including this list's closing tag, so
						// the outer next() resumes after the list. Children of an item are walked
						// as well, and any element named item at any depth inside the list is
						// collected.
						while(!(child_start_tag == XmlPullParser.END_TAG && parser.getName().equals("resultList"))) {
							if(child_start_tag == XmlPullParser.START_TAG) {
								
								String child_node_name = parser.getName();
								if(child_node_name.equals("item")) {

									if(resultList == null) {
										resultList = new ArrayList<ColorRingModel>();
									}
									
									// The parser sits on the item's start tag here, which is the
									// element analyColorRingModel reads its attributes from.
									resultList.add(analyColorRingModel(parser));
								}
							}
							
							child_start_tag = parser.nextTag();
						}
					} else if("toneList".equals(nodeName)) {
						// Same walk as the scene branch above; only the recorded myring_type
						// differs.
						myring_type="toneList";
						
						int child_start_tag1 = parser.nextTag();
						
						while(!(child_start_tag1 == XmlPullParser.END_TAG && parser.getName().equals("resultList"))) {
							if(child_start_tag1 == XmlPullParser.START_TAG) {

								String child_node_name = parser.getName();
								if(child_node_name.equals("item")) {

									if(resultList == null) {
										resultList = new ArrayList<ColorRingModel>();
									}
									
									resultList.add(analyColorRingModel(parser));
								}
							}
							
							child_start_tag1 = parser.nextTag();
						}
					}
				}
				
				break;
			}
			
			eventType = parser.next();
			
		} while(eventType != XmlPullParser.END_DOCUMENT);
		
		// The resultList key is written even when nothing was collected and then holds null;
		// myring_type is null when neither list name appeared.
		bundle.putParcelableArrayList("resultList", resultList);
		
		bundle.putString("myring_type", myring_type);
		return bundle;
	}
	
	/**
	 * analyse single ColorRingModel
	 * @param parser
	 * @return
	 */
	private ColorRingModel analyColorRingModel(XmlPullParser parser) {
		
		// Reads only attributes of the element the parser is positioned on and never advances it,
		// which keeps the caller's nextTag loop in step.
		ColorRingModel model = new ColorRingModel();

		String crbtId = parser.getAttributeValue(null, "crbtId");
		String toneName = parser.getAttributeValue(null, "toneName");
		String singerName = parser.getAttributeValue(null, "singerName");
		String validDay = parser.getAttributeValue(null, "validDay");
		String isInPlaylistStr = parser.getAttributeValue(null, "isInPlayList");
		boolean isInPlayList = false;
		if(!MiguRingUtils.isEmpty(isInPlaylistStr)){
			isInPlayList = Boolean.parseBoolean(isInPlaylistStr);
		}
		String toneType = parser.getAttributeValue(null, "toneType");
		String listenUrl = parser.getAttributeValue(null, "listenUrl");
		parser.getAttributeValue(null, "needClientRequest");
		String color = parser.getAttributeValue(null, "color");
		String toneImgUrl = parser.getAttributeValue(null, "toneImgUrl");
		String toneImgUrl4SceneMode = parser.getAttributeValue(null, "toneImgUrl4SceneMode");
		String bubbleImgUrl4SceneMode = parser.getAttributeValue(null, "bubbleImgUrl4SceneMode");
		String bubbleListImgUrl = parser.getAttributeValue(null, "bubbleListImgUrl");

		model.setCrbtId(crbtId);
		// isInPlayList stays false when the attribute is missing or empty.
		model.setInPlayList(isInPlayList);
		model.setToneName(toneName);
		model.setSingerName(singerName);
		model.setValidDay(validDay);
		model.setToneType(toneType);
		// The four price fields are set to -1, the value the tone detail parser uses for a price
		// missing from the reply, since no price is read from this element.
		model.setCrbtPrice(-1);
		model.setCrbtVipPrice(-1);
		model.setAlertToneOriginalPrice(-1);
		model.setAlertTonePrice(-1);
		model.setListenUrl(listenUrl);
		// Image and color fields are set only when non-empty, leaving the model's defaults
		// otherwise, while the text fields above are set even when their attribute is missing and
		// therefore null.
		if(!MiguRingUtils.isEmpty(color)){
			model.setColor(color);
		}
		if(!MiguRingUtils.isEmpty(toneImgUrl)){
			model.setToneImgUrl(toneImgUrl);
		}
		if(!MiguRingUtils.isEmpty(toneImgUrl4SceneMode)){
			model.setToneImgUrl4SceneMode(toneImgUrl4SceneMode);
		}
		if(!MiguRingUtils.isEmpty(bubbleImgUrl4SceneMode)){
			model.setBubbleToneImgUrl4SceneMode(bubbleImgUrl4SceneMode);
		}
		if(!MiguRingUtils.isEmpty(bubbleListImgUrl)){
			model.setBubbleListImgUrl(bubbleListImgUrl);
		}
		return model;
	}
	
	/**
	 * analyse query friend tones xml
	 * @param xml
	 * @return Bundle - > resultList
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	public Bundle analyseQueryFriendTonesXML(String xml) throws XmlPullParserException, IOException {
		
		// Created on the first item only, so the resultList key written at the end holds null when
		// the reply has no items.
		ArrayList<ColorRingModel> resultList = null;
		
		XmlPullParser parser = Xml.newPullParser();
		
		StringReader sr = new StringReader(xml);
		parser.setInput(sr);
		
		int eventType = parser.getEventType();
		
		Bundle bundle = new Bundle();
		
		do {
			switch(eventType) {
			case XmlPullParser.START_TAG:
				
				String node_name = parser.getName();
				
				if(node_name.equals("response")) {	//response
					
					String status = parser.getAttributeValue(null, "status");
					String desc = parser.getAttributeValue(null, "desc");
					// The owner's openCRBT, sponsor and level are returned as raw strings; a
					// missing one is stored as null.
					String openCRBT = parser.getAttributeValue(null, "openCRBT");
					String sponser = parser.getAttributeValue(null, "sponsor");
					String level = parser.getAttributeValue(null, "level");
					
					bundle.putString("status", status);
					bundle.putString("desc", desc);
					bundle.putString("openCRBT", openCRBT);
					bundle.putString("sponsor", sponser);
					bundle.putString("level", level);
				} else if(node_name.equals("item")) {
					
					if(resultList == null) {
						resultList = new ArrayList<ColorRingModel>();
					}
					
					// Each item becomes a ColorRingModel carrying the listen, full-song and alert
					// tone download URLs plus the listen count as a string.
					String crbtId = parser.getAttributeValue(null, "crbtId");
					String toneName = parser.getAttributeValue(null, "toneName");
					String singerName = parser.getAttributeValue(null, "singerName");
					String toneType = parser.getAttributeValue(null, "toneType");
					String alertToneDownloadUrl = parser.getAttributeValue(null, "alertToneDownloadUrl");
					String listenUrl = parser.getAttributeValue(null, "listenUrl");
					parser.getAttributeValue(null, "needClientRequest");
					String fullSongListenUrl = parser.getAttributeValue(null, "fullSongListenUrl");
					String listenNum = parser.getAttributeValue(null, "listenNum");
					String fileSizeStr = parser.getAttributeValue(null, "fileSize");
					
					ColorRingModel model = new ColorRingModel();
					model.setCrbtId(crbtId);
					model.setToneName(toneName);
					model.setSingerName(singerName);
					model.setToneType(toneType);
					model.setListenUrl(listenUrl);
					model.setFullSongListenUrl(fullSongListenUrl);
					model.setListenNum(listenNum);
					model.setAlertToneDownloadUrl(alertToneDownloadUrl);
					// fileSize falls back to 0 when the attribute is missing; a non-numeric value
					// throws NumberFormatException out of the method.
					model.setFileSize(MiguRingUtils.isEmpty(fileSizeStr) ? 0 : Long.parseLong(fileSizeStr));
					
					resultList.add(model);
				}
				
				break;
			}
			
			eventType = parser.next();
			
		} while(eventType != XmlPullParser.END_DOCUMENT);
		
		// Mapped to null when no item element appeared.
		bundle.putParcelableArrayList("resultList", resultList);
		
		return bundle;
	}
	
	
	/**
	 * analyse get ring detail xml
	 * @param xml
	 * @return
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	public Bundle analyseShowToneDetailXML(String xml) throws XmlPullParserException, IOException {
		
		XmlPullParser parser = Xml.newPullParser();
		
		StringReader sr = new StringReader(xml);
		parser.setInput(sr);
		
		int eventType = parser.getEventType();
		
		Bundle bundle = new Bundle();
		do {
			switch (eventType) {
			case XmlPullParser.START_TAG:
				
				String node_name = parser.getName();
				// status and desc come from the response element; the tone data itself is read
				// from the result element below.
				if(node_name.equals("response")) {
					String status = parser.getAttributeValue(null, "status");
					String desc = parser.getAttributeValue(null, "desc");
					
					bundle.putString("status", status);
					bundle.putString("desc", desc);
				} else if(node_name.equals("result")) {
					
					// Each result element builds a new model and overwrites the result key, so a
					// reply with several results keeps only the last.
					String toneName = parser.getAttributeValue(null, "toneName");
					String singerName = parser.getAttributeValue(null, "singerName");
					String listenUrl = parser.getAttributeValue(null, "listenUrl");
					String fullListenUrl = parser.getAttributeValue(null, "fullSongListenUrl");
					String crbtId = parser.getAttributeValue(null, "crbtId");
					String validDay = parser.getAttributeValue(null, "validDay");
					String crbtPriceStr = parser.getAttributeValue(null, "crbtPrice");
					// -1 marks a price missing from the reply, so a price of 0 sent by the server
					// stays distinguishable. crbtPrice and the two alert tone prices are checked
					// inline for null and the empty string, while crbtVipPrice goes through
					// MiguRingUtils.isEmpty.
					int crbtPrice = -1;
					if (crbtPriceStr != null && !"".equals(crbtPriceStr)) {
						crbtPrice = Integer.parseInt(crbtPriceStr);
					}
					String crbtVipPriceStr = parser.getAttributeValue(null, "crbtVipPrice");
					int crbtVipPrice = -1;
					if(!MiguRingUtils.isEmpty(crbtVipPriceStr)){
						crbtVipPrice = Integer.parseInt(crbtVipPriceStr);
					}
					
					String toneType = parser.getAttributeValue(null, "toneType");
					String alertToneId = parser.getAttributeValue(null, "alertToneId");
					String alertTonePriceStr = parser.getAttributeValue(null, "alertTonePrice");
					int alertTonePrice = -1;
					if (alertTonePriceStr != null && !"".equals(alertTonePriceStr)) {
						alertTonePrice = Integer.parseInt(alertTonePriceStr);
					}
					String alertToneOriginalPriceStr = parser.getAttributeValue(null, "alertToneOriginalPrice");
					int alertToneOriginalPrice = -1;
					if (alertToneOriginalPriceStr != null && !"".equals(alertToneOriginalPriceStr)) {
						alertToneOriginalPrice = Integer.parseInt(alertToneOriginalPriceStr);
					}
					parser.getAttributeValue(null, "needClientRequest");
					String downloadUrl = parser.getAttributeValue(null, "downloadUrl");
					String fileSizeStr = parser.getAttributeValue(null, "fileSize");
					String alertToneCopyrightId = parser.getAttributeValue(null, "alertToneCopyrightId");
					String isVipFreeForDiy=parser.getAttributeValue(null, "isVipFreeForDiy");
					ColorRingModel model = new ColorRingModel();
					model.setToneName(toneName);
					model.setSingerName(singerName);
					model.setListenUrl(listenUrl);
					model.setFullSongListenUrl(fullListenUrl);
					model.setCrbtId(crbtId);
					model.setValidDay(validDay);
					model.setCrbtPrice(crbtPrice);
					model.setCrbtVipPrice(crbtVipPrice);
					model.setToneType(toneType);
					model.setAlertToneId(alertToneId);
					model.setAlertTonePrice(alertTonePrice);
					model.setAlertToneOriginalPrice(alertToneOriginalPrice);
					// The plain downloadUrl attribute is what fills the alert tone download URL on
					// the model.
					model.setAlertToneDownloadUrl(downloadUrl);
					model.setFileSize(MiguRingUtils.isEmpty(fileSizeStr) ? 0 : Long.parseLong(fileSizeStr));
					model.setAlertToneCopyrightId(alertToneCopyrightId);
					model.setIsVipFreeForDiy(isVipFreeForDiy);
					// The key is absent when the reply has no result element, so callers must
					// handle a null result.
					bundle.putParcelable("result", model);
				}
				break;
			}
			
			eventType = parser.next();
		} while(eventType != XmlPullParser.END_DOCUMENT);
		
		return bundle;
	}

	/**
	 * analyse get ring detail of music box xml
	 * @param xml
	 * @return
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	public Bundle analyseShowMusicBoxDetailXML(String xml) throws XmlPullParserException, IOException {
		
		XmlPullParser parser = Xml.newPullParser();
		
		StringReader sr = new StringReader(xml);
		parser.setInput(sr);
		
		int eventType = parser.getEventType();
		
		Bundle bundle = new Bundle();
		// Created only on the first item and published only when non-empty, so the resultList key
		// is absent otherwise.
		ArrayList<MusicBoxToneItemModel> toneList = null;
		do {
			switch (eventType) {
			case XmlPullParser.START_TAG:
				
				String node_name = parser.getName();
				if(node_name.equals("response")) {
					
					String status = parser.getAttributeValue(null, "status");
					String desc = parser.getAttributeValue(null, "desc");
					
					bundle.putString("status", status);
					bundle.putString("desc", desc);
				} else if(node_name.equals("result")) {
					
					String toneName = parser.getAttributeValue(null, "toneName");
					String singerName = parser.getAttributeValue(null, "singerName");
					String crbtId = parser.getAttributeValue(null, "crbtId");
					String validDay = parser.getAttributeValue(null, "validDay");
					// The price attribute feeds crbtPrice here, whereas analyseShowToneDetailXML
					// reads an attribute named crbtPrice; -1 again marks a missing price.
					String crbtPriceStr = parser.getAttributeValue(null, "price");
					int crbtPrice = -1;
					if (crbtPriceStr != null && !"".equals(crbtPriceStr)) {
						crbtPrice = Integer.parseInt(crbtPriceStr);
					}
					String crbtVipPriceStr = parser.getAttributeValue(null, "crbtVipPrice");
					int crbtVipPrice = -1;
					if (crbtVipPriceStr != null && !"".equals(crbtVipPriceStr)) {
						crbtVipPrice = Integer.parseInt(crbtVipPriceStr);
					}
					String toneType = parser.getAttributeValue(null, "toneType");
					ColorRingModel model = new ColorRingModel();
					model.setToneName(toneName);
					model.setSingerName(singerName);
					model.setCrbtId(crbtId);
					model.setValidDay(validDay);
					model.setCrbtPrice(crbtPrice);
					model.setCrbtVipPrice(crbtVipPrice);
					model.setToneType(toneType);
					bundle.putParcelable("result", model);
				} else if (node_name.equals("item")) {
					// Item elements become MusicBoxToneItemModel entries with just name, singer
					// and listen URL, kept apart from the single result model.
					if (toneList == null) {
						toneList = new ArrayList<MusicBoxToneItemModel>();
					}
					String toneName = parser.getAttributeValue(null, "toneName");
					String singerName = parser.getAttributeValue(null, "singerName");
					String listenUrl = parser.getAttributeValue(null, "listenUrl");
					MusicBoxToneItemModel model = new MusicBoxToneItemModel();
					model.setSingerName(singerName);
					model.setToneName(toneName);
					model.setListenUrl(listenUrl);
					toneList.add(model);
				}
				break;
			}
			
			eventType = parser.next();
		} while(eventType != XmlPullParser.END_DOCUMENT);
		
		// Both the null and the empty case leave the key absent.
		if (toneList != null && !toneList.isEmpty()) {
			bundle.putParcelableArrayList("resultList", toneList);
		}

		return bundle;
	}
	
	/**
	 * analyse query chart detail xml
	 * @param xml
	 * @return
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	public Bundle analyseShowChartDetailXML(String xml) throws XmlPullParserException, IOException {
		
		ArrayList<ColorRingModel> resultList = null;
		
		XmlPullParser parser = Xml.newPullParser();
		
		StringReader sr = new StringReader(xml);
		parser.setInput(sr);
		
		int eventType = parser.getEventType();
		
		Bundle bundle = new Bundle();
		
		do {
			switch(eventType) {
			case XmlPullParser.START_TAG:
				String node_name = parser.getName();
				if(node_name.equals("response")) {
					
					String status = parser.getAttributeValue(null, "status");
					String desc = parser.getAttributeValue(null, "desc");
					
					bundle.putString("status", status);
					bundle.putString("desc", desc);
				}else if("result".equals(node_name)) {
					
					// Chart-level values are put only when non-empty, so a missing one leaves its
					// key absent instead of mapped to null.
					String imgUrl = parser.getAttributeValue(null, "imageUrl");
					// The chart's own desc attribute is stored under chartDesc, which keeps it
					// from overwriting the response's desc key.
					String chartDesc = parser.getAttributeValue(null, "desc");
					String chartName = parser.getAttributeValue(null, "chartName");
					
					if(!MiguRingUtils.isEmpty(imgUrl)) {
						bundle.putString("imgUrl", imgUrl);
					}
					
					if(!MiguRingUtils.isEmpty(chartDesc)) {
						bundle.putString("chartDesc", chartDesc);
					}
					
					if(!MiguRingUtils.isEmpty(chartName)) {
						bundle.putString("chartName", chartName);
					}
				} else if(node_name.equals("item")) {
					
					if(resultList == null) {
						resultList = new ArrayList<ColorRingModel>();
					}
					
					String toneName = parser.getAttributeValue(null, "toneName");
					String singerName = parser.getAttributeValue(null, "singerName");
					String crbtId = parser.getAttributeValue(null, "crbtId");
					String toneType = parser.getAttributeValue(null, "toneType");
					String alertToneId = parser.getAttributeValue(null, "alertToneId");
					String alertToneDownloadUrl = parser.getAttributeValue(null, "alertToneDownloadUrl");
					String listenUrl = parser.getAttributeValue(null, "listenUrl");
					String fullSongListenUrl = parser.getAttributeValue(null, "fullSongListenUrl");
					String networkToneDownloadUrl = parser.getAttributeValue(null, "networkToneDownloadUrl");
					String networkToneId = parser.getAttributeValue(null, "networkToneId");
					String fileSizeStr = parser.getAttributeValue(null, "fileSize");
					String uploadBy = parser.getAttributeValue(null, "uploadBy");
					// A missing fileSize gives 0; the other numeric attributes below follow the
					// same rule, and non-numeric text throws NumberFormatException.
					long fileSize = 0;
					if(!MiguRingUtils.isEmpty(fileSizeStr)){
						fileSize = Long.parseLong(fileSizeStr);
					}
					
					String toneImageUrl=parser.getAttributeValue(null, "toneImgUrl");
					String isInPlayListStr=parser.getAttributeValue(null, "isInPlayList");
					boolean isInPlayList=false;
					if(!MiguRingUtils.isEmpty(isInPlayListStr)){
						isInPlayList=Boolean.parseBoolean(isInPlayListStr);
					}
					String listenNum =parser.getAttributeValue(null, "listenNum");
					String votes = parser.getAttributeValue(null, "votes");          //投票数
					// getTag turns the tag word into a number; for example "hot" gives 2, while a
					// missing or unrecognised tag gives 0.
					int tag = getTag(parser.getAttributeValue(null, "tag"));		 //单曲标签(new,hot)
					
					String songDIYIdWithPrefix = parser.getAttributeValue(null, "songDIYIdWithPrefix");
					String songDIYUrl = parser.getAttributeValue(null, "songDIYUrl");					// 个彩试听地址
					String uploadUserId=parser.getAttributeValue(null ,"uploadUserId");
					String songDIYDesc = parser.getAttributeValue(null, "songDIYDesc");
					String diyTimeStr = parser.getAttributeValue(null, "diyTime") ;
					String userId = parser.getAttributeValue(null, "userId");
					String userName = parser.getAttributeValue(null, "userName");
					String userImg = parser.getAttributeValue(null, "userImg");
					String orderAccess = parser.getAttributeValue(null, "orderAccess");

					// diyTime stays 0 when missing and is parsed as an int, so a value beyond the
					// int range throws NumberFormatException.
					int diyTime = 0;
					if(!MiguRingUtils.isEmpty(diyTimeStr)){
						diyTime = Integer.parseInt(diyTimeStr);
					}
					// orderNum is passed on as a string without parsing.
					String orderNumStr = parser.getAttributeValue(null, "orderNum");
					ColorRingModel model = new ColorRingModel();
					model.setToneName(toneName);
					model.setSingerName(singerName);
					model.setCrbtId(crbtId);
					model.setToneType(toneType);
					model.setAlertToneId(alertToneId);
					model.setAlertToneDownloadUrl(alertToneDownloadUrl);
					model.setListenUrl(listenUrl);
					model.setFullSongListenUrl(fullSongListenUrl);
					model.setNetworkToneDownloadUrl(networkToneDownloadUrl);
					model.setNetworkToneId(networkToneId);
					model.setFileSize(fileSize);
					model.setToneImgUrl(toneImageUrl);
					model.setInPlayList(isInPlayList);
					model.setListenNum(listenNum);
					model.setTongVotes(votes);
					model.setTag(tag);
					model.setUploadBy(uploadBy);
					model.setSongDIYIdWithPrefix(songDIYIdWithPrefix);
					// DIY tones are listened to through their DIY url
					if("DIY".equals(toneType)){
						// The override comes after the normal listenUrl was set, so the order of
						// these calls matters; the comparison is case-sensitive, and a missing
						// songDIYUrl replaces the URL with null.
						model.setListenUrl(songDIYUrl);
					}
					model.setUploadUserId(uploadUserId);
					model.setSongDIYDesc(songDIYDesc);
					model.setDiyTime(diyTime);
					model.setOrderNumStr(orderNumStr);
					model.setUserId(userId);
					model.setUserName(userName);
					model.setUserImg(userImg);
					model.setOrderAccess(orderAccess);
					resultList.add(model);
				}
				
				break;
			}
			
			eventType = parser.next();
		} while(eventType != XmlPullParser.END_DOCUMENT);
		
		// Holds null when no item was found.
		bundle.putParcelableArrayList("resultList", resultList);
		
		return bundle;
	}


	//解析tag
	private static int getTag(final String tag){
		// Maps the tag word to a fixed number: new 1, hot 2, recommend 3, exclusive 4, premiere 5,
		// leader 6, friend 7, lover 8, mate 9, elder 10, customer 11. Matching is exact and
		// case-sensitive, so "Hot", an empty value or any unknown word all give 0.
		int tag_int = 0;
		if(MiguRingUtils.isEmpty(tag)){
			tag_int = 0;
		}else{
			if("new".equals(tag)){
				tag_int = 1;
			}else if("hot".equals(tag)){
				tag_int = 2;
			}else if("recommend".equals(tag)){
				tag_int = 3;
			}else if("exclusive".equals(tag)){
				tag_int = 4;
			}else if("premiere".equals(tag)){
				tag_int = 5;
			}else if("leader".equals(tag)){
				tag_int = 6;
			}else if("friend".equals(tag)){
				tag_int = 7;
			}else if("lover".equals(tag)){
				tag_int = 8;
			}else if("mate".equals(tag)){
				tag_int = 9;
			}else if("elder".equals(tag)){
				tag_int = 10;
			}else if("customer".equals(tag)){
				tag_int = 11;
			}
		}
		return tag_int;
	}
	/**
	 * analyse query picture list xml
	 * @param xml
	 * @return
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	public Bundle analyseQueryPicWallXML(String xml) throws XmlPullParserException, IOException {
				
		// nodeList gathers the items of the current result element and is reused from one result
		// to the next; adNodeList and homePageList gather across the whole document.
		ArrayList<ADModel> nodeList = null;
		ArrayList<ADModel> adNodeList = null;
		ArrayList<ADModel> homePageList = null;
		
		// Counts only result groups that had at least one item; the count names the keys
		// resultList_1, resultList_2 and so on.
		int lineIndex = 0;
		
		XmlPullParser parser = Xml.newPullParser();
		StringReader sr = new StringReader(xml);
		parser.setInput(sr);
		
		int eventType = parser.getEventType();
		
		Bundle bundle = new Bundle();
		
		do {
			switch(eventType) {
			case XmlPullParser.START_TAG:
				String node_name = parser.getName();
				if(node_name.equals("response")) {
					String status = parser.getAttributeValue(null, "status");
					String desc = parser.getAttributeValue(null, "desc");
					String adsVersionStr = parser.getAttributeValue(null, "adsVersion");
					// currentIssueId is put only when non-empty; adsVersion above is put only when
					// present and must then be numeric.
					String adsProvinceCodeStr = parser.getAttributeValue(null,"currentIssueId");
					bundle.putString("status", status);
					bundle.putString("desc", desc);
					if(!MiguRingUtils.isEmpty(adsVersionStr)) {
						int adsVersion = Integer.parseInt(adsVersionStr);
						bundle.putInt("adsVersion", adsVersion);
					}
					if(!MiguRingUtils.isEmpty(adsProvinceCodeStr)){
						bundle.putString("currentIssueId", adsProvinceCodeStr);
					}
				} else if(node_name.equals("result")) {
					// The first result start tag creates nodeList; later results reuse it after
					// the END_TAG branch has emptied it. Items are added to nodeList without a
					// null check, so item elements are expected only after a result has opened.
					if(nodeList == null) {
						nodeList = new ArrayList<ADModel>();
					}
				} else if (node_name.equals("item")) {
					
					// analysePicWallItemNode returns null for unrecognised types, and such items
					// are dropped.
					ADModel model = analysePicWallItemNode(parser);
					if(model != null) {
						nodeList.add(model);
					}
				} else if (node_name.equals("adItem")) {
					
					if(adNodeList == null) {
						adNodeList = new ArrayList<ADModel>();
					}
					
					ADModel model = analysePicWallItemNode(parser);
					if(model != null) {
						adNodeList.add(model);
					}
				} else if (node_name.equals("homePageItem")) {
					
					// homePageList is created only when a chartNameInHomePageList tag is seen, so
					// that tag has to come before the homePageItem elements it collects.
					ADModel model = analysePicWallItemNode(parser);
					if(model != null) {
						homePageList.add(model);
					}
				}else if (node_name.equals("chartNameInHomePageList")) {
					
					if(homePageList == null) {
						homePageList = new ArrayList<ADModel>();
					}
					
				}
				
				break;
			// End tags are watched only to close a result group; every other end tag is ignored.
			case XmlPullParser.END_TAG:
				String nodeName = parser.getName();
				if(nodeName.equals("result")) {
					if(nodeList != null && !nodeList.isEmpty()) {
						lineIndex ++;
						// The group is copied before clear(), because the bundle keeps a reference
						// to the list it is handed; storing nodeList itself would leave the stored
						// group emptied. For example, results of 3 and 2 items give resultList_1
						// with 3 entries, resultList_2 with 2, and lineCount 2.
						ArrayList<ADModel> tmpNodeList = new ArrayList<ADModel>(nodeList);
						bundle.putParcelableArrayList("resultList_" + lineIndex, tmpNodeList);
						nodeList.clear();
					}
				}
				break;
			}
			
			eventType = parser.next();
		} while(eventType != XmlPullParser.END_DOCUMENT);
		
		// lineCount is always written, 0 when no result held items, so a caller can read
		// resultList_1 up to resultList_lineCount.
		bundle.putInt("lineCount", lineIndex);
		
		// The ad and home page lists are put only when non-empty, so their keys are absent
		// otherwise.
		if(adNodeList != null && !adNodeList.isEmpty()) {
			bundle.putParcelableArrayList("adItem", adNodeList);
		}
		
		if(homePageList != null && !homePageList.isEmpty()) {
			bundle.putParcelableArrayList("homePageList", homePageList);
		}
		
		return bundle;
	}
	
	/**
	 * Builds one ADModel from the current element, choosing fields by its type: tone and
	 * networkTone get tone fields, the six chart-like types get chart fields, windVane gets only
	 * chartName, activity gets activity fields, and any other type returns null. The parser
	 * position is left unchanged, and the shared picture fields are set in every branch.
	 */
	private ADModel analysePicWallItemNode(XmlPullParser parser) {
		String type = parser.getAttributeValue(null, "type");
		String imgUrl = parser.getAttributeValue(null, "imgUrl");
		String colorStr = parser.getAttributeValue(null, "color");
		String colorPositionStr = parser.getAttributeValue(null, "colorPosition");
		String aliasName = parser.getAttributeValue(null, "aliasName");
		
		// hasColor records whether a color was sent at all; color stays 0 when it was not, so
		// callers must check hasColor rather than treat 0 as a parsed color.
		boolean hasColor = MiguRingUtils.isEmpty(colorStr) ? false : true;
		int color = 0;
		if(hasColor) {
			color = MiguRingUtils.stringParseToColor(colorStr);
		}
		
		// A missing colorPosition becomes "" rather than null; a sent value is lowercased.
		String colorPosition = MiguRingUtils.isEmpty(colorPositionStr) ? "" : colorPositionStr.toLowerCase();
		
		ADModel model = null;
		if("tone".equals(type) || "networkTone".equals(type)) {
			model = new ADModel();
			
			model.setType(type);
			model.setImgUrl(imgUrl);
			model.setHasColor(hasColor);
			model.setColor(color);
			model.setColorPosition(colorPosition);
			
			String toneName = parser.getAttributeValue(null, "toneName");
			String singerName = parser.getAttributeValue(null, "singerName");
			String crbtId = parser.getAttributeValue(null, "crbtId");
			String toneType = parser.getAttributeValue(null, "toneType");
			String alertToneId = parser.getAttributeValue(null, "alertToneId");
			String listenUrl = parser.getAttributeValue(null, "listenUrl");
			String networkToneDownloadUrl = parser.getAttributeValue(null, "networkToneDownloadUrl");
			String networkToneId = parser.getAttributeValue(null, "networkToneId");
			String fileSizeStr = parser.getAttributeValue(null, "fileSize");
			long fileSize = 0;
			if(!MiguRingUtils.isEmpty(fileSizeStr)) {
				fileSize = Long.parseLong(fileSizeStr);
			}
			// Without an aliasName the toneName stands in as the alias.
			if(MiguRingUtils.isEmpty(aliasName)) {
				aliasName = toneName;
			}
			model.setAliasName(aliasName);
			model.setToneName(toneName);
			model.setSingerName(singerName);
			model.setCrbtId(crbtId);
			model.setToneType(toneType);
			model.setAlertToneId(alertToneId);
			model.setListenUrl(listenUrl);
			model.setNetworkToneDownloadUrl(networkToneDownloadUrl);
			model.setNetworkToneId(networkToneId);
			model.setFileSize(fileSize);
		} else if("charts".equals(type) || "sceneCharts".equals(type) || "networkToneCharts".equals(type) ||
				"topic".equals(type) || "tagCharts".equals(type) || "topicActivity".equals(type)) {
			model = new ADModel();
			
			model.setType(type);
			model.setImgUrl(imgUrl);
			model.setHasColor(hasColor);
			model.setColor(color);
			model.setColorPosition(colorPosition);

			String chartName = parser.getAttributeValue(null, "chartName");
			String chartDetailVersionStr = parser.getAttributeValue(null, "chartDetailVersion");
			// -1 marks a missing chartDetailVersion; "7" gives 7, and non-numeric text throws
			// NumberFormatException.
			int chartDetailVersion = MiguRingUtils.isEmpty(chartDetailVersionStr) ? -1 : Integer.parseInt(chartDetailVersionStr);
			// Without an aliasName the chartName stands in as the alias; windVane below applies
			// the same fallback.
			if(MiguRingUtils.isEmpty(aliasName)) {
				aliasName = chartName;
			}
			String chartContentType = parser.getAttributeValue(null, "chartContentType");
			model.setAliasName(aliasName);
			model.setChartName(chartName);
			model.setChartDetailVersion(chartDetailVersion);
			model.setChartContentType(chartContentType);
		} else if("windVane".equals(type)) {
			model = new ADModel();
			
			model.setType(type);
			model.setImgUrl(imgUrl);
			model.setHasColor(hasColor);
			model.setColor(color);
			model.setColorPosition(colorPosition);
			
			String chartName = parser.getAttributeValue(null, "chartName");
			if(MiguRingUtils.isEmpty(aliasName)) {
				aliasName = chartName;
			}
			model.setAliasName(aliasName);
			model.setChartName(chartName);
		} else if("activity".equals(type)) {			//activity node
			model = new ADModel();
			
			model.setType(type);
			model.setImgUrl(imgUrl);
			model.setHasColor(hasColor);
			model.setColor(color);
			// The activity branch stores aliasName exactly as sent, without the name fallback the
			// other types use, so it can be null.
			model.setAliasName(aliasName);
			model.setColorPosition(colorPosition);
			
			String activityUrl = parser.getAttributeValue(null, "activityUrl");
			String activityType = parser.getAttributeValue(null, "activityType");	//activity type
			model.setActivityUrl(activityUrl);
			model.setActivityType(activityType);
			String activityId = parser.getAttributeValue(null, "activityId");
			model.setActivityId(activityId);
		}
		
		// Null for any type not listed above, including a missing type attribute.
		return model;
	}
	
	/**
	 * analyse keyword search xml
	 * @param xml
	 * @return
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	public Bundle analyseKeywordSearchXML(String xml) throws XmlPullParserException, IOException {
		
		// Created on the first item, so resultList is null when the search found nothing.
		ArrayList<ColorRingModel> resultList = null;
		
		XmlPullParser parser = Xml.newPullParser();
		StringReader sr = new StringReader(xml);
		parser.setInput(sr);
		
		int eventType = parser.getEventType();
		
		Bundle bundle = new Bundle();
		
		do {
			switch(eventType) {
			case XmlPullParser.START_TAG:
				String node_name = parser.getName();
				
				if(node_name.equals("response")) {
					String status = parser.getAttributeValue(null, "status");
					String desc = parser.getAttributeValue(null, "desc");
					// tagName and tagType are passed through as strings, null when absent.
					String tagName = parser.getAttributeValue(null, "tagName");
					String tagType = parser.getAttributeValue(null, "tagType");
					
					bundle.putString("status", status);
					bundle.putString("desc", desc);
					bundle.putString("tagName", tagName);
					bundle.putString("tagType", tagType);
				} else if(node_name.equals("resultList")) {
					
					// page and pages stay strings; the caller parses them for paging.
					String page = parser.getAttributeValue(null, "page");
					String pages = parser.getAttributeValue(null, "pages");
					bundle.putString("page", page);
					bundle.putString("pages", pages);
				} else if(node_name.equals("item")) {
					
					if(resultList == null) {
						resultList = new ArrayList<ColorRingModel>();
					}
					
					// Each item becomes a ColorRingModel with tone, alert tone and network tone
					// identifiers and URLs.
					String toneName = parser.getAttributeValue(null, "toneName");
					String singerName = parser.getAttributeValue(null, "singerName");
					String crbtId = parser.getAttributeValue(null, "crbtId");
					String toneType = parser.getAttributeValue(null, "toneType");
					String alertToneId = parser.getAttributeValue(null, "alertToneId");
					String alertToneDownloadUrl = parser.getAttributeValue(null, "alertToneDownloadUrl");
					String listenUrl = parser.getAttributeValue(null, "listenUrl");
					parser.getAttributeValue(null, "needClientRequest");
					String listenNum = parser.getAttributeValue(null, "listenNum");
					String fullSongListenUrl = parser.getAttributeValue(null, "fullSongListenUrl");
					String fileSizeStr = parser.getAttributeValue(null, "fileSize");
					String networkToneDownloadUrl = parser.getAttributeValue(null, "networkToneDownloadUrl");
					String networkToneId = parser.getAttributeValue(null, "networkToneId");
					
					ColorRingModel model = new ColorRingModel();
					model.setToneName(toneName);
					model.setSingerName(singerName);
					model.setCrbtId(crbtId);
					model.setToneType(toneType);
					model.setAlertToneId(alertToneId);
					model.setAlertToneDownloadUrl(alertToneDownloadUrl);
					model.setListenUrl(listenUrl);
					model.setListenNum(listenNum);
					model.setFullSongListenUrl(fullSongListenUrl);
					// fileSize falls back to 0 when missing.
					model.setFileSize(MiguRingUtils.isEmpty(fileSizeStr) ? 0 : Long.parseLong(fileSizeStr));
					model.setNetworkToneId(networkToneId);
					model.setNetworkToneDownloadUrl(networkToneDownloadUrl);
					resultList.add(model);
				}
				break;
			}
			
			eventType = parser.next();
			
		} while(eventType != XmlPullParser.END_DOCUMENT);
		
		// Mapped to null when there were no items.
		bundle.putParcelableArrayList("resultList", resultList);
		
		return bundle;
	}
	
	/**
	 * analyse hot words xml
	 * @param xml
	 * @return
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	public Bundle analyseShowHotWordsXML(String xml) throws XmlPullParserException, IOException {
		
		XmlPullParser parser = Xml.newPullParser();
		
		StringReader sr = new StringReader(xml);
		parser.setInput(sr);
		
		int eventType = parser.getEventType();
		
		Bundle bundle = new Bundle();
		
		do {
			switch(eventType) {
			case XmlPullParser.START_TAG:
				String node_name = parser.getName();
				if(node_name.equals("response")) {
					
					String status = parser.getAttributeValue(null, "status");
					String desc = parser.getAttributeValue(null, "desc");
					bundle.putString("status", status);
					bundle.putString("desc", desc);
					
					// hotWords and its version are read only when status equals this exact string;
					// for any other status the bundle carries just status and desc, and getInt on
					// hotWordsVersion then returns the default 0.
					if("9000001".equals(status)) {
						String hotWordsVersionStr = parser.getAttributeValue(null, "hotWordsVersion");
						// -1 marks a missing version when the status matched.
						int hotWordsVersion = -1;
						if(hotWordsVersionStr != null && !"".equals(hotWordsVersionStr)) {
							hotWordsVersion = Integer.parseInt(hotWordsVersionStr);
						}
						
						String hotWordsStr = parser.getAttributeValue(null, "hotWords");
						// hotWords is passed on as one raw string; splitting it is left to the
						// caller.
						bundle.putString("hotWords", hotWordsStr);
						bundle.putInt("hotWordsVersion", hotWordsVersion);
					}
				}
				
				break;
			}
			
			eventType = parser.next();
			
		} while(eventType != XmlPullParser.END_DOCUMENT);
		return bundle;
	}
	
	/**
	 * analyse add tones to play list xml
	 * @param xml
	 * @return resultList->add tones to play list result for every item
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	public Bundle analyseAddTonesToPlayListXML(String xml) throws XmlPullParserException, IOException {
		
		// Created on the first item, so resultList is null when the reply has no item elements.
		ArrayList<String> resultList = null;
		
		XmlPullParser parser = Xml.newPullParser();
		
		StringReader sr = new StringReader(xml);
		parser.setInput(sr);
		
		int eventType = parser.getEventType();
		
		Bundle bundle = new Bundle();
		
		do {
			switch(eventType) {
			case XmlPullParser.START_TAG:
				String node_name = parser.getName();
				
				if(node_name.equals("response")) {
					String status = parser.getAttributeValue(null, "status");
					String desc = parser.getAttributeValue(null, "desc");
					
					bundle.putString("status", status);
					bundle.putString("desc", desc);
				} else if(node_name.equals("item")) {
					
					if(resultList == null) {
						resultList = new ArrayList<String>();
					}
					// Each item contributes its isSucc string, possibly null, so positions in the
					// list follow the order of the items in the reply.
					String isSucc = parser.getAttributeValue(null, "isSucc");
					resultList.add(isSucc);
				}
				
				break;
			}
			
			eventType = parser.next();
			
		} while(eventType != XmlPullParser.END_DOCUMENT);
		
		// Mapped to null when no item appeared.
		bundle.putStringArrayList("resultList", resultList);
		
		return bundle;
	}
	
	/**
	 * analyse check update xml
	 * @param xml
	 * @return status, desc and update info, chartDetailVersion-> all update charts version
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	public Bundle analyseCheckUpdateXML(String xml) throws XmlPullParserException, IOException {
		
		XmlPullParser parser = Xml.newPullParser();
		StringReader sr = new StringReader(xml);
		parser.setInput(sr);;
		
		int eventType = parser.getEventType();
		// Created on the first item only, so the chartDetailVersion key holds null when the reply
		// has no items.
		Bundle chartDetail_versioinBundle = null;
		Bundle bundle = new Bundle();
		
		do {
			switch(eventType) {
			case XmlPullParser.START_TAG:
				
				String node_name = parser.getName();
				if(node_name.equals("response")) {
					
					String status = parser.getAttributeValue(null, "status");
					String desc = parser.getAttributeValue(null, "desc");
					String updateType = parser.getAttributeValue(null, "updateType");
					// The canInitByWap attribute is stored under the same key name.
					String canInitByCmwap = parser.getAttributeValue(null, "canInitByWap");
					String chartVersion = parser.getAttributeValue(null, "chartVersion");
					
					String hotWordsVersionStr = parser.getAttributeValue(null, "hotWordsVersion");
					int hotWordsVersion = -1;
					if(hotWordsVersionStr != null && !"".equals(hotWordsVersionStr)) {
						hotWordsVersion = Integer.parseInt(hotWordsVersionStr);
					}
					
					// Written straight into the shared Constants for every response element,
					// overwriting any earlier value, with null when the attribute is missing.
					Constants.recommendUrl = parser.getAttributeValue(null, "recommendUrl");
					String miguMusicDownloadUrl = parser.getAttributeValue(null, "miguMusicDownloadUrl");
					String miguMagazineDownloadUrl = parser.getAttributeValue(null, "miguMagazineDownloadUrl");
					String miguSingDownloadUrl = parser.getAttributeValue(null, "miguSingDownloadUrl");
					
					bundle.putString("status", status);
					bundle.putString("desc", desc);
					bundle.putString("updateType", updateType);
					bundle.putString("canInitByWap", canInitByCmwap);
					bundle.putString("chartVersion", chartVersion);
					bundle.putInt("hotWordsVersion", hotWordsVersion);
					bundle.putString("miguMusicDownloadUrl", miguMusicDownloadUrl);
					bundle.putString("miguMagazineDownloadUrl", miguMagazineDownloadUrl);
					bundle.putString("miguSingDownloadUrl", miguSingDownloadUrl);
				} else if(node_name.equals("result")) {
					
					String updateUrl = parser.getAttributeValue(null, "updateUrl");
					String version = parser.getAttributeValue(null, "version");
					String updateDes = parser.getAttributeValue(null, "updateDescription");
					bundle.putString("updateUrl", updateUrl);
					bundle.putString("version", version);
					bundle.putString("updateDescription", updateDes);
				} else if(node_name.equals("item")) {
					
					if(chartDetail_versioinBundle == null) {
						chartDetail_versioinBundle = new Bundle();
					}
					
					String chartName = parser.getAttributeValue(null, "chartName");
					String chartDetailVersion = parser.getAttributeValue(null, "chartDetailVersion");
					
					// Maps each chartName to its chartDetailVersion string; a repeated chartName
					// keeps the version from the later item.
					chartDetail_versioinBundle.putString(chartName, chartDetailVersion);
				}
				
				break;
			}
			
			eventType = parser.next();
			
		} while(eventType != XmlPullParser.END_DOCUMENT);
		
		// Nested as a Bundle under one key, or null when no item appeared.
		bundle.putBundle("chartDetailVersion", chartDetail_versioinBundle);
		
		return bundle;
	}
	
	//查询风向标
	/**
	 * analyse get wind vane tones xml
	 * @param xml
	 * @return
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	public Bundle analyseWindVaneXML(String xml) throws XmlPullParserException, IOException {
		
		// Created on the first item, so resultList is null when the reply holds no items.
		ArrayList<WindVaneModel> resultList = null;
		
		XmlPullParser parser = Xml.newPullParser();
		StringReader sr = new StringReader(xml);
		parser.setInput(sr);
		
		int eventType = parser.getEventType();
		
		Bundle bundle = new Bundle();
		
		do {
			switch(eventType) {
			case XmlPullParser.START_TAG:
				String node_name = parser.getName();
				if(node_name.equals("response")) {
					
					String status = parser.getAttributeValue(null, "status");
					String desc = parser.getAttributeValue(null, "desc");
					
					bundle.putString("status", status);
					bundle.putString("desc", desc);
				} else if(node_name.equals("item")) {
					
					if(resultList == null) {
						resultList = new ArrayList<WindVaneModel>();
					}
					
					String phoneNumber = parser.getAttributeValue(null, "phoneNumber");
					String updateTime = parser.getAttributeValue(null, "updateTime");
					String toneName = parser.getAttributeValue(null, "toneName");
					String singerName = parser.getAttributeValue(null, "singerName");
					String crbtId = parser.getAttributeValue(null, "crbtId");
					String toneType = parser.getAttributeValue(null, "toneType");
					String alertToneId = parser.getAttributeValue(null, "alertToneId");
					String alertToneDownloadUrl = parser.getAttributeValue(null, "alertToneDownloadUrl");
					String listenUrl = parser.getAttributeValue(null, "listenUrl");
					// Unlike the other tone parsers, this one keeps needClientRequest, false when
					// missing.
					String needStr = parser.getAttributeValue(null, "needClientRequest");
					boolean needClientRequest = false;
					if(MiguRingUtils.isEmpty(needStr)) {
						needClientRequest = false;
					} else {
						needClientRequest = Boolean.parseBoolean(needStr);
					}
					
					String fullSongListenUrl = parser.getAttributeValue(null, "fullSongListenUrl");
					String fileSizeStr = parser.getAttributeValue(null, "fileSize");
					
					String networkToneDownloadUrl = parser.getAttributeValue(null, "networkToneDownloadUrl");
					String networkToneId = parser.getAttributeValue(null, "networkToneId");
					// modelName is stored on the WindVaneModel as sent.
					String modelName = parser.getAttributeValue(null, "modelName");
					
					WindVaneModel model = new WindVaneModel();
					model.setPhoneNumber(phoneNumber);
					model.setUpdateTime(updateTime);
					model.setToneName(toneName);
					model.setSingerName(singerName);
					model.setCrbtId(crbtId);
					model.setToneType(toneType);
					model.setAlertToneId(alertToneId);
					model.setListenUrl(listenUrl);
					model.setNeedClientRequest(needClientRequest);
					model.setFullSongListenUrl(fullSongListenUrl);
					model.setAlertToneDownloadUrl(alertToneDownloadUrl);
					model.setFileSize(MiguRingUtils.isEmpty(fileSizeStr) ? 0 : Long.parseLong(fileSizeStr));
					model.setNetworkToneDownloadUrl(networkToneDownloadUrl);
					model.setNetworkToneId(networkToneId);
					model.setModelName(modelName);
					resultList.add(model);
				}
				break;
			}
			
			eventType = parser.next();
		} while(eventType != XmlPullParser.END_DOCUMENT);
		
		// Mapped to null when no item appeared.
		bundle.putParcelableArrayList("resultList", resultList);
		return bundle;
	}
	
	/**
	 * analyse query tag name list xml
	 * @param xml
	 * @return
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	public Bundle analyseGetTagNameListXML(String xml) throws XmlPullParserException, IOException {
				
		ArrayList<TagModel> resultList = null;

		XmlPullParser parser = Xml.newPullParser();
		StringReader sr = new StringReader(xml);
		parser.setInput(sr);;
		
		int eventType = parser.getEventType();
		
		Bundle bundle = new Bundle();
		
		do {
			switch(eventType) {
			case XmlPullParser.START_TAG:
				String node_name = parser.getName();
				if(node_name.equals("response")) {
					
					String status = parser.getAttributeValue(null, "status");
					String desc = parser.getAttributeValue(null, "desc");
					// tagsVersion is put only when present, so getInt returns 0 for a reply
					// without it; non-numeric text throws NumberFormatException.
					String tagVersionStr = parser.getAttributeValue(null, "tagsVersion");
					
					if(!MiguRingUtils.isEmpty(tagVersionStr)) {
						int tagVersion = Integer.parseInt(tagVersionStr);
						bundle.putInt("tagsVersion", tagVersion);
					}
					
					bundle.putString("status", status);
					bundle.putString("desc", desc);
				} else if(node_name.equals("item")) {
					
					if(resultList == null) {
						resultList = new ArrayList<TagModel>();
					}
					
					// Each item becomes a TagModel holding id, name and type strings.
					String tagId = parser.getAttributeValue(null, "tagId");
					String tagName = parser.getAttributeValue(null, "tagName");
					String tagType = parser.getAttributeValue(null, "tagType");
					
					TagModel model = new TagModel();
					model.setTagId(tagId);
					model.setTagName(tagName);
					model.setTagType(tagType);
					resultList.add(model);
				}
				break;
			}
			
			eventType = parser.next();
		} while(eventType != XmlPullParser.END_DOCUMENT);
		
		// Mapped to null when no tag item appeared.
		bundle.putParcelableArrayList("resultList", resultList);
		
		return bundle;
	}
	
	/**
	 * analyse search song by tag id xml
	 * @param xml
	 * @return
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	public Bundle analyseSearchSongByTagIdXML(String xml) throws XmlPullParserException, IOException {
		
		ArrayList<ColorRingModel> resultList = null;
		
		XmlPullParser parser = Xml.newPullParser();
		StringReader sr = new StringReader(xml);
		parser.setInput(sr);;
		
		int eventType = parser.getEventType();
		
		Bundle bundle = new Bundle();
		
		do {
			switch(eventType) {
			case XmlPullParser.START_TAG:
				
				String node_name = parser.getName();
				
				if(node_name.equals("response")) {
					
					String status = parser.getAttributeValue(null, "status");
					String desc = parser.getAttributeValue(null, "desc");
					
					bundle.putString("status", status);
					bundle.putString("desc", desc);
				} else if(node_name.equals("resultList")) {
					
					// page and pages are returned as strings.
					String page = parser.getAttributeValue(null, "page");
					String pages = parser.getAttributeValue(null, "pages");
					bundle.putString("page", page);
					bundle.putString("pages", pages);
				} else if(node_name.equals("item")) {
					
					if(resultList == null) {
						resultList = new ArrayList<ColorRingModel>();
					}
					
					String toneName = parser.getAttributeValue(null, "toneName");
					String singerName = parser.getAttributeValue(null, "singerName");
					String crbtId = parser.getAttributeValue(null, "crbtId");
					String toneType = parser.getAttributeValue(null, "toneType");
					String alertToneId = parser.getAttributeValue(null, "alertToneId");
					String alertToneDownloadUrl = parser.getAttributeValue(null, "alertToneDownloadUrl");
					String listenUrl = parser.getAttributeValue(null, "listenUrl");
					String fullSongListenUrl = parser.getAttributeValue(null, "fullSongListenUrl");
					String networkToneDownloadUrl = parser.getAttributeValue(null, "networkToneDownloadUrl");
					String networkToneId = parser.getAttributeValue(null, "networkToneId");
					String fileSizeStr = parser.getAttributeValue(null, "fileSize");
					// fileSize falls back to 0 when missing.
					long fileSize = 0;
					if(!MiguRingUtils.isEmpty(fileSizeStr)) {
						fileSize = Long.parseLong(fileSizeStr);
					}
					String toneImageUrl=parser.getAttributeValue(null, "toneImgUrl");
					parser.getAttributeValue(null, "needClientRequest");
					String isInPlayListStr=parser.getAttributeValue(null, "isInPlayList");
					boolean inPlayList=false;
					if(!MiguRingUtils.isEmpty(isInPlayListStr)){
						inPlayList=Boolean.parseBoolean(isInPlayListStr);
					}
					String listenNum =parser.getAttributeValue(null, "listenNum");
					// getTag maps the tag word, for example "new" to 1 and an unknown word to 0.
					int tag = getTag(parser.getAttributeValue(null, "tag"));		 //单曲标签(new,hot)
					ColorRingModel model = new ColorRingModel();
					model.setToneName(toneName);
					model.setSingerName(singerName);
					model.setCrbtId(crbtId);
					model.setToneType(toneType);
					model.setAlertToneId(alertToneId);
					model.setAlertToneDownloadUrl(alertToneDownloadUrl);
					model.setListenUrl(listenUrl);
					model.setFullSongListenUrl(fullSongListenUrl);
					model.setNetworkToneDownloadUrl(networkToneDownloadUrl);
					model.setNetworkToneId(networkToneId);
					model.setFileSize(fileSize);
					model.setToneImgUrl(toneImageUrl);
					model.setInPlayList(inPlayList);
					model.setListenNum(listenNum);
					model.setTag(tag);
					resultList.add(model);
				}
				break;
			}
			
			eventType = parser.next();
		} while(eventType != XmlPullParser.END_DOCUMENT);
		
		// Mapped to null when no item appeared.
		bundle.putParcelableArrayList("resultList", resultList);
		
		return bundle;
	}
	
	/**
	 * analyse query CRBT DIY xml
	 * @param xml
	 * @return
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	public Bundle analyseQueryCrbtDIYXML(String xml) throws XmlPullParserException, IOException {
				
		// Created on the first item; only a non-empty list is published.
		ArrayList<CrbtDIYToneModel> resultList = null;
		
		XmlPullParser parser = Xml.newPullParser();
		StringReader sr = new StringReader(xml);
		parser.setInput(sr);
		
		int eventType = parser.getEventType();
		
		Bundle bundle = new Bundle();
		
		do {
			switch(eventType) {
			case XmlPullParser.START_TAG:
				
				String node_name = parser.getName();
				if(node_name.equals("response")) {
					
					String status = parser.getAttributeValue(null, "status");
					String desc = parser.getAttributeValue(null, "desc");
					
					bundle.putString("status", status);
					bundle.putString("desc", desc);
				} else if(node_name.equals("item")) {
					
					if(resultList == null) {
						resultList = new ArrayList<CrbtDIYToneModel>();
					}
					
					String songDIYId = parser.getAttributeValue(null, "songDIYId");
					String crbtId = parser.getAttributeValue(null, "crbtId");
					String songName = parser.getAttributeValue(null, "songName");
					String listenUrl = parser.getAttributeValue(null, "listenUrl");
					
					// crbtStatus reads as 0 when missing; non-numeric text throws
					// NumberFormatException.
					String crbtStatusStr = parser.getAttributeValue(null, "crbtStatus");
					int crbtStatus = 0;
					if(!MiguRingUtils.isEmpty(crbtStatusStr)) {
						crbtStatus = Integer.parseInt(crbtStatusStr);
					}
					
					String toneType = parser.getAttributeValue(null, "toneType");
					String failReason = parser.getAttributeValue(null, "failReason");
					String pictureUrl = parser.getAttributeValue(null, "pictureUrl");
					// Each item's own desc attribute goes onto the model and does not touch the
					// response's desc key.
					String desc = parser.getAttributeValue(null, "desc");
					String fileSizeStr = parser.getAttributeValue(null, "fileSize");
					String listenNum = parser.getAttributeValue(null, "listenNum");
					
					long fileSize = 0;
					if(!MiguRingUtils.isEmpty(fileSizeStr)) {
						fileSize = Long.parseLong(fileSizeStr);
					}
					
					CrbtDIYToneModel model = new CrbtDIYToneModel();
					model.setSongDIYId(songDIYId);
					model.setCrbtId(crbtId);
					model.setSongName(songName);
					model.setListenUrl(listenUrl);
					model.setCrbtStatus(crbtStatus);
					model.setToneType(toneType);
					model.setFailReason(failReason);
					model.setPictureUrl(pictureUrl);
					model.setDesc(desc);
					model.setFileSize(fileSize);
					model.setListenNum(listenNum);
					resultList.add(model);
				}
				break;
			}
			
			eventType = parser.next();
		} while(eventType != XmlPullParser.END_DOCUMENT);
		
		// The key is absent when no item appeared.
		if (resultList != null && !resultList.isEmpty()) {
			bundle.putParcelableArrayList("resultList", resultList);
		}

		return bundle;
	}
	
	/**
	 * analyse query verify CRBT DIY xml
	 * @param xml
	 * @return
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	public Bundle analyseQueryVerifyCrbtDIYXML(String xml) throws XmlPullParserException, IOException {
				
		ArrayList<CrbtDIYToneModel> resultList = null;
		
		XmlPullParser parser = Xml.newPullParser();
		StringReader sr = new StringReader(xml);
		parser.setInput(sr);
		
		int eventType = parser.getEventType();
		
		Bundle bundle = new Bundle();
		
		do {
			switch(eventType) {
			case XmlPullParser.START_TAG:
				
				String node_name = parser.getName();
				if(node_name.equals("response")) {
					
					String status = parser.getAttributeValue(null, "status");
					String desc = parser.getAttributeValue(null, "desc");
					
					bundle.putString("status", status);
					bundle.putString("desc", desc);
				} else if(node_name.equals("item")) {
					
					if(resultList == null) {
						resultList = new ArrayList<CrbtDIYToneModel>();
					}
					
					String songDIYId = parser.getAttributeValue(null, "songDIYId");
					String crbtId = parser.getAttributeValue(null, "crbtId");
					String songName = parser.getAttributeValue(null, "songName");
					String listenUrl = parser.getAttributeValue(null, "listenUrl");
					
					String crbtStatusStr = parser.getAttributeValue(null, "crbtStatus");
					int crbtStatus = 0;
					if(!MiguRingUtils.isEmpty(crbtStatusStr)) {
						crbtStatus = Integer.parseInt(crbtStatusStr);
					}
					
					String toneType = parser.getAttributeValue(null, "toneType");
					String failReason = parser.getAttributeValue(null, "failReason");
					String pictureUrl = parser.getAttributeValue(null, "pictureUrl");
					String desc = parser.getAttributeValue(null, "desc");
					String fileSizeStr = parser.getAttributeValue(null, "fileSize");
					String listenNum = parser.getAttributeValue(null, "listenNum");
					
					long fileSize = 0;
					if(!MiguRingUtils.isEmpty(fileSizeStr)) {
						fileSize = Long.parseLong(fileSizeStr);
					}
					
					CrbtDIYToneModel model = new CrbtDIYToneModel();
					// Only items whose crbtStatus is exactly 1 are kept; a missing status reads as
					// 0 and the item is dropped, although its model is still constructed.
					if(crbtStatus == 1){
						model.setSongDIYId(songDIYId);
						model.setCrbtId(crbtId);
						model.setSongName(songName);
						model.setListenUrl(listenUrl);
						model.setCrbtStatus(crbtStatus);
						model.setToneType(toneType);
						model.setFailReason(failReason);
						model.setPictureUrl(pictureUrl);
						model.setDesc(desc);
						model.setFileSize(fileSize);
						model.setListenNum(listenNum);
						resultList.add(model);
					}
				}
				break;
			}
			
			eventType = parser.next();
		} while(eventType != XmlPullParser.END_DOCUMENT);
		
		// The list is created on the first item even when every item is then filtered out, so this
		// isEmpty check is what keeps an empty list out of the bundle.
		if (resultList != null && !resultList.isEmpty()) {
			bundle.putParcelableArrayList("resultList", resultList);
		}

		return bundle;
	}
	
	/**
	 * analyse upload CRBT DIY xml
	 * @param xml
	 * @return
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	public Bundle analyseUploadCrbtDIYXML(String xml) throws XmlPullParserException, IOException {
		
		XmlPullParser parser = Xml.newPullParser();
		StringReader sr = new StringReader(xml);
		parser.setInput(sr);;
		
		int eventType = parser.getEventType();
		
		Bundle bundle = new Bundle();
		
		do {
			switch(eventType) {
			case XmlPullParser.START_TAG:
				String node_name = parser.getName();
				if(node_name.equals("response")) {
					
					String status = parser.getAttributeValue(null, "status");
					String desc = parser.getAttributeValue(null, "desc");
					String listenUrl = parser.getAttributeValue(null, "listenUrl");
					String songDIYId = parser.getAttributeValue(null, "songDIYId");
					
					// crbtStatus reads as 0 when missing and is stored with putInt, so callers get
					// 0 either way.
					String crbtStatusStr = parser.getAttributeValue(null, "crbtStatus");
					int crbtStatus = 0;
					if(!MiguRingUtils.isEmpty(crbtStatusStr)) {
						crbtStatus = Integer.parseInt(crbtStatusStr);
					}
					
					// listenUrl and songDIYId are null in the bundle when the reply omits them.
					bundle.putString("status", status);
					bundle.putString("desc", desc);
					bundle.putString("listenUrl", listenUrl);
					bundle.putString("songDIYId", songDIYId);
					bundle.putInt("crbtStatus", crbtStatus);
				}
				
				break;
			}
			
			eventType = parser.next();
		} while(eventType != XmlPullParser.END_DOCUMENT);
		
		return bundle;
	} 
	
	/**
	 * analyse crbt DIY upload picture xml
	 * @param xml
	 * @return
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	public Bundle analyseUploadPictureXML(String xml) throws XmlPullParserException, IOException {
		
		XmlPullParser parser = Xml.newPullParser();
		StringReader sr = new StringReader(xml);
		parser.setInput(sr);;
		
		int eventType = parser.getEventType();
		
		Bundle bundle = new Bundle();
		
		do {
			switch(eventType) {
			case XmlPullParser.START_TAG:
				String node_name = parser.getName();
				if(node_name.equals("response")) {
					
					String status = parser.getAttributeValue(null, "status");
					String desc = parser.getAttributeValue(null, "desc");
					// pictureUrl and pictureId come from the response element itself, null when
					// absent.
					String pictureUrl = parser.getAttributeValue(null, "pictureUrl");
					String pictureId = parser.getAttributeValue(null, "pictureId");
					
					bundle.putString("status", status);
					bundle.putString("desc", desc);
					bundle.putString("pictureUrl", pictureUrl);
					bundle.putString("pictureId", pictureId);
				}
				
				break;
			}
			
			eventType = parser.next();
		} while(eventType != XmlPullParser.END_DOCUMENT);
		
		return bundle;
	}
	
	/**
	 * analyse query uploaded size xml
	 * @param xml
	 * @return
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	public Bundle analyseQueryUploadedSizeXML(String xml) throws XmlPullParserException, IOException {
		
		XmlPullParser parser = Xml.newPullParser();
		StringReader sr = new StringReader(xml);
		parser.setInput(sr);;
		
		int eventType = parser.getEventType();
		
		Bundle bundle = new Bundle();
		
		do {
			switch(eventType) {
			case XmlPullParser.START_TAG:
				String node_name = parser.getName();
				if(node_name.equals("response")) {
					
					String status = parser.getAttributeValue(null, "status");
					String desc = parser.getAttributeValue(null, "desc");
					bundle.putString("status", status);
					bundle.putString("desc", desc);
				} else if(node_name.equals("result")) {
					
					// The uploadSize attribute of the result element is returned as a string,
					// unparsed, under the key uploadSize.
					String uploadedSize = parser.getAttributeValue(null, "uploadSize");
					bundle.putString("uploadSize", uploadedSize);
				}
				
				break;
			}
			
			eventType = parser.next();
		} while(eventType != XmlPullParser.END_DOCUMENT);
		
		return bundle;
	}
	
	/**
	 * analyse basic status and description
	 * @param xml
	 * @return
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	public Bundle analyseBasicStatusAndDescXML(String xml) throws XmlPullParserException, IOException {
		
		XmlPullParser parser = Xml.newPullParser();
		StringReader sr = new StringReader(xml);
		parser.setInput(sr);;
		
		int eventType = parser.getEventType();
		
		Bundle bundle = new Bundle();
		
		do {
			switch(eventType) {
			case XmlPullParser.START_TAG:
				String node_name = parser.getName();
				// analyseSynchronizeContacterXML delegates here; transId and itemExt are stored as
				// null when absent.
				if(node_name.equals("response")) {
					String status = parser.getAttributeValue(null, "status");
					String desc = parser.getAttributeValue(null, "desc");
					String transiD = parser.getAttributeValue(null, "transId");
					String itemExt = parser.getAttributeValue(null, "itemExt");
					bundle.putString("status", status);
					bundle.putString("desc", desc);
					bundle.putString("transId", transiD);
					bundle.putString("itemExt", itemExt);
					Log.i("===========", "=====:"+bundle);
				}
				break;
			}
			eventType = parser.next();
		}while(eventType != XmlPullParser.END_DOCUMENT);
		return bundle;
	}
	
	//根据cmwap头解析得到的路径
	/**
	 * analyse query cmwap tone url
	 * @param xml
	 * @return
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	public Bundle analyseQueryCMWAPToneUrl(String xml) throws XmlPullParserException, IOException {
		XmlPullParser parser = Xml.newPullParser();
		
		StringReader sr = new StringReader(xml);
		parser.setInput(sr);;
		
		int eventType = parser.getEventType();
		
		Bundle bundle = new Bundle();
		
		do {
			switch(eventType) {
			case XmlPullParser.START_TAG:
				
				// Reads the text content of a url element; nextText leaves the parser on the url
				// end tag and throws XmlPullParserException if the element contains child
				// elements. With several url elements the last one wins.
				if(parser.getName().equals("url")) {
					String url = parser.nextText();
					bundle.putString("listenUrl", url);
				}
				break;
			}
			
			eventType = parser.next();
		} while(eventType != XmlPullParser.END_DOCUMENT);
		
		return bundle;
	}
	
	/**
	 * analyse add special call to group xml
	 * @param xml
	 * @return
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	public Bundle analyseAddSpecialCallToGroupXML(String xml) throws XmlPullParserException, IOException {
		// Created on the first item, so resultList is null for a reply without items.
		ArrayList<String> resultList = null;
		
		XmlPullParser parser = Xml.newPullParser();
		
		StringReader sr = new StringReader(xml);
		parser.setInput(sr);
		
		int eventType = parser.getEventType();
		
		Bundle bundle = new Bundle();
		
		do {
			switch(eventType) {
			case XmlPullParser.START_TAG:
				String node_name = parser.getName();
				
				if(node_name.equals("response")) {
					String status = parser.getAttributeValue(null, "status");
					String desc = parser.getAttributeValue(null, "desc");
					
					bundle.putString("status", status);
					bundle.putString("desc", desc);
				} else if(node_name.equals("item")) {
					
					if(resultList == null) {
						resultList = new ArrayList<String>();
					}
					// Each item adds its isSucc string, possibly null, in document order.
					String isSucc = parser.getAttributeValue(null, "isSucc");
					resultList.add(isSucc);
				}
				
				break;
			}
			
			eventType = parser.next();
			
		} while(eventType != XmlPullParser.END_DOCUMENT);
		
		// Mapped to null when no item appeared.
		bundle.putStringArrayList("resultList", resultList);
		
		return bundle;
	}
	
	/**
	 * analyse get downloadUrl for alert tone xml
	 * @param xml
	 * @return
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	public Bundle analyseGetDownloadUrlForAlertToneXML(String xml) throws XmlPullParserException, IOException {
		
		XmlPullParser parser = Xml.newPullParser();
		
		StringReader sr = new StringReader(xml);
		parser.setInput(sr);
		
		int eventType = parser.getEventType();
		
		Bundle bundle = new Bundle();
		
		do {
			switch(eventType) {
			case XmlPullParser.START_TAG:
				String node_name = parser.getName();
				
				if(node_name.equals("response")) {
					String status = parser.getAttributeValue(null, "status");
					String desc = parser.getAttributeValue(null, "desc");
					// downloadUrl is read from the response element and is null when absent.
					String downloadUrl = parser.getAttributeValue(null, "downloadUrl");
					
					bundle.putString("status", status);
					bundle.putString("desc", desc);
					bundle.putString("downloadUrl", downloadUrl);
				}
				
				break;
			}
			
			eventType = parser.next();
			
		} while(eventType != XmlPullParser.END_DOCUMENT);
		
		return bundle;
	}
	
	/**
	 * analyse invite activity xml
	 * @param xml
	 * @return
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	public Bundle analyseInviteActivityXML(String xml) throws XmlPullParserException, IOException {
		
		XmlPullParser parser = Xml.newPullParser();
		
		StringReader sr = new StringReader(xml);
		parser.setInput(sr);
		
		int eventType = parser.getEventType();
		
		Bundle bundle = new Bundle();
		
		do {
			switch(eventType) {
			case XmlPullParser.START_TAG:
				String node_name = parser.getName();
				
				if(node_name.equals("response")) {
					
					String status = parser.getAttributeValue(null, "status");
					String desc = parser.getAttributeValue(null, "desc");
					// The queryInviteRecordUrl attribute is returned under the key resultUrl.
					String resultUrl = parser.getAttributeValue(null, "queryInviteRecordUrl");
					
					bundle.putString("status", status);
					bundle.putString("desc", desc);
					bundle.putString("resultUrl", resultUrl);
				}
				
				break;
			}
			
			eventType = parser.next();
			
		} while(eventType != XmlPullParser.END_DOCUMENT);
		
		return bundle;
	}
	
	/**
	 * analyse heartbeat message xml
	 * @param xml
	 * @return
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	public Bundle analyseHeartbeatXML(String xml) throws XmlPullParserException, IOException {
		
		AspLog.i("heart xml", "心跳解析 ");
		XmlPullParser parser = Xml.newPullParser();
		StringReader sr = new StringReader(xml);
		parser.setInput(sr);;
		
		int eventType = parser.getEventType();
		
		Bundle bundle = new Bundle();
		// These three locals form a small state machine: queryModel and messageQueryList are
		// replaced at each result start tag, messageModel at each message start tag, and the
		// END_TAG branch moves finished messages into the current list and finished lists into the
		// bundle.
		MessageQueryModel queryModel = null;
		List<MessageModel> messageQueryList = null;
		MessageModel messageModel = null;
		
		do {
			switch(eventType) {
			case XmlPullParser.START_TAG:
				String node_name = parser.getName();
				if("response".equals(node_name)) {					//response
					String status = parser.getAttributeValue(null, "status");
					String desc = parser.getAttributeValue(null, "desc");
					// The interval is returned as a raw string.
					String heartbeatIntervalTime = parser.getAttributeValue(null, "heartbeatIntervalTime");
					
					bundle.putString("status", status);
					bundle.putString("desc", desc);
					bundle.putString("heartbeatIntervalTime", heartbeatIntervalTime);
				} else if("result".equals(node_name)) {
					// A new result starts a fresh list, so messages of one result never mix with
					// those of another.
					queryModel = new MessageQueryModel();					//result
					messageQueryList = new ArrayList<MessageModel>();
					String name = parser.getAttributeValue(null, "name");
					queryModel.setResultType(name);
				} else if("message".equals(node_name)) {		//message
					messageModel = new MessageModel();
					String type = parser.getAttributeValue(null, "type");
					messageModel.setType(type);
					String title = parser.getAttributeValue(null, "title");
					messageModel.setTitle(title);
					String desc = parser.getAttributeValue(null, "desc");
					messageModel.setDesc(desc);
					String messageId = parser.getAttributeValue(null, "messageId");
					messageModel.setMessageId(messageId);
				} else if("messageCreater".equals(node_name)) {
					// Creator, receiver and content tags write into the current messageModel, so
					// they are expected between a message's start and end tags, where messageModel
					// has been set.
					String phoneNumber = parser.getAttributeValue(null, "phoneNumber");
					messageModel.setCreatePhoneNumber(phoneNumber);
					String name = parser.getAttributeValue(null, "name");
					messageModel.setName(name);
				} else if("messageReceiver".equals(node_name)) {
					String phoneNumber = parser.getAttributeValue(null, "phoneNumber");
					messageModel.setReciverPhoneNumber(phoneNumber);
				} else if("order".equals(node_name)) {
					MessageOrder orderModel = new MessageOrder();
					String crbtId = parser.getAttributeValue(null, "crbtId");
					orderModel.setCrbtId(crbtId);
					String toneName = parser.getAttributeValue(null, "toneName");
					orderModel.setToneName(toneName);
					String orderTime = parser.getAttributeValue(null, "orderTime");
					orderModel.setOrderTime(orderTime);
					String orderPhone = parser.getAttributeValue(null, "orderPhone");
					orderModel.setOrderPhone(orderPhone);
					String singerName = parser.getAttributeValue(null, "singerName");
					orderModel.setSingerName(singerName);
					String listenUrl = parser.getAttributeValue(null, "listenUrl");
					orderModel.setListenUrl(listenUrl);
					String fullSongListenUrl = parser.getAttributeValue(null, "fullSongListenUrl");
					orderModel.setFullSongListenUrl(fullSongListenUrl);
					String toneType = parser.getAttributeValue(null, "toneType");
					orderModel.setToneType(toneType);
					// orderFrom copies the creator name already on the message, so it carries that
					// name only when messageCreater came before order in the document.
					orderModel.setOrderFrom(messageModel.getName());
					
					// Each content tag replaces the message content, so a message with several
					// content children keeps only the last one.
					messageModel.setMessageContent(orderModel);
					
				}else if("notify".equals(node_name)) {
					MessageNotify notifyModel = new MessageNotify();
					String type = parser.getAttributeValue(null, "type");
					notifyModel.setType(type);
					String listenUrl = parser.getAttributeValue(null, "listenUrl");
					notifyModel.setListenUrl(listenUrl);
					String imgUrl = parser.getAttributeValue(null, "imgUrl");
					notifyModel.setImgUrl(imgUrl);
					String toneName = parser.getAttributeValue(null, "toneName");
					notifyModel.setToneName(toneName);
					String singerName = parser.getAttributeValue(null, "singerName");
					notifyModel.setSingerName(singerName);
					String crbtId = parser.getAttributeValue(null, "crbtId");
					notifyModel.setCrbtId(crbtId);
					String toneType = parser.getAttributeValue(null, "toneType");
					notifyModel.setToneType(toneType);
					String alertToneId = parser.getAttributeValue(null, "alertToneId");
					notifyModel.setAlertToneId(alertToneId);
					String chartName = parser.getAttributeValue(null, "chartName");
					notifyModel.setChartName(chartName);
					String activityType = parser.getAttributeValue(null, "activityType");
					notifyModel.setActivityType(activityType);
					String activityUrl = parser.getAttributeValue(null, "activityUrl");
					notifyModel.setActivityUrl(activityUrl);
					String chartDetailVersion = parser.getAttributeValue(null, "chartDetailVersion");
					notifyModel.setChartDetailVersion(chartDetailVersion);
					
					String networkToneDownloadUrl = parser.getAttributeValue(null, "networkToneDownloadUrl");
					String networkToneId = parser.getAttributeValue(null, "networkToneId");
					String fileSizeStr = parser.getAttributeValue(null, "fileSize");
					// fileSize falls back to 0 when missing.
					long fileSize = 0;
					if(!MiguRingUtils.isEmpty(fileSizeStr)) {
						fileSize = Long.parseLong(fileSizeStr);
					}
					String chartContentType = parser.getAttributeValue(null, "chartContentType");
					
					notifyModel.setNetworkToneDownloadUrl(networkToneDownloadUrl);
					notifyModel.setNetworkToneId(networkToneId);
					notifyModel.setFileSize(fileSize);
					notifyModel.setChartContentType(chartContentType);
					messageModel.setMessageContent(notifyModel);
				} else if("likeUserRecord".equals(node_name)) {					//like user
					MessageLikeUserRecord userRecord = new MessageLikeUserRecord();
					String createrName = parser.getAttributeValue(null,"createrName");
					userRecord.setCreaterName(createrName);
					String createTimeStr = parser.getAttributeValue(null, "createTime");
					// createTime is set only when present, so a missing one leaves the model's
					// default.
					if(!MiguRingUtils.isEmpty(createTimeStr)) {
						long createTime = Long.parseLong(createTimeStr);
						userRecord.setCreateTime(createTime);
					}
					
					String likeUserName = parser.getAttributeValue(null,"likedUserName");
					userRecord.setLikeUserName(likeUserName);
					messageModel.setMessageContent(userRecord);
				} else if("diyMusic".equals(node_name)) {							//diy music
					MessageDiyMusic diyMusic = new MessageDiyMusic();
					String type = parser.getAttributeValue(null,"type");
					diyMusic.setType(type);
					String songDIYId = parser.getAttributeValue(null, "songDIYId");
					diyMusic.setSongDIYId(songDIYId);
					String crbtId = parser.getAttributeValue(null, "crbtId");
					diyMusic.setCrbtId(crbtId);
					String songName = parser.getAttributeValue(null, "songName");
					diyMusic.setSongName(songName);
					String listenUrl = parser.getAttributeValue(null, "listenUrl");
					diyMusic.setListenUrl(listenUrl);
					
					messageModel.setMessageContent(diyMusic);
				}
				
				break;
			case XmlPullParser.END_TAG:
				String nodeEndName = parser.getName();
				// At a result end the finished list is attached and the model is published under
				// selfMessage or otherMessage, chosen by the result's name attribute; a result
				// with any other name is parsed and then dropped.
				if("result".equals(nodeEndName)) {
					if(queryModel == null) {
						messageQueryList.clear();
						messageQueryList = null;
						break;
					}
					queryModel.setMessageQueryList(messageQueryList);
					if("selfMessage".equals(queryModel.getResultType())) {
						bundle.putParcelable("selfMessage", queryModel);
					} else if("otherMessage".equals(queryModel.getResultType())) {
						bundle.putParcelable("otherMessage", queryModel);
					}
				} else if("message".equals(nodeEndName)) {
					// A message end appends the current model and resets it, so an end tag with no
					// open message adds nothing.
					if(messageModel != null) {
						messageQueryList.add(messageModel);
						messageModel = null;
					}
					
				}
				break;
			}
			
			eventType = parser.next();
			
		} while(eventType != XmlPullParser.END_DOCUMENT);
		
		return bundle;
	}
	
	/**
	 * Delegates to analyseBasicStatusAndDescXML, so the reply yields status, desc, transId and
	 * itemExt.
	 */
	public Bundle analyseSynchronizeContacterXML(String xml)throws XmlPullParserException, IOException {
		return analyseBasicStatusAndDescXML(xml);
	}
	
	public Bundle analyseMessageReceiveNotifyXML(String xml)throws XmlPullParserException, IOException {
		
		return null;
	}
	
	/**添加关注*/
	public Bundle analyseClubUserSubscribeXML(String xml)throws XmlPullParserException, IOException{
		// Same walk as analyseBasicStatusAndDescXML, adding level and openCRBT as raw strings
		// alongside transId and itemExt.
		XmlPullParser parser = Xml.newPullParser();
		StringReader sr = new StringReader(xml);
		parser.setInput(sr);;
		
		int eventType = parser.getEventType();
		
		Bundle bundle = new Bundle();
		
		do {
			switch(eventType) {
			case XmlPullParser.START_TAG:
				String node_name = parser.getName();
				if(node_name.equals("response")) {
					String status = parser.getAttributeValue(null, "status");
					String desc = parser.getAttributeValue(null, "desc");
					String level = parser.getAttributeValue(null,"level");
					String openCrbt=parser.getAttributeValue(null, "openCRBT");
					String transiD = parser.getAttributeValue(null, "transId");
					String itemExt = parser.getAttributeValue(null, "itemExt");
					bundle.putString("level", level);
					bundle.putString("status", status);
					bundle.putString("desc", desc);
					bundle.putString("openCRBT", openCrbt);
					bundle.putString("transId", transiD);
					bundle.putString("itemExt", itemExt);
				}
				break;
			}
			eventType = parser.next();
		}while(eventType != XmlPullParser.END_DOCUMENT);
		return bundle;
	}
	
	/*赠送个彩*/
	public Bundle analyseGiveToneXml(String xml)throws XmlPullParserException, IOException{
		// Created up front, so resultList is always present and empty when no item appeared.
		ArrayList<GiveToneModel> resultList =new ArrayList<GiveToneModel>();
		Bundle bundle = new Bundle();
		XmlPullParser parser = Xml.newPullParser();			//创建XmlPullParser对象
		StringReader sr = new StringReader(xml);			//读到内存
		parser.setInput(sr);								//设置数据
		
		int eventType = parser.getEventType();				//获取Token
		do {												//循环解析
			switch(eventType) {
			case XmlPullParser.START_TAG:								//开始标签
				
				String node_name = parser.getName();
				if(node_name.equals("response")) {
					String status = parser.getAttributeValue(null,"status");
					String desc = parser.getAttributeValue(null,"desc");
					bundle.putString("status", status);
					bundle.putString("desc", desc);
					
				}else if(node_name.equals("item")){
					String phoneNumber = parser.getAttributeValue(null, "phoneNumber");
					String giveCrbtIsSucc = parser.getAttributeValue(null, "giveCrbtIsSucc");
					String giveAlertToneIsSucc = parser.getAttributeValue(null, "giveAlertToneIsSucc");
					String crbtDesc = parser.getAttributeValue(null, "crbtDesc");
					String alertToneDesc = parser.getAttributeValue(null, "alertToneDesc");
					GiveToneModel giveToneModel = new GiveToneModel();
					giveToneModel.setPhoneNumber(phoneNumber);
					// The success flags need the exact lowercase string "true", stricter than the
					// Boolean.parseBoolean used elsewhere; "TRUE" or a missing attribute counts as
					// failure.
					if("true".equals(giveCrbtIsSucc)){
						giveToneModel.setGiveCrbtIsSucc(true);
					}else{
						giveToneModel.setGiveCrbtIsSucc(false);
					}
					if("true".equals(giveAlertToneIsSucc)){
						giveToneModel.setGiveAlertToneIsSucc(true);
					}else{
						giveToneModel.setGiveAlertToneIsSucc(false);
					}
					giveToneModel.setCrbtDesc(crbtDesc);
					giveToneModel.setAlertToneDesc(alertToneDesc);
					
					resultList.add(giveToneModel);
				}
				break;
			}
			eventType = parser.next();							//继续读取下一个Token
		} while(eventType != XmlPullParser.END_DOCUMENT);
		
		bundle.putParcelableArrayList("resultList", resultList);
		
		return bundle;
	}
	/*单曲评论和相关点赞详情*/
	public Bundle analyseSongCommentAndLikeSongDetail(String xml) throws XmlPullParserException,IOException{
		ArrayList<CommentInfoModel>resultList =new ArrayList<CommentInfoModel>();
		Bundle bundle =new Bundle();
		XmlPullParser parser = Xml.newPullParser();           // 创建一个XmlPullParser对象
		StringReader sr = new StringReader(xml);              //读到内存中
		parser.setInput(sr);     							  //设置数据
		int eventType = parser.getEventType(); 				 //获取Token

		do{
			switch(eventType){
			case XmlPullParser.START_TAG:						 //开始标签
				String node_name = parser.getName();             
				if(node_name.equals("response")){
					String status =parser.getAttributeValue(null, "status");
					String desc = parser.getAttributeValue(null, "desc");
					String commentSumStr =parser.getAttributeValue(null, "commentSum");
					String likeSongSumStr = parser.getAttributeValue(null, "likeSongSum");
					String isLikedBySelfStr = parser.getAttributeValue(null, "isLikedBySelf");
					// The counts and the isLikedBySelf flag are put only when present, so getInt
					// returns 0 and getBoolean returns false for a reply that omits them.
					if (!MiguRingUtils.isEmpty(commentSumStr)) {
						int commentSum = Integer.parseInt(commentSumStr);
						bundle.putInt("commentSum", commentSum);
					}
					if (!MiguRingUtils.isEmpty(likeSongSumStr)) {
						int likeSongSum = Integer.parseInt(likeSongSumStr);
						bundle.putInt("likeSongSum", likeSongSum);
					}
					if(!MiguRingUtils.isEmpty(isLikedBySelfStr)){
						boolean isLikedBySelf = Boolean.parseBoolean(isLikedBySelfStr);
						bundle.putBoolean("isLikedBySelf", isLikedBySelf);
					}
					bundle.putString("status", status);
					bundle.putString("desc", desc);
				}else if(node_name.equals("item")){
					String createrName =parser.getAttributeValue(null, "createrName");
					String content =parser.getAttributeValue(null, "content");
					String createTime =parser.getAttributeValue(null, "createTime");
					// The faceId attribute supplies the comment id.
					String commentId= parser.getAttributeValue(null, "faceId");
					CommentInfoModel commentInfoModel =new CommentInfoModel();
					commentInfoModel.setCommentCreaterName(createrName);
					commentInfoModel.setCommentContent(content);
					commentInfoModel.setCommentCreateTime(createTime);
					commentInfoModel.setCommentId(commentId);
					resultList.add(commentInfoModel);
				}
				break;
			}
			
			eventType = parser.next();
			
		}while(eventType!=XmlPullParser.END_DOCUMENT);
		
		bundle.putParcelableArrayList("resultList", resultList);
		return bundle;
	}

	public Bundle analyseFriendMessageSync(String xml)throws  XmlPullParserException, IOException{
		// resultList is created up front but only published when non-empty, so an empty reply
		// leaves the key absent.
		ArrayList<MessageModel> resultList =new ArrayList<MessageModel>();
		Bundle bundle = new Bundle( );
		XmlPullParser parser =Xml.newPullParser();
		StringReader sr =new StringReader(xml);
		// model is the message being filled; a message start tag sets it and its end tag clears
		// it, and each child handler checks it for null, so child tags outside a message are read
		// and discarded.
		MessageModel model =null;
		parser.setInput(sr);
		int eventType=parser.getEventType();
		do{
			switch(eventType){
			case XmlPullParser.START_TAG:
				String node_name = parser.getName();
				if(node_name.equals("response")){            //response
					String status =parser.getAttributeValue(null, "status");
					String desc =parser.getAttributeValue(null, "desc");
					bundle.putString("status", status);
					bundle.putString("desc", desc);
					
				}else if(node_name.equals("message")){
					String type =parser.getAttributeValue(null, "type");
					String desc =parser.getAttributeValue(null, "desc");
					String messageId =parser.getAttributeValue(null, "messageId");
					model = new MessageModel();
					model.setType(type);
					model.setDesc(desc);
					model.setMessageId(messageId);
				}else if(node_name.equals("messageCreater")) {
					String createrPhoneNumber = parser.getAttributeValue(null, "phoneNumber");
					String createrName = parser.getAttributeValue(null, "name");
					// Creator phone and name go onto the open message only; with no open message
					// they are dropped.
					if(model!=null){
						model.setCreatePhoneNumber(createrPhoneNumber);
						model.setName(createrName);
					}
					
				}else if(node_name.equals("messageReceiver")) {
					String  receiverPhoneNumber = parser.getAttributeValue(null, "phoneNumber");
					if(model!=null){
						model.setReciverPhoneNumber(receiverPhoneNumber);
					}
					
				}else if(node_name.equals("likeUserRecord")){  //点赞我的用户
					MessageLikeUserRecord likeUserModel =new MessageLikeUserRecord();
					String createrName =parser.getAttributeValue(null, "createrName");
					String likeUserName = parser.getAttributeValue(null, "likedUserName");
					String createTimeStr = parser.getAttributeValue(null, "createTime");
					long createTime =0;
					if(!MiguRingUtils.isEmpty(createTimeStr)){
						createTime =Long.parseLong(createTimeStr);
					}
					likeUserModel.setCreaterName(createrName);
					likeUserModel.setLikeUserName(likeUserName);
					likeUserModel.setCreateTime(createTime);
					if(model!=null){
						model.setMessageContent(likeUserModel);
					}
				}  else if(node_name.equals("likeSongRecord")){    //赞过我的彩铃
					// A likeSongRecord fills a MessageLikeOrListenSongRecord; createTime stays 0
					// when missing.
					MessageLikeOrListenSongRecord likeSongModel = new MessageLikeOrListenSongRecord();
				
					String alertToneId =parser.getAttributeValue(null, "alertToneId");
					String crbtId =parser.getAttributeValue(null, "crbtId");
					String createrName =parser.getAttributeValue(null, "createrName");
					
					String createTimeStr = parser.getAttributeValue(null,"createTime");
					long createTime = 0;
					if(!MiguRingUtils.isEmpty(createTimeStr)){
						createTime =Long.parseLong(createTimeStr);
					}
					String imgUrl =parser.getAttributeValue(null, "imgUrl");
					String listenUrl =parser.getAttributeValue(null, "listenUrl");
					String toneName =parser.getAttributeValue(null, "toneName");
					String toneType =parser.getAttributeValue(null, "toneType");
					
					likeSongModel.setAlertToneId(alertToneId);
					likeSongModel.setCrbtId(crbtId);
					likeSongModel.setCreaterName(createrName);
					likeSongModel.setCreateTime(createTime);
					likeSongModel.setImgUrl(imgUrl);
					likeSongModel.setListenUrl(listenUrl);
					likeSongModel.setToneName(toneName);
					likeSongModel.setToneType(toneType);
					
					if(model!=null){
						model.setMessageContent(likeSongModel);
					}
				}else if(node_name.equals("comment")){   //评论
					MessageComment CommentModel = new MessageComment();
				
					String alertToneId =parser.getAttributeValue(null, "alertToneId");
					String crbtId =parser.getAttributeValue(null, "crbtId");
					String createrName =parser.getAttributeValue(null, "createrName");
					
					String createTimeStr = parser.getAttributeValue(null, "createTime");
					long createTime =0;
					if(!MiguRingUtils.isEmpty(createTimeStr)){
						createTime =Long.parseLong(createTimeStr);
					}
					String imgUrl =parser.getAttributeValue(null, "imgUrl");
					String listenUrl =parser.getAttributeValue(null, "listenUrl");
					String toneName =parser.getAttributeValue(null, "toneName");
					String toneType =parser.getAttributeValue(null, "toneType");
					
					CommentModel.setAlertToneId(alertToneId);
					CommentModel.setCrbtId(crbtId);
					CommentModel.setCreaterName(createrName);
					CommentModel.setCreateTime(createTime);
					CommentModel.setImgUrl(imgUrl);
					CommentModel.setListenUrl(listenUrl);
					CommentModel.setToneName(toneName);
					CommentModel.setToneType(toneType);
					if(model!=null){
						model.setMessageContent(CommentModel);
					}
					
				}else if(node_name.equals("listenOnline")){   //在线试听
					// listenOnline uses the same MessageLikeOrListenSongRecord type as
					// likeSongRecord, with identical attributes.
					MessageLikeOrListenSongRecord ListenOnlineModel = new MessageLikeOrListenSongRecord();
				
					String alertToneId =parser.getAttributeValue(null, "alertToneId");
					String crbtId =parser.getAttributeValue(null, "crbtId");
					String createrName =parser.getAttributeValue(null, "createrName");
					
					String createTimeStr = parser.getAttributeValue(null, "createTime");
					long createTime =0;
					if(!MiguRingUtils.isEmpty(createTimeStr)){
						createTime =Long.parseLong(createTimeStr);
					}
					String imgUrl =parser.getAttributeValue(null, "imgUrl");
					String listenUrl =parser.getAttributeValue(null, "listenUrl");
					String toneName =parser.getAttributeValue(null, "toneName");
					String toneType =parser.getAttributeValue(null, "toneType");
					
					ListenOnlineModel.setAlertToneId(alertToneId);
					ListenOnlineModel.setCrbtId(crbtId);
					ListenOnlineModel.setCreaterName(createrName);
					ListenOnlineModel.setCreateTime(createTime);
					ListenOnlineModel.setImgUrl(imgUrl);
					ListenOnlineModel.setListenUrl(listenUrl);
					ListenOnlineModel.setToneName(toneName);
					ListenOnlineModel.setToneType(toneType);
					if(model!=null){
						model.setMessageContent(ListenOnlineModel);
					}
					
				}
				else if(node_name.equals("order")){   //订购
					// The order here reads imgUrl but not singerName or fullSongListenUrl, unlike
					// the order handler in analyseHeartbeatXML.
					MessageOrder orderModel = new MessageOrder();
				
					String  crbtId=parser.getAttributeValue(null, "crbtId");
					String  orderPhone =parser.getAttributeValue(null, "orderPhone");
					String orderTime =parser.getAttributeValue(null, "orderTime");
					String imgUrl =parser.getAttributeValue(null, "imgUrl");
					String listenUrl =parser.getAttributeValue(null, "listenUrl");
					String toneName =parser.getAttributeValue(null, "toneName");
					String toneType =parser.getAttributeValue(null, "toneType");
					
					orderModel.setCrbtId(crbtId);
					orderModel.setOrderPhone(orderPhone);
					orderModel.setOrderTime(orderTime);
					orderModel.setImgUrl(imgUrl);
					orderModel.setListenUrl(listenUrl);
					orderModel.setToneName(toneName);
					orderModel.setToneType(toneType);
					if(model!=null){
						model.setMessageContent(orderModel);
					}
					
				}
				
				break;
			case XmlPullParser.END_TAG:
				String endName=parser.getName();
				// At a message end the fields are copied into a new MessageModel and that copy is
				// stored; it carries type, desc, messageId, creator phone and name, receiver phone
				// and content, which are exactly the fields the start tags set.
				if(endName.equals("message")){
					if(model!=null){
						MessageModel message =new MessageModel();
						message.setType(model.getType());
						message.setDesc(model.getDesc());
						message.setMessageId(model.getMessageId());
						message.setCreatePhoneNumber(model.getCreatePhoneNumber());
						message.setName(model.getName());
						message.setReciverPhoneNumber(model.getReciverPhoneNumber());
						message.setMessageContent(model.getMessageContent());
						resultList.add(message);
						model = null;
					}
					
				}
				break;
					
			}	
			eventType=parser.next();
			
		}while(eventType!=XmlPullParser.END_DOCUMENT);
		// The key is absent when no message completed.
		if(!resultList.isEmpty()){
			bundle.putParcelableArrayList("resultList", resultList);
		}
		
		
		return bundle;
		
	}
	/*点赞我的用户*/
	 public  Bundle analyseLikeUserDetail(String xml)throws XmlPullParserException, IOException{
		 ArrayList<UserLikeModel> resultList =new ArrayList<UserLikeModel>();
		 Bundle bundle =new Bundle();
		 XmlPullParser parser =Xml.newPullParser();
		 StringReader sr =new StringReader(xml);
		 
		 parser.setInput(sr);
		 int eventType =parser.getEventType();
		 do{
			 switch(eventType){
			 case XmlPullParser.START_TAG:
				 String node_name = parser.getName();
				 if(node_name.equals("response")){
					String status = parser.getAttributeValue(null, "status");
					String desc =parser.getAttributeValue(null, "desc");
					String likeUserSumStr =parser.getAttributeValue(null, "likeUserSum");
					// likeUserSum is put only when present, so getInt returns 0 for a reply
					// without it.
					if(!MiguRingUtils.isEmpty(likeUserSumStr)){
						int likeUserSum =Integer.parseInt(likeUserSumStr);
						bundle.putInt("likeUserSum", likeUserSum);
					}
					bundle.putString("status", status);
					bundle.putString("desc", desc);
					
				 }else  if(node_name.equals("item")){
					String createrName = parser.getAttributeValue(null, "createrName");
					String actionContent =parser.getAttributeValue(null, "actionContent");
					// faceId is stored as sent; createTime below stays 0 when missing.
					String faceId =parser.getAttributeValue(null, "faceId");
					String createTimeStr =parser.getAttributeValue(null, "createTime");
					long createTime = 0;
					if(!MiguRingUtils.isEmpty(createTimeStr)){
						createTime =Long.parseLong(createTimeStr);
					}
					String likeUserId =parser.getAttributeValue(null, "likeUserId");
					UserLikeModel userLikeModel = new UserLikeModel();
					userLikeModel.setCreaterName(createrName);
					userLikeModel.setActionContent(actionContent);
					userLikeModel.setFaceId(faceId);
					userLikeModel.setCreateTime(createTime);
					userLikeModel.setLikeUserId(likeUserId);
					resultList.add(userLikeModel);
				 }
				 
				 break;
			 }
			 
			 eventType=parser.next();
			 
		 }while(eventType!=XmlPullParser.END_DOCUMENT);
		 
		 // Always present, since the list was created up front; empty when there were no items.
		 bundle.putParcelableArrayList("resultList", resultList);
		 
		 return bundle;
	 }
	 //获取搜搜联想词列表;
	 public  Bundle analyseGetSearchKeywordListByPre(String xml)throws XmlPullParserException, IOException{
		 ArrayList<String> resultList =new ArrayList<String>();
		 Bundle bundle =new Bundle();
		 XmlPullParser parser =Xml.newPullParser();
		 StringReader sr =new StringReader(xml);
		 
		 parser.setInput(sr);
		 int eventType =parser.getEventType();
		 
		 do{
			 switch(eventType){
			 
			 case XmlPullParser.START_TAG:
				 
				 String node_name =parser.getName();
				 if(node_name.equals("response")){
					 
					 String status =parser.getAttributeValue(null,"status");
					 String desc = parser.getAttributeValue(null, "desc");
					 bundle.putString("status", status);
					 bundle.putString("desc", desc);
					 
				 }else if(node_name.equals("item")){
					 String keyword =parser.getAttributeValue(null, "keyword");
					 // Empty or missing keywords are skipped, so the list holds only usable
					 // entries.
					 if(!MiguRingUtils.isEmpty(keyword)){
						 resultList.add(keyword);
					 }
				 }
				 
				 break;
			 
			 }
			 
			eventType=parser.next();
		 }while(eventType!=XmlPullParser.END_DOCUMENT);
		 // Always written, an empty list when nothing matched.
		 bundle.putStringArrayList("resultList", resultList);
		return bundle;
		 
	 }
	 
	/**解析封面数据*/
	public Bundle analyseCoverData(String xml)throws XmlPullParserException , IOException{
		Bundle response = new Bundle();
		
		// Each list is created by its chartNameIn tag; the matching item tags add to it, so that
		// tag must appear before them.
		ArrayList<ADModel> homePageList = null;
		ArrayList<ADModel> topList = null;
		
		XmlPullParser parser = Xml.newPullParser();
		StringReader sr = new StringReader(xml);
		parser.setInput(sr);
		
		int eventType = parser.getEventType();
		do {
			switch(eventType) {
			case XmlPullParser.START_TAG:
				String node_name = parser.getName();
				if(node_name.equals("response")) {
					String status = parser.getAttributeValue(null, "status");
					String desc = parser.getAttributeValue(null, "desc");
					
					String url = parser.getAttributeValue(null, "url");
					String verStr = parser.getAttributeValue(null, "coverVersion");
					String typeStr = parser.getAttributeValue(null, "type");
					String vipFreeForDiyDeadlineNoticeUrl = parser.getAttributeValue(null, "vipFreeForDiyDeadlineNoticeUrl");
					// The current user is read from UserProfile, so a user model has to be in
					// place already, as analyseLoginRegistXML sets it; the notice URL is written
					// onto it even when the attribute is missing and thus null.
					UserModel userModel = UserProfile.getInstance().getUserModel();
					userModel.setVipFreeForDiyDeadlineNoticeUrl(vipFreeForDiyDeadlineNoticeUrl);
					long version = 0;
					if(!MiguRingUtils.isEmpty(verStr)) {
						version = Long.parseLong(verStr);
					}
					// CoverTools.getCoverDataType turns the type string into the int switched on
					// below; a type outside 1 to 5 leaves the model with only url, version and
					// type.
					int type = CoverTools.getCoverDataType(typeStr);
					
					CoverModel model = new CoverModel();
					model.setUrl(url);
					model.setCoverVersion(version);
					model.setType(type);
					
					// Each case reads only the attributes of its kind of cover, so the model's
					// other fields keep their defaults.
					switch(type) {
					case 1:		//theme tone
						
						String toneName = parser.getAttributeValue(null, "toneName");
						String singerName = parser.getAttributeValue(null, "singerName");
						String toneId = parser.getAttributeValue(null, "toneId");
						String listenUrl = parser.getAttributeValue(null, "listenUrl");
						String downloadUrl = parser.getAttributeValue(null, "downloadUrl");
						
						model.setToneName(toneName);
						model.setSingerName(singerName);
						model.setToneId(toneId);
						model.setListenUrl(listenUrl);
						model.setDownloadUrl(downloadUrl);
						break;
					// Types 2, 3 and 5 read the same four chart attributes; chartDetailVersion
					// stays a string here, unlike the int parsed in analysePicWallItemNode.
					case 2:
					case 3:
						String chartName = parser.getAttributeValue(null, "chartName");
						String aliasName = parser.getAttributeValue(null, "aliasName");
						String chartDetailVersion = parser.getAttributeValue(null, "chartDetailVersion");
						String chartContentType = parser.getAttributeValue(null, "chartContentType");
						
						model.setChartName(chartName);
						model.setAliasName(aliasName);
						model.setChartDetailVersion(chartDetailVersion);
						model.setChartContentType(chartContentType);
						break;
					case 4:		//activity
						String activityUrl = parser.getAttributeValue(null, "activityUrl");
						model.setActivityUrl(activityUrl);
						break;
					case 5:
						String chartNameStr = parser.getAttributeValue(null, "chartName");
						String aliasNameStr = parser.getAttributeValue(null, "aliasName");
						String chartDetailVersionStr = parser.getAttributeValue(null, "chartDetailVersion");
						String chartContentTypeStr = parser.getAttributeValue(null, "chartContentType");
						
						model.setChartName(chartNameStr);
						model.setAliasName(aliasNameStr);
						model.setChartDetailVersion(chartDetailVersionStr);
						model.setChartContentType(chartContentTypeStr);
						break;
					default:
						break;
					}
					
					response.putString("status", status);
					response.putString("desc", desc);
					
					// The cover model travels with putSerializable, while the lists below use
					// Parcelable.
					response.putSerializable("coverModel", model);
				} else if (node_name.equals("homePageItem")) {
					
					ADModel model = analysePicWallItemNode(parser);
					if(model != null) {
						homePageList.add(model);
					}
				}else if (node_name.equals("chartNameInHomePageList")) {
					
					// Created once on the first chartNameInHomePageList tag; later such tags reuse
					// it.
					if(homePageList == null) {
						homePageList = new ArrayList<ADModel>();
					}
					
				} else if(node_name.equals("chartNameInTopList")) {
					if(topList == null) {
						topList = new ArrayList<ADModel>();
					}
				} else if(node_name.equals("topListItem")) {
					ADModel model = analysePicWallItemNode(parser);
					if(model != null) {
						// Top list entries are kept only when their type is charts or
						// networkToneCharts; other recognised types are parsed and then dropped.
						if("charts".equals(model.getType()) || "networkToneCharts".equals(model.getType())) {
							topList.add(model);
						}
					}
				}
				break;
			}
			
			eventType = parser.next();
			
		} while(eventType != XmlPullParser.END_DOCUMENT);
		
		// Both lists are put only when non-empty, so their keys are absent otherwise.
		if(homePageList != null && !homePageList.isEmpty()) {
			response.putParcelableArrayList("homePageList", homePageList);
		}
		
		if(topList != null && !topList.isEmpty()) {
			response.putParcelableArrayList("topList", topList);
		}
		return response;
	}
	
	/**
	 * Refreshes the existing user profile from the reply, but only under the status and phone
	 * checks below; the bundle itself gets just status and desc.
	 */
	public Bundle analyseUpdateUserInfoXML(String xml) throws XmlPullParserException, IOException {
		XmlPullParser parser = Xml.newPullParser();
		StringReader sr = new StringReader(xml);
		parser.setInput(sr);
		
		int eventType = parser.getEventType();
		
		Bundle bundle = new Bundle();
		
		do {
			switch(eventType) {
			case XmlPullParser.START_TAG:
				
				String node_name = parser.getName();
				if(node_name.equals("response")) {
					
					String status = parser.getAttributeValue(null, "status");
					String desc = parser.getAttributeValue(null, "desc");
					bundle.putString("status", status);
					bundle.putString("desc", desc);
					
					// Profile fields are refreshed only for this exact status string; for any
					// other status the method returns status and desc and leaves the profile
					// alone.
					if("1320".equals(status)) {
						// The existing UserModel is changed in place rather than replaced, so
						// validId, loginType and bindingPhoneNumber keep their login values and
						// AppConfig is not touched; the phone check reads getPhoneNumber on it, so
						// a user model must already exist.
						UserModel userModel = UserProfile.getInstance().getUserModel();
						String phoneNumber = parser.getAttributeValue(null, "phoneNumber");
						//检测获取到的手机号是否是当前用户的
						if(phoneNumber != null && phoneNumber.equals(userModel.getPhoneNumber())) {
							
							// The value equals the stored number, so this leaves the phone number
							// as it was.
							userModel.setPhoneNumber(phoneNumber);
							//add other description
							String sponsor = parser.getAttributeValue(null, "sponsor");
							String province = parser.getAttributeValue(null, "province");
							String city = parser.getAttributeValue(null, "city");
							String openCRBT = parser.getAttributeValue(null, "openCRBT");
							String level = parser.getAttributeValue(null, "level");
							String vipEnable = parser.getAttributeValue(null, "openVipEnable");
							String loopTypeStr = parser.getAttributeValue(null, "loopType");
							String inviteRecordUrl = parser.getAttributeValue(null, "queryInviteRecordUrl");
							String nickName = parser.getAttributeValue(null, "nickName");
							String avatarImgUrl= parser.getAttributeValue(null, "imgUrl");
							String countOfUpload= parser.getAttributeValue(null, "countOfUpload");
							String crbtNumber= parser.getAttributeValue(null, "crbtNumber");
							
							String itemIdA = parser.getAttributeValue(null, "itemIdA");		
							String itemIdB = parser.getAttributeValue(null, "itemIdB");		
							String itemIdC = parser.getAttributeValue(null, "itemIdC");		
							String itemIdD = parser.getAttributeValue(null, "itemIdD");							
							String IDType = parser.getAttributeValue(null,"idType");		
							String itemMethod = parser.getAttributeValue(null,"itemMethod");	
							
							
							// Defaults match analyseLoginRegistXML: 0 for loopType and the sizes,
							// -1 for the upload limit, and non-numeric text throws
							// NumberFormatException.
							int loopType=0;
							if(!MiguRingUtils.isEmpty(loopTypeStr)){
								loopType=Integer.parseInt(loopTypeStr);
							}
							
							long mp3MaxFileSize = 0;
							String mp3MaxFileSizeStr = parser.getAttributeValue(null, "mp3MaxFileSize");
							if(!MiguRingUtils.isEmpty(mp3MaxFileSizeStr)){
								mp3MaxFileSize = Long.parseLong(mp3MaxFileSizeStr);
							}
							
							String wavMaxFileSizeStr = parser.getAttributeValue(null, "wavMaxFileSize");
							long wavMaxFileSize = 0;
							if(!MiguRingUtils.isEmpty(wavMaxFileSizeStr)){
								wavMaxFileSize = Long.parseLong(wavMaxFileSizeStr);
							}
							
							String uploadDIYMusicMaxNumStr = parser.getAttributeValue(null, "uploadDIYMusicMaxNum");
							int uploadDIYMusicMaxNum = -1;
							if (!MiguRingUtils.isEmpty(uploadDIYMusicMaxNumStr)) {
								uploadDIYMusicMaxNum = Integer.parseInt(uploadDIYMusicMaxNumStr);
							}
							
							// As in the login parser, DIY music use stays allowed unless the
							// attribute is present and false.
							boolean canUseDIYMusic = true;
							String canUseDIYMusicStr = parser.getAttributeValue(null, "canUseDIYMusic");
							if(!MiguRingUtils.isEmpty(canUseDIYMusicStr)) {
								canUseDIYMusic = Boolean.parseBoolean(canUseDIYMusicStr);
							}
							
							boolean canUseCRBTMonthly = false;
							String canUseCRBTMonthlyStr = parser.getAttributeValue(null, "canUseCRBTMonthly");
							if(MiguRingUtils.isEmpty(canUseCRBTMonthlyStr)) {
								canUseCRBTMonthly = false;
							} else {
								canUseCRBTMonthly = Boolean.parseBoolean(canUseCRBTMonthlyStr);
							}
							
							boolean openCRBTMonthly = false;
							String openCRBTMonthlyStr = parser.getAttributeValue(null, "openCRBTMonthly");
							if(MiguRingUtils.isEmpty(openCRBTMonthlyStr)) {
								openCRBTMonthly = false;
							} else {
								openCRBTMonthly = Boolean.parseBoolean(openCRBTMonthlyStr);
							}
							
							int CRBTMonthlyFee = 0;
							String CRBTMonthlyFeeStr = parser.getAttributeValue(null, "crbtMonthlyFee");
							if(MiguRingUtils.isEmpty(CRBTMonthlyFeeStr)) {
								CRBTMonthlyFee = 0;
							} else {
								CRBTMonthlyFee = Integer.parseInt(CRBTMonthlyFeeStr);
							}
							
							String CRBTMonthlyLevelDiscounts = parser.getAttributeValue(null, "crbtMonthlyLevelDiscounts");
							boolean openDIYMonthly = false;
							String openDIYMonthlyStr = parser.getAttributeValue(null, "openDIYMonthly");
							if (MiguRingUtils.isEmpty(openDIYMonthlyStr)) {
								openDIYMonthly = false;
							} else {
								openDIYMonthly = Boolean.parseBoolean(openDIYMonthlyStr);
							}
							
							boolean centerCrbtGateway = false;
							String centerCrbtGatewayStr = parser.getAttributeValue(null, "centerCrbtGateway");
							if (MiguRingUtils.isEmpty(centerCrbtGatewayStr)) {
								centerCrbtGateway = false;
							} else {
								centerCrbtGateway = Boolean.parseBoolean(centerCrbtGatewayStr);
							}
							
							boolean isMiguPassport = false ;
							String isMiguPassportStr = parser.getAttributeValue(null, "isMiguPassport");
							if(MiguRingUtils.isEmpty(isMiguPassportStr)){
								isMiguPassport = false;
							}else{
								isMiguPassport = Boolean.parseBoolean(isMiguPassportStr);
							}
							String passId = parser.getAttributeValue(null, "passId");
							String identityId = parser.getAttributeValue(null, "identityID");
							// From here the parsed values overwrite the model's fields, including
							// nulls for attributes the reply omits.
							userModel.setServiceName(sponsor);
							userModel.setProvince(province);
							userModel.setCity(city);
							if(openCRBT != null && Boolean.parseBoolean(openCRBT)) {
								userModel.setOpenCrbt(true);
							} else {
								userModel.setOpenCrbt(false);
							}
							if(vipEnable != null){
								userModel.setVipEnable(Boolean.parseBoolean(vipEnable));
							}
							userModel.setMusicVipType(level);
							userModel.setInviteRecordUrl(inviteRecordUrl);
							userModel.setLoopType(loopType);
							userModel.setMp3MaxFileSize(mp3MaxFileSize);
							userModel.setWavMaxFileSize(wavMaxFileSize);
							userModel.setUploadDIYMuisMaxNum(uploadDIYMusicMaxNum);
							userModel.setCanUseDIYMusic(canUseDIYMusic);
							userModel.setCanUseCRBTMonthly(canUseCRBTMonthly);
							userModel.setOpenCRBTMonthly(openCRBTMonthly);
							userModel.setCRBTMonthlyFee(CRBTMonthlyFee);
							userModel.setCRBTMonthlyLevelDiscounts(CRBTMonthlyLevelDiscounts);
							
							userModel.setNickName(nickName);
							userModel.setAvatarImgUrl(avatarImgUrl);
							userModel.setCountOfUpload(MiguRingUtils.isEmpty(countOfUpload) ? 0 : Integer.parseInt(countOfUpload));
							userModel.setCountOfCrbt(MiguRingUtils.isEmpty(crbtNumber) ? 0 : Integer.parseInt(crbtNumber));
							userModel.setOpenDIYMonthly(openDIYMonthly);
							userModel.setCenterCrbtGateway(centerCrbtGateway);
							userModel.setMiguPassport(isMiguPassport);
							userModel.setPassId(passId);
							userModel.setIdentityId(identityId);
							userModel.setItemIdA(itemIdA);
							userModel.setItemIdB(itemIdB);
							userModel.setItemIdC(itemIdC);
							userModel.setItemIdD(itemIdD);
							userModel.setIDType(IDType);
							userModel.setItemMethod(itemMethod);
						}
					}
				}
				break;
			}
			
			eventType = parser.next();
			
		} while(eventType != XmlPullParser.END_DOCUMENT);
		
		// The bundle never carries profile data; callers read the refreshed values from
		// UserProfile.
		return bundle;
	}
	
	/**
	 * Sets Constants.CHANNEL and Constants.SECOND_CHANNEL from the text of root child elements
	 * named channel_id and second_channel, using a DOM parse. Failures are printed and swallowed,
	 * so on a parse error both constants keep their previous values; a null strXml throws
	 * NullPointerException from getBytes.
	 */
	public static void parserConfig(String strXml) {
		InputStream in = null;
		try {
			in = new ByteArrayInputStream(strXml.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e1) {
               // Every Java platform must support UTF-8, so this catch is not reached in practice
               // and in is set.
               e1.printStackTrace();
		}
		if (in != null) {
               DocumentBuilderFactory factory = DocumentBuilderFactory
						.newInstance();
			// refuse DOCTYPE declarations where the parser supports it, so no external entities get resolved
			try {
				factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			}
			try {
				DocumentBuilder dombuild;
				dombuild = factory.newDocumentBuilder();
				Document dom = dombuild.parse(in);
				Element root = dom.getDocumentElement();
				NodeList personChilds = root.getChildNodes();
				// Only direct children of the root are examined and non-element nodes such as
				// whitespace text are skipped, so nested channel_id elements are ignored; if a
				// name repeats, the later element wins.
				for (int j = 0; j < personChilds.getLength(); j++) {
					if (personChilds.item(j).getNodeType() == Node.ELEMENT_NODE) {
						Element childElement = (Element) personChilds.item(j);
						if ("channel_id".equals(childElement.getNodeName())) {
							if(childElement.getFirstChild()!=null){
								// The first child node is normally the element's text; an empty
								// element has none and leaves the constant untouched, and
								// whitespace around the text is kept as is.
								String channel_id = childElement.getFirstChild().getNodeValue();
                                 Constants.CHANNEL = channel_id;
							}
						}
						else if ("second_channel".equals(childElement.getNodeName())) {
                               if(childElement.getFirstChild()!=null){
                            	   String second_channel = childElement.getFirstChild().getNodeValue();
                            	   Constants.SECOND_CHANNEL = second_channel;
                               }
						}
					}
				}
			} catch (ParserConfigurationException e) {
                  e.printStackTrace();
			} catch (IOException e) {
                  e.printStackTrace();
			} catch (SAXException e) {
                  e.printStackTrace();
			}
		}
	}
}
