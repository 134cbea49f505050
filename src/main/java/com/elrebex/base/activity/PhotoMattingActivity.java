/*
 * Cuts the subject out of a photo and lets the user view the original, view the cutout, or refine
 * it in an editor before confirming. Input comes either from MattingManager (a bitmap) or from a
 * URL and MD5 in the intent. In both cases the type and status values are read from
 * MattingManager, which both start methods fill before launching. onCreate calls setupImage, which
 * sizes the preview and calls runMatting, and the result moves mPreviewState between 6 (original),
 * 66 (cutout) and 666 (edited). confirmResult turns the current state into a MattingResult and
 * then saves it, hands it back through MattingManager, or opens the AI background screen,
 * depending on mActionType.
 */
package com.elrebex.base.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.elrebex.base.PairCallback;
import com.elrebex.base.R;
import com.elrebex.base.ResultCallback;
import com.elrebex.base.edit.model.CanvasBackground;
import com.elrebex.base.edit.model.CanvasEffectStyle;
import com.elrebex.base.edit.model.CanvasTransform;
import com.elrebex.base.manager.AiImageManager;
import com.elrebex.base.manager.EventBroadcaster;
import com.elrebex.base.manager.MattingManager;
import com.elrebex.base.model.MattingResult;
import com.elrebex.base.nativecode.NativeImageUtils;
import com.elrebex.base.glide.BitmapTransform;
import com.elrebex.base.ui.dialog.VipInviteDialog;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.BitmapUtils;
import com.elrebex.base.util.DensityUtil;
import com.elrebex.base.util.LoginNavigator;
import com.elrebex.base.util.ProgressDialogUtils;
import com.elrebex.base.util.ToastHelper;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

public class PhotoMattingActivity extends BaseFragmentActivity implements View.OnClickListener
{
    // 显示图片内容的父布局
    private FrameLayout mFlayoutContent;
    // 显示图片内容的View
    private ImageView mImgvPreview;
    // 加载动画
    private LottieAnimationView mLottievAnimScan;
    // 编辑按钮
    private TextView mTxtEdit;
    // 原图按钮
    private TextView mTxtOrigin;
    // 抠图按钮
    private TextView mTxtMatting;
    // 确认按钮
    private ImageView mImgvConfirm;
    // 底部vip图标
    private ImageView mImgvVip;
    // 底部显示编辑, 原图, 抠图的View
    private ConstraintLayout mClayoutBottombar;

    // 原图
    private Bitmap mOriginBitmap = null;
    /**
     * Passed to the editor and to the AI background screen with the original; it is false whenever
     * the image came from a URL.
     */
    private boolean mKeepOriginal = false;
    private String mImageUrl;
    private String mImageMd5;
    // 抠图图片
    private Bitmap mMattedBitmap = null;
    // 编辑抠图后的图片
    private Bitmap mEditedBitmap = null;

    /**
     * Filled from MattingManager's matte type, so it holds the type argument given to a start
     * method. When it equals 1, buildResult computes a crop area and the editor receives false as
     * its last argument.
     */
    private int mUsageType = 0;

    /**
     * Filled from MattingManager's matte status, which the start methods set to their usageType
     * argument. 100 saves to the album, 101 hands the result back, and 102 opens the AI background
     * screen; any other value makes confirm do nothing.
     */
    private int mActionType = 100;
    /**
     * Selects which bitmap the preview shows and which one buildResult returns: 6 the original, 66
     * the cutout, 666 the edited image.
     */
    private int mPreviewState = 6;

    @Override
    public void onBackPressed()
    {
        // The back key and the back button both go through exitWithResult, so event 68 is sent
        // however the screen is left.
        exitWithResult();
    }

    private void exitWithResult()
    {
        EventBroadcaster.getInstance().sendEvent(new Intent(), 68);
        finish();
    }

