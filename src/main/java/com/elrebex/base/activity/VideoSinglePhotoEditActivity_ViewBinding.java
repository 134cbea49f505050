/*
 * Wires the two clickable views of the photo-edit screen to its handlers. The constructor finds
 * each required view in the source and gives it a debouncing click listener that calls the target.
 * unbind removes those listeners and drops all references.
 */
package com.elrebex.base.activity;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pinma.poster.R;

public class VideoSinglePhotoEditActivity_ViewBinding implements Unbinder {
    private VideoSinglePhotoEditActivity target;

    private View okView;
    private View backView;

    @UiThread
    public VideoSinglePhotoEditActivity_ViewBinding(VideoSinglePhotoEditActivity target, View source) {
        this.target = target;

        // findRequiredView fails with the given description if the id is missing from the layout.
        backView = Utils.findRequiredView(source, R.id.imgv_single_photo_edit_back, "method 'onBackClick'");
        backView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onBackClick();
            }
        });
        okView = Utils.findRequiredView(source, R.id.btn_single_photo_edit_ok, "method 'onOKClick'");
        okView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onOKClick();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        // target is cleared first, so a second unbind fails here instead of touching the nulled
        // views.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target = null;

        backView.setOnClickListener(null);
        backView = null;

        okView.setOnClickListener(null);
        okView = null;
    }
}
