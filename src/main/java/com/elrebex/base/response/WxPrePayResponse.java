/*
 * Holds the fields of one prepay order, readable only through getters. timestamp is a long and the
 * rest are strings, and the getter for mPackage keeps the field's lowercase-m form, getmPackage.
 */
package com.elrebex.base.response;

/**
 * A WeChat Pay prepay order (order/wxUnifiedOrder), as the WeChat SDK's PayReq needs it.
 */
public class WxPrePayResponse {
    private String appid;
    private String partnerid;
    private String prepayid;
    private String noncestr;
    private long timestamp;
    private String mPackage;
    private String sign;

    public String getAppid() {
        return appid;
    }

    public String getPartnerid() {
        return partnerid;
    }

    public String getPrepayid() {
        return prepayid;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getmPackage() {
        return mPackage;
    }

    public String getSign() {
        return sign;
    }
}
