// Stand-in for com.chuanglan.shanyan_sdk.listener.InitListener of the Shanyan one-key login SDK, which is not served.
package com.chuanglan.shanyan_sdk.listener;

public interface InitListener {
    void getInitStatus(int code, String result);
}
