/*
 * Dialog showing a quota message with a VIP button, an invite button and a close icon. showPrompt
 * builds it with an optional description, which replaces the layout's text only when non-empty.
 * The invite button sends a logged-out user to login after recording a pending invite code, and
 * sends a logged-in user straight to the invite code screen. It registers for broadcast events
 * while setting up its views. When an event with code 17 or 0 arrives and the user is then a VIP,
 * it closes itself.
 */
package com.elrebex.base.ui.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.elrebex.base.R;
import com.elrebex.base.activity.InviteCodeActivity;
import com.elrebex.base.activity.LoginActivity;
import com.elrebex.base.manager.EventBroadcaster;
import com.elrebex.base.manager.LoginPendingManager;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.DensityUtil;
import com.elrebex.base.util.LoginNavigator;

public class QuotaPromptDialog extends BaseDialogFragment implements View.OnClickListener, EventBroadcaster.EventReceiver {
    private String quotaDesc;

    private TextView quotaDescView;
    private TextView vipView;
    private TextView inviteView;

    public static void showPrompt(FragmentManager fm, String desc) {
        // A null manager makes the call a no-op.
        if (fm == null) {
            return;
        }

        QuotaPromptDialog promptDialog = new QuotaPromptDialog();
        promptDialog.setQuotaDesc(desc);
        promptDialog.showAllowingStateLoss(fm, "");
    }

    @Override
    public int getDialogWidth() {
        return DensityUtil.dp2px(294);
    }

    @Override
    public void initViews(@NonNull View rootView, @Nullable Bundle savedInstanceState) {
        quotaDescView = rootView.findViewById(R.id.txt_quota_desc);
        vipView = rootView.findViewById(R.id.txt_vip);
        inviteView = rootView.findViewById(R.id.txt_invite);

        vipView.setOnClickListener(this);
        inviteView.setOnClickListener(this);

        rootView.findViewById(R.id.imgv_close).setOnClickListener(this);

        if(!TextUtils.isEmpty(quotaDesc)) {
            quotaDescView.setText(quotaDesc);
        }

        EventBroadcaster.getInstance().registerEventReceive(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_quota_prompt;
    }

    @Override
    public int getThemeStyle() {
        return R.style.BottomDialogStyle;
    }

    /**
     * Set this before initViews runs, since the text is applied only there.
     */
    public void setQuotaDesc(String desc){
        quotaDesc = desc;
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if(R.id.txt_vip == viewId) {
            LoginNavigator.openVipPage(getActivity(), "unknown");
        } else if (R.id.txt_invite == viewId) {
            UserCache userCache = UserCache.getInstance();
            if(!userCache.isUserLogin()) {
                LoginPendingManager.getInstance().setPendingCode(LoginPendingManager.PENDING_CODE_INVITE_CODE);
                LoginActivity.launch(getActivity());
            } else {
                //跳转到邀请码分享界面
                startActivity(new Intent(getContext(), InviteCodeActivity.class));
            }
        } else if(R.id.imgv_close == viewId) {
            dismissAllowingStateLoss();
        }
    }

    /**
     * 事件回调，用户成为会员后关闭弹窗
     */
    @Override
    public void onEvent(int event, Intent intent) {
        // Checks VIP status again rather than relying on the event alone, so the dialog closes
        // only when the user cache reports VIP.
        if (17 == event || event == 0) {
            UserCache userCache = UserCache.getInstance();
            if (userCache.isVip()) {
                dismissAllowingStateLoss();
            }
        }
    }
}
