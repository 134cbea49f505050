/*
 * Draws the crop overlay and handles touches on it. A CropMaskDrawable, set as the background,
 * paints around a transparent region shaped by alphaAreaBitmap, and four corner handles are drawn
 * on top, rotated with that region. setCropController must run before touches are handled;
 * setCropRect stores the region's position, size and angle, places each handle and refreshes the
 * mask transform. A one-finger drag inside moves the content, a corner drag rescales the crop
 * frame and, while the frame stays inside the image bounds held in contentRect, re-zooms and
 * shifts the image; a pinch zooms.
 */
package com.dalnevel.poster.edit.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;

import com.pinma.poster.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 裁剪遮罩视图，绘制透明区和四个角点，并处理拖动与缩放手势
 */
public class CanvasCropMaskView extends View {
    private boolean alphaAreaCornerVisible = true;//是否显示四个角点
    private CanvasEditLayout parentEditLayout = null;//编辑布局总view的句柄
    private CropMaskDrawable maskDrawable = null;//非透明区域绘制
    private CropController cropController = null;//裁剪控制器
    private Bitmap sourceBitmap = null;//裁剪的bitmap
    private List<MaskCorner> corners;//四个角点
    private RectF contentRect = null;//有效内容区
    private float[] contentOffsets = null;//有效区域到content的偏移
    private Bitmap alphaAreaBitmap = null;//透明区范围图
    private float posX = 0f, posY = 0f;//区域的位置
    private float areaWidth = 0f, areaHeight = 0f, rotation = 0f;//区域的宽高和角度
    /**
     * 0 when idle, 1 for a single-finger drag, 2 for a pinch, as set in onTouchEvent.
     */
    private int touchMode = 0;//当前触摸模式
    private float lastTouchX = 0f, lastTouchY = 0f, lastSpacing = 1f;//上次的动作
    /**
     * 0 means the drag moves the content, 1005 to 1008 are handle ids from findCornerAt, and -1 is
     * only seen before the first touch.
     */
    private int dragHandle = -1;//拖动的角点

    public CanvasCropMaskView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CanvasCropMaskView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The current background is handed to the mask drawable before the drawable replaces it.
        maskDrawable = new CropMaskDrawable(getBackground());//初始化绘制类
        setBackground(maskDrawable);//设置类为背景控制器

        // 角点编号：1005 左上，1006 右上，1007 左下，1008 右下
        addCorner(56, 55, R.drawable.edit_lt_corner, Gravity.LEFT | Gravity.TOP, 1005);
        // Handles are kept in the order left-top, left-bottom, right-top, right-bottom, and
        // findCornerAt returns the first one hit, so this order decides between overlapping handle
        // rects.
        addCorner(56, 55, R.drawable.edit_lb_corner, Gravity.LEFT | Gravity.BOTTOM, 1007);
        addCorner(56, 55, R.drawable.edit_rt_corner, Gravity.RIGHT | Gravity.TOP, 1006);
        addCorner(56, 55, R.drawable.edit_rb_corner, Gravity.RIGHT | Gravity.BOTTOM, 1008);

