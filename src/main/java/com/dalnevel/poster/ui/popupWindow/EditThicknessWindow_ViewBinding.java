/*
 * Fills the thickness popup's seek bar and value label fields from an inflated layout, and
 * unbind() clears them again. The constructor fails if either view is missing or has the wrong
 * type. unbind() may be called only once.
 */
package com.dalnevel.poster.ui.popupWindow;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pinma.poster.R;

public class EditThicknessWindow_ViewBinding implements Unbinder {
    private EditThicknessWindow target;

    @UiThread
    public EditThicknessWindow_ViewBinding(EditThicknessWindow target, View source) {
        this.target = target;

        // Both views are required, so a layout without either id fails here rather than later with
        // a null field.
        target.mThicknessSeekbar = Utils.findRequiredViewAsType(source, R.id.sb_thickness, "field 'mThicknessSeekbar'", SeekBar.class);
        target.mThicknessValueTextView = Utils.findRequiredViewAsType(source, R.id.txt_thickness_value, "field 'mThicknessValueTextView'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        EditThicknessWindow target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Nulling the target first makes any second unbind() call throw the exception above.
        this.target = null;

        target.mThicknessSeekbar = null;
        target.mThicknessValueTextView = null;
    }
}
