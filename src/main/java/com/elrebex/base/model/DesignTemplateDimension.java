package com.elrebex.base.model;

/**
 * A canvas size offered when creating a design. templateCommonId -2 is the local "original
 * size" entry and -1 the "custom size" entry.
 */
public class DesignTemplateDimension {
    public long templateCommonId;
    public long templateTagId;
    public String name;
    public int sizeType;
    public int width;
    public int height;
    public int mmWidth;
    public int mmHeight;
    public int blend;
}
