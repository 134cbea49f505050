/*
 * Handles the create call made when the first fetch returned an empty code, sharing the returned
 * code to the platform held by the fetch callback; shareInvite drops the share if this code is
 * empty too, so no further retry happens.
 */
package com.elrebex.base.ui.dialog;

import androidx.annotation.Nullable;

import com.elrebex.base.api.RequestHelper;
import com.elrebex.base.response.InviteCodeResponse;

import retrofit2.Call;
import retrofit2.Response;

class InviteCodeRetryCallback implements RequestHelper.RequestCallback {
    final InviteCodeFetchCallback fetchCallback;

    InviteCodeRetryCallback(InviteCodeFetchCallback fetchCallback) {
        this.fetchCallback = fetchCallback;
    }

    @Override
    public void onResponse(Call apiCall, Response apiResponse, Object result, @Nullable Object extra) {
        String inviteCode = ((InviteCodeResponse)result).getInviteCode();
        fetchCallback.dialog.shareInvite(fetchCallback.platform, inviteCode);
    }

    @Override
    public void onFailure(Call apiCall, Throwable t, @Nullable Object extra) {
    }
}
