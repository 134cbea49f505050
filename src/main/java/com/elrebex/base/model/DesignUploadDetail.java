package com.elrebex.base.model;

import java.util.List;

/**
 * The data.json at the root of an uploaded design zip: canvas size and one entry per page.
 */
public class DesignUploadDetail {
    public String version;
    public int sizeType;
    public int width;
    public int height;
    public int mmWidth;
    public int mmHeight;
    public int mmBleed;
    public List<UploadItem> items;

    public static class UploadItem {
        public int index;
        public String name;
        public long designId;
        public long typeTemplateId;
    }
}
