/*
 * Background value object that can be deep-copied and compared. clone builds an independent copy
 * of every nested part, and equals and hashCode read the same ten fields, so two backgrounds with
 * equal contents compare and hash alike.
 */
package com.elrebex.base.edit.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * The canvas background (colour, texture with its transform, mask, frame, border effects) and
 * also a text element's background box, which extends past the text by expandSize
 * {left, top, right, bottom}.
 */
public class CanvasBackground implements Cloneable {
    public CanvasColour colour = null;
    public CanvasTexture texture = null;
    public CanvasTransform transform = null;
    public String maskURI = null;
    public CanvasFrame frame = null;
    public CanvasStroke stroke = null;
    public CanvasShadow shadow = null;
    public List<CanvasEffectLayer> effectLayers = null;
    public List<Float> expandSize = null;
    public String customData = null;

    @Override
    public CanvasBackground clone() {
        CanvasBackground b = new CanvasBackground();
        b.colour = colour == null ? null : colour.clone();
        b.texture = texture == null ? null : texture.clone();
        b.transform = transform == null ? null : transform.clone();
        b.maskURI = maskURI;
        b.frame = frame == null ? null : frame.clone();
        b.stroke = stroke == null ? null : stroke.clone();
        b.shadow = shadow == null ? null : shadow.clone();
        if (effectLayers != null) {
            b.effectLayers = new ArrayList<>();
            for (CanvasEffectLayer layer : effectLayers) {
                // Null layers stay null so every layer keeps its list position.
                b.effectLayers.add(layer == null ? null : layer.clone());
            }
        }
        b.expandSize = expandSize == null ? null : new ArrayList<>(expandSize);
        b.customData = customData;
        return b;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof CanvasBackground)) {
            return false;
        }
        CanvasBackground b = (CanvasBackground) o;
        // List fields compare element by element in order, so the same effect layers in a
        // different order make the backgrounds unequal.
        return Objects.equals(colour, b.colour) && Objects.equals(texture, b.texture) && Objects.equals(transform, b.transform)
                && Objects.equals(maskURI, b.maskURI) && Objects.equals(frame, b.frame) && Objects.equals(stroke, b.stroke)
                && Objects.equals(shadow, b.shadow) && Objects.equals(effectLayers, b.effectLayers)
                && Objects.equals(expandSize, b.expandSize) && Objects.equals(customData, b.customData);
    }

    @Override
    public int hashCode() {
        // Hashes the same fields that equals compares, so equal backgrounds give equal hash codes.
        return Objects.hash(colour, texture, transform, maskURI, frame, stroke, shadow, effectLayers, expandSize, customData);
    }
}
