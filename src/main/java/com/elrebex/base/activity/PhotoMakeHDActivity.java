/*
 * Shows a photo next to its enhanced, higher-resolution version and lets a logged-in VIP user save
 * the result to the album. The activity starts either from a bitmap handed over through
 * AiImageManager or from an image URL plus MD5 passed as intent extras. onCreate obtains the
 * source bitmap, applyBitmap sizes the preview and calls runInpaint, and the callback fills the
 * compare view and reveals the save controls. Saving is gated in onClick by login and VIP checks,
 * and then runs off the main thread in saveResult.
 */
package com.elrebex.base.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.elrebex.base.R;
import com.elrebex.base.ResultCallback;
import com.elrebex.base.manager.AiImageManager;
import com.elrebex.base.manager.EventBroadcaster;
import com.elrebex.base.ui.PhotoCompareView;
import com.elrebex.base.ui.dialog.VipInviteDialog;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.BitmapUtils;
import com.elrebex.base.util.DensityUtil;
import com.elrebex.base.util.LoginNavigator;
import com.elrebex.base.util.PermissionUtils;
import com.elrebex.base.util.ProgressDialogUtils;
import com.elrebex.base.util.ToastHelper;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import rx.functions.Action1;
import rx.functions.Func1;

import rx.schedulers.Schedulers;

public class PhotoMakeHDActivity extends BaseFragmentActivity implements View.OnClickListener
{
    private ConstraintLayout mClayoutTopbar;
    // 图片内容布局
    private FrameLayout mFlayoutContent;

    private PhotoCompareView mCustomvCompareView;

    private LottieAnimationView mLottievAnimScan;
    private LinearLayout mLlayoutContinueAndSave;
    private ImageView mImgvVip;

    /**
     * Bitmap shown on the original side of the compare view; it is also what gets uploaded when no
     * URL and MD5 were supplied.
     */
    private Bitmap mSourceBitmap = null;
    private String mImageUrl;
    private String mImageMd5;
    /**
     * URL returned by the upload, kept so that a later runInpaint call requests the task again
     * without uploading the bitmap a second time.
     */
    private String mProcessedUrl;
    /**
     * Passed to both the upload and saveToAlbum; it is false whenever the activity was started
     * from a URL.
     */
    private boolean mKeepAlpha = false;
    /**
     * Set only by a successful enhancement callback; saveResult returns without saving while it is
     * null.
     */
    private Bitmap mResultBitmap = null;

    /**
     * Starts the scan animation and picks one of three request paths: a server result looked up by
     * MD5, an upload followed by a task, or a task on an earlier upload URL. All three paths
     * report to the same callback, which stops the animation and shows the result.
     */
    private void runInpaint()
    {
        mLottievAnimScan.setVisibility(View.VISIBLE);
        mLottievAnimScan.playAnimation();

        ResultCallback<Bitmap> callback = new ResultCallback<Bitmap>()
        {
            @Override
            public void onComplete(Bitmap bitmap)
            {
                // The animation is stopped before any check, so it also ends on failure and when
                // the activity has gone.
                mLottievAnimScan.cancelAnimation();
                mLottievAnimScan.setVisibility(View.GONE);

                // A null bitmap is the single failure signal; the upload path below forwards an
                // empty URL as null so that it reaches this same toast.
                if (bitmap == null) {
                    ToastHelper.showToastTextApp(getString(R.string.inpaint_failed));
                    return;
                }

                // 判断是否已经销毁
                if (isDestroyed()) {
                    return;
                }

                // Stored before the view update so that saveResult has a bitmap even if the
                // compare view is missing.
                mResultBitmap = bitmap;
                // 显示结果
                if (mCustomvCompareView != null) {
                    mCustomvCompareView.setCompareBitmap(bitmap);
                    mCustomvCompareView.setLabelBitmaps(BitmapFactory.decodeResource(getResources(), R.drawable.ic_origin_image),
                            BitmapFactory.decodeResource(getResources(), R.drawable.ic_after_restore));
                    // Puts the divider at the middle of the view, half original and half result.
                    mCustomvCompareView.setComparePercent(0.5f, true);
                }

                mLlayoutContinueAndSave.setVisibility(View.VISIBLE);
                // The VIP badge on the save button is shown only to non-VIP users, as a hint that
                // saving needs VIP.
                mImgvVip.setVisibility(UserCache.getInstance().isVip() ? View.GONE : View.VISIBLE);
            }
        };

        // 已经上传过图片了
        if (!TextUtils.isEmpty(mImageUrl) && !TextUtils.isEmpty(mImageMd5)) {
            // 延迟1秒后请求结果
            (new Handler()).postDelayed(() -> requestInpaint(callback), 1000);
        } else {
            // With no URL and MD5, the bitmap must be uploaded first, and the super-resolution
            // task is then started on the returned URL.
            if (TextUtils.isEmpty(mProcessedUrl)) {
                AiImageManager.getInstance().uploadBitmapWithOptions(mSourceBitmap, mKeepAlpha, new ResultCallback<String>()
                {
                    @Override
                    public void onComplete(String imageUrl)
                    {
                        if (!TextUtils.isEmpty(imageUrl)) {
                            mProcessedUrl = imageUrl;
                            AiImageManager.getInstance().requestSuperResolutionTask(imageUrl, callback);
                        } else {
                            callback.onComplete(null);
                        }
                    }
                });
            } else {
                AiImageManager.getInstance().requestSuperResolutionTask(mProcessedUrl, callback);
            }
        }
    }

