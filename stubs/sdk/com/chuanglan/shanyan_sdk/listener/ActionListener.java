// Stand-in for com.chuanglan.shanyan_sdk.listener.ActionListener of the Shanyan one-key login SDK,
// which is not served. The method name is the SDK's own spelling.
package com.chuanglan.shanyan_sdk.listener;

public interface ActionListener {
    void ActionListner(int type, int code, String message);
}