        // contentRect is allocated here so the isEmpty check in onTouchEvent never meets null.
        contentRect = new RectF();
        contentOffsets = new float[]{0f, 0f, 0f, 0f};
    }

    /**
     * The list is created on first use so the constructor can add handles; a handle's rect is
     * assigned only by setCropRect.
     */
    public void addCorner(int width, int height, int image, int gravity, int index) {
        if (corners == null)
            corners = new ArrayList<>();
        MaskCorner cornerDrawable = new MaskCorner(width, height, getContext().getResources().getDrawable(image), gravity, index);
        corners.add(cornerDrawable);
    }

    /**
     * A null controller is ignored and the previous one stays. The bitmap is read only here, and
     * contentRect is computed only when the controller supplies one.
     */
    public void setCropController(CropController crop) {
        if (crop == null)
            return;
        cropController = crop;
        sourceBitmap = cropController.getImageBitmap();
        if (sourceBitmap != null) {
            updateContentRect();
        }
    }

    //刷新纹理和宽高角度
    public void refreshMaskMatrix() {
        if (maskDrawable == null)
            return;
        maskDrawable.setBitmap(alphaAreaBitmap);

        // The bitmap is first scaled to the area size, then rotated about the area's own centre,
        // then moved to posX, posY. A 100x50 bitmap in a 200x100 area scales by 2 on each axis.
        // Without a bitmap only the rotation and translation apply.
        Matrix transform = new Matrix();
        if (alphaAreaBitmap != null)
            transform.postScale(areaWidth / alphaAreaBitmap.getWidth(), areaHeight / alphaAreaBitmap.getHeight());
        transform.postRotate(rotation, areaWidth / 2, areaHeight / 2);
        transform.postTranslate(posX, posY);
        maskDrawable.setTransform(transform);

        maskDrawable.invalidateSelf();
    }

    //绘制四个角点
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Handles are hidden while the controller is busy or while the content is under 30 in
        // either dimension, the same minimum that the corner drag enforces.
        if (cropController == null || cropController.isBusy())
            return;
        if (cropController.getContentWidth() < 30 || cropController.getContentHeight() < 30)
            return;
        if (alphaAreaCornerVisible == false || corners == null)
            return;

        // The canvas is rotated about the region's centre so handles laid out in the unrotated
        // frame follow the rotation; findCornerAt applies the inverse.
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation, posX + areaWidth / 2, posY + areaHeight / 2);
        canvas.concat(matrix);

        for (MaskCorner corner : corners) {
            if (corner.drawable == null || corner.rect == null || corner.rect.isEmpty())
                continue;
            corner.drawable.setBounds(corner.rect);
            corner.drawable.draw(canvas);
        }
    }

    //寻找触碰处的角点，如没有则返回0
    private int findCornerAt(float x, float y) {
        int nResult = 0;

        float[] fPoint = new float[]{x, y};
        //将触点反向旋转到未旋转的坐标系
        Matrix matrix = new Matrix();
        // The touch is rotated back about the same pivot used in dispatchDraw, so a touch on a
        // rotated handle lands inside that handle's unrotated rect.
        matrix.setRotate(-1.f * rotation, posX + areaWidth / 2, posY + areaHeight / 2);
        matrix.mapPoints(fPoint);

        if (!alphaAreaCornerVisible || corners == null)
            return nResult;

        // The point is truncated to int because handle rects are integer rects; the first handle
        // containing it wins.
        for (MaskCorner corner : corners) {
            if (corner.rect != null && !corner.rect.isEmpty()
                    && corner.rect.contains((int) fPoint[0], (int) fPoint[1])) {
                return corner.id;
            }
        }
        return nResult;
    }

    //设置图片的显示矩阵
    public void setCropRect(float x, float y, float width, float height, float angle) {
        // A zero or negative size is rejected and the previous frame, handles and mask stay as
        // they were.
        if (width <= 0 || height <= 0)
            return;

        posX = x;
        posY = y;
        areaWidth = width;
        areaHeight = height;
        rotation = angle;

        if (corners != null) {
            // The frame is truncated to an integer rect, and each handle rect is derived from it
            // and the inverse of the view's horizontal scale.
            Rect rect = new Rect((int) x, (int) y, (int) (x + width), (int) (y + height));

            for (MaskCorner corner : corners) {
                corner.rect = corner.scaledRect(rect, 1.f / getScaleX());
            }
        }
        refreshMaskMatrix();
    }

    //手势移动
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false here declines the touch, so the view gets no further events of that
        // gesture until a controller, a bitmap and a non-empty content rect exist.
        if (cropController == null || sourceBitmap == null || contentRect.isEmpty())
            return false;

        if (cropController.isLocked())
            return false;
        // Holds the masked action despite its name.
        final int eventX = event.getActionMasked();
        final int index = event.getActionIndex();
        float fTransX, fTransY;
        // Uses the pointer that caused this event; for ACTION_MOVE the action index is 0, so the
        // first pointer is tracked.
        fTransX = event.getX(index);
        fTransY = event.getY(index);

        switch (eventX) {
            case MotionEvent.ACTION_DOWN:
                touchMode = 1;
                lastTouchX = fTransX;
                lastTouchY = fTransY;
                // Defaults to moving the content; handles are hit-tested only when the controller
                // is not busy. contentRect is refreshed after beginGesture so the bounds checks
                // start from the current state.
                dragHandle = 0;
                if (!cropController.isBusy())
                    dragHandle = findCornerAt(fTransX, fTransY);
                cropController.beginGesture();
                updateContentRect();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger switches to pinch mode and records the starting finger spacing.
                touchMode = 2;
                lastSpacing = TouchSpacingUtil.getSpacing(event);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Fall through intended
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Any lifted pointer ends the gesture and resets the mode, so a finger still down
                // does not resume dragging.
                touchMode = 0;
                cropController.endGesture();
                break;
            case MotionEvent.ACTION_MOVE:
                if (1 == touchMode) {
                    if (dragHandle == 0) {
                        // The delta is measured from the previous move event, because lastTouchX
                        // and lastTouchY are updated after every single-finger move.
                        float dx = fTransX - lastTouchX;
                        float dy = fTransY - lastTouchY;

                        cropController.moveContent(dx, dy);
                    } else if (dragHandle >= 1005 && dragHandle <= 1008) {
                        //判断缩放中心
                        int centerCorner = -1;
                        float scale = 1;
                        // Each branch averages the relative growth on both axes, signed so that
                        // dragging a handle outward enlarges the frame. For the top-left handle in
                        // a 200x100 area, moving from (50,50) to (40,45) gives ((10+200)/200 +
                        // (5+100)/100)/2 = 1.05.
                        if (1005 == dragHandle) {
                            centerCorner = 106;
                            scale = ((lastTouchX - fTransX + areaWidth) / areaWidth
                                    + (lastTouchY - fTransY + areaHeight) / areaHeight) / 2.0f;
                        } else if (1006 == dragHandle) {
                            centerCorner = 107;
                            scale = ((fTransX - lastTouchX + areaWidth) / areaWidth
                                    + (lastTouchY - fTransY + areaHeight) / areaHeight) / 2.0f;
                        } else if (1007 == dragHandle) {
                            centerCorner = 108;
                            scale = ((lastTouchX - fTransX + areaWidth) / areaWidth
                                    + (fTransY - lastTouchY + areaHeight) / areaHeight) / 2.0f;
                        } else if (1008 == dragHandle) {
                            centerCorner = 109;
                            scale = ((fTransX - lastTouchX + areaWidth) / areaWidth
                                    + (fTransY - lastTouchY + areaHeight) / areaHeight) / 2.0f;
                        }

                        //拖动缩放，宽高最小为30
                        float newWidth, newHeight, fRealWidth, fRealHeight;
                        // A dimension that would fall below 30 is held at 30, and scale is then
                        // recomputed as the larger axis ratio so both axes use one factor. Content
                        // of 40x100 at scale 0.5 gives 30x50, then scale = max(0.75, 0.5) = 0.75.
                        fRealWidth = cropController.getContentWidth() * scale;
                        newWidth = (fRealWidth < 30.0f)
                                ? 30.0f : cropController.getContentWidth() * scale;
                        fRealHeight = cropController.getContentHeight() * scale;
                        newHeight = (fRealHeight < 30.0f)
                                ? 30.0f : cropController.getContentHeight() * scale;
                        scale = Math.max(newWidth / cropController.getContentWidth(),
                                newHeight / cropController.getContentHeight());

                        // targetPosition is used as the new frame's top-left. Only the edges on
                        // the dragged handle's side are checked against contentRect; if the frame
                        // would pass outside the image, only the frame is rescaled and the image
                        // is left alone.
                        float[] targetPosition = cropController.computeCornerPosition(centerCorner, newWidth, newHeight);
                        boolean bMoveContent = true;
                        if (1005 == dragHandle &&
                                (targetPosition[0] < contentRect.left
                                        || targetPosition[1] < contentRect.top)) {
                            bMoveContent = false;
                        } else if (1006 == dragHandle &&
                                (targetPosition[0] + newWidth > contentRect.right
                                        || targetPosition[1] < contentRect.top)) {
                            bMoveContent = false;
                        } else if (1007 == dragHandle &&
                                (targetPosition[0] < contentRect.left
                                        || targetPosition[1] + newHeight > contentRect.bottom)) {
                            bMoveContent = false;
                        } else if (1008 == dragHandle &&
                                (targetPosition[0] + newWidth > contentRect.right
                                        || targetPosition[1] + newHeight > contentRect.bottom)) {
                            bMoveContent = false;
                        }
                        cropController.scaleCorner(centerCorner, scale, scale);

                        if (bMoveContent) {
                            //未超出内容区域时，调整图片缩放和位置偏移
                            float fBaseScale = Math.max(cropController.getContentWidth() / sourceBitmap.getWidth(), cropController.getContentHeight() / sourceBitmap.getHeight());
                            // This ratio to the current image scale makes the displayed image
                            // width stay at contentRect.width() under the new base scale. With a
                            // width of 600, a 300-wide bitmap, a base of 1.5 and an image scale of
                            // 1, it gives 600/450 = 1.333.
                            scale = contentRect.width() / (sourceBitmap.getWidth() * fBaseScale) / cropController.getImageScale();
                            cropController.zoomBy(scale);

                            float dx = 0, dy = 0;

                            // Left-side handles compare the old right gap with the gap that a
                            // centred image would leave, and right-side handles compare the old
                            // left gap with it. Dividing by the base scale turns view pixels into
                            // image-position units, since updateContentRect multiplies the image
                            // position by that scale.
                            if (1005 == dragHandle || 1007 == dragHandle) {
                                dx = contentOffsets[2] - (contentRect.width() - cropController.getContentWidth()) / 2.0f;
                            } else {
                                dx = (contentRect.width() - cropController.getContentWidth()) / 2.0f - contentOffsets[0];
                            }
                            dx /= fBaseScale;

                            // The vertical shift works the same way, using the bottom gap for top
                            // handles and the top gap for bottom handles.
                            if (1005 == dragHandle || 1006 == dragHandle) {
                                dy = contentOffsets[3] - (contentRect.height() - cropController.getContentHeight()) / 2.0f;
                            } else {
                                dy = (contentRect.height() - cropController.getContentHeight()) / 2.0f - contentOffsets[1];
                            }
                            dy /= fBaseScale;

                            cropController.moveImage(dx, dy);
                        }
                        // The frame and handles are resynced from the controller's new content
                        // values, keeping the current rotation.
                        setCropRect(cropController.getContentPosX(), cropController.getContentPosY(), cropController.getContentWidth(), cropController.getContentHeight(), rotation);
                    }
                    // The baseline and contentRect are updated so that the next move's delta and
                    // bounds checks start from this result.
                    lastTouchX = fTransX;
                    lastTouchY = fTransY;
                    updateContentRect();
                } else if (2 == touchMode) {
                    float newDist = TouchSpacingUtil.getSpacing(event);
                    // The zoom follows the change in finger spacing, for example 200 to 220 zooms
                    // by 1.1; the new spacing becomes the next baseline.
                    float scale = newDist / lastSpacing;
                    cropController.zoomBy(scale);
                    lastSpacing = newDist;
                }
            // ACTION_MOVE also reaches this return. Each handled event returns true, so the view
            // keeps receiving the rest of the gesture.
            default:
                return true;
        }

        return true;
    }

    //监听可视改变
    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // The view reacts only to its own visibility changes and only once a parent layout is set.
        // When shown, it raises itself first, then the custom container, then the resume-size
        // button, so those two end up above the mask.
        if (changedView != this || parentEditLayout == null)
            return;
        if (visibility == View.VISIBLE) {// display if only this view visible
            this.bringToFront();
            parentEditLayout.getCustomContainerLayout().bringToFront();
            parentEditLayout.getResumeSizeBtn().bringToFront();
        }
    }

    //设置透明区
    public void setAlphaAreaBitmap(Bitmap bitmap) {
        // A null bitmap is ignored, so the previous mask shape stays.
        if (bitmap == null)
            return;
        alphaAreaBitmap = bitmap;
        refreshMaskMatrix();
    }

    //是否显示透明区角点
    public void setAlphaAreaCornerVisible(boolean visible) {
        // No invalidate is done here; the change takes effect on the next draw and the next hit
        // test.
        alphaAreaCornerVisible = visible;
    }

    //设置句柄
    public void setParentEditLayout(CanvasEditLayout layout) {
        parentEditLayout = layout;
    }

    //更新内容区，搜索偏移值
    private void updateContentRect() {
        if (sourceBitmap == null || cropController == null)
            return;
        // The image is centred on the frame at size imageScale*baseScale*bitmap, then shifted by
        // the image position scaled by baseScale. With the content at x=100 and 200 wide, a
        // 100-wide bitmap, baseScale 2, imageScale 1.5 and imagePosX 10, the width is 300 and left
        // = 100-(50-20) = 70.
        float baseScale = Math.max(cropController.getContentWidth() / sourceBitmap.getWidth(),
                cropController.getContentHeight() / sourceBitmap.getHeight());
        float fRealWidth, fRealHeight;
        fRealWidth = cropController.getImageScale() * baseScale * sourceBitmap.getWidth();
        fRealHeight = cropController.getImageScale() * baseScale * sourceBitmap.getHeight();

        float left = cropController.getContentPosX()
                - ((fRealWidth - cropController.getContentWidth()) / 2.0f
                - baseScale * cropController.getImagePosX());
        float top = cropController.getContentPosY()
                - ((fRealHeight - cropController.getContentHeight()) / 2.0f
                - baseScale * cropController.getImagePosY());

        contentRect.set(left, top, left + fRealWidth, top + fRealHeight);
        // These hold the left, top, right and bottom gaps between the image bounds and the frame;
        // the example above gives 30 on the left and 300-200-30 = 70 on the right.
        contentOffsets[0] = cropController.getContentPosX() - left;
        contentOffsets[1] = cropController.getContentPosY() - top;
        contentOffsets[2] = fRealWidth - cropController.getContentWidth() - contentOffsets[0];
        contentOffsets[3] = fRealHeight - cropController.getContentHeight() - contentOffsets[1];
    }
}
