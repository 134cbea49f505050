/*
 * Handles the one-shot getSuperResolutionResult reply for requestSuperResolutionImage. It checks
 * the response and its result code, then has Glide load the upsample_image URL into a
 * SuperResolutionTarget, which calls back with the bitmap; every failure point hands the callback
 * null instead.
 */
package com.elrebex.base.manager;

import android.text.TextUtils;

import com.elrebex.base.BaseApplication;
import com.elrebex.base.ResultCallback;
import com.elrebex.base.api.ResponseSubscriber;
import com.elrebex.base.model.AISuperResolutionResult;
import com.elrebex.base.response.BaseResponse;
import com.bumptech.glide.Glide;

class SuperResolutionCallback extends ResponseSubscriber<BaseResponse<AISuperResolutionResult>> {
    final ResultCallback callback;

    SuperResolutionCallback(AiImageManager aiImageManager, ResultCallback resultCallback) {
        this.callback = resultCallback;
    }

    @Override 
    public void onCompleted() {
        super.onCompleted();
    }

    @Override 
    public void onError(Throwable e) {
        super.onError(e);
        if (this.callback != null) {
            this.callback.onComplete(null);
        }
    }

    @Override 
    public void onResponse(BaseResponse<AISuperResolutionResult> baseResponse) {
        // A missing response, a failed flag, a null result or a non-zero code ends here with null,
        // before the data is examined.
        if (baseResponse == null || !baseResponse.isSucceed() || baseResponse.getResult() == null || baseResponse.getResult().code != 0) {
            if (this.callback != null) {
                this.callback.onComplete(null);
                return;
            }
            return;
        }
        AISuperResolutionResult result = baseResponse.getResult();
        // Code 0 is not enough on its own: the data must also carry a non-empty image URL, or
        // there is nothing for Glide to load.
        if (result.data == null || TextUtils.isEmpty(result.data.upsample_image)) {
            if (this.callback != null) {
                this.callback.onComplete(null);
            }
        } else {
            Glide.with(BaseApplication.getInstance()).asBitmap().load(result.data.upsample_image).into(new SuperResolutionTarget(this));
        }
    }
}
