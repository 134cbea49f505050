/*
 * Keeps one element's box as model fields (position, size and rotation in container pixels) and
 * mirrors them onto this view through applyFrame, which every geometry setter calls. All touches
 * are taken here instead of by the children and sorted into modes. One finger drags (mode 1), two
 * fingers pinch and rotate (mode 2), and a touch that starts on the bottom-right handle scales and
 * rotates about the centre (mode 3). Each step goes to the listener as an increment rather than
 * being applied here, and a release either ends the transform or becomes a click or long click.
 * The crop methods keep the image offset clamped so the zoomed image always covers the box, and
 * alignContent is the single point that clamps and reports onCropChanged.
 */
package com.elrebex.base.edit.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * The on-canvas view of one element: a box of contentWidth × contentHeight at (contentPosX,
 * contentPosY) in view pixels, rotated about its centre, holding the element's content view.
 * It draws the selection frame and its handles, turns touches into move, scale and rotate
 * gestures, and serves as the crop controller of a photo: the image sits in the box at
 * (imagePosX, imagePosY) bitmap pixels with an extra zoom of imageScale over the cover fit.
 */
public class CropContent extends FrameLayout {
    /**
     * Reports gestures to the element that owns the view.
     */
    public interface OnContentListener {
        void onContentTouchDown(CropContent view);

        void onContentClicked(CropContent view);

        void onContentLongClicked(CropContent view);

        /**
         * The box moved by (dx, dy), scaled by scale about its centre and turned by rotate degrees.
         */
        void onContentTransform(CropContent view, float dx, float dy, float scale, float rotate);

        void onContentTransformEnd(CropContent view);

        /**
         * The crop box or the image inside it changed.
         */
        void onCropChanged(CropContent view);
    }

    /**
     * The handle is drawn at this radius, but its touch target is twice as wide (see isOnHandle).
     */
    private static final float HANDLE_RADIUS_DP = 10;

    private View contentView = null;
    private OnContentListener listener = null;
    private float contentScale = 1f;

    /**
     * The box in view pixels relative to the container; rotate is in degrees about the box centre.
     */
    private float contentPosX = 0;
    private float contentPosY = 0;
    private float contentWidth = 0;
    private float contentHeight = 0;
    private float rotate = 0;

    private Bitmap imageBitmap = null;
    /**
     * The image offset is in bitmap pixels from a centred position, and imageScale is zoom on top
     * of fitScale().
     */
    private float imagePosX = 0;
    private float imagePosY = 0;
    private float imageScale = 1f;

    private boolean selected = false;
    private boolean boxed = false;
    private boolean selectedFrameVisible = true;
    private boolean auxiliaryEnable = true;
    private boolean gestureRotateEnable = true;
    private boolean hasGroup = false;
    private float groupRotate = 0;
    private boolean locked = false;
    private boolean disabled = false;
    private boolean moving = false;

    private final Paint framePaint;
    private final Paint handlePaint;
    private final float handleRadius;
    private final int touchSlop;

    /**
     * 0 is idle, 1 is a one-finger drag, 2 is a two-finger pinch, and 3 is a drag on the corner
     * handle.
     */
    private int touchMode = 0;
    private float lastRawX;
    private float lastRawY;
    private float downRawX;
    private float downRawY;
    private float lastSpacing = 1;
    private float lastAngle = 0;
    /**
     * Decides on release whether the gesture ends a transform or counts as a click.
     */
    private boolean moved = false;
    private long downTime = 0;

    public CropContent(Context context) {
        super(context);
        setWillNotDraw(false);
        // Lets the content view draw past the box edges, as getContentAuxPadding describes.
        setClipChildren(false);
        setClipToPadding(false);
        float density = context.getResources().getDisplayMetrics().density;
        handleRadius = HANDLE_RADIUS_DP * density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(Math.max(1, density * 1.5f));
        framePaint.setColor(Color.parseColor("#FF3D7EFF"));
        handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        handlePaint.setColor(Color.WHITE);
        handlePaint.setStyle(Paint.Style.FILL);
    }

    public void setOnContentListener(OnContentListener listener) {
        this.listener = listener;
    }

