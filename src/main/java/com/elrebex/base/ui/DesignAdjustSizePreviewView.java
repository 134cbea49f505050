/*
 * Preview canvas that paints a background bitmap at the origin and a content bitmap over it,
 * scaled by scale and then shifted by translateX and translateY. Once both bitmaps are set,
 * single-finger drags move the content. After each move the offsets are clamped so the content
 * stays inside the view when it fits, or covers the view when it is larger, and the new offsets go
 * to the listener. setTransform sets all three values directly, without clamping.
 */
package com.elrebex.base.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 *
 * 支持画布内设计调整的预览View，以自定义View的方式出现
 *
 */
public class DesignAdjustSizePreviewView extends View {
    private Paint paint = null;
    private Bitmap backgroundBitmap = null;
    private Bitmap contentBitmap = null;
    /**
     * Content transform; scale works about the bitmap's top-left corner, and the offsets are in
     * view pixels.
     */
    private float scale = 1;
    private float translateX = 0;
    private float translateY = 0;

    //调整监听器
    private OnAdjustTransformListener adjustListener;

    public DesignAdjustSizePreviewView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DesignAdjustSizePreviewView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setFilterBitmap(true);
    }

    public void setTransform(float scale, float translateX, float translateY) {
        this.scale = scale;
        this.translateX = translateX;
        this.translateY = translateY;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(backgroundBitmap != null) {
            canvas.drawBitmap(backgroundBitmap, 0, 0, paint);
        }

        if(contentBitmap != null) {
            // Scale comes first and the shift second, so offsets are not scaled: scale 0.5 and
            // translate (100, 40) put bitmap pixel (100, 60) at (150, 70).
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);//缩放
            matrix.postTranslate(translateX, translateY);//移动到屏幕
            canvas.drawBitmap(contentBitmap, matrix, paint);
        }
    }

    /**
     * Last position of the finger driving the drag, in view coordinates.
     */
    private float lastX = 0;
    private float lastY = 0;
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without both bitmaps the touch is declined, so the gesture can go to other views.
        if(backgroundBitmap == null || contentBitmap == null) {
            return false;
        }
        int action = event.getActionMasked();
        int actionIndex = event.getActionIndex();
        // Coordinates belong to the pointer behind the action; for ACTION_MOVE the action index is
        // 0, so the drag follows the first pointer still down.
        float x = event.getX(actionIndex);
        float y = event.getY(actionIndex);
        switch (action) {
            case MotionEvent.ACTION_DOWN://手指按下 单一触摸位置的开始
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_UP:// 单一触摸位置的结束
                break;
            case MotionEvent.ACTION_POINTER_DOWN://多数触摸位置的开始
                break;
            case MotionEvent.ACTION_POINTER_UP:// 多数触摸位置的结束
                // When a finger lifts, the anchor moves to another pointer (index 1 if index 0
                // lifted, else 0), so the next move is measured from a finger still down and the
                // content does not jump.
                int remainIndex = actionIndex == 0 ? 1 : 0;
                lastX = event.getX(remainIndex);
                lastY = event.getY(remainIndex);
                break;
            case MotionEvent.ACTION_MOVE://触摸位置有更改
                float deltaX = x - lastX;
                float deltaY = y - lastY;

                // Each move adds the finger's delta; a move from (50, 50) to (60, 45) shifts the
                // content by (10, -5) before clamping.
                translateX += deltaX;
                translateY += deltaY;
                // Clamping happens before the listener call, so the listener only ever receives
                // bounded offsets.
                clampTranslation();

                if(adjustListener != null) {
                    adjustListener.onTransformChanged(translateX, translateY);
                }

                lastX = x;
                lastY = y;
                invalidate();
                break;
            case MotionEvent.ACTION_CANCEL://触摸事件被中断
                break;
            default:
                break;
        }
        return true;
    }

    public void setBackgroundBitmap(Bitmap backgroundBitmap) {
        this.backgroundBitmap = backgroundBitmap;
        invalidate();
    }

    public void setContentBitmap(Bitmap contentBitmap) {
        this.contentBitmap = contentBitmap;
        invalidate();
    }

    public void setOnAdjustTransformListener(OnAdjustTransformListener listener) {
        this.adjustListener = listener;
    }

    private void clampTranslation() {
        // Missing or empty content leaves the offsets untouched.
        if(contentBitmap == null || contentBitmap.getWidth() <= 0 || contentBitmap.getHeight() <= 0) {
            return;
        }
        float contentWidth = contentBitmap.getWidth() * scale;
        float contentHeight = contentBitmap.getHeight() * scale;
        float maxX = 0;
        float minX = 0;
        // Content that fits may sit from 0 to width minus its width; larger content ranges from
        // width minus its width up to 0. With view width 400 and content width 500, translateX
        // stays within -100..0.
        if(contentWidth <= getWidth()) {
            maxX = getWidth() - contentWidth;
        } else {
            minX = getWidth() - contentWidth;
        }
        float maxY = 0;
        float minY = 0;
        if(contentHeight <= getHeight()) {
            maxY =  getHeight() - contentHeight;
        } else {
            minY = getHeight() - contentHeight;
        }

        // max和min为NaN的时候所有比较操作都会返回false,所以逻辑上要先判断是不是NaN,再做translation调整
        if (!Float.isNaN(minX) && translateX < minX) {
            translateX = minX;
        } else if (!Float.isNaN(maxX) && translateX > maxX) {
            translateX = maxX;
        }

        if(!Float.isNaN(minY) && translateY < minY) {
            translateY = minY;
        } else if (!Float.isNaN(maxY) && translateY > maxY) {
            translateY = maxY;
        }
    }

    //定义接口，当调整设计在画布中的位置后，需要实时保存相关信息
    public interface OnAdjustTransformListener {
        void onTransformChanged(float translateX, float translateY);
    }
}
