/*
 * Holds the twelve string parameters of an online customer-service request, each with a plain
 * getter and setter. Nothing is validated or defaulted: every field starts null and keeps exactly
 * what its setter was given, including empty strings.
 */
package com.ixbenia.miguring.model;

/**
 * 在线客服参数。
 * OnlineCustomerUtils.concat reads every declared field through its getter, in declaration order,
 * so the fields here are exactly the request parameters, each with a String getter.
 */
public class OnlineCustomModel {
    /**
     * Keep these declarations in their present order, each one a String with a matching getter,
     * because the class comment ties the request's parameter order to the declaration order.
     */
    private String seq;
    private String channelId;
    private String servicetype;
    private String appid;
    private String usertype;
    private String userId;
    private String msisdn;
    private String account;
    private String email;
    private String nickname;
    private String detail;
    /**
     * hash is stored exactly as given; nothing in this class computes it from the other fields.
     */
    private String hash;

    public String getSeq() {
        return seq;
    }

    public void setSeq(String seq) {
        this.seq = seq;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getServicetype() {
        return servicetype;
    }

    public void setServicetype(String servicetype) {
        this.servicetype = servicetype;
    }

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getUsertype() {
        return usertype;
    }

    public void setUsertype(String usertype) {
        this.usertype = usertype;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * msisdn and userId are independent fields, and setting one does not fill the other.
     */
    public String getMsisdn() {
        return msisdn;
    }

    public void setMsisdn(String msisdn) {
        this.msisdn = msisdn;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

}
