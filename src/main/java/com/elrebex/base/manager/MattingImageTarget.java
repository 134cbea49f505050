/*
 * Bridges a Glide bitmap load to the PairCallback held by a MattingResponseCallback, so a
 * downloaded matting result reaches the caller as a status code and a bitmap. A failed load
 * reports -102 with no bitmap. A ready load reports 0 with the bitmap, or -101 if the resource is
 * null. Nothing is reported when the callback is null.
 */
package com.elrebex.base.manager;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

class MattingImageTarget extends CustomTarget<Bitmap>
{
   /**
    * Only its callback field is read here.
    */
   final MattingResponseCallback responseCallback;

   MattingImageTarget(MattingResponseCallback callback)
    {
       responseCallback = callback;
    }

    @Override
    public void onLoadCleared(@Nullable Drawable placeholder) {

    }

    @Override
    public void onLoadFailed(@Nullable Drawable errorDrawable) {
        super.onLoadFailed(errorDrawable);
        if (responseCallback.callback != null)
        {
            responseCallback.callback.accept(-102, null);
        }
    }

    @Override
    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
        if (responseCallback.callback != null)
        {
            responseCallback.callback.accept(resource != null ? 0 : -101, resource);
        }
    }
}
