/*
 * Glide target that combines the loaded result image with the stored handleImageTemplate reply to
 * build the PairCallback result: the bitmap plus a CanvasTransform made from the reply's
 * translation and scale. It reaches the callback through the HandleImageCallback that created it,
 * so both classes report to the same caller.
 */
package com.elrebex.base.manager;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elrebex.base.edit.model.CanvasTransform;
import com.elrebex.base.model.HandleImageResult;
import com.elrebex.base.response.BaseResponse;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

class HandleImageTarget extends CustomTarget<Bitmap> {

    final HandleImageCallback subscriber;
    /**
     * Held as a raw BaseResponse, so each read below casts getResult() to HandleImageResult.
     */
    final BaseResponse response;

    HandleImageTarget(HandleImageCallback handleImageCallback, BaseResponse baseResponse) {
        this.subscriber = handleImageCallback;
        this.response = baseResponse;
    }

    @Override 
    public void onLoadCleared(@Nullable Drawable drawable) {
    }

    @Override
    public void onLoadFailed(@Nullable Drawable drawable) {
        if (this.subscriber.callback != null) {
            this.subscriber.callback.accept(null, null);
        }
    }

    @Override 
    public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
        if (bitmap != null) {
            CanvasTransform canvasTransform = new CanvasTransform();
            canvasTransform.left = ((HandleImageResult) this.response.getResult()).data.trans_x;
            canvasTransform.top = ((HandleImageResult) this.response.getResult()).data.trans_y;
            // The single scale value is used for both axes, so a scale of 0.5 gives scaleX and
            // scaleY of 0.5.
            canvasTransform.scaleX = ((HandleImageResult) this.response.getResult()).data.scale;
            canvasTransform.scaleY = ((HandleImageResult) this.response.getResult()).data.scale;
            if (this.subscriber.callback != null) {
                this.subscriber.callback.accept(bitmap, canvasTransform);
                return;
            }
            return;
        }
        // Reached only if Glide supplied a null bitmap, which is reported as a failure with two
        // nulls.
        if (this.subscriber.callback != null) {
            this.subscriber.callback.accept(null, null);
        }
    }
}
