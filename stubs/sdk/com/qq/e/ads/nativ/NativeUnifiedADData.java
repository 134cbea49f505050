// Stand-in for com.qq.e.ads.nativ.NativeUnifiedADData of the GDT (Tencent Ads) SDK, which is not served.
// The stand-in NativeUnifiedAD never loads an ad, so nothing implements this.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.widget.NativeAdContainer;

import java.util.List;

public interface NativeUnifiedADData {
    boolean isValid();

    String getImgUrl();

    boolean isAppAd();

    int getAdPatternType();

    void bindAdToView(Context context, NativeAdContainer container, FrameLayout.LayoutParams adLogoParams, List<View> clickViews);

    void bindMediaView(MediaView mediaView, VideoOption videoOption, NativeADMediaListener listener);

    void setVideoMute(boolean mute);

    void setNativeAdEventListener(NativeADEventListener listener);

    void destroy();
}
