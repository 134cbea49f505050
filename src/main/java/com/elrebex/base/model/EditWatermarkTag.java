package com.elrebex.base.model;

/**
 * A category of watermark templates.
 */
public class EditWatermarkTag {
    public long watermarkTemplateTagId;
    public String name;
}
