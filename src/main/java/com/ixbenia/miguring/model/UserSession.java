/*
 * Holds the signed-in user's profile, login flags and CRBT state, together with the tone map and
 * two id lists that ModelManager hands out to screens. ModelManager.reset drops the whole object
 * and creates a new one, so every value and all three collections are cleared together. Several
 * accessors are alternate names for one field: phone, crbtOpen and memberLevel each have two or
 * more.
 */
package com.ixbenia.miguring.model;

import java.util.ArrayList;
import java.util.HashMap;

public final class UserSession {
    private String sessionId;
    private String phone;
    private String nickname;
    private boolean vip;
    private String avatarUrl;
    private String email;
    private boolean firstLogin;
    /**
     * ModelManager's setGuest, setLoginRequired and setTokenExpired all write this one flag.
     */
    private boolean loggedIn;
    
    /**
     * Sponsor, province and city have setters but no getters in this class.
     */
    private String sponsor;
    private String province;
    private String city;
    /**
     * Written through setLevel and read through getMemberLevel.
     */
    private String memberLevel;
    private boolean crbtOpen;
    /**
     * Starts false in each new session.
     */
    private boolean crbtEmpty;
    /**
     * These three have getters but no setter, and they are private, so they read null in every
     * session.
     */
    private String serviceCode;
    private String serviceName;
    private String serviceDetail;
    
    /**
     * Left null here; ModelManager's getters create these collections on first access.
     * playlistNames holds the ids of tones in the play list and otherNames the rest.
     */
    public HashMap map;
    /**
     * Raw lists, so element types go unchecked; the callers store tone id strings in them.
     */
    public ArrayList playlistNames;
    public ArrayList otherNames;
    
    /**
     * Same field as getPhone and setPhone.
     */
    public final String getPhoneNumber() {
        return phone;
    }
    
    public final void setPhoneNumber(String phoneNumber) {
        this.phone = phoneNumber;
    }
    
    public final void setSponsor(String sponsor) {
        this.sponsor = sponsor;
    }
    
    public final void setProvince(String province) {
        this.province = province;
    }
    
    public final void setCity(String city) {
        this.city = city;
    }
    
    public final String getMemberLevel() {
        return memberLevel;
    }
    
    public final void setLevel(String level) {
        this.memberLevel = level;
    }
    
    /**
     * isOpen, isCrbtOpen and isCrbtOpened all read the one CRBT-open flag.
     */
    public final boolean isCrbtOpen() {
        return crbtOpen;
    }
    
    public final boolean isOpen() {
        return crbtOpen;
    }
    
    public final boolean isCrbtOpened() {
        return crbtOpen;
    }
    
    /**
     * The CRBT hint is shown while CRBT is not open.
     */
    public final boolean isCrbtHintNeeded() {
        // Inverts crbtOpen; a new session has crbtOpen false, so the hint is needed until
        // setCrbtOpen(true) or setOpenCrbt(true) is called.
        return !crbtOpen;
    }
    
    public final void setCrbtOpen(boolean crbtOpen) {
        this.crbtOpen = crbtOpen;
    }
    
    /**
     * Writes the same flag as setCrbtOpen.
     */
    public final void setOpenCrbt(boolean openCrbt) {
        this.crbtOpen = openCrbt;
    }
    
    public final boolean isCrbtEmpty() {
        return crbtEmpty;
    }
    
    public final void setCrbtEmpty(boolean crbtEmpty) {
        this.crbtEmpty = crbtEmpty;
    }
    
    public final String getServiceCode() {
        return serviceCode;
    }
    
    public final String getServiceName() {
        return serviceName;
    }
    
    public final String getServiceDetail() {
        return serviceDetail;
    }
    
    public final void setPhone(String phone) {
        this.phone = phone;
    }
    
    public final void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }
    
    public final boolean isLoggedIn() {
        return loggedIn;
    }
    
    public final String getPhone() {
        return phone;
    }
    
    public final void setNickname(String nickname) {
        this.nickname = nickname;
    }
    
    public final String getNickname() {
        return nickname;
    }
    
    public final void setVip(boolean vip) {
        this.vip = vip;
    }
    
    public final String getSessionId() {
        return sessionId;
    }
    
    public final void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }
    
    public final boolean isVip() {
        return vip;
    }
    
    public final void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }
    
    public final void setEmail(String email) {
        this.email = email;
    }
    
    public final String getEmail() {
        return email;
    }
    
    public final void setFirstLogin(boolean firstLogin) {
        this.firstLogin = firstLogin;
    }
    
    public final boolean isFirstLogin() {
        return firstLogin;
    }
}
