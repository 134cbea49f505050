package com.elrebex.base.edit.model;

/**
 * One editable colour of an effect style. layerIndex -1 is the first layer (fill, stroke, shadow
 * and text background); 0.. are the extra layers after it. type is "solid", "gradient",
 * "stroke", "shadow", "background_solid" or "background_gradient"; index is the position within a
 * colour list.
 */
public class CanvasEffectColor {
    public int layerIndex = -1;
    public String type = "";
    public int index = 0;
    public int color = 0;

    public CanvasEffectColor() {
    }

    public CanvasEffectColor(int layerIndex, String type, int index, int color) {
        this.layerIndex = layerIndex;
        this.type = type;
        this.index = index;
        this.color = color;
    }
}
