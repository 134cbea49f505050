/*
 * Holds an image fill's mode and URI, with value equality over both fields and a clone that copies
 * them into a new instance.
 */
package com.elrebex.base.edit.model;

import java.util.Objects;

/**
 * An image fill: mode "repeat" tiles the image, "centerCrop" covers the area, "stretch" fills it.
 */
public class CanvasTexture implements Cloneable {
    public String mode = "";
    public String uri = "";

    public CanvasTexture() {
    }

    public CanvasTexture(String mode, String uri) {
        this.mode = mode;
        this.uri = uri;
    }

    @Override
    public CanvasTexture clone() {
        return new CanvasTexture(mode, uri);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof CanvasTexture)) {
            return false;
        }
        CanvasTexture t = (CanvasTexture) o;
        // Objects.equals lets null fields compare equal, so two textures with null URIs and the
        // same mode are equal and hash alike.
        return Objects.equals(mode, t.mode) && Objects.equals(uri, t.uri);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mode, uri);
    }
}
