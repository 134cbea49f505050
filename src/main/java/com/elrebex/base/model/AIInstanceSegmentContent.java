package com.elrebex.base.model;

import java.util.List;

/**
 * One object found by instance segmentation: its class, its box [left, top, right, bottom] as
 * fractions of the image size, and its outline polygons as [x, y] fraction pairs.
 */
public class AIInstanceSegmentContent {
    public String cls_name;
    public List<Float> box;
    public List<List<List<Float>>> mask_contours;
}
