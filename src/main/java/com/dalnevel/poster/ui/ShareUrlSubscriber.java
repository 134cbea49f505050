/*
 * Handles the server's reply to a share-link request for one platform. On success it hides the
 * loading dialog, takes the returned share URL and starts a Glide bitmap load of the design's
 * cover, handing the result to a ShareImageTarget built from this subscriber and the URL. A failed
 * reply or a stream error hides the loading dialog and shows a toast. The activity and design come
 * from the owning DesignSaveAndShareView's fields at the moment the reply arrives.
 */
package com.dalnevel.poster.ui;

import android.app.Activity;
import android.graphics.Bitmap;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.dalnevel.poster.g.ResponseSubscriber;
import com.dalnevel.poster.l.LoadingDialogUtil;
import com.dalnevel.poster.l.ToastUtils;
import com.dalnevel.poster.response.BaseResponse;
import com.dalnevel.poster.response.ShareUrlModel;
import com.pinma.poster.R;

class ShareUrlSubscriber extends ResponseSubscriber<BaseResponse<ShareUrlModel>> {

    /**
     * Source of the activity and design content that are read when the reply comes in.
     */
    final DesignSaveAndShareView owner;
    final int platform;

    ShareUrlSubscriber(DesignSaveAndShareView owner, int platform) {
        this.owner = owner;
        this.platform = platform;
    }

    @Override
    public void onCompleted() {
        super.onCompleted();
    }

    @Override
    public void onError(Throwable e) {
        super.onError(e);
        LoadingDialogUtil.hideLoading();
        ToastUtils.showMessageRes(R.string.unknown_error);
    }

    @Override
    public void onResponse(BaseResponse<ShareUrlModel> response) {
        // A null reply is ignored: no dialog change and no toast.
        if (response == null) {
            return;
        }
        if (response.isSucceed()) {
            LoadingDialogUtil.hideLoading();

            // On success the result is assumed non-null.
            final String shareUrl = response.getResult().getShareUrl();

            // Both listener methods return false, so Glide still delivers the bitmap or the
            // failure to the target. The listener only adds the failure toast.
            Glide.with((Activity) owner.parentActivity).asBitmap().load(owner.designContent.getCover()).listener(new RequestListener<Bitmap>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                    LoadingDialogUtil.hideLoading();
                    ToastUtils.showMessage("获取略缩图失败");
                    return false;
                }

                @Override
                public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                    return false;
                }
            }).into(new ShareImageTarget(this, shareUrl));

        } else {
            // An unsuccessful reply shows the server's message appended to a fixed prefix.
            LoadingDialogUtil.hideLoading();
            ToastUtils.showMessage("获取分享链接失败:" + response.getMsg());
        }

    }
}
