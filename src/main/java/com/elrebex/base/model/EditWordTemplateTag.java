package com.elrebex.base.model;

/**
 * A group of word templates.
 */
public class EditWordTemplateTag {
    public long wordTemplateGroupId;
    public String name;
    public transient boolean isSelected;
}
