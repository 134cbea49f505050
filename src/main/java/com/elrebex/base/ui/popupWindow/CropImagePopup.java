/*
 * Shows a full-screen popup in which the user frames an image, loaded through Glide from a URL or
 * a path, inside a rectangle sized to a requested crop width and height. Once the bitmap arrives,
 * imagePath is set and a task posted to the crop view installs the image and the rectangular path,
 * then records the view's matrix as initialMatrix. Confirm compares the current matrix with that
 * one to work out an angle, a centre shift and a scale ratio for the listener. The last confirmed
 * path and matrix live in static fields shared by every instance and readable through cropState,
 * and they are reapplied when the same image is opened again.
 */
package com.elrebex.base.ui.popupWindow;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elrebex.base.R;
import com.elrebex.base.svg.SvgPathParser;
import com.elrebex.base.ui.ShapeImageCropView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.Objects;

public final class CropImagePopup extends BasePopupWindow implements View.OnClickListener
{

    /**
     * Read-only access to the static lastPath and lastMatrix, so a new popup can see what an
     * earlier one saved.
     */
    public static final CropState cropState = new CropState();

    // 上一次确认裁剪的图片路径和矩阵
    public static final class CropState {
        public final String getPath() {
            return CropImagePopup.lastPath;
        }

        public final float[] getMatrix() {
            return CropImagePopup.lastMatrix;
        }

        private CropState() {
        }

    }

    /**
     * Set only on confirm, after the result has been computed. Cancel leaves it and lastMatrix
     * unchanged.
     */
    private static String lastPath;
    private static float[] lastMatrix;
    /**
     * Set in the Glide callback, so it names the image most recently delivered, not the one most
     * recently requested.
     */
    private String imagePath;
    /**
     * Stored for computeCropResult, where each is used as a divisor. A zero would give infinite or
     * NaN results.
     */
    private int cropWidth;
    private int cropHeight;
    /**
     * Captured after the crop path is set and before any saved matrix is restored. Results are
     * therefore measured from the freshly fitted image, even when an earlier framing is put back.
     */
    private float[] initialMatrix;
    private OnCropImageCompleteListener listener;

    public interface OnCropImageCompleteListener {

        /**
         * angle is in degrees. transX and transY are the centre shift in crop-size units. scale is
         * the current zoom divided by the initial one.
         */
        void onCropComplete(String path, float angle, float transX, float transY, double scale);
    }

    @Override
    protected void initView() {
        setFocusable(true);
        setBackgroundDrawable(new BitmapDrawable());
        // The popup fills the screen in both directions.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setContentView(LayoutInflater.from(this.context).inflate(R.layout.popup_crop_image, null));
        getContentView().findViewById(R.id.tvCancel).setOnClickListener(this);
        getContentView().findViewById(R.id.tvConfirmCrop).setOnClickListener(this);
        initEmpty();
    }

    @Override
    public void onClick(View v) {
        // Order matters here. The current matrix is saved and the result is computed, which also
        // notifies the listener, before the path is recorded. Confirm is ignored until the posted
        // setup has stored initialMatrix.
        if (v == getContentView().findViewById(R.id.tvConfirmCrop)) {
            if (this.initialMatrix == null) {
                return;
            }
            ShapeImageCropView shapeImageCropView = getContentView().findViewById(R.id.cropView);
            // The current matrix becomes the one restored the next time this path is opened.
            lastMatrix = shapeImageCropView.getImageMatrix();
            float[] initialValue = this.initialMatrix;
            Objects.requireNonNull(initialValue);
            float[] currentValue = lastMatrix;
            Objects.requireNonNull(currentValue);
            computeCropResult(initialValue, currentValue);
            lastPath = this.imagePath;
            dismiss();
        }
        // Cancel only dismisses, so the saved path and matrix stay as they were.
        if (v == getContentView().findViewById(R.id.tvCancel)) {
            dismiss();
        }
    }

    public CropImagePopup(Context context) {
        super(context);
    }

    /**
     * Builds a viewBox line and a closed rectangle from the origin. For cropWidth 300 and
     * cropHeight 400 the text is "0 0 300 400" followed by M0,0L0,400L300,400L300,0z.
     */
    private final void applyCropShape(final Bitmap bitmap, final int cropWidth, final int cropHeight) {
        this.cropWidth = cropWidth;
        this.cropHeight = cropHeight;
        // 生成与裁剪尺寸一致的矩形路径
        final String format = String.format("0 0 %s %s\nM0,0L0,%sL%s,%sL%s,0z", cropWidth, cropHeight, cropHeight, cropWidth, cropHeight, cropWidth);
        // The setup is posted to the crop view rather than run now, so it happens on the UI thread
        // after the messages already queued for that view.
        getContentView().findViewById(R.id.cropView).post(new Runnable() {
            @Override
            public final void run() {
                ((ShapeImageCropView) getContentView().findViewById(R.id.cropView)).setImage(bitmap);
                ((ShapeImageCropView) getContentView().findViewById(R.id.cropView)).resetCrop(null, null);
                ((ShapeImageCropView) getContentView().findViewById(R.id.cropView)).setOriginalMode(false);
                RectF bounds = new RectF();
                Path path = SvgPathParser.parsePath(format, bounds);
                ShapeImageCropView shapeImageCropView = getContentView().findViewById(R.id.cropView);
                shapeImageCropView.setCropPath(path);
                initialMatrix = ((ShapeImageCropView) getContentView().findViewById(R.id.cropView)).getImageMatrix();
                // 同一张图片恢复上一次的裁剪矩阵
                CropState state = CropImagePopup.cropState;
                // Objects.equals compares the paths null-safely. A different image keeps the fresh
                // fit.
                if (state.getMatrix() != null && Objects.equals(CropImagePopup.this.imagePath, state.getPath())) {
                    ((ShapeImageCropView) getContentView().findViewById(R.id.cropView)).setmImageMatrix(state.getMatrix());
                }
            }
        });
    }

