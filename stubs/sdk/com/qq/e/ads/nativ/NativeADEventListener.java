// Stand-in for com.qq.e.ads.nativ.NativeADEventListener of the GDT (Tencent Ads) SDK, which is not served.
package com.qq.e.ads.nativ;

import com.qq.e.comm.util.AdError;

public interface NativeADEventListener {
    void onADExposed();

    void onADClicked();

    void onADError(AdError adError);

    void onADStatusChanged();
}
