package com.elrebex.base.model;

/**
 * A group of template categories.
 */
public class DesignTemplateCategoryGroup {
    public long templateCategoryGroupId;
    public String name;
    public String searchName;
    public String imgUrl;
}
