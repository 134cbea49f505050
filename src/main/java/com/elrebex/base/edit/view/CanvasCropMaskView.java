/*
 * Draws a crop frame over a piece of content: a mask drawable placed by a matrix built from the
 * frame's offset, size and rotation, plus eight handle drawables drawn in the rotated frame. A
 * CropContent controller holds the content geometry, and touches are ignored until setCropContent
 * supplies one with a bitmap. setCropBounds pushes new frame geometry to the handles and the mask.
 * A touch either drags the content (down off a handle), resizes the frame through a handle (finger
 * mapped into the unrotated frame, turned into scale factors clamped to a 30-unit minimum, then
 * the image realigned), or pinch-scales the content. contentRect and contentOffset cache where the
 * scaled image sits relative to the frame; they are refreshed on each down and after each
 * single-finger move.
 */
package com.elrebex.base.edit.view;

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

import com.elrebex.base.R;
import com.elrebex.base.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 编辑蒙版视图
 */
public class CanvasCropMaskView extends View {
    /**
     * Only read when this view becomes visible, to raise the layout's other controls; while null
     * that step is skipped.
     */
    private CanvasEditLayout parentEditLayout = null;
    //Alpha面的drawable
    private MaskDrawable maskDrawable = null;
    // 内容控制器
    private CropContent contentController = null;
    //裁剪模式，0.自适应 1.自由
    private int cropMode = 1;
    //待裁剪的图片
    private Bitmap contentBitmap = null;
    // 适应区域 - 裁剪状态下内容显示范围
    private RectF contentRect = null;
    // 适应区域偏离裁剪范围的距离 - left, top ,right, bottom
    private float[] contentOffset = null;
    //裁剪边框在工作空间中的位置、尺寸和旋转角度
    private float offsetX = 0, offsetY = 0, cropWidth = 0, cropHeight = 0, rotation = 0;
    // 裁剪边框控制点
    private List<CropHandle> cropHandles = null;
    // 裁剪编辑状态控制点中所有的控制点都显示
    private boolean allAlphaAreaCornerVisible = true;
    //Alpha面的bitmap
    private Bitmap alphaAreaBitmap = null;
    //当前的按下状态 0.未按压 1.单点，2.多点
    private int touchState = 0;
    //触摸按下的通用坐标点
    private float downX = 0, downY = 0;
    //当前是多点按下时的双指间距
    private float lastPinchSpacing = 1;
    //当前按下的控制点
    private int activeHandleId = 0xFFFFFFFF;

    /**
     * Delegates with a default style of 0.
     */
    public CanvasCropMaskView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CanvasCropMaskView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The mask wraps whatever background the view already had and then replaces it, so the
        // mask is drawn as the view's background, beneath the handles drawn in dispatchDraw.
        maskDrawable = new MaskDrawable(getBackground());
        setBackground(maskDrawable);
        // 控制点id：1001左边 1002上边 1003右边 1004下边 1005左上 1006右上 1007左下 1008右下
        addCropHandle(68, 68, R.drawable.edit_lt_corner, Gravity.LEFT | Gravity.TOP, new int[]{-10, -10}, 1005);
        // List order matters: findHandleAt returns the first hit, so the corners, added first, win
        // over the edge handles where their enlarged hit areas overlap.
        addCropHandle(68, 68, R.drawable.edit_lb_corner, Gravity.LEFT | Gravity.BOTTOM, new int[]{-10, 10}, 1007);

        addCropHandle(68, 68, R.drawable.edit_rt_corner, Gravity.RIGHT | Gravity.TOP, new int[]{10, -10}, 1006);
        addCropHandle(68, 68, R.drawable.edit_rb_corner, Gravity.RIGHT | Gravity.BOTTOM, new int[]{10, 10}, 1008);

