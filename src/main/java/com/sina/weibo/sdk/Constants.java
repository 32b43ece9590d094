/*
 * Weibo app key, redirect address and the comma-separated permission scope, shared as interface
 * constants.
 */
package com.sina.weibo.sdk;

/**
 * 该类定义了一些常量
 */
public interface Constants {
    
    public static final String APP_KEY = "YOUR_WEIBO_APP_KEY";
    public static final String  REDIRECT_URL = "http://www.redirect.example";
    public static final String  SCOPE =
            "email,direct_messages_read,direct_messages_write,"
                    + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
                    + "invitation_write";
}
