/*
 * Handles the reply to the invite-code lookup started by VipInviteDialog and reports a string to
 * the stored ResultCallback. A non-empty code from a successful reply is delivered directly. A
 * successful reply without a code starts a createInviteCode request, whose reply
 * InviteCodeFallbackCallback handles using this object's callback. Errors and unsuccessful replies
 * deliver an empty string.
 */
package com.elrebex.base.ui.dialog;

import android.text.TextUtils;

import com.elrebex.base.ResultCallback;
import com.elrebex.base.api.ApiManager;
import com.elrebex.base.api.ResponseSubscriber;
import com.elrebex.base.response.BaseResponse;
import com.elrebex.base.response.InviteCodeResponse;

class InviteCodeCallback extends ResponseSubscriber<BaseResponse<InviteCodeResponse>> {

    /**
     * InviteCodeFallbackCallback reads this field through its outer reference, so the second
     * request reports to the same receiver as the first.
     */
    final ResultCallback callback;

    InviteCodeCallback(VipInviteDialog vipInviteDialog, ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onCompleted() {
        super.onCompleted();

    }

    @Override
    public void onError(Throwable t) {
        super.onError(t);
        // on error, return empty string
        callback.onComplete("");
    }

    @Override
    public void onResponse(BaseResponse<InviteCodeResponse> response) {
        if (response != null && response.isSucceed()) {
            String inviteCode = response.getResult().getInviteCode();
            // A successful reply with an empty code is not reported here; the callback waits for
            // the createInviteCode result instead.
            if (TextUtils.isEmpty(inviteCode)) {
                // fall back to the invite code request
                ApiManager.getInstance().createInviteCode()
                        .subscribe(new InviteCodeFallbackCallback(this));
            } else {
                this.callback.onComplete(inviteCode);
            }
        } else {
            // on error, return empty string
            this.callback.onComplete("");
        }
    }

}
