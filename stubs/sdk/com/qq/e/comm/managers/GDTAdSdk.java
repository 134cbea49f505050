// Stand-in for com.qq.e.comm.managers.GDTAdSdk of the GDT (Tencent Ads) SDK, which is not served.
// It registers nothing and contacts nobody; the ad classes of this stand-in never fill an ad.
package com.qq.e.comm.managers;

import android.content.Context;

public class GDTAdSdk {
    private GDTAdSdk() {
    }

    public static void init(Context context, String appId) {
    }
}
