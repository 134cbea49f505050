/*
 * Wires an edit-rotate-and-ratio popup to its inflated layout and later undoes that wiring. The
 * constructor looks up each required view in the source hierarchy and stores it in the window's
 * fields. It also installs click listeners that forward to the window's handlers: nine ratio
 * labels share onRatioClick, and the confirm and rotate-90 images call their own handlers.
 * unbind() must run at most once, after the constructor. It clears the window's fields, removes
 * every listener this class installed and drops its own view references.
 */
package com.dalnevel.poster.ui.popupWindow;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalnevel.poster.ui.RotateDegreeView;
import com.pinma.poster.R;

public class EditRotateAndRatioWindow_ViewBinding implements Unbinder {
    /**
     * The window being bound; unbind() sets it to null, and that null is what makes a second
     * unbind() call fail.
     */
    private EditRotateAndRatioWindow target;

    /**
     * Kept only so that unbind() can reach these views and remove the listeners installed on them;
     * the window keeps its own references to the ratio labels separately.
     */
    private View ratioOriginView;
    private View ratioBoundfreeView;
    private View ratioSquareView;
    private View ratio2x3View;
    private View ratio3x2View;
    private View ratio3x4View;
    private View ratio4x3View;
    private View ratio9x16View;
    private View ratio16x9View;
    private View confirmView;
    private View rotate90View;

    /**
     * Must run on the main thread, and the source view must already contain every id looked up
     * here. A missing id or a view of the wrong type fails at once, and the quoted description
     * names the field or method in the error message.
     */
    @UiThread
    public EditRotateAndRatioWindow_ViewBinding(final EditRotateAndRatioWindow target, View source) {
        this.target = target;

        // The rotate-degree view is only stored in a field; it gets no click listener.
        target.mRotateCustomView = Utils.findRequiredViewAsType(source, R.id.customv_rotate_degree, "field 'mRotateCustomView'", RotateDegreeView.class);
        View view;
        // One view serves both a field and a click handler, so it is found once, cast for the
        // field and then given the listener.
        view = Utils.findRequiredView(source, R.id.txt_ratio_origin, "field 'mRatioOriginTxtView' and method 'onRatioClick'");
        target.mRatioOriginTxtView = Utils.castView(view, R.id.txt_ratio_origin, "field 'mRatioOriginTxtView'", TextView.class);
        ratioOriginView = view;
        // The debouncing listener drops a click that arrives right after another debounced click,
        // so a quick double tap reaches onRatioClick only once; the clicked view is passed on so
        // the window can tell which ratio was chosen.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onRatioClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.txt_ratio_boundfree, "field 'mRatioBoundfreeTxtView' and method 'onRatioClick'");
        target.mRatioBoundfreeTxtView = Utils.castView(view, R.id.txt_ratio_boundfree, "field 'mRatioBoundfreeTxtView'", TextView.class);
        ratioBoundfreeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onRatioClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.txt_ratio_square, "field 'mRatioSquareTxtView' and method 'onRatioClick'");
        target.mRatioSquareTxtView = Utils.castView(view, R.id.txt_ratio_square, "field 'mRatioSquareTxtView'", TextView.class);
        ratioSquareView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onRatioClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.txt_ratio_2x3, "field 'mRatio2x3TxtView' and method 'onRatioClick'");
        target.mRatio2x3TxtView = Utils.castView(view, R.id.txt_ratio_2x3, "field 'mRatio2x3TxtView'", TextView.class);
        ratio2x3View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onRatioClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.txt_ratio_3x2, "field 'mRatio3x2TxtView' and method 'onRatioClick'");
        target.mRatio3x2TxtView = Utils.castView(view, R.id.txt_ratio_3x2, "field 'mRatio3x2TxtView'", TextView.class);
        ratio3x2View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onRatioClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.txt_ratio_3x4, "field 'mRatio3x4TxtView' and method 'onRatioClick'");
        target.mRatio3x4TxtView = Utils.castView(view, R.id.txt_ratio_3x4, "field 'mRatio3x4TxtView'", TextView.class);
        ratio3x4View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onRatioClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.txt_ratio_4x3, "field 'mRatio4x3TxtView' and method 'onRatioClick'");
        target.mRatio4x3TxtView = Utils.castView(view, R.id.txt_ratio_4x3, "field 'mRatio4x3TxtView'", TextView.class);
        ratio4x3View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onRatioClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.txt_ratio_9x16, "field 'mRatio9x16TxtView' and method 'onRatioClick'");
        target.mRatio9x16TxtView = Utils.castView(view, R.id.txt_ratio_9x16, "field 'mRatio9x16TxtView'", TextView.class);
        ratio9x16View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onRatioClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.txt_ratio_16x9, "field 'mRatio16x9TxtView' and method 'onRatioClick'");
        target.mRatio16x9TxtView = Utils.castView(view, R.id.txt_ratio_16x9, "field 'mRatio16x9TxtView'", TextView.class);
        ratio16x9View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onRatioClick(v);
            }
        });
        // The confirm image has no matching field in the window; it is kept here only so unbind()
        // can detach its listener.
        view = Utils.findRequiredView(source, R.id.imgv_confirm, "method 'onConfirmClick'");
        confirmView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onConfirmClick();
            }
        });
        // Like confirm, the rotate-90 image exists only as a click source and calls a handler that
        // takes no arguments.
        view = Utils.findRequiredView(source, R.id.imgv_rotate_90, "method 'onRotate90Click'");
        rotate90View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onRotate90Click();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        EditRotateAndRatioWindow target = this.target;
        // Guards against double unbinding: the first call nulls the target, so any later call
        // throws instead of running on views that were already cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Only the fields that the constructor set are cleared; confirm and rotate-90 never had
        // fields to clear.
        target.mRotateCustomView = null;
        target.mRatioOriginTxtView = null;
        target.mRatioBoundfreeTxtView = null;
        target.mRatioSquareTxtView = null;
        target.mRatio2x3TxtView = null;
        target.mRatio3x2TxtView = null;
        target.mRatio3x4TxtView = null;
        target.mRatio4x3TxtView = null;
        target.mRatio9x16TxtView = null;
        target.mRatio16x9TxtView = null;

        // Removing each listener breaks the path from the view back to the window, then the
        // reference is dropped; each view is used before it is nulled, so the order within every
        // pair matters.
        ratioOriginView.setOnClickListener(null);
        ratioOriginView = null;
        ratioBoundfreeView.setOnClickListener(null);
        ratioBoundfreeView = null;
        ratioSquareView.setOnClickListener(null);
        ratioSquareView = null;
        ratio2x3View.setOnClickListener(null);
        ratio2x3View = null;
        ratio3x2View.setOnClickListener(null);
        ratio3x2View = null;
        ratio3x4View.setOnClickListener(null);
        ratio3x4View = null;
        ratio4x3View.setOnClickListener(null);
        ratio4x3View = null;
        ratio9x16View.setOnClickListener(null);
        ratio9x16View = null;
        ratio16x9View.setOnClickListener(null);
        ratio16x9View = null;
        confirmView.setOnClickListener(null);
        confirmView = null;
        rotate90View.setOnClickListener(null);
        rotate90View = null;
    }
}
