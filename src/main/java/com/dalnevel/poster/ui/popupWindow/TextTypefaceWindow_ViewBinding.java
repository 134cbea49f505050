/*
 * Connects a TextTypefaceWindow to its layout. The constructor puts the typeface list view into
 * the target's mTypefaceRecyView and makes taps on the confirm view call onConfirmClick through a
 * debouncing listener. unbind clears that field and detaches the listener, and a second call
 * throws because target is already null.
 */
package com.dalnevel.poster.ui.popupWindow;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pinma.poster.R;

public class TextTypefaceWindow_ViewBinding implements Unbinder {
    private TextTypefaceWindow target;

    private View confirmView;

    @UiThread
    public TextTypefaceWindow_ViewBinding(final TextTypefaceWindow target, View source) {
        this.target = target;

        View view;
        // The window's constructor relies on this assignment, since initRecyclerView uses the list
        // view right after binding.
        target.mTypefaceRecyView = Utils.findRequiredViewAsType(source, R.id.recyv_typeface_list, "field 'mTypefaceRecyView'", RecyclerView.class);
        view = Utils.findRequiredView(source, R.id.imgv_confirm, "method 'onConfirmClick'");
        confirmView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onConfirmClick();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        TextTypefaceWindow target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTypefaceRecyView = null;

        confirmView.setOnClickListener(null);
        confirmView = null;
    }
}
