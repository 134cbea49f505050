package com.elrebex.base.model;

/**
 * One page of a design: its image, json and optional detect / splice json and video.
 */
public abstract class DesignContentItem {
    /** Local path of the page json, set for works that are still local drafts. */
    public String jsonPath;

    public abstract long getTypeTemplateID();

    public abstract String getImageURL();

    public abstract String getImagePreviewURL();

    public abstract String getJsonURL();

    public abstract String getDetectJsonUrl();

    public abstract String getSpliceJsonUrl();

    public abstract String getVideoURL();

    /** Page url of an H5 design. */
    public abstract String getH5URL();

    public abstract int getWidth();

    public abstract int getHeight();
}
