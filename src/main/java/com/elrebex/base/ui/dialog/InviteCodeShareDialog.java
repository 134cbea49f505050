/*
 * Shows a bottom sheet of four share buttons that share an invite link carrying the user's invite
 * code. A tap maps the button to a platform number from 0 to 3 and calls fetchInviteCodeAndShare.
 * That method uses a stored code when one is present, and otherwise fetches one through
 * InviteCodeFetchCallback, which may retry through InviteCodeRetryCallback. Each path ends in
 * shareInvite, which builds the link and hands it to ShareManager.
 */
package com.elrebex.base.ui.dialog;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.elrebex.base.R;
import com.elrebex.base.api.ApiManager;
import com.elrebex.base.api.RequestHelper;
import com.elrebex.base.manager.ShareManager;
import com.elrebex.base.util.PreferenceUtils;
import com.elrebex.base.util.UrlConfig;

public class InviteCodeShareDialog extends DialogFragment implements View.OnClickListener {
    private View rootView;

    /**
     * Reads the stored code under PREF_KEY_INVITE_CODE with an empty default; a non-empty value
     * shares at once, otherwise the share waits for the network response.
     */
    private void fetchInviteCodeAndShare(int platform){
        String inviteCode = PreferenceUtils.getStringForUser("PREF_KEY_INVITE_CODE", "");

        if (!TextUtils.isEmpty(inviteCode)){
            shareInvite(platform, inviteCode);
        } else {
            RequestHelper.enqueue(ApiManager.getInstance().getApiService().fetchInviteCode(),
                    new InviteCodeFetchCallback(this, platform),true);
        }
    }

    //分享
    final void shareInvite(int platform, String inviteCode){
        // Returns when the fragment is detached, since the share needs its activity, or when the
        // code is empty; both can happen because the callbacks arrive after a request.
        if (getActivity() == null || TextUtils.isEmpty(inviteCode)){
            return;
        }

        // The code gets a fixed prefix before UrlConfig turns it into the invite URL; the title
        // and text below are fixed literals, and the launcher icon is the thumbnail.
        String inviteUrl = UrlConfig.getInviteUrl(String.format("QNSJ_%s", inviteCode));
        Bitmap thumbBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        String shareTitle = "免费拿会员";
        String shareContent = "我在青柠APP做设计，可商用\uD83D\uDC4D，现在点下方可免费获得VIP会员！";

        ShareManager.getInstance().shareBitmapToPlatform(getActivity(), platform, inviteUrl, thumbBitmap, shareTitle, shareContent);
    }

    public static void showDialog(FragmentManager fragmentManager){
        if(fragmentManager == null){
            return;
        }

        InviteCodeShareDialog inviteCodeShareDialog = new InviteCodeShareDialog();
        inviteCodeShareDialog.show(fragmentManager, "");
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // Each share button maps to its own platform number, 0 to 3, which reaches ShareManager
        // unchanged.
        if(id == R.id.llayout_wechat_share){
            fetchInviteCodeAndShare(0);
        } else if (id == R.id.llayout_moment_share) {
            fetchInviteCodeAndShare(1);
        } else if (id == R.id.llayout_qq_share) {
            fetchInviteCodeAndShare(2);
        } else if (id == R.id.llayout_qzone_share) {
            fetchInviteCodeAndShare(3);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The window is set up before inflating. Zero decor padding, full width, content height
        // and bottom gravity make a bottom sheet, and the empty ColorDrawable replaces the default
        // dialog background with a transparent one.
        View decorView = getDialog().getWindow().getDecorView();
        decorView.setPadding(0, 0, 0, 0);
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.BOTTOM;
        params.windowAnimations = R.style.BottomDialogStyle;
        window.setAttributes(params);
        window.setBackgroundDrawable(new ColorDrawable());

        rootView = inflater.inflate(R.layout.dialog_invite_code_share, container, false);
        rootView.findViewById(R.id.llayout_wechat_share).setOnClickListener(this);
        rootView.findViewById(R.id.llayout_moment_share).setOnClickListener(this);
        rootView.findViewById(R.id.llayout_qq_share).setOnClickListener(this);
        rootView.findViewById(R.id.llayout_qzone_share).setOnClickListener(this);
        return rootView;

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
