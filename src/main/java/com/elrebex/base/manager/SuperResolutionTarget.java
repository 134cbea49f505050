/*
 * Glide target for the one-shot super-resolution flow. It forwards the loaded bitmap, or null on a
 * failed load, to the ResultCallback held by the SuperResolutionCallback that created it.
 */
package com.elrebex.base.manager;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

class SuperResolutionTarget extends CustomTarget<Bitmap> {
    final SuperResolutionCallback subscriber;

    SuperResolutionTarget(SuperResolutionCallback superResolutionCallback) {
        this.subscriber = superResolutionCallback;
    }

    @Override 
    public void onLoadFailed(@Nullable Drawable drawable) {
        if (this.subscriber.callback != null) {
            this.subscriber.callback.onComplete(null);
        }
    }

    @Override 
    public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
        if (this.subscriber.callback != null) {
            this.subscriber.callback.onComplete(bitmap);
        }
    }

    /**
     * Empty, so nothing is released when Glide clears the load after the bitmap has been handed to
     * the callback.
     */
    @Override 
    public void onLoadCleared(@Nullable Drawable drawable) {
    }
}
