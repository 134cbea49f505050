/*
 * Derives the view's size from a content box and a set of effect layers, so that blur, shadow and
 * shifted copies fit around the box without clipping. Subclasses store the base look through the
 * set...Base methods, and callers add or clear extra layers. refreshView turns the base blur and
 * shadow plus every added layer into one margin per side and rounds the left and top margins up
 * into mOffset, then onMeasure adds the margins to the box. Only setSize refreshes by itself, so
 * after changing layers or base settings the owner must call refreshView for the size and offset
 * to follow. Fill, blend and stroke values are only stored here and play no part in sizing.
 */
package com.elrebex.base.edit.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the image content view: a content box of mWidth × mHeight with effect layers drawn
 * behind it. The view is larger than the box by the margins the effects need; the box starts at
 * mOffset inside the view, and the owner places the view at -mOffset from the box position.
 */
public class LayerView extends View {
    /**
     * One effect layer: shifted by (offsetX, offsetY) and drawn with its own fill, outline (blur),
     * shadow, blend and offset-copy (stroke) settings.
     */
    public static class LayerItem {
        /**
         * Shifts the layer from the box: in getLayerBounds a positive offsetX adds to the right
         * margin and takes the same amount off the left margin.
         */
        public float offsetX = 0;
        public float offsetY = 0;

        public int fillType = -1;
        public int[] fillColors = null;
        public float[] fillPositions = null;
        public float fillAngle = 0;

        public int blurType = 0;
        public float blurRadius = 0;
        public int blurColor = 0;

        public float shadowDx = 0;
        public float shadowDy = 0;
        /**
         * Any radius of zero or below, including this default of -1, counts as no shadow when
         * margins are computed.
         */
        public float shadowRadius = -1;
        public int shadowColor = 0;

        public int blendMode = -1;
        public Bitmap blendBitmap = null;

        public float strokeWidth = 0;
        public float strokeAlpha = 0;
        public float strokeOffset = 0;
    }

    protected float mWidth = 0;
    protected float mHeight = 0;
    /**
     * Whole-pixel left and top margins, so the box starts on a pixel boundary inside the view.
     */
    protected float[] mOffset = new float[]{0, 0};
    protected List<LayerItem> mLayers = new ArrayList<>();

    protected int mFillType = -1;
    protected int[] mFillColors = null;
    protected float[] mFillPositions = null;
    protected float mFillAngle = 0;

    protected int mBlurType = 0;
    protected float mBlurRadius = 0;
    protected int mBlurColor = 0;

    protected float mShadowDx = 0;
    protected float mShadowDy = 0;
    protected float mShadowRadius = -1;
    protected int mShadowColor = 0;

    protected int mBlendMode = -1;
    protected Bitmap mBlendBitmapRef = null;

    protected float mStrokeWidth = 0;
    protected float mStrokeAlpha = 0;
    protected float mStrokeOffset = 0;

    /**
     * Unrounded margins from the last refreshView; onMeasure reads the right and bottom entries.
     */
    private float[] mMargins = new float[]{0, 0, 0, 0};

    public LayerView(Context context) {
        this(context, null, 0);
    }

    public LayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setSize(float width, float height) {
        mWidth = width;
        mHeight = height;
        refreshView();
    }

    public float getContentWidth() {
        return mWidth;
    }

    public float getContentHeight() {
        return mHeight;
    }

    public float getContentOffsetX() {
        return mOffset[0];
    }

    public float getContentOffsetY() {
        return mOffset[1];
    }

    /**
     * These base setters only store their values; the size changes only after refreshView runs.
     */
    protected void setFillBase(int fillType, int[] fillColors, float[] fillPositions, float fillAngle) {
        mFillType = fillType;
        mFillColors = fillColors;
        mFillPositions = fillPositions;
        mFillAngle = fillAngle;
    }

    protected void setBlurBase(int blurType, float blurRadius, int blurColor) {
        mBlurType = blurType;
        mBlurRadius = blurRadius;
        mBlurColor = blurColor;
    }

