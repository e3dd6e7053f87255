package com.ixbenia.miguring.model;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Holds the logged-in user's details. A new instance starts logged out, not a first login and not
 * VIP, with all strings and collections null.
 */
public final class UserSession {
    private String sessionId;
    private String phone;
    private String nickname;
    private boolean vip;
    private String avatarUrl;
    private String email;
    private boolean firstLogin;
    private boolean loggedIn;
    
    /**
     * Left null here; ModelManager's getters create these collections on first access.
     */
    public HashMap map;
    public ArrayList items;
    public ArrayList selectedItems;
    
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