    /**
     * Does nothing while the current state has no bitmap, for example when confirm is tapped in
     * state 66 before any cutout exists.
     */
    private void confirmResult()
    {
        MattingResult result = buildResult();
        if (result == null || result.resultBitmap == null) {
            return;
        }

        if (100 == mActionType) {
            if (!UserCache.getInstance().isUserLogin()) {
                LoginNavigator.startLogin(this);
            } else if (!UserCache.getInstance().isVip()) {
                LoginNavigator.openVipPage(this, "vippage_save_pop_hd");
            } else {
                Bitmap bitmapToSave = result.resultBitmap;
                // When buildResult found a crop area, only that region is saved instead of the
                // whole bitmap.
                if (result.cropArea != null && !result.cropArea.isEmpty()) {
                    bitmapToSave = BitmapUtils.cropBitmap(result.resultBitmap, result.cropArea);
                }

                // The confirm button is disabled while the save runs so that a second tap cannot
                // start another save; the callback enables it again.
                mImgvConfirm.setEnabled(false);
                ProgressDialogUtils.show(this, getString(R.string.saving), 1);
                BitmapUtils.saveBitmapWithMarker(this, bitmapToSave, BitmapUtils.WatermarkType.NONE_MARKER, new ResultCallback<Boolean>()
                {
                    @Override
                    public void onComplete(Boolean flag)
                    {
                        ProgressDialogUtils.dismiss();
                        mImgvConfirm.setEnabled(true);
                        if (flag) {
                            EventBroadcaster.getInstance().sendEvent(new Intent(), 66);
                            EventBroadcaster.getInstance().sendEvent(new Intent(), 68);
                            ToastHelper.showToastResId(R.string.image_save_album_succeed);
                            finish();
                        } else {
                            ToastHelper.showToastResId(R.string.save_failed);
                        }
                    }
                });
            }
        } else if (101 == mActionType) {
            // 发送抠图结果
            MattingManager.getInstance().setResult(result);
            EventBroadcaster.getInstance().sendEvent(new Intent(), 70);
            EventBroadcaster.getInstance().sendEvent(new Intent(), 66);
            EventBroadcaster.getInstance().sendEvent(new Intent(), 68);
            finish();
        } else if (102 == mActionType) {
            // 进入AI背景选择页面
            AIBackgroundTemplateListActivity.start(this, mOriginBitmap, mKeepOriginal, result);
            finish();
        }
    }

    /**
     * Picks the bitmap for the current preview state, and returns null when that bitmap has not
     * been produced yet. A crop rectangle is added only when mUsageType is 1 and the image has
     * been edited.
     */
    private MattingResult buildResult()
    {
        Bitmap result = null;
        boolean hasEdit = false;
        if (6 == mPreviewState) {
            result = mOriginBitmap;
        } else if (66 == mPreviewState) {
            result = mMattedBitmap;
            hasEdit = true;
        } else if (666 == mPreviewState) {
            result = mEditedBitmap;
            // switchPreview(666) leaves the button visibility alone, so mTxtOrigin still shows the
            // state before editing: it is visible when editing started from the cutout (66) and
            // gone when it started from the original (6).
            hasEdit = mTxtOrigin.getVisibility() == View.VISIBLE;
        }

        MattingResult finalResult = null;
        if (result != null) {
            finalResult = new MattingResult();
            finalResult.resultBitmap = result;
            if (1 == mUsageType && hasEdit) {
                // 需要返回裁剪框的图片范围
                int[] rectArray = new int[]{0, 0, 0, 0};
                // The native call fills rectArray as x, y, width, height, and returns false when
                // no contour region is found, in which case cropArea stays null.
                boolean success = NativeImageUtils.getWholeCoutoursROI(result, rectArray);
                if (success) {
                    // Converts the size values into right and bottom edges. For example, {10, 20,
                    // 100, 50} becomes Rect(10, 20, 110, 70).
                    finalResult.cropArea = new Rect(rectArray[0], rectArray[1], rectArray[0] + rectArray[2], rectArray[1] + rectArray[3]);
                }
            }
        }

        return finalResult;
    }

