package com.elrebex.base.model;

/**
 * A tool entry of the toolbox and home grids.
 */
public class FunctionContent {
    public int type;
    public String name;
    public int iconResId;
    public boolean isHot;

    public FunctionContent(int type, String name, int iconResId) {
        this.type = type;
        this.name = name;
        this.iconResId = iconResId;
    }
}
