// Stand-in for com.bytedance.sdk.open.aweme.common.model.BaseResp of the DouYin open SDK, which is not served.
package com.bytedance.sdk.open.aweme.common.model;

import android.os.Bundle;

import com.bytedance.sdk.open.aweme.common.constants.ParamKeyConstants;

public abstract class BaseResp {
    public int errorCode;
    public String errorMsg;

    public abstract int getType();

    public void fromBundle(Bundle bundle) {
        errorCode = bundle.getInt(ParamKeyConstants.BaseParams.ERROR_CODE);
        errorMsg = bundle.getString(ParamKeyConstants.BaseParams.ERROR_MSG);
    }

    public void toBundle(Bundle bundle) {
        bundle.putInt(ParamKeyConstants.BaseParams.TYPE, getType());
        bundle.putInt(ParamKeyConstants.BaseParams.ERROR_CODE, errorCode);
        bundle.putString(ParamKeyConstants.BaseParams.ERROR_MSG, errorMsg);
    }
}
