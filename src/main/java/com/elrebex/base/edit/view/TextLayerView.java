/*
 * Sizes a text view so that the text box plus the room its effects need fit inside it. Subclasses
 * set the base style through the protected setters, and callers add or clear extra effect layers.
 * getMeasureDimension folds the base outline, shadow and reflection and every added layer into one
 * margin per side, rounds the left and top margins up into offset and returns the full view size.
 * It runs from both refreshView and onMeasure, so offset and margins are rebuilt on every measure
 * pass. Only setSize calls refreshView by itself; the setters and layer methods need an explicit
 * refreshView before the size changes. Fill colors, style and bitmap fill are stored for drawing
 * only and do not affect the size.
 */
package com.elrebex.base.edit.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the text content view: a text box of width × height with its look (fill, outline,
 * shadow, bitmap fill, reflection) and extra effect layers drawn at (x, y) offsets. The view is
 * larger than the box by the margins getEffectBounds asks for; the box starts at offset inside
 * the view, and the owner places the view at -offset from the box position.
 */
public class TextLayerView extends View {
    /**
     * One text effect layer; type 0 is a solid fill from colors[0], type 1 a gradient. style 1
     * draws the outline inside the glyphs. bitmapIndex is the bitmap fill mode (-1 for none).
     */
    public static class LayerItem {
        public float x = 0;
        public float y = 0;
        public int type = 0;
        public int[] colors = null;
        public float[] positions = null;
        public float angle = 0;
        public int style = 0;
        public float outlineWidth = 0;
        public int outlineColor = 0;
        public float shadowDx = 0;
        public float shadowDy = 0;
        public float shadowRadius = -1;
        public int shadowColor = 0;
        public int bitmapIndex = -1;
        public Bitmap bitmap = null;
        public float reflectionOffset = 0;
        public float reflectionScale = 0;
        public float reflectionBlur = 0;
    }

    protected float width = 0;
    protected float height = 0;
    protected float[] offset = new float[]{0, 0};
    protected List<LayerItem> layers = new ArrayList<>();

    protected int type = 0;
    /**
     * Defaults to one black color, so a solid fill, which reads colors[0], has a color before
     * setGradient is called.
     */
    protected int[] colors = new int[]{Color.BLACK};
    protected float[] positions = null;
    protected float angle = 0;
    protected int style = 0;
    protected float outlineWidth = 0;
    protected int outlineColor = 0;
    protected float shadowDx = 0;
    protected float shadowDy = 0;
    protected float shadowRadius = -1;
    protected int shadowColor = 0;
    protected int bitmapIndex = -1;
    protected Bitmap bitmap = null;
    protected float reflectionOffset = 0;
    protected float reflectionScale = 0;
    protected float reflectionBlur = 0;

    /**
     * Unrounded per-side margins from the last getMeasureDimension call.
     */
    private float[] margins = new float[]{0, 0, 0, 0};

    public TextLayerView(Context context) {
        this(context, null, 0);
    }

    public TextLayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextLayerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setSize(float width, float height) {
        this.width = width;
        this.height = height;
        refreshView();
    }

    public float getContentWidth() {
        return width;
    }

    public float getContentHeight() {
        return height;
    }

    public float getContentOffsetX() {
        return offset[0];
    }

    public float getContentOffsetY() {
        return offset[1];
    }

    /**
     * This setter and the ones below store values only; call refreshView so any size-related
     * change resizes the view.
     */
    protected void setGradient(int type, int[] colors, float[] positions, float angle) {
        this.type = type;
        this.colors = colors;
        this.positions = positions;
        this.angle = angle;
    }

    protected void setOutline(int style, float width, int color) {
        this.style = style;
        this.outlineWidth = width;
        this.outlineColor = color;
    }

    protected void setShadow(float dx, float dy, float radius, int color) {
        this.shadowDx = dx;
        this.shadowDy = dy;
        this.shadowRadius = radius;
        this.shadowColor = color;
    }

