/*
 * Lets the user position a replacement photo inside one image slot of the current video template
 * and reports the placement in template pixels. initView reads the slot index from the arguments
 * and takes the slot's asset and image parameters from the shared ConfigManager config. It then
 * starts a deferred chain, through an optional background load, that ends in applyImageFrame.
 * applyImageFrame sets frameRect and lays out the gesture control, mask and overlays;
 * getTranslation divides by that same frame to convert the user's offset back. The replace icon
 * opens VideoPhotoReplaceActivity, and its result swaps the photo in the gesture control.
 */
package com.dalnevel.poster.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.dalnevel.poster.activity.VideoPhotoReplaceActivity;
import com.dalnevel.poster.fragment.common.BaseFragment;
import com.dalnevel.poster.k.ConfigManager;
import com.dalnevel.poster.l.DensityUtils;
import com.dalnevel.poster.model.VideoTemplateConfig;
import com.dalnevel.poster.ui.GestureImageView;
import com.dalnevel.poster.ui.InnerAlphaView;
import com.pinma.poster.R;

public class VideoImageEditFragment extends BaseFragment {

    // 获取实例

    public static VideoImageEditFragment newInstance(int assetIndex) {
        Bundle params = new Bundle();
        // The int is boxed and stored as a Serializable Integer, which getInt in initView reads
        // back.
        params.putSerializable("EXTRA_TEMPLATE_ASSET_EDIT_INDEX", assetIndex);
        VideoImageEditFragment fragment = new VideoImageEditFragment();
        fragment.setArguments(params);
        return fragment;
    }

    // 私有成员
    @BindView(R.id.ctrl_image_edit_content)
    GestureImageView mEditImageCtrl = null;
    @BindView(R.id.ctrl_image_edit_mask)
    InnerAlphaView mEditMaskCtrl = null;
    @BindView(R.id.imgv_image_edit_background)
    ImageView mEditBgImgView = null;
    @BindView(R.id.view_image_edit_frame)
    View mEditFrameView = null;
    @BindView(R.id.imgv_image_edit_replace)
    ImageView mEditReplaceImgView = null;
    @BindView(R.id.view_image_edit_anim_mask)
    View mAnimMaskView = null;
    @BindView(R.id.txt_image_edit_desc)
    TextView mEditDescTxtView = null;

    /**
     * Stays -1 when there are no arguments, so every index check fails and no image is loaded.
     */
    private int assetIndex = -1;
    /**
     * Slot frame in view pixels, set by applyImageFrame; it is null until the deferred layout
     * chain has run.
     */
    private RectF frameRect = null;
    private AlphaAnimation blinkAnimation = null;

    // 重写基类方法

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void initView() {
        super.initView();

        ButterKnife.bind(this, rootView);

        Bundle params = getArguments();
        if (params != null) {
            assetIndex = params.getInt("EXTRA_TEMPLATE_ASSET_EDIT_INDEX");

            VideoTemplateConfig templateConfig = ConfigManager.getInstance().getVideoTemplateConfig();

            VideoTemplateConfig.AssetBean asset = null;
            if (templateConfig != null) {
                // Asset and image parameters come from two parallel lists at the same index, and
                // both must exist for loading to start.
                if (templateConfig.assets != null && (assetIndex >= 0 && assetIndex < templateConfig.assets.size())) {
                    asset = templateConfig.assets.get(assetIndex);
                }
            }

            //图片替换参数
            VideoTemplateConfig.ImageBean imageParams = null;
            if (templateConfig != null) {
                if (templateConfig.imageParam != null && (assetIndex >= 0 && assetIndex < templateConfig.imageParam.size())) {
                    imageParams = templateConfig.imageParam.get(assetIndex);
                }
            }

            if (asset != null && imageParams != null) {
                loadAssetImage(asset, imageParams);
            }

        }

        // Created after loadAssetImage is called. This works because applyImageFrame, its only
        // user, is always reached through a posted runnable or a Glide callback, so it runs after
        // initView returns. Alpha goes 0.6 to 0 in 500 ms, then 0 to 0.6, then 0.6 to 0 (1.5 s in
        // all), and fillAfter keeps it at 0.
        blinkAnimation = new AlphaAnimation(0.6f, 0.0f);
        blinkAnimation.setDuration(500);
        blinkAnimation.setRepeatCount(2);
        blinkAnimation.setRepeatMode(Animation.REVERSE);
        blinkAnimation.setFillAfter(true);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_video_image_edit;
    }

    // 公共成员函数
    public Bitmap getEditBitmap() {
        return mEditImageCtrl.getImageBitmap();
    }

    public String getImagePath() {
        return mEditImageCtrl.getImagePath();
    }

    public float getRotation() {
        return mEditImageCtrl.getRotation();
    }

    public float getScale() {
        return mEditImageCtrl.getScale();
    }

    // description: 获取模板图片自定义位置

