package com.elrebex.base.edit.view;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;

/**
 * One drag handle of the crop box: a drawable of width × height placed at gravity on the box
 * edge and moved by (offsetX, offsetY).
 */
public class CropHandle {
    public final int width;
    public final int height;
    public final Drawable drawable;
    public final int gravity;
    public final int id;
    public int offsetX = 0;
    public int offsetY = 0;
    public boolean visible = true;
    public Rect bounds = null;

    public CropHandle(int width, int height, Drawable drawable, int gravity, int id) {
        this.width = width;
        this.height = height;
        this.drawable = drawable;
        this.gravity = gravity;
        this.id = id;
    }

    public void setOffset(int offsetX, int offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    /**
     * The handle's bounds for a crop box, with size and offset multiplied by scale (the inverse
     * of the view's own scale, so handles keep their on-screen size).
     */
    public Rect scaleBounds(Rect cropBounds, float scale) {
        int w = Math.round(width * scale);
        int h = Math.round(height * scale);
        int cx;
        int cy;
        int horizontal = gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
        int vertical = gravity & Gravity.VERTICAL_GRAVITY_MASK;
        if (horizontal == Gravity.LEFT) {
            cx = cropBounds.left;
        } else if (horizontal == Gravity.RIGHT) {
            cx = cropBounds.right;
        } else {
            cx = cropBounds.centerX();
        }
        if (vertical == Gravity.TOP) {
            cy = cropBounds.top;
        } else if (vertical == Gravity.BOTTOM) {
            cy = cropBounds.bottom;
        } else {
            cy = cropBounds.centerY();
        }
        cx += Math.round(offsetX * scale);
        cy += Math.round(offsetY * scale);
        return new Rect(cx - w / 2, cy - h / 2, cx - w / 2 + w, cy - h / 2 + h);
    }
}
