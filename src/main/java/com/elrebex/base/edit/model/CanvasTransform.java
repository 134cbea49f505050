package com.elrebex.base.edit.model;

import android.graphics.RectF;

/**
 * Position, size and rotation of an element in logical canvas pixels. width and height are the
 * unscaled size; the drawn box is width × scaleX by height × scaleY, rotated by rotate degrees
 * about its centre.
 */
public class CanvasTransform implements Cloneable {
    public float left = 0;
    public float top = 0;
    public float width = 0;
    public float height = 0;
    public float scaleX = 1;
    public float scaleY = 1;
    public float rotate = 0;

    public CanvasTransform() {
    }

    public CanvasTransform(float left, float top, float width, float height) {
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
    }

    /**
     * The unrotated box after scaling.
     */
    public RectF getBoundRect() {
        return new RectF(left, top, left + width * scaleX, top + height * scaleY);
    }

    @Override
    public CanvasTransform clone() {
        try {
            return (CanvasTransform) super.clone();
        } catch (CloneNotSupportedException e) {
            return new CanvasTransform();
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof CanvasTransform)) {
            return false;
        }
        CanvasTransform t = (CanvasTransform) o;
        return left == t.left && top == t.top && width == t.width && height == t.height
                && scaleX == t.scaleX && scaleY == t.scaleY && rotate == t.rotate;
    }

    @Override
    public int hashCode() {
        int h = Float.floatToIntBits(left);
        h = 31 * h + Float.floatToIntBits(top);
        h = 31 * h + Float.floatToIntBits(width);
        h = 31 * h + Float.floatToIntBits(height);
        h = 31 * h + Float.floatToIntBits(scaleX);
        h = 31 * h + Float.floatToIntBits(scaleY);
        return 31 * h + Float.floatToIntBits(rotate);
    }
}
