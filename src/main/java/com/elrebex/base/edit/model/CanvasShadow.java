package com.elrebex.base.edit.model;

import android.text.TextUtils;

import java.util.Objects;

/**
 * A drop shadow: offset (dx, dy) and blur radius in logical pixels, colour string.
 */
public class CanvasShadow implements Cloneable {
    public float dx = 0;
    public float dy = 0;
    public float blur = 0;
    public String color = "";

    public CanvasShadow() {
    }

    public CanvasShadow(float dx, float dy, float blur, String color) {
        this.dx = dx;
        this.dy = dy;
        this.blur = blur;
        this.color = color;
    }

    /**
     * A shadow with no colour, or with no offset and no blur, is not visible.
     */
    public boolean isEnable() {
        return !TextUtils.isEmpty(color) && (dx != 0 || dy != 0 || blur > 0);
    }

    @Override
    public CanvasShadow clone() {
        return new CanvasShadow(dx, dy, blur, color);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof CanvasShadow)) {
            return false;
        }
        CanvasShadow s = (CanvasShadow) o;
        return dx == s.dx && dy == s.dy && blur == s.blur && Objects.equals(color, s.color);
    }

    @Override
    public int hashCode() {
        return Objects.hash(dx, dy, blur, color);
    }
}
