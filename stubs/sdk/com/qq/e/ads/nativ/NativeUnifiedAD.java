// Stand-in for com.qq.e.ads.nativ.NativeUnifiedAD of the GDT (Tencent Ads) SDK, which is not served.
// Every load answers "no ad" through the listener's onNoAD, on the main thread as the SDK does;
// nothing is fetched.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.comm.util.AdError;

public class NativeUnifiedAD {
    private final NativeADUnifiedListener mListener;

    public NativeUnifiedAD(Context context, String posId, NativeADUnifiedListener listener) {
        mListener = listener;
    }

    public void loadData(int count) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (mListener != null) {
                mListener.onNoAD(new AdError());
            }
        });
    }
}
