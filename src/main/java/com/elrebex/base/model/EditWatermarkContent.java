package com.elrebex.base.model;

/**
 * A watermark template: its preview and the json that describes it.
 */
public class EditWatermarkContent {
    public long watermarkTemplateId;
    public String previewImgUrl;
    public String jsonUrl;
}
