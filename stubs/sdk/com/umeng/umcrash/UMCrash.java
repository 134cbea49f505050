// Stand-in for com.umeng.umcrash.UMCrash of the Umeng crash-report SDK, which is not served.
// Custom logs go to the local log only; nothing is uploaded.
package com.umeng.umcrash;

import android.util.Log;

public class UMCrash {
    private static final String TAG = "UMCrash";

    private UMCrash() {
    }

    public static void generateCustomLog(Throwable e, String type) {
        Log.e(TAG, type, e);
    }
}
