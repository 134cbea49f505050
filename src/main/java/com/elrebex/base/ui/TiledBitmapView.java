/*
 * A custom view that fills its whole area with repeats of one bitmap, decoded once in the
 * constructor. onDraw picks an axis by comparing the bitmap's size ratio against the view's. Tiles
 * run down the view when the width ratio is larger and across it otherwise. Each tile is a square
 * whose side is the view's width when stacking vertically, or its height when laying out
 * horizontally, and the whole bitmap is scaled into it. A final partial tile fills the leftover
 * strip from a matching slice of the bitmap's top or left edge.
 */
package com.elrebex.base.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.elrebex.base.BaseApplication;

/**
 * 图片平铺铺满布局
 */
public class TiledBitmapView extends View {
    /**
     * Stays null if decoding failed, in which case onDraw draws nothing.
     */
    private Bitmap bitmap;

    public TiledBitmapView(Context context, int drawableRes) {
        this(context, null, drawableRes);
    }

    public TiledBitmapView(Context context, AttributeSet attrs, int drawableRes) {
        this(context, attrs, 0, drawableRes);
    }

    public TiledBitmapView(Context context, AttributeSet attrs, int defStyleAttr, int drawableRes) {
        super(context, attrs, defStyleAttr);
        // Resources come from the top activity when there is one, otherwise from this view's own
        // context; both decode the same resource id.
        Activity activity = BaseApplication.getInstance().getTopActivity();
        if (activity != null) {
            bitmap = BitmapFactory.decodeResource(activity.getResources(), drawableRes);
        } else {
            bitmap = BitmapFactory.decodeResource(getResources(), drawableRes);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        // Skips drawing until layout gives the view a size, which also keeps the divisions below
        // from dividing by zero.
        if (bitmap == null || width == 0 || height == 0) {
            return;
        }

        float widthScale = bitmap.getWidth() / (float) width;
        float heightScale = bitmap.getHeight() / (float) height;
        if (widthScale > heightScale) {
            // When the view is wider than it is tall, this floor is 0 and the single remainder
            // strip below covers the whole height.
            int tileCount = (int) Math.floor(height / (float) width);
            Rect srcRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            for (int i = 0; i < tileCount; ++i) {
                Rect dstRect = new Rect(0, width * i, width, width * i + width);
                canvas.drawBitmap(bitmap, srcRect, dstRect, null);
            }
            // Example: a 200x100 bitmap in a 100x250 view gives widthScale 2, so 2 full tiles
            // cover y 0-200. The 50px remainder takes source rows 0-50 (50*100/100) into y 200-250.
            if (tileCount * width < height) {
                int h = height - tileCount * width;
                srcRect = new Rect(0, 0, bitmap.getWidth(), (int) (h * bitmap.getHeight() / (float) width));
                Rect dstRect = new Rect(0, tileCount * width, width, tileCount * width + h);
                canvas.drawBitmap(bitmap, srcRect, dstRect, null);
            }
        } else {
            // Example: a 100x200 bitmap in a 250x100 view gives widthScale 0.4 and heightScale 2.
            // This branch then lays two 100px squares at x 0-200, and a 50px strip follows them.
            int tileCount = (int) Math.floor(width / (float) height);
            Rect srcRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            for (int i = 0; i < tileCount; ++i) {
                Rect dstRect = new Rect(height * i, 0, height * i + height, height);
                canvas.drawBitmap(bitmap, srcRect, dstRect, null);
            }
            // Mirrors the vertical case. The leftover strip of w px is filled from the first
            // w*bitmapWidth/height source columns.
            if (tileCount * height < width) {
                int w = width - tileCount * height;
                srcRect = new Rect(0, 0, (int) (w * bitmap.getWidth() / (float) height), bitmap.getHeight());
                Rect dstRect = new Rect(tileCount * height, 0, tileCount * height + w, height);
                canvas.drawBitmap(bitmap, srcRect, dstRect, null);
            }
        }
    }
}
