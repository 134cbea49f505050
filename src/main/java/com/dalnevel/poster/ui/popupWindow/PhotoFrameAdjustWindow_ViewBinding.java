package com.dalnevel.poster.ui.popupWindow;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalnevel.poster.ui.CustomSeekBar;
import com.pinma.poster.R;

/**
 * Binds the frame-adjust popup's two seek bars and two value labels to their fields, and hooks the
 * confirm and close images to their handlers. unbind() clears those fields and removes the
 * listeners again, and it may run only once.
 */
public class PhotoFrameAdjustWindow_ViewBinding implements Unbinder {
    private PhotoFrameAdjustWindow target;

    private View confirmView;
    private View closeView;

    @UiThread
    public PhotoFrameAdjustWindow_ViewBinding(final PhotoFrameAdjustWindow target, View source) {
        this.target = target;

        // All four views are required; a missing id or a view of the wrong type fails here.
        target.mWidthSeekbarCtrl = Utils.findRequiredViewAsType(source, R.id.ctrl_frame_width_seekbar, "field 'mWidthSeekbarCtrl'", CustomSeekBar.class);
        target.mWidthValueTextView = Utils.findRequiredViewAsType(source, R.id.txt_frame_width_value, "field 'mWidthValueTextView'", TextView.class);
        target.mOpacitySeekbarCtrl = Utils.findRequiredViewAsType(source, R.id.ctrl_frame_opacity_seekbar, "field 'mOpacitySeekbarCtrl'", CustomSeekBar.class);
        target.mOpacityValueTextView = Utils.findRequiredViewAsType(source, R.id.txt_frame_opacity_value, "field 'mOpacityValueTextView'", TextView.class);
        View view;
        // Confirm and close have handlers but no fields in the window, so they are kept here for
        // unbind().
        view = Utils.findRequiredView(source, R.id.imgv_confirm, "method 'onConfirmClick'");
        confirmView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // The clicked view is passed through because the window's handlers take a View
                // parameter.
                target.onConfirmClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.imgv_close, "method 'onCloseClick'");
        closeView = view;
        // With debouncing, a quick tap on close and then confirm lets only the first through, so
        // the saved values cannot be replayed and then skipped.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onCloseClick(v);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        PhotoFrameAdjustWindow target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Nulling the target first makes any second unbind() call throw.
        this.target = null;

        target.mWidthSeekbarCtrl = null;
        target.mWidthValueTextView = null;
        target.mOpacitySeekbarCtrl = null;
        target.mOpacityValueTextView = null;

        // Each listener is detached before its reference is dropped, which stops the images from
        // calling into the window later.
        confirmView.setOnClickListener(null);
        confirmView = null;
        closeView.setOnClickListener(null);
        closeView = null;
    }
}
