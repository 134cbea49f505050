// Stand-in for com.bytedance.sdk.open.aweme.common.constants.ParamKeyConstants of the DouYin open
// SDK, which is not served: the intent extra keys of a response.
package com.bytedance.sdk.open.aweme.common.constants;

public interface ParamKeyConstants {
    interface BaseParams {
        String TYPE = "_bytedance_params_type";
        String ERROR_CODE = "_bytedance_params_error_code";
        String ERROR_MSG = "_bytedance_params_error_msg";
    }

    interface ShareParams {
        String SHARE_SUB_ERROR_CODE = "_aweme_open_sdk_params_sub_error_code";
    }
}
