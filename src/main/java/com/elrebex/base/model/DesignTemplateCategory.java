package com.elrebex.base.model;

import java.util.List;

/**
 * A template category (with its first templates on the home page). templateType 1 poster, 2 video, 3 H5.
 */
public class DesignTemplateCategory {
    public long templateTagId;
    public String name;
    public String searchName;
    public String imgUrl;
    public int templateType;
    public List<DesignTemplateContent> templateList;
}
