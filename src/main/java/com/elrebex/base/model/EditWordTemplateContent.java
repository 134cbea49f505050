package com.elrebex.base.model;

/**
 * A word template: a styled text the user can drop on the canvas, described by its json and
 * detect json; imgDomain is the url prefix of its images.
 */
public class EditWordTemplateContent {
    public long wordTemplateId;
    public int type;
    public String previewImgUrl;
    public String jsonUrl;
    public String detectJsonUrl;
    public String imgDomain;
    public String flag;
    public int isVip;
    public transient boolean isSelected;
}
