/*
 * Models a photo element: an image URI, an optional mask, a transform that places the image inside
 * the element's box, and optional colour, stroke, shadow, texture, frame and extra effect layers.
 * getEffectStyle folds the single-effect fields into a first layer and appends copies of the extra
 * layers. collectImageUris and replaceImagePrefix walk the same image references in the same
 * order: main image, mask, texture, frame, then each layer's mask and texture. A new image field
 * must be added to both. clone copies every field and duplicates nested objects through their own
 * clone methods.
 */
package com.elrebex.base.edit.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A photo element. transform is the element's box on the canvas; imageTransform places the image
 * inside that box (left/top = offset in image pixels, scaleX = extra zoom, rotate). The image is
 * scaled to cover the box before that.
 */
public class CanvasPhotoContent extends CanvasContent {
    /**
     * Starts empty, and add skips empty strings, so a photo with no image contributes no URI.
     */
    public String imageURI = "";
    public String imageMaskURI = null;
    /**
     * Never null on a fresh instance; the sized constructor gives it the image's pixel size, and
     * clone replaces a null one with a default transform.
     */
    public CanvasTransform imageTransform = new CanvasTransform();
    public int imageFilterType = 0;
    public CanvasColour imageColour = null;
    public CanvasStroke imageStroke = null;
    public CanvasShadow imageShadow = null;
    public CanvasTexture imageTexture = null;
    public CanvasFrame imageFrame = null;
    /**
     * Null when there are no extra layers; getEffectStyle puts these after the layer built from
     * the single image fields above.
     */
    public List<CanvasEffectLayer> imageEffectLayers = null;

    public CanvasPhotoContent() {
        super(TYPE_PHOTO);
    }

    public CanvasPhotoContent(String uri, int imageWidth, int imageHeight) {
        super(TYPE_PHOTO);
        imageURI = uri;
        // The box and the inner image both start at the image's pixel size, so an 800 by 600 photo
        // gets an 800 by 600 box at scale 1.
        transform.width = imageWidth;
        transform.height = imageHeight;
        imageTransform.width = imageWidth;
        imageTransform.height = imageHeight;
    }

    /**
     * The effect style the photo now wears, sized to its displayed box.
     */
    public CanvasEffectStyle getEffectStyle() {
        CanvasEffectStyle style = new CanvasEffectStyle();
        style.effects = new ArrayList<>();
        // The first layer is built from the single-effect fields, and each nested object is cloned
        // so that editing the returned style leaves the photo unchanged; the mask URI string is
        // shared as is.
        CanvasEffectLayer first = new CanvasEffectLayer();
        first.colour = imageColour == null ? null : imageColour.clone();
        first.stroke = imageStroke == null ? null : imageStroke.clone();
        first.shadow = imageShadow == null ? null : imageShadow.clone();
        first.texture = imageTexture == null ? null : imageTexture.clone();
        first.maskURI = imageMaskURI;
        style.effects.add(first);
        if (imageEffectLayers != null) {
            for (CanvasEffectLayer layer : imageEffectLayers) {
                style.effects.add(layer.clone());
            }
        }
        style.frame = imageFrame == null ? null : imageFrame.clone();
        style.imageAdjustSize = new ArrayList<>();
        // The size is the drawn box, unscaled size times scale, width first and then height: width
        // 400 with scaleX 1.5 gives 600.
        style.imageAdjustSize.add(transform.width * transform.scaleX);
        style.imageAdjustSize.add(transform.height * transform.scaleY);
        return style;
    }

    @Override
    public void collectImageUris(List<String> list) {
        // Duplicates are not removed, so a URI used both as the image and as a texture is listed
        // twice.
        add(list, imageURI);
        add(list, imageMaskURI);
        if (imageTexture != null) {
            add(list, imageTexture.uri);
        }
        if (imageFrame != null) {
            add(list, imageFrame.uri);
        }
        if (imageEffectLayers != null) {
            for (CanvasEffectLayer layer : imageEffectLayers) {
                add(list, layer.maskURI);
                if (layer.texture != null) {
                    add(list, layer.texture.uri);
                }
            }
        }
    }

    /**
     * Shared by the vector and text elements; null and empty URIs are skipped.
     */
    static void add(List<String> list, String uri) {
        if (uri != null && !uri.isEmpty()) {
            list.add(uri);
        }
    }

    @Override
    public void replaceImagePrefix(String oldPrefix, String newPrefix) {
        // Touches exactly the fields collectImageUris reads, so the set of listed URIs and the set
        // of rewritten URIs stay the same.
        imageURI = replacePrefix(imageURI, oldPrefix, newPrefix);
        imageMaskURI = replacePrefix(imageMaskURI, oldPrefix, newPrefix);
        if (imageTexture != null) {
            imageTexture.uri = replacePrefix(imageTexture.uri, oldPrefix, newPrefix);
        }
        if (imageFrame != null) {
            imageFrame.uri = replacePrefix(imageFrame.uri, oldPrefix, newPrefix);
        }
        if (imageEffectLayers != null) {
            for (CanvasEffectLayer layer : imageEffectLayers) {
                layer.maskURI = replacePrefix(layer.maskURI, oldPrefix, newPrefix);
                if (layer.texture != null) {
                    layer.texture.uri = replacePrefix(layer.texture.uri, oldPrefix, newPrefix);
                }
            }
        }
    }

    @Override
    public CanvasPhotoContent clone() {
        CanvasPhotoContent c = new CanvasPhotoContent();
        copyBaseTo(c);
        c.imageURI = imageURI;
        c.imageMaskURI = imageMaskURI;
        c.imageTransform = imageTransform == null ? new CanvasTransform() : imageTransform.clone();
        c.imageFilterType = imageFilterType;
        c.imageColour = imageColour == null ? null : imageColour.clone();
        c.imageStroke = imageStroke == null ? null : imageStroke.clone();
        c.imageShadow = imageShadow == null ? null : imageShadow.clone();
        c.imageTexture = imageTexture == null ? null : imageTexture.clone();
        c.imageFrame = imageFrame == null ? null : imageFrame.clone();
        // A null list stays null in the copy, while an empty list becomes a new empty list; each
        // layer is cloned so the copy shares no layer objects.
        if (imageEffectLayers != null) {
            c.imageEffectLayers = new ArrayList<>();
            for (CanvasEffectLayer layer : imageEffectLayers) {
                c.imageEffectLayers.add(layer.clone());
            }
        }
        return c;
    }
}
