/*
 * Shows one image slot of a video template for editing. initView reads the slot index from the
 * arguments and looks up that slot's asset and image parameters in the shared template config;
 * when both exist it passes them to loadBackground. If a background with a frame rectangle is
 * present, the frame is mapped through the background's fit matrix; otherwise layoutImage centres
 * a fitted box inside maskView. Either path ends in applyImageFrame, which stores frameRect and
 * places the edit view, masked area, frame, replace icon, blink mask and description around it.
 * The getters later read the edited state back, and a replace result reloads the content.
 */
package com.elrebex.base.fragment;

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

import com.elrebex.base.R;
import com.elrebex.base.activity.VideoPhotoReplaceActivity;
import com.elrebex.base.fragment.common.BaseFragment;
import com.elrebex.base.manager.VideoTemplateManager;
import com.elrebex.base.model.VideoTemplateConfig;
import com.elrebex.base.ui.GestureImageView;
import com.elrebex.base.ui.InnerAlphaView;
import com.elrebex.base.util.DensityUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * 图片编辑页面
 */
public class VideoImageEditFragment extends BaseFragment {
    // 可编辑内容区域
    private GestureImageView contentImage = null;
    // 控件层
    private InnerAlphaView maskView = null;
    // 背景图片
    private ImageView backgroundImage = null;
    // 边框框体
    private View frameView = null;
    // 替换按钮
    private ImageView replaceImage = null;
    //闪光遮罩
    private View animMask = null;
    // 描述
    private TextView descText = null;
    // 当前图片在模版中的位置索引
    private int templateAssetIndex = -1;
    // 图片编辑区域矩形
    private RectF frameRect = null;
    // 控件层闪烁动画
    private AlphaAnimation blinkAnimation = null;

    /**
     * Centres the icon using its measured size, which is why it is called through
     * replaceImage.post; before measurement the width and height are 0 and the icon's top-left
     * corner would land on the centre.
     */
    private void alignReplaceIcon(RectF rectF) {
        replaceImage.setX(rectF.centerX() - replaceImage.getWidth() / 2.0f);
        replaceImage.setY(rectF.centerY() - replaceImage.getHeight() / 2.0f);
    }

    private void onReplaceClick(View view) {
        Intent intent = new Intent(getActivity(), VideoPhotoReplaceActivity.class);
        // 3002 is the request code that onActivityResult matches before it reads the returned
        // image path.
        startActivityForResult(intent, 3002);
    }

