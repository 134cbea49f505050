/*
 * Handles the response of a single matting-result lookup, as started by MattingManager.loadResult,
 * and reports through a PairCallback. Errors, unsuccessful responses and negative codes report
 * -100. Code 0 with a non-empty image URL starts a Glide load into a MattingImageTarget, which
 * reports the bitmap. Any other case reports -100. Unlike MattingPollTask, there is no retry and
 * no masking: the downloaded image is returned as is.
 */
package com.elrebex.base.manager;

import android.text.TextUtils;

import com.elrebex.base.BaseApplication;
import com.elrebex.base.PairCallback;
import com.elrebex.base.api.ResponseSubscriber;
import com.elrebex.base.response.BaseResponse;
import com.elrebex.base.response.CutImageResultModel;
import com.bumptech.glide.Glide;

class MattingResponseCallback extends ResponseSubscriber<BaseResponse<CutImageResultModel>>
{
    final PairCallback callback;
    /**
     * The manager argument is not kept. MattingImageTarget reaches the caller through this
     * object's callback field.
     */
    MattingResponseCallback(MattingManager manager, PairCallback callback)
    {
        this.callback = callback;
    }

    @Override
    public void onCompleted() {
        super.onCompleted();
    }

    @Override
    public void onError(Throwable e)
    {
        super.onError(e);

        // API错误
        if(callback != null)
        {
            callback.accept(-100, null);
        }
    }

    @Override
    public void onResponse(BaseResponse<CutImageResultModel> response)
    {
        if(response == null || !response.isSucceed() || response.getResult() == null || response.getResult().getCode() < 0)
        {
            // API错误
            if(callback != null)
            {
                callback.accept(-100, null);
            }
        }
        else
        {
            if(response.getResult().getCode() == 0 && !TextUtils.isEmpty(response.getResult().getImageUrl()))
            {
                Glide.with(BaseApplication.getInstance()).asBitmap().load(response.getResult().getImageUrl()).into(new MattingImageTarget(this));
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
}