    protected void setShadowBase(float shadowDx, float shadowDy, float shadowRadius, int shadowColor) {
        mShadowDx = shadowDx;
        mShadowDy = shadowDy;
        mShadowRadius = shadowRadius;
        mShadowColor = shadowColor;
    }

    protected void setBlendBase(int blendMode, Bitmap blendBitmap) {
        mBlendMode = blendMode;
        mBlendBitmapRef = blendBitmap;
    }

    protected void setStrokeBase(float strokeWidth, float strokeAlpha, float strokeOffset) {
        mStrokeWidth = strokeWidth;
        mStrokeAlpha = strokeAlpha;
        mStrokeOffset = strokeOffset;
    }

    /**
     * Null is ignored, and adding a layer does not resize the view until refreshView is called.
     */
    public void addLayer(LayerItem layerItem) {
        if (layerItem != null) {
            mLayers.add(layerItem);
        }
    }

    public void clearLayers() {
        mLayers.clear();
    }

    /**
     * Margins {left, top, right, bottom} a layer needs around the content box.
     */
    protected float[] getLayerBounds(LayerItem layerItem) {
        float[] rect = new float[]{0, 0, 0, 0};
        if (layerItem == null) {
            return rect;
        }
        // Each side needs room for the larger of the blur spread and the shadow reaching that
        // side, minus or plus the layer's own shift.
        float outline = layerItem.blurRadius > 0 ? layerItem.blurRadius : 0;
        float shadow = layerItem.shadowRadius > 0 ? layerItem.shadowRadius : 0;
        // Example: blurRadius 4, shadowRadius 10, shadowDx 3, offsetX 2 gives left max(4, 7) - 2 =
        // 5 and right max(4, 13) + 2 = 15.
        rect[0] = Math.max(outline, shadow - layerItem.shadowDx) - layerItem.offsetX;
        rect[1] = Math.max(outline, shadow - layerItem.shadowDy) - layerItem.offsetY;
        rect[2] = Math.max(outline, shadow + layerItem.shadowDx) + layerItem.offsetX;
        rect[3] = Math.max(outline, shadow + layerItem.shadowDy) + layerItem.offsetY;
        // A layer shifted far enough can make a side negative, for instance left 7 - 20 = -13;
        // clamping stops it from shrinking the view below the box.
        for (int i = 0; i < 4; i++) {
            rect[i] = Math.max(0, rect[i]);
        }
        return rect;
    }

    private LayerItem mainLayer() {
        LayerItem item = new LayerItem();
        item.blurType = mBlurType;
        item.blurRadius = mBlurRadius;
        item.shadowDx = mShadowDx;
        item.shadowDy = mShadowDy;
        item.shadowRadius = mShadowRadius;
        return item;
    }

    /**
     * Recomputes the margins and the view size, then redraws.
     */
    public void refreshView() {
        // Starts from a layer built from the base blur and shadow at zero offset, so the base look
        // is sized the same way as the added layers.
        float[] margins = getLayerBounds(mainLayer());
        for (LayerItem layer : mLayers) {
            float[] m = getLayerBounds(layer);
            for (int i = 0; i < 4; i++) {
                // Takes the largest margin per side rather than a sum, because all layers are
                // drawn around the same box and overlap in the margin.
                margins[i] = Math.max(margins[i], m[i]);
            }
        }
        mMargins = margins;
        // Rounds up, so a left margin of 5.2 places the box at x = 6.
        mOffset[0] = (float) Math.ceil(margins[0]);
        mOffset[1] = (float) Math.ceil(margins[1]);
        // The measured size depends on the new margins, so a layout pass is needed as well as a
        // redraw.
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measure specs are ignored; for example a box 100 wide with offset 6 and right margin
        // 15.3 gives ceil(121.3) = 122.
        int w = (int) Math.ceil(mWidth + mOffset[0] + mMargins[2]);
        int h = (int) Math.ceil(mHeight + mOffset[1] + mMargins[3]);
        // Clamps to zero in case the box size is negative.
        setMeasuredDimension(Math.max(w, 0), Math.max(h, 0));
    }
}
