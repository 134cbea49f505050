/*
 * Handles the reply to the createInviteCode request issued by InviteCodeCallback and reports
 * through that object's callback. A successful reply passes its code on unchanged, even if it is
 * empty. Errors and unsuccessful replies pass an empty string, which VipInviteDialog treats as a
 * failure.
 */
package com.elrebex.base.ui.dialog;

import com.elrebex.base.api.ResponseSubscriber;
import com.elrebex.base.response.BaseResponse;
import com.elrebex.base.response.InviteCodeResponse;

class InviteCodeFallbackCallback extends ResponseSubscriber<BaseResponse<InviteCodeResponse>> {

    final InviteCodeCallback outer;

    InviteCodeFallbackCallback(InviteCodeCallback outer) {
        this.outer = outer;
    }

    @Override
    public void onCompleted() {
        super.onCompleted();

    }

    @Override
    public void onError(Throwable t) {
        super.onError(t);
        // on error, return empty string
        this.outer.callback.onComplete("");
    }

    @Override
    public void onResponse(BaseResponse<InviteCodeResponse> response) {
        if (response != null && response.isSucceed()) {
            this.outer.callback.onComplete(response.getResult().getInviteCode());
        } else {
            // on error, return empty string
            this.outer.callback.onComplete("");
        }
    }

}