    /**
     * Ignores a null bitmap, which leaves the screen without a preview and without a request.
     * Otherwise it stores the source, fits the content frame to the image's aspect ratio inside
     * the free screen area, and starts the enhancement.
     */
    private void applyBitmap(Bitmap bitmap, boolean keepAlpha)
    {
        if (bitmap == null) {
            return;
        }

        mSourceBitmap = bitmap;
        mKeepAlpha = keepAlpha;

        // 设置预览界面
        float maxWidth = DensityUtil.getScreenWidth(this) - DensityUtil.dp2px(30.0f);
        // Available height is the screen minus the status bar, the navigation bar and 200dp
        // reserved for the top bar and the bottom controls.
        float maxHeight = DensityUtil.getScreenHeight(this) - DensityUtil.getStatusBarHeight(this) - DensityUtil.getNavigationBarHeight(this) - DensityUtil.dp2px(200.0f);
        float ratio = (float) mSourceBitmap.getWidth() / mSourceBitmap.getHeight();
        // Whichever side limits the fit is kept and the other side is scaled. For example, with a
        // box of 990x1500 and a 1000x2000 image (ratio 0.5 < 0.66), the width becomes 0.5*1500 =
        // 750 and the height stays 1500.
        if (ratio < maxWidth / maxHeight) {
            maxWidth = ratio * maxHeight;
        } else {
            maxHeight = (float) mSourceBitmap.getHeight() / mSourceBitmap.getWidth() * maxWidth;
        }
        // The cast requires the content frame's parent to be a LinearLayout; any other parent type
        // throws here.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mFlayoutContent.getLayoutParams();
        layoutParams.width = (int) maxWidth;
        layoutParams.height = (int) maxHeight;
        mFlayoutContent.setLayoutParams(layoutParams);

        mCustomvCompareView.setBitmap(mSourceBitmap);

        runInpaint();
    }

    /**
     * Looks up the result of an image that the server already holds, keyed by its MD5 and not by
     * its URL.
     */
    private void requestInpaint(ResultCallback<Bitmap> callback)
    {
        AiImageManager.getInstance().requestSuperResolutionImage(mImageMd5, callback);
    }

    /**
     * 通过Bitmap启动
     */
    public static void startWithBitmap(Context context, Bitmap bitmap, boolean keepAlpha)
    {
        if (bitmap == null) {
            return;
        }

        // The bitmap travels through the AiImageManager singleton instead of the intent, and
        // onCreate reads it back with getPreviewResult when no URL extras are present.
        AiImageManager.getInstance().setPreviewResult(bitmap, keepAlpha);
        Intent intent = new Intent(context, PhotoMakeHDActivity.class);
        context.startActivity(intent);
    }

    /**
     * 通过Url启动
     */
    public static void startWithUrl(Context context, String imageUrl, String imageMd5)
    {
        // Both values are required, because onCreate uses the URL path only when the URL and the
        // MD5 are both non-empty.
        if (TextUtils.isEmpty(imageUrl) || TextUtils.isEmpty(imageMd5)) {
            return;
        }

        Intent intent = new Intent(context, PhotoMakeHDActivity.class);
        intent.putExtra("EXTRA_IMAGE_URL", imageUrl);
        intent.putExtra("EXTRA_MD5", imageMd5);
        context.startActivity(intent);
    }

    @Override
    public void onBackPressed()
    {
        finish();
    }

