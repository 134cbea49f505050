/*
 * Displays an exit-confirmation dialog whose 16:9 card shows a native unified ad, or an exit panel
 * with a back button when no ad is available. initViews sizes the views and either shows an ad
 * already held in mAdData or starts a load with mWaitingShowAd set. onADLoaded passes the first ad
 * to AdHandler, which shows it only while that flag is set. Dismissing clears the flag, destroys
 * the ad and starts a new load, so the next ad waits in mAdData and is shown directly the next
 * time the views are built.
 */
package com.elrebex.design.ui.dialog;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;

import com.elrebex.base.util.DensityUtil;
import com.elrebex.base.BaseApplication;
import com.elrebex.base.SimpleCallback;
import com.elrebex.base.manager.AppConfigManager;
import com.elrebex.base.util.AdHelper;
import com.elrebex.base.ui.dialog.BaseDialogFragment;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.pinma.poster.R;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.NativeADEventListener;
import com.qq.e.ads.nativ.NativeADMediaListener;
import com.qq.e.ads.nativ.NativeADUnifiedListener;
import com.qq.e.ads.nativ.NativeUnifiedAD;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

public class ExitAdDialog extends BaseDialogFragment implements View.OnClickListener, NativeADUnifiedListener {
    private CardView mCardView;
    private SimpleCallback mExitListener;

    private NativeAdContainer mAdContainer;
    private MediaView mMediaView;
    private ImageView mPosterImage;
    private CheckBox mAdMuteCheckBox;
    private ImageView mAdLogoImage;
    private FrameLayout mExitLayout;
    private View mAdPlaceHoldView;
    private TextView mViewOrDownloadText;
    private TextView mBackText;

    /**
     * Context for creating and binding the ad, and the activity reported on close-ad clicks.
     */
    private FragmentActivity mActivity;

    private NativeUnifiedAD mNativeUnifiedAD;
    /**
     * Current ad, kept across dismissals so a preloaded ad can be reused; destroyed before any
     * replacement and on dismiss.
     */
    private NativeUnifiedADData mAdData;

    //标记是否等待广告展示
    private boolean mWaitingShowAd = false;
    /**
     * Built with the no-argument Handler constructor, so messages run on the looper of the thread
     * that constructed the dialog; what 0 carries an ad to show, what 1 switches from poster to
     * video.
     */
    private AdHandler mAdHandler = null;

    public ExitAdDialog(FragmentActivity activity) {
        mActivity = activity;
        mAdHandler = new AdHandler();
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_exit_ad;
    }

    @Override
    public int getDialogHeight() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    public int getThemeStyle() {
        return R.style.dialog_transparent;
    }

    @Override
    public void initViews(@NonNull View contentView, @Nullable Bundle savedInstanceState) {
        mCardView = contentView.findViewById(R.id.cardv_content);
        mAdContainer = contentView.findViewById(R.id.gdt_ad_container);
        mMediaView = contentView.findViewById(R.id.gdt_media_view);
        mPosterImage = contentView.findViewById(R.id.imgv_poster);
        mAdMuteCheckBox = contentView.findViewById(R.id.cb_ad_mute);
        mAdLogoImage = contentView.findViewById(R.id.imgv_ad_logo);
        mExitLayout = contentView.findViewById(R.id.flayout_ad_exit);
        mAdPlaceHoldView = contentView.findViewById(R.id.view_ad_placeholder);
        mViewOrDownloadText = contentView.findViewById(R.id.txt_view_or_download);
        mBackText = contentView.findViewById(R.id.txt_back);

        // The close-ad row, exit text and back text all go to onClick, which tells them apart by
        // view id.
        contentView.findViewById(R.id.llayout_close_ad).setOnClickListener(this);
        contentView.findViewById(R.id.txt_exit).setOnClickListener(this);
        mBackText.setOnClickListener(this);

        ViewGroup.LayoutParams layoutParams = mCardView.getLayoutParams();
        // Card width is 90% of the screen and its height is 16:9 of that plus 40dp; on a 1080 px
        // wide screen that is width 972 and height 972*9/16 = 546 (integer division) plus
        // dp2px(40).
        layoutParams.width = (int) (DensityUtil.getScreenWidth(getContext()) * 0.9f);
        //高度额外加上40dp
        layoutParams.height = layoutParams.width * 9 / 16 + DensityUtil.dp2px(40.0f);
        mCardView.setLayoutParams(layoutParams);

        // Poster, media view and exit panel get the card's width and 16:9 height without the extra
        // 40dp, so whichever is visible fills the same ad area.
        layoutParams = mPosterImage.getLayoutParams();
        layoutParams.width = (int) (DensityUtil.getScreenWidth(getContext()) * 0.9f);
        layoutParams.height = layoutParams.width * 9 / 16;
        mPosterImage.setLayoutParams(layoutParams);

        layoutParams = mMediaView.getLayoutParams();
        layoutParams.width = (int) (DensityUtil.getScreenWidth(getContext()) * 0.9f);
        layoutParams.height = layoutParams.width * 9 / 16;
        mMediaView.setLayoutParams(layoutParams);

        layoutParams = mExitLayout.getLayoutParams();
        layoutParams.width = (int) (DensityUtil.getScreenWidth(getContext()) * 0.9f);
        layoutParams.height = layoutParams.width * 9 / 16;
        mExitLayout.setLayoutParams(layoutParams);

        // The loader may already exist from an earlier loadAd call, such as the preload started on
        // dismiss; it is created once and reused.
        if (mNativeUnifiedAD == null) {
            mNativeUnifiedAD = new NativeUnifiedAD(mActivity, AppConfigManager.getInstance().getGdtExitAdId(), this);
        }

        //如果广告对象已经存在的话，直接显示广告内容
        if (mAdData != null && mAdData.isValid()) {
            showAdContent(mAdData);
        } else {
            // Without a valid held ad, the flag makes the next load result appear in this dialog
            // instead of only being stored.
            mWaitingShowAd = true;
            loadAd();
        }
    }

