/*
 * Paints the dim surround into an offscreen layer and then draws the area bitmap over it with
 * DST_OUT, so opaque bitmap pixels cut holes and partly transparent ones only partly clear the
 * dim. setBitmap and setMatrix store state without invalidating, so the owner must redraw after
 * calling them.
 */
package com.elrebex.base.edit.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;

/**
 * The dimmed surround of the crop box: the view's own background (or a translucent black) drawn
 * everywhere except where the alpha-area bitmap, placed by the matrix, is opaque.
 */
public class MaskDrawable extends Drawable {
    private final Drawable base;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private Bitmap bitmap = null;
    private Matrix matrix = new Matrix();
    private int alpha = 255;

    public MaskDrawable(Drawable base) {
        this.base = base;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setMatrix(Matrix matrix) {
        // A null matrix becomes the identity, so the bitmap is drawn at the canvas origin.
        this.matrix = matrix == null ? new Matrix() : matrix;
    }

    @Override
    public void draw(Canvas canvas) {
        // DST_OUT must act on an isolated layer; without it the cut-out would also erase whatever
        // lies under this drawable on the canvas. The layer spans from the canvas origin to the
        // bounds' width and height, not from the bounds' left and top.
        int save = canvas.saveLayer(0, 0, getBounds().width(), getBounds().height(), null);
        if (base != null) {
            base.setBounds(getBounds());
            base.draw(canvas);
        } else {
            // Scales the dim alpha by the drawable alpha: 255 gives 0x99 (153) and 128 gives 76.
            canvas.drawColor(Color.argb(alpha * 0x99 / 255, 0, 0, 0));
        }
        if (bitmap != null) {
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            canvas.drawBitmap(bitmap, matrix, paint);
            // Reset so the shared paint carries no transfer mode into later draws.
            paint.setXfermode(null);
        }
        canvas.restoreToCount(save);
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        if (base != null) {
            base.setAlpha(alpha);
        }
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
