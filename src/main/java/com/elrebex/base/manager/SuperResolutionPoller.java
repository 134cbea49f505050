/*
 * Polls the super-resolution task submitted by requestSuperResolutionTask. It queries
 * getSuperResolutionResult with the task ID and posts a new instance 1000 ms later while the reply
 * has no data. The task ID, attempt counter and limit live in single-element arrays shared by
 * every instance of one chain, so the count survives each repost, and the chain ends with null
 * once it reaches the limit. When data arrives, a non-empty upsample_image URL is loaded through
 * Glide and the bitmap goes to the callback; an empty URL or a failed load gives null.
 */
package com.elrebex.base.manager;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elrebex.base.BaseApplication;
import com.elrebex.base.ResultCallback;
import com.elrebex.base.api.ApiManager;
import com.elrebex.base.api.ResponseSubscriber;
import com.elrebex.base.model.AISuperResolutionResult;
import com.elrebex.base.response.BaseResponse;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

class SuperResolutionPoller implements Runnable {
    final AiImageManager manager;
    final String[] handleTaskID;
    final int[] requestCount;
    final ResultCallback callback;
    final int[] maxRequestCount;
    final Handler pollHandler;

    SuperResolutionPoller(AiImageManager aiImageManager, String[] handleTaskID, int[] requestCount, ResultCallback resultCallback, int[] maxRequestCount, Handler handler) {
        this.manager = aiImageManager;
        this.handleTaskID = handleTaskID;
        this.requestCount = requestCount;
        this.callback = resultCallback;
        this.maxRequestCount = maxRequestCount;
        this.pollHandler = handler;
    }

    @Override 
    public void run() {
        // A task ID with an empty URL makes getSuperResolutionResult a status query for the submitted task.
        ApiManager.getInstance().getSuperResolutionResult(this.handleTaskID[0], "").subscribe(new ResponseSubscriber<BaseResponse<AISuperResolutionResult>>() {
            @Override 
            public void onCompleted() {
                super.onCompleted();
            }

            @Override 
            public void onError(Throwable e) {
                super.onError(e);
                // Each error counts toward the limit; below it, the query is retried after 1000 ms
                // with the same shared arrays.
                SuperResolutionPoller.this.requestCount[0] = SuperResolutionPoller.this.requestCount[0] + 1;
                if (SuperResolutionPoller.this.requestCount[0] >= SuperResolutionPoller.this.maxRequestCount[0]) {
                    if (SuperResolutionPoller.this.callback != null) {
                        SuperResolutionPoller.this.callback.onComplete(null);
                        return;
                    }
                    return;
                }
                SuperResolutionPoller.this.pollHandler.postDelayed(new SuperResolutionPoller(SuperResolutionPoller.this.manager, SuperResolutionPoller.this.handleTaskID, SuperResolutionPoller.this.requestCount, SuperResolutionPoller.this.callback, SuperResolutionPoller.this.maxRequestCount, SuperResolutionPoller.this.pollHandler), 1000L);
            }

            @Override 
            public void onResponse(BaseResponse<AISuperResolutionResult> baseResponse) {
                SuperResolutionPoller.this.requestCount[0] = SuperResolutionPoller.this.requestCount[0] + 1;
                // Unlike SuperResolutionCallback, the result code is not checked here; whether
                // data is present is all that decides if polling stops.
                if (baseResponse == null || !baseResponse.isSucceed() || baseResponse.getResult() == null || baseResponse.getResult().data == null) {
                    if (SuperResolutionPoller.this.requestCount[0] >= SuperResolutionPoller.this.maxRequestCount[0]) {
                        if (SuperResolutionPoller.this.callback != null) {
                            SuperResolutionPoller.this.callback.onComplete(null);
                            return;
                        }
                        return;
                    }
                    // Retries with the same arrays and Handler, so with a limit of 60 the chain
                    // makes at most 60 queries, about one per second after the first 1000 ms
                    // delay.
                    SuperResolutionPoller.this.pollHandler.postDelayed(new SuperResolutionPoller(SuperResolutionPoller.this.manager, SuperResolutionPoller.this.handleTaskID, SuperResolutionPoller.this.requestCount, SuperResolutionPoller.this.callback, SuperResolutionPoller.this.maxRequestCount, SuperResolutionPoller.this.pollHandler), 1000L);
                } else if (!TextUtils.isEmpty(baseResponse.getResult().data.upsample_image)) {
                    // Data with a non-empty URL is final: the image is loaded, no further poll is
                    // posted, and the callback gets the bitmap or, if the load fails, null.
                    Glide.with(BaseApplication.getInstance()).asBitmap().load(baseResponse.getResult().data.upsample_image).into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onLoadFailed(@Nullable Drawable drawable) {
                            if (SuperResolutionPoller.this.callback != null) {
                                SuperResolutionPoller.this.callback.onComplete(null);
                            }
                        }

                        @Override
                        public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                            if (SuperResolutionPoller.this.callback != null) {
                                SuperResolutionPoller.this.callback.onComplete(bitmap);
                            }
                        }

                        // Empty, so nothing is released here once the bitmap has been delivered.
                        @Override
                        public void onLoadCleared(@Nullable Drawable drawable) {
                        }
                    });
                } else if (SuperResolutionPoller.this.callback != null) {
                    // Data that is present but has an empty URL ends the chain with null rather
                    // than polling again.
                    SuperResolutionPoller.this.callback.onComplete(null);
                }
            }
        });
    }
}
