package com.elrebex.base.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.elrebex.base.util.DensityUtil;

/**
 * Crops a bitmap to a shape. The crop path is scaled and centred into the visible bounds; the user
 * moves, scales and rotates the image under it. Outside the shape the image is dimmed, or, in
 * original mode, shown as it is with no shape.
 * <p>
 * getImageMatrix and setmImageMatrix carry the image-to-view matrix as its nine values;
 * displayMatrix is that same matrix.
 */
public class ShapeImageCropView extends View {
    public Matrix displayMatrix = new Matrix();

    private Bitmap image;
    private Path sourcePath;
    private final Path cropPath = new Path();
    private final RectF cropBounds = new RectF();
    private final Rect visibleBounds = new Rect();
    private boolean originalMode = false;

    private final Paint imagePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path maskPath = new Path();

    private float lastX;
    private float lastY;
    private float lastSpacing;
    private float lastAngle;

    public ShapeImageCropView(Context context) {
        this(context, null);
    }

    public ShapeImageCropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maskPaint.setColor(0x99000000);
        outlinePaint.setColor(Color.WHITE);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(DensityUtil.dp2px(1.0f));
    }

    public void setImage(Bitmap bitmap) {
        this.image = bitmap;
        fitImage();
        invalidate();
    }

    public Bitmap getImage() {
        return image;
    }

    /**
     * Bounds the crop shape is fitted into, in view pixels. Empty bounds mean the whole view.
     */
    public void setVisibleBounds(Rect bounds) {
        visibleBounds.set(bounds);
        layoutCropPath();
        fitImage();
        invalidate();
    }

    /**
     * The shape in any units; it is scaled to fit the visible bounds with a margin, and the image
     * is fitted to cover it.
     */
    public void setCropPath(Path path) {
        sourcePath = path;
        layoutCropPath();
        fitImage();
        invalidate();
    }

    /**
     * Drops the current shape and fits the image again. The arguments, when not null, are a new
     * shape and new visible bounds.
     */
    public void resetCrop(Path path, Rect bounds) {
        if (bounds != null) {
            visibleBounds.set(bounds);
        }
        sourcePath = path;
        layoutCropPath();
        fitImage();
        invalidate();
    }

    public void setOriginalMode(boolean originalMode) {
        this.originalMode = originalMode;
        invalidate();
    }

    public float[] getImageMatrix() {
        float[] values = new float[9];
        displayMatrix.getValues(values);
        return values;
    }

    public void setmImageMatrix(float[] values) {
        if (values == null || values.length < 9) {
            return;
        }
        displayMatrix.setValues(values);
        invalidate();
    }

    /**
     * Maps point, an x and y pair, through matrix in place.
     */
    public void mapPoint(Matrix matrix, float[] point) {
        if (matrix != null && point != null) {
            matrix.mapPoints(point);
        }
    }

    /**
     * The image inside the crop shape, transparent outside it. At full resolution the output keeps
     * the image's own pixel density; otherwise it has the shape's on-screen size. Returns null
     * without an image or shape.
     */
    public Bitmap getCroppedBitmap(boolean fullResolution) {
        if (image == null || cropBounds.isEmpty()) {
            return null;
        }
        float[] values = getImageMatrix();
        float imageScale = (float) Math.hypot(values[Matrix.MSCALE_X], values[Matrix.MSKEW_Y]);
        float outScale = fullResolution && imageScale > 0 ? 1.0f / imageScale : 1.0f;
        int width = Math.max(1, Math.round(cropBounds.width() * outScale));
        int height = Math.max(1, Math.round(cropBounds.height() * outScale));
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        canvas.scale(outScale, outScale);
        canvas.translate(-cropBounds.left, -cropBounds.top);
        canvas.clipPath(cropPath);
        canvas.drawBitmap(image, displayMatrix, imagePaint);
        return output;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutCropPath();
        fitImage();
    }

    private RectF getFitBounds() {
        if (!visibleBounds.isEmpty()) {
            return new RectF(visibleBounds);
        }
        return new RectF(0, 0, getWidth(), getHeight());
    }

    private void layoutCropPath() {
        cropPath.reset();
        cropBounds.setEmpty();
        RectF bounds = getFitBounds();
        if (sourcePath == null || bounds.isEmpty()) {
            return;
        }
        RectF pathBounds = new RectF();
        sourcePath.computeBounds(pathBounds, true);
        if (pathBounds.isEmpty()) {
            return;
        }
        float margin = DensityUtil.dp2px(24.0f);
        RectF target = new RectF(bounds.left + margin, bounds.top + margin, bounds.right - margin, bounds.bottom - margin);
        if (target.isEmpty()) {
            target.set(bounds);
        }
        Matrix matrix = new Matrix();
        matrix.setRectToRect(pathBounds, target, Matrix.ScaleToFit.CENTER);
        sourcePath.transform(matrix, cropPath);
        cropPath.computeBounds(cropBounds, true);
    }

    /**
     * Scales the image to cover the crop shape, or to fit the view when there is no shape,
     * centred.
     */
    private void fitImage() {
        displayMatrix.reset();
        if (image == null) {
            return;
        }
        RectF target = cropBounds.isEmpty() ? getFitBounds() : new RectF(cropBounds);
        if (target.isEmpty()) {
            return;
        }
        float bw = image.getWidth();
        float bh = image.getHeight();
        float scale = cropBounds.isEmpty()
                ? Math.min(target.width() / bw, target.height() / bh)
                : Math.max(target.width() / bw, target.height() / bh);
        displayMatrix.setScale(scale, scale);
        displayMatrix.postTranslate(target.centerX() - bw * scale / 2, target.centerY() - bh * scale / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (image == null) {
            return;
        }
        canvas.drawBitmap(image, displayMatrix, imagePaint);
        if (originalMode || cropPath.isEmpty()) {
            return;
        }
        maskPath.reset();
        maskPath.setFillType(Path.FillType.EVEN_ODD);
        maskPath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        maskPath.addPath(cropPath);
        canvas.drawPath(maskPath, maskPaint);
        canvas.drawPath(cropPath, outlinePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (image == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() >= 2) {
                    lastSpacing = spacing(event);
                    lastAngle = angle(event);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() >= 2) {
                    float spacing = spacing(event);
                    float angle = angle(event);
                    float px = (event.getX(0) + event.getX(1)) / 2;
                    float py = (event.getY(0) + event.getY(1)) / 2;
                    if (lastSpacing > 0) {
                        displayMatrix.postScale(spacing / lastSpacing, spacing / lastSpacing, px, py);
                        displayMatrix.postRotate(angle - lastAngle, px, py);
                    }
                    lastSpacing = spacing;
                    lastAngle = angle;
                } else {
                    displayMatrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                }
                lastX = event.getX();
                lastY = event.getY();
                invalidate();
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(remaining);
                lastY = event.getY(remaining);
                lastSpacing = 0;
                return true;
            default:
                return true;
        }
    }

    private static float spacing(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    private static float angle(MotionEvent event) {
        return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
    }
}
