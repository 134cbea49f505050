package com.elrebex.base.ui.dialog;

import androidx.annotation.Nullable;

import com.elrebex.base.api.RequestHelper;
import com.elrebex.base.response.InviteCodeResponse;

import j.d_2;
import j.t;

/**
 * Second and last step after createInviteCode. It never retries; an empty code is dropped in
 * shareInvite, and failures are ignored.
 */
class InviteCodeRetryCallback implements RequestHelper.RequestCallback {
    final InviteCodeFetchCallback fetchCallback;

    InviteCodeRetryCallback(InviteCodeFetchCallback fetchCallback) {
        this.fetchCallback = fetchCallback;
    }

    @Override
    public void onResponse(d_2 apiCall, t apiResponse, Object result, @Nullable Object extra) {
        String inviteCode = ((InviteCodeResponse)result).getInviteCode();
        fetchCallback.dialog.shareInvite(fetchCallback.platform, inviteCode);
    }

    @Override
    public void onFailure(d_2 apiCall, Throwable t, @Nullable Object extra) {
    }
}
