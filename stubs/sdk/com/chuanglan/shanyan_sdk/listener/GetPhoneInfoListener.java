// Stand-in for com.chuanglan.shanyan_sdk.listener.GetPhoneInfoListener of the Shanyan one-key login SDK, which is not served.
package com.chuanglan.shanyan_sdk.listener;

public interface GetPhoneInfoListener {
    void getPhoneInfoStatus(int code, String result);
}
