// Stand-in for com.bytedance.sdk.open.aweme.common.model.BaseReq of the DouYin open SDK, which is not served.
package com.bytedance.sdk.open.aweme.common.model;

public abstract class BaseReq {
    public abstract int getType();
}
