/*
 * Connects the paste-guide popup's acknowledge image to the popup's onKnownClick handler, and
 * removes that connection in unbind(). No fields of the popup are filled; the image is kept here
 * only so its listener can be removed later.
 */
package com.dalnevel.poster.ui.popupWindow;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pinma.poster.R;

public class PasteGuideWindow_ViewBinding implements Unbinder {
    private PasteGuideWindow target;

    private View knownView;

    @UiThread
    public PasteGuideWindow_ViewBinding(final PasteGuideWindow target, View source) {
        this.target = target;

        View view;
        // Fails at once if the layout has no view with this id, and the message names the handler.
        view = Utils.findRequiredView(source, R.id.imgv_guide_known, "method 'onKnownClick'");
        knownView = view;
        // The debouncing listener lets only one of two rapid taps through, so dismiss is not
        // requested twice in a row.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onKnownClick();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        PasteGuideWindow target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // A second unbind() call throws, because the target has already been nulled here.
        this.target = null;


        // Removing the listener stops the image from calling into the popup after unbinding.
        knownView.setOnClickListener(null);
        knownView = null;
    }
}
