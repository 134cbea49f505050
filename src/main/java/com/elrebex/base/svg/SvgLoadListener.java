/*
 * Glide request listener that sets the layer type of the target view by load outcome: software
 * when the picture is ready, none when the load fails. Views reached through other target types
 * are left unchanged.
 */
package com.elrebex.base.svg;

import android.graphics.drawable.PictureDrawable;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.bumptech.glide.request.target.Target;

/**
 * PictureDrawables can only be drawn in software: switches the target ImageView to a software
 * layer when an SVG loads, and back when it fails.
 */
public class SvgLoadListener implements RequestListener<PictureDrawable> {

    @Override
    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<PictureDrawable> target, boolean isFirstResource) {
        ImageView view = getView(target);
        if (view != null) {
            view.setLayerType(View.LAYER_TYPE_NONE, null);
        }
        // Returning false leaves Glide to do its normal failure handling, such as showing an error
        // placeholder; true would mean the listener handled it.
        return false;
    }

    @Override
    public boolean onResourceReady(PictureDrawable resource, Object model, Target<PictureDrawable> target, DataSource dataSource, boolean isFirstResource) {
        ImageView view = getView(target);
        if (view != null) {
            view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        // false again, so Glide still puts the drawable into the view after the layer change.
        return false;
    }

    private static ImageView getView(Target<PictureDrawable> target) {
        // Only an ImageViewTarget exposes an ImageView. Any other target, for example a
        // CustomTarget, yields null, and both callbacks then do nothing.
        return target instanceof ImageViewTarget ? ((ImageViewTarget<?>) target).getView() : null;
    }
}