    /**
     * Nothing changes until Glide delivers the bitmap. This URL variant and the path variant below
     * differ only in what they load.
     */
    public final void loadImageFromUrl(final String url, final int cropWidth, final int cropHeight) {
        Glide.with(this.context).asBitmap().load(url).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                CropImagePopup.this.imagePath = url;
                CropImagePopup.this.applyCropShape(resource, cropWidth, cropHeight);
            }
        });
    }

    public final void loadImageFromPath(final String path, final int cropWidth, final int cropHeight) {
        Glide.with(this.context).asBitmap().load(path).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                CropImagePopup.this.imagePath = path;
                CropImagePopup.this.applyCropShape(resource, cropWidth, cropHeight);
            }
        });
    }

    public final void setOnCropImageCompleteListener(OnCropImageCompleteListener onCropImageCompleteListener) {
        this.listener = onCropImageCompleteListener;
    }

    // 根据初始矩阵和当前矩阵计算旋转角度、平移和缩放
    public final void computeCropResult(float[] initialValue, float[] currentValue) {
        ShapeImageCropView shapeImageCropView = getContentView().findViewById(R.id.cropView);
        Bitmap image = shapeImageCropView.getImage();
        int width = image.getWidth();
        shapeImageCropView = getContentView().findViewById(R.id.cropView);
        image = shapeImageCropView.getImage();
        int height = image.getHeight();
        // The arrays follow android.graphics.Matrix value order: scale x, skew x, translate x,
        // skew y, scale y, translate y. The angle is atan(m[3] / m[0]) in degrees, with 180 added
        // when m[0] is negative. A 90° turn at zoom 2 gives 2 / 0, which is infinite in float, so
        // atan gives 90. A 180° turn gives m[0] = −2 and m[3] = 0, so the angle is 0 + 180.
        double angle = Math.atan((double) (currentValue[3] / currentValue[0])) * 57.29577951308232d;
        if (currentValue[0] < 0f) {
            angle += 180;
        }
        // Zoom is the length of the first column, so a 45° turn with m[0] = m[3] = 1 has zoom √2 ≈
        // 1.414.
        double currentScale = Math.hypot(currentValue[0], currentValue[3]);
        // The shift is that of the image's centre, about which the picture is turned and zoomed.
        float currentTransX = currentValue[0] * width / 2f + currentValue[1] * height / 2f + currentValue[2];
        // For an unrotated, unzoomed matrix translated by (10, 20) and a 100 by 200 image, the
        // centre lands at (60, 120).
        float currentTransY = currentValue[3] * width / 2f + currentValue[4] * height / 2f + currentValue[5];
        double initialAngle = Math.atan((double) (initialValue[3] / initialValue[0])) * 57.29577951308232d;
        if (initialValue[0] < 0f) {
            initialAngle += 180;
        }
        double initialScale = Math.hypot(initialValue[0], initialValue[3]);
        float initialTransX = initialValue[0] * width / 2f + initialValue[1] * height / 2f + initialValue[2];
        float initialTransY = initialValue[3] * width / 2f + initialValue[4] * height / 2f + initialValue[5];
        // Scale is relative: a current zoom of 1.5 against an initial 0.75 reports 2.
        double scale = currentScale / initialScale;
        float deltaX = currentTransX - initialTransX;
        float deltaY = currentTransY - initialTransY;
        int cropWidth = this.cropWidth;
        int cropHeight = this.cropHeight;
        double transX;
        double transY;
        // Picks the side where the image has fewer pixels per crop unit and divides the shift by
        // that ratio, after undoing the current zoom and applying the relative scale. For a 1000
        // by 2000 image and a 500 by 500 crop, 2 < 4 chooses the width ratio 2. A 100 px shift at
        // zoom 0.5 and scale 1 then becomes 100 / 0.5 / 2 × 1 = 100.
        if ((width * 1.0f) / ((float) cropWidth) < (height * 1.0f) / ((float) cropHeight)) {
            transX = deltaX / currentScale / (((double) width) / ((double) cropWidth)) * scale;
            transY = deltaY / currentScale / (((double) width) / ((double) cropWidth)) * scale;
        } else {
            transY = deltaY / currentScale / (((double) height) / ((double) cropHeight)) * scale;
            transX = deltaX / currentScale / (((double) height) / ((double) cropHeight)) * scale;
        }
        // With no listener the result is computed and dropped. imagePath must be set, which holds
        // once a bitmap has arrived.
        OnCropImageCompleteListener onCropImageCompleteListener = this.listener;
        if (onCropImageCompleteListener != null) {
            String path = this.imagePath;
            Objects.requireNonNull(path);
            onCropImageCompleteListener.onCropComplete(path, (float) angle, (float) transX, (float) transY, scale);
        }
        float[] point = new float[2];
        shapeImageCropView = getContentView().findViewById(R.id.cropView);
        Matrix matrix = ((ShapeImageCropView) getContentView().findViewById(R.id.cropView)).displayMatrix;
        Objects.requireNonNull(matrix);
        shapeImageCropView.mapPoint(matrix, point);
    }

    private final void initEmpty() {
    }
}
