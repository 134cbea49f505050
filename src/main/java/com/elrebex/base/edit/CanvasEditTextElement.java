/*
 * Renders a CanvasTextContent through a TextEffectView. updateContentView pushes every text
 * property into the view, scaled by contentScale. applyEffects turns the model's fills, strokes,
 * shadows, textures, backgrounds and effect layers into the view's ints and arrays. updateBounds
 * measures the text to resize the transform box and then re-renders. Each setter writes the model
 * field, may refresh (re-measure through changed, or only re-render) and may record an undo entry,
 * either per property through appendModifyRecord or as a whole style string through
 * recordTextChange. applyProperty replays the per-property records without recording again.
 */
package com.elrebex.base.edit;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;

import com.elrebex.base.edit.model.CanvasBackground;
import com.elrebex.base.edit.model.CanvasColour;
import com.elrebex.base.edit.model.CanvasDrawPath;
import com.elrebex.base.edit.model.CanvasEffectLayer;
import com.elrebex.base.edit.model.CanvasShadow;
import com.elrebex.base.edit.model.CanvasStroke;
import com.elrebex.base.edit.model.CanvasTextContent;
import com.elrebex.base.edit.model.CanvasTexture;
import com.elrebex.base.edit.model.CanvasTransform;
import com.elrebex.base.edit.view.TextEffectView;
import com.elrebex.base.util.ColorUtils;
import com.elrebex.base.util.FileUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A text element, drawn by a TextEffectView at textSize × contentScale. Line breaks are computed
 * at logical size (the view's format factor is the base scale, 1 / contentScale), so the text
 * wraps the same way at every zoom. The box grows with the text: its width is the widest line,
 * its height the laid-out lines.
 */
public class CanvasEditTextElement extends CanvasElement {
    /**
     * Passed to the view as its format factor; setBaseScale replaces any non-positive value with
     * 1.
     */
    private float mBaseScale = 1f;
    /**
     * Mirrored into the view's forbid-format flag by both setTextEditable and updateContentView,
     * so a re-render keeps it.
     */
    private boolean mTextEditable = false;

    public CanvasEditTextElement(Context context, CanvasEditManager manager) {
        super(context, manager);
    }

    @Override
    public int getElementType() {
        return 3;
    }

    private CanvasTextContent text() {
        return (CanvasTextContent) mContentData;
    }

    private TextEffectView textView() {
        // Null until an edit view exists; callers check before use.
        return mEditView == null ? null : (TextEffectView) mEditView.getContentView();
    }

    public void setBaseScale(float baseScale) {
        mBaseScale = baseScale <= 0 ? 1 : baseScale;
    }

    /**
     * While editable (set around a capture) the lines laid out on screen are kept as they are.
     */
    public void setTextEditable(boolean editable) {
        mTextEditable = editable;
        if (textView() != null) {
            textView().setIsForbidFormat(editable);
        }
    }

    @Override
    protected View createContentView() {
        return new TextEffectView(mContext);
    }

    private Typeface resolveTypeface() {
        CanvasTextContent c = text();
        CanvasEditFactory factory = CanvasEditFactory.getInstance();
        String[] candidates = {
                TextUtils.isEmpty(c.textMinTypeface) ? null : factory.getMinTypefacePath(c.textMinTypeface),
                TextUtils.isEmpty(c.textTypeface) ? null : factory.getTypefacePath(c.textTypeface)};
        // The subset font is tried before the full font, and the first existing file that loads
        // wins. A load error is logged and the next path is tried; after that come the manager's
        // default, then Typeface.DEFAULT.
        for (String path : candidates) {
            if (path != null && FileUtils.exists(path)) {
                try {
                    return Typeface.createFromFile(path);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }
        try {
            return mEditManager.getDefaultTypeface();
        } catch (RuntimeException e) {
            return Typeface.DEFAULT;
        }
    }

    private static int alignmentOf(String alignment) {
        if ("center".equals(alignment)) {
            return 1;
        } else if ("right".equals(alignment)) {
            return 2;
        }
        // Null or unknown alignment maps to 0, the same as "left".
        return 0;
    }

    private static int[] toColors(List<String> colors) {
        // A null list stays null, so the view can tell "no positions" from an empty array.
        if (colors == null) {
            return null;
        }
        int[] result = new int[colors.size()];
        for (int i = 0; i < colors.size(); i++) {
            result[i] = ColorUtils.parseColor(colors.get(i));
        }
        return result;
    }

    private static float[] toPositions(List<Float> positions) {
        if (positions == null) {
            return null;
        }
        float[] result = new float[positions.size()];
        for (int i = 0; i < positions.size(); i++) {
            result[i] = positions.get(i);
        }
        return result;
    }

    @Override
    protected void updateContentView() {
        TextEffectView view = textView();
        CanvasTextContent c = text();
        if (view == null || c == null) {
            return;
        }
        float cs = contentScale();
        view.setFormatFactor(mBaseScale);
        view.setIsForbidFormat(mTextEditable);
        view.setTextTypeface(resolveTypeface());
        // The size is in view pixels; e.g. textSize 24 at contentScale 2 gives 48.
        view.setTextSizeEx(c.textSize * cs);
        // Empty text becomes one space, so the view always has a line to lay out and measure.
        view.setTextContent(TextUtils.isEmpty(c.text) ? " " : c.text);
        view.setTextBold(c.textBold);
        view.setTextItalic(c.textItalic);
        view.setTextUnderline(c.textUnderline);
        view.setTextAlignmentEx(alignmentOf(c.textAlignment));
        view.setTextLetterSpacing(c.textLetterSpacing);
        view.setTextLineSpacing(c.textLineSpacing);
        view.setTextOrientation("vertical".equals(c.textOrientation) ? 101 : 100);
        // The arc is used only with a non-zero angle; any other path turns bending off.
        if (c.textDrawPath != null && "circular_arc".equals(c.textDrawPath.type) && c.textDrawPath.centralAngle != 0) {
            view.setTextDrawPath(88, c.textDrawPath.centralAngle);
        } else {
            view.setTextDrawPath(-1, 0);
        }
        applyEffects(view, cs);
        // The view is sized to the unscaled box. The transform's scale is then applied as a view
        // scale about the content's offset, so the content's corner stays put as it grows.
        view.setSize(c.transform.width * cs, c.transform.height * cs);
        view.setPivotX(view.getContentOffsetX());
        view.setPivotY(view.getContentOffsetY());
        view.setScaleX(c.transform.scaleX);
        view.setScaleY(c.transform.scaleY);
    }

    private void applyEffects(TextEffectView view, float cs) {
        CanvasTextContent c = text();
        CanvasColour colour = c.textColour;
        if (colour != null && colour.colors != null && !colour.colors.isEmpty()) {
            view.setTextGradient("gradient".equals(colour.type) ? 1 : 0, toColors(colour.colors), toPositions(colour.positions), colour.direction);
        } else {
            // Without colours the text is filled solid black.
            view.setTextGradient(0, new int[]{Color.BLACK}, null, 0);
        }
        CanvasStroke stroke = c.textStroke;
        if (stroke != null && stroke.isEnable()) {
            view.setTextOutline("inner".equals(stroke.type) ? 1 : 0, stroke.width * cs, ColorUtils.parseColor(stroke.color));
        } else {
            view.setTextOutline(0, 0, 0);
        }
        CanvasShadow shadow = c.textShadow;
        if (shadow != null && shadow.isEnable()) {
            view.setTextShadow(shadow.dx * cs, shadow.dy * cs, shadow.blur * cs, ColorUtils.parseColor(shadow.color));
        } else {
            view.setTextShadow(0, 0, -1, 0);
        }
        CanvasTexture texture = c.textTexture;
        if (texture != null && !TextUtils.isEmpty(texture.uri)) {
            final String uri = texture.uri;
            final int mode = "repeat".equals(texture.mode) ? 0 : 1;
            // The texture loads asynchronously. The callback checks that the view still exists and
            // that the texture URI is unchanged, so a late bitmap for a replaced texture is
            // dropped.
            mEditManager.loadBitmap(uri, bitmap -> {
                if (textView() != null && text().textTexture != null && TextUtils.equals(uri, text().textTexture.uri)) {
                    textView().setTextBitmapFill(mode, bitmap);
                }
            });
        } else {
            view.setTextBitmapFill(-1, null);
        }
        CanvasBackground bg = c.textBackground;
        if (bg != null && bg.colour != null && bg.colour.colors != null && !bg.colour.colors.isEmpty()) {
            TextEffectView.TextBackground tb = new TextEffectView.TextBackground();
            // expandSize needs at least four entries, read as left, top, right, bottom; with
            // fewer, the background keeps its default insets.
            if (bg.expandSize != null && bg.expandSize.size() >= 4) {
                tb.left = bg.expandSize.get(0) * cs;
                tb.top = bg.expandSize.get(1) * cs;
                tb.right = bg.expandSize.get(2) * cs;
                tb.bottom = bg.expandSize.get(3) * cs;
            }
            tb.type = "gradient".equals(bg.colour.type) ? 1 : 0;
            tb.colors = toColors(bg.colour.colors);
            tb.positions = toPositions(bg.colour.positions);
            tb.angle = bg.colour.direction;
            view.setTextBackground(tb);
        } else {
            view.setTextBackground(null);
        }
        List<TextEffectView.TextEffectLayer> layers = new ArrayList<>();
        if (c.textEffectLayers != null) {
            for (CanvasEffectLayer layer : c.textEffectLayers) {
                TextEffectView.TextEffectLayer item = new TextEffectView.TextEffectLayer();
                item.x = layer.dx * cs;
                item.y = layer.dy * cs;
                if (layer.colour != null && layer.colour.colors != null && !layer.colour.colors.isEmpty()) {
                    item.type = "gradient".equals(layer.colour.type) ? 1 : 0;
                    item.colors = toColors(layer.colour.colors);
                    item.positions = toPositions(layer.colour.positions);
                    item.angle = layer.colour.direction;
                } else {
                    // A layer without colours is filled transparent, so only its stroke or shadow
                    // shows.
                    item.colors = new int[]{Color.TRANSPARENT};
                }
                if (layer.stroke != null && layer.stroke.isEnable()) {
                    item.style = "inner".equals(layer.stroke.type) ? 1 : 0;
                    item.outlineWidth = layer.stroke.width * cs;
                    item.outlineColor = ColorUtils.parseColor(layer.stroke.color);
                }
                if (layer.shadow != null && layer.shadow.isEnable()) {
                    item.shadowDx = layer.shadow.dx * cs;
                    item.shadowDy = layer.shadow.dy * cs;
                    item.shadowRadius = layer.shadow.blur * cs;
                    item.shadowColor = ColorUtils.parseColor(layer.shadow.color);
                }
                layers.add(item);
            }
        }
        view.setTextEffectLayers(layers);
    }

    /**
     * Resizes the box to the text: the widest paragraph (at most the canvas width) by the
     * laid-out lines; vertical text the other way round.
     */
    public void updateBounds() {
        CanvasTextContent c = text();
        if (c == null) {
            return;
        }
        // The paint works at logical size, without contentScale, so the box comes out in canvas
        // units.
        TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        paint.setTypeface(resolveTypeface());
        paint.setTextSize(c.textSize);
        paint.setFakeBoldText(c.textBold);
        String content = TextUtils.isEmpty(c.text) ? " " : c.text;
        float lineHeight = Math.abs(paint.getFontMetrics().ascent) + Math.abs(paint.getFontMetrics().descent);
        float maxWidth = 0;
        // The -1 limit keeps trailing empty paragraphs, so "a\n" counts as two paragraphs.
        String[] paragraphs = content.split("\n", -1);
        int maxChars = 0;
        for (String p : paragraphs) {
            // Letter spacing is a fraction of the text size added between characters; e.g. 5
            // characters, spacing 0.1 and size 20 add 4 × 0.1 × 20 = 8.
            float w = paint.measureText(p) + Math.max(0, p.length() - 1) * c.textLetterSpacing * c.textSize;
            maxWidth = Math.max(maxWidth, w);
            maxChars = Math.max(maxChars, p.length());
        }
        int canvasWidth = mEditManager.getCanvasWidth();
        if ("vertical".equals(c.textOrientation)) {
            // Example: 3 paragraphs, size 20 and line spacing 1.5 give a width of 60 + 2 × 0.5 ×
            // 20 = 80. The height is the longest paragraph's characters × size × (1 + letter
            // spacing).
            c.transform.width = paragraphs.length * c.textSize + (paragraphs.length - 1) * (c.textLineSpacing - 1) * c.textSize;
            c.transform.height = Math.max(1, maxChars) * c.textSize * (1 + c.textLetterSpacing);
        } else {
            // The width is capped at the canvas width when that is known, and is never less than
            // half the text size.
            float width = canvasWidth > 0 ? Math.min(maxWidth, canvasWidth) : maxWidth;
            c.transform.width = Math.max(width, c.textSize / 2f);
            TextEffectView view = textView();
            float height = 0;
            if (view != null) {
                view.setTextContent(content);
                float cs = contentScale();
                view.setFormatFactor(mBaseScale);
                view.setTextSizeEx(c.textSize * cs);
                // The view wraps the text at the box width in view pixels, and the height is
                // divided back to canvas units; without a view, only the one-line minimum below
                // applies.
                height = view.measureTextHeight(c.transform.width * cs) / cs;
            }
            // The box is at least one line high, measured as ascent plus descent.
            c.transform.height = Math.max(height, lineHeight);
        }
        if (mEditView != null) {
            renderEditView();
        }
    }

    // ---------------- setters ----------------

    private void changed(boolean refresh) {
        // The model field is changed either way, but re-measuring needs an edit view.
        if (refresh && mEditView != null) {
            updateBounds();
        }
    }

    public void setText(String value, boolean refresh, boolean recordOperation) {
        String old = text().text;
        text().text = value;
        changed(refresh);
        if (recordOperation) {
            // The undo record holds the old and the new value, so applyProperty can replay either.
            appendModifyRecord(PROPERTY_TEXT, old, value);
        }
    }

    public void applyText(String value) {
        setText(value, true, false);
    }

    public void setTextSize(float size, boolean refresh, boolean recordOperation) {
        float old = text().textSize;
        text().textSize = size;
        changed(refresh);
        if (recordOperation) {
            appendModifyRecord(PROPERTY_TEXT_SIZE, old, size);
        }
    }

    /**
     * Always refreshes and records, unlike setTextSize called directly.
     */
    public void applyTextSize(int size) {
        setTextSize(size, true, true);
    }

    public void setLetterSpacing(float spacing, boolean refresh, boolean recordOperation) {
        float old = text().textLetterSpacing;
        text().textLetterSpacing = spacing;
        changed(refresh);
        if (recordOperation) {
            appendModifyRecord(PROPERTY_LETTER_SPACING, old, spacing);
        }
    }

    public void setLineSpacing(float spacing, boolean refresh, boolean recordOperation) {
        float old = text().textLineSpacing;
        text().textLineSpacing = spacing;
        changed(refresh);
        if (recordOperation) {
            appendModifyRecord(PROPERTY_LINE_SPACING, old, spacing);
        }
    }

    /**
     * Used both when recording and in applyProperty to replay the alignment.
     */
    public static final int PROPERTY_TEXT_ALIGNMENT = 8196;

    public void setTextAlignment(String alignment, boolean recordOperation) {
        String old = text().textAlignment;
        text().textAlignment = alignment;
        // Alignment does not change the box, so the view is only re-rendered.
        if (mEditView != null) {
            renderEditView();
        }
        if (recordOperation) {
            appendModifyRecord(PROPERTY_TEXT_ALIGNMENT, old, alignment);
        }
    }

    public void applyTextAlignment(String alignment) {
        setTextAlignment(alignment, true);
    }

    public void setTextOrientation(String orientation) {
        text().textOrientation = orientation;
        changed(true);
    }

    public void setBold(boolean bold) {
        text().textBold = bold;
        changed(true);
    }

    public void setItalic(boolean italic) {
        text().textItalic = italic;
        changed(true);
    }

    public void setUnderline(boolean underline) {
        text().textUnderline = underline;
        if (mEditView != null) {
            renderEditView();
        }
    }

    /**
     * typeface is the subset font name when isMinTypeface is set, otherwise the font id.
     */
    public void setTypeface(String typeface, boolean isMinTypeface, boolean recordOperation) {
        // The style string is taken before the change, so the recorded pair spans it.
        String old = mEditManager.getEffectStyleString(this);
        if (isMinTypeface) {
            text().textMinTypeface = typeface;
        } else {
            text().textTypeface = typeface;
        }
        changed(true);
        if (recordOperation) {
            mEditManager.recordTextChange(this, old, mEditManager.getEffectStyleString(this));
        }
    }

    /**
     * Switches to another font: typeface is its file id, fontName its display name. The subset
     * font made for the old one no longer applies.
     */
    public void setTypeface(String typeface, String fontName) {
        text().textTypeface = typeface;
        text().textFontName = fontName;
        // The subset font is cleared, so resolveTypeface falls through to the full font.
        text().textMinTypeface = "";
        changed(true);
    }

    /**
     * Applies the font again, e.g. once its file has been downloaded.
     */
    public void reapplyFont(String typeface, String fontName, boolean refresh, boolean recordOperation) {
        String old = mEditManager.getEffectStyleString(this);
        text().textTypeface = typeface;
        text().textFontName = fontName;
        changed(refresh);
        if (recordOperation) {
            mEditManager.recordTextChange(this, old, mEditManager.getEffectStyleString(this));
        }
    }

    /**
     * "circular_arc" bends the text over an arc of angle degrees; "none" lays it straight.
     */
    public void setDrawPath(String type, int angle) {
        CanvasTextContent c = text();
        c.textDrawPath = new CanvasDrawPath(type, angle);
        if (mEditView != null) {
            renderEditView();
            TextEffectView view = textView();
            // For a non-zero arc the box comes from the view's bounds for that angle; any other
            // path is measured as plain text.
            if (view != null && "circular_arc".equals(type) && angle != 0) {
                float[] bounds = view.measureTextBounds(angle);
                float cs = contentScale();
                // The bounds are used only when both are positive, and the second render applies
                // the new box.
                if (bounds[0] > 0 && bounds[1] > 0) {
                    c.transform.width = bounds[0] / cs;
                    c.transform.height = bounds[1] / cs;
                    renderEditView();
                }
            } else {
                updateBounds();
            }
        }
    }

    public void setTextColor(String color, boolean recordOperation) {
        CanvasColour old = text().textColour == null ? null : text().textColour.clone();
        CanvasColour colour = new CanvasColour("solid", new ArrayList<>(Arrays.asList(color)), null, 0);
        text().textColour = colour;
        if (mEditView != null) {
            renderEditView();
        }
        // Recorded only when there was an old colour to return to.
        if (recordOperation && old != null) {
            appendModifyRecord(PROPERTY_TEXT_COLOUR, old, colour.clone());
        }
    }

    public void setFill(String type, List<String> colors, List<Float> positions, float direction, boolean recordOperation) {
        String old = mEditManager.getEffectStyleString(this);
        // A null or empty list removes the fill, which applyEffects then draws as solid black.
        text().textColour = colors == null || colors.isEmpty() ? null : new CanvasColour(type, new ArrayList<>(colors),
                positions == null ? null : new ArrayList<>(positions), direction);
        effectsChanged(old, recordOperation);
    }

    public void setStroke(String type, float width, String color, boolean recordOperation) {
        String old = mEditManager.getEffectStyleString(this);
        // A zero width or an empty colour removes the stroke.
        text().textStroke = width > 0 && !TextUtils.isEmpty(color) ? new CanvasStroke(type, width, color) : null;
        effectsChanged(old, recordOperation);
    }

    public void setShadow(float dx, float dy, float blur, String color, boolean recordOperation) {
        String old = mEditManager.getEffectStyleString(this);
        CanvasShadow shadow = new CanvasShadow(dx, dy, blur, color);
        // The shadow is stored only when isEnable accepts it; otherwise the field is cleared.
        text().textShadow = shadow.isEnable() ? shadow : null;
        effectsChanged(old, recordOperation);
    }

    public void setTexture(String mode, String uri, boolean recordOperation) {
        String old = mEditManager.getEffectStyleString(this);
        text().textTexture = TextUtils.isEmpty(uri) ? null : new CanvasTexture(mode, uri);
        effectsChanged(old, recordOperation);
    }

    public void setBackground(CanvasBackground background, boolean recordOperation) {
        String old = mEditManager.getEffectStyleString(this);
        // A background without a colour is removed; otherwise a clone is stored, so later changes
        // by the caller do not reach the model.
        text().textBackground = background == null || background.colour == null ? null : background.clone();
        effectsChanged(old, recordOperation);
    }

    public void setEffectLayers(List<CanvasEffectLayer> layers) {
        // Replaces the layers without an undo record; each layer is cloned so that the caller's
        // list stays independent.
        if (layers == null || layers.isEmpty()) {
            text().textEffectLayers = null;
        } else {
            text().textEffectLayers = new ArrayList<>();
            for (CanvasEffectLayer layer : layers) {
                text().textEffectLayers.add(layer.clone());
            }
        }
        if (mEditView != null) {
            renderEditView();
        }
    }

    private void effectsChanged(String oldStyle, boolean recordOperation) {
        if (mEditView != null) {
            renderEditView();
        }
        if (recordOperation) {
            mEditManager.recordTextChange(this, oldStyle, mEditManager.getEffectStyleString(this));
        }
    }

    @Override
    protected void onGestureScaled() {
        if (mEditListener != null) {
            CanvasTransform t = text().transform;
            // The reported size is textSize × scaleY; e.g. 20 × 1.5 gives 30.
            mEditListener.onElementScaled(this, text().textSize * t.scaleY);
        }
    }

    @Override
    public void applyProperty(int propertyId, Object value) {
        switch (propertyId) {
            case PROPERTY_TEXT:
                // Replayed with recording off so that undo and redo add no records; null text
                // becomes "".
                setText(value == null ? "" : value.toString(), true, false);
                break;
            case PROPERTY_TEXT_SIZE:
                // Values that are not numbers are ignored.
                if (value instanceof Number) {
                    setTextSize(((Number) value).floatValue(), true, false);
                }
                break;
            case PROPERTY_LETTER_SPACING:
                if (value instanceof Number) {
                    setLetterSpacing(((Number) value).floatValue(), true, false);
                }
                break;
            case PROPERTY_LINE_SPACING:
                if (value instanceof Number) {
                    setLineSpacing(((Number) value).floatValue(), true, false);
                }
                break;
            case PROPERTY_TEXT_ALIGNMENT:
                // A null value restores "left".
                setTextAlignment(value == null ? "left" : value.toString(), false);
                break;
            case PROPERTY_TEXT_COLOUR:
                if (value instanceof CanvasColour) {
                    // The colour is cloned and set directly, without the recording step of
                    // setTextColor.
                    text().textColour = ((CanvasColour) value).clone();
                    if (mEditView != null) {
                        renderEditView();
                    }
                }
                break;
            case PROPERTY_DRAW_PATH:
                if (value instanceof CanvasDrawPath) {
                    text().textDrawPath = ((CanvasDrawPath) value).clone();
                    if (mEditView != null) {
                        renderEditView();
                    }
                }
                break;
            default:
                // All other properties go to the base class.
                super.applyProperty(propertyId, value);
                break;
        }
    }
}
