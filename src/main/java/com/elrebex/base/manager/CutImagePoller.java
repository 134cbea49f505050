/*
 * Polls the inpaint task started by requestCutImage. Each run asks getImageInpaintResult about the
 * task in handleTaskID[0]; while the task is unfinished, it posts a fresh CutImagePoller with the
 * same arrays and Handler 1000 ms later. The arrays are shared by the whole chain, so requestCount
 * counts every query across instances, and the chain stops once the count reaches
 * maxRequestCount[0]. A result code of 0 starts a Glide load of the returned image URL, and the
 * loaded bitmap goes to the callback. Every other ending gives the callback null.
 */
package com.elrebex.base.manager;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elrebex.base.BaseApplication;
import com.elrebex.base.ResultCallback;
import com.elrebex.base.api.ApiManager;
import com.elrebex.base.api.ResponseSubscriber;
import com.elrebex.base.response.BaseResponse;
import com.elrebex.base.response.CutImageResultModel;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

class CutImagePoller implements Runnable {
    final AiImageManager manager;
    final String[] handleTaskID;
    final int[] requestCount;
    final ResultCallback callback;
    final int[] maxRequestCount;
    final Handler pollHandler;

    CutImagePoller(AiImageManager aiImageManager, String[] handleTaskID, int[] requestCount, ResultCallback resultCallback, int[] maxRequestCount, Handler handler) {
        this.manager = aiImageManager;
        this.handleTaskID = handleTaskID;
        this.requestCount = requestCount;
        this.callback = resultCallback;
        this.maxRequestCount = maxRequestCount;
        this.pollHandler = handler;
    }

    @Override 
    public void run() {
        ApiManager.getInstance().getImageInpaintResult(this.handleTaskID[0]).subscribe(new ResponseSubscriber<BaseResponse<CutImageResultModel>>() {
            @Override 
            public void onError(Throwable e) {
                super.onError(e);
                // An error counts as one attempt, just like a reply. Once the count reaches the
                // limit (60 from requestCutImage), the callback gets null and no further poll is
                // posted.
                CutImagePoller.this.requestCount[0] = CutImagePoller.this.requestCount[0] + 1;
                if (CutImagePoller.this.requestCount[0] >= CutImagePoller.this.maxRequestCount[0]) {
                    if (CutImagePoller.this.callback != null) {
                        CutImagePoller.this.callback.onComplete(null);
                        return;
                    }
                    return;
                }
                // The new instance receives the same arrays and Handler, so the incremented count
                // and the task ID carry over to the next run.
                CutImagePoller.this.pollHandler.postDelayed(new CutImagePoller(CutImagePoller.this.manager, CutImagePoller.this.handleTaskID, CutImagePoller.this.requestCount, CutImagePoller.this.callback, CutImagePoller.this.maxRequestCount, CutImagePoller.this.pollHandler), 1000L);
            }

            @Override 
            public void onResponse(BaseResponse<CutImageResultModel> baseResponse) {
                CutImagePoller.this.requestCount[0] = CutImagePoller.this.requestCount[0] + 1;
                // A negative result code is treated like a failed reply and retried; code 0 means
                // done, and any positive code ends the flow with null. For example, codes -1, -1,
                // 0 over three runs give two retries and then a bitmap load.
                if (baseResponse == null || !baseResponse.isSucceed() || baseResponse.getResult() == null || baseResponse.getResult().getCode() < 0) {
                    if (CutImagePoller.this.requestCount[0] >= CutImagePoller.this.maxRequestCount[0]) {
                        if (CutImagePoller.this.callback != null) {
                            CutImagePoller.this.callback.onComplete(null);
                            return;
                        }
                        return;
                    }
                    CutImagePoller.this.pollHandler.postDelayed(new CutImagePoller(CutImagePoller.this.manager, CutImagePoller.this.handleTaskID, CutImagePoller.this.requestCount, CutImagePoller.this.callback, CutImagePoller.this.maxRequestCount, CutImagePoller.this.pollHandler), 1000L);
                } else if (baseResponse.getResult().getCode() == 0) {
                    // Glide loads the URL into an anonymous CustomTarget whose onLoadCleared is
                    // empty, so nothing here releases the bitmap after it has been delivered.
                    Glide.with(BaseApplication.getInstance()).asBitmap().load(baseResponse.getResult().getImageUrl()).into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onLoadFailed(@Nullable Drawable drawable) {
                            if (CutImagePoller.this.callback != null) {
                                CutImagePoller.this.callback.onComplete(null);
                            }
                        }

                        @Override
                        public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                            if (CutImagePoller.this.callback != null) {
                                CutImagePoller.this.callback.onComplete(bitmap);
                            }
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable drawable) {
                        }
                    });
                } else if (CutImagePoller.this.callback != null) {
                    CutImagePoller.this.callback.onComplete(null);
                }
            }
        });
    }
}
