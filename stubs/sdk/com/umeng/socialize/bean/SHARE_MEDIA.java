// Stand-in for com.umeng.socialize.bean.SHARE_MEDIA of the Umeng share SDK, which is not served.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    QQ,
    SINA,
    WEIXIN,
    WEIXIN_CIRCLE
}
