/*
 * Stores the status from the invite-status request as an int preference under
 * PREF_KEY_IS_RECEIVE_VIP; a failed request writes nothing, so any earlier stored value stays.
 */
package com.elrebex.base.activity;

import com.elrebex.base.api.RequestHelper;
import com.elrebex.base.response.InviteStatusResponse;
import com.elrebex.base.util.PreferenceUtils;

import retrofit2.Call;
import retrofit2.Response;

public final class InviteStatusCallback implements RequestHelper.RequestCallback {
    InviteStatusCallback() {
    }

    @Override
    public void onResponse(Call call, Response response, Object data, Object extra) {
        // data is cast to InviteStatusResponse, so a null or differently typed payload throws
        // here.
        PreferenceUtils.putInt("PREF_KEY_IS_RECEIVE_VIP", ((InviteStatusResponse) data).getInviteStatus());
    }

    @Override
    public void onFailure(Call call, Throwable t, Object extra) {

    }
}
