/*
 * Shows a dialog-style popup with a team invite code and a button to join that team. initView
 * builds the content with wrapped size, a dimmed backdrop and a touch interceptor for the area
 * outside the content. setInviteCode can be called before or after the text view is bound. The
 * join button either sends a user who is not logged in to the login screen, or opens a web page
 * with the code and closes the popup.
 */
package com.dalnevel.poster.ui.popupWindow;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalnevel.poster.activity.LoginActivity;
import com.dalnevel.poster.activity.WebViewActivity;
import com.dalnevel.poster.util.ToastUtils;
import com.dalnevel.poster.util.UrlConfig;
import com.dalnevel.poster.user.UserCache;
import com.google.gson.JsonObject;
import com.pinma.poster.R;

public class TeamInviteCodeWindow extends BasePopupWindow {
    /**
     * Holds the code for the join request; it is also applied by initView in case it was set
     * before the text view existed.
     */
    private String mInviteCode;

    @BindView(R.id.txt_invite_code)
    TextView mInviteCodeTxtView;

    public TeamInviteCodeWindow(Context context) {
        super(context);
    }

    @Override
    protected void initView() {
        setBackgroundAlpha(0.4f);
        View rootView = View.inflate(mContext, R.layout.view_team_invite_code, null);
        ButterKnife.bind(this, rootView);

        setContentView(rootView);

        setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
        setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        setFocusable(true);

        // A transparent color drawable gives the popup a background without any visible fill.
        setBackgroundDrawable(new ColorDrawable(0));
        // Consume touches that fall outside the content view
        setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                View view = getContentView();
                // Compares the touch with the content view's horizontal bounds.
                boolean isOver = event.getX() < view.getX() || event.getX() > view.getX() + view.getWidth();
                // Returning true consumes a touch outside the content, so it is not passed on
                // through the popup.
                return isOver || event.getY() < view.getY() || event.getY() > view.getY() + view.getHeight();
            }
        });

        // An empty or null code leaves the layout's default text in place.
        if (!TextUtils.isEmpty(mInviteCode)) {
            mInviteCodeTxtView.setText(mInviteCode);
        }
    }

    @OnClick(2131230834)
    public void onAddTeamClick() {
        // A user who is not logged in gets a message and the login screen, and the popup stays
        // open.
        if (!UserCache.getInstance().isUserLogin()) {
            ToastUtils.show(R.string.please_login_first);
            LoginActivity.start(mContext);
        } else {
            JsonObject jsonObject = new JsonObject();
            // The payload sent with the page carries type 1 and the invite code; the code may be
            // null if setInviteCode was never called.
            jsonObject.addProperty("type", 1);
            jsonObject.addProperty("content", mInviteCode);
            WebViewActivity.startWithOptions(mContext, "", UrlConfig.getAddTeamUrl(), false, true, "", jsonObject.toString());
            dismiss();
        }
    }

    @OnClick(R.id.imgv_dismiss)
    public void onDismissClick() {
        dismiss();
    }

    public void setInviteCode(String inviteCode) {
        mInviteCode = inviteCode;
        // Updates the view only if it is bound and the code is not empty; the field is stored
        // either way for initView and the join click.
        if (mInviteCodeTxtView != null && !TextUtils.isEmpty(inviteCode)) {
            mInviteCodeTxtView.setText(inviteCode);
        }
    }
}
