/*
 * Fixed values for Weibo authorization: the redirect URL, the application key and the requested
 * permission scope.
 */
package com.ixbenia.miguring.share.bean.weibo;

/**
 * 微博 OpenAPI 的常量定义类。
 * 
 */
public interface WeiboConstants {
    
    String REDIRECT_URL = "http://www.sina.com";
    
    /*
     * 新浪微博开放平台中申请的应用 APP_KEY。
     */
    String APP_KEY = "YOUR_WEIBO_APP_KEY";

    /**
     * 授权范围。
     */
    String SCOPE = 
            "email,direct_messages_read,direct_messages_write,"
            + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
            + "follow_app_official_microblog," + "invitation_write";
}
