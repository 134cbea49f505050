package com.elrebex.base.model;

import java.util.List;

/**
 * One text area found in an image: its corner points as [x, y] fraction pairs.
 */
public class AITextSegmentContent {
    public List<List<Float>> box_coord;
}
