/*
 * Models a text element: the string, its size, font names, orientation, alignment, spacings, style
 * flags and optional draw path, colour, stroke, shadow, texture, background and extra effect
 * layers. getEffectStyle builds a style the way the photo element does, with the single-effect
 * fields as the first layer, but it carries the background and the text size instead of a frame
 * and a box size. Only the textures, the element's own and each layer's, count as image references
 * for collectImageUris and replaceImagePrefix. The font fields are neither collected nor
 * rewritten. clone deep-copies every nested object.
 */
package com.elrebex.base.edit.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A text element. textTypeface is the font id, textMinTypeface the subset font made for this
 * text (a name or a URL), textFontName its display name. textOrientation is "horizontal" or
 * "vertical", textAlignment "left", "center" or "right". Spacings are multiples of textSize.
 */
public class CanvasTextContent extends CanvasContent {
    public String text = "";
    public float textSize = 0;
    public String textTypeface = "";
    public String textMinTypeface = "";
    public String textFontName = "";
    public String textOrientation = "horizontal";
    public String textAlignment = "left";
    public float textLetterSpacing = 0;
    /**
     * Line spacing defaults to 1 times textSize, while letter spacing defaults to 0.
     */
    public float textLineSpacing = 1;
    public boolean textBold = false;
    public boolean textItalic = false;
    public boolean textUnderline = false;
    /**
     * Null when there is no draw path; it is cloned by clone but not carried into the effect
     * style.
     */
    public CanvasDrawPath textDrawPath = null;
    public CanvasColour textColour = null;
    public CanvasStroke textStroke = null;
    public CanvasShadow textShadow = null;
    public CanvasTexture textTexture = null;
    public CanvasBackground textBackground = null;
    /**
     * Null when there are no extra layers; they follow the layer built from the single text
     * fields.
     */
    public List<CanvasEffectLayer> textEffectLayers = null;

    public CanvasTextContent() {
        super(TYPE_TEXT);
    }

    /**
     * A new text as addText makes it: its caller (the default text) hands in the alignment, the
     * orientation, the style and the letter and line spacing, in this order.
     */
    public CanvasTextContent(String text, float textSize, String align, String orientation, boolean bold, boolean italic,
                             boolean underline, float letterSpacing, float lineSpacing) {
        super(TYPE_TEXT);
        this.text = text;
        this.textSize = textSize;
        this.textAlignment = align;
        this.textOrientation = orientation;
        this.textBold = bold;
        this.textItalic = italic;
        this.textUnderline = underline;
        this.textLetterSpacing = letterSpacing;
        this.textLineSpacing = lineSpacing;
        // Until the font is measured, the box is one text size high and one per character wide.
        transform.width = text == null ? textSize : Math.max(1, text.length()) * textSize;
        // Together with the width rule above, "Hi" at size 40 gives an 80 by 40 box, and an empty
        // or null text still gets a 40 by 40 box.
        transform.height = textSize;
    }

    /**
     * The effect style the text now wears; textAdjustSize is its text size.
     */
    public CanvasEffectStyle getEffectStyle() {
        CanvasEffectStyle style = new CanvasEffectStyle();
        style.effects = new ArrayList<>();
        // Unlike the photo layer, no mask URI is set here; each nested effect is cloned so that
        // editing the style does not touch the text.
        CanvasEffectLayer first = new CanvasEffectLayer();
        first.colour = textColour == null ? null : textColour.clone();
        first.stroke = textStroke == null ? null : textStroke.clone();
        first.shadow = textShadow == null ? null : textShadow.clone();
        first.texture = textTexture == null ? null : textTexture.clone();
        style.effects.add(first);
        if (textEffectLayers != null) {
            for (CanvasEffectLayer layer : textEffectLayers) {
                style.effects.add(layer.clone());
            }
        }
        style.background = textBackground == null ? null : textBackground.clone();
        // The raw textSize is used, without the box's scale.
        style.textAdjustSize = textSize;
        return style;
    }

    @Override
    public void collectImageUris(List<String> list) {
        // Only textures hold image references here, first the element's own and then each layer's
        // in list order.
        if (textTexture != null) {
            CanvasPhotoContent.add(list, textTexture.uri);
        }
        if (textEffectLayers != null) {
            for (CanvasEffectLayer layer : textEffectLayers) {
                if (layer.texture != null) {
                    CanvasPhotoContent.add(list, layer.texture.uri);
                }
            }
        }
    }

    @Override
    public void replaceImagePrefix(String oldPrefix, String newPrefix) {
        // Rewrites exactly the fields collectImageUris reads, keeping the two in step.
        if (textTexture != null) {
            textTexture.uri = replacePrefix(textTexture.uri, oldPrefix, newPrefix);
        }
        if (textEffectLayers != null) {
            for (CanvasEffectLayer layer : textEffectLayers) {
                if (layer.texture != null) {
                    layer.texture.uri = replacePrefix(layer.texture.uri, oldPrefix, newPrefix);
                }
            }
        }
    }

    @Override
    public CanvasTextContent clone() {
        CanvasTextContent c = new CanvasTextContent();
        copyBaseTo(c);
        c.text = text;
        c.textSize = textSize;
        c.textTypeface = textTypeface;
        c.textMinTypeface = textMinTypeface;
        c.textFontName = textFontName;
        c.textOrientation = textOrientation;
        c.textAlignment = textAlignment;
        c.textLetterSpacing = textLetterSpacing;
        c.textLineSpacing = textLineSpacing;
        c.textBold = textBold;
        c.textItalic = textItalic;
        c.textUnderline = textUnderline;
        c.textDrawPath = textDrawPath == null ? null : textDrawPath.clone();
        c.textColour = textColour == null ? null : textColour.clone();
        c.textStroke = textStroke == null ? null : textStroke.clone();
        c.textShadow = textShadow == null ? null : textShadow.clone();
        c.textTexture = textTexture == null ? null : textTexture.clone();
        c.textBackground = textBackground == null ? null : textBackground.clone();
        // A null layer list stays null in the copy, and an empty one becomes a new empty list.
        if (textEffectLayers != null) {
            c.textEffectLayers = new ArrayList<>();
            for (CanvasEffectLayer layer : textEffectLayers) {
                c.textEffectLayers.add(layer.clone());
            }
        }
        return c;
    }
}