    /**
     * Sets the element's content view as the only child.
     */
    public void setContentView(View view) {
        // This is a no-op only when the same view is already attached here; if that view was
        // detached elsewhere, it is added again.
        if (contentView == view && (view == null || view.getParent() == this)) {
            return;
        }
        if (contentView != null && contentView.getParent() == this) {
            removeView(contentView);
        }
        contentView = view;
        if (view != null) {
            // The view is detached from any previous parent first, since addView throws for a view
            // that already has one.
            if (view.getParent() instanceof android.view.ViewGroup) {
                ((android.view.ViewGroup) view.getParent()).removeView(view);
            }
            addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
    }

    public View getContentView() {
        return contentView;
    }

    public void setContentScale(float scale) {
        contentScale = scale;
    }

    public float getContentScale() {
        return contentScale;
    }

    /**
     * Places the box (view pixels, relative to the element container).
     */
    public void setContentFrame(float x, float y, float width, float height, float rotate) {
        contentPosX = x;
        contentPosY = y;
        contentWidth = Math.max(width, 0);
        contentHeight = Math.max(height, 0);
        this.rotate = rotate;
        applyFrame();
    }

    private void applyFrame() {
        android.view.ViewGroup.LayoutParams lp = getLayoutParams();
        // Sizes are rounded up so a fractional box is never cut off by a pixel.
        int w = (int) Math.ceil(contentWidth);
        int h = (int) Math.ceil(contentHeight);
        if (lp == null) {
            lp = new LayoutParams(w, h);
            setLayoutParams(lp);
        }
        // The layout is re-requested only when the size changes; pure moves and rotations go
        // through setX/setY/setRotation, which avoid a relayout.
        if (lp.width != w || lp.height != h) {
            lp.width = w;
            lp.height = h;
            setLayoutParams(lp);
        }
        setX(contentPosX);
        setY(contentPosY);
        // The pivot is set at the centre so rotation turns the box about its middle, matching the
        // transforms reported to the listener.
        setPivotX(contentWidth / 2f);
        setPivotY(contentHeight / 2f);
        setRotation(rotate);
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Layer views report where their content starts inside their measured size, and shifting
        // by that offset puts the content origin at the box origin. Grouped elements are left
        // unshifted.
        if (contentView != null && !hasGroup) {
            float ox = 0;
            float oy = 0;
            if (contentView instanceof LayerView) {
                ox = ((LayerView) contentView).getContentOffsetX();
                oy = ((LayerView) contentView).getContentOffsetY();
            } else if (contentView instanceof TextLayerView) {
                ox = ((TextLayerView) contentView).getContentOffsetX();
                oy = ((TextLayerView) contentView).getContentOffsetY();
            }
            contentView.setTranslationX(-ox);
            contentView.setTranslationY(-oy);
        }
    }

    /**
     * {left, top} of the box's coordinate origin inside this view.
     */
    public float[] getContentPadding() {
        return new float[]{getPaddingLeft(), getPaddingTop()};
    }

    /**
     * The box's unrotated frame in container coordinates.
     */
    public RectF getContentViewFrame() {
        return new RectF(contentPosX, contentPosY, contentPosX + contentWidth, contentPosY + contentHeight);
    }

    /**
     * Extra room {left, top, right, bottom} the content draws outside the box.
     */
    public float[] getContentAuxPadding() {
        if (contentView instanceof LayerView) {
            LayerView v = (LayerView) contentView;
            // Example: a measured width of 120 with a content offset of 10 and a content width of
            // 100 gives 10 on the left and 10 on the right.
            return new float[]{v.getContentOffsetX(), v.getContentOffsetY(),
                    Math.max(0, v.getMeasuredWidth() - v.getContentOffsetX() - v.getContentWidth()),
                    Math.max(0, v.getMeasuredHeight() - v.getContentOffsetY() - v.getContentHeight())};
        } else if (contentView instanceof TextLayerView) {
            TextLayerView v = (TextLayerView) contentView;
            return new float[]{v.getContentOffsetX(), v.getContentOffsetY(),
                    Math.max(0, v.getMeasuredWidth() - v.getContentOffsetX() - v.getContentWidth()),
                    Math.max(0, v.getMeasuredHeight() - v.getContentOffsetY() - v.getContentHeight())};
        }
        return new float[]{0, 0, 0, 0};
    }

    public void setHasGroup(boolean hasGroup) {
        this.hasGroup = hasGroup;
    }

    public boolean hasGroup() {
        return hasGroup;
    }

    public void setGroupRotate(float groupRotate) {
        this.groupRotate = groupRotate;
    }

    public void setSelectedState(boolean selected) {
        this.selected = selected;
        invalidate();
    }

    public void setBoxedState(boolean boxed) {
        this.boxed = boxed;
        invalidate();
    }

    public boolean isBoxedState() {
        return boxed;
    }

    public void setSelectedFrameVisible(boolean visible) {
        selectedFrameVisible = visible;
        invalidate();
    }

    public void setAllAuxiliaryEnable(boolean enable) {
        auxiliaryEnable = enable;
        invalidate();
    }

    public void setGestureRotateEnable(boolean enable) {
        gestureRotateEnable = enable;
    }

    /**
     * True while the element is selected for editing.
     */
    public boolean isEditing() {
        return selected;
    }

    /**
     * Turns the box by degrees, as a rotate gesture would.
     */
    public void rotateBy(float degrees) {
        if (listener != null) {
            // This sends a pure rotation, with no move and a scale of 1, through the same path the
            // gestures use.
            listener.onContentTransform(this, 0, 0, 1, degrees);
        }
    }

    /**
     * Ends a rotation made with rotateBy; with record set it goes on the undo stack.
     */
    public void commitRotation(boolean record) {
        if (listener != null && record) {
            listener.onContentTransformEnd(this);
        }
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public boolean isLocked() {
        return locked;
    }

    public boolean isDisabled() {
        return disabled;
    }

    // ---------------- crop controller ----------------

    public void setImageBitmap(Bitmap bitmap) {
        imageBitmap = bitmap;
    }

    public Bitmap getImageBitmap() {
        return imageBitmap;
    }

    public void setImageCrop(float imagePosX, float imagePosY, float imageScale) {
        this.imagePosX = imagePosX;
        this.imagePosY = imagePosY;
        this.imageScale = imageScale <= 0 ? 1 : imageScale;
    }

    public float getContentPosX() {
        return contentPosX;
    }

    public float getContentPosY() {
        return contentPosY;
    }

    public float getContentWidth() {
        return contentWidth;
    }

    public float getContentHeight() {
        return contentHeight;
    }

    public float getRotate() {
        return rotate;
    }

    public float getImagePosX() {
        return imagePosX;
    }

    public float getImagePosY() {
        return imagePosY;
    }

    public float getImageScale() {
        return imageScale;
    }

    public void onTouchBegin() {
        moving = false;
    }

    public void setMoving(boolean moving) {
        this.moving = moving;
        if (listener != null) {
            listener.onCropChanged(this);
        }
    }

    /**
     * The cover-fit scale of the image in the box, without imageScale.
     */
    private float fitScale() {
        if (imageBitmap == null || imageBitmap.getWidth() == 0 || imageBitmap.getHeight() == 0) {
            return 1;
        }
        // The cover fit is the larger axis ratio, so the image fills both sides. Example: a
        // 200×100 box and a 400×400 bitmap give max(0.5, 0.25) = 0.5, which shows the image at
        // 200×200.
        return Math.max(contentWidth / imageBitmap.getWidth(), contentHeight / imageBitmap.getHeight());
    }

    /**
     * Slides the image inside the box by (dx, dy) view pixels, keeping the box covered.
     */
    public void moveContent(float dx, float dy) {
        float viewScale = fitScale();
        // A zero-sized box gives a fit of 0, and this check stops the division below.
        if (viewScale <= 0) {
            return;
        }
        // View pixels become bitmap pixels by dividing by the fit. Example: with a fit of 0.5, dx
        // 10 moves the image 20 bitmap pixels.
        alignContent(imagePosX + dx / viewScale, imagePosY + dy / viewScale);
    }

    /**
     * Sets the image offset (bitmap pixels from centred), clamped so the box stays covered.
     */
    public void alignContent(float x, float y) {
        if (imageBitmap != null) {
            float viewScale = fitScale();
            // The limit is half the overhang of the zoomed image beyond the box, converted back to
            // bitmap pixels. Example: a 400 px bitmap at fit 0.5 and imageScale 1.5 shows 300 px
            // in a 200 px box, giving a 50 view-pixel overhang per side and a limit of ±100.
            // Without a bitmap there is no clamp.
            float maxX = Math.max(0, (imageBitmap.getWidth() * viewScale * imageScale - contentWidth) / 2f / viewScale);
            float maxY = Math.max(0, (imageBitmap.getHeight() * viewScale * imageScale - contentHeight) / 2f / viewScale);
            x = Math.max(-maxX, Math.min(maxX, x));
            y = Math.max(-maxY, Math.min(maxY, y));
        }
        imagePosX = x;
        imagePosY = y;
        if (listener != null) {
            listener.onCropChanged(this);
        }
    }

    /**
     * Zooms the image by scale, never below the cover fit.
     */
    public void scaleContent(float scale) {
        if (scale <= 0) {
            return;
        }
        // A floor of 1 keeps the image at least at the cover fit. Zooming out shrinks the allowed
        // offset, so the offset is clamped again.
        imageScale = Math.max(1f, imageScale * scale);
        alignContent(imagePosX, imagePosY);
    }

    /**
     * Resizes the box from one side (102 left, 103 top, 104 right, 105 bottom) or from a corner
     * (106 left-top, 107 right-top, 108 left-bottom, 109 right-bottom); the opposite side stays.
     */
    public void scaleHandle(int pointId, float scaleX, float scaleY) {
        float newWidth = contentWidth * scaleX;
        float newHeight = contentHeight * scaleY;
        boolean fromLeft = pointId == 102 || pointId == 106 || pointId == 108;
        boolean fromTop = pointId == 103 || pointId == 106 || pointId == 107;
        // The edge being dragged moves and the opposite edge stays put. Example: id 102 with x 50,
        // width 100 and scaleX 1.2 gives width 120 and x 30, so the right edge stays at 150. Ids
        // 104, 105 and 109 keep the left and top.
        float x = fromLeft ? contentPosX + contentWidth - newWidth : contentPosX;
        float y = fromTop ? contentPosY + contentHeight - newHeight : contentPosY;
        contentPosX = x;
        contentPosY = y;
        contentWidth = newWidth;
        contentHeight = newHeight;
        applyFrame();
        // A resized box changes the allowed overhang, so the image offset is clamped again.
        alignContent(imagePosX, imagePosY);
    }

    /**
     * Where a box of width × height would go: mode 101 keeps the current centre.
     */
    public float[] computeCropPosition(int mode, float width, float height) {
        // The result does not depend on mode; the new box is centred on the current centre.
        // Example: a centre of (150, 100) and an 80×60 size give (110, 70).
        float cx = contentPosX + contentWidth / 2f;
        float cy = contentPosY + contentHeight / 2f;
        return new float[]{cx - width / 2f, cy - height / 2f};
    }

    public void setContentPosition(float x, float y) {
        contentPosX = x;
        contentPosY = y;
        // The image offset is relative to the box, so moving the box needs no re-clamp.
        applyFrame();
    }

    public void setContentSize(float width, float height) {
        contentWidth = width;
        contentHeight = height;
        applyFrame();
        alignContent(imagePosX, imagePosY);
    }

    // ---------------- drawing ----------------

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first so the frame and handle land on top of the content.
        super.dispatchDraw(canvas);
        if (!auxiliaryEnable || hasGroup) {
            return;
        }
        if ((selected && selectedFrameVisible) || boxed) {
            // A boxed element that is not selected gets a dashed frame, and a selected one gets a
            // solid frame.
            if (boxed && !selected) {
                framePaint.setPathEffect(new DashPathEffect(new float[]{12, 8}, 0));
            } else {
                framePaint.setPathEffect(null);
            }
            canvas.drawRect(0, 0, contentWidth, contentHeight, framePaint);
            if (selected && !locked) {
                // Only the bottom-right corner has a handle, in the view's own unrotated
                // coordinates.
                drawHandle(canvas, contentWidth, contentHeight);
            }
        }
    }

    private void drawHandle(Canvas canvas, float x, float y) {
        canvas.drawCircle(x, y, handleRadius, handlePaint);
        // The handle is filled white and then outlined with the frame paint, which carries the
        // same dash setting as the frame.
        canvas.drawCircle(x, y, handleRadius, framePaint);
    }

    // ---------------- gestures ----------------

    private boolean isOnHandle(float x, float y) {
        float dx = x - contentWidth;
        float dy = y - contentHeight;
        // The hit radius is twice the drawn radius (4r² compared with the squared distance), which
        // makes the small handle easier to grab.
        return selected && !locked && dx * dx + dy * dy <= handleRadius * handleRadius * 4;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Children never receive touches: every event goes straight to this view's own gesture
        // handling.
        return onTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (disabled || listener == null) {
            // Declining the down event lets the touch fall through to views behind.
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchMode = isOnHandle(ev.getX(), ev.getY()) ? 3 : 1;
                // Raw screen coordinates are used because this view moves and turns during the
                // gesture, so local coordinates would shift under the finger.
                lastRawX = downRawX = ev.getRawX();
                lastRawY = downRawY = ev.getRawY();
                moved = false;
                downTime = ev.getEventTime();
                listener.onContentTouchDown(this);
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A locked element keeps its current mode when a second finger lands, so it cannot
                // be pinched.
                if (ev.getPointerCount() >= 2 && !locked) {
                    touchMode = 2;
                    lastSpacing = TouchUtils.getSpacing(ev);
                    lastAngle = TouchUtils.getPointerAngle(ev);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (locked) {
                    return true;
                }
                if (1 == touchMode) {
                    float rx = ev.getRawX();
                    float ry = ev.getRawY();
                    // A drag starts only once the finger leaves the slop on either axis; after
                    // that, each event sends the increment since the previous one.
                    if (!moved && Math.abs(rx - downRawX) < touchSlop && Math.abs(ry - downRawY) < touchSlop) {
                        return true;
                    }
                    moved = true;
                    listener.onContentTransform(this, rx - lastRawX, ry - lastRawY, 1, 0);
                    lastRawX = rx;
                    lastRawY = ry;
                } else if (2 == touchMode && ev.getPointerCount() >= 2) {
                    float spacing = TouchUtils.getSpacing(ev);
                    float angle = TouchUtils.getPointerAngle(ev);
                    moved = true;
                    // Scale is the spacing ratio since the last event, so 100 px growing to 110 px
                    // sends 1.1. Rotation is sent only while gesture rotation is enabled.
                    listener.onContentTransform(this, 0, 0, spacing / lastSpacing, gestureRotateEnable ? angle - lastAngle : 0);
                    lastSpacing = spacing;
                    lastAngle = angle;
                } else if (3 == touchMode) {
                    handleCornerDrag(ev.getRawX(), ev.getRawY());
                }
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                if (2 == touchMode) {
                    // Lifting one of two fingers ends the pinch, and the remaining finger does not
                    // resume dragging.
                    touchMode = 0;
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (moved) {
                    listener.onContentTransformEnd(this);
                } else if (ev.getEventTime() - downTime >= ViewConfiguration.getLongPressTimeout()) {
                    listener.onContentLongClicked(this);
                } else {
                    listener.onContentClicked(this);
                }
                touchMode = 0;
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancel closes an ongoing transform but never produces a click.
                if (moved) {
                    listener.onContentTransformEnd(this);
                }
                touchMode = 0;
                return true;
            default:
                return true;
        }
    }

    /**
     * Dragging the corner handle scales and turns the box about its centre, like a pinch.
     */
    private void handleCornerDrag(float rawX, float rawY) {
        int[] loc = new int[2];
        ((View) getParent()).getLocationOnScreen(loc);
        float cx = loc[0] + contentPosX + contentWidth / 2f;
        float cy = loc[1] + contentPosY + contentHeight / 2f;
        float lastDist = (float) Math.hypot(lastRawX - cx, lastRawY - cy);
        float dist = (float) Math.hypot(rawX - cx, rawY - cy);
        float lastA = (float) Math.toDegrees(Math.atan2(lastRawY - cy, lastRawX - cx));
        float a = (float) Math.toDegrees(Math.atan2(rawY - cy, rawX - cx));
        // The distance ratio becomes the scale and the angle change becomes the rotation. Example:
        // a finger moving from 100 px to 120 px from the centre sends a scale of 1.2. A zero
        // distance is skipped to avoid dividing by zero.
        if (lastDist > 0) {
            moved = true;
            listener.onContentTransform(this, 0, 0, dist / lastDist, gestureRotateEnable ? a - lastA : 0);
        }
        lastRawX = rawX;
        lastRawY = rawY;
    }
}
