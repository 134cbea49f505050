package com.elrebex.base.model;

/**
 * A photo effect style: its preview and the json that describes it. styleId -1 is the local
 * "no style" entry.
 */
public class EditStyleContent {
    public long styleId;
    public String previewImgUrl;
    public String jsonUrl;
}