    /**
     * When a storage permission is missing, this call only requests it and returns, so saving
     * happens on a later call once the permissions are granted.
     */
    private void saveResult()
    {
        String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        if (PermissionUtils.hasAnyPermissionDenied(permissions)) {
            PermissionUtils.requestPermissions(this, permissions, 10100);
            return;
        }

        if (mResultBitmap == null) {
            return;
        }

        ProgressDialogUtils.show(this, getString(R.string.saving), 1);
        // subscribeOn moves the encoding and writing in saveToAlbum onto an IO thread, and
        // observeOn brings the result back to the main thread so the dialog and toasts can be
        // touched.
        rx.Observable.just(mResultBitmap)
                .subscribeOn(Schedulers.io())
                .map(new Func1<Bitmap, Boolean>()
                {
                    @Override
                    public Boolean call(Bitmap bitmap)
                    {
                        return BitmapUtils.saveToAlbum(PhotoMakeHDActivity.this, bitmap, mKeepAlpha, 100);
                    }
                })
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>()
                {
                    @Override
                    public void call(Boolean result)
                    {
                        ProgressDialogUtils.dismiss();
                        if (result) {
                            ToastHelper.showToastResId(R.string.save_succeed);
                            // Broadcasts event 66 to other listeners before the screen closes; on
                            // failure the screen stays open so the user can retry.
                            EventBroadcaster.getInstance().sendEvent(new Intent(), 66);
                            finish();
                        } else {
                            ToastHelper.showToastResId(R.string.save_failed);
                        }
                    }
                }, new Action1<Throwable>()
                {
                    @Override
                    public void call(Throwable throwable)
                    {
                        // The progress dialog is dismissed on both the success path and the error
                        // path, so an exception does not leave it on screen.
                        ProgressDialogUtils.dismiss();
                        ToastHelper.showToastResId(R.string.save_failed);
                    }
                });
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        if (R.id.imgv_back == id) {
            finish();
        } else if (R.id.llayout_continue == id) {
            finish();
        } else if (R.id.llayout_save == id) {
            // Save needs a login first and then VIP status, and only when both hold does it reach
            // saveResult.
            if (!UserCache.getInstance().isUserLogin()) {
                LoginNavigator.startLogin(this);
            } else if (!UserCache.getInstance().isVip()) {
                LoginNavigator.openVipPage(this, "vippage_photo_hd");
            } else {
                saveResult();
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_make_hd);
        mClayoutTopbar = findViewById(R.id.clayout_topbar);
        mFlayoutContent = findViewById(R.id.flayout_content);
        mCustomvCompareView = findViewById(R.id.customv_compare_view);
        mLottievAnimScan = findViewById(R.id.lottiev_anim_scan);
        mLlayoutContinueAndSave = findViewById(R.id.llayout_continue_and_save);
        mImgvVip = findViewById(R.id.imgv_vip);

        findViewById(R.id.imgv_back).setOnClickListener(this);
        findViewById(R.id.llayout_continue).setOnClickListener(this);
        findViewById(R.id.llayout_save).setOnClickListener(this);

        mClayoutTopbar.setElevation(DensityUtil.dp2px(2.0f));

        // Both extras are read together; a start through startWithBitmap leaves both null, which
        // selects the preview-bitmap branch below.
        if (getIntent() != null) {
            mImageUrl = getIntent().getStringExtra("EXTRA_IMAGE_URL");
            mImageMd5 = getIntent().getStringExtra("EXTRA_MD5");
        }

        if (!TextUtils.isEmpty(mImageUrl) && !TextUtils.isEmpty(mImageMd5)) {
            // Memory and disk caching are skipped, so the image is always fetched from the URL.
            // The source bitmap is then treated as having no alpha to keep.
            Glide.with(this)
                    .asBitmap()
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .load(mImageUrl)
                    .into(new CustomTarget<Bitmap>()
                    {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition)
                        {
                            applyBitmap(resource, false);
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder)
                        {

                        }
                    });
        } else {
            applyBitmap(AiImageManager.getInstance().getPreviewResult(), AiImageManager.getInstance().isPreviewResultFlag());
        }
    }

    @Override
    protected int getStatusBarColor()
    {
        return Color.WHITE;
    }

    @Override
    protected boolean isStatusBarLight()
    {
        return true;
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onEvent(int eventId, Intent intent)
    {
        super.onEvent(eventId, intent);
        // On event 0, a non-VIP user sees the badge and is sent to the VIP page, while a VIP user
        // saves immediately. On event 20, the invite dialog is shown.
        switch (eventId) {
            case 0: {
                if (!UserCache.getInstance().isVip()) {
                    // 显示vip标签
                    mImgvVip.setVisibility(View.VISIBLE);
                    // 非会员, 保存体验付费弹窗
                    LoginNavigator.openVipPage(this, "vippage_photo_hd");
                } else {
                    // 取消显示vip标签
                    mImgvVip.setVisibility(View.GONE);
                    // 直接保存
                    saveResult();
                }
                break;
            }

            case 20: {
                VipInviteDialog.showInviteDialog(getSupportFragmentManager());
                break;
            }

            default: {
                break;
            }
        }
    }
}
