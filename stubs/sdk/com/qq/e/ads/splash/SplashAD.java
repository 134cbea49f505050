// Stand-in for com.qq.e.ads.splash.SplashAD of the GDT (Tencent Ads) SDK, which is not served.
// Every fetch answers "no ad" through the listener's onNoAD, on the main thread as the SDK does;
// nothing is fetched or shown.
package com.qq.e.ads.splash;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.qq.e.comm.util.AdError;

public class SplashAD {
    private final SplashADListener mListener;

    public SplashAD(Context context, String posId, SplashADListener listener) {
        mListener = listener;
    }

    public void fetchAndShowIn(ViewGroup container) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (mListener != null) {
                mListener.onNoAD(new AdError());
            }
        });
    }
}
