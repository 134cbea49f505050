package com.elrebex.base.model;

import com.elrebex.base.edit.model.CanvasEffectColor;

import java.util.ArrayList;
import java.util.List;

/**
 * A colour chip of the colour selectors. Colour type 0 is a colour of an effect style, placed by
 * layerIndex / type / index as in CanvasEffectColor; colour type 1 is a plain colour.
 */
public class EditColorInfoModel {
    public int color;
    public int layerIndex = -1;
    public String type = "";
    public int index;
    private int colorType;
    private boolean isSelected;

    public EditColorInfoModel(int color) {
        this.color = color;
        this.colorType = 1;
    }

    public EditColorInfoModel(CanvasEffectColor effectColor) {
        this.color = effectColor.color;
        this.layerIndex = effectColor.layerIndex;
        this.type = effectColor.type;
        this.index = effectColor.index;
        this.colorType = 0;
    }

    private EditColorInfoModel(EditColorInfoModel other) {
        this.color = other.color;
        this.layerIndex = other.layerIndex;
        this.type = other.type;
        this.index = other.index;
        this.colorType = other.colorType;
        this.isSelected = other.isSelected;
    }

    public int getColorType() {
        return colorType;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    /**
     * Chips for the colours of an effect style.
     */
    public static List<EditColorInfoModel> convert(List<CanvasEffectColor> effectColors) {
        List<EditColorInfoModel> list = new ArrayList<>();
        if (effectColors != null) {
            for (CanvasEffectColor effectColor : effectColors) {
                if (effectColor != null) {
                    list.add(new EditColorInfoModel(effectColor));
                }
            }
        }
        return list;
    }

    /**
     * Chips for plain colours.
     */
    public static List<EditColorInfoModel> parse(List<Integer> colors) {
        List<EditColorInfoModel> list = new ArrayList<>();
        if (colors != null) {
            for (Integer color : colors) {
                if (color != null) {
                    list.add(new EditColorInfoModel(color));
                }
            }
        }
        return list;
    }

    /**
     * An independent copy of the chips, so edits to one list leave the other unchanged.
     */
    public static ArrayList<EditColorInfoModel> copy(List<EditColorInfoModel> colors) {
        ArrayList<EditColorInfoModel> list = new ArrayList<>();
        if (colors != null) {
            for (EditColorInfoModel model : colors) {
                list.add(model == null ? null : new EditColorInfoModel(model));
            }
        }
        return list;
    }
}
