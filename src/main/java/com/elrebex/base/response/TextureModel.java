package com.elrebex.base.response;

/**
 * A background texture (material/vein/list). isNone marks the local "no texture" entry.
 */
public class TextureModel {
    private String imgUrl;
    private String bgColor;
    public transient boolean isNone;

    public String getImgUrl() {
        return imgUrl;
    }

    public String getBgColor() {
        return bgColor;
    }

    public void setBgColor(String bgColor) {
        this.bgColor = bgColor;
    }
}
