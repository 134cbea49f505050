/*
 * Connects an UnlockPromptWindow's close and experience views to its onCloseClick and
 * onExperienceClick methods through debouncing click listeners. No target fields are assigned, so
 * unbind only detaches the two listeners and drops the view references. It throws if it is called
 * again after target has been cleared.
 */
package com.dalnevel.poster.ui.popupWindow;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pinma.poster.R;

public class UnlockPromptWindow_ViewBinding implements Unbinder {
    private UnlockPromptWindow target;

    private View closeView;
    private View experienceView;

    @UiThread
    public UnlockPromptWindow_ViewBinding(final UnlockPromptWindow target, View source) {
        this.target = target;

        View view;
        // findRequiredView fails if the layout lacks this id, and the quoted text names the method
        // in that error.
        view = Utils.findRequiredView(source, R.id.imgv_close, "method 'onCloseClick'");
        closeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onCloseClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.txt_experience, "method 'onExperienceClick'");
        experienceView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onExperienceClick();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        UnlockPromptWindow target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;


        // The view references are kept only so these listeners can be removed here.
        closeView.setOnClickListener(null);
        closeView = null;
        experienceView.setOnClickListener(null);
        experienceView = null;
    }
}
