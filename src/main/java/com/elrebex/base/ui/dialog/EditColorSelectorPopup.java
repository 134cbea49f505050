package com.elrebex.base.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;

/**
 * Bottom dialog for editing an element's colors. Subclasses give the layout, bind the selector to
 * their element and hook up its buttons; both run when the dialog is first created.
 */
public abstract class EditColorSelectorPopup extends Dialog {

    public EditColorSelectorPopup(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    @LayoutRes
    protected abstract int getLayoutId();

    protected abstract void setupSelector();

    protected abstract void bindListeners();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        setupSelector();
        bindListeners();
    }

    /**
     * Shows the dialog across the bottom of the screen.
     */
    public void showDialog() {
        super.show();
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.BOTTOM;
            window.setAttributes(lp);
        }
    }
}
