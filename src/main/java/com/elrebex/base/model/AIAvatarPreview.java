package com.elrebex.base.model;

import android.graphics.drawable.Drawable;

/**
 * One sample or result avatar shown in a grid: either bundled drawables or image urls.
 */
public class AIAvatarPreview {
    public Drawable previewDrawable;
    public Drawable originDrawable;
    public String imageUrl;
    public String originUrl;

    public AIAvatarPreview(Drawable previewDrawable, Drawable originDrawable) {
        this.previewDrawable = previewDrawable;
        this.originDrawable = originDrawable;
    }

    public AIAvatarPreview(String imageUrl, String originUrl) {
        this.imageUrl = imageUrl;
        this.originUrl = originUrl;
    }
}
