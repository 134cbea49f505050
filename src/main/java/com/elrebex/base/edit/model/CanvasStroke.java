/*
 * Holds an outline's type, width and colour, with equality and hashing over all three fields and a
 * clone that copies them into a new instance.
 */
package com.elrebex.base.edit.model;

import android.text.TextUtils;

import java.util.Objects;

/**
 * An outline: type "outer" or "inner", width in logical pixels, colour string.
 */
public class CanvasStroke implements Cloneable {
    public String type = "outer";
    public float width = 0;
    public String color = "";

    public CanvasStroke() {
    }

    public CanvasStroke(String type, float width, String color) {
        this.type = type;
        this.width = width;
        this.color = color;
    }

    /**
     * The type is not checked: width 2 with an empty colour is off, while width 2 with any colour
     * is on for either type.
     */
    public boolean isEnable() {
        return width > 0 && !TextUtils.isEmpty(color);
    }

    @Override
    public CanvasStroke clone() {
        return new CanvasStroke(type, width, color);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof CanvasStroke)) {
            return false;
        }
        CanvasStroke s = (CanvasStroke) o;
        return width == s.width && Objects.equals(type, s.type) && Objects.equals(color, s.color);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, width, color);
    }
}
