/*
 * Shows a bottom sheet of four share targets for the user's invite code. A click passes a share
 * type from 0 to 3 to shareInviteCode, which uses the code cached under a key built from the user
 * ID, or else requests one through ApiCaller with an InviteCodeCallback. shareInvite then sends a
 * link built from the code, the launcher icon, a title and a text to ShareManager.
 */
package com.dalnevel.poster.ui.dialog;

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

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalnevel.poster.api.ApiCaller;
import com.dalnevel.poster.api.PosterApi;
import com.dalnevel.poster.manager.ShareManager;
import com.dalnevel.poster.user.UserCache;
import com.dalnevel.poster.util.PrefUtil;
import com.dalnevel.poster.util.UrlConfig;
import com.pinma.poster.R;

public class InviteCodeShareDialog extends DialogFragment {

  private View rootView;

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    // The sheet spans the full width, wraps its content height, sits at the bottom and uses
    // BottomDialogStyle for its enter and exit animation.
    Window dialogWindow = getDialog().getWindow();
    dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
    WindowManager.LayoutParams lp = dialogWindow.getAttributes();
    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
    lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
    lp.gravity = Gravity.BOTTOM;
    lp.windowAnimations = R.style.BottomDialogStyle;
    dialogWindow.setAttributes(lp);
    dialogWindow.setBackgroundDrawable(new ColorDrawable());
    rootView = inflater.inflate(R.layout.dialog_invite_code_share, container, false);
    ButterKnife.bind(this, rootView);
    return rootView;
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
  }

  /**
   * The four buttons pass share types 0, 1, 2 and 3 respectively, and each number reaches
   * ShareManager unchanged.
   */
  @OnClick(R.id.llayout_wechat_share)
  public void onShareWechatClick(){
    shareInviteCode(0);
  }

  @OnClick(R.id.llayout_moment_share)
  public void onShareMomentClick(){
    shareInviteCode(1);
  }

  @OnClick(R.id.llayout_qq_share)
  public void onShareQQClick(){
    shareInviteCode(2);
  }

  @OnClick(R.id.llayout_qzone_share)
  public void onShareQZoneClick(){
    shareInviteCode(3);
  }

  private void shareInviteCode(int type) {
    // The cache key is the prefix with the user ID appended, so user 42 reads
    // "PREF_KEY_INVITE_CODE42", and a missing entry comes back as "".
    String inviteCode = PrefUtil.getString(String.format("PREF_KEY_INVITE_CODE%s",
        UserCache.getInstance().getUserId()), "");
    if(!TextUtils.isEmpty(inviteCode)){
      shareInvite(type, inviteCode);
    }else {
      // Only an empty cached code triggers the network request; the callback receives this dialog
      // and the chosen type.
      ApiCaller.call(PosterApi.getInstance().getInviteService().getInviteCode(),
          new InviteCodeCallback(this,type), true);
    }
  }

  /**
   * Does nothing once the dialog is detached or when the code is empty. The code is placed between
   * two # marks in the text given to UrlConfig.encode, and the launcher icon is decoded again on
   * every share.
   */
  final void shareInvite(int type, String inviteCode){
    if (getActivity() == null || TextUtils.isEmpty(inviteCode)) {
      return;
    }
    String shareUrl = UrlConfig.encode(String.format("示例海报#%s#", inviteCode));
    Bitmap shareBitmap = BitmapFactory
        .decodeResource(getResources(),R.mipmap.ic_launcher);
    String shareTitle = "免费拿会员";
    String shareContent = "我在示例海报APP做设计，可商用\uD83D\uDC4D，现在点下方可免费获得VIP会员！";
    ShareManager.getInstance().share(getActivity(),type, shareUrl, shareBitmap,
        shareTitle, shareContent);
  }

  /**
   * A null manager does nothing; otherwise a new dialog is shown with an empty tag.
   */
  public static void showInviteDialog(FragmentManager fragmentManager){
    if (fragmentManager == null) {
      return;
    }
    new InviteCodeShareDialog().show(fragmentManager,"");
  }

}
