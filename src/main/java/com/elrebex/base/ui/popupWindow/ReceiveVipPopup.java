/*
 * Offers an invite-code reward in a centered popup. Tapping receive either sends the code to the
 * server when the user is logged in or opens login otherwise. initView builds the views and wires
 * the clicks. A success toasts, records a receive flag in preferences, clears the clipboard,
 * refreshes user info and closes the popup. A failure toasts the error and clears the clipboard
 * but leaves the popup open. Touches outside the content are intercepted so they do not close it.
 */
package com.elrebex.base.ui.popupWindow;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elrebex.base.R;
import com.elrebex.base.api.ApiManager;
import com.elrebex.base.api.RequestHelper;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.ClipboardCleaner;
import com.elrebex.base.util.LoginNavigator;
import com.elrebex.base.util.PreferenceUtils;
import com.elrebex.base.util.ToastHelper;

import retrofit2.Call;
import retrofit2.Response;

public class ReceiveVipPopup extends BasePopupWindow implements View.OnClickListener, View.OnTouchListener
{
    private String inviteCode;
    private Button receiveButton;
    private TextView inviteCodeText;
    private ImageView dismissImage;

    public ReceiveVipPopup(@NonNull Context context, String inviteCode)
    {
        super(context);
        this.inviteCode = inviteCode;
        // inviteCodeText is assigned only in initView, so this line depends on the base
        // constructor having run initView already.
        inviteCodeText.setText(inviteCode);
    }

    private void receiveVip()
    {
        RequestHelper.enqueue(ApiManager.getInstance().getApiService().updateInvite(inviteCode), new RequestHelper.RequestCallback()
        {
            @Override
            public void onFailure(Call apiCall, Throwable t, @Nullable Object tag)
            {
                // The popup stays open on failure so the user can retry. The clipboard is still
                // cleared in both outcomes.
                ToastHelper.showToastTextApp("领取失败：" + t.getMessage());
                ClipboardCleaner.clearClipboard(context);
            }

            @Override
            public void onResponse(Call apiCall, Response apiResponse, Object response, @Nullable Object tag)
            {
                ToastHelper.showToastTextApp("领取成功");
                // Stores 1 under this key after a successful claim.
                PreferenceUtils.putInt("PREF_KEY_IS_RECEIVE_VIP", 1);
                ClipboardCleaner.clearClipboard(context);
                UserCache.getInstance().updateUserInfo();
                dismiss();
            }
        }, true);
    }

    @Override
    protected void initView()
    {
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_receive_vip, null, false);
        setContentView(view);
        receiveButton = view.findViewById(R.id.btnReceive);
        inviteCodeText = view.findViewById(R.id.tvInviteCode);
        receiveButton.setOnClickListener(this);
        dismissImage = view.findViewById(R.id.ivDismiss);
        dismissImage.setOnClickListener(this);

        setTouchInterceptor(this);
    }

    @Override
    public void onClick(View v)
    {
        if (v == dismissImage)
        {
            dismiss();
            return;
        }

        if (v == receiveButton)
        {
            // A logged-out user is sent to login instead; the popup stays open and the claim is
            // not made until receive is tapped again.
            if (UserCache.getInstance().isUserLogin())
            {
                receiveVip();
            } else
            {
                LoginNavigator.startLogin(context);
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        final View contentView = getContentView();
        // Any point outside the content view's bounds counts as outside. Returning true consumes
        // those touches so the popup's own outside-touch dismissal never sees them, and only the
        // close image or a successful claim closes it.
        if (event.getX() < contentView.getX() ||
                event.getX() > contentView.getX() + contentView.getWidth() ||
                event.getY() < contentView.getY() ||
                event.getY() > contentView.getY() + contentView.getHeight())
        {
            return true;
        }
        return false;
    }
}
