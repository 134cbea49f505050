/*
 * A Glide target that receives the downloaded first result image of one painting task and forwards
 * it to the activity's QuintCallback. For a safe result (isUnsafe equal to 0), it applies the
 * activity's mask and then draws the cut-out subject at canvasRect on a canvas of the activity's
 * size. An unsafe result is passed on unchanged, with the unsafe flag set to true.
 */
package com.elrebex.base.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elrebex.base.manager.BackgroundMaker;
import com.elrebex.base.model.AIPaintingResult;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

class ImageLoadTarget extends CustomTarget<Bitmap> {
    final PaintingCallback paintingCallback;
    final AIPaintingResult.AIPaintingData data;

    ImageLoadTarget(PaintingCallback paintingCallback, AIPaintingResult.AIPaintingData data) {
        this.paintingCallback = paintingCallback;
        this.data = data;
    }

    @Override
    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
        // With no callback, the image is dropped.
        if (null == paintingCallback.callback) {
            return;
        }
        Bitmap resultBitmap = resource;
        Bitmap destBitmap = resultBitmap;
        if (0 == data.result_images.get(0).isUnsafe) {
            resultBitmap = BackgroundMaker.getInstance().applyMask(resource, paintingCallback.activity.maskBitmap);
            destBitmap = BackgroundMaker.getInstance().drawOverlay(resultBitmap, paintingCallback.activity.cutoutBitmap,
                    paintingCallback.activity.canvasRect,
                    paintingCallback.activity.canvasWidth, paintingCallback.activity.canvasHeight);
        }
        paintingCallback.callback.accept(paintingCallback.position, resultBitmap, destBitmap,
                data.result_images.get(0).imageUrl,
                0 != data.result_images.get(0).isUnsafe);
    }

    @Override
    public void onLoadCleared(@Nullable Drawable placeholder) {

    }
}