        // Edge handles 1001–1004 are the ones setCropMode hides in adaptive mode.
        addCropHandle(66, 16, R.drawable.edit_horizontal_line_2, Gravity.CENTER_HORIZONTAL | Gravity.TOP, new int[]{0, 15}, 1002);
        addCropHandle(16, 66, R.drawable.edit_vertical_line_2, Gravity.CENTER_VERTICAL | Gravity.LEFT, new int[]{15, 0}, 1001);
        addCropHandle(66, 16, R.drawable.edit_horizontal_line_2, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, new int[]{0, -15}, 1004);
        addCropHandle(16, 66, R.drawable.edit_vertical_line_2, Gravity.CENTER_VERTICAL | Gravity.RIGHT, new int[]{-15, 0}, 1003);

        // Both are allocated once and then overwritten in place by updateContentBounds.
        contentRect = new RectF();
        contentOffset = new float[]{0, 0, 0, 0};
        // Called after the handles exist so edge visibility is actually applied; free mode is the
        // default.
        setCropMode(1);
    }

    /**
     * 添加一个裁剪控制点
     *
     * @param width    控制点尺寸
     * @param height   控制点尺寸
     * @param drawable 绘制控制点的Drawable
     * @param gravity  相对于编辑框的对齐方式
     * @param offset   相对于编辑框对齐方式的偏移
     * @param id       控制点的id
     */
    public void addCropHandle(int width, int height, int drawable, int gravity, int[] offset, int id) {
        // The list is created on first use; duplicate ids are accepted, but setHandleVisible only
        // changes the first match.
        if (cropHandles == null) {
            cropHandles = new ArrayList<>();
        }

        // The drawable is resolved from resources once; a null offset leaves the handle's default
        // offset.
        CropHandle cropHandle = new CropHandle(width, height, getContext().getResources().getDrawable(drawable), gravity, id);
        if (offset != null) {
            cropHandle.setOffset(offset[0], offset[1]);
        }
        cropHandles.add(cropHandle);
    }

    /**
     * 设置待裁剪内容的信息
     */
    public void setCropContent(CropContent cropContentBase) {
        // A null argument is ignored and the previous controller is kept.
        if (cropContentBase == null) {
            return;
        }
        contentController = cropContentBase;
        //待裁剪的图片
        contentBitmap = cropContentBase.getImageBitmap();
        if (contentBitmap != null) {
            updateContentBounds();
        }
    }

    /**
     * 更新Alpha面的绘制矩阵
     */
    public void updateAlphaAreaMatrix() {
        if (maskDrawable == null) {
            return;
        }

        // The current bitmap is handed over on every call, even when it is still null.
        maskDrawable.setBitmap(alphaAreaBitmap);
        Matrix alphaAreaMatrix = new Matrix();
        //缩放图片宽度至编辑宽度
        if (alphaAreaBitmap != null) {
            // Scale first, so a 200x100 bitmap in a 400x300 frame gets factors 2 and 3; then
            // rotate about the frame centre in frame-local coordinates, then translate to the
            // frame's offset so the pivot stays local.
            alphaAreaMatrix.postScale(cropWidth / alphaAreaBitmap.getWidth(), cropHeight / alphaAreaBitmap.getHeight());
        }
        //旋转角度
        alphaAreaMatrix.postRotate(rotation, cropWidth / 2, cropHeight / 2);
        alphaAreaMatrix.postTranslate(offsetX, offsetY);

        maskDrawable.setMatrix(alphaAreaMatrix);
        maskDrawable.invalidateSelf();
    }

    /**
     * 重新设置适应区域bounds
     */
    private void updateContentBounds() {
        if (contentBitmap == null || contentController == null) {
            return;
        }

        // The larger of the two ratios is a cover fit, so the bitmap fills the content box on both
        // axes. Example: content 300x200, bitmap 600x600 gives max(0.5, 0.333) = 0.5.
        float viewScale = Math.max(contentController.getContentWidth() / contentBitmap.getWidth(), contentController.getContentHeight() / contentBitmap.getHeight());
        // The user's image scale multiplies on top of the cover fit; with 0.5 and an image scale
        // of 2, a 600x600 bitmap spans 600x600.
        float scaleWidth = contentBitmap.getWidth() * viewScale * contentController.getImageScale();
        float scaledHeight = contentBitmap.getHeight() * viewScale * contentController.getImageScale();
        // The image is centred on the content box and then shifted by its own position. Example:
        // contentPosX 100, scaled width 600, content width 300 gives an overflow of 300, half 150;
        // with imagePosX 0, left = 100 - 150 = -50.
        float left = contentController.getContentPosX() - ((scaleWidth - contentController.getContentWidth()) / 2f - contentController.getImagePosX() * viewScale);
        float top = contentController.getContentPosY() - ((scaledHeight - contentController.getContentHeight()) / 2f - contentController.getImagePosY() * viewScale);
        contentRect.set(left, top, left + scaleWidth, top + scaledHeight);

        // Each entry is how far the image extends past the frame on that side, and left plus right
        // equals the total overflow. Continuing the example: left 150, right 300 - 150 = 150.
        contentOffset[0] = contentController.getContentPosX() - left;
        contentOffset[1] = contentController.getContentPosY() - top;
        contentOffset[2] = (scaleWidth - contentController.getContentWidth()) - contentOffset[0];
        contentOffset[3] = (scaledHeight - contentController.getContentHeight()) - contentOffset[1];
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Handles are drawn after the default pass, so they sit above the mask background.
        super.dispatchDraw(canvas);

        // draw corner point
        if (contentController == null || contentController.isLocked() || contentController.getContentWidth() < 30.0F || contentController.getContentHeight() < 30.0F) {
            return;
        }
        // Handles are not drawn while the content is locked, while either content side is under 30
        // (the same minimum the handle drag enforces), or while the flag is off.
        if (!allAlphaAreaCornerVisible || cropHandles == null) {
            return;
        }

        // Handle bounds come from setCropBounds in unrotated frame coordinates, so the canvas is
        // rotated about the frame centre to draw them turned with the frame.
        Matrix rotateMatrix = new Matrix();
        rotateMatrix.postRotate(rotation, offsetX + cropWidth / 2, offsetY + cropHeight / 2);
        canvas.concat(rotateMatrix);

        for (CropHandle cropHandle : cropHandles) {
            // Bounds stay null or empty until the first setCropBounds, so nothing is drawn before
            // then.
            if (cropHandle.drawable == null
                    || cropHandle.bounds == null
                    || cropHandle.bounds.isEmpty()
                    || !cropHandle.visible) {
                continue;
            }

            cropHandle.drawable.setBounds(cropHandle.bounds);
            cropHandle.drawable.draw(canvas);
        }
    }

    /**
     * Changes only the first handle with this id and does not redraw; setCropMode calls invalidate
     * afterwards.
     */
    public void setHandleVisible(int id, boolean visible) {
        if (cropHandles == null) {
            return;
        }

        for (CropHandle cropHandle : cropHandles) {
            if (cropHandle.id == id) {
                cropHandle.visible = visible;
                break;
            }
        }
    }

    /**
     * 设置裁剪边框坐标，bounds和旋转角度
     *
     * @param offsetX  裁剪边框左上角的x坐标
     * @param offsetY  裁剪边框左上角的y坐标
     * @param width    裁剪边框的宽度
     * @param height   裁剪边框的高度
     * @param rotation 裁剪边框的旋转角度
     */
    public void setCropBounds(float offsetX, float offsetY, float width, float height, float rotation) {
        // Non-positive sizes are ignored and the previous geometry is kept, which also keeps
        // cropWidth and cropHeight usable as divisors in onTouchEvent.
        if (width <= 0 || height <= 0) {
            return;
        }

        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.cropWidth = width;
        this.cropHeight = height;
        this.rotation = rotation;

        if (cropHandles != null) {
            // The frame rectangle is truncated to whole pixels before the handles derive their
            // bounds from it.
            Rect cropBounds = new Rect((int) offsetX, (int) offsetY, (int) (offsetX + width), (int) (offsetY + height));
            for (CropHandle cropHandle : cropHandles) {
                // The factor is the inverse of the view's own horizontal scale; a view scaleX of 2
                // passes 0.5.
                cropHandle.bounds = cropHandle.scaleBounds(cropBounds, 1 / getScaleX());
            }
        }

        // The mask matrix is rebuilt last, from the fields just stored.
        updateAlphaAreaMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // 内容不可编辑时不处理手势
        if (contentController == null || contentBitmap == null || contentRect.isEmpty() || contentController.isDisabled()) {
            // Returning false on ACTION_DOWN means the rest of that gesture is not delivered to
            // this view.
            return false;
        }

        int action = ev.getActionMasked();
        // Coordinates are read at the action index, so pointer down and up use the finger that
        // changed; for a move this is the first pointer.
        int index = ev.getActionIndex();
        float x = ev.getX(index);
        float y = ev.getY(index);

        switch (action) {
            // 按下
            case MotionEvent.ACTION_DOWN:
                // 单点按下
                touchState = 1;
                // These hold the previous position, not the gesture start: each move updates them,
                // so moves are handled as deltas since the last event.
                downX = x;
                downY = y;

                // 0表示未按在控制点上
                activeHandleId = 0;
                //解锁内容才能对控制点操作
                if (!contentController.isLocked()) {
                    // findHandleAt returns 0 when no handle is hit; locked content always gets 0,
                    // so it can only be dragged.
                    activeHandleId = findHandleAt(x, y);
                }

                // The controller is told first, then the image offsets are snapshotted for this
                // gesture.
                contentController.onTouchBegin();
                //重新设置适应区域
                updateContentBounds();
                break;
            //触摸抬起
            case MotionEvent.ACTION_UP:
            // Lifting any finger ends the whole touch state, so a remaining finger does nothing
            // until a new down.
            case MotionEvent.ACTION_POINTER_UP:
                touchState = 0;
                contentController.setMoving(false);
                break;
            //触摸过程中一直回调
            case MotionEvent.ACTION_MOVE:
                //当前是单点触摸状态
                if (1 == touchState) {
                    // 点击位置在控制点上，进入当前组件控制点放大缩小
                    if (activeHandleId == 0) {
                        //滑动内容图片
                        contentController.moveContent(x - downX, y - downY);
                    } else if (activeHandleId >= 1001 && activeHandleId <= 1008) {
                        //[1]获取控制点坐标
                        Matrix matrix = new Matrix();
                        //还原编辑边框中的原图片
                        matrix.postRotate(-rotation, offsetX + cropWidth / 2, offsetY + cropHeight / 2);
                        // Undoes the frame rotation about its centre, then moves the frame's
                        // top-left to the origin, so x is along the frame width and y along its
                        // height.
                        matrix.postTranslate(-offsetX, -offsetY);
                        //将控制点坐标转换至图片完全未旋转的状态，裁剪编辑框有可能旋转
                        //获取未旋转状态的坐标值
                        float[] points = new float[]{x, y, downX, downY};
                        // Current and previous positions are mapped together, so their difference
                        // is the drag measured along the frame's own axes.
                        matrix.mapPoints(points);

                        //根据控制点类型，计算出缩放比率
                        int scalePointId = -1;
                        float scaleX = 1, scaleY = 1;
                        if (1001 == activeHandleId) {
                            // Left-side handles grow when the finger moves left. Example: width
                            // 200, finger 20 to the left gives (20 + 200) / 200 = 1.1. Right and
                            // bottom handles use the reversed difference. Each handle id maps to
                            // one code that is passed to scaleHandle.
                            scaleX = (points[2] - points[0] + cropWidth) / cropWidth;
                            scalePointId = 102;
                        } else if (1002 == activeHandleId) {
                            scaleY = (points[3] - points[1] + cropHeight) / cropHeight;
                            scalePointId = 103;
                        } else if (1003 == activeHandleId) {
                            scaleX = (points[0] - points[2] + cropWidth) / cropWidth;
                            scalePointId = 104;
                        } else if (1004 == activeHandleId) {
                            scaleY = (points[1] - points[3] + cropHeight) / cropHeight;
                            scalePointId = 105;
                        } else if (1005 == activeHandleId) {
                            scaleX = (points[2] - points[0] + cropWidth) / cropWidth;
                            scaleY = (points[3] - points[1] + cropHeight) / cropHeight;
                            scalePointId = 106;
                        } else if (1006 == activeHandleId) {
                            scaleX = (points[0] - points[2] + cropWidth) / cropWidth;
                            scaleY = (points[3] - points[1] + cropHeight) / cropHeight;
                            scalePointId = 107;
                        } else if (1007 == activeHandleId) {
                            scaleX = (points[2] - points[0] + cropWidth) / cropWidth;
                            scaleY = (points[1] - points[3] + cropHeight) / cropHeight;
                            scalePointId = 108;
                        } else if (1008 == activeHandleId) {
                            scaleX = (points[0] - points[2] + cropWidth) / cropWidth;
                            scaleY = (points[1] - points[3] + cropHeight) / cropHeight;
                            scalePointId = 109;
                        }
                        //裁剪最小尺寸限制
                        float realScaleX, realScaleY;
                        // In adaptive mode the two axis factors are averaged into one; 1.1 and 1.0
                        // give 1.05.
                        if (cropMode == 0) {
                            // 自适应模式必须同比例缩放
                            float scale = (scaleX + scaleY) / 2f;
                            // The clamp acts on the resulting size, not on the factor: a width of
                            // 40 scaled by 0.5 would be 20 and becomes 30.
                            realScaleX = (contentController.getContentWidth() * scale < 30.0F) ? 30.0F : contentController.getContentWidth() * scale;
                            realScaleY = (contentController.getContentHeight() * scale < 30.0F) ? 30.0F : contentController.getContentHeight() * scale;
                        } else {
                            realScaleX = (contentController.getContentWidth() * scaleX < 30.0F) ? 30.0F : contentController.getContentWidth() * scaleX;
                            realScaleY = (contentController.getContentHeight() * scaleY < 30.0F) ? 30.0F : contentController.getContentHeight() * scaleY;
                        }
                        //自适应模式
                        if (cropMode == 0) {
                            // The larger ratio is applied to both axes, so the aspect ratio never
                            // changes in adaptive mode.
                            float adaptiveScale = Math.max(realScaleX / contentController.getContentWidth(), realScaleY / contentController.getContentHeight());
                            contentController.scaleHandle(scalePointId, adaptiveScale, adaptiveScale);
                        } else {
                            // Clamped sizes are turned back into factors; 30 / 40 = 0.75.
                            scaleX = realScaleX / contentController.getContentWidth();
                            scaleY = realScaleY / contentController.getContentHeight();
                            //四个角的控制点分别按水平和垂直方向缩放
                            if (activeHandleId >= 1001 && activeHandleId <= 1004) {
                                contentController.scaleHandle(scalePointId, scaleX, scaleY);
                            } else if (1005 == activeHandleId) {
                                // A corner in free mode becomes two single-axis calls using the
                                // edge codes it combines: 102 left, 103 top, 104 right, 105
                                // bottom, as the edge mapping above assigns them.
                                contentController.scaleHandle(102, scaleX, 1);
                                contentController.scaleHandle(103, 1, scaleY);
                            } else if (1006 == activeHandleId) {
                                contentController.scaleHandle(104, scaleX, 1);
                                contentController.scaleHandle(103, 1, scaleY);
                            } else if (1007 == activeHandleId) {
                                contentController.scaleHandle(102, scaleX, 1);
                                contentController.scaleHandle(105, 1, scaleY);
                            } else if (1008 == activeHandleId) {
                                contentController.scaleHandle(104, scaleX, 1);
                                contentController.scaleHandle(105, 1, scaleY);
                            }
                        }
                        //重新设置适应区域
                        float contentScale = Math.max(contentController.getContentWidth() / contentBitmap.getWidth(), contentController.getContentHeight() / contentBitmap.getHeight());
                        //控件显示区域/图片实际显示尺寸
                        contentController.scaleContent(contentRect.width() / (contentBitmap.getWidth() * contentScale) / contentController.getImageScale());
                        /////////////////////////////////////////////////
                        // 图片位置更新
                        /////////////////////////////////////////////////
                        float alignX;
                        float alignY;
                        //左侧的控制点移动
                        if (1001 == activeHandleId || 1005 == activeHandleId || 1007 == activeHandleId) {
                            // After scaleContent keeps the image at the displayed width
                            // contentRect held at the snapshot, this inverts the imagePos formula
                            // from updateContentBounds while holding the overflow on the side
                            // opposite the dragged handle. A left handle keeps the right overflow,
                            // other handles keep the left, so the image does not slide against the
                            // edge that stayed put.
                            alignX = (contentOffset[2] - (contentRect.width() - contentController.getContentWidth()) / 2f) / contentScale;
                        } else {
                            alignX = ((contentRect.width() - contentController.getContentWidth()) / 2f - contentOffset[0]) / contentScale;
                        }
                        //上侧的控制点移动
                        if (1002 == activeHandleId || 1005 == activeHandleId || 1006 == activeHandleId) {
                            // The same rule applies vertically: top handles keep the bottom
                            // overflow, the others keep the top.
                            alignY = (contentOffset[3] - (contentRect.height() - contentController.getContentHeight()) / 2f) / contentScale;
                        } else {
                            alignY = ((contentRect.height() - contentController.getContentHeight()) / 2f - contentOffset[1]) / contentScale;
                        }

                        contentController.alignContent(alignX, alignY);
                        // The frame is redrawn from the controller's geometry after scaling and
                        // alignment, keeping the current rotation.
                        setCropBounds(contentController.getContentPosX(), contentController.getContentPosY(), contentController.getContentWidth(), contentController.getContentHeight(), rotation);
                    }

                    // Resetting the anchor and recomputing bounds after every move keeps the next
                    // move's delta and offsets relative to the new state.
                    downX = x;
                    downY = y;
                    updateContentBounds();
                } else if (2 == touchState) {
                    // 双指触摸状态
                    float currentPinchSpacing = TouchUtils.getSpacing(ev);
                    // The ratio is incremental; spacing going from 100 to 120 scales the content
                    // by 1.2 on this event alone.
                    float scale = currentPinchSpacing / lastPinchSpacing;

                    contentController.scaleContent(scale);
                    lastPinchSpacing = currentPinchSpacing;
                }
                break;
            //手指落下
            case MotionEvent.ACTION_POINTER_DOWN:
                // 多点按下
                touchState = 2;
                // The spacing is taken at pointer down, so the first pinch move gives a ratio near
                // 1.
                lastPinchSpacing = TouchUtils.getSpacing(ev);
                break;
            default:
                break;
        }
        // Once past the guard, every event is consumed.
        return true;
    }

    /**
     * Tests the touch, mapped into the unrotated frame, against each visible handle's bounds grown
     * by 5 dp on every side (10 px at density 2). It returns the first match in list order, or 0
     * when nothing is hit or the corner flag is off.
     */
    private int findHandleAt(float x, float y) {
        float[] point = new float[]{x, y};
        //将触摸点转换到裁剪边框未旋转时的坐标
        Matrix matrix = new Matrix();
        // Only the rotation is undone, because handle bounds are stored in view coordinates of the
        // unrotated frame.
        matrix.setRotate(rotation * -1, offsetX + cropWidth / 2f, offsetY + cropHeight / 2f);
        matrix.mapPoints(point);

        int recognizeRange = DensityUtil.dp2px(5.0F);
        //根据所有控制点中是否有符合
        if (allAlphaAreaCornerVisible && cropHandles != null) {
            for (CropHandle cropHandle : cropHandles) {
                if (!cropHandle.visible) {
                    continue;
                }
                if (cropHandle.bounds == null || cropHandle.bounds.isEmpty()) {
                    continue;
                }
                Rect testBounds = new Rect(cropHandle.bounds);
                //判断触摸点附近是否有编辑控制点
                testBounds.inset(-recognizeRange, -recognizeRange);
                // The mapped point is truncated to whole pixels before the hit test.
                if (testBounds.contains((int) point[0], (int) point[1])) {
                    return cropHandle.id;
                }
            }
        }

        return 0;
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        //显示时将自身及编辑布局中的控件置于顶层
        if (changedView == this && parentEditLayout != null && View.VISIBLE == visibility) {
            // Each later bringToFront ends above the earlier ones, so the button is on top, then
            // the container, then this view.
            bringToFront();
            parentEditLayout.getCustomContainerLayout().bringToFront();
            parentEditLayout.getResumeSizeBtn().bringToFront();
        }
    }

    /**
     * Read only by dispatchDraw and findHandleAt; it triggers no redraw.
     */
    public void setAllAlphaAreaCornerVisible(boolean visible) {
        this.allAlphaAreaCornerVisible = visible;
    }

    //裁剪图片区域
    public void setAlphaAreaBitmap(Bitmap alphaAreaBitmap) {
        // A null bitmap is ignored, so this setter cannot clear the mask bitmap.
        if (alphaAreaBitmap == null) {
            return;
        }

        this.alphaAreaBitmap = alphaAreaBitmap;
        updateAlphaAreaMatrix();
    }

    public void setCropMode(int mode) {
        // Values other than 0 and 1 leave the mode unchanged.
        if (mode != 0 && mode != 1) {
            return;
        }

        cropMode = mode;
        // 四条边的控制点只在自由模式下显示
        setHandleVisible(1001, cropMode == 1);
        setHandleVisible(1002, cropMode == 1);
        setHandleVisible(1003, cropMode == 1);
        setHandleVisible(1004, cropMode == 1);

        setHandleVisible(1005, true);
        setHandleVisible(1006, true);
        setHandleVisible(1007, true);
        setHandleVisible(1008, true);

        invalidate();
    }

    /**
     * 根据比率设置合适的裁剪大小
     */
    public void setCropRatio(float ratio) {
        if (contentController == null || ratio <= 0) {
            return;
        }

        //当边缘选择框不显示的时候，不需要计算了
        if (getVisibility() != View.VISIBLE) {
            return;
        }

        //被锁定就不参与裁剪设置
        if (contentController.isLocked()) {
            return;
        }

        //原始适应区域的大小
        float contentWidthOriginal = Math.max(contentController.getContentWidth(), contentController.getContentHeight());
        float contentHeightOriginal;
        //先固定好最大边
        if (ratio < 1) {
            contentHeightOriginal = contentWidthOriginal;
            contentWidthOriginal *= ratio;
        } else {
            contentHeightOriginal = contentWidthOriginal / ratio;
        }

        //根据原始图片位置信息坐标和原始图片大小，还有裁剪位置信息
        float[] cropPos = contentController.computeCropPosition(101, contentWidthOriginal, contentHeightOriginal);
        contentController.setContentPosition(cropPos[0], cropPos[1]);
        contentController.setContentSize(contentWidthOriginal, contentHeightOriginal);
        contentController.setMoving(false);

        // The frame is refreshed from the controller first, then the image offsets are recomputed
        // against it.
        setCropBounds(contentController.getContentPosX(), contentController.getContentPosY(), contentController.getContentWidth(), contentController.getContentHeight(), rotation);
        updateContentBounds();
    }

    /**
     * Without this call, onVisibilityChanged raises nothing.
     */
    public void setParentEditLayout(CanvasEditLayout parentEditLayout) {
        this.parentEditLayout = parentEditLayout;
    }
}
