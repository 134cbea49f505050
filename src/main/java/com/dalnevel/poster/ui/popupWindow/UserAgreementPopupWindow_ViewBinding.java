/*
 * Connects a UserAgreementPopupWindow to its layout. The constructor fills the title and content
 * text view fields and attaches debouncing click listeners that call clickAgreeTxtView and
 * clickDisAgreeTxtView. Those methods are package-private, which works because this class is in
 * the same package. unbind clears both fields and detaches both listeners, and it throws if an
 * earlier call already cleared target.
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

public class UserAgreementPopupWindow_ViewBinding implements Unbinder {
    private UserAgreementPopupWindow target;

    private View agreeView;
    private View disagreeView;

    @UiThread
    public UserAgreementPopupWindow_ViewBinding(final UserAgreementPopupWindow target, View source) {
        this.target = target;

        View view;
        // The dialog's initViews writes text into these fields right after binding, so they must
        // be assigned here.
        target.mTitleTxtView = Utils.findRequiredViewAsType(source, R.id.txt_user_agreement_title, "field 'mTitleTxtView'", TextView.class);
        target.mTxtView = Utils.findRequiredViewAsType(source, R.id.txt_user_agreement_content, "field 'mTxtView'", TextView.class);
        view = Utils.findRequiredView(source, R.id.btn_user_agreement_ok, "method 'clickAgreeTxtView'");
        agreeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickAgreeTxtView();
            }
        });
        view = Utils.findRequiredView(source, R.id.txt_user_agreement_cancel, "method 'clickDisAgreeTxtView'");
        disagreeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickDisAgreeTxtView();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        UserAgreementPopupWindow target = this.target;
        // Reading target into a local before clearing the field lets the rest of unbind still
        // reach it.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTitleTxtView = null;
        target.mTxtView = null;

        // The view references are kept only so these listeners can be removed here.
        agreeView.setOnClickListener(null);
        agreeView = null;
        disagreeView.setOnClickListener(null);
        disagreeView = null;
    }
}
