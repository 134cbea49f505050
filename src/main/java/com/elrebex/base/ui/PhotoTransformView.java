/*
 * Places a bitmap under a crop rectangle using three matrices. userMatrix holds the gesture result
 * in bitmap pixels, fitMatrix scales the bitmap to cover areaRect and centres it, and
 * displayMatrix is their product, used for drawing and by correctPosition. Gestures and setRotate
 * work in view pixels and go through applyViewTransform, which rewrites them into userMatrix.
 * layoutArea must run after any size, ratio, padding or bitmap change so that areaRect and
 * fitMatrix match. correctPosition then zooms and shifts the bitmap until the area lies inside it.
 */
package com.elrebex.base.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.elrebex.base.util.DensityUtil;

/**
 * Shows a bitmap behind a crop area of a given ratio and lets the user move, scale and rotate the
 * bitmap with one or two fingers.
 * <p>
 * The transform is kept in bitmap pixels: getMatrix returns the user's scale and rotation about
 * the bitmap centre followed by the user's translation, and the view then fits the result to cover
 * the area, centred. Area mode 1 also lets the area corners be dragged, which changes the area
 * ratio; modes 0 and 2 keep the area fixed. With needCorrect set, the bitmap is moved and scaled
 * back to cover the area whenever a gesture ends.
 */
public class PhotoTransformView extends View {
    /**
     * Only AREA_MODE_FREE turns on corner dragging in onTouchEvent; any other mode value keeps the
     * area fixed against touches.
     */
    public static final int AREA_MODE_FIXED = 0;
    public static final int AREA_MODE_FREE = 1;

    private Bitmap bitmap;
    /**
     * layoutArea rebuilds only fitMatrix, so this transform is kept when the area moves or
     * resizes.
     */
    private final Matrix userMatrix = new Matrix();
    private final Matrix fitMatrix = new Matrix();
    /**
     * Scratch product of userMatrix then fitMatrix, refilled by updateDisplayMatrix before each
     * use and stale between calls.
     */
    private final Matrix displayMatrix = new Matrix();
    private final RectF areaRect = new RectF();
    /**
     * Holds the left, top, right and bottom insets rather than a rectangle.
     */
    private final RectF areaPadding = new RectF();
    private float areaRatio = 1.0f;
    private int areaMode = AREA_MODE_FIXED;
    private boolean needCorrect = true;
    private View disallowTouchScrollView;

    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path maskPath = new Path();

    private static final int TOUCH_NONE = 0;
    private static final int TOUCH_IMAGE = 1;
    private static final int TOUCH_CORNER = 2;
    private int touchMode = TOUCH_NONE;
    /**
     * Index from findCorner: 0 top-left, 1 top-right, 2 bottom-left, 3 bottom-right, or -1 for
     * none.
     */
    private int dragCorner = -1;
    private float lastX;
    private float lastY;
    /**
     * Zero means no pinch baseline yet, so the next two-finger move only records one.
     */
    private float lastSpacing;
    private float lastAngle;
    /**
     * Half the side of the square around each area corner that catches a corner drag, tested on
     * each axis separately.
     */
    private final float cornerSlop = DensityUtil.dp2px(24.0f);

    public PhotoTransformView(Context context) {
        this(context, null);
    }

