package com.elrebex.base.model;

import com.elrebex.base.edit.model.CanvasTransform;

/**
 * A replaceable element of a template page: the canvas element name, its sample value (text,
 * image url or path) and, for images, how the replacement is placed.
 */
public class DesignDetectItem {
    public String name;
    public String value;
    public CanvasTransform transform;
}
