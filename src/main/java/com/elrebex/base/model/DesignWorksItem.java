package com.elrebex.base.model;

import com.google.gson.JsonObject;

/**
 * One page of a works. A video works also carries its generation state and the video template
 * config it was made from (videoInfo).
 */
public class DesignWorksItem extends DesignContentItem {
    public long designId;
    public long typeTemplateId;
    public String imgUrl;
    public String jsonUrl;
    public String detectJsonUrl;
    public String spliceJsonUrl;
    public String videoUrl;
    public String h5Url;
    public long videoId;
    /** Code of an H5 works. */
    public String code;
    public JsonObject videoInfo;
    /** 1 being made, 2 done, 3 failed, 4 rejected for its content. */
    public int generateStatus;
    /** When generation is expected to end, epoch milliseconds. */
    public long finishTimeStamp;
    /** Number of unread H5 messages. */
    public int hasNewMessage;
    public int width;
    public int height;

    @Override
    public long getTypeTemplateID() {
        return typeTemplateId;
    }

    @Override
    public String getImageURL() {
        return imgUrl;
    }

    @Override
    public String getImagePreviewURL() {
        return imgUrl;
    }

    @Override
    public String getJsonURL() {
        return jsonUrl;
    }

    @Override
    public String getDetectJsonUrl() {
        return detectJsonUrl;
    }

    @Override
    public String getSpliceJsonUrl() {
        return spliceJsonUrl;
    }

    @Override
    public String getVideoURL() {
        return videoUrl;
    }

    @Override
    public String getH5URL() {
        return h5Url;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }
}
