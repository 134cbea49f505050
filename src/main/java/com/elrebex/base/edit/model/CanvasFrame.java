/*
 * Frame value object that can be deep-copied and compared, with equals and hashCode covering the
 * same seven fields.
 */
package com.elrebex.base.edit.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * A nine-patch style picture frame. stretchArea and displayArea are {left, top, right, bottom} in
 * frame-image pixels: the part that stretches, and the opening the content shows through.
 */
public class CanvasFrame implements Cloneable {
    public String mode = "";
    public String uri = "";
    public List<Float> stretchArea = null;
    public List<Float> displayArea = null;
    public float scaleX = 1;
    public float scaleY = 1;
    public float opacity = 1;

    @Override
    public CanvasFrame clone() {
        // Both area lists are copied into new ArrayLists, so editing the copy's areas leaves this
        // frame unchanged; Strings and floats are copied as values.
        CanvasFrame f = new CanvasFrame();
        f.mode = mode;
        f.uri = uri;
        f.stretchArea = stretchArea == null ? null : new ArrayList<>(stretchArea);
        f.displayArea = displayArea == null ? null : new ArrayList<>(displayArea);
        f.scaleX = scaleX;
        f.scaleY = scaleY;
        f.opacity = opacity;
        return f;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof CanvasFrame)) {
            return false;
        }
        CanvasFrame f = (CanvasFrame) o;
        // Floats are compared with ==, and the areas element by element, so frames that differ in
        // only one area coordinate are unequal.
        return scaleX == f.scaleX && scaleY == f.scaleY && opacity == f.opacity && Objects.equals(mode, f.mode)
                && Objects.equals(uri, f.uri) && Objects.equals(stretchArea, f.stretchArea)
                && Objects.equals(displayArea, f.displayArea);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mode, uri, stretchArea, displayArea, scaleX, scaleY, opacity);
    }
}
