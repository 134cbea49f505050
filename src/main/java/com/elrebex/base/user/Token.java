package com.elrebex.base.user;

/**
 * Third-party authorization result (WeChat, QQ, Weibo...) sent to the server to log in or to
 * bind the platform to the current account.
 */
public class Token {
    private String unionid;
    private String openId;
    private String uid;
    private String source;
    private String token;

    public Token(String unionid, String openId, String uid, String source, String token) {
        this.unionid = unionid;
        this.openId = openId;
        this.uid = uid;
        this.source = source;
        this.token = token;
    }

    public String getUnionid() {
        return unionid;
    }

    public String getOpenId() {
        return openId;
    }

    public String getUid() {
        return uid;
    }

    public String getSource() {
        return source;
    }

    public String getToken() {
        return token;
    }
}
