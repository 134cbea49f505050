/*
 * Bottom sheet offering an HD VIP save, an SD save and a cancel option. The first two dismiss the
 * sheet and then call the SavePromptListener if one is set. showPrompt attaches the listener only
 * after calling showSafely, which works because the listener is read only when an option is
 * clicked. showSafely sets the dismissed and shown flags that DialogFragment.show would set, using
 * reflection. It then adds the fragment in a transaction committed allowing state loss.
 */
package com.elrebex.base.ui.dialog;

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

import com.elrebex.base.R;

import java.lang.reflect.Field;

public class SavePromptDialog extends DialogFragment implements View.OnClickListener{
    private View mRootView;

    private SavePromptListener mPromptListener;

    public static void showPrompt(FragmentManager fm, SavePromptListener listener) {
        if (fm == null) {
            return;
        }

        SavePromptDialog promptDialog = new SavePromptDialog();
        promptDialog.showSafely(fm, "");
        promptDialog.setOnSavePromptListener(listener);
    }

    public void onCancelClicked() {
        dismissAllowingStateLoss();
    }

    public void onVipClicked() {
        dismissAllowingStateLoss();
        if (mPromptListener != null) {
            mPromptListener.onVip();
        }
    }

    public void onSdClicked() {
        dismissAllowingStateLoss();
        if (mPromptListener != null) {
            mPromptListener.onSd();
        }
    }

    public void showSafely(@NonNull FragmentManager manager, @Nullable String tag) {
        try {
            DialogFragment instance = this;
            // Sets the private mDismissed and mShownByMe flags of DialogFragment. If the fields
            // cannot be found or set, the stack trace is printed and the transaction below still
            // runs.
            Field mDismissedField = DialogFragment.class.getDeclaredField("mDismissed");
            mDismissedField.setAccessible(true);
            mDismissedField.set(instance, false);

            Field mShownByMe = DialogFragment.class.getDeclaredField("mShownByMe");
            mShownByMe.setAccessible(true);
            mShownByMe.set(instance, true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        // Unlike commit, commitAllowingStateLoss does not throw when the host has already saved
        // its state.
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {
        // Only the three views wired in onCreateView reach here. Any other id is ignored.
        int viewId = v.getId();
        if(R.id.txt_hd_vip_desc == viewId) {
            onVipClicked();
        } else if (R.id.txt_sd_desc == viewId) {
            onSdClicked();
        } else if (R.id.txt_cancel == viewId) {
            onCancelClicked();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        //去掉padding,使dialog宽度占满屏幕
        Window window = getDialog().getWindow();
        // Same full-width bottom layout as the matting prompt: no decor padding, MATCH_PARENT
        // width, content height and BOTTOM gravity.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        lp.windowAnimations = R.style.BottomDialogStyle;
        window.setAttributes(lp);
        window.setBackgroundDrawable(new ColorDrawable());

        mRootView = inflater.inflate(R.layout.dialog_save_prompt, container, false);

        mRootView.findViewById(R.id.txt_hd_vip_desc).setOnClickListener(this);
        mRootView.findViewById(R.id.txt_sd_desc).setOnClickListener(this);
        mRootView.findViewById(R.id.txt_cancel).setOnClickListener(this);
        return mRootView;
    }

    public void setOnSavePromptListener(SavePromptListener listener) {
        mPromptListener = listener;
    }

    public interface SavePromptListener{
        void onVip();
        void onSd();
    }
}
