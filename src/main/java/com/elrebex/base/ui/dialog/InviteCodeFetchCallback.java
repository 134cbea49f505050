/*
 * Handles the response to the invite code fetch started by InviteCodeShareDialog. A non-empty code
 * goes to shareInvite for the chosen platform, while an empty one triggers one create request
 * handled by InviteCodeRetryCallback.
 */
package com.elrebex.base.ui.dialog;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.elrebex.base.api.ApiManager;
import com.elrebex.base.api.RequestHelper;
import com.elrebex.base.response.InviteCodeResponse;

import retrofit2.Call;
import retrofit2.Response;

class InviteCodeFetchCallback implements RequestHelper.RequestCallback {
    /**
     * InviteCodeRetryCallback reads dialog and platform back from here, so a retried code goes to
     * the same share target.
     */
    final InviteCodeShareDialog dialog;
    final int platform;

    InviteCodeFetchCallback(InviteCodeShareDialog dialog, int platform) {
        this.dialog = dialog;
        this.platform = platform;
    }

    @Override
    public void onResponse(Call apiCall, Response apiResponse, Object result, @Nullable Object extra) {
        String inviteCode = ((InviteCodeResponse)result).getInviteCode();

        if(TextUtils.isEmpty(inviteCode)){
            //如果邀请码为空，重新请求一次
            RequestHelper.enqueue(ApiManager.getInstance().getApiService().createInviteCodeCall(),
                    new InviteCodeRetryCallback(this),true);
        } else {
            dialog.shareInvite(platform, inviteCode);
        }
    }

    /**
     * A failure is dropped: nothing is shared and the dialog is not told.
     */
    @Override
    public void onFailure(Call apiCall, Throwable t, @Nullable Object extra) {
    }
}