    public PointF getTranslation() {
        // Converts the gesture offset from view pixels into asset pixels, reversing the scaling
        // used at layout. With asset.w 1080 and a 540-pixel frame, an x of 30 becomes 60. Without
        // an asset or a non-empty frame, the raw offset is returned.
        PointF translation = mEditImageCtrl.getTranslate();
        VideoTemplateConfig templateConfig = ConfigManager.getInstance().getVideoTemplateConfig();
        VideoTemplateConfig.AssetBean asset = null;
        if (templateConfig.assets != null && (assetIndex >= 0 && assetIndex < templateConfig.assets.size())) {
            asset = templateConfig.assets.get(assetIndex);
        }
        if (asset != null && frameRect != null && !frameRect.isEmpty()) {
            float scale = asset.w / frameRect.width();
            translation.x *= scale;
            translation.y *= asset.h / frameRect.height();
        }
        return translation;
    }

    // 重写父类方法
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 3002 is the request code used by onReplaceClick; cancelled results and other codes are
        // ignored.
        if (3002 == requestCode && Activity.RESULT_OK == resultCode) {
            if (data != null) {
                String photoPath = data.getStringExtra("EXTRA_TEMPLATE_IMAGE_PATH");
                VideoTemplateConfig templateConfig = ConfigManager.getInstance().getVideoTemplateConfig();
                if (templateConfig != null) {
                    // The new path lives only in the gesture control, where getImagePath reads it
                    // back; the template config is not changed here.
                    if (assetIndex >= 0 && assetIndex < templateConfig.imageParam.size()) {
                        // 切换图片
                        VideoTemplateConfig.ImageBean imgParam = templateConfig.imageParam.get(assetIndex);
                        // The path is compared with the image currently shown. A new image starts
                        // with offset 0, rotation 0 and scale 1.
                        if (imgParam != null && !TextUtils.equals(mEditImageCtrl.getImagePath(), photoPath)) {
                            mEditImageCtrl.setImage(photoPath, 0.0f, 0.0f, 0.0f, 1.0f);
                        }
                    }
                }
            }
        }
    }

    // 私有函数
    private void postLayoutImage(int srcWidth, int srcHeight, VideoTemplateConfig.ImageBean imageParams) {
        // Deferred so that computeImageRect reads the mask control's width and height after
        // layout.
        mEditMaskCtrl.post(() -> {
            computeImageRect(srcWidth, srcHeight, imageParams);
        });
    }

    private void applyImageFrame(RectF frame, float rotation, boolean isFull, String imgPath, float translateX, float translateY, float imgRot, float scale) {
        frameRect = frame;
        Rect srcRect = new Rect();
        // Casting truncates each edge, so a frame spanning 12.7 to 240.9 becomes 12 to 240 for the
        // gesture control, while the float frame is kept for the mask and overlays.
        srcRect.left = (int) frame.left;
        srcRect.top = (int) frame.top;
        srcRect.right = (int) frame.right;
        srcRect.bottom = (int) frame.bottom;
        mEditImageCtrl.setImageFrame(srcRect, isFull);
        mEditImageCtrl.setImage(imgPath, translateX, translateY, imgRot, scale);

        Path maskPath = new Path();
        maskPath.addRect(frame, Path.Direction.CW);
        mEditMaskCtrl.setAlphaAreaPath(maskPath);

        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) mEditFrameView.getLayoutParams();
        layoutParams.width = (int) frame.width();
        layoutParams.height = (int) frame.height();
        mEditFrameView.setX(frame.left);
        mEditFrameView.setY(frame.top);
        mEditFrameView.setLayoutParams(layoutParams);
        mEditFrameView.setVisibility(View.VISIBLE);

        // Posted so that the icon's own size is measured before it is centred on the frame.
        mEditReplaceImgView.post(() -> {
            centerReplaceImage(frame);
        });

        layoutParams = (ConstraintLayout.LayoutParams) mAnimMaskView.getLayoutParams();
        layoutParams.width = (int) frame.width();
        layoutParams.height = (int) frame.height();
        mAnimMaskView.setX(frame.left);
        mAnimMaskView.setY(frame.top);
        mAnimMaskView.setLayoutParams(layoutParams);
        mAnimMaskView.setVisibility(View.VISIBLE);
        mAnimMaskView.startAnimation(blinkAnimation);

        layoutParams = (ConstraintLayout.LayoutParams) mEditDescTxtView.getLayoutParams();
        layoutParams.topMargin = (int) frame.bottom + DensityUtils.dp2px(24.0f);
        mEditDescTxtView.setLayoutParams(layoutParams);
        mEditDescTxtView.setVisibility(View.VISIBLE);
    }

    private void loadAssetImage(VideoTemplateConfig.AssetBean asset, VideoTemplateConfig.ImageBean imageParams) {
        // With a background, the slot may come from fixed coordinates on that image; otherwise it
        // is fitted into a fixed box by computeImageRect.
        if (asset.hasBgImage && !TextUtils.isEmpty(asset.bgImgUrl)) {
            mEditBgImgView.setVisibility(View.VISIBLE);
            Glide.with(this) //
                    .asBitmap() //
                    .load(asset.bgImgUrl) //
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            mEditBgImgView.setImageBitmap(resource);

                            mEditBgImgView.post(() -> {

                                mEditBgImgView.setScaleType(ImageView.ScaleType.MATRIX);
                                // Fit-centre: scale to the view width, and switch to height if the
                                // scaled height would overflow. A 2000x1000 bitmap in a 1000x800
                                // view gets 0.5 with a height of 500, so the offsets are 0 and
                                // 150.
                                float fitSize = (float) mEditBgImgView.getWidth() / resource.getWidth();
                                if (fitSize * resource.getHeight() > mEditBgImgView.getHeight()) {
                                    fitSize = (float) mEditBgImgView.getHeight() / resource.getHeight();
                                }

                                float offsetX = (mEditBgImgView.getWidth() - resource.getWidth() * fitSize) / 2.0f;
                                float offsetY = (mEditBgImgView.getHeight() - resource.getHeight() * fitSize) / 2.0f;

                                Matrix matrix = new Matrix();
                                matrix.postScale(fitSize, fitSize);
                                matrix.postTranslate(offsetX, offsetY);
                                mEditBgImgView.setImageMatrix(matrix);

                                // The slot is given as centre and size in bitmap pixels and is
                                // mapped through the same matrix onto the drawn background. Centre
                                // 1000 and width 400 give 800 to 1200, which becomes 400 to 600 in
                                // view pixels.
                                if (asset.frameRect != null) {
                                    // 固定区域
                                    RectF srcRect = new RectF();
                                    int centerX = asset.frameRect.centerX;
                                    int width = asset.frameRect.width;
                                    srcRect.left = centerX - width / 2.0f;
                                    int centerY = asset.frameRect.centerY;
                                    int height = asset.frameRect.height;
                                    srcRect.top = centerY - height / 2.0f;
                                    srcRect.right = centerX + width / 2.0f;
                                    srcRect.bottom = centerY + height / 2.0f;
                                    matrix.mapRect(srcRect);
                                    // Stored offsets are in asset pixels, so they are scaled by
                                    // frame size over asset size before reaching the gesture
                                    // control.
                                    applyImageFrame(srcRect, asset.frameRect.rotate, true, imageParams.fileName,//
                                            srcRect.width() / asset.w * imageParams.x, srcRect.height() / asset.h * imageParams.y, imageParams.rotate, imageParams.scale);
                                } else {
                                    postLayoutImage(asset.w, asset.h, imageParams);
                                }

                            });

                        }
                    });
        } else {
            mEditBgImgView.setVisibility(View.GONE);
            postLayoutImage(asset.w, asset.h, imageParams);
        }
    }

    private void computeImageRect(int srcWidth, int srcHeight, VideoTemplateConfig.ImageBean imageParams) {
        // Fits the asset into a 321 x 376 dp box. Taking 1 dp as 1 pixel, 1080x1920 first gets
        // 321/1080 ≈ 0.297, whose height of 570.7 overflows 376, so 376/1920 ≈ 0.196 is used
        // instead, giving about 211.5 x 376.
        int maskWidth = DensityUtils.dp2px(321.0f);
        int maskHeight = DensityUtils.dp2px(376.0f);
        float fitSize = maskWidth / (float) srcWidth;
        if (srcHeight * fitSize > maskHeight) {
            fitSize = maskHeight / (float) srcHeight;
        }

        float imgWidth = srcWidth * fitSize;
        float imgHeight = srcHeight * fitSize;

        RectF imgRect = new RectF();
        imgRect.left = 0;
        imgRect.right = mEditMaskCtrl.getWidth();
        imgRect.top = 0;
        imgRect.bottom = mEditMaskCtrl.getHeight();
        // Each axis is centred only when the image is smaller than the mask control on that axis;
        // otherwise it spans the whole control. In a 400-pixel-wide control, the 211.5 width runs
        // from 94.25 to 305.75.
        if (imgWidth < mEditMaskCtrl.getWidth()) {
            imgRect.left = (mEditMaskCtrl.getWidth() - imgWidth) / 2.0f;
            imgRect.right = imgRect.left + imgWidth;
        }
        if (imgHeight < mEditMaskCtrl.getHeight()) {
            imgRect.top = (mEditMaskCtrl.getHeight() - imgHeight) / 2.0f;
            imgRect.bottom = imgRect.top + imgHeight;
        }
        // srcWidth and srcHeight are the asset's size here, so this is the same asset-to-view
        // ratio that getTranslation reverses.
        applyImageFrame(imgRect, 0.0f, false, imageParams.fileName,//
                imgRect.width() / srcWidth * imageParams.x, imgRect.height() / srcHeight * imageParams.y, imageParams.rotate, imageParams.scale);
    }

    // 居中替换图标
    private void centerReplaceImage(RectF curImageRect) {
        mEditReplaceImgView.setX(curImageRect.centerX() - mEditReplaceImgView.getWidth() / 2.0f);
        mEditReplaceImgView.setY(curImageRect.centerY() - mEditReplaceImgView.getHeight() / 2.0f);
    }

    // 点击替换图片
    @OnClick({R.id.imgv_image_edit_replace})
    public void onReplaceClick() {
        // Started from the fragment, so the 3002 result arrives in this fragment's
        // onActivityResult.
        startActivityForResult(new Intent(getActivity(), VideoPhotoReplaceActivity.class), 3002);
    }
}