    /**
     * Ignores a null bitmap. Otherwise it stores the inputs, fits the content frame to the image's
     * aspect ratio, shows the original, and starts matting straight away.
     */
    private void setupImage(Bitmap bitmap, boolean keepOriginal, int usageType, int type)
    {
        if (bitmap == null) {
            return;
        }

        mOriginBitmap = bitmap;
        mKeepOriginal = keepOriginal;

        mUsageType = usageType;
        mActionType = type;

        // 设置预览界面
        float maxWidth = DensityUtil.getScreenWidth(this) - DensityUtil.dp2px(30.0f);
        float maxHeight = DensityUtil.getScreenHeight(this) - DensityUtil.getStatusBarHeight(this) - DensityUtil.getNavigationBarHeight(this) - DensityUtil.dp2px(200.0f);
        float ratio = (float) mOriginBitmap.getWidth() / mOriginBitmap.getHeight();
        // Keeps the limiting side and scales the other one. For example, in a 990x1500 box a
        // 2000x1000 image (ratio 2 > 0.66) keeps width 990 and gets height 0.5*990 = 495.
        if (ratio < maxWidth / maxHeight) {
            maxWidth = ratio * maxHeight;
        } else {
            maxHeight = (float) mOriginBitmap.getHeight() / mOriginBitmap.getWidth() * maxWidth;
        }
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mFlayoutContent.getLayoutParams();
        layoutParams.width = (int) maxWidth;
        layoutParams.height = (int) maxHeight;
        mFlayoutContent.setLayoutParams(layoutParams);

        switchPreview(6);

        // 执行抠图操作
        runMatting();
    }

    private void requestMatting(PairCallback<Integer, Bitmap> callback)
    {
        // Asks for the server-side result of an image that was already uploaded, keyed by its MD5.
        MattingManager.getInstance().loadResult(mImageMd5, callback);
    }

    /**
     * 通过Bitmap启动
     */
    public static void startWithBitmap(Context context, Bitmap bitmap, boolean keepOriginal, int type, int usageType)
    {
        if (bitmap == null) {
            return;
        }

        // The bitmap, the keep-original flag, the type and the status all travel through the
        // MattingManager singleton. Any previous result is cleared so that a stale one is not
        // reused.
        MattingManager.getInstance().setSourceBitmap(bitmap, keepOriginal);
        MattingManager.getInstance().setMatteType(type);
        MattingManager.getInstance().setResult(null);
        MattingManager.getInstance().setMatteStatus(usageType);

        Intent intent = new Intent(context, PhotoMattingActivity.class);
        intent.putExtra("EXTRA_USAGE", usageType);
        context.startActivity(intent);
    }

    /**
     * 通过Url启动
     */
    public static void startWithUrl(Context context, String imageUrl, String imageMd5, int type, int usageType)
    {
        if (TextUtils.isEmpty(imageUrl) || TextUtils.isEmpty(imageMd5)) {
            return;
        }

        // The URL path sets everything except the source bitmap, because onCreate downloads the
        // image itself from the extra.
        MattingManager.getInstance().setMatteType(type);
        MattingManager.getInstance().setResult(null);
        MattingManager.getInstance().setMatteStatus(usageType);

        Intent intent = new Intent(context, PhotoMattingActivity.class);
        intent.putExtra("EXTRA_IMAGE_URL", imageUrl);
        intent.putExtra("EXTRA_MD5", imageMd5);
        intent.putExtra("EXTRA_USAGE", usageType);
        context.startActivity(intent);
    }

