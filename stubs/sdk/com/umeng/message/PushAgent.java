// Stand-in for com.umeng.message.PushAgent of the Umeng push SDK, which is not served.
// It registers with no push service; no message ever arrives.
package com.umeng.message;

import android.content.Context;

public class PushAgent {
    private static PushAgent sInstance;

    private PushAgent() {
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PushAgent();
        }
        return sInstance;
    }

    public void onAppStart() {
    }
}
