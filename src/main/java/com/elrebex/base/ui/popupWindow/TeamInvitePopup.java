/*
 * Shows a team invite code; on the join button it sends a logged-in user to a web page that
 * carries the code, or sends a logged-out user to login. The code can be set before or after the
 * views exist: initView applies any stored code, and setInviteCode updates the text view once it
 * is bound.
 */
package com.elrebex.base.ui.popupWindow;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elrebex.base.R;
import com.elrebex.base.activity.WebViewActivity;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.LoginNavigator;
import com.elrebex.base.util.UrlConfig;
import com.google.gson.JsonObject;

public class TeamInvitePopup extends BasePopupWindow implements View.OnClickListener {
    private TextView codeTextView;
    private String inviteCode;
    public TeamInvitePopup(Context context) {
        super(context);
    }

    @Override
    protected void initView() {
        setBackgroundAlpha(0.4f);
        View contentView = View.inflate(context, R.layout.view_team_invite_code, null);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(0));
        codeTextView = contentView.findViewById(R.id.txt_invite_code);
        contentView.findViewById(R.id.btn_add_team).setOnClickListener(this);
        contentView.findViewById(R.id.imgv_dismiss).setOnClickListener(this);
        // Returns true, which consumes the event, when the touch falls outside the content view's
        // bounds in popup coordinates; touches inside go through normal dispatch.
        setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                View contentView = getContentView();
                return  event.getX() < contentView.getX()
                        || event.getX() > contentView.getX() + contentView.getWidth()
                        || event.getY() < contentView.getY()
                        || event.getY() > contentView.getY() + contentView.getHeight();
            }
        });
        if(!TextUtils.isEmpty(inviteCode)) {
            codeTextView.setText(inviteCode);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.btn_add_team == id) {
            joinTeam();
        }else if (R.id.imgv_dismiss == id) {
            dismiss();
        }
    }

    public void joinTeam() {
        // Logged-out users are sent to login and the popup stays open; only the web-page path
        // dismisses it.
        if (!UserCache.getInstance().isUserLogin()) {
            LoginNavigator.startLogin(context);
        } else {
            // The code is passed as JSON {"type":1,"content":code}; Gson writes a null code as
            // JSON null.
            JsonObject extra = new JsonObject();
            extra.addProperty("type", 1);
            extra.addProperty("content", inviteCode);
            WebViewActivity.startWithOptions(context, "",UrlConfig.getJoinTeamUrl(), false, true, "",extra.toString());
            dismiss();

        }
    }

    public void setInviteCode(String inviteCode) {
        this.inviteCode = inviteCode;
        // A null or empty code is still stored, but any text already shown stays unchanged.
        if(codeTextView != null && !TextUtils.isEmpty(inviteCode)) {
            codeTextView.setText(inviteCode);
        }
    }
}
