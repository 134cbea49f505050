/*
 * Shows a bottom-anchored, full-width prompt with two save choices (the HD-VIP option and the SD
 * option) and a cancel button. showSavePrompt builds the fragment, adds it through showFragment
 * and then attaches the listener. onCreateView sizes the window and binds the three click
 * handlers. Each option handler closes the prompt first and then reports the choice to the
 * listener if one is set. An instance that the system recreates from saved state closes itself in
 * onCreate.
 */
package com.dalnevel.poster.ui.dialog;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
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
import androidx.fragment.app.FragmentTransaction;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pinma.poster.R;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

/**
 * 保存前的提示
 */
public class SavePromptDialog extends DialogFragment {
    private View rootView;
    /**
     * Null until setOnSavePromptListener runs; while null, both option clicks only close the
     * prompt.
     */
    private OnSavePromptListener listener;

    public static void showSavePrompt(FragmentManager manager, OnSavePromptListener listener) {
        // A null manager means nothing is shown and the listener is never attached.
        if (manager == null) return;
        SavePromptDialog dialog = new SavePromptDialog();
        // The tag is empty, so the prompt cannot later be found by tag. The listener is attached
        // right after this call, which is still before any click can arrive, because the add
        // transaction runs later and the view does not exist yet.
        dialog.showFragment(manager, "");
        dialog.setOnSavePromptListener(listener);
    }

    /**
     * Does the same job as DialogFragment.show but commits with state loss allowed. Calling it
     * after the host has saved its state therefore does not throw.
     */
    public void showFragment(@NonNull FragmentManager manager, @Nullable String tag) {
        try {
            Constructor<DialogFragment> constructor = DialogFragment.class.getConstructor();
            DialogFragment dialog = constructor.newInstance();
            // Sets DialogFragment's own private show flags as show() would, so a later dismiss
            // treats the dialog as shown by this fragment. If either field cannot be found or set,
            // the error is printed and the add below still happens.
            Field dismissedField = DialogFragment.class.getDeclaredField("mDismissed");
            dismissedField.setAccessible(true);
            dismissedField.set(this, false);
            Field shownField = DialogFragment.class.getDeclaredField("mShownByMe");
            shownField.setAccessible(true);
            shownField.set(this, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(this, tag);
        // A plain commit would throw IllegalStateException once the host's state is saved. With
        // state loss allowed, the add is simply not kept if that state is restored.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A prompt the system rebuilds, e.g. after the device turns, has lost its listener and
        // could save nothing, so it closes; the user asks to save again.
        if (savedInstanceState != null) {
            dismissAllowingStateLoss();
        }
    }

    @OnClick(R.id.txt_cancel)
    public void onCancelClick() {
        dismissAllowingStateLoss();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // DialogFragment creates its Dialog before onCreateView, so getDialog() has a window to
        // configure here.
        Window window = getDialog().getWindow();
        // Clears the decor's padding so the MATCH_PARENT width reaches both screen edges.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.BOTTOM;
        params.windowAnimations = R.style.BottomDialogStyle;
        window.setAttributes(params);
        // A ColorDrawable with no colour set is transparent, so only the inflated layout's own
        // background is drawn.
        window.setBackgroundDrawable(new ColorDrawable());

        rootView = inflater.inflate(R.layout.dialog_save_prompt, container, false);
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    @OnClick(R.id.txt_hd_vip_desc)
    public void onHDVipClick() {
        // The prompt closes whether or not a listener is set; the listener is told only
        // afterwards.
        dismissAllowingStateLoss();
        if(listener != null) {
            listener.onHdVipClick();
        }
    }

    @OnClick(R.id.txt_sd_desc)
    public void onSDClick() {
        dismissAllowingStateLoss();
        if(listener != null) {
            listener.onSdClick();
        }
    }

    public void setOnSavePromptListener(OnSavePromptListener listener) {
        this.listener = listener;
    }

    public interface OnSavePromptListener {
        void onSdClick();

        void onHdVipClick();
    }
}
