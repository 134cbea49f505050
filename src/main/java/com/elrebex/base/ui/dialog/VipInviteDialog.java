/*
 * Invite dialog whose layout, theme and 294dp width are given to BaseDialogFragment through
 * overrides. Tapping invite gets a code. A cached per-user code from preferences is used when
 * present; otherwise the server is asked through getInviteCode, and if that reply has no code,
 * through createInviteCode, both handled by InviteCodeCallback and InviteCodeFallbackCallback. A
 * non-empty code is cached, copied to the clipboard, and the invite web page is opened; an empty
 * result shows a failure toast. Forgo and close only dismiss the dialog.
 */
package com.elrebex.base.ui.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.elrebex.base.R;
import com.elrebex.base.ResultCallback;
import com.elrebex.base.activity.WebViewActivity;
import com.elrebex.base.api.ApiManager;
import com.elrebex.base.util.ClipboardCleaner;
import com.elrebex.base.util.DensityUtil;
import com.elrebex.base.util.PreferenceUtils;
import com.elrebex.base.util.ToastHelper;
import com.elrebex.base.util.UrlConfig;

public class VipInviteDialog extends BaseDialogFragment implements View.OnClickListener {
    public static void showInviteDialog(FragmentManager fragmentManager) {
        // A null manager skips showing without any signal to the caller.
        if (fragmentManager == null) {
            return;
        }

        VipInviteDialog fragment = new VipInviteDialog();
        fragment.showAllowingStateLoss(fragmentManager, "");
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_vip_invite;
    }

    @Override
    public int getThemeStyle() {
        return R.style.BottomDialogStyle;
    }

    @Override
    public int getDialogWidth() {
        return DensityUtil.dp2px(294.0F);
    }

    @Override
    public void initViews(@NonNull View view, @Nullable Bundle savedInstanceState) {
        view.findViewById(R.id.txt_invite).setOnClickListener(this);
        view.findViewById(R.id.txt_forgo).setOnClickListener(this);
        view.findViewById(R.id.imgv_close).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.txt_forgo || v.getId() == R.id.imgv_close) {
            dismissAllowingStateLoss();
        } else if (v.getId() == R.id.txt_invite) {
            requestInviteCode(new ResultCallback<String>() {
                @Override
                public void onComplete(String inviteCode) {
                    if (!TextUtils.isEmpty(inviteCode)) {
                        // Only non-empty codes are cached under the per-user key, so later taps
                        // skip the network, and a failed lookup is retried on the next tap.
                        PreferenceUtils.putStringForUser("PREF_KEY_INVITE_CODE", inviteCode);
                        ClipboardCleaner.copyToClipboard(getContext(), inviteCode);
                        WebViewActivity.start(getContext(), "VIP特权免费领", UrlConfig.getInviteUrl());
                    } else {
                        ToastHelper.showToastTextApp("getInviteCode failed");
                    }
                }
            });
        }
    }

    private void requestInviteCode(ResultCallback<String> callback) {
        String inviteCode = PreferenceUtils.getStringForUser("PREF_KEY_INVITE_CODE", "");
        if (TextUtils.isEmpty(inviteCode)) {
            // The reply, and any follow-up createInviteCode request, reach callback through
            // InviteCodeCallback, where each reply or error path ends in onComplete, with an empty
            // string on failure.
            ApiManager.getInstance().getInviteCode().subscribe(new InviteCodeCallback(this, callback));
        } else {
            callback.onComplete(inviteCode);
        }
    }

}