    /**
     * Attaches the ad's video to mMediaView with the options below; every playback callback is
     * empty, so playback state is not tracked here.
     */
    private void bindVideo(NativeUnifiedADData ad) {
        VideoOption.Builder builder = new VideoOption.Builder();
        builder.setAutoPlayPolicy(1); // 自动播放策略
        builder.setAutoPlayMuted(true); // 自动播放时为静音
        builder.setDetailPageMuted(false); // 在进入视频详情页是否需要静音
        builder.setNeedCoverImage(true); // 控制是否需要自带的封面，false 表示不需要
        builder.setNeedProgressBar(true); // 控制是否需要自带的进度条，false 表示不需要
        builder.setEnableDetailPage(true); // 控制是否可以点击进入详情页，false 表示不可以
        builder.setEnableUserControl(false); // 启用或者禁用 SDK 自带的控制条
        VideoOption option = builder.build();
        ad.bindMediaView(mMediaView, option, new NativeADMediaListener() {
            @Override
            public void onVideoInit() {

            }

            @Override
            public void onVideoLoading() {

            }

            @Override
            public void onVideoReady() {

            }

            @Override
            public void onVideoLoaded(int i) {

            }

            @Override
            public void onVideoStart() {

            }

            @Override
            public void onVideoPause() {

            }

            @Override
            public void onVideoResume() {

            }

            @Override
            public void onVideoCompleted() {

            }

            @Override
            public void onVideoError(AdError adError) {

            }

            @Override
            public void onVideoStop() {

            }

            @Override
            public void onVideoClicked() {

            }
        });
    }

