package com.elrebex.base.model;

import com.google.gson.Gson;

import java.util.List;

/**
 * The config of a video template: its photo slots (assets with the photos placed in them,
 * imageParam) and text slots. type tells how the photos are picked (1 one by one...).
 */
public class VideoTemplateConfig implements Cloneable {
    public int type;
    public List<AssetBean> assets;
    public List<ImageBean> imageParam;
    public List<TextBean> textParam;

    /**
     * A deep copy: the slots of the copy can be filled without touching this config.
     */
    @Override
    public VideoTemplateConfig clone() {
        Gson gson = new Gson();
        return gson.fromJson(gson.toJson(this), VideoTemplateConfig.class);
    }

    /**
     * A photo slot: its size, its path on the server (p), an optional background image and the
     * frame the photo shows through.
     */
    public static class AssetBean {
        public String p;
        public int w;
        public int h;
        public boolean hasBgImage;
        public String bgImgUrl;
        public FrameRect frameRect;
    }

    public static class FrameRect {
        public float centerX;
        public float centerY;
        public float width;
        public float height;
        public float rotate;
    }

    /**
     * The photo placed in a slot and how it is moved, scaled and turned there.
     */
    public static class ImageBean {
        public String fileName;
        public int x;
        public int y;
        public int width;
        public int height;
        public float scale = 1.0f;
        public float rotate;

        public ImageBean(String fileName, int width, int height) {
            this.fileName = fileName;
            this.width = width;
            this.height = height;
        }

        public void set(String fileName, int x, int y, int width, int height, float scale, float rotate) {
            this.fileName = fileName;
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            this.scale = scale;
            this.rotate = rotate;
        }
    }

    public static class TextBean {
        public int idx;
        public String text;
        public String bgImgUrl;
    }
}
