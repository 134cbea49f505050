/*
 * Describes one template page from server data and maps its fields one to one onto the
 * DesignContentItem getters, so editor code can read template pages and works pages the same way.
 */
package com.elrebex.base.model;

/**
 * One page of a template.
 */
public class DesignTemplateItem extends DesignContentItem {
    public long typeTemplateId;
    public String imgUrl;
    public String jsonUrl;
    public String detectJsonUrl;
    public String spliceJsonUrl;
    public String videoUrl;
    public String h5Url;
    public int width;
    public int height;

    @Override
    public long getTypeTemplateID() {
        return typeTemplateId;
    }

    @Override
    public String getImageURL() {
        return imgUrl;
    }

    /**
     * A template page has one image, so the preview url and the full image url are the same
     * imgUrl.
     */
    @Override
    public String getImagePreviewURL() {
        return imgUrl;
    }

    @Override
    public String getJsonURL() {
        return jsonUrl;
    }

    @Override
    public String getDetectJsonUrl() {
        return detectJsonUrl;
    }

    @Override
    public String getSpliceJsonUrl() {
        return spliceJsonUrl;
    }

    @Override
    public String getVideoURL() {
        return videoUrl;
    }

    @Override
    public String getH5URL() {
        return h5Url;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }
}
