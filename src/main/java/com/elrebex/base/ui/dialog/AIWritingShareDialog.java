/*
 * A bottom share sheet for a piece of AI-written text. showShare rejects a null manager or empty
 * text, stores the text and shows the dialog. initViews wires the share buttons. Each click maps
 * the tapped button's id to a fixed integer code, which shareTo passes to ShareManager together
 * with the text and the host activity.
 */
package com.elrebex.base.ui.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.elrebex.base.R;
import com.elrebex.base.manager.ShareManager;

public class AIWritingShareDialog extends BaseDialogFragment implements View.OnClickListener {
    /**
     * Set before display and read only at click time. It lives only in this field.
     */
    private String shareText;

    private void shareTo(int shareMedia) {
        // Checked again here because setShareText accepts any value, while showShare already
        // rejects empty text.
        if (TextUtils.isEmpty(shareText)) {
            return;
        }
        ShareManager.getInstance().shareLink(getActivity(), shareMedia, shareText);
    }

    public static void showShare(FragmentManager fragmentManager, String shareText) {
        if (fragmentManager == null || TextUtils.isEmpty(shareText)) {
            return;
        }
        AIWritingShareDialog dialog = new AIWritingShareDialog();
        dialog.setShareText(shareText);
        dialog.showAllowingStateLoss(fragmentManager, "");
    }

    @Override
    public void initViews(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Every registered button routes to onClick, which tells them apart by view id.
        view.findViewById(R.id.llayout_facebook_share).setOnClickListener(this);
        view.findViewById(R.id.llayout_messenger_share).setOnClickListener(this);
        view.findViewById(R.id.llayout_instagram_share).setOnClickListener(this);
        view.findViewById(R.id.llayout_wechat_share).setOnClickListener(this);
        view.findViewById(R.id.llayout_moment_share).setOnClickListener(this);
        view.findViewById(R.id.llayout_qzone_share).setOnClickListener(this);
        view.findViewById(R.id.llayout_more_share).setOnClickListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_ai_writing_share;
    }

    @Override
    public int getThemeStyle() {
        return R.style.BottomDialogStyle;
    }

    public void setShareText(String shareText) {
        this.shareText = shareText;
    }

    @Override
    public int getDialogGravity() {
        return Gravity.BOTTOM;
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        // The code depends only on the view id, and shareTo drops the request when the text is
        // empty.
        if (R.id.llayout_facebook_share == viewId) {
            shareTo(5);
        } else if (R.id.llayout_messenger_share == viewId) {
            shareTo(7);
        } else if (R.id.llayout_instagram_share == viewId) {
            shareTo(6);
        } else if (R.id.llayout_wechat_share == viewId) {
            shareTo(0);
        } else if (R.id.llayout_moment_share == viewId) {
            shareTo(1);
        } else if (R.id.llayout_qq_share == viewId) {
            shareTo(2);
        } else if (R.id.llayout_qzone_share == viewId) {
            shareTo(3);
        } else if (R.id.llayout_tiktok_share == viewId) {
            shareTo(4);
        } else if (R.id.llayout_more_share == viewId) {
            shareTo(100);
        }
    }
}
