/*
 * Holds the signed-in user's account state as one Serializable object: identity and login fields,
 * service and region, subscription and VIP flags, upload limits, profile details and item ids. It
 * also caches a map from id to ColorRingModel, plus two id lists that split those entries into
 * used and unused, which UserProfile keeps in step. The getters create the three collections
 * lazily, and setMyringTypeAndClean empties all three when the ring type changes. Most other
 * members are plain accessors.
 */
package com.ixbenia.miguring.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class UserModel implements Serializable {

	//登录账户类型
	private String loginType;

	//绑定的手机号码
	private String bindingPhoneNumber;

	//账号ID
	private String identityID;

	//登录ID
	private String passId;

	private boolean isMiguPassport;

	//标识用户是否失效
	private boolean isUserFailure;

	//铃音是否为空
	private boolean isCrbtEmpty;

	//用户的手机号码(可能为空)
	private String phoneNumber;

	//服务商名称
	private String serviceName;

	//是否开通了彩铃业务 true为开通 false为没有开通
	private boolean isOpenCrbt;

	/**
	 * Public, and null until its getter first runs. Code touching the field directly must handle
	 * null, while getCRBTDataMap never returns null. Serializing a populated map also needs
	 * ColorRingModel to be Serializable.
	 */
	public HashMap<String, ColorRingModel> CRBTDataMap;
	/**
	 * Ids of CRBTDataMap entries counted as used. UserProfile.addCRBTbyId adds each id to either
	 * this list or CRBTunusedList, not both.
	 */
	public ArrayList<String> CRBTusedList;
	public ArrayList<String> CRBTunusedList;

	private String acountImsi;

	private boolean vipEnable;
	private boolean isOnlyOneToneInPlayList;
	private String musicVipType;
	/**
	 * Size limits are only stored here; nothing in this class checks files against them.
	 */
	private long mp3MaxFileSize;
	private long wavMaxFileSize;
	private int uploadDIYMuisMaxNum;
	private boolean canUseDIYMusic;
	private boolean canUseCRBTMonthly;
	private boolean openCRBTMonthly;
	private boolean openDIYMonthly;
	private boolean centerCrbtGateway;
	private String validId;
	private String province;
	private String city;
	private int loopType;
	private String coloringType;

	private String inviteRecordUrl;

	private int CRBTMonthlyFee;//彩铃月费
	private String CRBTMonthlyLevelDiscounts;//彩铃连续包月等级折扣

	private String nickName;
	private String avatarImgUrl;
	private int countOfUpload;
	private int countOfCrbt;

	private String itemIdA;
	private String itemIdB;
	private String itemIdC;
	private String itemIdD;
	private String itemIdE;
	private String IDType;
	private String itemMethod;
	private String vipFreeForDiyDeadlineNoticeUrl;

	public String getLoginType() {
		return loginType;
	}

	public void setLoginType(String loginType) {
		this.loginType = loginType;
	}

	public String getBindingPhoneNumber() {
		return bindingPhoneNumber;

	}

	public void setBindingPhoneNumber(String bindingPhoneNumber) {
		this.bindingPhoneNumber = bindingPhoneNumber;
	}

	/**
	 * The accessors are spelled Id while the field is identityID, which matters when searching for
	 * uses.
	 */
	public String getIdentityId() {
		return identityID;
	}

	public void setIdentityId(String identityId) {
		this.identityID = identityId;
	}

	public String getPassId() {
		return passId;
	}

	public void setPassId(String passId) {
		this.passId = passId;
	}

	public boolean isMiguPassport() {
		return isMiguPassport;
	}

	public void setMiguPassport(boolean isMiguPassport) {
		this.isMiguPassport = isMiguPassport;
	}

	public boolean isUserFailure() {
		return isUserFailure;
	}

	public void setUserFailure(boolean isUserFailure) {
		this.isUserFailure = isUserFailure;
	}

	public boolean isCrbtEmpty() {
		return isCrbtEmpty;
	}

	public void setCrbtEmpty(boolean isCrbtEmpty) {
		this.isCrbtEmpty = isCrbtEmpty;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public boolean isOpenCrbt() {
		return isOpenCrbt;
	}

	public void setOpenCrbt(boolean isOpenCrbt) {
		this.isOpenCrbt = isOpenCrbt;
	}

	public boolean isVipEnable() {
		return vipEnable;
	}

	public void setVipEnable(boolean vipEnable) {
		this.vipEnable = vipEnable;
	}

	public String getMusicVipType() {
		return musicVipType;
	}

	public void setMusicVipType(String musicVipType) {
		this.musicVipType = musicVipType;
	}

	public String getInviteRecordUrl() {
		return inviteRecordUrl;
	}

	public void setInviteRecordUrl(String inviteRecordUrl) {
		this.inviteRecordUrl = inviteRecordUrl;
	}

	/**
	 * Creates an empty map on the first call, so callers can add or clear without a null check.
	 * The same instance comes back on later calls until the public field is reassigned.
	 */
	public HashMap<String, ColorRingModel> getCRBTDataMap() {
		if (CRBTDataMap == null)
			CRBTDataMap = new HashMap<String, ColorRingModel>();
		return CRBTDataMap;
	}

	/**
	 * Created lazily like getCRBTDataMap. The caller gets the live list, so any change the caller
	 * makes changes this model too.
	 */
	public ArrayList<String> getCRBTusedList() {
		if (CRBTusedList == null)
			CRBTusedList = new ArrayList<String>();
		return CRBTusedList;
	}

	public ArrayList<String> getCRBTunusedList() {
		if (CRBTunusedList == null)
			CRBTunusedList = new ArrayList<String>();
		return CRBTunusedList;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getValidId() {
		// A null id is replaced by the empty string, which is also stored, so this getter never
		// returns null. UserProfile.isLogin treats that empty value as signed out.
		if (validId == null) {
			validId = "";
		}
		return validId;
	}

	public void setValidId(String validId) {
		this.validId = validId;
	}

	public int getLoopType() {
		return loopType;
	}

	public void setLoopType(int loopType) {
		this.loopType = loopType;
	}

	/**
	 * The Myring accessors read and write the coloringType field.
	 */
	public String getMyringType() {
		return coloringType;
	}

	public void setMyringType(String myringType) {
		this.coloringType = myringType;
	}

	/**
	 * Changing the ring type through this method also empties the map and both id lists. Going
	 * through the getters creates any missing collection first, so clear never meets null.
	 * setMyringType changes the type but leaves the cache intact.
	 */
	public void setMyringTypeAndClean(String myringType) {
		this.coloringType = myringType;
		getCRBTDataMap().clear();
		getCRBTunusedList().clear();
		getCRBTusedList().clear();
	}

	public boolean isOnlyOneToneInPlayList() {
		return isOnlyOneToneInPlayList;
	}

	public void setIsOnlyOneToneInPlayList(boolean isOnlyOneToneInPlayList) {
		this.isOnlyOneToneInPlayList = isOnlyOneToneInPlayList;
	}

	public String getAcountImsi() {
		return acountImsi;
	}

	public void setAcountImsi(String acountImsi) {
		this.acountImsi = acountImsi;
	}

	public long getMp3MaxFileSize() {
		return mp3MaxFileSize;
	}

	public void setMp3MaxFileSize(long mp3MaxFileSize) {
		this.mp3MaxFileSize = mp3MaxFileSize;
	}

	public long getWavMaxFileSize() {
		return wavMaxFileSize;
	}

	public void setWavMaxFileSize(long wavMaxFileSize) {
		this.wavMaxFileSize = wavMaxFileSize;
	}

	public int getUploadDIYMuisMaxNum() {
		return uploadDIYMuisMaxNum;
	}

	public void setUploadDIYMuisMaxNum(int uploadDIYMuisMaxNum) {
		this.uploadDIYMuisMaxNum = uploadDIYMuisMaxNum;
	}

	public boolean isCanUseDIYMusic() {
		return canUseDIYMusic;
	}

	public void setCanUseDIYMusic(boolean canUseDIYMusic) {
		this.canUseDIYMusic = canUseDIYMusic;
	}

	public boolean isCanUseCRBTMonthly() {
		return canUseCRBTMonthly;
	}

	public void setCanUseCRBTMonthly(boolean canUseCRBTMonthly) {
		this.canUseCRBTMonthly = canUseCRBTMonthly;
	}

	public boolean isOpenCRBTMonthly() {
		return openCRBTMonthly;
	}

	public void setOpenCRBTMonthly(boolean openCRBTMonthly) {
		this.openCRBTMonthly = openCRBTMonthly;
	}

	public boolean isOpenDIYMonthly() {
		return openDIYMonthly;
	}

	public void setOpenDIYMonthly(boolean openDIYMonthly) {
		this.openDIYMonthly = openDIYMonthly;
	}

	public boolean isCenterCrbtGateway() {
		return centerCrbtGateway;
	}

	public void setCenterCrbtGateway(boolean centerCrbtGateway) {
		this.centerCrbtGateway = centerCrbtGateway;
	}

	public int getCRBTMonthlyFee() {
		return CRBTMonthlyFee;
	}

	public void setCRBTMonthlyFee(int CRBTMonthlyFee) {
		this.CRBTMonthlyFee = CRBTMonthlyFee;
	}

	public String getCRBTMonthlyLevelDiscounts() {
		return CRBTMonthlyLevelDiscounts;
	}

	public void setCRBTMonthlyLevelDiscounts(String CRBTMonthlyLevelDiscounts) {
		this.CRBTMonthlyLevelDiscounts = CRBTMonthlyLevelDiscounts;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getAvatarImgUrl() {
		return avatarImgUrl;
	}

	public void setAvatarImgUrl(String avatarImgUrl) {
		this.avatarImgUrl = avatarImgUrl;
	}

	public int getCountOfUpload() {
		return countOfUpload;
	}

	public void setCountOfUpload(int countOfUpload) {
		this.countOfUpload = countOfUpload;
	}

	public int getCountOfCrbt() {
		return countOfCrbt;
	}

	public void setCountOfCrbt(int countOfCrbt) {
		this.countOfCrbt = countOfCrbt;
	}

	public String getItemIdA() {
		return itemIdA;
	}

	public void setItemIdA(String itemIdA) {
		this.itemIdA = itemIdA;
	}

	public String getItemIdB() {
		return itemIdB;
	}

	public void setItemIdB(String itemIdB) {
		this.itemIdB = itemIdB;
	}

	public String getItemIdC() {
		return itemIdC;
	}

	public void setItemIdC(String itemIdC) {
		this.itemIdC = itemIdC;
	}

	public String getItemIdD() {
		return itemIdD;
	}

	public void setItemIdD(String itemIdD) {
		this.itemIdD = itemIdD;
	}

	public String getItemIdE() {
		return itemIdE;
	}

	public void setItemIdE(String itemIdE) {
		this.itemIdE = itemIdE;
	}

	public String getIDType() {
		return IDType;
	}

	/**
	 * Assigns the field directly; the parameter name differs from the field only in case, so no
	 * this qualifier is needed.
	 */
	public void setIDType(String iDType) {
		IDType = iDType;
	}

	public String getItemMethod() {
		return itemMethod;
	}

	public void setItemMethod(String itemMethod) {
		this.itemMethod = itemMethod;
	}

	public String getVipFreeForDiyDeadlineNoticeUrl() {
		return vipFreeForDiyDeadlineNoticeUrl;
	}

	public void setVipFreeForDiyDeadlineNoticeUrl(String vipFreeForDiyDeadlineNoticeUrl) {
		this.vipFreeForDiyDeadlineNoticeUrl = vipFreeForDiyDeadlineNoticeUrl;
	}

}
