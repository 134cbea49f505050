/*
 * Keeps a bitmap and a placement (translate, rotation, scale) that loadImage seeds and touches
 * change. onDraw rebuilds the matrix from these numbers on every draw, so the placement is the
 * state to read back, and getRotation is overridden to report the image angle. One finger adds its
 * movement to the translate. Two fingers multiply the scale by the change in their spacing and add
 * the change in their angle to the rotation. A fixed frame turns off all touch handling, scaling
 * and rotating included.
 */
package com.elrebex.base.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * An image placed in an edit rect that the user moves, scales and rotates with one or two fingers.
 * At scale 1 the image just covers the edit rect, centred. The translate is the offset of the
 * image centre from the rect centre in view pixels, and the rotation is in degrees. With a fixed
 * frame the image cannot be moved.
 */
public class GestureImageView extends View {
    private Bitmap imageBitmap;
    private String imagePath;
    private final Rect editRect = new Rect();
    private boolean frameFixed = false;

    private float translateX;
    private float translateY;
    /**
     * Degrees, clockwise on screen, because the y axis points down.
     */
    private float imageRotation;
    private float imageScale = 1.0f;

    private final Matrix drawMatrix = new Matrix();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    private float lastX;
    private float lastY;
    private float lastSpacing;
    private float lastAngle;

    public GestureImageView(Context context) {
        this(context, null);
    }

    public GestureImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEditRect(Rect rect, boolean fixed) {
        editRect.set(rect);
        frameFixed = fixed;
        invalidate();
    }

    /**
     * Loads the image at path and applies the given placement once it has loaded.
     */
    public void loadImage(String path, float transX, float transY, float rotation, float scale) {
        imagePath = path;
        translateX = transX;
        translateY = transY;
        imageRotation = rotation;
        // A scale of 0 or below falls back to 1, since onDraw multiplies the cover scale by it.
        imageScale = scale > 0 ? scale : 1.0f;
        Glide.with(this).asBitmap().load(path).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                imageBitmap = resource;
                invalidate();
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
            }
        });
    }

    public Bitmap getImageBitmap() {
        return imageBitmap;
    }

    public String getImagePath() {
        return imagePath;
    }

    /**
     * The image rotation in degrees, not the rotation of this view.
     */
    @Override
    public float getRotation() {
        return imageRotation;
    }

    public float getScale() {
        return imageScale;
    }

    public PointF getTranslate() {
        return new PointF(translateX, translateY);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (imageBitmap == null || editRect.isEmpty()) {
            return;
        }
        float bw = imageBitmap.getWidth();
        float bh = imageBitmap.getHeight();
        // Cover scale: the larger of the two ratios, so the image fills the rect on both axes.
        // Example: a 400x300 rect and an 800x400 bitmap give max(0.5, 0.75) = 0.75, so the image
        // is drawn 600x300.
        float cover = Math.max(editRect.width() / bw, editRect.height() / bh);
        drawMatrix.reset();
        // The order matters. The bitmap is centred on the origin, scaled and rotated about that
        // centre, and only then moved to the rect centre plus the translate; any other order would
        // rotate the image about a corner.
        drawMatrix.postTranslate(-bw / 2, -bh / 2);
        drawMatrix.postScale(cover * imageScale, cover * imageScale);
        drawMatrix.postRotate(imageRotation);
        drawMatrix.postTranslate(editRect.exactCenterX() + translateX, editRect.exactCenterY() + translateY);
        canvas.drawBitmap(imageBitmap, drawMatrix, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Declining DOWN lets the parent take the whole gesture.
        if (imageBitmap == null || frameFixed) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps a scrolling parent from taking the drag partway through the gesture.
                getParent().requestDisallowInterceptTouchEvent(true);
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Spacing and angle always use pointers 0 and 1, so any third finger is ignored.
                if (event.getPointerCount() >= 2) {
                    lastSpacing = spacing(event);
                    lastAngle = angle(event);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() >= 2) {
                    float spacing = spacing(event);
                    float angle = angle(event);
                    // lastSpacing is 0 right after a finger lifts. That first step then only
                    // records a new baseline instead of dividing by zero.
                    if (lastSpacing > 0) {
                        // Example: fingers moving from 100 px to 150 px apart multiply the scale
                        // by 1.5.
                        imageScale *= spacing / lastSpacing;
                        imageRotation += angle - lastAngle;
                    }
                    lastSpacing = spacing;
                    lastAngle = angle;
                } else {
                    translateX += event.getX() - lastX;
                    translateY += event.getY() - lastY;
                }
                // Tracks pointer 0 even during a pinch, and POINTER_UP resets it to a finger that
                // stays down, so the one-finger drag continues from that finger.
                lastX = event.getX();
                lastY = event.getY();
                invalidate();
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                // With two fingers, the one that stays is at index 1 if index 0 lifts, and at
                // index 0 otherwise.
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