    /**
     * Loads the ad's image URL into mPosterImage with Glide, skipping both memory and disk caches;
     * the request is tied to the application rather than to this dialog.
     */
    private void loadPoster(NativeUnifiedADData ad) {
        mPosterImage.setVisibility(View.VISIBLE);
        String posterUrl = ad.getImgUrl();
        Glide.with(BaseApplication.getInstance())
                .asBitmap()
                .load(posterUrl)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        if (resource != null) {
                            mPosterImage.setImageBitmap(resource);
                        }
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {

                    }
                });
    }

    /**
     * Switches the dialog to ad mode, reversing what onNoAD sets, then binds the ad to
     * mAdContainer with the media view, poster and placeholder as click areas.
     */
    private void showAdContent(NativeUnifiedADData ad) {
        mPosterImage.setVisibility(View.VISIBLE);
        mMediaView.setVisibility(View.VISIBLE);
        mAdLogoImage.setVisibility(View.VISIBLE);
        mExitLayout.setVisibility(View.GONE);
        mViewOrDownloadText.setVisibility(View.VISIBLE);
        mBackText.setVisibility(View.GONE);
        //加载海报
        loadPoster(ad);

        //加入可点击的点击转换区域
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(mMediaView);
        clickableViews.add(mPosterImage);
        clickableViews.add(mAdPlaceHoldView);

        if (ad.isAppAd()) {
            mViewOrDownloadText.setText("免费下载");
        } else {
            mViewOrDownloadText.setText("查看");
        }

        //绑定广告
        ad.bindAdToView(mActivity, mAdContainer, null, clickableViews);

        //不同样式的准备
        if (2 == ad.getAdPatternType()) {
            //发送消息显示视频
            mAdHandler.sendEmptyMessage(1);

            // When this runs on the handler's thread, the message sent above is handled only after
            // this method returns, so the poster is hidden after the video is bound.
            bindVideo(ad);
            mAdMuteCheckBox.setVisibility(View.VISIBLE);
            // Checked means muted; the box is visible only for pattern type 2, so only that branch
            // wires it to the ad.
            mAdMuteCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    ad.setVideoMute(isChecked);
                }
            });
        } else if (1 == ad.getAdPatternType() || 4 == ad.getAdPatternType()) {
            //图片广告，隐藏静音 CheckBox
            mAdMuteCheckBox.setVisibility(View.GONE);
        } else {
            mAdMuteCheckBox.setVisibility(View.GONE);
        }

        //添加广告内容监听器
        ad.setNativeAdEventListener(new NativeADEventListener() {
            @Override
            public void onADExposed() {

            }

            @Override
            public void onADClicked() {

            }

            @Override
            public void onADError(AdError adError) {

            }

            @Override
            public void onADStatusChanged() {

            }
        });
    }

    @Override
    public void onADLoaded(List<NativeUnifiedADData> list) {
        //先销毁掉前面的广告
        if (mAdData != null) {
            // The old ad is destroyed before anything else, so it is released even when the new
            // list is empty.
            mAdData.destroy();
            mAdData = null;
        }

        // On a null or empty list mAdData stays null, so the next initViews starts a fresh load.
        if (list == null || list.size() <= 0) {
            return;
        }

        mAdData = list.get(0);
        // Showing goes through the handler so it runs on the handler's thread and only if the
        // dialog is still waiting.
        Message msg = Message.obtain();
        msg.what = 0;
        msg.obj = mAdData;
        mAdHandler.sendMessage(msg);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Close-ad is reported through AdHelper with a fixed source label before dismissing.
        if (R.id.llayout_close_ad == id) {
            AdHelper.onCloseAdClicked(mActivity, "unknown");
            dismissAllowingStateLoss();
        } else if (R.id.txt_exit == id) {
            // Exit does not dismiss the dialog; the callback owner decides what happens, and
            // nothing happens if no listener was set.
            if (mExitListener != null) {
                mExitListener.invoke();
            }
        } else if (R.id.txt_back == id) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Clearing the flag first keeps the load started below from being shown in the dismissed
        // dialog; its result is only stored in mAdData.
        mWaitingShowAd = false;
        //销毁广告数据
        if (mAdData != null) {
            mAdData.destroy();
            mAdData = null;
        }

        // Preloads the next ad so the next showing can skip the wait.
        loadAd();
    }

    @Override
    public void onNoAD(AdError adError) {
        // Each view is null-checked because loadAd is public and may run before initViews has
        // looked the views up.
        if (mPosterImage != null) {
            mPosterImage.setVisibility(View.GONE);
        }

        if (mMediaView != null) {
            mMediaView.setVisibility(View.GONE);
        }

        if (mAdLogoImage != null) {
            mAdLogoImage.setVisibility(View.GONE);
        }

        if (mExitLayout != null) {
            mExitLayout.setVisibility(View.VISIBLE);
        }

        if (mViewOrDownloadText != null) {
            mViewOrDownloadText.setVisibility(View.GONE);
        }

        if (mBackText != null) {
            mBackText.setVisibility(View.VISIBLE);
        }
    }

    public void loadAd() {
        // Public so a caller can preload before showing; the result arrives in onADLoaded or
        // onNoAD.
        if (mNativeUnifiedAD == null) {
            mNativeUnifiedAD = new NativeUnifiedAD(mActivity, AppConfigManager.getInstance().getGdtExitAdId(), this);//注册AD的监听
        }

        //把上次的广告销毁
        if (mAdData != null) {
            // A load always drops any held ad; if it then fails, mAdData stays null.
            mAdData.destroy();
            mAdData = null;
        }

        mNativeUnifiedAD.loadData(1);
    }

    public void setExitListener(SimpleCallback listener) {
        mExitListener = listener;
    }

    /**
     * what 0 shows the ad in msg.obj if still waiting, what 1 hides the poster in favor of the
     * video view, other codes are ignored.
     */
    private class AdHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // The flag is cleared after showing, so a later load result is not shown in
                    // this dialog.
                    if (mWaitingShowAd) {
                        NativeUnifiedADData data = (NativeUnifiedADData) msg.obj;
                        showAdContent(data);
                        mWaitingShowAd = false;
                    }
                    break;
                case 1:
                    mPosterImage.setVisibility(View.GONE);
                    mMediaView.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }
    }
}
