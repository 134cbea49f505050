/*
 * Polls the server for the result of one matting task and turns the returned mask into a cut-out
 * bitmap. Each run sends one getCutImageResult request. An error, an unsuccessful response or a
 * negative result code increments the shared attempt counter and posts a fresh task on the same
 * handler one second later. Once the counter reaches the shared maximum, it reports -100 instead.
 * Code 0 downloads the mask with Glide and combines it with the source bitmap through
 * NativeImageUtils.applyMaskBitmap. Any positive code ends polling with -100. The counter, limit
 * and task id live in one-element arrays shared with MattingManager.matte and every successor
 * task.
 */
package com.elrebex.base.manager;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elrebex.base.BaseApplication;
import com.elrebex.base.PairCallback;
import com.elrebex.base.api.ApiManager;
import com.elrebex.base.api.ResponseSubscriber;
import com.elrebex.base.nativecode.NativeImageUtils;
import com.elrebex.base.response.BaseResponse;
import com.elrebex.base.response.CutImageResultModel;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

class MattingPollTask implements Runnable
{
    final MattingManager manager;
    /**
     * The task id is at index 0, written by MattingManager.matte before the first task is posted.
     */
    final String[] taskIds;
    /**
     * Shared counter at index 0. Every finished request, whether error or response, adds one
     * before deciding whether to retry.
     */
    final int[] attempts;
    final Bitmap sourceBitmap;
    final PairCallback callback;
    /**
     * Attempt limit at index 0. matte() passes 60, so with the 1-second delay polling gives up
     * after 60 counted requests plus their round-trip time.
     */
    final int[] maxAttempts;
    final Handler handler;

    MattingPollTask(MattingManager manager, String[] ids, int[] attempts, Bitmap source, PairCallback callback, int[] maxAttempts, Handler handler)
    {
        this.manager = manager;
        this.taskIds = ids;
        this.attempts = attempts;
        this.sourceBitmap = source;
        this.callback = callback;
        this.maxAttempts = maxAttempts;
        this.handler = handler;
    }

    @Override
    public void run()
    {
        // The result id is left empty because the task id selects the job.
        ApiManager.getInstance().getCutImageResult(taskIds[0], "").subscribe(new ResponseSubscriber<BaseResponse<CutImageResultModel>>()
        {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // 网络错误继续重新请求
                attempts[0]++;
                // With a limit of 60, the 60th failure reports -100 and posts no further task.
                if (attempts[0] >= maxAttempts[0])
                {
                    if (callback != null)
                    {
                        callback.accept(-100, null);
                    }
                    return;
                }
                else
                {
                    // A new task object is posted rather than this one. It shares the same arrays,
                    // so the attempt count carries over.
                    handler.postDelayed(new MattingPollTask(manager,taskIds,  attempts, sourceBitmap, callback, maxAttempts, handler), 1000);
                }
            }

            @Override
            public void onResponse(BaseResponse<CutImageResultModel> response)
            {
                attempts[0]++;
                // A negative result code is handled like a failed request and retried until the
                // limit.
                if(response == null || !response.isSucceed() || response.getResult() == null || response.getResult().getCode() < 0)
                {
                    if (attempts[0] >= maxAttempts[0])
                    {
                        // API错误
                        if(callback != null)
                        {
                            callback.accept(-100, null);
                        }
                    }
                    else
                    {
                        handler.postDelayed(new MattingPollTask(manager, taskIds, attempts, sourceBitmap, callback, maxAttempts, handler), 1000);
                    }
                }
                else
                {
                    // Code 0 means the mask is ready. A positive code ends polling with -100 at
                    // once, without spending further attempts.
                    if(response.getResult().getCode() == 0)
                    {
                        Glide.with(BaseApplication.getInstance()).asBitmap().load(response.getResult().getImageUrl()).into(new CustomTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition)
                            {
                                // 使用蒙版得到最终抠图结果
                                Bitmap result = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                                boolean ok = NativeImageUtils.applyMaskBitmap(sourceBitmap, resource, result);
                                // If masking fails, status 0 is still reported, but with a null
                                // bitmap.
                                if (!ok)
                                {
                                    result = null;
                                }
                                if (callback != null)
                                {
                                    callback.accept(0, result);
                                }
                            }

                            @Override
                            public void onLoadCleared(@Nullable Drawable placeholder) {

                            }

                            // A failed mask download is reported as -100, the same code as API
                            // errors.
                            @Override
                            public void onLoadFailed(@Nullable Drawable errorDrawable)
                            {
                                if (callback != null)
                                {
                                    callback.accept(-100, null);
                                }
                            }
                        });
                    }
                    else
                    {
                        // 抠图失败
                        if(callback != null)
                        {
                            callback.accept(-100, null);
                        }
                    }
                }
            }
        });
    }
}