    protected void setBitmapFill(int fillMode, Bitmap bitmap) {
        // Without a bitmap the mode is forced to -1, whatever fillMode was passed.
        this.bitmapIndex = bitmap == null ? -1 : fillMode;
        this.bitmap = bitmap;
    }

    protected void setReflection(float offset, float scale, float blur) {
        this.reflectionOffset = offset;
        this.reflectionScale = scale;
        this.reflectionBlur = blur;
    }

    /**
     * Null is ignored, and the view is not resized until refreshView runs.
     */
    public void addEffectLayer(LayerItem layer) {
        if (layer != null) {
            layers.add(layer);
        }
    }

    public void clearLayers() {
        layers.clear();
    }

    /**
     * Margins {left, top, right, bottom} a layer needs around the text box.
     */
    protected float[] getEffectBounds(LayerItem layer) {
        float[] res = new float[]{0, 0, 0, 0};
        if (layer == null) {
            return res;
        }
        // The outline width counts fully here whatever the style, so an inside outline (style 1)
        // still reserves margin.
        float outline = layer.outlineWidth > 0 ? layer.outlineWidth : 0;
        float shadow = layer.shadowRadius > 0 ? layer.shadowRadius : 0;
        res[0] = Math.max(outline, shadow - layer.shadowDx) - layer.x;
        res[1] = Math.max(outline, shadow - layer.shadowDy) - layer.y;
        res[2] = Math.max(outline, shadow + layer.shadowDx) + layer.x;
        res[3] = Math.max(outline, shadow + layer.shadowDy) + layer.y;
        // Reflection only widens the bottom, and only when reflectionBlur is positive. It uses
        // this view's height with negative scale and offset taken as zero; height 50, scale 0.5
        // and offset 4 give 29, which overrides a shadow-derived bottom of 12.
        if (layer.reflectionBlur > 0) {
            res[3] = Math.max(res[3], height * Math.max(layer.reflectionScale, 0) + Math.max(layer.reflectionOffset, 0));
        }
        // A layer shifted far past the box can make a side negative; clamping keeps that side at
        // zero.
        for (int i = 0; i < 4; i++) {
            res[i] = Math.max(0, res[i]);
        }
        return res;
    }

    /**
     * The view size {width, height}: the box plus the margins; also updates offset.
     */
    protected float[] getMeasureDimension() {
        // Builds a layer at zero offset from the base outline, shadow and reflection so it is
        // sized by the same rule as the added layers.
        LayerItem main = new LayerItem();
        main.outlineWidth = outlineWidth;
        main.shadowDx = shadowDx;
        main.shadowDy = shadowDy;
        main.shadowRadius = shadowRadius;
        main.reflectionBlur = reflectionBlur;
        main.reflectionScale = reflectionScale;
        main.reflectionOffset = reflectionOffset;
        float[] m = getEffectBounds(main);
        for (LayerItem layer : layers) {
            float[] lm = getEffectBounds(layer);
            for (int i = 0; i < 4; i++) {
                // Takes the largest margin per side, since all layers share the same box and
                // overlap in the margin.
                m[i] = Math.max(m[i], lm[i]);
            }
        }
        margins = m;
        // Rounded up so the box starts on a whole pixel; a left margin of 2.1 gives offset 3.
        offset[0] = (float) Math.ceil(m[0]);
        offset[1] = (float) Math.ceil(m[1]);
        // Mixes the rounded left and top with the unrounded right and bottom: width 200, offset 3
        // and right margin 2.5 give 205.5.
        return new float[]{width + offset[0] + m[2], height + offset[1] + m[3]};
    }

    public void refreshView() {
        // The size is discarded; the call is made to update offset and margins so
        // getContentOffsetX and getContentOffsetY are current before the next layout.
        getMeasureDimension();
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measure specs are ignored; the size is rounded up, so 205.5 becomes 206, and negative
        // results are clamped to zero.
        float[] dim = getMeasureDimension();
        setMeasuredDimension((int) Math.ceil(Math.max(dim[0], 0)), (int) Math.ceil(Math.max(dim[1], 0)));
    }
}