    /**
     * initView reads the index back with getInt. An index outside the template's asset or image
     * lists leaves the page without a frame or content.
     */
    public static VideoImageEditFragment newInstance(int templateAssetEditIndex) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("EXTRA_TEMPLATE_ASSET_EDIT_INDEX", templateAssetEditIndex);
        VideoImageEditFragment videoImageEditFragment = new VideoImageEditFragment();
        videoImageEditFragment.setArguments(bundle);
        return videoImageEditFragment;
    }

    /**
     * Deferred until maskView is laid out, because layoutImage centres the frame using maskView's
     * width and height, which are 0 before the first layout pass.
     */
    private void postImageLayout(int assetWidth, int assetHeight, VideoTemplateConfig.ImageBean imageBean){
        maskView.post(()->{
            layoutImage(assetWidth, assetHeight, imageBean);
        });
    }

    /**
     * All frame placement goes through here. transX and transY already arrive in view pixels. The
     * edit view gets the rect truncated to integers. frameRect is kept for getAdjustedTranslate,
     * which divides by its size.
     */
    private void applyImageFrame(RectF rectF, float frameRotation, boolean frameFixed,
                                 String contentPath, float transX, float transY, float contentRotation, float scale) {
        this.frameRect = rectF;
        contentImage.setEditRect(new Rect((int)rectF.left,(int) rectF.top, (int)rectF.right,(int) rectF.bottom), frameFixed);
        contentImage.loadImage(contentPath, transX, transY, contentRotation, scale);

        //设置边框
        Path path = new Path();
        path.addRect(rectF, Path.Direction.CW);
        maskView.setAlphaAreaPath(path);

        //设置frameview
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) frameView.getLayoutParams();
        // Frame view and blink mask are sized to the truncated rect size and moved with setX/setY,
        // so they cover the rect exactly whatever their layout position.
        layoutParams.width = (int) rectF.width();
        layoutParams.height = (int) rectF.height();
        frameView.setX(rectF.left);
        frameView.setY(rectF.top);
        frameView.setLayoutParams(layoutParams);
        frameView.setVisibility(View.VISIBLE);

        // Posted because the icon may not be measured yet when this runs.
        replaceImage.post(() -> alignReplaceIcon(rectF));

        // 设置动画mask
        layoutParams = (ConstraintLayout.LayoutParams) animMask.getLayoutParams();
        layoutParams.width = (int) rectF.width();
        layoutParams.height = (int) rectF.height();
        animMask.setX(rectF.left);
        animMask.setY(rectF.top);
        animMask.setLayoutParams(layoutParams);
        animMask.setVisibility(View.VISIBLE);
        // blinkAnimation is created at the end of initView. This method only runs from posted
        // runnables or the Glide callback, so the animation exists by the time it starts.
        animMask.startAnimation(blinkAnimation);

        // 描述
        layoutParams = (ConstraintLayout.LayoutParams) descText.getLayoutParams();
        // Example: a frame ending at 900 px with 24dp converting to 72 px gives a top margin of
        // 972 px.
        layoutParams.topMargin = (int) rectF.bottom + DensityUtil.dp2px(24.0f);
        descText.setLayoutParams(layoutParams);
        descText.setVisibility(View.VISIBLE);
    }

    /**
     * A background is used only when hasBgImage is set and bgImgUrl is non-empty. In that case the
     * bitmap is loaded with Glide and laid out when ready. Otherwise the background is hidden and
     * the image box is fitted into maskView alone.
     */
    private void loadBackground(VideoTemplateConfig.AssetBean assetBean, VideoTemplateConfig.ImageBean imageBean) {
        // 判断是否有背景
        if (assetBean.hasBgImage && !TextUtils.isEmpty(assetBean.bgImgUrl)) {
            backgroundImage.setVisibility(View.VISIBLE);

            Glide.with(this).asBitmap().load(assetBean.bgImgUrl).into(new SimpleTarget<Bitmap>(){
                @Override
                public void onResourceReady(@NonNull final Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    backgroundImage.setImageBitmap(resource);
                    // Posted so that backgroundImage has its final size when the fit matrix is
                    // computed.
                    backgroundImage.post(()->layoutBackground(resource, assetBean, imageBean));
                }

                private void layoutBackground(Bitmap bitmap, VideoTemplateConfig.AssetBean assetBean, VideoTemplateConfig.ImageBean imageBean) {
                    backgroundImage.setScaleType(ImageView.ScaleType.MATRIX);
                    // 计算缩放值
                    float scale = (float)backgroundImage.getWidth() / (float)bitmap.getWidth();
                    if (bitmap.getHeight() * scale > backgroundImage.getHeight()) {
                        scale = (float)backgroundImage.getHeight() / (float)bitmap.getHeight();
                    }
                    // 计算偏移量
                    float translateX = (backgroundImage.getWidth() - bitmap.getWidth() * scale) / 2.0f;
                    float translateY = (backgroundImage.getHeight() - bitmap.getHeight() * scale) / 2.0f;
                    // 设置图片矩阵，缩放和偏移都进行叠加
                    Matrix matrix = new Matrix();
                    // The scale is applied before the translate, so the same matrix maps any
                    // bitmap coordinate to the view coordinate where it is drawn.
                    matrix.postScale(scale, scale);
                    matrix.postTranslate(translateX, translateY);
                    backgroundImage.setImageMatrix(matrix);

                    // 判断图片是否有限定区域
                    if (assetBean.frameRect != null) {
                        // 图片限定区域在原图中的位置
                        RectF frameRect = new RectF();
                        // The config gives the frame as a centre and a size in bitmap pixels, and
                        // these lines turn it into edges. Centre (500,600) with size 400x300 gives
                        // 300,450,700,750.
                        frameRect.left = assetBean.frameRect.centerX - (float) assetBean.frameRect.width / 2.0f;
                        frameRect.top = assetBean.frameRect.centerY - (float) assetBean.frameRect.height / 2.0f;
                        frameRect.right = assetBean.frameRect.centerX + (float) assetBean.frameRect.width / 2.0f;
                        // mapRect then moves the frame into view coordinates; with scale 0.4 and
                        // offset (50,0) it becomes 170,180,330,300. The image offsets are scaled
                        // by frame size over asset size to convert asset units to view pixels.
                        frameRect.bottom = assetBean.frameRect.centerY + (float) assetBean.frameRect.height / 2.0f;
                        // 将区域的矩形进行映射
                        matrix.mapRect(frameRect);
                        // 应用边框
                        applyImageFrame(frameRect, assetBean.frameRect.rotate, true,
                                imageBean.fileName,
                                frameRect.width() / (float)assetBean.w * imageBean.x,
                                frameRect.height() / (float)assetBean.h * imageBean.y,
                                imageBean.rotate, imageBean.scale);
                    } else {
                        // 布局图片
                        postImageLayout(assetBean.w, assetBean.h, imageBean);
                    }
                }
            });
        } else {
            backgroundImage.setVisibility(View.GONE);

            // 布局图片
            postImageLayout(assetBean.w, assetBean.h, imageBean);
        }
    }

    /**
     * Used when no background frame exists. The box gets rotation 0 and frameFixed false, and the
     * image offsets are converted from asset units to box pixels by box width over asset width and
     * box height over asset height.
     */
    private void layoutImage(int assetWidth, int assetHeight, VideoTemplateConfig.ImageBean imageBean) {
        // 计算内容填满边框时缩放值
        float width = DensityUtil.dp2px(321.0f);
        float height = DensityUtil.dp2px(376.0f);
        float scale = width / (float)assetWidth;
        if (assetHeight * scale > height) {
            scale = height / (float)assetHeight;
        }

        float scaledWidth = assetWidth * scale;
        float scaledHeight = assetHeight * scale;
        RectF rectF = new RectF();
        // The rect starts as all of maskView, and each axis is centred only when the scaled size
        // is smaller. In a 1080-wide mask the 634.5 box spans 222.75 to 857.25. A larger size is
        // clamped to the mask's full extent on that axis, which changes the box's ratio.
        rectF.left = 0;
        rectF.right = maskView.getWidth();
        rectF.top = 0;
        rectF.bottom = maskView.getHeight();
        if (scaledWidth < maskView.getWidth()) {
            rectF.left = (maskView.getWidth() - scaledWidth) / 2.0f;
            rectF.right = rectF.left + scaledWidth;
        }
        if (scaledHeight < maskView.getHeight()) {
            rectF.top = (maskView.getHeight() - scaledHeight) / 2.0f;
            rectF.bottom = rectF.top + scaledHeight;
        }

        // 应用边框
        applyImageFrame(rectF, 0, false,
                imageBean.fileName,
                rectF.width() / (float)assetWidth * imageBean.x,
                rectF.height() / (float)assetHeight * imageBean.y,
                imageBean.rotate, imageBean.scale);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_video_image_edit;
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void initView() {
        // The views must be found before loadBackground runs, since the callbacks it schedules use
        // them. If the asset or the image entry is missing at the index, nothing is laid out and
        // frameRect stays null.
        super.initView();

        // 获取控件
        contentImage = rootView.findViewById(R.id.ctrl_image_edit_content);
        maskView = rootView.findViewById(R.id.ctrl_image_edit_mask);
        backgroundImage = rootView.findViewById(R.id.imgv_image_edit_background);
        frameView = rootView.findViewById(R.id.view_image_edit_frame);
        replaceImage = rootView.findViewById(R.id.imgv_image_edit_replace);
        animMask = rootView.findViewById(R.id.view_image_edit_anim_mask);
        descText = rootView.findViewById(R.id.txt_image_edit_desc);

        // 替换按钮点击事件
        rootView.findViewById(R.id.imgv_image_edit_replace).setOnClickListener(view -> onReplaceClick(view));

        // 加载数据
        Bundle bundle = getArguments();
        if (bundle != null) {
            // 获取当前处于模版中的位置索引
            templateAssetIndex = bundle.getInt("EXTRA_TEMPLATE_ASSET_EDIT_INDEX");
            VideoTemplateConfig videoTemplateConfig = VideoTemplateManager.getInstance().getVideoConfig();
            if (videoTemplateConfig != null) {
                VideoTemplateConfig.AssetBean assetBean = (videoTemplateConfig.assets != null && templateAssetIndex >= 0 && templateAssetIndex < videoTemplateConfig.assets.size()) ? videoTemplateConfig.assets.get(templateAssetIndex) : null;
                VideoTemplateConfig.ImageBean imageBean = (videoTemplateConfig.imageParam != null && templateAssetIndex >= 0 && templateAssetIndex < videoTemplateConfig.imageParam.size()) ? videoTemplateConfig.imageParam.get(templateAssetIndex) : null;
                if (assetBean != null && imageBean != null) {
                    // 布局背景
                    loadBackground(assetBean, imageBean);
                }
            }
        }

        // 控件层闪烁效果
        blinkAnimation = new AlphaAnimation(0.6f, 0.0f);
        // Alpha goes from 0.6 to 0 over 500ms and repeats twice in reverse: fade out, back in,
        // then out again. setFillAfter keeps the final transparent state.
        blinkAnimation.setDuration(500);
        blinkAnimation.setRepeatCount(2);
        blinkAnimation.setRepeatMode(Animation.REVERSE);
        blinkAnimation.setFillAfter(true);
    }

    public Bitmap getImageBitmap() {
        return contentImage.getImageBitmap();
    }

    public String getImagePath() {
        return contentImage.getImagePath();
    }

    public float getRotation() {
        return contentImage.getRotation();
    }

    public float getScale() {
        return contentImage.getScale();
    }

    /**
     * The translate comes from contentImage in view pixels and is converted back into asset units.
     * If no frame has been applied, or the asset is missing, the raw value is returned.
     */
    public PointF getAdjustedTranslate() {
        PointF pointF = contentImage.getTranslate();

        // 根据图片大小与适配区域之间的缩放换算相应的偏移量
        VideoTemplateConfig videoTemplateConfig = VideoTemplateManager.getInstance().getVideoConfig();
        VideoTemplateConfig.AssetBean assetBean = (videoTemplateConfig.assets != null && templateAssetIndex >= 0 && templateAssetIndex < videoTemplateConfig.assets.size()) ? videoTemplateConfig.assets.get(templateAssetIndex) : null;
        if (assetBean != null && frameRect != null && !frameRect.isEmpty()) {
            // Converts view pixels back to asset units. Asset width 1080 with a frame width of 540
            // gives a factor of 2, so a translate of (30,-10) becomes (60,-20). The y axis uses the
            // height factor.
            float scaleWidth = (float)assetBean.w / frameRect.width();
            float scaleHeight = (float)assetBean.h / frameRect.height();
            pointF.x = pointF.x * scaleWidth;
            pointF.y = pointF.y * scaleHeight;
        }

        return pointF;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 是否是替换图片返回
        if (3002 == requestCode && Activity.RESULT_OK == resultCode && data != null) {
            String path = data.getStringExtra("EXTRA_TEMPLATE_IMAGE_PATH");

            VideoTemplateConfig videoTemplateConfig = VideoTemplateManager.getInstance().getVideoConfig();
            if (videoTemplateConfig != null && templateAssetIndex >= 0 && templateAssetIndex < videoTemplateConfig.imageParam.size()) {
                VideoTemplateConfig.ImageBean imageBean = videoTemplateConfig.imageParam.get(templateAssetIndex);
                // 图片有变化时重新加载编辑内容
                if (imageBean != null && !TextUtils.equals(contentImage.getImagePath(), path)) {
                    contentImage.loadImage(path, 0.0f, 0.0f, 0.0f, 1.0f);
                }
            }
        }
    }
}