    /**
     * 进行抠图
     */
    private void runMatting()
    {
        mLottievAnimScan.setVisibility(View.VISIBLE);
        mLottievAnimScan.playAnimation();

        // A code of 0 means success. -2 shows a size message, and any other code is shown in the
        // failure toast. In mode 102 a failure closes the screen, while a success goes straight to
        // confirmResult without the bottom bar.
        PairCallback<Integer, Bitmap> callback = new PairCallback<Integer, Bitmap>()
        {
            @Override
            public void accept(Integer code, Bitmap bitmap)
            {
                mLottievAnimScan.cancelAnimation();
                mLottievAnimScan.setVisibility(View.GONE);

                // 抠图失败
                if (code != 0) {
                    if (-2 == code) {
                        ToastHelper.showToastResId(R.string.image_size_not_match_request);
                    } else {
                        ToastHelper.showToastTextApp(getString(R.string.matting_failed) + ", code: " + code);
                    }
                    if (102 == mActionType) {
                        finish();
                    } else {
                        mClayoutBottombar.setVisibility(View.VISIBLE);
                    }
                } else {
                    // 判断是否已经销毁
                    if (isDestroyed()) {
                        return;
                    }

                    mMattedBitmap = bitmap;
                    // 显示抠图后的预览图
                    switchPreview(66);
                    if (102 == mActionType) {
                        confirmResult();
                    } else {
                        mClayoutBottombar.setVisibility(View.VISIBLE);
                    }
                }
            }
        };

        // 已经上传过图片了
        if (!TextUtils.isEmpty(mImageUrl) && !TextUtils.isEmpty(mImageMd5)) {
            // 延迟1秒后请求结果
            (new Handler()).postDelayed(() -> requestMatting(callback), 1000);
        } else {
            MattingManager.getInstance().matte(mOriginBitmap, callback);
        }
    }

    /**
     * 编辑抠图
     */
    private void openEditor()
    {
        // In state 6 and state 66 the current image is filled with black to make the editor's
        // background. In state 666 the snapshot that AiImageManager kept from the last edit is
        // restored, including its transform, effect, pixels and background.
        if (mOriginBitmap == null) {
            return;
        }

        Bitmap bkgBitmap = null;
        CanvasTransform baseTransform = null;
        CanvasEffectStyle effectStyle = null;
        int[] pixels = null;
        CanvasBackground background = null;
        if (6 == mPreviewState) {
            bkgBitmap = BitmapUtils.fillBitmap(mOriginBitmap, Color.BLACK);
        } else if (66 == mPreviewState) {
            if (mMattedBitmap != null) {
                bkgBitmap = BitmapUtils.fillBitmap(mMattedBitmap, Color.BLACK);
            }
        } else if (666 == mPreviewState) {
            bkgBitmap = AiImageManager.getInstance().getSnapshotBitmap();
            baseTransform = AiImageManager.getInstance().getSnapshotTransform();
            effectStyle = AiImageManager.getInstance().getSnapshotEffect();
            pixels = AiImageManager.getInstance().getSnapshotPixels();
            background = AiImageManager.getInstance().getSnapshotBackground();
        }

        // Request code 3003 is matched in onActivityResult, where the edited bitmap is picked up.
        PhotoEditActivity.start(this, 3003, mOriginBitmap, mKeepOriginal,
                bkgBitmap, baseTransform, effectStyle, pixels, background, 1 != mUsageType);
    }

    private void showMatted()
    {
        if (mMattedBitmap != null) {
            switchPreview(66);
        } else {
            // When no cutout exists yet, for example after a failed run, tapping the cutout button
            // starts matting again.
            runMatting();
        }
    }

    private void showOrigin()
    {
        if (mOriginBitmap != null) {
            switchPreview(6);
        }
    }

