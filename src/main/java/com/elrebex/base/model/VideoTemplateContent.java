package com.elrebex.base.model;

/**
 * Generation state of a video made from a video template. jsonUrl holds the video config json
 * text; finishTimeStamp is when generation should end, epoch milliseconds.
 */
public class VideoTemplateContent {
    public long videoId;
    public int generateStatus;
    public long finishTimeStamp;
    public String previewImg;
    public String videoUrl;
    public String jsonUrl;
}
