// Stand-in for com.chuanglan.shanyan_sdk.listener.OneKeyLoginListener of the Shanyan one-key login SDK, which is not served.
package com.chuanglan.shanyan_sdk.listener;

public interface OneKeyLoginListener {
    void getOneKeyLoginStatus(int code, String result);
}