    /**
     * The button visibility changes only for states 6 and 66, so it keeps showing which of those
     * two states the editor was opened from.
     */
    private void switchPreview(int state)
    {
        mPreviewState = state;
        if (6 == state) {
            if (mOriginBitmap != null) {
                Glide.with(this)
                        .load(mOriginBitmap)
                        .transform(new BitmapTransform())
                        .into(mImgvPreview);
            }

            mTxtOrigin.setVisibility(View.GONE);
            mTxtMatting.setVisibility(View.VISIBLE);
        } else if (66 == state) {
            if (mMattedBitmap != null) {
                Glide.with(this)
                        .load(mMattedBitmap)
                        .transform(new BitmapTransform())
                        .into(mImgvPreview);
            }

            mTxtOrigin.setVisibility(View.VISIBLE);
            mTxtMatting.setVisibility(View.GONE);
        } else if (666 == state) {
            if (mEditedBitmap != null) {
                Glide.with(this)
                        .load(mEditedBitmap)
                        .transform(new BitmapTransform())
                        .into(mImgvPreview);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (3003 == requestCode) {
            if (RESULT_OK == resultCode) {
                // A cancelled editor or a null matte bitmap leaves the current preview unchanged.
                mEditedBitmap = AiImageManager.getInstance().getMatteBitmap();
                if (mEditedBitmap != null) {
                    switchPreview(666);
                }
            }
        }
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        if (R.id.imgv_back == id) {
            exitWithResult();
        } else if (R.id.txt_edit == id) {
            // 编辑抠图
            openEditor();
        } else if (R.id.txt_origin_image == id) {
            // 显示原图
            showOrigin();
        } else if (R.id.txt_matting == id) {
            // 显示抠图
            showMatted();
        } else if (R.id.imgv_confirm == id) {
            onConfirm();
        }
    }

    private void onConfirm()
    {
        confirmResult();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_matting);
        mFlayoutContent = findViewById(R.id.flayout_content);
        mImgvPreview = findViewById(R.id.imgv_preview);
        mLottievAnimScan = findViewById(R.id.lottiev_anim_scan);
        mTxtEdit = findViewById(R.id.txt_edit);
        mTxtOrigin = findViewById(R.id.txt_origin_image);
        mTxtMatting = findViewById(R.id.txt_matting);
        mImgvConfirm = findViewById(R.id.imgv_confirm);
        mImgvVip = findViewById(R.id.imgv_vip);
        mClayoutBottombar = findViewById(R.id.clayout_bottombar);

        findViewById(R.id.imgv_back).setOnClickListener(this);
        mTxtEdit.setOnClickListener(this);
        mTxtOrigin.setOnClickListener(this);
        mTxtMatting.setOnClickListener(this);
        mImgvConfirm.setOnClickListener(this);

        // 获取类型
        int matteType = MattingManager.getInstance().getMatteType();
        int matteStatus = MattingManager.getInstance().getMatteStatus();
        if (100 == matteStatus) {
            mImgvVip.setVisibility(UserCache.getInstance().isVip() ? View.GONE : View.VISIBLE);
        } else {
            mImgvVip.setVisibility(View.GONE);
        }

        if (getIntent() != null) {
            mImageUrl = getIntent().getStringExtra("EXTRA_IMAGE_URL");
            mImageMd5 = getIntent().getStringExtra("EXTRA_MD5");
        }

        if (!TextUtils.isEmpty(mImageUrl) && !TextUtils.isEmpty(mImageMd5)) {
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
                            // The downloaded bitmap is copied into a new mutable ARGB_8888 bitmap
                            // instead of using the Glide resource directly. Glide's caches are
                            // skipped, so every start downloads the image again.
                            setupImage(resource.copy(Bitmap.Config.ARGB_8888, true), false, matteType, matteStatus);
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder)
                        {

                        }
                    });
        } else {
            // Note the argument order: the matte type becomes mUsageType and the matte status
            // becomes mActionType.
            setupImage(MattingManager.getInstance().getBitmap(), MattingManager.getInstance().isKeepOriginal(),
                    matteType, matteStatus);
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // 重置预览状态
        AiImageManager.getInstance().setSnapshotState(null, null, null, null, null);
    }

    @Override
    public void onEvent(int eventId, Intent intent)
    {
        super.onEvent(eventId, intent);
        switch (eventId) {
            case 0: {
                // On event 0, the VIP badge is updated for save mode (100) and hidden otherwise,
                // and the confirmation is retried.
                if (100 == mActionType) {
                    mImgvVip.setVisibility(UserCache.getInstance().isVip() ? View.GONE : View.VISIBLE);
                } else {
                    mImgvVip.setVisibility(View.GONE);
                }
                confirmResult();
                break;
            }

            case 20: {
                VipInviteDialog.showInviteDialog(getSupportFragmentManager());
                break;
            }

            // Event 69 closes the screen without sending the event 68 that exitWithResult sends.
            case 69: {
                finish();
                break;
            }

            default: {
                break;
            }
        }
    }

    @Override
    protected boolean isStatusBarLight()
    {
        return true;
    }
}
