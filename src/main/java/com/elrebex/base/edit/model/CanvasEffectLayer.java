package com.elrebex.base.edit.model;

import java.util.Objects;

/**
 * One effect layer of a style, drawn behind the element and shifted by (dx, dy): a fill colour or
 * texture, a stroke, a shadow and an optional mask image.
 */
public class CanvasEffectLayer implements Cloneable {
    public float dx = 0;
    public float dy = 0;
    public CanvasColour colour = null;
    public CanvasStroke stroke = null;
    public CanvasShadow shadow = null;
    public CanvasTexture texture = null;
    public String maskURI = null;

    @Override
    public CanvasEffectLayer clone() {
        CanvasEffectLayer l = new CanvasEffectLayer();
        l.dx = dx;
        l.dy = dy;
        l.colour = colour == null ? null : colour.clone();
        l.stroke = stroke == null ? null : stroke.clone();
        l.shadow = shadow == null ? null : shadow.clone();
        l.texture = texture == null ? null : texture.clone();
        l.maskURI = maskURI;
        return l;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof CanvasEffectLayer)) {
            return false;
        }
        CanvasEffectLayer l = (CanvasEffectLayer) o;
        return dx == l.dx && dy == l.dy && Objects.equals(colour, l.colour) && Objects.equals(stroke, l.stroke)
                && Objects.equals(shadow, l.shadow) && Objects.equals(texture, l.texture)
                && Objects.equals(maskURI, l.maskURI);
    }

    @Override
    public int hashCode() {
        return Objects.hash(dx, dy, colour, stroke, shadow, texture, maskURI);
    }
}
