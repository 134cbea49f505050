// Stand-in for com.chuanglan.shanyan_sdk.listener.OpenLoginAuthListener of the Shanyan one-key login SDK, which is not served.
package com.chuanglan.shanyan_sdk.listener;

public interface OpenLoginAuthListener {
    void getOpenLoginAuthStatus(int code, String result);
}
