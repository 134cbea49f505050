/*
 * Reads and edits the colours of an effect style as flat CanvasEffectColor entries.
 * getEffectStyleColors reports each colour with a layer index, a kind and a list position, and
 * modifyEffectStyleColor uses those same three values to find the spot to overwrite, so an entry
 * from the list can be changed and passed back. clone makes a deep copy.
 */
package com.elrebex.base.edit.model;

import com.elrebex.base.util.ColorUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * A reusable look (a text effect, a photo effect or a canvas border). effects[0] holds the fill,
 * stroke and shadow of the element itself; effects[1..] are extra layers drawn behind it.
 * imageAdjustSize {width, height} and textAdjustSize record the size the style was made for, so
 * it can be rescaled to another element.
 */
public class CanvasEffectStyle implements Cloneable {
    public List<CanvasEffectLayer> effects = null;
    public CanvasBackground background = null;
    public CanvasFrame frame = null;
    public List<Float> imageAdjustSize = null;
    public float textAdjustSize = 0;

    /**
     * Every colour the style uses, in layer order: fill colours, stroke, shadow, then (first layer
     * only) the background colours.
     */
    public List<CanvasEffectColor> getEffectStyleColors() {
        List<CanvasEffectColor> list = new ArrayList<>();
        if (effects != null) {
            for (int i = 0; i < effects.size(); i++) {
                CanvasEffectLayer layer = effects.get(i);
                if (layer == null) {
                    continue;
                }
                // Shifts the index so effects[0] is reported as -1 and extra layers count from 0.
                // Example: a first layer with a two-colour solid fill and a second layer with an
                // enabled stroke give (-1, solid, 0), (-1, solid, 1) and (0, stroke, 0). Null
                // layers are skipped but still advance i, so later indices stay tied to list
                // positions.
                int layerIndex = i - 1;
                if (layer.colour != null && layer.colour.colors != null) {
                    // Any colour type other than "gradient" is reported as solid.
                    String type = "gradient".equals(layer.colour.type) ? "gradient" : "solid";
                    for (int j = 0; j < layer.colour.colors.size(); j++) {
                        list.add(new CanvasEffectColor(layerIndex, type, j, ColorUtils.parseColor(layer.colour.colors.get(j))));
                    }
                }
                // Strokes and shadows are listed only when enabled, each as a single colour at
                // index 0.
                if (layer.stroke != null && layer.stroke.isEnable()) {
                    list.add(new CanvasEffectColor(layerIndex, "stroke", 0, ColorUtils.parseColor(layer.stroke.color)));
                }
                if (layer.shadow != null && layer.shadow.isEnable()) {
                    list.add(new CanvasEffectColor(layerIndex, "shadow", 0, ColorUtils.parseColor(layer.shadow.color)));
                }
            }
        }
        if (background != null && background.colour != null && background.colour.colors != null) {
            // Background colours carry layerIndex -1 and a "background_" type, and that prefix is
            // what routes them back to the background when written.
            String type = "gradient".equals(background.colour.type) ? "background_gradient" : "background_solid";
            for (int j = 0; j < background.colour.colors.size(); j++) {
                list.add(new CanvasEffectColor(-1, type, j, ColorUtils.parseColor(background.colour.colors.get(j))));
            }
        }
        return list;
    }

    /**
     * Writes one colour back into the style, at the place getEffectStyleColors read it from.
     */
    public boolean modifyEffectStyleColor(CanvasEffectColor effectColor) {
        // Returns false and changes nothing for a null entry, a missing target or an index outside
        // the colour list.
        if (effectColor == null || effectColor.type == null) {
            return false;
        }
        String color = ColorUtils.toColorString(effectColor.color, true);
        if (effectColor.type.startsWith("background_")) {
            if (background == null || background.colour == null || background.colour.colors == null
                    || effectColor.index < 0 || effectColor.index >= background.colour.colors.size()) {
                return false;
            }
            // Sets the colour on a fresh copy of the list, so the write works even when the
            // existing list is fixed-size or shared with another holder.
            background.colour.colors = new ArrayList<>(background.colour.colors);
            background.colour.colors.set(effectColor.index, color);
            return true;
        }
        // Reverses the -1 shift from getEffectStyleColors, so layerIndex -1 addresses effects[0].
        int i = effectColor.layerIndex + 1;
        if (effects == null || i < 0 || i >= effects.size() || effects.get(i) == null) {
            return false;
        }
        CanvasEffectLayer layer = effects.get(i);
        if ("stroke".equals(effectColor.type)) {
            if (layer.stroke == null) {
                return false;
            }
            // Stroke and shadow colours are written even when disabled, and index is ignored for
            // them.
            layer.stroke.color = color;
        } else if ("shadow".equals(effectColor.type)) {
            if (layer.shadow == null) {
                return false;
            }
            layer.shadow.color = color;
        } else {
            if (layer.colour == null || layer.colour.colors == null
                    || effectColor.index < 0 || effectColor.index >= layer.colour.colors.size()) {
                return false;
            }
            layer.colour.colors = new ArrayList<>(layer.colour.colors);
            layer.colour.colors.set(effectColor.index, color);
        }
        return true;
    }

    public String toJsonString() {
        return new Gson().toJson(this);
    }

    @Override
    public CanvasEffectStyle clone() {
        CanvasEffectStyle s = new CanvasEffectStyle();
        if (effects != null) {
            s.effects = new ArrayList<>();
            for (CanvasEffectLayer layer : effects) {
                s.effects.add(layer == null ? null : layer.clone());
            }
        }
        s.background = background == null ? null : background.clone();
        s.frame = frame == null ? null : frame.clone();
        s.imageAdjustSize = imageAdjustSize == null ? null : new ArrayList<>(imageAdjustSize);
        s.textAdjustSize = textAdjustSize;
        return s;
    }
}