    public PhotoTransformView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float padding = DensityUtil.dp2px(20.0f);
        areaPadding.set(padding, padding, padding, padding);
        maskPaint.setColor(0x99000000);
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(DensityUtil.dp2px(1.5f));
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // The new bitmap starts with no user transform, so it shows fitted and centred; layoutArea
        // then builds fitMatrix for its size.
        userMatrix.reset();
        layoutArea();
        invalidate();
    }

    public void setAreaMode(int mode) {
        this.areaMode = mode;
        invalidate();
    }

    public void setAreaRatio(float ratio) {
        // A ratio of zero or below is ignored, since layoutArea divides the width by it.
        if (ratio <= 0) {
            return;
        }
        this.areaRatio = ratio;
        layoutArea();
        if (needCorrect) {
            correctPosition(false);
        }
        invalidate();
    }

    public float getAreaRatio() {
        return areaRatio;
    }

    /**
     * Space kept free around the largest area of the current ratio.
     */
    public void setAreaPadding(float left, float top, float right, float bottom) {
        areaPadding.set(left, top, right, bottom);
        layoutArea();
        invalidate();
    }

    public void setNeedCorrect(boolean needCorrect) {
        this.needCorrect = needCorrect;
    }

    /**
     * A scroll view holding this view, asked not to intercept touches while the user moves the
     * bitmap.
     */
    public void setDisallowTouchScrollView(View scrollView) {
        this.disallowTouchScrollView = scrollView;
    }

    /**
     * The user transform in bitmap pixels; see the class comment.
     */
    @Override
    public Matrix getMatrix() {
        // Returns a copy, so changing it does not change what this view draws.
        return new Matrix(userMatrix);
    }

    public void setMatrix(Matrix matrix) {
        // The new transform is drawn as given; no correction runs here, even with needCorrect set.
        userMatrix.set(matrix);
        invalidate();
    }

    /**
     * Rotation of the user transform in degrees.
     */
    public float getRotate() {
        float[] values = new float[9];
        userMatrix.getValues(values);
        // For uniform scale s and angle a, MSKEW_Y is s·sin a and MSCALE_X is s·cos a, so atan2
        // yields a in -180..180 whatever s is.
        return (float) Math.toDegrees(Math.atan2(values[Matrix.MSKEW_Y], values[Matrix.MSCALE_X]));
    }

    /**
     * Sets the rotation about the point of the bitmap now at the area centre, so that point stays
     * in place.
     */
    public void setRotate(float degrees) {
        if (bitmap == null || areaRect.isEmpty()) {
            return;
        }
        // fitMatrix has no rotation, so turning the drawn image by the difference turns userMatrix
        // by the same amount; at 30 degrees, setRotate(90) applies 60.
        applyViewTransform(rotation(degrees - getRotate(), areaRect.centerX(), areaRect.centerY()));
        invalidate();
    }

    /**
     * Scales the bitmap up and moves it until it covers the whole area. The animate flag is
     * accepted for callers that ask for a smooth move; the correction is applied at once.
     */
    public void correctPosition(boolean animate) {
        if (bitmap == null || areaRect.isEmpty()) {
            return;
        }
        updateDisplayMatrix();
        float bw = bitmap.getWidth();
        float bh = bitmap.getHeight();
        float[] values = new float[9];
        displayMatrix.getValues(values);
        // Assumes uniform scale, so the length of the first column is the view pixels per bitmap
        // pixel.
        float scale = (float) Math.hypot(values[Matrix.MSCALE_X], values[Matrix.MSKEW_Y]);
        double angle = Math.atan2(values[Matrix.MSKEW_Y], values[Matrix.MSCALE_X]);
        float cos = (float) Math.abs(Math.cos(angle));
        float sin = (float) Math.abs(Math.sin(angle));
        // The area's bounding box in bitmap pixels must fit inside the bitmap.
        float needWidth = areaRect.width() * cos + areaRect.height() * sin;
        float needHeight = areaRect.width() * sin + areaRect.height() * cos;
        // Worked case: a 600 by 600 area at 45 degrees needs about 848.5 by 848.5 view pixels, so
        // for a 1000 by 800 bitmap minScale is max(0.8485, 1.0607) = 1.0607.
        float minScale = Math.max(needWidth / bw, needHeight / bh);
        if (scale < minScale) {
            float factor = minScale / scale;
            Matrix zoom = new Matrix();
            // Zooms about the area centre so the bitmap point under it stays put before the clamp
            // below.
            zoom.setScale(factor, factor, areaRect.centerX(), areaRect.centerY());
            applyViewTransform(zoom);
            updateDisplayMatrix();
            // Set straight to the target instead of read back from displayMatrix; the half sizes
            // below divide by it.
            scale = minScale;
        }

        Matrix inverse = new Matrix();
        displayMatrix.invert(inverse);
        float[] center = {areaRect.centerX(), areaRect.centerY()};
        // Brings the area centre into bitmap pixels, where the box half sizes can be compared with
        // the bitmap edges.
        inverse.mapPoints(center);
        float halfWidth = needWidth / scale / 2;
        float halfHeight = needHeight / scale / 2;
        // Keeps the box inside the bitmap; with halfWidth 400 on a 1000 pixel wide bitmap, x is
        // held between 400 and 600.
        float clampedX = Math.max(halfWidth, Math.min(center[0], bw - halfWidth));
        float clampedY = Math.max(halfHeight, Math.min(center[1], bh - halfHeight));
        if (clampedX != center[0] || clampedY != center[1]) {
            float[] target = {clampedX, clampedY};
            // The clamped point goes back to view pixels, and the shift by the difference puts it
            // under the area centre.
            displayMatrix.mapPoints(target);
            Matrix move = new Matrix();
            move.setTranslate(areaRect.centerX() - target[0], areaRect.centerY() - target[1]);
            applyViewTransform(move);
        }
        invalidate();
    }

    private static Matrix rotation(float degrees, float px, float py) {
        Matrix matrix = new Matrix();
        matrix.setRotate(degrees, px, py);
        return matrix;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only the area and fitMatrix are rebuilt for the new size; userMatrix is kept.
        layoutArea();
    }

    /**
     * Places the largest area of the current ratio in the padded view, keeping what the user sees
     * of the bitmap in place.
     */
    private void layoutArea() {
        // Worked case with 1000 by 800 available: ratio 1.5 gives 1000 by 666.7, while ratio 1.0
        // first gives height 1000, too tall, so it becomes 800 by 800 with 100 pixels spare on
        // each side.
        float availableWidth = getWidth() - areaPadding.left - areaPadding.right;
        float availableHeight = getHeight() - areaPadding.top - areaPadding.bottom;
        if (availableWidth <= 0 || availableHeight <= 0) {
            // An empty area stops drawing, touches, rotation and correction until a later layout
            // finds room.
            areaRect.setEmpty();
            return;
        }
        float width = availableWidth;
        float height = width / areaRatio;
        if (height > availableHeight) {
            height = availableHeight;
            width = height * areaRatio;
        }
        float left = areaPadding.left + (availableWidth - width) / 2;
        float top = areaPadding.top + (availableHeight - height) / 2;
        areaRect.set(left, top, left + width, top + height);
        updateFitMatrix();
    }

    private void updateFitMatrix() {
        fitMatrix.reset();
        if (bitmap == null || areaRect.isEmpty()) {
            return;
        }
        float bw = bitmap.getWidth();
        float bh = bitmap.getHeight();
        // Takes the larger ratio so both sides reach the area; a 400 by 400 bitmap in an 800 by
        // 600 area scales by 2 to 800 by 800 and is moved up 100 pixels to be centred.
        float scale = Math.max(areaRect.width() / bw, areaRect.height() / bh);
        fitMatrix.setScale(scale, scale);
        fitMatrix.postTranslate(areaRect.left + (areaRect.width() - bw * scale) / 2,
                areaRect.top + (areaRect.height() - bh * scale) / 2);
    }

    private void updateDisplayMatrix() {
        displayMatrix.set(userMatrix);
        // postConcat makes userMatrix apply first and fitMatrix second.
        displayMatrix.postConcat(fitMatrix);
    }

    /**
     * Applies a transform given in view pixels to the user transform.
     */
    private void applyViewTransform(Matrix viewTransform) {
        Matrix fitInverse = new Matrix();
        // A fit of zero scale has no inverse, and the change is then dropped.
        if (!fitMatrix.invert(fitInverse)) {
            return;
        }
        // change is fit, then the view transform, then fitInverse, so the new display equals the
        // view transform applied after the old display, as if the gesture moved the drawn image
        // directly.
        Matrix change = new Matrix(fitMatrix);
        change.postConcat(viewTransform);
        change.postConcat(fitInverse);
        userMatrix.postConcat(change);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null || areaRect.isEmpty()) {
            return;
        }
        updateDisplayMatrix();
        canvas.drawBitmap(bitmap, displayMatrix, bitmapPaint);
        maskPath.reset();
        // The area is covered by both rectangles, so even-odd filling leaves it clear and dims
        // only the outside.
        maskPath.setFillType(Path.FillType.EVEN_ODD);
        maskPath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        maskPath.addRect(areaRect, Path.Direction.CW);
        canvas.drawPath(maskPath, maskPaint);
        canvas.drawRect(areaRect, framePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null || areaRect.isEmpty()) {
            // Without a bitmap or area this returns false and the touch goes to other views.
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The scroll view's parent, the scroll view itself and this view's parent are all
                // asked not to intercept, so moves are not taken over as scrolling.
                if (disallowTouchScrollView != null && disallowTouchScrollView.getParent() != null) {
                    disallowTouchScrollView.getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (disallowTouchScrollView instanceof android.view.ViewGroup) {
                    ((android.view.ViewGroup) disallowTouchScrollView).requestDisallowInterceptTouchEvent(true);
                }
                getParent().requestDisallowInterceptTouchEvent(true);
                // Corners are looked for only in free mode; any other touch moves the image, even
                // at a corner.
                dragCorner = AREA_MODE_FREE == areaMode ? findCorner(event.getX(), event.getY()) : -1;
                touchMode = dragCorner >= 0 ? TOUCH_CORNER : TOUCH_IMAGE;
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only image mode tracks a pinch; during a corner drag an extra finger is ignored.
                if (touchMode == TOUCH_IMAGE && event.getPointerCount() >= 2) {
                    lastSpacing = spacing(event);
                    lastAngle = angle(event);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (touchMode == TOUCH_CORNER) {
                    dragAreaCorner(event.getX(), event.getY());
                } else if (touchMode == TOUCH_IMAGE) {
                    if (event.getPointerCount() >= 2) {
                        float spacing = spacing(event);
                        float angle = angle(event);
                        float px = (event.getX(0) + event.getX(1)) / 2;
                        float py = (event.getY(0) + event.getY(1)) / 2;
                        // A zero lastSpacing, set on pointer up, makes this move only record a
                        // baseline, avoiding a jump and a division by zero; spacing going from 200
                        // to 220 scales by 1.1 about the midpoint of the first two pointers.
                        if (lastSpacing > 0) {
                            Matrix change = new Matrix();
                            change.setScale(spacing / lastSpacing, spacing / lastSpacing, px, py);
                            // When atan2 wraps past 180 the difference is near 360, which as a
                            // rotation equals the small turn.
                            change.postRotate(angle - lastAngle, px, py);
                            applyViewTransform(change);
                        }
                        lastSpacing = spacing;
                        lastAngle = angle;
                    } else {
                        Matrix move = new Matrix();
                        move.setTranslate(event.getX() - lastX, event.getY() - lastY);
                        applyViewTransform(move);
                    }
                }
                // Updated in every mode so a later single-finger move continues from the latest
                // position.
                lastX = event.getX();
                lastY = event.getY();
                invalidate();
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                // The remaining finger continues the move from where it is.
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(remaining);
                lastY = event.getY(remaining);
                // Clears the pinch baseline; if two or more fingers remain, the next move records
                // a fresh one.
                lastSpacing = 0;
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchMode = TOUCH_NONE;
                // Runs after corner drags too, so a corner drag that uncovers the area is put
                // right when the finger lifts.
                if (needCorrect) {
                    correctPosition(true);
                }
                return true;
            default:
                return true;
        }
    }

    /**
     * Corners are tested in order, so when the area is small enough for two catch squares to
     * overlap, the lower index wins.
     */
    private int findCorner(float x, float y) {
        float[][] corners = {
                {areaRect.left, areaRect.top}, {areaRect.right, areaRect.top},
                {areaRect.left, areaRect.bottom}, {areaRect.right, areaRect.bottom}};
        for (int i = 0; i < corners.length; i++) {
            if (Math.abs(x - corners[i][0]) <= cornerSlop && Math.abs(y - corners[i][1]) <= cornerSlop) {
                return i;
            }
        }
        return -1;
    }

    private void dragAreaCorner(float x, float y) {
        float minSize = DensityUtil.dp2px(40.0f);
        RectF bounds = new RectF(areaPadding.left, areaPadding.top, getWidth() - areaPadding.right, getHeight() - areaPadding.bottom);
        // The finger position is held within the padded view before any edge moves.
        x = Math.max(bounds.left, Math.min(x, bounds.right));
        y = Math.max(bounds.top, Math.min(y, bounds.bottom));
        Matrix oldFit = new Matrix(fitMatrix);
        // Corners 0 and 2 move the left edge and 1 and 3 the right; 0 and 1 move the top and 2 and
        // 3 the bottom.
        if (dragCorner == 0 || dragCorner == 2) {
            // The edge stops minSize short of the opposite one; with right at 500 and minSize 120
            // pixels, x = 450 sets left to 380.
            areaRect.left = Math.min(x, areaRect.right - minSize);
        } else {
            areaRect.right = Math.max(x, areaRect.left + minSize);
        }
        if (dragCorner == 0 || dragCorner == 1) {
            areaRect.top = Math.min(y, areaRect.bottom - minSize);
        } else {
            areaRect.bottom = Math.max(y, areaRect.top + minSize);
        }
        // Stored so later layoutArea calls keep the dragged shape.
        areaRatio = areaRect.width() / areaRect.height();
        updateFitMatrix();
        // The bitmap stays where it was on screen while the area changes.
        Matrix fitInverse = new Matrix();
        if (fitMatrix.invert(fitInverse)) {
            // Multiplying by oldFit and then the new fit's inverse makes the new fit times
            // userMatrix equal the old display matrix.
            userMatrix.postConcat(oldFit);
            userMatrix.postConcat(fitInverse);
        }
    }

    private static float spacing(MotionEvent event) {
        // Uses only the first two pointers; any further fingers play no part in the pinch.
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    private static float angle(MotionEvent event) {
        // Direction from pointer 0 to pointer 1 in degrees, from -180 to 180 as atan2 gives.
        return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
    }
}
