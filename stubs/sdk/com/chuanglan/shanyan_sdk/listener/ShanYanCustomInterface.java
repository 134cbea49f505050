// Stand-in for com.chuanglan.shanyan_sdk.listener.ShanYanCustomInterface of the Shanyan one-key
// login SDK, which is not served.
package com.chuanglan.shanyan_sdk.listener;

import android.content.Context;
import android.view.View;

public interface ShanYanCustomInterface {
    void onClick(Context context, View view);
}
