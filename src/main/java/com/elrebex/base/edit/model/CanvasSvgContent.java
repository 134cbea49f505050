/*
 * Models a vector sticker: its URI, an optional list of replacement colours, an optional stroke
 * and optional per-corner radii. Only imageURI counts as an image reference for collecting and
 * prefix rewriting. clone copies the colour list into a new list and clones the stroke and the
 * corners.
 */
package com.elrebex.base.edit.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A vector sticker. imageColors, when set, replaces the sticker's own fill colours in order of
 * first appearance. imageRoundCorner radii and the stroke width are in logical pixels.
 */
public class CanvasSvgContent extends CanvasContent {
    public String imageURI = "";
    /**
     * Null means the sticker keeps its own colours.
     */
    public List<String> imageColors = null;
    public CanvasStroke imageStroke = null;
    public RoundCorner imageRoundCorner = null;

    public static class RoundCorner implements Cloneable {
        public float ltRadius = 0;
        public float rtRadius = 0;
        public float lbRadius = 0;
        public float rbRadius = 0;

        public RoundCorner() {
        }

        public RoundCorner(float lt, float rt, float lb, float rb) {
            ltRadius = lt;
            rtRadius = rt;
            lbRadius = lb;
            rbRadius = rb;
        }

        /**
         * One positive radius is enough: radii 0, 8, 0, 0 count as enabled, while all zero or
         * negative radii count as off.
         */
        public boolean isEnable() {
            return ltRadius > 0 || rtRadius > 0 || lbRadius > 0 || rbRadius > 0;
        }

        @Override
        public RoundCorner clone() {
            return new RoundCorner(ltRadius, rtRadius, lbRadius, rbRadius);
        }
    }

    public CanvasSvgContent() {
        super(TYPE_SVG);
    }

    /**
     * Unlike the photo constructor, only the element's box is sized, since there is no inner image
     * transform.
     */
    public CanvasSvgContent(String uri, int imageWidth, int imageHeight) {
        super(TYPE_SVG);
        imageURI = uri;
        transform.width = imageWidth;
        transform.height = imageHeight;
    }

    @Override
    public void collectImageUris(List<String> list) {
        // Uses the photo helper, so an empty URI is not listed.
        CanvasPhotoContent.add(list, imageURI);
    }

    @Override
    public void replaceImagePrefix(String oldPrefix, String newPrefix) {
        imageURI = replacePrefix(imageURI, oldPrefix, newPrefix);
    }

    @Override
    public CanvasSvgContent clone() {
        CanvasSvgContent c = new CanvasSvgContent();
        copyBaseTo(c);
        c.imageURI = imageURI;
        // A new list of the same strings, so adding or removing colours on the copy leaves the
        // original list unchanged.
        c.imageColors = imageColors == null ? null : new ArrayList<>(imageColors);
        c.imageStroke = imageStroke == null ? null : imageStroke.clone();
        c.imageRoundCorner = imageRoundCorner == null ? null : imageRoundCorner.clone();
        return c;
    }
}
