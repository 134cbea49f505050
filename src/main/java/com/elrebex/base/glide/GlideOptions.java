package com.elrebex.base.glide;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.elrebex.base.R;

/**
 * Shared Glide request options and placeholders.
 */
public final class GlideOptions {
    private GlideOptions() {
    }

    public static int getPlaceholder() {
        return R.drawable.ic_placeholder;
    }

    /**
     * Round avatar with the default avatar as placeholder and fallback.
     */
    public static RequestOptions avatarOptions() {
        return new RequestOptions()
                .circleCrop()
                .placeholder(R.drawable.ic_default_avatar)
                .error(R.drawable.ic_default_avatar)
                .fallback(R.drawable.ic_default_avatar);
    }

    public static RequestOptions roundedCorners(int radius) {
        return RequestOptions.bitmapTransform(new RoundedCorners(radius));
    }
}
