/*
 * The base for dialogs built on the support DialogFragment. Subclasses supply a layout, a style
 * and initViews. onCreateView sizes and positions the window from getDialogWidth, getDialogHeight
 * and getDialogGravity, then inflates the layout, and onViewCreated hands the view to initViews.
 * showAllowingStateLoss adds the fragment with a commit that tolerates saved state, and onDismiss
 * forwards each dismissal to an optional listener.
 */
package com.elrebex.base.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.lang.reflect.Field;

public abstract class BaseDialogFragment extends DialogFragment {
    private OnDismissListener dismissListener;
    /**
     * Holds the inflated layout once onCreateView has run and is null before then.
     */
    protected View contentView = null;

    public abstract void initViews(@NonNull View view, @Nullable Bundle savedInstanceState);

    @LayoutRes
    public abstract int getLayoutId();
    @StyleRes
    public abstract int getThemeStyle();

    /**
     * Sets the dismissed and shown-by-me flags through reflection, the way the standard show
     * method does, so later dismissal behaves as for a normally shown dialog. If reflection fails,
     * the error is only printed and showing continues.
     */
    public void showAllowingStateLoss(@NonNull FragmentManager manager, @Nullable String tag) {
        try {
            DialogFragment dialogFragment = this;
            Field mDismissed = DialogFragment.class.getDeclaredField("mDismissed");
            mDismissed.setAccessible(true);
            mDismissed.set(dialogFragment, false);

            Field mShownByMe = DialogFragment.class.getDeclaredField("mShownByMe");
            mShownByMe.setAccessible(true);
            mShownByMe.set(dialogFragment, true);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // The isAdded check stops a second call from adding the fragment twice.
        // commitAllowingStateLoss lets the dialog show even after the host has saved its state,
        // where a plain commit would throw.
        if (!isAdded()) {
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Relies on getDialog() and its window being non-null at this point.
        Dialog dialog = getDialog();
        Window window = dialog.getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = getDialogWidth();
        params.height = getDialogHeight();
        params.gravity = getDialogGravity();
        // The style id from getThemeStyle is used as the window animation resource.
        params.windowAnimations = getThemeStyle();
        window.setAttributes(params);
        // A ColorDrawable with no colour is transparent, so only the inflated layout's own
        // background shows.
        window.setBackgroundDrawable(new ColorDrawable());
        contentView = inflater.inflate(getLayoutId(), container, false);
        return contentView;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissListener != null) {
            // Runs after the superclass handling and passes this fragment to the listener.
            dismissListener.onDismissed(this);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        initViews(view, savedInstanceState);
    }

    public void setOnDismissListener(OnDismissListener listener) {
        this.dismissListener = listener;
    }

    public int getDialogGravity() {
        return Gravity.CENTER;
    }

    public int getDialogWidth() {
        return LinearLayout.LayoutParams.MATCH_PARENT;
    }

    public int getDialogHeight() {
        return LinearLayout.LayoutParams.WRAP_CONTENT;
    }

    public interface OnDismissListener {
        void onDismissed(BaseDialogFragment baseDialogFragment);
    }
}
