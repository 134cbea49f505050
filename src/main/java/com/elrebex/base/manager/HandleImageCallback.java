/*
 * Receives the handleImageTemplate reply for requestHandleImage and deletes the temporary upload
 * file when the request completes or fails. On a result code of 0, it has Glide load result_image
 * into a HandleImageTarget, which reports the bitmap and transform; failures reach the
 * PairCallback as two nulls.
 */
package com.elrebex.base.manager;

import com.elrebex.base.BaseApplication;
import com.elrebex.base.PairCallback;
import com.elrebex.base.api.ResponseSubscriber;
import com.elrebex.base.model.HandleImageResult;
import com.elrebex.base.response.BaseResponse;
import com.elrebex.base.util.FileUtils;
import com.bumptech.glide.Glide;

class HandleImageCallback extends ResponseSubscriber<BaseResponse<HandleImageResult>> {
    final PairCallback callback;
    final String path;

    HandleImageCallback(AiImageManager aiImageManager, PairCallback pairCallback, String path) {
        this.callback = pairCallback;
        this.path = path;
    }

    @Override 
    public void onCompleted() {
        super.onCompleted();
        FileUtils.deleteFile(this.path);
    }

    @Override 
    public void onError(Throwable e) {
        super.onError(e);
        FileUtils.deleteFile(this.path);
        if (this.callback != null) {
            this.callback.accept(null, null);
        }
    }

    @Override 
    public void onResponse(BaseResponse<HandleImageResult> baseResponse) {
        // A missing response, a failed flag, a null result or a non-zero code each yield (null,
        // null) without starting a load.
        if (baseResponse == null || !baseResponse.isSucceed() || baseResponse.getResult() == null || baseResponse.getResult().code != 0) {
            if (this.callback != null) {
                this.callback.accept(null, null);
                return;
            }
            return;
        }
        Glide.with(BaseApplication.getInstance()).asBitmap().load(baseResponse.getResult().data.result_image).into(new HandleImageTarget(this, baseResponse));
    }
}
