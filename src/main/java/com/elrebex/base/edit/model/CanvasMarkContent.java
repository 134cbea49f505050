package com.elrebex.base.edit.model;

import java.util.List;

/**
 * A painted mark: the stroke bitmap at imageURI, shown as itself ("none") or as a window onto a
 * pixelated ("mosaic") or blurred ("blur") copy of the background.
 */
public class CanvasMarkContent extends CanvasContent {
    public String imageURI = "";
    public String style = "none";

    public CanvasMarkContent() {
        super(TYPE_MARK);
    }

    public CanvasMarkContent(String uri, int imageWidth, int imageHeight) {
        super(TYPE_MARK);
        imageURI = uri;
        transform.width = imageWidth;
        transform.height = imageHeight;
    }

    @Override
    public void collectImageUris(List<String> list) {
        CanvasPhotoContent.add(list, imageURI);
    }

    @Override
    public void replaceImagePrefix(String oldPrefix, String newPrefix) {
        imageURI = replacePrefix(imageURI, oldPrefix, newPrefix);
    }

    @Override
    public CanvasMarkContent clone() {
        CanvasMarkContent c = new CanvasMarkContent();
        copyBaseTo(c);
        c.imageURI = imageURI;
        c.style = style;
        return c;
    }
}
