/*
 * Connects a TeamInviteCodeWindow to views inside a given root view, and later disconnects it. The
 * constructor looks up the invite-code text view and the add-team and dismiss views by id. It
 * stores the text view in the target's field and gives the other two debouncing click listeners
 * that call onAddTeamClick and onDismissClick on the target. unbind reverses all of it and must
 * run at most once.
 */
package com.dalnevel.poster.ui.popupWindow;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pinma.poster.R;

public class TeamInviteCodeWindow_ViewBinding implements Unbinder {
    private TeamInviteCodeWindow target;

    /**
     * Held only so unbind can remove the listener from the same view it was set on.
     */
    private View addTeamView;
    private View dismissView;

    @UiThread
    public TeamInviteCodeWindow_ViewBinding(final TeamInviteCodeWindow target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType fails if the id is absent or of another type, and the quoted
        // description names the field in its message.
        target.mInviteCodeTxtView = Utils.findRequiredViewAsType(source, R.id.txt_invite_code, "field 'mInviteCodeTxtView'", TextView.class);
        view = Utils.findRequiredView(source, R.id.btn_add_team, "method 'onAddTeamClick'");
        addTeamView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onAddTeamClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.imgv_dismiss, "method 'onDismissClick'");
        dismissView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onDismissClick();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        TeamInviteCodeWindow target = this.target;
        // Clearing target first means a second call hits this check and throws instead of touching
        // views that were already nulled.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mInviteCodeTxtView = null;

        addTeamView.setOnClickListener(null);
        addTeamView = null;
        dismissView.setOnClickListener(null);
        dismissView = null;
    }
}
