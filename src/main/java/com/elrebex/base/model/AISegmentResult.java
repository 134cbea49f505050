package com.elrebex.base.model;

import java.util.List;

/**
 * Poll result of a segmentation task: code 0 done; data, with the objects and the text areas
 * found, stays null while the task runs.
 */
public class AISegmentResult {
    public int code;
    public AISegmentData data;

    public static class AISegmentData {
        public List<AIInstanceSegmentContent> instance_seg;
        public List<AITextSegmentContent> text_seg;
    }
}
